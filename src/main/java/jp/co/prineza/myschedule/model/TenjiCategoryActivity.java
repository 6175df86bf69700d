/*
 * Lists exhibitor categories with the number of exhibitors in each, or only bookmarked exhibitors
 * when the launching intent sets "bookmarkOnly". Each onResume rebuilds the shared objects_ list
 * from SQLite and refreshes the adapter, so the list reflects bookmark changes made elsewhere.
 * Tapping a row returns RESULT_OK with the category id and the bookmark flag to the caller and
 * closes the screen. A category with no matching exhibitors is left out by the inner joins, so an
 * empty result shows the "no bookmark" text.
 */
package jp.co.prineza.myschedule.model;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class TenjiCategoryActivity extends ListActivity {

	private List<Category> objects_;
	private CustomAdapter customAdapater_;
	private boolean bookmarkOnly_ = false; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tenji_category);

        ResourceConverter.setLanguageFromPreferences(getApplicationContext());
        
        ((TextView) findViewById(R.id.TextView01)).setText(getString(ResourceConverter.convertId(R.string.ja_shuttenKigyo)));
		
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.dayOrList01));
		
		((TextView) findViewById(android.R.id.empty)).setText( getString( ResourceConverter.convertId( R.string.ja_noBookmark ) ) );

        // Read once here; loadData and getSql run later and both depend on it, and the row click
        // sends it back to the caller.
        bookmarkOnly_ = getIntent().getExtras().getBoolean("bookmarkOnly");
		
        objects_ = new ArrayList<Category>();
        // The adapter wraps objects_ itself, so loadData refills that same list instead of
        // creating a new adapter.
        customAdapater_ = new CustomAdapter(this, 0, objects_);
        this.getListView().setAdapter(customAdapater_);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Reloading on every resume keeps the counts current after returning from other screens;
        // the adapter must then be told to redraw.
        loadData();
        customAdapater_.notifyDataSetChanged();
    }
    
    /**
     * Opens a database per load and closes the cursor and the database in finally, even when the
     * query throws, so nothing stays open between resumes.
     */
    private void loadData() {
    	objects_.clear();

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getWritableDatabase();

        Cursor cursor = null;
        
        try {
            // Only the bookmark SQL has a "?" placeholder, so the "0" argument is passed only
            // then; passing it to the plain query would fail, because that query has nothing to
            // bind it to.
            cursor = mDB.rawQuery(getSql(), bookmarkOnly_ ? new String[]{"0"} : null);
            while(cursor.moveToNext()) {
            	// Columns come back as id, name and count, in the order of getSql's SELECT list.
            	objects_.add(new Category(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if( mDB != null ) {
                mDB.close();
            }
        }
    }
    
    /**
     * Builds a grouped query: categories join their exhibitor links, then a subquery of exhibitors
     * that is either every exhibitor or only those with a bookmark row of type 1 whose deleted
     * value equals the bound argument. Categories sort by display_order.
     */
    private String getSql() {
    	final StringBuffer sql = new StringBuffer();
    	
    	sql.append("SELECT mst_exhibitor_category.pk_mst_exhibitor_category, mst_exhibitor_category.category_name, ");
    	sql.append("COUNT (result_exhibitor.pk_trn_exhibitor) ");
    	sql.append("FROM mst_exhibitor_category ");
    	sql.append("INNER JOIN trn_exhibitor_category ");
    	sql.append("ON mst_exhibitor_category.pk_mst_exhibitor_category = trn_exhibitor_category.fk_mst_exhibitor_category ");
    	sql.append("INNER JOIN (SELECT pk_trn_exhibitor FROM trn_exhibitor");
    	if (bookmarkOnly_) {
	    	sql.append(" INNER JOIN trn_bookmark_other ON trn_exhibitor.pk_trn_exhibitor = trn_bookmark_other.id ");
	    	sql.append("WHERE 1 ");
	    	sql.append("AND trn_bookmark_other.type = 1 AND trn_bookmark_other.deleted = ?");
    	}
        // The subquery must close here in both branches so the joined table is always named
        // result_exhibitor.
        sql.append(") AS result_exhibitor ");
        sql.append("ON trn_exhibitor_category.fk_trn_exhibitor = result_exhibitor.pk_trn_exhibitor ");
    	sql.append("GROUP BY mst_exhibitor_category.pk_mst_exhibitor_category, mst_exhibitor_category.category_name ");
    	sql.append("ORDER BY mst_exhibitor_category.display_order");

		return sql.toString();
    }

    private class Category{
    	int id = 0;
    	String name = "";
    	int count = 0;

		public Category(int id, String name, int count) {
			this.id = id;
			this.name = name;
			this.count = count;
		}
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
    }
    
    /**
     * Builds each row in code on the inflated LinearLayout: a name, the count, then an arrow
     * image.
     */
    class CustomAdapter extends ArrayAdapter<Category> {
        private LayoutInflater layoutInflater_;
        
        private CustomAdapter(Context context, int textViewResourceId, List<Category> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Category category = getItem(position);
			
			if (null == convertView) {
				// Viewを生成
				convertView = layoutInflater_.inflate(R.layout.tenji_category_row, null);
			} else {
				((LinearLayout) convertView).removeAllViews();
			}

			((LinearLayout) convertView).setTag(category.getId());
			((LinearLayout) convertView).setGravity(Gravity.CENTER_VERTICAL);
			((LinearLayout) convertView).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("bookmarkOnly", bookmarkOnly_);
					intent.putExtra("category", (Integer) v.getTag());
					TenjiCategoryActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
			});

			TextView name = new TextView(getContext());
			name.setText(category.getName());
			name.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
			name.setTextColor(Color.BLACK);
			name.setSingleLine();
			name.setEllipsize(TextUtils.TruncateAt.END);

			// Weight 1 lets the name take all space left over by the count and arrow, and the
			// single line with end ellipsis cuts long names.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
    				LinearLayout.LayoutParams.WRAP_CONTENT,
    				1.0f);
			param.leftMargin = (int)Common.pixelToDip(5, getContext());
			name.setLayoutParams(param);
			
			TextView count = new TextView(getContext());
			count.setText(Integer.toString(category.getCount()));
			count.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
			
			int color = getContext().getResources().getColor(R.color.gray);
			count.setTextColor(color);
			
			
			param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
    				LinearLayout.LayoutParams.WRAP_CONTENT);
			param.rightMargin = (int)Common.pixelToDip(10, getContext());
			count.setLayoutParams(param);

			ImageView arrow = new ImageView(getContext());
			arrow.setImageBitmap(BitmapFactory.decodeFile(new File(MyResources.getImgPath(TenjiCategoryActivity.this), "arrow03.png").getPath()));
			param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
    				LinearLayout.LayoutParams.WRAP_CONTENT);
			arrow.setLayoutParams(param);
			
			((LinearLayout) convertView).addView(name);
			((LinearLayout) convertView).addView(count);
			((LinearLayout) convertView).addView(arrow);
			
			return convertView;
		}
    }
}
