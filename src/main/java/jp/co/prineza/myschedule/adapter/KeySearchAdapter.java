/*
 * Shows keyword search results as group headers and content rows. The category given at
 * construction decides each content row's icon, bold title and second line. Items whose isItem is
 * false render as disabled headers; the rest use the detail layout. Because the category never
 * changes for an adapter, every content row takes the same branch of the switch, so view settings
 * made there stay consistent when rows are recycled.
 */
package jp.co.prineza.myschedule.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class KeySearchAdapter extends ArrayAdapter<KeySearchListItemDto> {
    private LayoutInflater mInflater;
    /**
     * Search category, fixed for the adapter's lifetime. Values 1 to 9 select the row styling
     * below; any other value leaves the icon and second line as the layout or a recycled row had
     * them.
     */
    private int mCategory;

    class SeparatorViewHolder {
        TextView groupName;
    }

    class ContentViewHolder {
        ImageView icon;
        TextView title;
        TextView timeAndKaijo;
        TextView endaiNo;
    }

    public KeySearchAdapter(Context context, List<KeySearchListItemDto> dtos,
            int category) {
        super(context, R.layout.key_search_detail_list_row, dtos);

        mCategory = category;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Two layouts: 0 for headers and 1 for content, matching getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return (2);
    }

    @Override
    public int getItemViewType(int position) {

        return (isContents(position) ? 1 : 0);
    }

    /**
     * Only content rows respond to taps; headers are disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return (isContents(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        Context context = getContext();
        float fontSize = MyFontSize.getFontSize(context);

        KeySearchListItemDto item = this.getItem(position);
        if (!isContents(position)) {
            SeparatorViewHolder sHolder;

            if (v == null) {
                v = mInflater.inflate(R.layout.key_search_group_list_row, null);
                sHolder = new SeparatorViewHolder();

                sHolder.groupName = (TextView) v.findViewById(R.id.groupName);
                v.setTag(sHolder);
            } else {
                sHolder = (SeparatorViewHolder) v.getTag();
            }

            // In category 3, a header whose title equals "￥" is shown with the string resource
            // ja_KeySearchResultHeaderOther instead of the raw title.
            if (mCategory == 3 && item.getTitle().equals("￥")) {
                sHolder.groupName.setText(context.getString(ResourceConverter.convertId(R.string.ja_KeySearchResultHeaderOther)));
            }
            else {
                sHolder.groupName.setText(item.getTitle());
            }

            sHolder.groupName.setTextSize(fontSize);
        }
        else {
            ContentViewHolder cHolder;

            if (v == null) {
                v = mInflater.inflate(R.layout.key_search_detail_list_row, null);
                cHolder = new ContentViewHolder();

                cHolder.icon = (ImageView) v.findViewById(R.id.icon);
                cHolder.endaiNo = (TextView) v.findViewById(R.id.endaiNo);

                cHolder.title = (TextView) v.findViewById(R.id.title);
                cHolder.timeAndKaijo = (TextView) v
                        .findViewById(R.id.timeAndKaijo);

                v.setTag(cHolder);
            } else {
                cHolder = (ContentViewHolder) v.getTag();
            }

            cHolder.title.setText(Common.toPlainText(item.getTitle()));
            cHolder.title.setTextSize(fontSize);
            cHolder.timeAndKaijo.setTextSize(fontSize);

            // Reset on every bind so a recycled row never keeps an old number; only category 9
            // shows it again.
            cHolder.endaiNo.setVisibility(View.GONE);

            // Categories 1, 2, 5, 7 and 9 use a bold title. Categories 1, 2, 5 and 9 show "time /
            // kaijo", for example "10:00 / A" for time 10:00 and kaijo A. Category 7 shows only
            // kaijo, and 3, 4, 6 and 8 hide the second line.
            switch (mCategory) {
            case 3:
                cHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.person));
                cHolder.timeAndKaijo.setVisibility(View.GONE);

                break;
            case 1:
                cHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.session));
                cHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
                cHolder.timeAndKaijo.setText(item.getTime() + " / " + item.getKaijo());
                break;
            case 2: // fallthrough
            case 5: // fallthrough
            case 9:
                cHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.presen));
                cHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
                cHolder.timeAndKaijo.setText(item.getTime() + " / "
                        + item.getKaijo());
                if(mCategory == 9){
                	cHolder.endaiNo.setVisibility(View.VISIBLE);
                	cHolder.endaiNo.setText(item.getEndaiNo());
                }
                break;
            case 7:
                cHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.ic_exhibition));
                cHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
                cHolder.timeAndKaijo.setText(item.getKaijo());
                break;
            case 6:
                cHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.bunya));
                cHolder.timeAndKaijo.setVisibility(View.GONE);
                break;
            case 4:
                cHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.syozoku));
                cHolder.timeAndKaijo.setVisibility(View.GONE);
                break;
            case 8:
                cHolder.icon.setImageResource(ResourceConverter.convertId(R.drawable.ic_walkingnavi));
                cHolder.timeAndKaijo.setVisibility(View.GONE);
                break;
            }
        }

        return v;
    }

    /**
     * A null item, or one not marked as an item, is treated as a header.
     */
    private boolean isContents(int position) {
        KeySearchListItemDto item = getItem(position);
        return (item != null && item.isItem());
    }
}
