/*
 * Shows the results of a keyword search in one of nine categories as a list, and opens a detail
 * screen for the row the user taps. Callers build the launching intent with createIntent; onCreate
 * reads its extras, sets the header, and either shows the too-many-results message at once or
 * starts a loader behind a progress dialog. onLoadFinished then picks one outcome: no-match
 * message, over-limit message, or the filled list. The list scroll position is saved across
 * recreation in onSaveInstanceState and put back when showList first builds the adapter.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.adapter.KeySearchAdapter;
import jp.co.prineza.myschedule.asynctask.KeySearchLoader;
import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * キーワード検索結果表示アクティビティ.
 */
public class KeySearchActivity extends FragmentActivity
    implements LoaderManager.LoaderCallbacks<List<KeySearchListItemDto>> {

    /**
     * インテントキー（検索対象カテゴリ）.
     */
    public static final String INTENT_CATEGORY = "category";

    /**
     * インテントキー（検索対象カテゴリ名）.
     */
    public static final String INTENT_CATEGORY_NAME = "category_name";

    /**
     * インテントキー（検索キーワード）.
     */
    public static final String INTENT_KEYWORDS = "keywords";

    /**
     * インテントキー（該当件数）.
     */
    public static final String INTENT_REFERENCE_COUNT = "reference_count";

    /**
     * リストAdapter.
     */
    private KeySearchAdapter mAdapter;

    /**
     * 検索結果リスト.
     */
    List<KeySearchListItemDto> mKeySearchResultList;

    /**
     * プログレスダイアログ.
     */
    private MyScheProgressDialog mProgressDialog;

    /**
     * キー・リスト現在表示位置.
     */
    private final String CC_KEY_VISIBLE_POS = "visiblePos";

    /**
     * キー・リスト現在表示アイテムのオフセット値.
     */
    private final String CC_KEY_CHILDTOP_POS = "childTopPos";

    /**
     * リスト現在表示位置.
     */
    private int mVisiblePosition = 0;

    /**
     * リスト現在表示アイテムのオフセット値.
     */
    private int mChildTopPosition = 0;

    /**
     * 検索対象カテゴリ.
     */
    private int mCategory = 1;

    /**
     * 検索対象カテゴリ名.
     */
    private String mCategoryName = "";

    /**
     * 検索キーワード.
     */
    private String[] mKeywords;

    /**
     * 呼び出すインテントを生成する.
     * @param context コンテキスト
     * @param category 検索対象カテゴリ
     *   1: セッション
     *   2: 発表者
     *   3: 座長・演者
     *   4: 所属
     *   5: メインキーワード
     *   6: 分野
     *   7: 展示
     *   8: 施設
     *   9: セッション＞キーワード
     * @param categoryName 検索対象カテゴリ名
     * @param keywords 検索キーワード
     * @param referenceCount 該当件数
     * @return インテント
     */
    public static Intent createIntent(Context context, int category,
        @NonNull String categoryName, @NonNull String[] keywords, int referenceCount) {

        // Returns null unless category is 1 to 9, keywords is non-empty and categoryName is
        // non-null, so callers must check for null; for example category 10 falls to default and
        // yields null.
        Intent intent = null;
        switch (category) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            if (keywords != null && keywords.length != 0 && categoryName != null) {
                intent = new Intent(context, KeySearchActivity.class);
                intent.putExtra(INTENT_CATEGORY, category);
                intent.putExtra(INTENT_CATEGORY_NAME, categoryName);
                intent.putExtra(INTENT_KEYWORDS, keywords);
                intent.putExtra(INTENT_REFERENCE_COUNT, referenceCount);
            }
            break;
        default:
            break;
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.key_search_view);
        ResourceConverter.setLanguageFromPreferences(this.getApplicationContext());
        if(savedInstanceState != null) {
            mVisiblePosition = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
            mChildTopPosition = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
        }

        Intent intent = getIntent();
        if (intent == null) {
            showNotFoundMessage();
        } else {

            // A missing category extra falls back to 1, the session category.
            mCategory = intent.getIntExtra(INTENT_CATEGORY, 1);
            mCategoryName = (intent.getStringExtra(INTENT_CATEGORY_NAME) != null) ?
                intent.getStringExtra(INTENT_CATEGORY_NAME) : "";
            mKeywords = intent.getStringArrayExtra(INTENT_KEYWORDS);
            if (mKeywords == null || mKeywords.length == 0) {
                showNotFoundMessage();
            }
            int referenceCount = intent.getIntExtra(INTENT_REFERENCE_COUNT, 0);

            // The header is set before branching, so the category name shows in the title on the
            // list, error and over-limit screens alike.
            setHeader();

            //確実に結果が200件を超える場合、ここではじく
            if (referenceCount > 200) {
                showOverLimit();
            } else {
                showProgressDialog();
                // The fields mCategory and mKeywords must be set before this call, because
                // onCreateLoader reads them to build the loader; on recreation LoaderManager
                // reconnects an existing loader with id 0 instead of creating a new one.
                getSupportLoaderManager().initLoader(0, null, this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here too so it does not stay open once the activity is gone,
        // since it cannot be cancelled by the user.
        dismissProgressDialog();
        mProgressDialog = null;
        clearAdapter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        ListView lv = (ListView) findViewById(R.id.listView);
        if (lv != null) {
            // Together with the first child's top offset this lets setSelectionFromTop restore the
            // exact scroll; for example first visible item 12 with top -30 comes back with item 12
            // shifted 30 pixels above the list top.
            outState.putInt(CC_KEY_VISIBLE_POS, lv.getFirstVisiblePosition());
            // リストが空の場合は子ビューが存在しない
            View firstChild = lv.getChildAt(0);
            outState.putInt(CC_KEY_CHILDTOP_POS, firstChild != null ? firstChild.getTop() : 0);
        }
    }

    /**
     * ローダー生成コールバック.
     */
    @Override
    public Loader<List<KeySearchListItemDto>> onCreateLoader(int id, Bundle args) {
        // The application context is passed rather than the activity, and the category and
        // keywords come from the intent read in onCreate.
        return new KeySearchLoader(this.getApplicationContext(), mCategory, mKeywords);
    }

    /**
     * ロード完了コールバック.
     */
    @Override
    public void onLoadFinished(Loader<List<KeySearchListItemDto>> loader,
        List<KeySearchListItemDto> resultList) {

        dismissProgressDialog();

        // Checks run in order: null result, then empty list, each giving the no-match message;
        // only a non-empty list is tested against the loader's record count.
        if (resultList == null) {
            showNotFoundMessage();
        } else {
            if (resultList.size() > 0) {
                //200件を超える場合は除外
                if (((KeySearchLoader) loader).getRecordCount() > 200) {
                    showOverLimit();
                } else {
                    constructResultList(resultList);
                    showList();
                }
            } else {
                showNotFoundMessage();
            }
        }
    }

    /**
     * ローダーリセットコールバック.
     */
    @Override
    public void onLoaderReset(Loader<List<KeySearchListItemDto>> loader) {
        dismissProgressDialog();
        // Dropping the adapter stops the list from holding data of a loader that has been reset;
        // the next showList builds a fresh adapter.
        clearAdapter();
    }

    /**
     * ヘッダーを設定する.
     */
    private void setHeader() {
        // ホームボタン
        ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
        if (leftBtn != null) {
            // The home icon behaviour is delegated to MyResources; the right header icon is made
            // INVISIBLE rather than GONE, which keeps its space in the header layout.
            MyResources.setHomeIconClick(this, leftBtn);
        }

        TextView titleView = (TextView) findViewById(R.id.headertitle);
        if (titleView != null) {
            titleView.setText(mCategoryName);
        }

        View v = findViewById(R.id.headerrighticon);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

     /**
      * 検索結果リストを再構築する.
      */
     private void constructResultList(List<KeySearchListItemDto> resultList) {

         // The same list object is refilled instead of replaced, so the list reference handed to
         // the adapter when it was created remains the one that holds the new results before
         // notifyDataSetChanged.
         if (mKeySearchResultList == null) {
             mKeySearchResultList = new ArrayList<KeySearchListItemDto>();
         } else {
             mKeySearchResultList.clear();
         }
         mKeySearchResultList.addAll(resultList);
     }

    /**
     * リストを表示する.
     */
    private void showList() {
        ListView listView = (ListView) findViewById(R.id.listView);
        if (listView != null) {

            // Adapter, click listener and scroll restore are set up only once; later calls just
            // notify the existing adapter that mKeySearchResultList has changed.
            if (mAdapter == null) {
                mAdapter = new KeySearchAdapter(
                    this.getApplicationContext(), mKeySearchResultList, mCategory);

                listView.setAdapter(mAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (parent instanceof ListView) {
                            ListView lv = (ListView) parent;
                            KeySearchListItemDto data =
                                (KeySearchListItemDto) lv.getItemAtPosition(position);
                            if (data != null) {
                                startDetailActivity(data);
                            }
                        }

                    }

                });

                // Both saved values are 0 on a first launch, so no position is restored then;
                // after recreation the saved item is checked and scrolled to its saved offset.
                if(mVisiblePosition != 0 || mChildTopPosition != 0){
                    listView.setItemChecked(mVisiblePosition, true);
                    listView.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
                }
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 詳細画面を開始する.
     *
     * @param data リスト選択データ
     */
    private void startDetailActivity(KeySearchListItemDto data) {
        Intent intent = null;
        // Most categories open a screen keyed by the row key or title; categories 2, 5 and 9 leave
        // intent null and show a password dialog built from the row key instead.
        switch (mCategory) {
        case 1: // セッション
            intent = new Intent(this, SessionInfoActivity.class);
            intent.putExtra("text", data.getKey());  //セッションコード
            break;
        case 2: // 発表者
        case 5: // メインキーワード
        case 9: // セッション＞キーワード
            PasswordChecker pChecker = new PasswordChecker(this, data.getKey(), null);
            pChecker.showPasswordCheckDialog();
            break;
        case 3: // 座長・演者
            intent = new Intent(this, ZachoEnjaActivity.class);
            intent.putExtra("name", data.getTitle());
            break;
        case 4: // 所属
            intent = new Intent(this, ShozokuActivity.class);
            intent.putExtra("name", data.getTitle());
            break;
        case 6: // 分野
            intent = new Intent(this, BunyaListActivity.class);
            // The key must be decimal integer text here and in categories 7 and 8, since
            // Integer.parseInt throws NumberFormatException otherwise.
            intent.putExtra("pkMstBunya", Integer.parseInt(data.getKey()));
            break;
        case 7: // 展示
            intent = new Intent(this, TenjiActivity.class);
            intent.putExtra("id", Integer.parseInt(data.getKey()));
            intent.putExtra("showLink", 1);
            break;
        case 8: // 施設
            intent = new Intent(this, ShisetuBookmarkActivity.class);
            intent.putExtra("id", Integer.parseInt(data.getKey()));
            break;
        default:
            // An unknown category does nothing when a row is tapped.
            return;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 200件を超える該当件数の場合の表示をする.
     */
    private void showOverLimit() {
        showError(getString(
            ResourceConverter.convertId(R.string.ja_tooManyResults)));
    }

    /**
     * データなしの場合、該当なしメッセージを表示する.
     */
    private void showNotFoundMessage() {
        showError(getString(
            ResourceConverter.convertId(R.string.ja_noMatchDatas)));
    }

    /**
     * メッセージを表示する.
     * @param message メッセージ
     */
    private void showError(String message) {

        // The list is hidden first so only the message is visible.
        findViewById(R.id.listView).setVisibility(View.GONE);
        View errorView = findViewById(R.id.errorMessage);
        if (errorView == null) {
            // On the first call no error view exists yet, so the ViewStub is inflated and its root
            // view is used as the message TextView; later calls find the view by id and just
            // update and re-show it.
            View v = ((ViewStub) findViewById(R.id.viewStub)).inflate();
            if (v != null) {
                TextView tv = (TextView) v;
                tv.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
                tv.setText(message);
            }
        } else {
            TextView tv = (TextView) errorView;
            tv.setText(message);
            tv.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * プログレスダイアログを表示する.
     */
    private void showProgressDialog(){
        mProgressDialog = new MyScheProgressDialog(this);
        // The dialog cannot be dismissed by the user; it closes only through dismissProgressDialog
        // from onLoadFinished, onLoaderReset or onDestroy.
        mProgressDialog.setCancellable(false);
        mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SEARCHING);
    }

    /**
     * プログレスダイアログを削除する.
     */
    private void dismissProgressDialog() {

        // The dialog exists only if the search was started, so on the over-limit path
        // mProgressDialog stays null.
        if (mProgressDialog != null) {
            mProgressDialog.dismissProgressDialog();
        }
    }

    /**
     * アダプタをクリアする.
     */
    private void clearAdapter() {

        ListView lv = (ListView) findViewById(R.id.listView);
        if (lv != null) {
            lv.setAdapter(null);
            // mAdapter is reset only when the list view is found, so the next showList creates a
            // new adapter and click listener.
            mAdapter = null;
        }
    }
}
