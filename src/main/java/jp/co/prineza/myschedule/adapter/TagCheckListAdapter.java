/*
 * Shows one checkbox row per IdNameCheckDto, and each check change is written back into that row's
 * DTO before being reported to the creating Activity when it implements
 * OnTagListCheckedChangeCallbackInterface. Rows are recycled views, so getView rebinds the text,
 * size, state and listener on every call.
 */
package jp.co.prineza.myschedule.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

import jp.co.prineza.myschedule.dto.IdNameCheckDto;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.R;

/**
 * タグ名チェックリスト表示用アダプタ
 *
 * チェックが変わったタグをActivity(OnTagListCheckedChangeCallbackInterface)へ通知する。
 */
public class TagCheckListAdapter extends ArrayAdapter<IdNameCheckDto> {
	private Context Context_ = null;
	private LayoutInflater inflater_;
	private OnTagListCheckedChangeCallbackInterface Callback_ = null;

	/**
	 * The callback is captured once, here; if the Activity does not implement the interface the
	 * cast fails, Callback_ stays null, and check changes then only update the DTOs.
	 */
	public TagCheckListAdapter(Activity activity, List<IdNameCheckDto> dtos) {
		super(activity.getApplicationContext(), R.layout.tag_check_list_row, dtos);
		Context_ = activity.getApplicationContext();
		inflater_ = (LayoutInflater) Context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			Callback_ = (OnTagListCheckedChangeCallbackInterface) activity;
		} catch (ClassCastException e) {
			Callback_ = null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (null == v) {
			// Viewを再利用できないときだけインフレート
			v = inflater_.inflate(R.layout.tag_check_list_row, null);
		}
		IdNameCheckDto item = getItem(position);

		CheckBox check = (CheckBox) v.findViewById(R.id.check);
		// 再利用時に前の行のリスナーが呼ばれないよう、状態を設定する前に外す
		check.setOnCheckedChangeListener(null);
		// The DTO travels on the checkbox itself, so the listener reads whichever item the
		// recycled view shows now rather than one captured when the view was first bound.
		check.setTag(item);
		check.setText(item.getName());
		check.setTextSize(MyFontSize.getFontSize(Context_));
		// This runs while no listener is attached, so restoring the saved state is not taken as a
		// user change and fires no callback.
		check.setChecked(item.isTagged());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				IdNameCheckDto dto = (IdNameCheckDto) buttonView.getTag();
				dto.setIsTagged(isChecked);
				if (Callback_ != null) {
					Callback_.onTagListCheckedChange(dto);
				}
			}
		});
		return v;
	}

	/**
	 *  タグ名のIDを返す
	 */
	@Override
	public long getItemId(int position) {
		// Ids come from each DTO's getId, not from the list position.
		return getItem(position).getId();
	}
}
