/*
 * Base list screen that turns two parallel arrays, text_ and ICON, into icon-and-label rows
 * through a private adapter set in onCreate. The adapter reads both fields every time it counts or
 * builds rows. Subclasses must therefore fill them before calling super.onCreate, and ICON needs
 * at least as many entries as text_. Recycled row views keep their child views in a ViewHolder
 * tag, so findViewById runs only when a row is first inflated.
 */
package jp.co.prineza.myschedule.model;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * アイコンと文字のメニュー一覧の基底Activity
 * サブクラスは super.onCreate の前に text_（表示する文字）と ICON（表示するアイコン）を設定し、
 * onListItemClick で遷移先を決める。
 */
public class MenuEnhanceActivity extends ListActivity {

	// 表示するテキスト
	protected String[] text_ = null;
	// リストのアイコン（ビットマップのdrawable）
	protected int[] ICON = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// サブクラスが後で setContentView しても、ListActivity がこのアダプタを付け直す
		setListAdapter(new EfficientAdapter(this));
	}

	//--------------------------------------------
	//  Efficient Adapter
	//--------------------------------------------
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The row count comes from text_ alone, so text_ must be set before the list is first
			// drawn.
			return text_.length;
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the label, since the rows have no data
			// object of their own.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				// The holder is stored on the view so the else branch can recover it when the view
				// is recycled.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(text_[position]);
			// Each call decodes the drawable resource into a new bitmap, indexed by the same
			// position as the label.
			holder.icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), ICON[position]));

			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}
}
