/*
 * Lists the items that carry one tag as a flat list of three row kinds, chosen from each DTO's
 * category: heading rows, date rows and content rows. Content rows show an icon and a time/place
 * line that depend on the item type. A tap on the row opens that item's screen. The row's button
 * deletes the tag link for TagNameId_ from the database and then reports the item to the Activity
 * if it implements OnTaggedItemsButtonClickCallbackInterface. List-level clicks are disabled so
 * only the row's own views react.
 */
package jp.co.prineza.myschedule.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dto.TaggedItemsDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.TenjiActivity;
import jp.co.prineza.myschedule.model.ZachoEnjaActivity;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * タグ使用一覧表示用アダプタ
 * 種類の見出し行、日付行、コンテンツ行を表示する。コンテンツ行のタップでその画面へ遷移し、
 * 行のボタンでその項目からタグを外す。
 */
public class TaggedItemsListAdapter extends ArrayAdapter<TaggedItemsDto> {
    private Context Context_ = null;
    private Activity Activity_ = null;
    private LayoutInflater inflater_;
    /** 表示中のタグID */
    private int TagNameId_ = 0;

    /**
     * Must equal the number of distinct values getItemViewType returns (0, 1 and 2), so that
     * ListView only recycles a view into rows of the same kind.
     */
    private static final int VIEW_TYPE_COUNT = 3;
    private static final String SLASH = " / ";

    public TaggedItemsListAdapter(Activity activity, List<TaggedItemsDto> dtos, int tagNameId) {
        super(activity.getApplicationContext(), R.layout.tagged_items_list_row, dtos);
        Activity_ = activity;
        Context_ = activity.getApplicationContext();
        inflater_ = (LayoutInflater) Context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TagNameId_ = tagNameId;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Category title maps to 0 and date to 1; every other category value, including unknown ones,
     * is drawn as a content row (2).
     */
    @Override
    public int getItemViewType(int position) {
        int category = getItem(position).getCategory();
        if (category == TaggedItemsDto.CATEGORY_TITLE) {
            return 0;
        } else if (category == TaggedItemsDto.CATEGORY_DATE) {
            return 1;
        }
        return 2;
    }

    /**
     * Disabling every position stops ListView from handling taps itself; content rows attach their
     * own click listeners in getView, and heading and date rows stay inert.
     */
    @Override
    public boolean isEnabled(int position) {
        // 行のタップは行内のビューで受ける
        return false;
    }

    /**
     * Both the heading layout and the date layout have a groupName TextView, so one holder type
     * serves view types 0 and 1.
     */
    class SeparatorViewHolder {
        TextView GroupName_;
    }

    /**
     * Child views of a content row, kept in the view's tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        LinearLayout Row_;
        ImageView Icon_;
        TextView Title_;
        ImageView NowOn_;
        TextView TimeAndKaijo_;
        Button Remove_;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final TaggedItemsDto item = getItem(position);
        int fontSize = MyFontSize.getFontSize(Context_);
        int viewType = getItemViewType(position);

        // 種類の見出し行・日付行
        if (viewType != 2) {
            SeparatorViewHolder sHolder;
            if (v == null) {
                // Heading rows (type 0) and date rows (type 1) use different layouts. Recycled
                // views come back only for the same view type, so the tag read in the else branch
                // is the SeparatorViewHolder set here.
                int layout = (viewType == 0) ? R.layout.tagged_items_list_title : R.layout.bookmark_holder_sep;
                v = inflater_.inflate(layout, null);
                sHolder = new SeparatorViewHolder();
                sHolder.GroupName_ = (TextView) v.findViewById(R.id.groupName);
                v.setTag(sHolder);
            } else {
                sHolder = (SeparatorViewHolder) v.getTag();
            }
            sHolder.GroupName_.setText(item.getTitle());
            sHolder.GroupName_.setTextSize(fontSize);
            return v;
        }

        // コンテンツ行
        ViewHolder holder;
        if (v == null) {
            v = inflater_.inflate(R.layout.tagged_items_list_row, null);
            holder = new ViewHolder();
            holder.Row_ = (LinearLayout) v.findViewById(R.id.linearLayout);
            holder.Icon_ = (ImageView) v.findViewById(R.id.icon);
            holder.Title_ = (TextView) v.findViewById(R.id.title);
            holder.NowOn_ = (ImageView) v.findViewById(R.id.nowOn);
            holder.TimeAndKaijo_ = (TextView) v.findViewById(R.id.timeAndKaijo);
            holder.Remove_ = (Button) v.findViewById(R.id.deleteButton);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Titles and the time/place line pass through Common.toPlainText before display, and the
        // font size is reapplied on every bind so a size change reaches recycled rows.
        holder.Title_.setText(Common.toPlainText(item.getTitle()));
        holder.Title_.setTextSize(fontSize);
        holder.TimeAndKaijo_.setTextSize(fontSize);

        // 種類ごとのアイコンと時間・場所
        String timeAndKaijo = "";
        // Sessions and presentations show "time / place", persons show no second line, and any
        // other type gets the exhibition icon with the place only; for example time "T" and place
        // "K" give "T / K".
        int icon;
        switch (item.getType()) {
        case Tag.TYPE_SESSION:
            icon = R.drawable.session;
            timeAndKaijo = item.getTime() + SLASH + item.getKaijo();
            break;
        case Tag.TYPE_ENDAI:
            icon = R.drawable.presen;
            timeAndKaijo = item.getTime() + SLASH + item.getKaijo();
            break;
        case Tag.TYPE_PERSON:
            icon = R.drawable.person;
            break;
        default:
            icon = R.drawable.ic_exhibition;
            timeAndKaijo = item.getKaijo();
            break;
        }
        holder.Icon_.setImageResource(ResourceConverter.convertId(icon));
        // Person rows use the regular face and every other type is bold.
        holder.Title_.setTypeface(item.getType() == Tag.TYPE_PERSON ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        // A null or empty string hides the second line with GONE instead of leaving a blank gap,
        // e.g. a person row, or an exhibitor with no place.
        boolean hasTimeAndKaijo = (timeAndKaijo != null && timeAndKaijo.length() != 0);
        holder.TimeAndKaijo_.setText(hasTimeAndKaijo ? Common.toPlainText(timeAndKaijo) : "");
        holder.TimeAndKaijo_.setVisibility(hasTimeAndKaijo ? View.VISIBLE : View.GONE);

        // 開催中
        if (item.isNowOn()) {
            // The else branch hides the badge so a recycled row does not keep the ongoing mark of
            // an earlier item.
            holder.NowOn_.setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
            holder.NowOn_.setVisibility(View.VISIBLE);
        } else {
            holder.NowOn_.setVisibility(View.GONE);
        }

        // 行タップ:その項目の画面へ
        holder.Row_.setClickable(true);
        // A new listener is set on every bind, replacing the one from the row's previous item; the
        // final item captured here is the one shown now.
        holder.Row_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showItem(item);
            }
        });

        // タグを外すボタン
        holder.Remove_.setText(ResourceConverter.convertId(R.string.ja_taggedItemRemove));
        // Like the row listener, this is replaced on every bind so the button always acts on the
        // item currently shown in the row.
        holder.Remove_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeTag(item);
            }
        });

        return v;
    }

    /**
     * 項目の画面へ遷移する
     */
    private void showItem(TaggedItemsDto item) {
        // Sessions open SessionInfoActivity with the key as "text", persons open ZachoEnjaActivity
        // with the key as "name", and exhibitors open TenjiActivity with the key parsed as an int
        // id. Presentations start no Activity here: PasswordChecker gets the key and shows its
        // dialog, and intent stays null. An unknown type also leaves intent null, and nothing
        // happens.
        Intent intent = null;
        switch (item.getType()) {
        case Tag.TYPE_SESSION:
            intent = new Intent(Activity_, SessionInfoActivity.class);
            intent.putExtra("text", item.getKey());
            break;
        case Tag.TYPE_ENDAI:
            PasswordChecker pChecker = new PasswordChecker(Activity_, item.getKey(), null);
            pChecker.showPasswordCheckDialog();
            break;
        case Tag.TYPE_PERSON:
            intent = new Intent(Activity_, ZachoEnjaActivity.class);
            intent.putExtra("name", item.getKey());
            break;
        case Tag.TYPE_EXHIBITOR:
            intent = new Intent(Activity_, TenjiActivity.class);
            // Exhibitor keys must be decimal integers; a non-numeric key makes Integer.parseInt
            // throw NumberFormatException.
            intent.putExtra("id", Integer.parseInt(item.getKey()));
            intent.putExtra("showLink", 1);
            break;
        }
        if (intent != null) {
            Activity_.startActivity(intent);
        }
    }

    /**
     * 項目からタグを外し、画面に知らせる
     */
    private void removeTag(TaggedItemsDto item) {
        // Each type has its own delete helper keyed by the item key and TagNameId_; session,
        // presentation and exhibitor keys are parsed as ints, while person keys are passed as
        // strings. An unknown type deletes nothing, but the Activity is still notified below.
        switch (item.getType()) {
        case Tag.TYPE_SESSION:
            Tag.deleteSessionTag(Context_, Integer.parseInt(item.getKey()), TagNameId_);
            break;
        case Tag.TYPE_ENDAI:
            Tag.deleteEndaiTag(Context_, Integer.parseInt(item.getKey()), TagNameId_);
            break;
        case Tag.TYPE_PERSON:
            Tag.deletePersonTag(Context_, item.getKey(), TagNameId_);
            break;
        case Tag.TYPE_EXHIBITOR:
            Tag.deleteExhibitorTag(Context_, Integer.parseInt(item.getKey()), TagNameId_);
            break;
        }
        // The adapter does not drop the row itself; the notification comes after the deletion, and
        // updating the list is left to the Activity.
        if (Activity_ instanceof OnTaggedItemsButtonClickCallbackInterface) {
            ((OnTaggedItemsButtonClickCallbackInterface) Activity_).OnTaggedItemsButtonClick(item);
        }
    }
}
