/*
 * Downloads exhibitor and venue map data as tab-separated files from the server, parses them into
 * in-memory row lists, and writes them to the local SQLite database in one transaction. updateAll
 * drives the sequence: it compares each remote meta.dat date with the date stored in SysSettei,
 * fetches and parses only the changed sets through set, stages the map image in a download folder,
 * then calls updateDB and copyTenjiImage. Parsed rows wait in two SparseArrays keyed by table
 * type, and pending dates wait in two fields; updateDB needs both and empties them afterwards, so
 * an instance serves a single run. Results are 0 for success, 1 for cancelled or nothing new, and
 * negative ERROR_ codes that getErrorText turns into messages.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.R;
import jp.co.prineza.myschedule.dbaccess.MstExhibitorCategory;
import jp.co.prineza.myschedule.dbaccess.MstKaijoZahyo;
import jp.co.prineza.myschedule.dbaccess.MstPinZahyo;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitor;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitorCategory;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class ExhibitorUpdater {
  /**
   * Polled before each network step and before the database write; returning true makes updateAll
   * return 1 without writing anything to the database.
   */
  public interface OnUpdateCancelledListener {
    boolean isUpdateCancelled();
  }
  
  /**
   * Keys that select which pending date field setDate fills and which stored SysSettei entry
   * isUpdateDate reads.
   */
  private static final String ZAHYO_UPDATE_DATE
    = "zahyoUpdateDate";
  private static final String EXHIBITOR_UPDATE_DATE
    = "exhibitorUpdateDate";
  /**
   * Remote dates accepted during this run; updateDB saves them together with the data and then
   * resets both to empty.
   */
  private String mZahyoUpdateDate = "";
  private String mExhibitorUpdateDate = "";
  
  /**
   * Negative results of updateAll: ERROR_DOWNLOAD_ codes mean an empty server response,
   * ERROR_INCORRECT_ codes mean set rejected a file, and ERROR_INNER covers a database or image
   * copy failure.
   */
  public static final int ERROR_INNER = -1;
  public static final int ERROR_DOWNLOAD_CMS_DATE = -10;
  public static final int ERROR_DOWNLOAD_EXHIBITOR = -11;
  public static final int ERROR_DOWNLOAD_MAP_DATE = -12;
  public static final int ERROR_DOWNLOAD_PIN = -13;
  public static final int ERROR_DOWNLOAD_TAP = -14;
  public static final int ERROR_DOWNLOAD_MAP = -15;
  public static final int ERROR_INCORRECT_EXHIBITOR = -20;
  public static final int ERROR_INCORRECT_CATEGORY = -21;
  public static final int ERROR_INCORRECT_PIN = -22;
  public static final int ERROR_INCORRECT_TAP = -23;

  private String mZahyoUrl = "";

  /**
   * The exhibitor set is checked first and the map set second. A changed exhibitor date requires
   * data_exhibitor.tsv, while data_category.tsv is optional and skipped when empty; both map files
   * and the image are required once the map date has changed.
   */
  @SuppressWarnings("ConstantConditions")
  public int updateAll(@NonNull Context context, @Nullable OnUpdateCancelledListener listener) {
    int status;
  
    String exhibitorUrl = getExhibitorUrl(context) + File.separator;
    String exhibitorUrlMeta = exhibitorUrl + "meta.dat";
    String exhibitorUpdateDate = HttpUtils.getStringUsingGet(exhibitorUrlMeta);

    if (StringUtils.isEmpty(exhibitorUpdateDate)) {
      status = ERROR_DOWNLOAD_CMS_DATE;
    } else if (isCancelled(listener)) {
      status = 1;
    } else {
      // Compares against the date stored in the database, not the pending field, so an unchanged
      // date skips both exhibitor downloads.
      if (isUpdateDate(context, EXHIBITOR_UPDATE_DATE, exhibitorUpdateDate)) {
        String trnExhibitorUrl = exhibitorUrl + "data_exhibitor.tsv";
        String trnExhibitorTsv = HttpUtils.getStringUsingGet(trnExhibitorUrl);
        if (StringUtils.isEmpty(trnExhibitorTsv)) {
          return ERROR_DOWNLOAD_EXHIBITOR;
        } else {
          int result = set(TRN_EXHIBITOR, trnExhibitorTsv);
          if (result < 0) {
            return ERROR_INCORRECT_EXHIBITOR;
          }
        }
        
        if (isCancelled(listener)) {
          return 1;
        }
  
        String mstExCategoryUrl = exhibitorUrl + "data_category.tsv";
        String mstExCategoryTsv = HttpUtils.getStringUsingGet(mstExCategoryUrl);
        if (!StringUtils.isEmpty(mstExCategoryTsv)) {
          int result = set(MST_EXHIBITOR_CATEGORY, mstExCategoryTsv);
          if (result < 0) {
            return ERROR_INCORRECT_CATEGORY;
          }
        }
        
        // Recorded only after both files parsed; updateDB refuses buffered exhibitor rows that
        // have no pending date.
        setDate(EXHIBITOR_UPDATE_DATE, exhibitorUpdateDate);
      }
  
      if (isCancelled(listener)) {
        return 1;
      }
      
      String zahyoUrl = getZahyoUrl(context) + File.separator;
      String zahyoUrlMeta = zahyoUrl + "meta.dat";
      String zahyoUpdateDate = HttpUtils.getStringUsingGet(zahyoUrlMeta);

      // A missing map meta date ends the run with this status, so exhibitor rows parsed above are
      // never written.
      if (StringUtils.isEmpty(zahyoUpdateDate)) {
        status = ERROR_DOWNLOAD_MAP_DATE;
      } else {
        if (isUpdateDate(context, ZAHYO_UPDATE_DATE, zahyoUpdateDate)) {
          if (isCancelled(listener)) {
            return 1;
          }
          
          String mstKaijoUrl = zahyoUrl + "data_tap.tsv";
          String mstKaijoTsv = HttpUtils.getStringUsingGet(mstKaijoUrl);
          if (StringUtils.isEmpty(mstKaijoTsv)) {
            return ERROR_DOWNLOAD_TAP;
          } else {
            int result = set(MST_KAIJO_ZAHYO, mstKaijoTsv);
            if (result < 0) {
              return ERROR_INCORRECT_TAP;
            }
          }
          
          if (isCancelled(listener)) {
            return 1;
          }
  
          String mstPinUrl = zahyoUrl + "data_pin.tsv";
          String mstPinTsv = HttpUtils.getStringUsingGet(mstPinUrl);
          if (StringUtils.isEmpty(mstPinTsv)) {
            return ERROR_DOWNLOAD_PIN;
          } else {
            int result = set(MST_PIN_ZAHYO, mstPinTsv);
            if (result < 0) {
              return ERROR_INCORRECT_PIN;
            }
          }
  
          // The image is only staged here; it is copied into place after the database commit
          // succeeds.
          if (downloadTenjiImage(context) < 0) {
            return ERROR_DOWNLOAD_MAP;
          }
  
          setDate(ZAHYO_UPDATE_DATE, zahyoUpdateDate);
        }
  
        // Stored dates stay unchanged until updateDB commits, so this repeats the earlier
        // comparisons; when both matched, nothing was parsed and the run ends with 1.
        if (!isUpdateDate(context, EXHIBITOR_UPDATE_DATE, exhibitorUpdateDate)
          && !isUpdateDate(context, ZAHYO_UPDATE_DATE, zahyoUpdateDate)) {
          return 1;
        }

        if (isCancelled(listener)) {
          return 1;
        }
        // Data and dates are committed together first, so the staged image is copied only when the
        // commit succeeded.
        int result = updateDB(context);
        if (result < 0) {
          return ERROR_INNER;
        }
    
        result = copyTenjiImage(context);
        if (result < 0) {
          return ERROR_INNER;
        }
    
        status = 0;
      }
    }
    
    return status;
  }

  /**
   * True only when checkDate is non-empty and differs from the stored date; a null key or empty
   * date counts as not new.
   */
  private static boolean isUpdateDate(@NonNull Context context, @NonNull String dateKey, @NonNull String checkDate) {
    boolean isNewDate = false;
    if (dateKey == null || StringUtils.isEmpty(checkDate)) {
      isNewDate = false;
    } else {
      // 34: map coordinate update date, 33: exhibitor update date
      String date = SysSettei.getSysSettei(context, ZAHYO_UPDATE_DATE.equals(dateKey) ? 34 : 33);
      if (!date.equals(checkDate)) {
        isNewDate = true;
      }
    }
    return isNewDate;
  }

  /**
   * True only when both stored update dates, map and exhibitor, are empty.
   */
  public static boolean isEmpty(@NonNull Context context) {
    CharSequence zahyoUpDate = SysSettei.getSysSettei(context, SysSettei.TYPE_EXHIBITOR_MAP_UPDATE);
    CharSequence exhibitorUpDate = SysSettei.getSysSettei(context, SysSettei.TYPE_EXHIBITOR_CMS_UPDATE);
    return StringUtils.isEmpty(zahyoUpDate) && StringUtils.isEmpty(exhibitorUpDate);
  }

  /**
   * Combines a format string with a subject label, e.g. ERROR_DOWNLOAD_PIN fills the
   * cannot-download text with the pin coordinate label; codes not listed, including 0 and 1, give
   * an empty string.
   */
  @NonNull
  public static String getErrorText(@NonNull Context context, int errorCode) {
    String errorText = "";
    switch(errorCode) {
      case ExhibitorUpdater.ERROR_INNER:
        errorText = context.getString(ResourceConverter.convertId(R.string.ja_processingError));
        break;
      case ExhibitorUpdater.ERROR_DOWNLOAD_CMS_DATE:
      case ExhibitorUpdater.ERROR_DOWNLOAD_MAP_DATE:
        errorText = context.getString(ResourceConverter.convertId(R.string.ja_cantDownloadFromServer),
          context.getString(ResourceConverter.convertId(R.string.ja_updateInfo)));
        break;
      case ExhibitorUpdater.ERROR_INCORRECT_EXHIBITOR:
        errorText = context.getString(ResourceConverter.convertId(R.string.ja_incorrectFormat),
          context.getString(ResourceConverter.convertId(R.string.ja_exhibitorInfo)));
        break;
      case ExhibitorUpdater.ERROR_INCORRECT_CATEGORY:
        errorText = context.getString(ResourceConverter.convertId(R.string.ja_incorrectFormat),
          context.getString(ResourceConverter.convertId(R.string.ja_categoryInfo)));
        break;
      case ExhibitorUpdater.ERROR_INCORRECT_PIN:
        errorText = context.getString(ResourceConverter.convertId(R.string.ja_incorrectFormat),
          context.getString(ResourceConverter.convertId(R.string.ja_pinCoordinate)));
        break;
      case ExhibitorUpdater.ERROR_INCORRECT_TAP:
        errorText = context.getString(ResourceConverter.convertId(R.string.ja_incorrectFormat),
          context.getString(ResourceConverter.convertId(R.string.ja_tapCoordinate)));
        break;
      case ExhibitorUpdater.ERROR_DOWNLOAD_EXHIBITOR:
        errorText = context.getString(ResourceConverter.convertId(R.string.ja_cantDownloadFromServer),
          context.getString(ResourceConverter.convertId(R.string.ja_exhibitorInfo)));
        break;
      case ExhibitorUpdater.ERROR_DOWNLOAD_PIN:
        errorText = context.getString(ResourceConverter.convertId(R.string.ja_cantDownloadFromServer),
          context.getString(ResourceConverter.convertId(R.string.ja_pinCoordinate)));
        break;
      case ExhibitorUpdater.ERROR_DOWNLOAD_TAP:
        errorText = context.getString(ResourceConverter.convertId(R.string.ja_cantDownloadFromServer),
          context.getString(ResourceConverter.convertId(R.string.ja_tapCoordinate)));
        break;
      case ExhibitorUpdater.ERROR_DOWNLOAD_MAP:
        errorText = context.getString(ResourceConverter.convertId(R.string.ja_cantDownloadFromServer),
          context.getString(ResourceConverter.convertId(R.string.ja_exhibitorMap)));
        break;
    }
    return errorText;
  }
  
  /**
   * Empty keys, empty dates and unknown keys are ignored, so a pending date is only ever replaced
   * by a non-empty value.
   */
  private void setDate(@NonNull String dateKey, @NonNull String date) {
    if (!StringUtils.isEmpty(dateKey) && !StringUtils.isEmpty(date)) {
      switch (dateKey) {
        case ZAHYO_UPDATE_DATE:
          mZahyoUpdateDate = date;
          break;
        case EXHIBITOR_UPDATE_DATE:
          mExhibitorUpdateDate = date;
          break;
      }
    }
  }

  /**
   * Table type keys shared by set and the two buffers; TRN_EXHIBITOR_CATEGORY rows are never
   * passed to set but come from extra exhibitor columns.
   */
  private static final int MST_KAIJO_ZAHYO = 1;
  private static final int MST_PIN_ZAHYO = 2;
  private static final int MST_EXHIBITOR_CATEGORY = 3;
  private static final int TRN_EXHIBITOR = 4;
  private static final int TRN_EXHIBITOR_CATEGORY = 5;

  /**
   * Parsed rows waiting for updateDB: mixed-value rows for the exhibitor and category master
   * tables, integer-only rows for map coordinates and exhibitor category links.
   */
  private SparseArray<List<Map<String, Object>>> mInsertDataObjArray = new SparseArray<>();
  private SparseArray<List<Map<String, Integer>>> mInsertDataIntArray = new SparseArray<>();
  
  /**
   * Accepts types 1 to 4 only and splits the text into records on newlines; an out-of-range type,
   * empty text or text that splits into no records returns -1. A successful parse replaces any
   * rows buffered earlier for the same type.
   */
  public int set(int type, @NonNull String tsv) {
    int result = -1;
    if (MST_KAIJO_ZAHYO <= type && TRN_EXHIBITOR >= type && !StringUtils.isEmpty(tsv)) {
      String[] recordArray = tsv.split("\n");
      if (recordArray.length != 0) {
        switch (type) {
          case MST_KAIJO_ZAHYO:
            result = setMstKaijoZahyo(recordArray);
            break;
          case MST_PIN_ZAHYO:
            result = setMstPinZahyo(recordArray);
            break;
          case MST_EXHIBITOR_CATEGORY:
            result = setMstExhibitorCategory(recordArray);
            break;
          case TRN_EXHIBITOR:
            result = setTrnExhibitor(recordArray);
            break;
        }
      }
    }
    return result;
  }

  /**
   * Returns -2 when rows are buffered for a set whose pending date is missing, -1 when an insert
   * reports -1 or any step throws, and 0 otherwise; on -1 the whole transaction is rolled back.
   */
  private int updateDB(@NonNull Context context) {
    int status;

    boolean isZahyoUpdate = mInsertDataIntArray.indexOfKey(MST_KAIJO_ZAHYO) >= 0
      || mInsertDataIntArray.indexOfKey(MST_PIN_ZAHYO) >= 0;
    if (isZahyoUpdate && StringUtils.isEmpty(mZahyoUpdateDate)) {
      status = -2;
    } else {
      boolean isExhibitorUpdate = mInsertDataObjArray.indexOfKey(TRN_EXHIBITOR) >= 0
        || mInsertDataObjArray.indexOfKey(MST_EXHIBITOR_CATEGORY) >= 0;
      if (isExhibitorUpdate && StringUtils.isEmpty(mExhibitorUpdateDate)) {
        status = -2;
      } else {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
          db = helper.getWritableDatabase();
      
          db.beginTransaction();

          // Both category tables are cleared whenever exhibitor data is updated, even when no new
          // category rows were parsed. Exhibitor and map rows are deleted only when replacement rows exist.
          if (isExhibitorUpdate) {
            MstExhibitorCategory.deleteAll(db);
            TrnExhibitorCategory.deleteAll(db);
          }
          
          // Exhibitor rows are replaced before category master rows; a -1 from any insert throws
          // so that nothing from this run is kept.
          int[] objTypeArray = { TRN_EXHIBITOR, MST_EXHIBITOR_CATEGORY };
          for (int oType : objTypeArray) {
            List<Map<String, Object>> objList = mInsertDataObjArray.get(oType);
            if (objList != null && !objList.isEmpty()) {
              status = 0;
              switch (oType) {
                case TRN_EXHIBITOR:
                  TrnExhibitor.deleteAll(db);
                  status = TrnExhibitor.insertAll(db, objList);
                  break;
                case MST_EXHIBITOR_CATEGORY:
                  status = MstExhibitorCategory.insertAll(db, objList);
                  break;
              }
              if (status == -1) { throw new Exception(); }
            }
          }
          
          // Map tables are emptied only when replacement rows exist; link rows need no delete here
          // because the category tables were cleared above.
          int[] intTypeArray = { MST_KAIJO_ZAHYO, MST_PIN_ZAHYO, TRN_EXHIBITOR_CATEGORY };
          for (int iType : intTypeArray) {
            List<Map<String, Integer>> iList = mInsertDataIntArray.get(iType);
            if (iList != null && !iList.isEmpty()) {
              status = 0;
              switch (iType) {
                case MST_KAIJO_ZAHYO:
                  MstKaijoZahyo.deleteTenjiAll(db);
                  status = MstKaijoZahyo.insertAll(db, iList);
                  break;
                case MST_PIN_ZAHYO:
                  MstPinZahyo.deleteTenjiAll(db);
                  status = MstPinZahyo.insertAll(db, iList);
                  break;
                case TRN_EXHIBITOR_CATEGORY:
                  status = TrnExhibitorCategory.insertAll(db, iList);
                  break;
              }
              if (status == -1) { throw new Exception(); }
            }
          }
          
          // Dates are written inside the same transaction, so a stored date only advances when the
          // data it describes is committed.
          if (isZahyoUpdate) {
            SysSettei.setSysSettei(db, SysSettei.TYPE_EXHIBITOR_MAP_UPDATE, mZahyoUpdateDate);
          }
          if (isExhibitorUpdate) {
            SysSettei.setSysSettei(db, SysSettei.TYPE_EXHIBITOR_CMS_UPDATE, mExhibitorUpdateDate);
          }
    
          db.setTransactionSuccessful();
          status = 0;
        } catch (Exception e) {
          status = -1;
        } finally {
          // endTransaction commits only if setTransactionSuccessful ran; otherwise every change in
          // this run is rolled back.
          if (db != null) {
            db.endTransaction();
            helper.close();
          }

          // The buffers are nulled here, so neither set nor updateDB can be used again on this
          // instance afterwards.
          mInsertDataObjArray.clear();
          mInsertDataObjArray = null;
          mInsertDataIntArray.clear();
          mInsertDataIntArray = null;

          mZahyoUpdateDate = "";
          mExhibitorUpdateDate = "";
        }
      }
    }
    return status;
  }

  private boolean isCancelled(@Nullable OnUpdateCancelledListener listener) {
    return listener != null && listener.isUpdateCancelled();
  }

  /**
   * Stores the rows under key 1, MST_KAIJO_ZAHYO; an invalid file or one with no non-empty rows
   * returns -1 and leaves the buffer unchanged.
   */
  private int setMstKaijoZahyo(@NonNull String[] recordArray) {
    String[] columnArray = MstKaijoZahyo.getColumnArray();
    int columnCount = columnArray.length;
    
    List<Map<String, Integer>> list = setOnlyIntegerMap(recordArray, columnArray, columnCount);
    int result;
    if (list == null || list.isEmpty()) {
      result = -1;
    } else {
      mInsertDataIntArray.put(1, list);
      result = 0;
    }
    return result;
  }
  
  /**
   * Same as setMstKaijoZahyo but for pin coordinates, stored under key 2, MST_PIN_ZAHYO.
   */
  private int setMstPinZahyo(@NonNull String[] recordArray) {
    String[] columnArray = MstPinZahyo.getColumnArray();
    int columnCount = columnArray.length;

    List<Map<String, Integer>> list = setOnlyIntegerMap(recordArray, columnArray, columnCount);
    int result;
    if (list == null || list.isEmpty()) {
      result = -1;
    } else {
      mInsertDataIntArray.put(2, list);
      result = 0;
    }
    return result;
  }
  
  /**
   * Turns each record into a column-name to integer map; extra fields are ignored, empty cells are
   * left out and rows with no values are skipped. A record with fewer fields than columns, or any
   * non-integer cell, makes the whole result null. Because split drops trailing empty strings,
   * with three columns "1\t\t5" gives values for the first and third columns, but "1\t2\t" has
   * only two fields and fails.
   */
  @SuppressWarnings("ConstantConditions")
  @Nullable
  private static List<Map<String, Integer>> setOnlyIntegerMap(@NonNull String[] recordArray, @NonNull String[] columnArray, int columnCount) {
    List<Map<String, Integer>> list = new ArrayList<>();
    for (String record: recordArray) {
      String[] contentArray = record.split("\t");
      if (contentArray.length < columnCount) {
        list = null;
        break;
      }
      
      Map<String, Integer> map = new HashMap<>();
      for (int i = 0; i < columnCount; i++) {
        try {
          String content = contentArray[i];
          if (!StringUtils.isEmpty(content)) {
            int value = Integer.parseInt(content.trim());
            map.put(columnArray[i], value);
          }
        } catch (NumberFormatException e) {
          return null;
        }
      }
      
      if (!map.isEmpty()) {
        list.add(map);
      }
    }
    return list;
  }
  
  /**
   * The first field is the integer exhibitor id and must be present, further fields up to the
   * column count are kept as strings, and fields past the column count are category ids. A record
   * with fewer than three fields, a missing or non-integer id, or a bad category id rejects the
   * whole file with -1. On success exhibitor rows go under key 4 and link rows, if any, under key
   * 5.
   */
  private int setTrnExhibitor(@NonNull String[] recordArray) {
    String[] columnArray = TrnExhibitor.getColumnArray();
    int columnCount = columnArray.length;

    List<Map<String, Object>> tExhibitorList = new ArrayList<>();
    List<Map<String, Integer>> tCategoryList = new ArrayList<>();
    int status;
    for (String record: recordArray) {
      String[] contentArray = record.split("\t");
      int length = contentArray.length;
      if (length < 3) {
        return -1;
      } else {
        Map<String, Object> map = new HashMap<>();
        // Sentinel for a blank id field; it survives only when field 0 is empty, which rejects the
        // file below.
        int pkTrnExhibitor = Integer.MAX_VALUE;
        length = length < columnCount ? length : columnCount;
        for (int i = 0; i < length; i++) {
          String content = contentArray[i];
          if (!StringUtils.isEmpty(content)) {
            Object value;
            if (i == 0) {
              try {
                value = Integer.valueOf(content);
                pkTrnExhibitor = Integer.parseInt(content);
              } catch (NumberFormatException e) {
                return -1;
              }
            } else {
              value = content;
            }
            
            map.put(columnArray[i], value);
          }
        }
  
        if (pkTrnExhibitor == Integer.MAX_VALUE) {
          return -1;
        } else if (!map.isEmpty()) {
          tExhibitorList.add(map);
        }
        
        // Columns beyond the exhibitor columns are category ids
        if (contentArray.length > columnCount) {
          // With four exhibitor columns, "12\tA\tB\tC\t7\t3" yields category ids 7 and 3, stored
          // as links (12, order 1, 7) and (12, order 2, 3).
          String[] categoryArray = Arrays.copyOfRange(contentArray, columnCount, contentArray.length);
          List<Map<String, Integer>> categoryList = getCategoryList(categoryArray, pkTrnExhibitor);
          if (categoryList == null) {
            return -1;
          } else {
            tCategoryList.addAll(categoryList);
          }
        }
      }
    }

    if (tExhibitorList.isEmpty()) {
      status = -1;
    } else {
      mInsertDataObjArray.put(4, tExhibitorList);
      if (!tCategoryList.isEmpty()) {
        mInsertDataIntArray.put(5, tCategoryList);
      }
      status = 0;
    }
    return status;
  }
  
  /**
   * Every record needs at least as many fields as columns; field 1 is kept as text and every other
   * field must parse as an integer, else the whole file is rejected with -1. Rows go under key 3,
   * MST_EXHIBITOR_CATEGORY.
   */
  private int setMstExhibitorCategory(@NonNull String[] recordArray) {
    String[] columnArray = MstExhibitorCategory.getColumnArray();
    int columnCount = columnArray.length;

    List<Map<String, Object>> list = new ArrayList<>();
    int status;
    for (String record: recordArray) {
      String[] contentArray = record.split("\t");
      int length = contentArray.length;
      if (length < columnCount) {
        return -1;
      } else {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < columnCount; i++) {
          String content = contentArray[i];
          if (!StringUtils.isEmpty(content)) {
            Object value;
            try {
              value = i == 1 ? content : Integer.valueOf(content);
            } catch (NumberFormatException e) {
              return -1;
            }
            map.put(columnArray[i], value);
          }
        }
        if (!map.isEmpty()) {
          list.add(map);
        }
      }
    }
  
    if (list.isEmpty()) {
      status = -1;
    } else {
      mInsertDataObjArray.put(3, list);
      status = 0;
    }
    return status;
  }
  
  @Nullable
  private List<Map<String, Integer>> getCategoryList(@NonNull String[] categoryArray, int pkTrnExhibitorId) {
    List<Map<String, Integer>> list = new ArrayList<>();
    if (categoryArray.length != 0) {
      int dispOrder = 1;
      for (String category: categoryArray) {
        if (StringUtils.isEmpty(category)) {
          list = null;
          break;
        } else {
          Integer categoryId;
          try {
            categoryId = Integer.parseInt(category);
          } catch (NumberFormatException e) {
            list = null;
            break;
          }
          Map<String, Integer> map = new HashMap<>();
          map.put("fk_trn_exhibitor", pkTrnExhibitorId);
          map.put("display_order", dispOrder);
          map.put("fk_mst_exhibitor_category", categoryId);
          list.add(map);
        }
        dispOrder++;
      }
    }
    return list;
  }
  
  /**
   * Derives the exhibitor folder from the stored what's-new file URL: the URI that
   * ContentRUtils.suburi returns for the index of the upload segment, plus Exhibitor. Any missing
   * step leaves the result empty.
   */
  private String getExhibitorUrl(Context context) {
    String exhibitorUrl = "";

    String whatsNewUrl = SysSettei.getWhatsNewFileUrl(context);
    if (!StringUtils.isEmpty(whatsNewUrl)) {
      Uri uri = Uri.parse(whatsNewUrl);
      int index = ContentRUtils.indexOfSegment(uri, "upload");
      if (index != -1) {
        Uri suburi = ContentRUtils.suburi(uri, index);
        if (suburi != null) {
          exhibitorUrl = suburi.toString() + File.separator + "Exhibitor";
        }
      }
    }

    return exhibitorUrl;
  }

  /**
   * Derives the map folder from the stored data URL, passing suburi the index one past the
   * iphone_update segment rather than the segment's own index; returns an empty string if the URL
   * or segment is missing.
   */
  private String getZahyoUrl(Context context) {
    String zahyoUrl = "";

    String dataUrl = SysSettei.getDataUrl(context);
    if (!StringUtils.isEmpty(dataUrl)) {
      Uri uri = Uri.parse(dataUrl);
      int index = ContentRUtils.indexOfSegment(uri, "iphone_update");
      if (index != -1) {
        Uri suburi = ContentRUtils.suburi(uri, index + 1);
        if (suburi != null) {
          zahyoUrl = suburi.toString();
        }
      }
    }

    return zahyoUrl;
  }

  /**
   * Remote location of the venue map image inside the map folder, with the file name mapped by
   * ResourceConverter.convertFile.
   */
  private String getKaijoImageUrl(Context context) {
    String zahyoUrl = getZahyoUrl(context);
    String kaijoImagePath = zahyoUrl + File.separator
      + ResourceConverter.convertFile("place_all_100_ja.png");
    return kaijoImagePath;
  }

  /**
   * Staging file in a downTenjiImage folder beside the app's files directory; returns null if that
   * folder cannot be created.
   */
  @Nullable
  private File getKaijoImageDownPath(Context context) {
    File kaijoImageDownDirPath = new File(context.getFilesDir().getParent(), "downTenjiImage");
    if (!kaijoImageDownDirPath.exists()) {
      if (!kaijoImageDownDirPath.mkdirs()) {
        return null;
      }
    }
    File kaijoImageDownPath = new File(kaijoImageDownDirPath,
      ResourceConverter.convertFile("place_all_100_ja.png"));
    return kaijoImageDownPath;
  }

  /**
   * Returns -1 when there is no staging path, the download reports -1 or it throws an IOException,
   * and 0 for any other download result. The old staged file is deleted first, and a partial file
   * is removed on failure.
   */
  private int downloadTenjiImage(@NonNull Context context) {
    int result = -1;
    File destFile = getKaijoImageDownPath(context);
    if (destFile != null) {
      FileUtils.deleteFile(destFile);

      String downloadUrl = getKaijoImageUrl(context);
      try {
        result = HttpUtils.downloadToFile(downloadUrl, destFile, null);
        if (result == -1) {
          FileUtils.deleteFile(destFile);
        } else {
          result = 0;
        }
      } catch (SocketTimeoutException e) {
        FileUtils.deleteFile(destFile);
      } catch (IOException e) {
        FileUtils.deleteFile(destFile);
      }
    }
    return result;
  }

  /**
   * Moves the staged image into the image folder by copying and then deleting it. A missing
   * staging file, as when the map set was not updated, returns 0. Runs after the commit, so -1
   * here does not roll back the stored data.
   */
  private int copyTenjiImage(@NonNull Context context) {
    int result = 0;
    File fromFile = getKaijoImageDownPath(context);
    if (fromFile != null) {
      if (fromFile.exists()) {
        File toFile = new File(MyResources.getImgPath(context),
          ResourceConverter.convertFile("place_all_100_ja.png"));
        Uri fromUri = Uri.fromFile(fromFile);
        Uri toUri = Uri.fromFile(toFile);
        try {
          FileUtils.copyUriToUri(context, fromUri, toUri);
          FileUtils.deleteFile(fromFile);
        } catch (IOException e) {
          result = -1;
        }
      }
    }
    return result;
  }
}
