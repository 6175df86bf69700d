/*
 * Builds each row of a facility list from an ordered list of SortData entries. getView looks up
 * the facility's name and image URL in trn_sisetu by the entry's id_. It shows a bundled
 * placeholder image when there is no URL or no network, and otherwise hands the URL to
 * ImageLoader. It prints the precomputed distance_ in metres only when location use is enabled and
 * a start point was given. Tapping a row starts ShisetuBookmarkActivity with the facility id under
 * the "id" extra. The caller's list is stored by reference, so its order is the on-screen order.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 施設一覧（ShisetuListActivity）の行を作るアダプタ
 * 1行に施設名・施設画像・現在地からの距離を表示し、タップで施設詳細（ShisetuBookmarkActivity）を開く。
 */
public class LazyAdapter extends BaseAdapter {

	private Activity activity_;
	private ArrayList<SortData> data_;
	private boolean locationFunction_;
	/**
	 * Only checked for null; the distance shown comes from each SortData's distance_, not from
	 * this point.
	 */
	private Location myPoint_;
	private LayoutInflater inflater_;

	/** 施設画像の読込クラス */
	public ImageLoader imageLoader;

	/**
	 * @param activity 一覧画面
	 * @param data 表示順に並んだ施設
	 * @param locationFunction 位置情報が使えるかどうか
	 * @param myPoint 距離の起点（nullなら距離は不明）
	 */
	public LazyAdapter(Activity activity, ArrayList<SortData> data, boolean locationFunction, Location myPoint) {
		activity_ = activity;
		data_ = data;
		locationFunction_ = locationFunction;
		myPoint_ = myPoint;
		inflater_ = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// One loader per adapter, built on the application context rather than on the activity
		// itself.
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data_.size();
	}

	public Object getItem(int position) {
		return data_.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the position, so it changes if the caller's list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Rows are recycled through convertView, so every value set below, including the click
			// listener, must be set again on each call.
			view = inflater_.inflate(R.layout.shisetu_list_row, null);
		}
		final SortData sortData = data_.get(position);

		// 施設名と画像URLを取得
		String name = "";
		String imageUrl = "";
		// A helper and database are opened and closed for each row drawn; the id is bound as a
		// string parameter rather than joined into the SQL.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity_.getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT sisetu_name, image_url FROM trn_sisetu WHERE pk_trn_sisetu=?",
				new String[]{Integer.toString(sortData.id_)});
		// When no row matches, name and imageUrl both stay empty, which leads to an empty label
		// and the placeholder image.
		if (cur.moveToNext()) {
			name = Common.toPlainText(cur.getString(0));
			imageUrl = cur.getString(1);
		}
		cur.close();
		db.close();

		((TextView) view.findViewById(R.id.name)).setText(name);

		// 画像がない、またはネットワークにつながっていない時は同梱の画像を表示する
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// The placeholder is used in three cases: a NULL image_url column, an empty URL, or no
		// connection as reported by Common.isConnected.
		if (imageUrl == null || "".equals(imageUrl) || !Common.isConnected(activity_)) {
			File file = new File(MyResources.getImgPath(activity_), "noimage_facilities_nearby.png");
			image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		} else {
			imageLoader.DisplayImage(imageUrl, image);
		}

		// 現在地からの距離
		String distance;
		if (locationFunction_ && myPoint_ != null) {
			// Formatted with %d, so a distance_ of 350 shows as "350m" after the prefix.
			distance = String.format("%dm", sortData.distance_);
		} else {
			// If either flag fails, the localized "unknown" text follows the same "distance from
			// current location" prefix.
			distance = activity_.getString(ResourceConverter.convertId(R.string.ja_unknown));
		}
		((TextView) view.findViewById(R.id.distance)).setText(
				activity_.getString(ResourceConverter.convertId(R.string.ja_distanceFromCurrentLocation)) + distance);

		// 行のタップで施設詳細を表示する
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity_, ShisetuBookmarkActivity.class);
				intent.putExtra("id", sortData.id_);
				activity_.startActivity(intent);
			}
		});

		return view;
	}
}
