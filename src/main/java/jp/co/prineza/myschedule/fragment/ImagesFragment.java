/*
 * Shows one page of home-screen icons in a GridView. newInstance flattens the IconPropertyDto list
 * into three parallel arrays in the arguments Bundle, and onCreate rebuilds the list from them, so
 * the page can be recreated from its arguments alone. Both a grid tap and a confirm-dialog result
 * passed in by the host through onConfirmDialogPositive end in startIcon. startIcon either starts
 * the icon's Activity class, with any extra chosen by the icon's image, or hands the icon to the
 * host listener.
 */
package jp.co.prineza.myschedule.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.prineza.myschedule.dto.IconPropertyDto;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.WebViewActivity;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * ホーム画面のアイコン1ページ分を表示するFragmentです。
 * クラスを持つアイコンはその画面を開き（isExtra のものは相手の読む値を付けて）、
 * クラスを持たないアイコン（タブの切り替え）はホストの OnStartActivityListener に任せます。
 */
public class ImagesFragment extends Fragment {

    /** 検索画面（SearchActivity）に渡す検索対象カテゴリ（KeySearchActivity の番号） */
    public static final String INTENT_SEARCH_CATEGORY = "category";
    /** 検索対象カテゴリ：セッション */
    public static final int SEARCH_CATEGORY_SESSION = 1;
    /** 検索対象カテゴリ：座長・演者 */
    public static final int SEARCH_CATEGORY_SIKAI_CHOSHA = 3;

    /** ヘルプのHTMLファイル */
    private static final String HELP_FILE = "help_ja.html";

    /** 引数：画像リソースID */
    private static final String ARG_IMAGE_RES = "image_res";
    /** 引数：起動するクラス名（無い場合は null） */
    private static final String ARG_CLASS_NAME = "class_name";
    /** 引数：起動時に値を付けるかどうか */
    private static final String ARG_EXTRA = "extra";

    /**
     * ホーム画面（ホスト）に処理を任せるためのリスナー
     */
    public interface OnStartActivityListener {
        /**
         * クラスを持たないアイコンが押された時に呼ばれます。
         * @param p 押されたアイコン
         */
        void onStartActivity(IconPropertyDto p);
    }

    /**
     * Rebuilt in onCreate from the arguments; it stays empty when no arguments were set, which
     * gives an empty grid.
     */
    private ArrayList<IconPropertyDto> mProperties = null;
    /**
     * Set in onAttach only when the host context implements the interface and cleared in onDetach,
     * so class-less icons do nothing while detached or under a host that does not implement it.
     */
    private OnStartActivityListener mListener = null;

    /**
     * インスタンス化します。
     * @param properties このページのアイコン
     * @return ImagesFragment
     */
    public static ImagesFragment newInstance(ArrayList<IconPropertyDto> properties) {
        // IconPropertyDto は Bundle に入らないため、項目ごとの配列にして渡す（再生成時も復元できるように）
        int size = properties.size();
        // The three arrays are parallel: index i in each describes the same icon, and a null class
        // name marks an icon left to the host.
        int[] imageRes = new int[size];
        String[] classNames = new String[size];
        boolean[] extras = new boolean[size];
        for (int i = 0; i < size; i++) {
            IconPropertyDto p = properties.get(i);
            imageRes[i] = p.getImageRes();
            // The class is stored by its fully qualified name and turned back into a Class with
            // Class.forName in onCreate.
            classNames[i] = (p.getCls() == null) ? null : p.getCls().getName();
            extras[i] = p.isExtra();
        }

        Bundle args = new Bundle();
        args.putIntArray(ARG_IMAGE_RES, imageRes);
        args.putStringArray(ARG_CLASS_NAME, classNames);
        args.putBooleanArray(ARG_EXTRA, extras);

        ImagesFragment fragment = new ImagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a listener is accepted; class-less icons then simply do nothing.
        if (context instanceof OnStartActivityListener) {
            mListener = (OnStartActivityListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reverses newInstance, one IconPropertyDto per index, in the original order, so grid
        // positions match the positions the caller passed.
        mProperties = new ArrayList<IconPropertyDto>();
        Bundle args = getArguments();
        if (args != null) {
            int[] imageRes = args.getIntArray(ARG_IMAGE_RES);
            String[] classNames = args.getStringArray(ARG_CLASS_NAME);
            boolean[] extras = args.getBooleanArray(ARG_EXTRA);
            // The loop is bounded by imageRes; the other two arrays have the same length because
            // newInstance fills all three from one size.
            for (int i = 0; i < imageRes.length; i++) {
                Class<?> cls = null;
                if (classNames[i] != null) {
                    try {
                        cls = Class.forName(classNames[i]);
                    } catch (ClassNotFoundException e) {
                        // A stored name that no longer resolves to a class is fatal: the checked
                        // exception is rethrown unchecked and the fragment fails to create.
                        throw new IllegalStateException(e);
                    }
                }
                mProperties.add(new IconPropertyDto(imageRes[i], cls, extras[i]));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.images_fragment_view, container, false);
        // IconAdapter reads mProperties directly, which onCreate has already filled, since the
        // fragment lifecycle runs onCreate before onCreateView.
        grid.setAdapter(new IconAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is also the index into mProperties, because the adapter serves
                // that list in order.
                startIcon(position);
            }
        });
        return grid;
    }

    /**
     * 確認ダイアログで「はい」が押された時、ホスト（HomeActivity）から呼ばれます。
     * @param requestCode このページのアイコンの位置
     */
    public void onConfirmDialogPositive(int requestCode) {
        // The request code is the icon's position on this page; a code outside 0..size-1, or a
        // call while mProperties is null, is ignored. On a page of 8 icons, code 8 does nothing.
        if (mProperties != null && requestCode >= 0 && requestCode < mProperties.size()) {
            startIcon(requestCode);
        }
    }

    /**
     * アイコンの押下処理
     * @param position アイコンの位置
     */
    private void startIcon(int position) {
        // Class-less icons go to the host and all others start an Activity from this fragment,
        // which needs it attached to an Activity.
        IconPropertyDto p = mProperties.get(position);
        if (p.getCls() == null) {
            // タブの切り替え等はホストが行う
            if (mListener != null) {
                mListener.onStartActivity(p);
            }
        } else {
            startActivity(createIntent(p));
        }
    }

    /**
     * アイコンの画面を開くIntentを作成します。
     * @param p アイコン
     * @return Intent
     */
    private Intent createIntent(IconPropertyDto p) {
        Context context = getActivity();
        // A plain intent to the icon's class is the default. With isExtra set, the drawable id
        // picks the extra. The help icon replaces the intent entirely with WebViewActivity's
        // intent for the localized help file, so its stored class is not used. The speakers and
        // program icons add search category 3 and 1.
        Intent intent = new Intent(context, p.getCls());
        if (p.isExtra()) {
            switch (p.getImageRes()) {
            case R.drawable.top_icon_help_ja:
                intent = WebViewActivity.createIntent(context,
                        getString(ResourceConverter.convertId(R.string.ja_helpTitle)),
                        ResourceConverter.convertFile(HELP_FILE),
                        WebViewActivity.MODE_HELP);
                break;
            case R.drawable.top_icon_speakers_ja:
                intent.putExtra(INTENT_SEARCH_CATEGORY, SEARCH_CATEGORY_SIKAI_CHOSHA);
                break;
            case R.drawable.top_icon_program_ja:
                intent.putExtra(INTENT_SEARCH_CATEGORY, SEARCH_CATEGORY_SESSION);
                break;
            default:
                // フロアマップ（KaijoListActivity）は値を読まない
                break;
            }
        }
        return intent;
    }

    /**
     * アイコンを並べるAdapter
     */
    private class IconAdapter extends BaseAdapter {

        /**
         * Item ids are positions, matching the index used by startIcon.
         */
        @Override
        public int getCount() {
            return mProperties.size();
        }

        @Override
        public Object getItem(int position) {
            return mProperties.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view can be cast directly because this adapter only ever creates
            // ImageViews.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getActivity());
                // Each icon fills the cell's width, and adjustViewBounds with FIT_CENTER lets the
                // height follow the drawable's aspect ratio.
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // DTOは日本語のIDを持つので、表示時に言語に合わせて変換する
            imageView.setImageResource(ResourceConverter.convertId(mProperties.get(position).getImageRes()));
            return imageView;
        }
    }
}
