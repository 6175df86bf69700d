package jp.co.prineza.myschedule.model;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * 情報ページ を表示するActivity
 *
 */
public class MenuActivity extends ListActivity {

	// 表示するテキスト
	private String[] text_ = null;
	// 表示するファイル
	private String[] file_ = null;
	// リストのアイコン
	private int[] ICON = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_list_view);

        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        setHeader();

        // The two arrays are parallel by index; file_ needs at least as many entries as text_, or
        // a click throws.
        text_ = this.getResources().getStringArray(ResourceConverter.convertId(R.array.ja_menuNames));
        file_ = this.getResources().getStringArray(ResourceConverter.convertId(R.array.ja_menuFiles));

        // The icon array is sized by the names, and every row gets the same note icon.
        int length = text_.length;
        ICON = new int[length];
        int icon = ResourceConverter.convertId(R.drawable.ic_note);
        for (int i=0; i < length; i++) {
        	ICON[i] = icon;
        }

        setListAdapter(new EfficientAdapter(this));
    }

    @Override
        protected void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);

    		String fileName = file_[position];
    		// Order matters: a URL with a protocol goes to an external viewer, a PDF to the PDF
    		// viewer, and anything else to WebViewActivity.
    		boolean hasProtocol = Common.hasProtocol(fileName);

    		if (hasProtocol) {
    			Uri uri = Uri.parse(fileName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                PackageManager manager = getPackageManager();
                // If no app can handle the URL, the click does nothing.
                if (intent.resolveActivity(manager) != null) {
                    startActivity(intent);
                }
    		} else if (FileUtils.isPdf(fileName)) {
    			showPdf(fileName);
    		} else {
    			startSecondActivity(position);
    		}
        }

    protected void startSecondActivity(int position) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // WebViewActivity reads these two extras by the keys "title" and "file".
        intent.putExtra("title", text_[position]);
        intent.putExtra("file", file_[position]);
        startActivity(intent);
    }

    private void setHeader() {
        // ホームのアイコン設定
        ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, leftBtn);

        // ヘッダーの文字列を設定
  		int titleRes = ResourceConverter.convertId(R.string.ja_information);
  		TextView headerTitle = (TextView) findViewById(R.id.headertitle);
  		headerTitle.setText(titleRes);

  		// 検索アイコンはなし
  		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
    }

    private void showPdf(String fileName) {
    	Intent intent = UiUtils.createIntentInternalPdfView(this, fileName);
    	// A null intent or no PDF viewer shows a dialog instead of starting anything.
    	if (intent == null || intent.resolveActivity(getPackageManager()) == null) {
	    	Common.showDialog(this, getString(ResourceConverter.convertId(R.string.ja_confirmApplicationTitle))
									, getString(ResourceConverter.convertId(R.string.ja_noInstallPdfApplication)));
    	} else {
    		startActivity(intent);
    	}
    }

    /**
     * リスト数
     * @return
     */
    protected int getListCount() {
    	// Overridable hook; together with getListText and getListIcon, it lets a subclass supply
    	// other rows.
    	return text_.length;
    }

    /**
     * テキストを取得
     * @param pos 位置
     * @return
     */
    protected String getListText(int pos) {
    	return text_[pos];
    }

    /**
     * リストの文字サイズを設定
     * @param text テキストビュー
     */
    protected void setListTextSize(TextView text) {
    }

    /**
     * アイコンを取得
     * @param pos 位置
     * @return
     */
    protected int getListIcon(int pos) {
    	return ICON[pos];
    }

    //--------------------------------------------
    //  Efficient Adapter
    //--------------------------------------------
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
        	// Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list.
		 * @return
         */
        public int getCount() {
            return getListCount();
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficent to get at the data.
		 * @param position
		 * @return
         */
        public Object getItem(int position) {
            // The position itself is the item, since the rows come from arrays.
            return position;
        }

        /**
         * Use the array index as a unique id.
		 * @param position
		 * @return
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
		 * @param position	A position in the list, the first item begins with zero.
		 * @param convertView
		 * @param parent
		 * @return the row view
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            //A ViewHolder keeps reference to children views to avoid unneccesary calls to findViewById() on each row.
            ViewHolder holder;

            // When convert view is not null, we can reuse it directly, there is no need to re-inflate it.
            // We only inflate a new View when the weren't created previously.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

                // Creates a ViewHolder and store references to the two children views.
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);

                // Bind the data efficiently with the holder.
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(getListText(position));
            setListTextSize(holder.text);
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), getListIcon(position)));

            return convertView;
        }

        class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }
}
