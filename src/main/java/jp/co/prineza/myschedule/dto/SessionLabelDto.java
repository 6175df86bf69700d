/*
 * Ties a session's Android TextView and time-label TextView to its kaijo number, start and end
 * time strings, icon list, bookmark status and alert flag. The public constructor fills every
 * field. The getters return the stored objects without copying them, so the views and the list are
 * shared with whoever built the object.
 */
package jp.co.prineza.myschedule.dto;

import android.widget.TextView;

import java.util.List;

public class SessionLabelDto {
    TextView TextView_ = null;
    TextView TimeLabel_ = null;
    int Kaijo_ = 0;
    String StartTime_ = null;
    String EndTime_ = null;
    List<IconIdsDto> mIconList = null;
    int BookmarkStatus_ = 0;
    boolean isAlerted_ = false;

    /**
     * Package-private. It leaves every field at its default: null views, strings and list, 0 kaijo
     * and bookmark status, and a false alert flag.
     */
    SessionLabelDto() {
    }

    public SessionLabelDto(TextView text_view_, TextView time_label_, int kaijo_, String start_time_, String end_time_, List<IconIdsDto> iconList_, int bookmark_status_, boolean is_alerted_) {
        this.TextView_ = text_view_;
        this.TimeLabel_ = time_label_;
        this.Kaijo_ = kaijo_;
        this.StartTime_ = start_time_;
        this.EndTime_ = end_time_;
        this.BookmarkStatus_ = bookmark_status_;
        this.isAlerted_ = is_alerted_;
        mIconList = iconList_;
    }

    public TextView getTextView() {
        return this.TextView_;
    }

    public TextView getTimeLabel() {
        return this.TimeLabel_;
    }

    public int getKaijo() {
        return this.Kaijo_;
    }

    public String getStartTime() {
        return this.StartTime_;
    }

    public String getEndTime() {
        return this.EndTime_;
    }

    public List<IconIdsDto> getIconList() {
        return this.mIconList;
    }

    public int getBookmarkStatus() {
        return this.BookmarkStatus_;
    }

    public boolean isAlerted() {
        return this.isAlerted_;
    }
}
