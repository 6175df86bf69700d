// Small working replacement of the viewaclue TwoDScrollView library's callback (us.gorges.viewaclue, not served
// here): what TwoDScrollView reports about the user's scrolling. Offsets and velocities are vertical, in pixels.
package us.gorges.viewaclue;

public interface TwoDScrollViewCallback {

	/** A drag begins; y is the vertical scroll offset at its start. */
	void onScrollStarted(int y);

	/** The scroll offset changed; y is the new vertical scroll offset. */
	void onScrolled(int y);

	/** A fling begins; velocityY in pixels per second, negative towards the top. */
	void onFlingScrolled(int velocityY);
}
