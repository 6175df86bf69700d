/*
 * Callback receiving a CustomScrollView's new and previous scroll offsets.
 */
package jp.co.prineza.myschedule.model;

public interface ScrollViewListener {
    void onScrollChanged(CustomScrollView scrollView, int scrollX, int scrollY,
            int oldScrollX, int oldScrollY);
}
