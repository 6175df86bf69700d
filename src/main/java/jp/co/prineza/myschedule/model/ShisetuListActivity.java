/*
 * Lists the facilities of one category from the local database, optionally narrowed to one
 * restaurant sub-category, and orders them by distance from a location passed in the launching
 * intent. onCreate reads the intent extras and builds the header and footer. onResume, the
 * sub-category dialog and the first location callback each reload the data with setShisetuIds and
 * then rebuild the list with writeList, in that order, because writeList wraps whatever sortArray_
 * holds. onPause stops location updates, empties the list and saves the scroll position, which
 * writeList later restores.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.prineza.myschedule.model.util.MapUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class ShisetuListActivity extends Activity implements LocationListener {

    /**
     * Category value for which the sub-category button and footer stay visible.
     */
    private static final int RESTAURANT = 3;
    /**
     * Facility primary keys paired with their integer distance from myPoint_, in display order.
     */
    private ArrayList<SortData> sortArray_;
    private LocationManager locationManager_;
    private Location location_;
    private Location myPoint_;
    private boolean gotLocation_ = false;
    private ProgressDialog progressDialog_;
    private LazyAdapter adapter_;
    private String categoryName_;
    private int category_;
    /**
     * Zero or null means no sub-category filter. It doubles as the checked row index in the
     * sub-category dialog, where row 0 is the "no selection" entry.
     */
    private Integer categoryShosai_;
    /**
     * First visible row, saved in onPause and reapplied by writeList.
     */
    private int position_ = 0;

    /**
     * Rebuilds sortArray_ from the database and shows either the list or the no-data text.
     */
    private void setShisetuIds() {
        SQLiteDatabase db = new MySQLiteOpenHelper(getApplicationContext()).getReadableDatabase();
        sortArray_.clear();
        Cursor cur;
        // A non-zero sub-category joins trn_rest_category and filters on it; otherwise rows are
        // filtered by category_l.
        if (categoryShosai_ != null && categoryShosai_ != 0) {
            cur = db.rawQuery("SELECT pk_trn_sisetu,latitude,longitude,geodetic" +
                    " FROM trn_sisetu" +
                    " INNER JOIN trn_rest_category" + 
                    " ON pk_trn_sisetu=fk_trn_sisetu" +
                    " WHERE fk_mst_rest_category_name=?" +
                    " ORDER BY pk_trn_sisetu", 
                    new String[]{Integer.toString(categoryShosai_)});
        } else {
            cur = db.rawQuery("SELECT pk_trn_sisetu,latitude,longitude,geodetic" +
                    " FROM trn_sisetu" +
                    " WHERE category_l=?" +
                    " ORDER BY pk_trn_sisetu", 
                    new String[]{Integer.toString(category_)});
        }
        while (cur.moveToNext()) {
            double latitude = cur.getDouble(1);
            double longitude = cur.getDouble(2);
            int geodetic = cur.getInt(3);
            // The converted latitude is held in a temporary because the longitude conversion still
            // needs the original latitude.
            double worldLatitude = MapUtils.convertToWorldDatumLatitude(latitude, longitude, geodetic);
            longitude = MapUtils.convertToWorldDatumLongitude(latitude, longitude, geodetic);
            latitude = worldLatitude;
            LatLng point = new LatLng(latitude, longitude);
            int distance = 0;
            if(myPoint_!=null){
                // Distance is truncated to int; without myPoint_ every entry keeps 0.
                distance = (int)Common.getDistance(myPoint_.getLatitude(), myPoint_.getLongitude(), point.latitude, point.longitude);
            }
            sortArray_.add(new SortData(cur.getInt(0), distance));
        }
        cur.close();
        if(myPoint_!=null){
            // Sorts ascending by distance, so the nearest comes first. Without myPoint_ the query
            // order by pk_trn_sisetu is kept.
            Collections.sort(sortArray_, new Comparator<SortData>(){
                public int compare(SortData t1, SortData t2) {
                    return t1.distance_ - t2.distance_;
                }
            });
        }
        db.close();
        TextView tv = (TextView)findViewById(R.id.noData);
        // An empty result hides the list and shows the no-data message.
        if(sortArray_.size() == 0){
            ((ListView) findViewById(R.id.list)).setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(getString(ResourceConverter.convertId(R.string.ja_noBookmarkShisetu)));
        }else{
            ((ListView) findViewById(R.id.list)).setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shisetu_list_view);
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());
        // Assumes the intent carries extras; a missing "categoryShosai" reads as 0, which means no
        // filter.
        category_ = getIntent().getExtras().getInt("category");
        categoryName_ = getIntent().getExtras().getString("categoryName");
        categoryShosai_ = getIntent().getExtras().getInt("categoryShosai");
        // May be null, in which case no distances are computed and no sorting is done.
        myPoint_ = (Location)getIntent().getExtras().get("myPoint");
        sortArray_ = new ArrayList<SortData>();
        position_ = 0;
        setHeader();

        Button shosaiCategoryBtn = (Button) findViewById(R.id.shosaiCategory);
        shosaiCategoryBtn.setText(getString(ResourceConverter.convertId(R.string.ja_shisetuSyosaiCategory)));
        LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
        // INVISIBLE keeps the button's space in the header, while the footer is removed entirely.
        if(category_ != RESTAURANT){
            shosaiCategoryBtn.setVisibility(View.INVISIBLE);
            footer.setVisibility(View.GONE);
        }
        shosaiCategoryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectDetailCategory();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume because onPause empties sortArray_ and detaches the adapter.
        setShisetuIds();
        writeList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationManager_ != null) {
            locationManager_.removeUpdates(this);
        }
        if (progressDialog_ != null) {
            progressDialog_.dismiss();
        }
        if (sortArray_ != null) {
            sortArray_.clear();
        }
        if (adapter_ != null) {
            adapter_.imageLoader.clearCache();
        }
        // The position is read before the adapter is detached, since detaching resets the list.
        position_ = ((ListView) findViewById(R.id.list)).getFirstVisiblePosition();
        ((ListView) findViewById(R.id.list)).setAdapter(null);
    }

    public void onLocationChanged(Location location) {
        // Only the first update triggers a reload; gotLocation_ is never reset in this class.
        if (gotLocation_ == false) {
            gotLocation_ = true;
            sortArray_.clear();
            location_ = location;
            setShisetuIds();
            writeList();
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onDestroy()  {
        // Frees the image cache and drops the adapter so the list no longer references it.
        adapter_.imageLoader.clearCache();
        ((ListView) findViewById(R.id.list)).setAdapter(null);
        adapter_ = null;
        super.onDestroy();
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                Log.v("Status", "OUT_OF_SERVICE");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Log.v("Status", "TEMPORARILY_UNAVAILABLE");
                break;
            case LocationProvider.AVAILABLE:
                Log.v("Status", "AVAILABLE");
                break;
        }
    }
    
    private void selectDetailCategory(){
        final ArrayList<String> categories = getCategoryDetails();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, categories);
        // Selecting row "which" stores it as the sub-category id. This matches the database key
        // because getCategoryDetails places each name at its key's index.
        new AlertDialog.Builder(this).setTitle(getString(ResourceConverter.convertId(R.string.ja_shisetuSyosaiCategory))).setSingleChoiceItems(arrayAdapter, categoryShosai_, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                categoryShosai_ = which;
                setShisetuIds();
                writeList();
                dialog.dismiss();
            }
        }).show();
    }
    
    /**
     * Returns names indexed by primary key, with index 0 holding the "no selection" label.
     */
    private ArrayList<String> getCategoryDetails(){
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT pk_mst_rest_category_name, category_name" +
                " FROM mst_rest_category_name" + 
                " ORDER BY pk_mst_rest_category_name ASC", null);      
        ArrayList<String> categories = new ArrayList<String>();
        categories.add(0, getString(ResourceConverter.convertId(R.string.ja_noSelect)));
        while(cursor.moveToNext()){
            // Inserts at the key position, which requires keys to run 1, 2, 3… in order. For
            // example, keys 1 and 2 give [no selection, name1, name2]; a gap in the keys throws
            // IndexOutOfBoundsException.
            categories.add(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();
        db.close();
        return categories;
    }

    private void writeList() {
        boolean locationFunction = false;
        // The allowed-providers setting is a text list. Location is treated as enabled if it
        // contains "gps" or "network".
        String gps = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (gps.indexOf("gps", 0) < 0 && gps.indexOf("network", 0) < 0) {
            locationFunction = false;
        } else {
            locationFunction = true;
        }
        // Each call creates a new adapter over the current sortArray_, passing the location flag
        // and myPoint_ through to it.
        adapter_ = new LazyAdapter(this, sortArray_, locationFunction, myPoint_);
        adapter_.notifyDataSetChanged();
        ((ListView) findViewById(R.id.list)).setAdapter(adapter_);
        ((ListView) findViewById(R.id.list)).setSelection(position_);
    }

    private void setHeader() {
        ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
        leftBtn.setImageResource(R.drawable.wn_button_top_selector);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.headertitle);
        title.setText(categoryName_);
        ImageView rightBtn = (ImageView) findViewById(R.id.headerrighticon);
        rightBtn.setImageResource(R.drawable.wn_button_map_selector);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spinner is shown while the map screen starts; onPause dismisses it.
                progressDialog_ = new ProgressDialog(ShisetuListActivity.this);
                progressDialog_.setMessage(getString(ResourceConverter.convertId(R.string.ja_preparingMap)));
                progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog_.show();
                Intent intent = new Intent(ShisetuListActivity.this, ShuhenMapActivity.class);
                intent.putExtra("category", category_);
                intent.putExtra("categoryName", categoryName_);
                intent.putExtra("categoryShosai", categoryShosai_);
                startActivity(intent);
                // Finishes this screen, so going back from the map does not return to this list.
                finish();
            }
        });
    }
}
