/*
 * Runs the app's start as a command whose output is for a reader, not a pass or fail. It starts
 * the test server, installs two device calendars, mounts external storage, builds MainActivity and
 * waits until either the five tabs show or an activity was started for a result. In the second
 * case that activity is the introduction: it is shown, skipped, and its result handed back as
 * canceled so MainActivity goes on to the tabs. show lays each screen out at 480×800, prints its
 * view texts and the texts of its WebView pages, and can draw it to a PNG under target.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import jp.co.prineza.myschedule.host.DeviceCalendarProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the conference server replacement, launches MainActivity
 * in Robolectric, lets the start chain run (copy, update, introduction on the first start, tabs),
 * prints the texts on the screen and writes target/start.png.
 * -Dscreen=ClassName (an activity of jp.co.prineza.myschedule.model) opens that screen as well,
 * with -Dextras=key=value,... as its String extras (key:int=value an int one) and -Ddata=URI as the
 * intent's data, into target/screen.png.
 * As on a phone, the device has a calendar provider with two calendars, and its external storage is mounted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestApp.server();
        DeviceCalendarProvider.install("個人", "学会");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait ends on either outcome, the tabs on a later start or a pending
        // startActivityForResult on the first, so one run handles both; 60 s leaves room for
        // copying and updating.
        TestApp.waitFor(() -> tabs(main) || shadowOf((Activity) main).peekNextStartedActivityForResult() != null, 60000);
        if (!tabs(main)) {
            // first start: the introduction, left with its skip button
            Intent intro = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
            IntroductionActivity introduction = Robolectric.buildActivity(IntroductionActivity.class, intro).setup().get();
            show("introduction", introduction, null);
            introduction.findViewById(R.id.centerButton).performClick();
            // Robolectric hands a result to MainActivity only through receiveResult; canceled
            // matches leaving with the skip button.
            shadowOf((Activity) main).receiveResult(intro, Activity.RESULT_CANCELED, null);
            TestApp.waitFor(() -> tabs(main), 30000);
        }
        show("start", main, "start.png");

        String screen = System.getProperty("screen");
        if (screen != null && screen.length() > 0) {
            // The class is looked up in MainActivity's package, so -Dscreen takes a simple name;
            // an unknown name throws ClassNotFoundException and the run fails.
            Class<?> cls = Class.forName(MainActivity.class.getPackage().getName() + "." + screen);
            Intent intent = new Intent(TestApp.context(), cls);
            String extras = System.getProperty("extras", "");
            // For example, -Dextras=text=102,tab:int=3 gives a String extra text="102" and an int
            // extra tab=3; a piece without = is skipped, as is the single empty piece when the
            // property is unset.
            for (String kv : extras.split(",")) {
                if (kv.contains("=")) {
                    // Only the first = splits, so a value may itself contain =.
                    String key = kv.substring(0, kv.indexOf('=')), value = kv.substring(kv.indexOf('=') + 1);
                    if (key.endsWith(":int")) {
                        // This drops the four characters of :int; a value that is not a number
                        // throws NumberFormatException.
                        intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                    } else {
                        intent.putExtra(key, value);
                    }
                }
            }
            if (System.getProperty("data") != null) {
                intent.setData(Uri.parse(System.getProperty("data")));
            }
            @SuppressWarnings("unchecked")
            Activity other = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
            TestApp.waitFor(() -> true, 0);
            show(screen, other, "screen.png");
        }
    }

    /** Robolectric's WebView draws nothing: the texts of the pages that the screen loaded. */
    private static void printPages(View view) throws Exception {
        // Walks the view tree depth first. For each WebView it takes the last loadDataWithBaseURL,
        // else the last loadData, else the last loaded URL.
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            String html = null;
            if (web.getLastLoadDataWithBaseURL() != null) {
                html = web.getLastLoadDataWithBaseURL().data;
            } else if (web.getLastLoadData() != null) {
                html = web.getLastLoadData().data;
            } else if (web.getLastLoadedUrl() != null) {
                String url = web.getLastLoadedUrl();
                html = url.startsWith("file://") ? new String(Files.readAllBytes(new File(url.substring(7)).toPath()), "UTF-8") : url;
            }
            if (html != null) {
                // Script and style blocks go first with their content; the back reference \1 makes
                // <script> close only at </script>. Then every tag and &nbsp; become spaces, and
                // runs of white space collapse to one.
                System.out.println("[page] " + html.replaceAll("(?s)<(script|style)[^>]*>.*?</\\1>", " ")
                        .replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static boolean tabs(MainActivity main) {
        // Five tabs mark the end of the start chain; the null check lets this be polled before the
        // widget exists.
        return main.getTabHost().getTabWidget() != null && main.getTabHost().getTabWidget().getTabCount() == 5;
    }

    private static void show(String name, Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480×800 measure and layout make the printed texts and the drawing independent of
        // any real window size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("===== " + name + " =====");
        System.out.print(TestApp.texts(root));
        printPages(root);
        if (png != null) {
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bitmap starts transparent, so white goes down first for views that have no
            // background.
            canvas.drawColor(Color.WHITE);
            root.draw(canvas);
            File out = new File("target", png);
            // target is created if missing; the quality of 100 is ignored by PNG, which is
            // lossless.
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("(screen written to " + out.getPath() + ")");
        }
    }
}
