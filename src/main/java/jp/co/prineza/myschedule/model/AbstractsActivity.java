/*
 * Shows the abstracts of a list of endai ids as swipeable pages, one fragment per id, with a
 * header popup (memo, tags, read status, PDF, print), a footer bookmark button and font size
 * buttons. The id list comes from the launching intent or, failing that, from every endai in the
 * same session as the opening id. endaiId tracks the page on screen and is read by the popup,
 * bookmark and print handlers. The nested adapter holds weak references to the fragments the pager
 * currently has, so activity events such as font changes, read status and dialog clicks can be
 * forwarded to one page or to all of them. setFooter in onCreate creates the font utility that
 * onStart uses, and the pager itself is built lazily on the first onStart.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.asynctask.MyListDrawableAsyncTask;
import jp.co.prineza.myschedule.asynctask.PrintContentsAsyncTask;
import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.fragment.AbstractFragment;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.PrintContents;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * <dl>
 * <dt>Description</dt>
 * <dd>An activity showing the abstracts of endai in a view pager.</dd>
 * </dl>
 */
public class AbstractsActivity extends FragmentActivity implements
        ConfirmDialogFragment.ConfirmDialogListener, FontCallbackInterface, AlertDialogFragment.AlertDialogListener ,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /** WebView for using print. */
    WebView PrintWebView_;
    /** PrintContentsAsyncTask */
    PrintContentsAsyncTask PrintTask_;
    /** the confirm dialog */
    Dialog mConfirmDialog;
    /** The endai ID. */
    private int endaiId;
    /** The items ID. */
    private List<Integer> items_;
    /** The adapter. */
    private AbstractAdapter mAdapter;
    /** The ViewPager. */
    private ViewPager mPager;
    /** The map cache of drawables. */
    private SparseArray<Drawable> mCacheMap;
    /** PopupList */
    private PopupList mPopup;
    /** font utility */
    private FontUtil mFontUtil;
    /** ImageLoader */
    private ImageLoader mImageLoader;
    /** Key for endai id. */
    private final String CC_KEY_ENDAI_ID = "endaiId";
    /** endai id restored from the saved state. */
    private int mCCEndaiId;
    /** the page listener */
    private ViewPager.OnPageChangeListener mPageListener;
    /** the current page */
    private int mCurrentPage = 0;
    /** keep image chach */
    public static final String INTENT_KEY_KEEP_IMAGE_CACHE = "keep_image_chach";
    /** whether should keep image loader cache */
    private boolean mShouldKeepImageLoaderCache = false;
    /** is eposter-thumbnail changed. */
    private boolean mIsEPosterThumbUpdate = false;
    /** is eposter abstracts */
    private boolean mIsEposterAbstracts = false;

    /**
     * Reads the opening id from the "text" extra, or from the saved state when the activity is
     * recreated. Reads the page list from the "items" extra, or loads it from the database when
     * none is given. Header and footer are wired up before onStart runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abstracts_view);
        Context context = getApplicationContext();
        // Applies the preferred language first, so the ResourceConverter lookups in setHeader and
        // setFooter resolve to that language.
        ResourceConverter.setLanguageFromPreferences(context);
        items_ = new ArrayList<Integer>();
        mAdapter = null;
        mPager = null;
        mCacheMap = new SparseArray<Drawable>();
        mPopup = null;
        mImageLoader = new ImageLoader(this);
        mCCEndaiId = 0;
        // A nonzero saved id means the activity is being recreated. It overrides the intent's id
        // below and stops setContents from marking the opening page read a second time.
        if (savedInstanceState != null) {
            mCCEndaiId = savedInstanceState.getInt(CC_KEY_ENDAI_ID);
        }
        String text = "";
        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {
            text = extras.getString("text");
            if (mCCEndaiId != 0) {
                text = Integer.toString(mCCEndaiId);
            }
            // endaiId starts as the opening id; from then on the page listener replaces it on
            // every page selection.
            endaiId = Integer.parseInt(text);
            String itemsStr = extras.getString("items");
            if (itemsStr != null) {
                // Parses a list written like "[12, 5, 40]": brackets and spaces are removed and
                // the rest is split on commas, giving 12, 5 and 40 in that order, which becomes
                // the page order.
                String[] itemsStrSplited = itemsStr.replace("[", "").replace("]", "").replaceAll(" ", "").split(",");
                for (String spItem :itemsStrSplited) {
                    items_.add(Integer.parseInt(spItem));
                }
            }
            // When true, onDestroy keeps the image loader cache, unless an eposter thumbnail
            // change arrived in the meantime.
            mShouldKeepImageLoaderCache = extras.getBoolean(
                    INTENT_KEY_KEEP_IMAGE_CACHE, false);
        }
        // Without an items extra the pager shows every endai of the opening endai's session,
        // ordered by id.
        if (items_.size() == 0) {
            items_ = getIdList(text);
        }
        // The starting page is the index of the opening id in the list. For example, items 12, 5,
        // 40 with text "40" give page 2.
        mCurrentPage = items_.indexOf(Integer.parseInt(text));
        setHeader();
        setFooter();
        // Registers for shared preference changes only when at least one listed endai counts as an
        // eposter. onDestroy unregisters under the same flag.
        mIsEposterAbstracts = TrnEndai.getCountEposter(context, items_) > 0 ? true : false;
        if (mIsEposterAbstracts) {
            PreferencesUtils.registerOnModelSPChangeListener(context, this);
        }
    }

    /**
     * The first start builds the pager. Later starts refresh the read status of the visible page,
     * which may have changed in another screen. The bookmark button drawable is refreshed on every
     * start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // mFontUtil is non-null here because setFooter creates it during onCreate.
        mFontUtil.setFontSize(0);
        if (mAdapter == null) {
            setContents();
        } else {
            // show  Read Status
            mAdapter.notifyReadStatus(mPager);
            // The flag is raised by onSharedPreferenceChanged while the activity is in the
            // background. Cached images are cleared before live pages update their thumbnails. The
            // flag is then reset, so one change triggers one reload.
            if (mIsEPosterThumbUpdate) {
                if (mImageLoader != null) {
                    mImageLoader.clearCache();
                }
                mAdapter.notifyThumbnailUpdate(mPager);
                mIsEPosterThumbUpdate = false;
            }
        }
        setMyListDrawable();
    }

    /**
     * Closes the popup and the print confirmation before pausing. The dialog reference is dropped,
     * and showConfirmDialog builds a new one the next time.
     */
    @Override
    protected void onPause() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        dismissDialog();
        mConfirmDialog = null;
        super.onPause();
    }

    /**
     * Releases the pager listener, the adapter and any print tasks. The image cache is cleared
     * unless the caller asked to keep it and no eposter thumbnail change is pending.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPager and mPageListener are assigned in setContents, which runs from the first onStart.
        mPager.removeOnPageChangeListener(mPageListener);
        mPageListener = null;
        mPager = null;
        if (mAdapter != null) {
            // clearAll also empties items_, because the adapter holds that same list object.
            mAdapter.clearAll();
            mAdapter = null;
        }
        if (PrintTask_ != null) {
            PrintTask_.cancelAll();
        }
        if (mImageLoader != null) {
            if (!mShouldKeepImageLoaderCache) {
                mImageLoader.clearCache();
            } else {
                if (mIsEPosterThumbUpdate) {
                    mImageLoader.clearCache();
                }
            }
            mImageLoader = null;
        }
        if (mIsEposterAbstracts) {
            PreferencesUtils.unregisterOnModelSPChangeListener(getApplicationContext(), this);
        }
    }

    /**
     * Only delegates. The memo screen started with request code 0 gets no further handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the id of the page on screen, so recreation reopens at that page instead of the
     * intent's original id.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CC_KEY_ENDAI_ID, endaiId);
    }

    /**
     * Called back after a font size change; every page the pager holds re-applies its font size,
     * not just the visible one.
     */
    @Override
    public void doToModifyFont() {
        if (mAdapter != null) {
            mAdapter.notifyFontSize(mPager);
        }
    }

    /**
     * <dl>
     * <dt>Description</dt>
     * <dd>AbstractAdapter.<dd>
     * </dl>
     */
    private static class AbstractAdapter extends FragmentStatePagerAdapter {
        /** Current Fragment */
        SparseArray<WeakReference<Fragment>> mCurrentInstance=
                new SparseArray<WeakReference<Fragment>>();
        /** list of endai no  */
        private List<Integer> mEndaiNos;

        /**
         * Constructor
         *
         * @param fm
         *            the FragmentManager
         * @param endaiNos
         *            the list of endai no.
         */
        public AbstractAdapter(FragmentManager fm, List<Integer> endaiNos) {
            // The adapter keeps the activity's own list rather than a copy, so clearAll empties
            // items_ as well.
            super(fm);
            mEndaiNos = endaiNos;
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a new fragment for the endai id at that index. The state adapter
            // may restore a saved fragment instead of calling this.
            return AbstractFragment.newInstance(mEndaiNos.get(position));
        }

        @Override
        public int getCount() {
            return mEndaiNos.size();
        }

        /**
         * Notify Font Size
         *
         * @param pager
         *            the view pager
         */
        public void notifyFontSize(ViewPager pager) {
            // Walks only the pages the pager currently holds, as tracked by instantiateItem and
            // destroyItem. With the offscreen limit of 1 that is at most three. An exception from
            // one fragment is swallowed so the remaining pages still update.
            final int SIZE = mCurrentInstance.size();
            for (int i = 0; i < SIZE; i++) {
                int position = mCurrentInstance.keyAt(i);
                WeakReference<Fragment> ref = mCurrentInstance.get(position);
                if(ref != null) {
                    Fragment fragment = ref.get();
                    if (fragment != null) {
                        try {
                            if (fragment instanceof AbstractFragment) {
                                ((AbstractFragment)fragment).updateFontSize();
                            }
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                }
            }
        }

        /**
         * Notify to the scroll to top
         *
         * @param pager
         *            the view pager
         */
        public void notifyScrollToTop(ViewPager pager) {
            // Called when scrolling goes idle. The neighbours of the current page are reset to the
            // top, so the next swipe in either direction lands at the start of an abstract.
            final int CURRENT = pager.getCurrentItem();
            final int SIZE = mCurrentInstance.size();
            for (int i = 0; i < SIZE; i++) {
                int position = mCurrentInstance.keyAt(i);

                // Avoid scrolling to top current fragment
                if (position != CURRENT) {
                    WeakReference<Fragment> ref = mCurrentInstance.get(position);
                    if(ref != null) {
                        Fragment fragment = ref.get();
                        if (fragment != null) {
                            try {
                                if (fragment instanceof AbstractFragment) {
                                    ((AbstractFragment)fragment).scrollToTop();
                                }
                            } catch (Exception e) {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        }

        /**
         * Set and Show ReadStatus
         *
         * @param pager
         *            the view pager
         * @param status
         *            read status
         */
        public void setReadStatus(ViewPager pager, int status) {
            // Calling instantiateItem for the current position returns the fragment the adapter
            // already holds for it, so this reaches the visible page, and the map entry is
            // refreshed along the way.
            final int position = pager.getCurrentItem();
            try {
                Object obj = instantiateItem(pager, position);
                if (obj != null && obj instanceof AbstractFragment) {
                    ((AbstractFragment)obj).setAndShowReadStatus(status);
                }
            } catch (Exception e) {
                // Do nothing.
            }
        }

        /**
         * Notify readStatus for the view pager
         *
         * @param pager
         *            the view pager
         */
        public void notifyReadStatus(ViewPager pager) {
            // Asks only the visible page to redisplay its read status; any failure leaves the page
            // unchanged.
            final int position = pager.getCurrentItem();
            try {
                Object obj = instantiateItem(pager, position);
                if (obj != null && obj instanceof AbstractFragment) {
                    ((AbstractFragment) obj).showReadStatus();
                }
            } catch (Exception e) {
                // Do nothing.
            }
        }

        /**
         * Notify update thumbnail for the view pager
         *
         * @param pager
         *            the view pager
         */
        public void notifyThumbnailUpdate(ViewPager pager) {
            // Same walk as notifyFontSize, but asks every page the pager holds to reload its
            // thumbnail after the image cache was cleared.
            final int SIZE = mCurrentInstance.size();

            for (int i = 0; i < SIZE; i++) {
                int position = mCurrentInstance.keyAt(i);
                WeakReference<Fragment> ref = mCurrentInstance.get(position);
                if (ref != null) {
                    Fragment fragment = ref.get();
                    if (fragment != null) {
                        try {
                            if (fragment instanceof AbstractFragment) {
                                ((AbstractFragment) fragment)
                                        .updateThumbnail();
                            }
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                }
            }
        }

        /**
         * OnConfirmDialogPositiveClick
         *
         * @param pager
         *            the view pager
         */
        public void onConfirmDialogPositiveClick(ViewPager pager) {
            // Forwards a confirm dialog's positive click to the visible page only.
            final int position = pager.getCurrentItem();
            try {
                Object obj = instantiateItem(pager, position);
                if (obj != null && obj instanceof AbstractFragment) {
                    ((AbstractFragment)obj).onConfirmDialogPositiveClick();
                }
            } catch (Exception e) {
                // Do nothing.
            }
        }

        /**
         * Every fragment the pager obtains is recorded under its position. Weak references let the
         * map drop a fragment once the framework no longer holds it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            if (fragment != null) {
                mCurrentInstance.put(position, new WeakReference<Fragment>(fragment));
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before the superclass tears the fragment down, so later
            // broadcasts skip that page.
            mCurrentInstance.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Clear All
         */
        public void clearAll() {
            // Both fields are null afterwards and the adapter cannot be used again; onDestroy
            // discards it right after this call.
            if (mCurrentInstance != null) {
                mCurrentInstance.clear();
                mCurrentInstance = null;
            }
            if (mEndaiNos != null) {
                mEndaiNos.clear();
                mEndaiNos = null;
            }
        }

        /**
         * startCreatePdfDownload.
         *
         * @param pager
         *            ViewPager
         */
        public void startCreatePdfDownload(ViewPager pager) {
            // PDF creation is handled by the visible page; nothing happens when it can't be
            // resolved.
            AbstractFragment fragment = getCurrentFragment(pager);
            if (fragment != null) {
                fragment.startPdfCreateDownload(false);
            }
        }

        /**
         * onDialogPositiveClick.
         *
         * @param pager
         *            ViewPager
         * @param requestCode
         *            Request code.
         */
        public void onDialogPositiveClick(ViewPager pager, int requestCode) {
            AbstractFragment fragment = getCurrentFragment(pager);
            if (fragment != null) {
                fragment.onDialogPositiveClick(requestCode);
            }
        }

        /**
         * onDismiss.
         *
         * @param pager
         *            ViewPager
         * @param requestCode
         *            Request code.
         */
        public void onDismiss(ViewPager pager, int requestCode) {
            AbstractFragment fragment = getCurrentFragment(pager);
            if (fragment != null) {
                fragment.onDismiss(requestCode);
            }
        }

        /**
         * getCurrentFragment.
         *
         * @param pager
         *            ViewPager
         * @return
         *            AbstractFragment
         */
        private AbstractFragment getCurrentFragment(ViewPager pager) {
            // Any exception, or an object of another type, yields null, and the three callers then
            // do nothing.
            int position = pager.getCurrentItem();
            AbstractFragment fragment = null;
            try {
                Object obj = instantiateItem(pager, position);
                fragment = (obj != null && obj instanceof AbstractFragment)
                        ? (AbstractFragment) obj : null;
            } catch (Exception e) {
                // Do nothing.
            }
            return fragment;
        }
    }

    /**
     * Exposes the activity's image loader; it is null after onDestroy.
     */
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * set contents
     */
    private void setContents() {
        // Runs once, from the first onStart while mAdapter is still null.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setPageMargin((int) Common.pixelToDip(20, this));
        // The adapter works on items_ itself, so page positions match the indexes used in onCreate
        // and onPageSelected.
        mAdapter = new AbstractAdapter(this
                .getSupportFragmentManager(), items_);
        mPager.setAdapter(mAdapter);
        // Register the page change listener
        mPageListener = new ViewPager.SimpleOnPageChangeListener() {
            /** whether the scroll is new page or not. */
            private boolean mIsShownNewPage = false;

            // A swipe that will land on a page passes through settling before the selection is
            // reported. Idle resets the flag and resets the neighbouring pages to the top.
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    mIsShownNewPage = false;
                    // Scroll to top
                    mAdapter.notifyScrollToTop(mPager);
                    break;

                case ViewPager.SCROLL_STATE_SETTLING:
                    mIsShownNewPage = true;
                    break;

                default:
                    break;
                }
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps endaiId in step with the page on screen. The bookmark button, popup and
                // print handlers read it.
                endaiId = items_.get(position);
                setMyListDrawable();
                // Only a selection reached through settling marks the page read with status 1. A
                // jump without animation, such as the initial setCurrentItem, leaves the flag
                // false.
                if (mIsShownNewPage) {
                    updateFragmentReadStatus(1);
                    mIsShownNewPage = false;
                }
                super.onPageSelected(position);
            }
        };
        mPager.addOnPageChangeListener(mPageListener);
        // Keeps one page on each side alive, which caps the live pages tracked by the adapter at
        // three.
        mPager.setOffscreenPageLimit(1);
        // On a fresh start, the opening endai is marked read directly in the database with status
        // 1, because its selection does not come from a swipe. After recreation this step is
        // skipped.
        if (mCCEndaiId == 0) {
            ReadStatus.setEndaiReadStatus(this, endaiId,
                    1, true);
        }
        // Shows the page computed in onCreate from the opening id.
        mPager.setCurrentItem(mCurrentPage);
    }

    /**
     * Set header
     */
    private void setHeader() {
        // Home button
        ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
        // The home icon behaviour is set by MyResources; the title goes through ResourceConverter
        // so it follows the language applied in onCreate.
        MyResources.setHomeIconClick(this, leftBtn);
        int titleId = ResourceConverter.convertId(R.string.ja_shorokuTitle);
        ((TextView) findViewById(R.id.headertitle)).setText(titleId);
        setHeaderRightIcon();
    }

    /**
     * Set header right icon
     */
    private void setHeaderRightIcon() {
        // On each click, the popup's icon states are built fresh from the database for the current
        // endaiId, so they reflect changes made on other screens.
        final ImageView popBtn = (ImageView) findViewById(R.id.headerrighticon);
        popBtn.setImageResource(R.drawable.icon_plus_selector);
        final Context context = getApplicationContext();
        popBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
                SQLiteDatabase mDB = null;
                try {
                    mDB = helper.getReadableDatabase();

                    SparseIntArray iconList = new SparseIntArray();

                    // Memo state for memo type 2: 0 without a memo, 1 with one.
                    int readStatus = 0;
                    // Memo icon: 1 if a memo exists for this endai.
                    if (!Memo.hasMemo(getApplicationContext(),
                            Integer.toString(endaiId), Integer.toString(2))) {
                        readStatus = 0;
                    } else {
                        readStatus = 1;
                    }

                    // Keys are the popup item types that getPopupListListener handles: 1 memo, 2
                    // tags, 3 read status, 7 PDF, 8 print. Values give each item's state; for
                    // example, tags are 1 only when this endai has a tag.
                    iconList.append(1, readStatus);
                    iconList.append(2, !Tag.isExistEndaiTag(context, endaiId) ? 0: 1);

                    readStatus = ReadStatus.getEndaiReadStatus(context, endaiId);
                    iconList.append(3, readStatus);

                    iconList.append(7, 2);
                    // The print item is offered only on KitKat and later, the first release with
                    // the platform printing API.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        iconList.append(8, 2);
                    }
                    // The popup is kept in a field so onPause can dismiss it.
                    mPopup = new PopupList(context, popBtn, iconList);
                    mPopup.setClickListener(getPopupListListener());
                    mPopup.show();
                } finally {
                    // The helper is closed only if the database was actually opened, even when a
                    // lookup throws.
                    if (mDB != null) {
                        helper.close();
                    }
                }
            }
        });
    }

    /**
     * Return PopupListener.
     * @return PopupListOnItemClickListener
     *         PopupListener.
     */
    private PopupListOnItemClickListener getPopupListListener() {
        // Captures the activity for building intents and showing toasts inside the anonymous
        // listener.
        final AbstractsActivity finalActivity = this;
        return new PopupListOnItemClickListener() {
            @Override
            public void onItemClick(int type, int choice) {
                Intent intent = null;
                switch (type) {
                case 1:
                    // Start memo.
                    intent = new Intent(finalActivity, MemoActivity.class);
                    intent.putExtra("memoId", Integer.toString(endaiId));
                    intent.putExtra("type", Integer.toString(2));
                    intent.putExtra("title", getCurrentEndaiName());
                    startActivityForResult(intent, 0);
                    break;
                case 2:
                    // Start tag check list.
                    Intent cIntent = TagCheckListActivity.createIntent(
                            finalActivity, endaiId, 2, "");
                    if (cIntent != null) {
                        startActivity(cIntent);
                    }
                    break;
                case 3:
                    // Set Read Status
                    updateFragmentReadStatus(choice);
                    if (choice == 2) {
                        MyResources.showRegDelToast(finalActivity, true);
                    }
                    break;
                case 7:
                    // Start PDF download
                    startPdfCreateDownload();
                    break;
                case 4:
                    // Start evaluate activity
                    intent = new Intent(finalActivity, EvaluateActivity.class);
                    // Opens the evaluation screen for the current endai with type "2".
                    intent.putExtra("id", Integer.toString(endaiId));
                    intent.putExtra("type", Integer.toString(2));
                    startActivity(intent);
                    break;
                case 8:
                    // When PrintContents reports a warning for this endai, the user confirms
                    // first. Otherwise printing starts at once.
                    if (PrintContents.shouldShowWarningFromEndai(
                            finalActivity, endaiId)) {
                        showConfirmDialog();
                    } else {
                        startPrint();
                    }
                   break;
                default:
                    // Do nothing.
                    break;
                }
            }
        };
    }

    /**
     * showConfirmDialog .
     */
    @SuppressWarnings("deprecation")
    private void showConfirmDialog() {
        // Yes dismisses the dialog and prints; No only dismisses it. The dialog is stored so
        // dismissDialog and onPause can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(ResourceConverter.
                                convertId(R.string.ja_confirmation))
                        .setMessage(ResourceConverter.
                                convertId(R.string.ja_confirmPrintNetwork))
                        .setPositiveButton(
                                ResourceConverter.convertId(R.string.ja_yes),
                                new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dismissDialog();
                                    startPrint();
                                }
                        })
                        .setNegativeButton(ResourceConverter.convertId(R.string.ja_noOrCancel),
                                new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dismissDialog();
                                }
                        });
        mConfirmDialog = builder.create();
        mConfirmDialog.show();
    }

    /**
     * dismissDialog .
     */
    private void dismissDialog() {
        // Does nothing when no dialog was built or it is already hidden.
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
    }
    /**
     * Start print.
     */
    private void startPrint() {
        // Each print uses a new off-screen WebView with JavaScript and wide viewport enabled. Its
        // cache is cleared so earlier content is not reused.
        PrintWebView_ = new WebView(this);
        WebSettings settings = PrintWebView_.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        PrintWebView_.clearCache(true);
        final AbstractsActivity activity = this;
        PrintWebView_.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The output name is the endai id followed by the converted suffix; for id 40 it
                // starts with "40".
                String fileName = Integer.toString(endaiId)
                        + ResourceConverter.convertFile("_unit_prog_ext_ja.pdf");
                PrintContents.printWebView(
                        activity, PrintWebView_, fileName);
                // The field is cleared after the WebView is handed to PrintContents, so each print
                // run starts from a new one.
                PrintWebView_ = null;
            }
        });
        // The WebView and the request {2, endaiId} go to the task, which is kept in a field so
        // onDestroy can cancel it.
        PrintTask_ = new PrintContentsAsyncTask(this, PrintWebView_);
        PrintTask_.execute(new Integer[]{2, endaiId});
    }

    /**
     * get name of current endai.
     * @return String
     *         name of current endai.
     */
    private String getCurrentEndaiName() {
        // Looks up the endai name by primary key with a bound parameter. Returns "" when there is
        // no row or the name is null.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        SQLiteDatabase mDB = null;
        Cursor cursor = null;
        try {
            mDB = helper.getReadableDatabase();
            String sql = "SELECT endai_name FROM trn_endai"
                    + " WHERE pk_trn_endai=?";
            cursor = mDB.rawQuery(sql,
                    new String[] {
                        Integer.toString(endaiId)
                    }
            );
            if (cursor.moveToFirst()) {
                String string = cursor.getString(0);
                if (string != null) {
                    return string;
                }
            }
        } finally {
            // The cursor and the helper are closed in finally, on the early return as well as the
            // fall-through.
            if (cursor != null) {
                cursor.close();
            }
            if (mDB != null) {
                helper.close();
            }
        }
        return "";
    }

    /**
     * Set footer
     */
    private void setFooter() {
        // my list button
        ImageView dummy1 = (ImageView) findViewById(R.id.mylistdummy1);
        // Both dummy images are adjusted with the screen so the my list button fits the layout.
        ImageView dummy2 = (ImageView) findViewById(R.id.mylistdummy2);

        MyResources.adjustMylistButtonByScreen(this, dummy1, dummy2);

        final Button myListBtn = (Button) findViewById(R.id.mylistbutton);

        final Activity activity = this;

        // click event
        myListBtn.setOnClickListener(new View.OnClickListener() {
            // Toggles the bookmark for the current endaiId. Removing sets button state 1, and
            // adding sets state 0, the same codes AbstractMyListAsyncTask computes. Each
            // successful change raises the refresh flags for the my list and program screens.
            public void onClick(View v) {
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(
                        getApplicationContext());
                SQLiteDatabase mDB = helper.getWritableDatabase();

                // when the endai is bookmarked, the bookmark added is removed.
                if(Bookmark.isEndaiBookmarked(endaiId, mDB)) {
                    if(Bookmark.resetBookmark(endaiId, mDB, activity)) {
                        // mylist refresh flag
                        Common.setRefreshForBookmark(activity);
                        // program refresh flag
                        Common.setRefreshForProgram(activity);
                        MyResources.setMyListBtnImageText(activity, myListBtn,
                                1);
                        // show toast.
                        MyResources.showRegDelToast(activity, false);
                    }
                // if the bookmark isn't added, it will be added
                } else {
                    // When BookmarkCalendarDialog says it should be shown, adding is deferred to
                    // its positive click, handled by getDialogInterfaceOnClickListener.
                    BookmarkCalendarDialog dialog = new BookmarkCalendarDialog(activity);
                    // if show dialog is true, show dialog.
                    if(dialog.shouldShowDialog()) {
                        dialog.setOnClickListener(getDialogInterfaceOnClickListener());
                        dialog.showDialog();
                    // if false, set bookmark.
                    } else {
                        // when the number of bookmarks is less than the max number.
                        if (Bookmark.getCount(mDB) < Bookmark.getMax(mDB)) {
                            if (Bookmark.setBookmark(endaiId, mDB, activity)) {
                                // mylist refresh flag
                                Common.setRefreshForBookmark(activity);
                                // program refresh flag
                                Common.setRefreshForProgram(activity);
                                MyResources.setMyListBtnImageText(activity,
                                        myListBtn, 0);

                                MyResources.showRegDelToast(activity, true);
                            }
                        // if could not set
                        } else {
                            // show AlertDialog
                            showMaxAlertDialog();
                        }
                    }
                }
                // The writable database opened for this click is closed once the chosen branch
                // finishes.
                mDB.close();
            }
        });

        // font button
        mFontUtil = new FontUtil(this, (ImageView) findViewById(R.id.small),
                (ImageView) findViewById(R.id.large));
    }

    /** get Activity's getDialogInterfaceOnClickListener
     *
     * @return DialogInterface.OnClickListener
     *          Activity's getDialogInterfaceOnClickListener
     */
    DialogInterface.OnClickListener getDialogInterfaceOnClickListener() {
        // Handles the positive click of the bookmark calendar dialog. The limit is checked at
        // click time, then the bookmark is added with the same refresh flags, button state 0 and
        // toast as a direct add.
        return (new DialogInterface.OnClickListener() {

            final Activity activity = AbstractsActivity.this;

            // The button is looked up once, when this listener is created for the dialog.
            Button myListBtn = (Button) findViewById(R.id.mylistbutton);
            @Override
            public void onClick(DialogInterface dialog, int id) {
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
                SQLiteDatabase mDB = null;

                try {
                    mDB = helper.getWritableDatabase();

                    // when the number of bookmarks is less than the max number.
                    if (Bookmark.getCount(mDB) < Bookmark.getMax(mDB)) {
                        if (Bookmark.setBookmark(endaiId, mDB, activity)) {
                            // mylist refresh flag
                            Common.setRefreshForBookmark(activity);
                            // program refresh flag
                            Common.setRefreshForProgram(activity);
                            MyResources.setMyListBtnImageText(activity,
                                    myListBtn, 0);
                            MyResources.showRegDelToast(activity, true);
                        }
                    // if could not set
                    } else {
                        showMaxAlertDialog();
                    }
                } finally {
                    if (mDB != null) {
                        helper.close();
                    }
                }
            }
        });
    }

    /**
     * Set MyList Button drawable.
     */
    private void setMyListDrawable() {
        // Each call starts a new task for the current endaiId. The activity-wide drawable map is
        // shared across tasks.
        Button myListBtn = (Button) findViewById(R.id.mylistbutton);
        AbstractMyListAsyncTask task = new AbstractMyListAsyncTask(this,
                myListBtn, mCacheMap);
        task.execute(new Integer[] {endaiId});
    }

    /**
     * <dl>
     * <dt>Description</dt>
     * <dd>AbstractMyListAsyncTask.</dd>
     * </dl>
     */
    private static class AbstractMyListAsyncTask extends
            MyListDrawableAsyncTask {

        /**
         * Constructor
         *
         * @param activity
         *            the activity
         * @param btn
         *            the button
         * @param cacheMap
         *            the cache map
         */
        public AbstractMyListAsyncTask(Activity activity, Button btn,
                SparseArray<Drawable> cacheMap) {
            // Drawing is done by the base task; this subclass only supplies the bookmark state.
            super(activity, btn, cacheMap);
        }

        /**
         * @see jp.co.prineza.myschedule.asynctask.MyListDrawableAsyncTask
         * #getBtnStatus(android.content.Context, int)
         */
        @Override
        protected int getBtnStatus(Context context, int no) {
            // Returns 0 when the endai is bookmarked and 1 otherwise. The helper is closed in
            // finally even if the lookup throws.
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
            SQLiteDatabase db = null;
            try {
                db = helper.getReadableDatabase();
                boolean isBookmark = Bookmark.isEndaiBookmarked(no, db);

                return isBookmark ? 0
                        : 1;
            } finally {
                if (db != null) {
                    helper.close();
                }
            }
        }
    }

    /**
     * update read status
     *
     * @param status
     *            read status
     */
    private void updateFragmentReadStatus(final int status) {
        // mAdapter is null before the first onStart and after onDestroy; nothing happens then.
        if (mAdapter != null) {
            mAdapter.setReadStatus(mPager, status);
        }
    }

    /**
     * Start PDF download
     */
    private void startPdfCreateDownload() {
        // Same null guard: the request is dropped while no pager exists.
        if (mAdapter != null) {
            mAdapter.startCreatePdfDownload(mPager);
        }
    }

    /**
     * Show Max Alert Dialog.
     */
    private void showMaxAlertDialog() {
        // set title of alert
        String title = getString(
                ResourceConverter.convertId(R.string.ja_bookmarkOffTitle));

        // set message of alert
        int resId = ResourceConverter.convertId(R.string.ja_maxBookmarks);
        // The message is formatted with the current maximum number of bookmarks.
        String message = getString(resId, Bookmark.getMax(this));

        UiUtils.showAlertDialog(this, title, message);
    }

    /**
     * get pk_trn_endai list
     *
     * @param pkTrnEndai
     *            pk_trn_endai
     * @return List<Integer>
     *         get pk_trn_endai list
     */
    private List<Integer> getIdList(final String pkTrnEndai) {
        // Returns the ids of every endai sharing the given endai's session, ascending. The given
        // id is itself in that session, so indexOf in onCreate finds it whenever the id exists.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();
        List<Integer> idList = new ArrayList<Integer>();
        final String selectSql = "SELECT pk_trn_endai FROM trn_endai"
                + " WHERE fk_trn_session IN (SELECT fk_trn_session"
                + " FROM trn_endai WHERE pk_trn_endai = ?)"
                + " ORDER BY pk_trn_endai";
        Cursor cursor = null;
        try {
            // The id is bound as a string parameter; an unknown id gives an empty list.
            cursor = mDB.rawQuery(selectSql, new String[] {pkTrnEndai});
            while (cursor.moveToNext()) {
                idList.add(cursor.getInt(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mDB.close();
        return idList;
    }

    /**
     * A negative click needs no action on this screen.
     */
    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {
        // Do nothing.
    }

    /**
     * Forwards a confirm dialog's positive click to the visible page; it is ignored while no
     * adapter exists.
     */
    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {
        if (mAdapter != null) {
            mAdapter.onConfirmDialogPositiveClick(mPager);
        }
    }

    /**
     * Alert dialog clicks go to the visible page together with their request code.
     */
    @Override
    public void onDialogPositiveClick(int requestCode) {
        if (mAdapter != null) {
            mAdapter.onDialogPositiveClick(mPager, requestCode);
        }
    }

    /**
     * Dismissals are forwarded the same way, carrying the request code.
     */
    @Override
    public void onDismiss(int requestCode) {
        if (mAdapter != null) {
            mAdapter.onDismiss(mPager, requestCode);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "eposter_list_update" key with the update flag set matters. The change just
        // raises a flag; the reload happens in the next onStart, and onDestroy also clears the
        // cache while the flag is set.
        if ("eposter_list_update".equals(key)) {
            if (PreferencesUtils.getEposterUpdate(getApplicationContext())) {
                mIsEPosterThumbUpdate = true;
            }
        }
    }
}
