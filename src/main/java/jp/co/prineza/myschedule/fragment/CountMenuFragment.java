/*
 * Base for screens that show a list of menu rows, each with an icon, a label and a count text
 * supplied by a subclass through the abstract getters. onResume asks for the three lists and
 * rebuilds the row list mList. It then either creates the SimpleAdapter and ListView binding or
 * refreshes the existing one. A tapped row's position goes to the subclass's startAction, and
 * updateCounts refreshes only the count column in place.
 */
package jp.co.prineza.myschedule.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.myschedule.model.R;

/**
 * アイコン、メニュー名、カウントを並べたメニューリストを表示する基底Fragmentです。
 */
public abstract class CountMenuFragment extends Fragment {

    /** アイコンの画像のID */
    private static final String KEY_IMAGE = "image";
    /** メニューの表示名称 */
    private static final String KEY_TEXT = "text";
    /** メニューの右側に表示するカウント */
    private static final String KEY_TEXT2 = "text2";

    private ListView mListView = null;
    private SimpleAdapter mAdapter = null;
    /**
     * Created in onCreate and kept for the fragment's life. It is cleared and refilled in place,
     * never replaced, because it is the list the adapter was given.
     */
    private ArrayList<HashMap<String, Object>> mList = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<HashMap<String, Object>>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.count_list_fragment_view, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        List<Integer> iconRes = getImageResources();
        List<String> texts = getTextNames();
        List<String> texts2 = getText2Names();

        // The label list fixes the row count. Shorter icon or count lists leave those keys absent
        // from the later rows: 5 labels and 3 icons give the last two rows no icon entry.
        int size = texts.size();
        int iconSize = iconRes.size();
        int texts2Size = texts2.size();

        mList.clear();
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(KEY_TEXT, texts.get(i));
            if (i < iconSize) {
                map.put(KEY_IMAGE, iconRes.get(i));
            }
            if (i < texts2Size) {
                map.put(KEY_TEXT2, texts2.get(i));
            }
            mList.add(map);
        }

        String[] from = new String[] {
                KEY_IMAGE, KEY_TEXT, KEY_TEXT2
        };

        int[] to = new int[] {
                R.id.icon, R.id.text, R.id.text2
        };

        Context context = getActivity().getApplicationContext();
        // The adapter and list view are built once per view. onDestroyView nulls both, so the
        // first onResume after a new view binds again and later ones only notify.
        if (mAdapter == null || mListView == null) {
            mAdapter = new SimpleAdapter(context, mList, R.layout.count_list_fragment_list_row, from, to);
            mListView = (ListView)getView().findViewById(R.id.menulist);
            mListView.setAdapter(mAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, final View view, int position, final long id) {
                    startAction(position);
                }
            });
        }
        else{
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        if (mListView != null) {
            // Detaches the adapter from the list view that is going away; the nulls below force
            // the next onResume to rebind.
            mListView.setAdapter(null);
        }
        mAdapter = null;
        mListView = null;
        super.onDestroyView();
    }

    /**
     * 該当するリストのカウントを更新します
     */
    public void updateCounts(){
        List<String> texts2 = getText2Names();
        // Iterates over the rows built in onResume, so getText2Names must return at least that
        // many entries or get throws IndexOutOfBoundsException. Before the first onResume, mList
        // is empty and nothing changes.
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            mList.get(i).put(KEY_TEXT2, texts2.get(i));
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * メニュー名をリストで取得してもらうメソッド
     * 
     * @return メニュー名が入ったリスト
     */
    protected abstract List<String> getTextNames();

    /**
     * メニューの右側に表示するカウントをリストで取得してもらうメソッド
     * 
     * @return メニューの右側に表示されるカウントが入ったリスト
     */
    protected abstract List<String> getText2Names();

    /**
     * 各メニューに割り振る画像のリソースIDをリストで取得してもらうメソッド
     * 
     * @return リソースIDが入ったリスト
     */
    protected abstract List<Integer> getImageResources();

    /**
     * 各メニュー押下時の処理を行ってもらうメソッド
     * 
     * @param position リスト内の何番目かという情報
     */
    protected abstract void startAction(int position);

}
