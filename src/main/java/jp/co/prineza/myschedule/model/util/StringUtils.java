/*
 * Joins int arrays, integer lists and string lists with a separator, and wraps names in fullwidth
 * parentheses for display. The append methods write into the caller's StringBuilder and return
 * that same instance, creating one only when null is passed. Null or empty input leaves the
 * builder unchanged, and a null separator joins the items with nothing between them.
 */
package jp.co.prineza.myschedule.model.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import jp.co.prineza.myschedule.model.Common;

public class StringUtils {
    public static final String SPACE_SLASH = " / ";
    public static final char LEFT_PARENTHESIS = '（';
    public static final char RIGHT_PARENTHESIS = '）';

    /**
     * 連結文字のみ、Underbarにする
     * @param intArray
     * @param srcSB
     * @return
     */
    public static StringBuilder appendUnderSepString(int[] intArray, StringBuilder srcSB) {
        // For example, [1, 2, 3] appended to an empty builder gives "1_2_3".
        return appendSeparotedString(intArray, "_", srcSB);
    }

    /**
     * @param intArray
     * @param separator
     * @param srcSB
     * @return
     */
    private static StringBuilder appendSeparotedString(@NonNull int[] intArray, String separator, @Nullable StringBuilder srcSB) {
        // Items are separated only between neighbours: a one-element array adds just that number,
        // with no separator.
        StringBuilder sb = (srcSB != null) ? srcSB : new StringBuilder();
        if (intArray != null && intArray.length != 0) {
            String sep = (separator != null) ? separator : "";
            final int size = intArray.length;
            for ( int i = 0; i < size; i++ ) {
                if (i != 0) {
                    sb.append(sep);
                }
                sb.append(intArray[i]);
            }
        }

        return sb;
    }

    public static boolean isEmpty(@Nullable CharSequence str) {
        // Only null or zero length count as empty, so a string of spaces is not empty.
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    // 括弧内をcat
    public static String catStringsWithRightParenthesis(String post, String Name) {
        // Returns null when Name is null. A non-empty post is written first, followed by character
        // 0xff09, and then the name passed through Common.toDisplayName.
        String result = null;
        if (Name != null) {
            StringBuilder sbKi = new StringBuilder();
            if (post != null && !post.isEmpty()) {
                sbKi.append(post).append((char) 0xff09);
            }
            sbKi.append(Common.toDisplayName(Name));
            result = sbKi.toString();
        }
        return result;
    }

    /**
     * （ xxxx / yyyy / zzzz ）
     * @param names : 先頭は String.empty であってはならない
     * @return
     */
    public static String buildParenthesisSlash(List<String> names) {
        // ["a", "b"] gives "（a / b）". An empty list gives "" with no parentheses, and a null list
        // gives null.
        StringBuilder sb = buildBracketSB(names, SPACE_SLASH, StringUtils.LEFT_PARENTHESIS, StringUtils.RIGHT_PARENTHESIS);
        return (sb != null) ? sb.toString() : null;
    }
    /**
     * （ xxxx / yyyy / zzzz ）
     * @param names : 先頭は String.empty であってはならない
     * @param sep : 区切り
     * @param LEFT_BRACKET : 括弧左
     * @param RIGHT_BRACKET : 括弧右
     * @return
     */
    public static StringBuilder buildBracketSB(List<String> names, String sep, char LEFT_BRACKET, char RIGHT_BRACKET) {
        // Three outcomes: null for a null list, an empty builder for an empty list, and otherwise
        // the bracketed join. A null element is appended as the text "null".
        StringBuilder builder = null;
        if (names != null) {
            if (names.isEmpty()) {
                builder = new StringBuilder();
            } else {
                sep = (sep != null) ? sep : "";
                StringBuilder sb = null;
                for (String name : names) {
                    if (sb == null) {
                        sb = new StringBuilder();
                        sb.append(LEFT_BRACKET);
                    } else {
                        sb.append(sep);
                    }
                    sb.append(name);
                }

                if (sb != null) {
                    builder = sb.append(RIGHT_BRACKET);
                }
            }
        }
        return builder;
    }

    /**
     * 連結文字のみ、スラッシュ＋スペースにし、（） で囲う
     * @param list
     * @param srcSB
     * @return
     */
    public static StringBuilder appendSlashSPStringWrappedByParenthesis(List<String> list, StringBuilder srcSB) {
        // When the list is null or empty, nothing is appended, not even the parentheses.
        StringBuilder sb = (srcSB != null) ? srcSB : new StringBuilder();
        if (list != null && !list.isEmpty()) {

            // 全角左（
            sb.append('\uFF08');

            // The left parenthesis is appended after any existing content, so srcSB "X" with
            // ["a","b"] gives "X（a / b）".
            sb = appendSlashSPString(list, sb);

            // 全角右）
            sb.append('\uFF09');
        }
        return sb;
    }

    /**
     * 連結文字のみ、スラッシュ＋スペースにする
     * @param list
     * @param srcSB
     * @return
     */
    public static StringBuilder appendSlashSPString(List<String> list, StringBuilder srcSB) {
        // Overload resolution picks the List<String> version of appendSeparotedString, not the
        // int[] one.
        return appendSeparotedString(list, SPACE_SLASH, srcSB);
    }

    /**
     * 連結文字のみ、Camma（,)にする
     * @param list
     * @param srcSB
     * @return
     */
    public static StringBuilder appendCommaCSVString(List<Integer> list, StringBuilder srcSB) {
        // [1, 2] gives "1,2". A null element is appended as "null".
        return appendSeparotedInteger(list, ",", srcSB);
    }

    /**
     * Integerの連結文字のみSeparatorだけにする
     * @param list
     * @param separator
     * @param srcSB
     * @return
     */
    private static StringBuilder appendSeparotedInteger(List<Integer> list, String separator, StringBuilder srcSB) {
        StringBuilder sb = (srcSB != null) ? srcSB : new StringBuilder();
        if (list != null && !list.isEmpty()) {
            String sep = (separator != null) ? separator : "";
            final int size = list.size();
            for ( int i = 0; i < size; i++ ) {
                if (i != 0) {
                    sb.append(sep);
                }
                sb.append(list.get(i));
            }
        }

        return sb;
    }

    /**
     * 連結文字のみSeparatorだけにする
     * @param list
     * @param separator
     * @param srcSB
     * @return
     */
    private static StringBuilder appendSeparotedString(List<String> list, String separator, StringBuilder srcSB) {
        StringBuilder sb = (srcSB != null) ? srcSB : new StringBuilder();
        if (list != null && !list.isEmpty()) {
            String sep = (separator != null) ? separator : "";
            final int size = list.size();
            for ( int i = 0; i < size; i++ ) {
                if (i != 0) {
                    sb.append(sep);
                }
                sb.append(list.get(i));
            }
        }

        return sb;
    }
}
