/*
 * Shadows LocalActivityManager so that each tab's activity is built through a Robolectric
 * ActivityController and kept by its tab id. startActivity pauses the current child, then creates
 * or resumes the requested one and makes it current. The dispatch methods pass the parent's
 * resume, pause and stop on to the current child only. dispatchDestroy destroys every child and
 * forgets them all. The shadow constructor records the parent, so it must run before any child is
 * started.
 */
package jp.co.prineza.myschedule.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host set-up: Robolectric has no ActivityThread that can embed activities, so the
 * LocalActivityManager of a TabActivity starts each tab's activity through Robolectric, as a
 * child of the tab activity (getParent()), and pauses and resumes the children as tabs switch.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
    private Activity parent;
    /**
     * The LinkedHashMap keeps children in the order they were first started. Entries stay until
     * dispatchDestroy, so going back to a tab reuses its existing activity instead of building a
     * new one.
     */
    private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
    private String currentId;

    @Implementation
    protected void __constructor__(Activity parentActivity, boolean singleMode) {
        parent = parentActivity;
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> current = currentId == null ? null : children.get(currentId);
        ActivityController<? extends Activity> child = children.get(id);
        // Starting the tab that is already shown changes nothing: there is no pause or resume, and
        // the same window is returned.
        if (child != null && child == current) {
            return child.get().getWindow();
        }
        if (current != null) {
            current.pause();
        }
        if (child == null) {
            try {
                // The class of a new child is loaded by the class name in the intent's component.
                // An unknown name is rethrown as an IllegalArgumentException.
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                child = Robolectric.buildActivity(cls, intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            // The parent is set before create, so getParent() in the child already returns the tab
            // activity during its onCreate.
            shadowOf(child.get()).setParent(parent);
            children.put(id, child);
            // currentId is set before the lifecycle calls run, so getCurrentActivity already
            // returns this child while it is being created.
            currentId = id;
            child.create().start().postCreate(null).resume();
        } else {
            currentId = id;
            child.resume();
        }
        return child.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : children.get(currentId).get();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> child = children.get(id);
        return child == null ? null : child.get();
    }

    @Implementation
    protected void dispatchResume() {
        // A child that is finishing is not resumed again.
        if (currentId != null && !children.get(currentId).get().isFinishing()) {
            children.get(currentId).resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (currentId != null) {
            children.get(currentId).pause();
        }
    }

    @Implementation
    protected void dispatchStop() {
        if (currentId != null) {
            children.get(currentId).stop();
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> child : children.values()) {
            child.destroy();
        }
        children.clear();
        currentId = null;
    }
}
