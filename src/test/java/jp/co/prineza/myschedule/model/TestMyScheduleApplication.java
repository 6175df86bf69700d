package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

/**
 * Host hook (test side): Robolectric uses this "Test" + application class in place of the app's
 * MyScheduleApplication for every test and calls it before and after each test. The whole run
 * shares one JVM and one sandbox, while on a device each run of the app is a new process; so
 * before a test the app's statics start from their initial values, and after it the activities
 * still resumed are paused (the Home banner timer stops) and the support FileProvider's path cache,
 * which holds the ended test's data folders, is emptied.
 */
public class TestMyScheduleApplication extends MyScheduleApplication implements TestLifecycleApplication {
    private final Set<Activity> resumed = new LinkedHashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                resumed.add(a);
            }

            public void onActivityPaused(Activity a) {
                resumed.remove(a);
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
                resumed.remove(a);
            }
        });
    }

    @Override
    public void beforeTest(Method method) {
        try {
            Field position = HomeActivity.class.getDeclaredField("lastShownBannerPosition_");
            position.setAccessible(true);
            position.setInt(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // parents first: a tab activity pauses its tab's activity itself
        for (boolean parents : new boolean[] {true, false}) {
            for (Activity a : new ArrayList<>(resumed)) {
                if (resumed.contains(a) && (a.getParent() == null) == parents) {
                    getInstrumentation().callActivityOnPause(a);
                }
            }
        }
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            Map<?, ?> map = (Map<?, ?>) cache.get(null);
            synchronized (map) {
                map.clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
