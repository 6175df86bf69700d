/*
 * Background loader that runs a keyword search in one of nine categories and returns the matching
 * list items, keeping the count that the search reports for getRecordCount. The category number
 * picks the search method, and the result list is cached and redelivered on restart.
 */
package jp.co.prineza.myschedule.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dbaccess.TrnChosha;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitor;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dbaccess.TrnSisetu;
import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;

public class KeySearchLoader extends AsyncTaskLoader<List<KeySearchListItemDto>> {
    private List<KeySearchListItemDto> mResultList = null;
    private int mCategory;
    private String[] mKeywords;
    /**
     * Taken from the first element of the search tuple; keeps its previous value, initially 0,
     * when the category is unknown, the search returns null, or it throws.
     */
    private int mRecordCount;

    public KeySearchLoader(Context context, int category, String[] keywords) {
        super(context);
        mCategory = category;
        mKeywords = keywords;
    }

    @Override
    public List<KeySearchListItemDto> loadInBackground() {
        List<KeySearchListItemDto> result = null;
        Tuple2<Integer, List<KeySearchListItemDto>> returnValue = null;
        try {
            // Categories 1 to 9 each map to one search method; any other value returns null at
            // once and leaves mRecordCount unchanged.
            switch (mCategory) {
                case 1:
                    returnValue = TrnSession.searchByKey(getContext(), mKeywords);
                    break;
                case 2:
                    returnValue = TrnEndai.searchByKey(getContext(), mKeywords);
                    break;
                case 3:
                    returnValue = TrnChosha.searchByKey(getContext(), mKeywords);
                    break;
                case 4:
                    returnValue = TrnChoshaShozoku.searchByKey(getContext(), mKeywords);
                    break;
                case 5:
                    returnValue = TrnEndai.searchShorokuByKey(getContext(), mKeywords);
                    break;
                case 6:
                    returnValue = MstBunya.searchByKey(getContext(), mKeywords);
                    break;
                case 7:
                    returnValue = TrnExhibitor.searchByKey(getContext(), mKeywords);
                    break;
                case 8:
                    returnValue = TrnSisetu.searchByKey(getContext(), mKeywords);
                    break;
                case 9:
                    returnValue = TrnEndai.searchEndaiNoByKey(getContext(), mKeywords);
                    break;
                default:
                    return result;
            }
            if (returnValue != null) {
                mRecordCount = returnValue.first;
                result = returnValue.second;
            }
        } catch (SQLiteException e) {
            // don't use it.
        }
        // Null when the category is unknown, the search returns null, or it throws
        // SQLiteException.
        return result;
    }

    @Override
    public void deliverResult(List<KeySearchListItemDto> data) {
        if (isReset()) {
            return;
        }
        mResultList = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResultList != null) {
            deliverResult(mResultList);
        }
        // Reuses the cached list and searches again only after a content change or when no list is
        // cached.
        if (takeContentChanged() || mResultList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading () {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mResultList != null) {
            mResultList = null;
        }
    }

    /**
     * データの絞り込み件数を返す。
     * @return 絞り込み件数
     */
    public int getRecordCount() {
        // Before the first search completes this is 0, so read it after the result is delivered.
        return mRecordCount;
    }
}
