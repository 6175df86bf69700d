/*
 * Feeds a list view with place and exhibitor entries. Each row shows an icon, a name and a booth
 * line chosen by the entry's category; a category-none entry shows only its name, as a disabled
 * message row. Each map button is tagged with the entry's category and map id, and the adapter
 * itself handles the click, opening PinDropMapActivity for a place or TenjiHallActivity for an
 * exhibitor.
 */
package jp.co.prineza.myschedule.beacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.PinDropMapActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.TenjiHallActivity;

public class KaijoTenjiListAdapter extends BaseAdapter implements View.OnClickListener {
    private final boolean DEBUG = false;
    private final String LOG_TAG = "BeaconActivity";
    private final String LOG_NAME = KaijoTenjiListAdapter.class.getSimpleName() + ".";

    private Activity Activity_;
    private LayoutInflater Inflator_;
    private ArrayList<KaijoTenjiData> KaijoTenjiList_;

    /**
     * Leaves every field null; only the two-argument constructor fills them.
     */
    public KaijoTenjiListAdapter(){

    }

    public KaijoTenjiListAdapter(Context context, ArrayList<KaijoTenjiData> kaijotenjilist){
        // The context must be an Activity: setInitialData casts it and keeps it to start the map
        // screens.
        setInitialData(context, kaijotenjilist);
    }

    @Override
    public int getCount() {
        return this.KaijoTenjiList_.size();
    }

    @Override
    public Object getItem(int position) {
        return this.KaijoTenjiList_.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KaijoTenjiViewHolder ktvh;
        View view;

        // A recycled row keeps its ViewHolder in its tag. setViewPlaceExhibitor sets the
        // visibility of all four child views in every branch, so nothing from the row's previous
        // entry stays visible.
        if(convertView == null) {
            // Inflated without a parent, so layout params from the row layout's root are not
            // applied.
            view = Inflator_.inflate(R.layout.kaijo_tenji_list_row_beacon, null);

            ktvh = new KaijoTenjiViewHolder();

            ktvh.Icon_ = (ImageView) view.findViewById(R.id.headericon);
            ktvh.Name_ = (TextView) view.findViewById(R.id.name);
            ktvh.ExhibitorBoothName_ = (TextView) view.findViewById(R.id.exhibitorboothname);
            ktvh.PlaceExhibitorMap_ = (ImageButton) view.findViewById(R.id.placeexhibitormap);

            view.setTag(ktvh);
        } else {
            view = convertView;
            ktvh = (KaijoTenjiViewHolder) convertView.getTag();
        }

        KaijoTenjiData kaijotenjidata = (KaijoTenjiData) getItem(position);

        setViewPlaceExhibitor(ktvh, kaijotenjidata);

        // 行にフェードインのアニメーションを設定する
        Animation anim = AnimationUtils.loadAnimation(Activity_, R.anim.view_fadein);
        // The animation is set anew on every call, recycled rows included.
        view.setAnimation(anim);

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Category-none rows carry a message, so they are not clickable.
        KaijoTenjiData kaijotenjidata = (KaijoTenjiData) getItem(position);

        return (kaijotenjidata.getCategory() == KaijoTenjiData.CATEGORY_NONE) ? false : true;
    }

    private void setInitialData(Context context, ArrayList<KaijoTenjiData> kaijotenjilist){
        Activity_ = (Activity)context;
        Inflator_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        KaijoTenjiList_ = kaijotenjilist;
    }   // setInitialData()

    private void setViewPlaceExhibitor(KaijoTenjiViewHolder ktvh, KaijoTenjiData kaijotenjidata) {
        // The user's font size applies to names and booth text; message rows use a fixed 12 sp.
        int fontsize = MyFontSize.getFontSize(Activity_);

        int category = kaijotenjidata.getCategory();

        switch(category) {
            case KaijoTenjiData.CATEGORY_PLACE:
                setIcon(ktvh.Icon_, View.VISIBLE, R.drawable.kaijou);
                // Place names stay on one line, while exhibitor names get up to two.
                setTextView(ktvh.Name_, View.VISIBLE, 1, kaijotenjidata.getName(), fontsize);
                setTextView(ktvh.ExhibitorBoothName_, View.GONE, 0, null, fontsize);
                setPlaceExhibitorMap(ktvh.PlaceExhibitorMap_, View.VISIBLE, kaijotenjidata.getCategory(), kaijotenjidata.getPlaceExhibitorMapId());
                break;
            case KaijoTenjiData.CATEGORY_EXHIBITOR:
                setIcon(ktvh.Icon_, View.VISIBLE, R.drawable.ic_exhibition);
                setTextView(ktvh.Name_, View.VISIBLE, 2, kaijotenjidata.getName(), fontsize);

                String exhibitorboothname = kaijotenjidata.getExhibitorBoothName();
                // Null when reading area/booth failed; the booth line is then hidden.
                if(exhibitorboothname != null) {
                    setTextView(ktvh.ExhibitorBoothName_, View.VISIBLE, 1, exhibitorboothname, fontsize);
                } else {
                    setTextView(ktvh.ExhibitorBoothName_, View.GONE, 0, null, fontsize);
                }

                setPlaceExhibitorMap(ktvh.PlaceExhibitorMap_, View.VISIBLE, kaijotenjidata.getCategory(), kaijotenjidata.getPlaceExhibitorMapId());
                break;

            default:
                setIcon(ktvh.Icon_, View.GONE, R.drawable.kaijou);
                setTextView(ktvh.Name_, View.GONE, 1, null, fontsize);

                // For category-none rows the name holds the message text, which is shown in the
                // booth line.
                String message = kaijotenjidata.getName();
                if(message != null) {
                    setTextView(ktvh.ExhibitorBoothName_, View.VISIBLE, 2, message, 12);
                } else {
                    setTextView(ktvh.ExhibitorBoothName_, View.GONE, 1, message, 12);
                }

                ktvh.PlaceExhibitorMap_.setVisibility(View.GONE);
                break;
        }   // switch
    }  // setViewPlaceExhibitor()

    private void setPlaceExhibitorMap(ImageButton btn, int visibility, int category, int id) {
        // These tags carry the category and map id to onClick. String resource ids serve as keys
        // because View.setTag(int, Object) needs an application resource id.
        btn.setTag(R.string.mapcategory, category);
        btn.setTag(R.string.mapcategoryid, id);
        btn.setVisibility(visibility);
        btn.setOnClickListener(this);
    }

    private void setIcon(ImageView iv, int visibility, int resourceid) {
        iv.setVisibility(visibility);
        iv.setImageResource(resourceid);
    }   //　setIcon()

    /**
     * A linenumber of 1 means a single line, 2 means up to two lines, and any other value keeps
     * the current setting. A null text leaves the previous text, which only happens where the view
     * is hidden. Size is in sp.
     */
    private void setTextView(TextView tv, int visibility, int linenumber, String text, int size) {
        switch(linenumber) {
            case 1:
                tv.setSingleLine();
                break;
            case 2:
                tv.setSingleLine(false);
                tv.setMaxLines(2);
                break;
            default:
                break;
        }   // switch

        tv.setVisibility(visibility);
        if(text != null) {
            tv.setText(text);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }	//setTextView()

    @Override
    public void onClick(View v) {
        // setPlaceExhibitorMap always sets both tags before it attaches this listener, so both
        // unboxings find Integers.
        int category = (Integer)v.getTag(R.string.mapcategory);
        int id = (Integer)v.getTag(R.string.mapcategoryid);

        switch(category){
            case KaijoTenjiData.CATEGORY_PLACE:
                startPinDropMapActivity(id);
                break;
            case KaijoTenjiData.CATEGORY_EXHIBITOR:
                startTenjiHallActivity(id);
                break;
            default:
                break;
        }   //switch
    }   //onClick()

    private void startPinDropMapActivity(int id) {
        // 展示場の場合、設定してPinDropMapActivityに移行する
        Intent intent = new Intent(Activity_, PinDropMapActivity.class);
        // Place ids go as a boxed Integer under "no", whereas exhibitor ids go under "id" with
        // "update" set to true.
        intent.putExtra("no", Integer.valueOf(id));
        Activity_.startActivity(intent);
    }   // startPinDropMapActivity()

    private void startTenjiHallActivity(int id) {
        // 出展社の場合、設定して展示ホールActivityに移行する
        Intent intent = new Intent(Activity_, TenjiHallActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("update", true);
        Activity_.startActivity(intent);
    }   // startTenjiHallActivity()

    private void outLogE(String errorstring) {
        Log.e(LOG_TAG, LOG_NAME + errorstring);
    }   // outLogE()

    /**
     * Caches a row's child views in the row's tag so findViewById runs once per inflated row.
     */
    static class KaijoTenjiViewHolder {
        ImageView Icon_;
        TextView Name_;
        TextView ExhibitorBoothName_;

        ImageButton PlaceExhibitorMap_;
    }   //KaijoTenjiViewHolder
}   // KaijoTenjiListAdapter
