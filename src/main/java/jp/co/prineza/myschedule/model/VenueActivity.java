/*
 * Shows the venue menu as a list. ICON and text_, inherited from MenuEnhanceActivity, are filled
 * before super.onCreate runs, with the names read from the ja_venueNames array resolved through
 * ResourceConverter. Row 0 opens WebViewActivity with the access content under that row's title.
 * Every other row opens ShisetuBookmarkActivity with the id at the same index of ja_venueIds.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class VenueActivity extends MenuEnhanceActivity{

    @Override
    public void onCreate (Bundle savedInstanceState){
        // Three icons, one for each of the list rows in order.
        ICON = new int[]{R.drawable.ag_access,
                R.drawable.ag_map,
                R.drawable.ag_map};
        // 中身
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());
        // text_ is also read in startSecondActivity for the title of row 0.
        text_ = getResources().getStringArray(ResourceConverter.convertId(R.array.ja_venueNames));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_list_view);
        setHeader();
    }

    // リスト項目クリック時の処理
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        super.onListItemClick(listView, v, position, id);

        // [ミドルアクティビティへの遷移]
        startSecondActivity(position);
    }

    // ミドルアクティビティへの遷移
    protected void startSecondActivity(int position) {
        Intent intent;
        switch (position) {
            case 0: {
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", text_[0]);
                intent.putExtra("file", getString(ResourceConverter.convertId(R.string.ja_accessContents)));
                break;
            }
            default: {
                // The array is indexed by list position, so it must have at least as many entries
                // as there are rows; position 2 sends idArray[2], and entry 0 is never used.
                int[] idArray = getResources().getIntArray(ResourceConverter.convertId(R.array.ja_venueIds));
                intent = new Intent(this, ShisetuBookmarkActivity.class);
                intent.putExtra("id", idArray[position]);
                break;
            }
        }
        startActivity(intent);
    }

    // ヘッダーの表示
    private void setHeader() {
        // Unlike the other headers in this package, there are no null checks here, so
        // session_list_view must contain all three header views.
        ImageView leftBtn = (ImageView)findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, leftBtn);
        int headerTitleResource = ResourceConverter.convertId(R.string.ja_venues);
        ((TextView)findViewById(R.id.headertitle)).setText(headerTitleResource);
        ((ImageView)findViewById(R.id.headerrighticon)).setVisibility(View.INVISIBLE);
    }
}
