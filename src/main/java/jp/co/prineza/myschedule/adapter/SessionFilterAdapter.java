/*
 * Draws each row of the session filter menu as a category label with an on or off filter icon. The
 * label comes from the items array. The category id comes from the SessionFilterData's top dialog
 * list at the same position. Both must therefore be in the same order, and the list must be at
 * least as long as the array.
 */
package jp.co.prineza.myschedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.myschedule.dto.FilterDto;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionFilterData;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class SessionFilterAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    private String[] items;
    private SessionFilterData FilterData_ = null;
    List<FilterDto> DialogList_ = null;

    public SessionFilterAdapter(Context context, int resID, String[] items, SessionFilterData data) {
        super(context, resID, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FilterData_ = data;
        // The data must be non-null, because its top dialog list is read here at construction.
        DialogList_ = FilterData_.getTopDialogList();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.nitteihyo_filter_category, null);
        }
        TextView text = (TextView) v.findViewById(R.id.textCategory);
        text.setText(items[position]);
        ImageView image = (ImageView) v.findViewById(R.id.imageCategory);

        // The icon defaults to off. A category turns on only when its id is 0 to 4 and the
        // matching isSelected check is true; for example, id 1 with isSelectedBunyas true gives
        // filter_list_on. Any other id always shows off.
        int FILTER_ON = ResourceConverter.convertId(R.drawable.filter_list_on);
        int FILTER_OFF = ResourceConverter.convertId(R.drawable.filter_off_grey);
        int imageId = FILTER_OFF;

        FilterDto dialogData = DialogList_.get(position);
        switch(dialogData.getId()){
        case 0://CATEGORY_KEISIKI
            if (FilterData_.isSelectedKeisikis()) {
                imageId = FILTER_ON;
            }
            break;
        case 1://CATEGORY_BUNYA
            if (FilterData_.isSelectedBunyas()) {
                imageId = FILTER_ON;
            }
            break;
        case 2://CATEGORY_OTHER
            if (FilterData_.isSelectedOthers()) {
                imageId = FILTER_ON;
            }
            break;
        case 3://CATEGORY_BOOKMARK
            if (FilterData_.isSelectedBookmarks()) {
                imageId = FILTER_ON;
            }
            break;
        case 4://CATEGORY_GAKKAI
            if (FilterData_.isSelectedGakkais()) {
                imageId = FILTER_ON;
            }
            break;
        default:
            break;
        }

        image.setImageResource(imageId);

        return v;
    }

}
