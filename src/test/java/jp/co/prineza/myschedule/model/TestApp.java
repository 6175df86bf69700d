package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import conferenceserver.ConferenceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the conference server replacement on the port that the shipped data and the
 * string resources name, the app's own start chain, and waiting on its threads.
 */
public final class TestApp {
    private static final String SERVER_KEY = "conferenceserver.instance";
    private static ConferenceServer server;

    private TestApp() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server replacement once for the whole run. */
    public static ConferenceServer server() {
        if (server == null) {
            // one server a JVM: a server that another Robolectric sandbox started is stopped
            Object old = System.getProperties().get(SERVER_KEY);
            if (old != null) {
                try {
                    old.getClass().getMethod("stop").invoke(old);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            long end = System.currentTimeMillis() + 600000;
            while (server == null) {
                try {
                    server = ConferenceServer.start(ConferenceServer.DEFAULT_PORT, new File(ConferenceServer.DEFAULT_DATA_DIR));
                } catch (java.net.BindException e) {
                    // another test run on this machine holds the port: wait for it
                    if (System.currentTimeMillis() > end) {
                        throw new IllegalStateException(e);
                    }
                    sleep(500);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            System.getProperties().put(SERVER_KEY, server);
        }
        return server;
    }

    /** Stops the server replacement (the server down); the next server() starts it again. */
    public static void stopServer() {
        Object running = System.getProperties().remove(SERVER_KEY);
        if (running != null) {
            try {
                running.getClass().getMethod("stop").invoke(running);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        server = null;
    }

    /**
     * What the running server replacement recorded: the static method (e.g. "clicks") of one of
     * its handler classes (e.g. "AdClickHandler"), read through the running server's class loader.
     */
    public static java.util.List<?> serverRecord(String handler, String method) {
        Object running = System.getProperties().get(SERVER_KEY);
        try {
            java.lang.reflect.Method m = Class.forName("conferenceserver." + handler, true,
                    running.getClass().getClassLoader()).getDeclaredMethod(method);
            m.setAccessible(true);
            return (java.util.List<?>) m.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until cond holds (the app's worker threads post back to it). */
    public static void waitFor(BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app from its launcher as a later start (no introduction), lets the copy and
     * update chain run against the server replacement, and returns MainActivity with its tabs.
     */
    public static MainActivity launch() {
        server();
        context().getSharedPreferences("model", Context.MODE_PRIVATE).edit()
                .putBoolean("first_launch", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        waitFor(() -> main.getTabHost().getTabWidget() != null && main.getTabHost().getTabWidget().getTabCount() == 5, 30000);
        return main;
    }

    /** The shipped database in use, as the app opens it. */
    public static SQLiteDatabase db() {
        return new MySQLiteOpenHelper(context()).getWritableDatabase();
    }

    /** Starts an activity of the app from its intent, as the system would. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The dialog that the DialogFragment under tag shows, or null when none is showing. */
    public static android.app.Dialog dialog(android.support.v4.app.FragmentActivity activity, String tag) {
        android.support.v4.app.DialogFragment f =
                (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog();
    }

    /** Taps the shown view whose text is text (or its nearest clickable parent, e.g. a popup row). */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in:\n" + texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A plain HTTP request to the server replacement, as a browser would send it: GET when form is
     * null, else a POST of the URL-encoded form "a=1&b=2". Answers "status\n" + the body (UTF-8);
     * redirects are not followed (a 303 answers "303\n" + its Location).
     */
    public static String http(String url, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes("UTF-8"));
            }
            int status = c.getResponseCode();
            if (status / 100 == 3) {
                return status + "\n" + c.getHeaderField("Location");
            }
            java.io.InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return status + "\n" + out.toString("UTF-8");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts on a screen, in view order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** The rows of a list as they are drawn, one line each. */
    public static String rows(android.widget.ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            sb.append(texts(lv.getAdapter().getView(i, null, lv)).replace('\n', ' ').trim()).append('\n');
        }
        return sb.toString();
    }

    /** The first view of the class in the tree under v (v itself included), or null. */
    public static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
