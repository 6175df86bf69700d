/*
 * Joins a venue name and a booth number with one space for display, skipping either part when it
 * is null or made only of half-width or full-width spaces. A kept part is appended unchanged.
 * Examples: ("A", "12") gives "A 12", (" ", "12") gives "12", and both blank gives "".
 */
package jp.co.prineza.myschedule.model.util;

/**
 * ユーティリティクラス
 */
public class TenjiUtil {
    /**
     * 会場とブース番号を組み合わせて表示用文字列を生成
     * @param area 会場名
     * @param boothNo ブース番号
     * @return 表示文字列
     */
    public static String getAreaBooth(String area, String boothNo) {
        StringBuilder areaBooth = new StringBuilder();
        if (area != null && !area.replaceAll(" ", "").replaceAll("　","").equals("")) {
            areaBooth.append(area);
        }
        if (boothNo != null && !boothNo.replaceAll(" ","").replaceAll("　","").equals("")) {
            if (areaBooth.length() > 0) {
                areaBooth.append(" ");
            }
            areaBooth.append(boothNo);
        }
        return areaBooth.toString();
    }
}
