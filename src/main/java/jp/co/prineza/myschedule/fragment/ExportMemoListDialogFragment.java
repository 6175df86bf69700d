/*
 * Supplies the list dialog's adapter. Each item becomes a one-entry map under the key text and is
 * shown in the text1 view of the platform select_dialog_item row. Every row uses 20dip text, and
 * the third row (position 2) is red instead of black.
 */
package jp.co.prineza.myschedule.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.model.R;

public class ExportMemoListDialogFragment extends ListDialogFragment {

	public static final String TAG = "export_memo_list_dialog";
	
	public static ExportMemoListDialogFragment newInstance(int requestCode, String title,
						CharSequence[] items) {
		ExportMemoListDialogFragment f = new ExportMemoListDialogFragment();
		Bundle bundle = buildBundle(requestCode, title, items);
		f.setArguments(bundle);
		return f;
	}

	@Override
	protected ListAdapter getAdapter(CharSequence[] items) {
		// Returns null when the fragment is not added, since the adapter needs the activity's
		// context and the fragment's resources.
		if(!isAdded()) return null;
		
		List<Map<String, Object>> list = new ArrayList<>();
		for(CharSequence item : items) {
			Map<String, Object> map = new HashMap<>();
			map.put("text", item);
			list.add(map);
		}
		String[] from = { "text" };
		int[] to = { android.R.id.text1 };
		Context context = getActivity().getApplicationContext();
		// Rows are built by SimpleAdapter; getView restyles each view it returns, including
		// recycled ones, so the color is set again for every position, not just position 2.
		return new SimpleAdapter(context, list, android.R.layout.select_dialog_item, from, to) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				int color = android.R.color.black;
				// 3番目の項目のみ赤字で表示
				if(position==2) color = R.color.red;
				textView.setTextColor( getResources().getColor(color) );
				return view;
			}
		};
	}
}
