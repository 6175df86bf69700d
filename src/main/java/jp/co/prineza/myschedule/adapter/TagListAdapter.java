/*
 * Lists tags as rows with an icon, the tag name, its item count and an edit button that opens the
 * tag editor. The application context is used for inflating and for the font size. The Activity
 * passed in launches the editor with startActivityForResult, so the result returns to that
 * Activity under the request code given at construction. Each row's tag id is kept in the edit
 * button's tag and is also returned by getItemId.
 */
package jp.co.prineza.myschedule.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.myschedule.dto.IdNameNumberDto;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.TagEditActivity;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * タグリスト表示用アダプタ
 *
 */
public class TagListAdapter extends ArrayAdapter<IdNameNumberDto> {
    private Context Context_ = null;
    private Activity Activity_ = null;
    private LayoutInflater inflater_;
    private int Request_ = 0;

    /**
     * Shown instead of a count when a tag has zero or fewer items, which leaves the count cell
     * empty.
     */
    private String NONE = "";

    public TagListAdapter(Activity activity, List<IdNameNumberDto> dtos, int request) {
        super(activity.getApplicationContext(), R.layout.tag_list_row, dtos);
        Activity_ = activity;
        Context_ = activity.getApplicationContext();
        inflater_ = (LayoutInflater) Context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Request_ = request;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        IdNameNumberDto item = getItem(position);

        ViewHolder holder;
        if (null == v) {
            // Viewを再利用できないときだけインフレート
            holder = new ViewHolder();
            v = inflater_.inflate(R.layout.tag_list_row, null);

            holder.Icon_ = (ImageView) v.findViewById(R.id.icon);
            holder.Text_ = (TextView) v.findViewById(R.id.text);
            holder.Count_ = (TextView) v.findViewById(R.id.count);
            holder.EditIcon_ = (ImageView) v.findViewById(R.id.editicon);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.Icon_.setImageResource(R.drawable.mylist_tag);

        // テキスト
        TextView name = holder.Text_;
        name.setText(item.getName());
        int fontSize = MyFontSize.getFontSize(Context_);
        name.setTextSize(fontSize);

        // 登録数
        int number = item.getNumber();
        TextView count = holder.Count_;
        count.setText(number > 0 ? Integer.toString(number) : NONE);
        count.setTextSize(fontSize);

        // 編集アイコン
        ImageView editIcon = holder.EditIcon_;
        int id = item.getId();
        // The id goes into the button's tag, so the listener code reads the id of the row the
        // button currently belongs to after recycling.
        editIcon.setTag(id);
        final int resIcon = ResourceConverter.convertId(R.drawable.edit_tag);
        editIcon.setImageResource(resIcon);
        // Swaps in the pressed image on touch down and restores the normal one on up or cancel.
        // Returning false lets the click listener below still receive the tap.
        editIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.edit_tag_tap));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView)v).setImageResource(resIcon);
                        break;
                }
                return false;
            }
        });
        // Listeners are replaced on every bind, so a recycled row never opens the previous tag.
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView icon = (ImageView)v;
                // タグ編集画面へ遷移
                Integer integer = (Integer)icon.getTag();
                int id = integer;
                // Builds the editor intent from 1 and the tag id; when createIntent returns null,
                // nothing is launched.
                Intent intent = TagEditActivity.createIntent(Context_, 1, id);
                if (null != intent) {
                	Activity_.startActivityForResult(intent, Request_);
                }
            }
        });
        return v;
    }

    /**
     *  タグのIDを返す
     */
    @Override
    public long getItemId(int position) {
        // Lets list callbacks that receive an item id get the tag id rather than the position; the
        // item at the position must be non-null.
        IdNameNumberDto item = getItem(position);
        return item.getId();
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public ImageView Icon_;
        public TextView Text_;
        public TextView Count_;
        public ImageView EditIcon_;
    }
}
