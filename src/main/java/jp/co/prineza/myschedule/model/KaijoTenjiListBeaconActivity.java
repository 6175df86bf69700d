/*
 * Shows the venues and exhibits whose beacons are in range, sorted by BeaconComparator over each
 * row's proximity and accuracy, and opens a venue's session list or an exhibit's screen when a row
 * is tapped. onResume starts monitoring every named beacon region through a BeaconWatcher, whose
 * events reach BeaconWatcherHandler and drive a per-region state machine kept in
 * BeaconRegionStates_. Region-state and ranging events feed the shared range table in
 * RangeHolder_. The list is rebuilt from that table at once on a region's first ranging or first
 * outside result, and otherwise by a Timer task that posts to the same handler at a period read
 * from the settings database. A progress dialog covers the first search, and onPause stops all
 * watching and the timer.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.selnerex.android.ble.beacon.BeaconLocationManager;
import jp.selnerex.android.ble.beacon.BeaconRegion;
import jp.co.prineza.myschedule.beacon.BeaconComparator;
import jp.co.prineza.myschedule.beacon.BeaconKaijoTenjiRange;
import jp.co.prineza.myschedule.beacon.BeaconKaijoTenjiRangeHolder;
import jp.co.prineza.myschedule.beacon.BeaconWatcher;
import jp.co.prineza.myschedule.beacon.KaijoTenjiData;
import jp.co.prineza.myschedule.beacon.KaijoTenjiListAdapter;
import jp.co.prineza.myschedule.beacon.MyScheduleBeaconRegion;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class KaijoTenjiListBeaconActivity extends Activity {

    /**
     * When true, turns on the debug log lines throughout, and also the column-index check in
     * getPeriodOfUpdateListView.
     */
    private boolean DEBUG = false;

    private final String LOG_TAG = "BeaconActivity";
    private final String LOG_NAME = KaijoTenjiListBeaconActivity.class.getSimpleName() + ".";

    /**
     * Maps each region name to one of the BREGION_STATE_* values below, and the watcher callbacks
     * read and advance it. onPause and the -1/-2 error paths reset every entry to INIT. A name
     * missing from the map reads back as -1 from getBeaconRegionSate, which matches no case in the
     * handlers.
     */
    private HashMap<String, Integer> BeaconRegionStates_ = new HashMap<String, Integer>();

    //IBeaonRegion の状態定義(作業用)
    private final int BREGION_STATE_INIT            = 0;    //初期状態
    private final int BREGION_STATE_STARTING        = 1;    //スキャン開始中(レンジ確認のため)
    /**
     * Only handleDeterminedState sets FIRST_INSIDE, and it lasts until that region's first ranging
     * update, which closes the search dialog and fills the list before the region moves on to
     * INSIDE.
     */
    private final int BREGION_STATE_FIRST_INSIDE    = 2;    //範囲内検知(RegionState.Inside)、検知時
    private final int BREGION_STATE_INSIDE          = 3;    //範囲内継続(通常)
    private final int BREGION_STATE_OUTSIDE         = 4;    //範囲外検知(RegionState.Outside、Unknown)

    /**
     * Milliseconds before the timer's first list refresh: 5000 means the first run comes 5 seconds
     * after onResume schedules it.
     */
    private final long DEFAULT_DELAY = 5000L;
    /**
     * Fallback refresh period in milliseconds, used whenever the settings database gives no usable
     * value; Period_ holds the value actually passed to Timer.schedule.
     */
    private final long DEFAULT_PERIOD = 5000L;
    private long Period_ = DEFAULT_PERIOD;

    private BluetoothAdapter BluetoothAdapter_ = null;
    private ArrayList<KaijoTenjiData> KaijoTenjiList_ = null;
    private KaijoTenjiListAdapter Adapter_ = null;

    private MyScheduleBeaconRegion BeaconRegion_ = null;
    private BeaconWatcher Watcher_ = null;
    private BeaconKaijoTenjiRangeHolder RangeHolder_ = null;
    private BeaconWatcherHandler Handler_ = null;
    private Timer Timer_ = null;
    private UpdateListViewTask UpdateListViewTask_ = null;

    private ProgressDialog ProgressDialog_ = null;
    /**
     * True until the first onResume that finds Bluetooth on shows the search dialog; later resumes
     * only redraw the list they already have.
     */
    private boolean onCreatePass_ = true;

//ライフサイクル関連
    //生成
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaijo_tenji_list_beacon);

        //言語設定
        ResourceConverter.LANGUAGE_MODE = ResourceConverter.getLanguageFromPreferences(getApplicationContext());

        //bluetoothアダプタ取得
        BluetoothAdapter_ = BluetoothAdapter.getDefaultAdapter();

        //TitleBar表示
        setTitleBar();

        //ホームボタン表示
        setHomeButton();

        //リストビュー、アダプタ表示
        KaijoTenjiList_ = new ArrayList<KaijoTenjiData>();
        Context context = this.getApplicationContext();
        RangeHolder_ = new BeaconKaijoTenjiRangeHolder();
        // Loads the range table that links beacons to venue and exhibit rows, and
        // updateKaijoTenjiList later reads it to rebuild the list.
        RangeHolder_.createBeaconKaijoTenjiRange(context);

        // The region map comes from a shared instance and is built again on each creation, and
        // onDestroy releases that instance.
        BeaconRegion_ = MyScheduleBeaconRegion.getInstance();
        BeaconRegion_.createBeaconRegionMap(context);

        //Configの設定
        BeaconLocationManager.Config.setLogEnabled(false);

        //BeaconWatcher生成
        Watcher_ = new BeaconWatcher(context);
        // The no-argument Handler binds to the thread running onCreate, the UI thread, so
        // handleMessage and the timer's posted runnables all run there and may touch the views,
        // the list and the state map.
        Handler_ = new BeaconWatcherHandler();
        Watcher_.setHandler(Handler_);

        //アダプタ生成、リスナー設定
        Adapter_ = new KaijoTenjiListAdapter(this,KaijoTenjiList_);
        ListView lv = (ListView)findViewById(R.id.kaijotenjilist);
        // The adapter is given KaijoTenjiList_, which updateKaijoTenjiList refills in place rather
        // than replacing, so notifyDataSetChanged is what redraws it.
        lv.setAdapter(Adapter_);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //リストクリックイベント
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = (ListView)parent;
                KaijoTenjiData rowdata = (KaijoTenjiData) lv.getItemAtPosition(position);
                int kaijotenjiid = rowdata.getPlaceExhibitorId();
                // Both screens are opened with the row's place/exhibitor id; a category other than
                // 1 or 2 makes the tap do nothing.
                switch(rowdata.getCategory()){
                    case 1: //会場
                        KaijoTenjiListBeaconActivity.this.startKaijoKaisaiSessionListActivity(kaijotenjiid);
                        break;
                    case 2: //展示
                        KaijoTenjiListBeaconActivity.this.startTenjiActivity(kaijotenjiid);
                        break;
                    default:
                        break;
                }
            }
        });
        //リスト更新間隔取得
        Period_ = getPeriodOfUpdateListView(context);

        //リストviewに初期メッセージ表示
        showInitialMessage();

        // Marks the next onResume as the first one, so it shows the search dialog instead of only
        // redrawing.
        onCreatePass_ = true;

        if(DEBUG)
            Log.d(LOG_TAG, LOG_NAME + "onCreate() has finished.");
    }

    //開始
    @Override
    protected void onStart() {
        super.onStart();

        if(DEBUG)
            Log.d(LOG_TAG, LOG_NAME + "onSatrt() has finished.");
    }

    //再開
    @Override
    public void onResume() {
        super.onResume();

        // With no registered region nothing is watched and Bluetooth is not checked; only the
        // empty message is shown.
        if(BeaconRegion_.isBeaconRegionMap()) {
            // A null adapter, which getDefaultAdapter returns on a device without Bluetooth, is
            // handled the same as Bluetooth switched off.
            if(BluetoothAdapter_ != null && BluetoothAdapter_.isEnabled()) {
                //ビーコンレンジマネージャー開始
                ArrayList<String> regionnames = BeaconRegion_.getRegionNames();
                initBeaconRegionSate(regionnames);
                for (String name : regionnames) {
                    Watcher_.startMonitoring(name);
                    // Every region starts in STARTING, which is the only state in which
                    // handleDeterminedState acts on a first Inside or Outside result.
                    setBeaconRegionSate(name, BREGION_STATE_STARTING);
                }

                //プログレスダイアログ表示
                if (onCreatePass_) {
                    showProgressDialog();
                    onCreatePass_ = false;
                } else {
                    //リストビュー更新
                    Adapter_.notifyDataSetChanged();
                }

                //時間更新開始
                if (Timer_ == null) {
                    // A cancelled java.util.Timer cannot be reused, so onPause cancels it and sets
                    // it to null, and each resume schedules a new timer and task here.
                    UpdateListViewTask_ = new UpdateListViewTask();
                    Timer_ = new Timer();
                    Timer_.schedule(UpdateListViewTask_, DEFAULT_DELAY, Period_);
                }
            }else{
                //BluetoothOff:不具合メッセージ表示
                showErrorMessage();
                //BluetoothOff:ダイアログも表示
                String title = getString(ResourceConverter.convertId(R.string.ja_confirmbluetoothofftitle));
                String message = getString(ResourceConverter.convertId(R.string.ja_confirmbluetoothoff));
                // Monitoring is not started on this path, so the error text stays in place of the
                // list until a later resume finds Bluetooth on.
                Common.showDialog(this,title,message);
            }
        }else{//レンジ登録ビーコンがない場合
            //該当なしメッセージ表示
            showEmptyMessage();
        }

        if(DEBUG)
            Log.d(LOG_TAG, LOG_NAME + "onResume() has finished.");
    }

    //一時停止
    @Override
    public void onPause() {
        super.onPause();

        //リージョン状態を初期化し、監視を停止
        ArrayList<String> regionnames = BeaconRegion_.getRegionNames();
        // States go back to INIT before stopAll. Any watcher event delivered afterwards finds
        // INIT, and handleMonitoringStarted, handleDeterminedState and handleRangingUpdated do
        // nothing for that state.
        initBeaconRegionSate(regionnames);
        Watcher_.stopAll();

        if (Timer_ != null) {
            // Cancelling stops further scheduled runs, but a runnable the task has already posted
            // to Handler_ can still run once.
            Timer_.cancel();
            Timer_ = null;
        }

        if(DEBUG)
            Log.d(LOG_TAG, LOG_NAME + "onPause() has finished.");
    }

    //停止
    @Override
    protected void onStop() {
        super.onStop();

        if(DEBUG)
            Log.d(LOG_TAG, LOG_NAME + "onStop() has finished.");
    }

    //破棄
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //リストビュー、アダプタ削除
        ListView lv = (ListView)findViewById(R.id.kaijotenjilist);
        // Detaching the adapter and the click listener drops the list view's references to this
        // activity's list and inner classes.
        lv.setAdapter(null);
        lv.setOnItemClickListener(null);
        Adapter_ = null;

        //プログレスダイアログを消去
        if (ProgressDialog_ != null)
            ProgressDialog_.dismiss();

        //BeaconWatcher解放
        Watcher_.setHandler(null);

        //BeaconRegion解放
        BeaconRegion_.releaseInstance();

        if(DEBUG)
            Log.d(LOG_TAG, LOG_NAME + "onDestroy() has finished.");
    }

//View関連
    //タイトルテキストをセット
    private void setTitleBar(){
        TextView tv = (TextView)findViewById(R.id.kaijotenjititle);
        String title = getString(ResourceConverter.convertId(R.string.ja_kaijotenjititle));
        tv.setText(title);
    }

    //ホームボタンをセット
    private void setHomeButton(){
        ImageButton homebtn = (ImageButton)findViewById(R.id.homebutton);
        homebtn.setOnClickListener(new View.OnClickListener() {
            //クリックイベント
            @Override
            public void onClick(View v) {
                //ホームアクティビティ呼び出し
                Intent intent = new Intent(KaijoTenjiListBeaconActivity.this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity by closing the screens above it,
                // and the noUpdate extra is passed for MainActivity to read.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("noUpdate", true);
                startActivity(intent);
            }
        });
    }

    //初めに表示したいメッセージ表示用
    private void showInitialMessage() {
        // An empty message hides the list and leaves a blank placeholder until the first results
        // arrive.
        String message = "";
        setVisibilityOfListView(false,message);
    }

    //不具合メッセージ表示用
    private void showErrorMessage() {
        String message = getString(ResourceConverter.convertId(R.string.ja_generalerror));
        setVisibilityOfListView(false,message);
    }

    //不具合コードメッセージ表示用
    private void showErrorCodeMessage(int errorcode) {
        // The error code is formatted into the string, so the -1 and -2 errors from handleError
        // each show their own number.
        String message = getString(ResourceConverter.convertId(R.string.ja_generalmanagererror),errorcode);
        setVisibilityOfListView(false,message);
    }

    //該当なしメッセージ表示用
    private void showEmptyMessage() {
        String message = getString(ResourceConverter.convertId(R.string.ja_caution));
        setVisibilityOfListView(false,message);
    }

    //リスト表示用
    private void showListView() {
        // A null message leaves the placeholder text unchanged, since the placeholder is hidden
        // while the list shows.
        setVisibilityOfListView(true, null);
    }

    //プログレスダイアログ表示用
    private void showProgressDialog() {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated calls never stack two dialogs.
        if(ProgressDialog_ == null || !ProgressDialog_.isShowing()) {
            ProgressDialog_ = new ProgressDialog(this);
            ProgressDialog_.setTitle(getString(ResourceConverter.convertId(R.string.ja_searchingBeacon)));
            ProgressDialog_.setMessage(getString(ResourceConverter.convertId(R.string.ja_searchingBeaconDetail)));
            // Back can close the dialog, but scanning keeps running and later results still update
            // the list.
            ProgressDialog_.setCancelable(true);
            ProgressDialog_.setIndeterminate(false);
            ProgressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ProgressDialog_.show();
        }
    }

    //リストビューの表示・非表示切替
    private void setVisibilityOfListView(boolean showlist, String message) {

        TextView emptytextview = (TextView) findViewById(R.id.emptytext);
        ListView listview = (ListView) findViewById(R.id.kaijotenjilist);

        if(showlist)
        {
            listview.setVisibility(View.VISIBLE);
            emptytextview.setVisibility(View.GONE);
        }
        else
        {
            listview.setVisibility(View.GONE);
            emptytextview.setVisibility(View.VISIBLE);
            if(message != null)
                emptytextview.setText(message);
            // The placeholder fades in each time it is shown, including when the same empty
            // message is shown again.
            Animation anim = AnimationUtils.loadAnimation(KaijoTenjiListBeaconActivity.this, R.anim.view_fadein);
            emptytextview.setAnimation(anim);
        }
    }

    private void startKaijoKaisaiSessionListActivity(int id){

        Intent intent = new Intent(this, KaijoKaisaiSessionListActivity.class);
        // The venue screen gets its number as a String under kaijoNo, while the exhibit screen
        // below gets an Integer under id plus showLink and showArrows set to 1.
        intent.putExtra("kaijoNo", Integer.toString(id));
        startActivity(intent);
    }

    private void startTenjiActivity(int id){

        Intent intent = new Intent(this, TenjiActivity.class);
        intent.putExtra("id", Integer.valueOf(id));
        intent.putExtra("showLink", 1);
        intent.putExtra("showArrows", 1);
        startActivity(intent);
    }

//リスト更新関連
    public int updateKaijoTenjiList() {

        //リスト作成
        KaijoTenjiList_.clear();

        //テーブルRangeHolderに登録している情報をリストに入れる
        SparseArray<BeaconKaijoTenjiRange> beaconrange = RangeHolder_.getKaijoTenjiRangeHolder();

        //テーブルからリストへ
        int size = beaconrange.size();
        // Rebuilds the list from scratch. Each range entry whose proximity is not
        // Integer.MAX_VALUE adds all its rows, each stamped with that entry's proximity and
        // accuracy. Example: one entry at Integer.MAX_VALUE and another at proximity 1 with three
        // rows give a three-row list, all with proximity 1.
        for(int index = 0; index < size; ++index) {
            BeaconKaijoTenjiRange bcnrange = beaconrange.valueAt(index);
            //proximity が Integer.MAX_VALUE のものはリストに登録しない
            int proximity = bcnrange.getProximity();if(proximity == Integer.MAX_VALUE) continue;
            ArrayList<KaijoTenjiData> datalist = bcnrange.getKaijoTenjiDataList();
            //追加
            if(datalist != null) {
                int listsize = datalist.size();
                for (int j = 0; j < listsize; ++j) {
                    KaijoTenjiData data = datalist.get(j);
                    // Each row's proximity and accuracy are overwritten on every rebuild, so the
                    // sort below always sees the latest values from the range table.
                    data.setProximity(proximity);
                    data.setAccuracy(bcnrange.getAccuracy());
                    //リストに登録
                    KaijoTenjiList_.add(data);
                }
            }
        }

           //並び替え(詳細は BeaconComparatorを参照)
        try{
            // A failed sort returns 0 although rows were added. Both callers treat 0 as no rows
            // and show the empty message instead of the list.
            Collections.sort(KaijoTenjiList_, new BeaconComparator());
        }catch(ClassCastException e){
            outLogE("getKaijoTenjiList() sort ClassCastException occurred.");
            return 0;
        }catch(UnsupportedOperationException e){
            outLogE("getKaijoTenjiList() sort UnsupportedOperationException occurred.");
            return 0;
        }

        //リストの要素数を返す
        return KaijoTenjiList_.size();
    }

//エラー
    private void outLogE(String errorstring) {
        Log.e(LOG_TAG, LOG_NAME + errorstring);
    }


//状態遷移用
    private void initBeaconRegionSate(ArrayList<String> regions){
        // Sets each given name to INIT and adds names not yet in the map; names already in the map
        // but absent from the list keep their old state.
        for(String rgn: regions) {
            BeaconRegionStates_.put(rgn, BREGION_STATE_INIT);
            if(DEBUG) {
                Log.d(LOG_TAG, LOG_NAME + "BeaconRegionStates_.region = " + rgn);
                Log.d(LOG_TAG, LOG_NAME + "BeaconRegionStates_.state = " + Integer.toString(BREGION_STATE_INIT));
            }
        }
    }

    private void setBeaconRegionSate(String region, int state){
        // HashMap.put returns the previous value, so null means the region had no entry. The entry
        // is still added with the new state, and only the error is logged.
        Integer value = BeaconRegionStates_.put(region,state);
        if(value == null)
            outLogE("setBeaconRegionSate() region not found.");

        if(DEBUG) {
            String st = "";
            switch (state) {
                case BREGION_STATE_INIT:
                    st = "BREGION_STATE_INIT";
                    break;
                case BREGION_STATE_STARTING:
                    st = "BREGION_STATE_STARTING";
                    break;
                case BREGION_STATE_FIRST_INSIDE:
                    st = "BREGION_STATE_FIRST_INSIDE";
                    break;
                case BREGION_STATE_INSIDE:
                    st = "BREGION_STATE_INSIDE";
                    break;
                case BREGION_STATE_OUTSIDE:
                    st = "BREGION_STATE_OUTSIDE";
                    break;
                default:
                    break;
            }
            Log.d(LOG_TAG, LOG_NAME + "setBeaconRegionSate() next status = " + st + ", region = " + region);
        }
    }

    private int getBeaconRegionSate(String region){
        // Returns -1 for a name with no entry. No switch on the result has a case for -1, so each
        // falls to its default branch.
        int result = BREGION_STATE_INIT;
        Integer value = BeaconRegionStates_.get(region);
        if(value == null) {
            outLogE("getBeaconRegionSate() region not found.");
            result = -1;
        }else{
            result = value;

            if(DEBUG) {
                String st = "";
                switch (result) {
                    case BREGION_STATE_INIT:
                        st = "BREGION_STATE_INIT";
                        break;
                    case BREGION_STATE_STARTING:
                        st = "BREGION_STATE_STARTING";
                        break;
                    case BREGION_STATE_FIRST_INSIDE:
                        st = "BREGION_STATE_FIRST_INSIDE";
                        break;
                    case BREGION_STATE_INSIDE:
                        st = "BREGION_STATE_INSIDE";
                        break;
                    case BREGION_STATE_OUTSIDE:
                        st = "BREGION_STATE_OUTSIDE";
                        break;
                    default:
                        break;
                }
                Log.d(LOG_TAG, LOG_NAME + "getBeaconRegionSate() current status = " + st + ", region = " + region);
            }
        }
        return result;
    }

    private boolean isBeaconRegionAllOutside(){
        // The loop compares each value against the int constant, not by reference. An empty map
        // also gives true. Example: states OUTSIDE, OUTSIDE, STARTING give false when the loop
        // reaches the third.
        boolean result = true;
        Collection<Integer> states = BeaconRegionStates_.values();
        for(Integer state: states){
            if(state != BREGION_STATE_OUTSIDE)
            {
                result = false;
                break;
            }
        }
        return result;
    }

    private long getPeriodOfUpdateListView(Context context){
        // Falls back to DEFAULT_PERIOD (5000 ms) in four cases: opening the database throws, no
        // settings row matches, reading the value throws, or the stored value is 0.
        long result = DEFAULT_PERIOD;

        if(DEBUG && context == null) {
            Log.e(LOG_TAG, LOG_NAME + "getShowListPeriod() context = null");
        }else{

            //DB接続
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
            SQLiteDatabase db = null;
            try {
                db = helper.getReadableDatabase();
            } catch (SQLiteException e) {
                Log.e(LOG_TAG, LOG_NAME + "getShowListPeriod() getReadableDatabase() failed.");
                if (db != null)
                    helper.close();
                return DEFAULT_PERIOD;
            }

            //クエリ構築・実行
            String table = "sys_settei";
            String[] columns = {"beacon_update_interval"};
            String selection = "pk_sys_settei=?";
            // The settings row is picked by its primary key, and only its beacon_update_interval
            // column is read.
            String[] selectionargs = new String[]{"3"};
            Cursor cursor = db.query(table, columns, selection, selectionargs, null, null, null, null);

            //該当なし
            if (!cursor.moveToFirst()) {
                Log.e(LOG_TAG, LOG_NAME + "getShowListPeriod() moveToFirst() failed.");
                cursor.close();
                helper.close();
                return DEFAULT_PERIOD;
            }
            //列番号取得
            int index = cursor.getColumnIndex("beacon_update_interval");
            //不正な列番号
            if(DEBUG){
                if (index == -1) {
                    Log.e(LOG_TAG, LOG_NAME + "getShowListPeriod() cursor.getColumnIndex() Wrong Column name.");
                    return DEFAULT_PERIOD;
                }
            }
            //読み込み
            double period;
            // Reading the value as a double keeps fractional seconds through the millisecond
            // conversion below.
            try{period = cursor.getDouble(index);}catch(Exception e){
                Log.e(LOG_TAG, LOG_NAME + "getShowListPeriod() cursor.getDouble() Exception.");
                cursor.close();
                helper.close();
                return DEFAULT_PERIOD;
            }
            // A period of 0 ms would make Timer.schedule throw IllegalArgumentException, so zero
            // falls back to the default.
            if(period == 0){
                cursor.close();
                helper.close();
                return DEFAULT_PERIOD;
            }

            cursor.close();
            helper.close();

            //型変換(double to long、秒 to ミリ秒 )
            result = (long)(period * 1000.0);

        }
        // Example: a stored interval of 2.5 seconds gives (long)(2.5 * 1000.0) = 2500 ms; the cast
        // drops any fraction of a millisecond.
        return result;
    }

    /**
     * Dispatches watcher events by msg.what to the handler methods below. For the
     * monitoring-started event msg.obj is the BeaconRegion itself, and for the other handled
     * events it is a RegionStateHolder. Codes 2 and 3 are only named in the debug log and
     * otherwise do nothing.
     */
    private class BeaconWatcherHandler extends Handler{
        //受信時
        @Override
        public void handleMessage(Message msg){
            BeaconWatcher.RegionStateHolder h = null;
            BeaconRegion bregion = null;
            int what = msg.what;

            switch(what){
                case 1: //EVENT_MONITORING_STARTED
                    bregion = (BeaconRegion) msg.obj;
                    handleMonitoringStarted(bregion);
                    break;
                case 7: //EVENT_DETERMINED_STATE
                    h = (BeaconWatcher.RegionStateHolder) msg.obj;
                    handleDeterminedState(h);
                    break;
                case 5: //EVENT_RANGING_UPDATED
                    h = (BeaconWatcher.RegionStateHolder) msg.obj;
                    handleRangingUpdated(h);
                    break;
                case 4: //EVENT_MONITORING_ERROR
                case 6: //EVENT_RANGING_ERROR
                    h = (BeaconWatcher.RegionStateHolder) msg.obj;
                    handleError(what,h);
                    break;
                default:
                    break;
            }

            if(DEBUG && h != null) {
                String st = "EVENT_INITIAL?";
                switch (what) {
                    case 1:
                        st = "EVENT_MONITORING_STARTED";
                        break;
                    case 2:
                        st = "EVENT_MONITORING_ENTERED";
                        break;
                    case 3:
                        st = "EVENT_MONITORING_EXIT";
                        break;
                    case 4:
                        st = "EVENT_MONITORING_ERROR";
                        break;
                    case 5:
                        st = "EVENT_RANGING_UPDATED";
                        break;
                    case 6:
                        st = "EVENT_RANGING_ERROR";
                        break;
                    case 7:
                        st = "EVENT_DETERMINED_STATE";
                        break;
                    default:
                        break;
                }
                if(what != 1)
                    Log.d(LOG_TAG, LOG_NAME + "handleMessage():what = " + st + " , StateHolder = " + h.getRegion().getIdentifier());
                else
                    Log.d(LOG_TAG, LOG_NAME + "handleMessage():what = " + st + " , BeaconRegionName = " + ((BeaconRegion) msg.obj).getIdentifier());
            }
        }
    }

    /**
     * A monitoring-started event for a region that is inside stops its ranging, and then, as for
     * an outside region, puts it back to STARTING so the next determined state decides again
     * whether to range. INIT, STARTING and unknown regions return without a change.
     */
    private void handleMonitoringStarted(BeaconRegion region){
        if(region != null) {
            String name = region.getIdentifier();

            if(DEBUG)
                Log.d(LOG_TAG, LOG_NAME + "handleMonitoringStarted() name = " + name);

            switch (getBeaconRegionSate(name)) {
                case BREGION_STATE_FIRST_INSIDE:
                case BREGION_STATE_INSIDE:
                    Watcher_.stopRanging(name);

                    if(DEBUG)
                        Log.d(LOG_TAG, LOG_NAME + "handleMonitoringStarted() STOP Ranging.");

                // The two inside cases fall through to here after stopping ranging, so both inside
                // and outside regions reach the STARTING update below.
                case BREGION_STATE_OUTSIDE:
                    break;
                default:
                    if(DEBUG)
                        Log.d(LOG_TAG, LOG_NAME + "handleMonitoringStarted() DO NOTHING");
                    return;
            }

            setBeaconRegionSate(name, BREGION_STATE_STARTING);
        }
        return;
    }

    /**
     * Advances a region on an Inside, Outside or Unknown result. From STARTING, Inside starts
     * ranging and moves the region to FIRST_INSIDE. Any other result from STARTING records the
     * event in the range table, refreshes the list at once and moves the region to OUTSIDE. From
     * OUTSIDE, only Inside restarts ranging. INIT and unknown regions are ignored.
     */
    private void handleDeterminedState(BeaconWatcher.RegionStateHolder h){
        if(h != null) {
            String name = h.getRegion().getIdentifier();
            BeaconRegion.RegionState regionstate =  h.getRegionState();

            if(DEBUG)
                Log.d(LOG_TAG, LOG_NAME + "handleDeterminedState() name = " + name);

            switch (getBeaconRegionSate(name)) {
                case BREGION_STATE_INIT:
                    break;
                case BREGION_STATE_STARTING:
                    if(regionstate == BeaconRegion.RegionState.Inside) {
                        Watcher_.startRanging(name);

                        if(DEBUG) {
                            Log.d(LOG_TAG, LOG_NAME + "handleDeterminedState() RegionState.Inside.");
                            Log.d(LOG_TAG, LOG_NAME + "handleDeterminedState() START Ranging.");
                        }

                        setBeaconRegionSate(name, BREGION_STATE_FIRST_INSIDE);

                    }else{
                        updateList(h);

                        if(DEBUG) {
                            Log.d(LOG_TAG, LOG_NAME + "handleDeterminedState() RegionState.Outside or Unknown.");
                            Log.d(LOG_TAG, LOG_NAME + "handleDeterminedState() UPDATE LIST.");
                        }

                        setBeaconRegionSate(name, BREGION_STATE_OUTSIDE);
                        // The search ends only once every region is OUTSIDE: the dialog closes and
                        // the empty message replaces whatever updateList showed just above. While
                        // any region is still STARTING, the dialog stays.
                        if(isBeaconRegionAllOutside()) {
                            //プログレスダイアログを消去
                            if (ProgressDialog_ != null)
                                ProgressDialog_.dismiss();
                            //該当なしメッセージ表示
                            showEmptyMessage();
                        }
                    }
                    break;
                case BREGION_STATE_FIRST_INSIDE:
                case BREGION_STATE_INSIDE:
                    // Only an explicit Outside leaves an inside state, and Unknown is ignored
                    // here. The range table is updated and the timer task redraws the list
                    // later, unless every region is now outside while the search dialog shows.
                    if(regionstate == BeaconRegion.RegionState.Outside){
                        RangeHolder_.updateBeaconKaijoTenjiRange(h);

                        if(DEBUG) {
                            Log.d(LOG_TAG, LOG_NAME + "handleDeterminedState() RegionState.Outside.");
                            Log.d(LOG_TAG, LOG_NAME + "handleDeterminedState() STOP Ranging.");
                        }

                        Watcher_.stopRanging(name);
                        setBeaconRegionSate(name, BREGION_STATE_OUTSIDE);
                        if(isBeaconRegionAllOutside() && ProgressDialog_ != null && ProgressDialog_.isShowing()) {
                            //プログレスダイアログを消去
                            ProgressDialog_.dismiss();
                            //該当なしメッセージ表示
                            showEmptyMessage();
                        }
                    }
                break;
                case BREGION_STATE_OUTSIDE:
                    if(regionstate == BeaconRegion.RegionState.Inside) {
                        Watcher_.startRanging(name);

                        if(DEBUG){
                            Log.d(LOG_TAG, LOG_NAME + "handleDeterminedState() RegionState.Inside.");
                            Log.d(LOG_TAG, LOG_NAME + "handleDeterminedState() START Ranging.");
                        }

                        // Re-entry goes to INSIDE, not FIRST_INSIDE, so its ranging results only
                        // update the table, leave the dialog alone, and reach the screen through
                        // the timer task.
                        setBeaconRegionSate(name, BREGION_STATE_INSIDE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ranging results for a region in STARTING or OUTSIDE are not used; that region's ranging is
     * stopped instead. The first result after entering closes the search dialog and refreshes the
     * list at once. Later results only update the range table, and UpdateListViewTask redraws the
     * list.
     */
    private void handleRangingUpdated(BeaconWatcher.RegionStateHolder h){
        if(h != null) {
            String name = h.getRegion().getIdentifier();

            switch (getBeaconRegionSate(name)) {
                case BREGION_STATE_OUTSIDE:
                case BREGION_STATE_STARTING:
                    Watcher_.stopRanging(name);

                    if(DEBUG)
                        Log.d(LOG_TAG, LOG_NAME + "handleRangingUpdated() STOP Ranging.");

                    break;
                // Reached only after handleDeterminedState's STARTING-to-Inside step, so this is
                // the first ranging result for a newly entered region.
                case BREGION_STATE_FIRST_INSIDE:
                    //一回目のRange(新規エリアイン)だけはプログレスダイアログを消去
                    if(ProgressDialog_ != null)
                        ProgressDialog_.dismiss();
                    //リスト更新
                    updateList(h);

                    if(DEBUG)
                        Log.d(LOG_TAG, LOG_NAME + "handleRangingUpdated() updateList.");

                    //BREGION_STATE_INSIDE状態に
                    setBeaconRegionSate(name, BREGION_STATE_INSIDE);
                    break;
                case BREGION_STATE_INSIDE:
                    //テーブル更新
                    RangeHolder_.updateBeaconKaijoTenjiRange(h);

                    if(DEBUG)
                        Log.d(LOG_TAG, LOG_NAME + "handleRangingUpdated() updateBeaconKaijoTenjiRange.");

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Codes -1 and -2 end all watching: every region goes back to INIT, the dialog closes and the
     * code appears in the error text. Code -2 also shows the same confirmation dialog that
     * onResume shows when Bluetooth is off. Code -3 restarts only the failing region, and any
     * other code is ignored.
     */
    private void handleError(int what, BeaconWatcher.RegionStateHolder h){
        if(h != null) {
            int error = h.getMonitorError();
            String name = h.getRegion().getIdentifier();

            switch(error){
                case -1:
                    //不具合コードメッセージ表示
                    Watcher_.stopAll();
                    ArrayList<String> regionnames = BeaconRegion_.getRegionNames();
                    initBeaconRegionSate(regionnames);
                    if (ProgressDialog_ != null)
                        ProgressDialog_.dismiss();
                    showErrorCodeMessage(error);
                    break;
                case -2:
                    Watcher_.stopAll();
                    ArrayList<String> bluetoothoffnames = BeaconRegion_.getRegionNames();
                    initBeaconRegionSate(bluetoothoffnames);
                    if (ProgressDialog_ != null)
                        ProgressDialog_.dismiss();
                    //BlueToothオフに関して、不具合メッセージ表示
                    showErrorCodeMessage(error);
                    //BlueToothオフに関して、ダイアログも表示
                    String title = getString(ResourceConverter.convertId(R.string.ja_confirmbluetoothofftitle));
                    String message = getString(ResourceConverter.convertId(R.string.ja_confirmbluetoothoff));
                    Common.showDialog(this,title,message);
                    break;
                case -3:
                    //モニタリング・レンジングを再開始
                    switch(what){
                        case 4: //EVENT_MONITORING_ERROR
                            // The state is set before the restart, so the determined state that
                            // follows is handled as a first result from STARTING.
                            setBeaconRegionSate(name, BREGION_STATE_STARTING);
                            Watcher_.stopMonitoring(name);
                            Watcher_.startMonitoring(name);
                            break;
                        case 6: //EVENT_RANGING_ERROR
                            Watcher_.stopRanging(name);
                            // After a ranging error, ranging is started again only while the
                            // region counts as inside; an outside region is left without ranging.
                            switch(getBeaconRegionSate(name)) {
                                case BREGION_STATE_INSIDE:
                                case BREGION_STATE_FIRST_INSIDE:
                                    Watcher_.startRanging(name);
                                    break;
                                case BREGION_STATE_OUTSIDE:
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
               default:
                   break;
            }
        }
    }
    /**
     * Feeds one event into the range table and rebuilds the visible list only when the table
     * reports a change. A rebuild with no rows shows the empty message instead of the list.
     */
    private void updateList(BeaconWatcher.RegionStateHolder h){

        //会場展示会情報をテーブル更新
        RangeHolder_.updateBeaconKaijoTenjiRange(h);

        //会場展示会情報テーブル更新時はリストを更新
        if(RangeHolder_.IsUpdateBeaconKaijoTenjiRange()){

            if(DEBUG)
                Log.d(LOG_TAG, LOG_NAME + "updateList() list updated!!");

            //リスト更新
            int size = updateKaijoTenjiList();
            if(size != 0){
                //リスト表示
                showListView();
                //リストビュー更新
                Adapter_.notifyDataSetChanged();
            }else{//２重チェック
                //該当なしメッセージ表示
                showEmptyMessage();
            }
        }
    }

    //サブクラス
    //リストview更新用タスク
    private class UpdateListViewTask extends TimerTask{

        //コンストラクタ
        public UpdateListViewTask(){
        }

        //スレッド実行
        @Override
        public void run(){

            // run executes on the Timer's own background thread, so all work is posted to Handler_
            // rather than done here.
            if( Handler_ != null) {
                //UIスレッドで動いているHandlerのpostメソッドを使う
                Handler_.post(new Runnable() {
                    public void run() {

                        if(DEBUG)
                            Log.d(LOG_TAG, LOG_NAME + "UpdateListViewTask Entered!!");

                        // Unlike updateList, this feeds no new event into the table. It only
                        // redraws when RangeHolder_ reports an update, and this is how changes
                        // recorded while regions are INSIDE reach the screen every Period_
                        // milliseconds.
                        if (RangeHolder_.IsUpdateBeaconKaijoTenjiRange()) {
                            //リスト更新
                            int size = updateKaijoTenjiList();
                            if (size != 0) {
                                //リスト表示
                                showListView();
                                //リストビュー更新
                                Adapter_.notifyDataSetChanged();
                            } else {//２重チェック
                                //該当なしメッセージ表示
                                showEmptyMessage();
                            }

                            if(DEBUG)
                                Log.d(LOG_TAG, LOG_NAME + "UpdateListViewTask ListView Update!!");
                        }
                    }
                });
            }
        }
    }
}
