/*
 * Holds an icon integer and a margin integer. The constructor takes margin first and icon second.
 */
package jp.co.prineza.myschedule.dto;

public class IconIdsDto {
    int mIcon;
    int mMargin;

    public IconIdsDto(int margin, int icon) {
        mIcon = icon;
        mMargin = margin;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getMargin() {
        return mMargin;
    }
}
