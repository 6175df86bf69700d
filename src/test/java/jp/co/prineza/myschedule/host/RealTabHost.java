package jp.co.prineza.myschedule.host;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up: Robolectric's own TabHost, TabSpec and TabActivity shadows keep the tabs in a list
 * and start no tab content. These call-through shadows take their place (robolectric.properties),
 * so that MainActivity's tabs run as on a device: the TabWidget holds the indicators and the
 * LocalActivityManager starts each tab's activity.
 */
@Implements(value = TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(value = TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(value = TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }
}
