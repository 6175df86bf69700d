/*
 * Tests the information menu and help: MenuActivity has one row per entry of ja_menuNames, and
 * each row starts WebViewActivity with a title and an HTML file. The page helper returns the HTML
 * that the activity loaded into its web view, so the tests check the prepared text (font size,
 * rewritten links, filled placeholders) rather than the rendering. Links inside a page go through
 * the Android JavaScript interface, and in help mode the header icon leads on to
 * IntroductionActivity.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The information menu (MenuActivity) and its pages, and help (WebViewActivity) with the introduction. */
@RunWith(RobolectricTestRunner.class)
public class InfoMenuTest {

    /**
     * Returns the data of the last loadDataWithBaseURL call, the HTML as the activity prepared it.
     */
    private static String page(WebViewActivity activity) {
        WebView webView = (WebView) ((LinearLayout) activity.findViewById(R.id.LinearLayout02)).getChildAt(0);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void menuRowsOpenTheirPages_andAPagesLinkOpensTheNext() {
        TestApp.launch();
        Context ctx = TestApp.context();
        MenuActivity menu = TestApp.start(MenuActivity.class, new Intent(ctx, MenuActivity.class));
        ListView list = menu.getListView();
        String[] names = ctx.getResources().getStringArray(R.array.ja_menuNames);
        assertEquals(names.length, list.getAdapter().getCount());

        // Row 2 opens access_ja.html under its menu title names[2].
        list.performItemClick(null, 2, 2);
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(names[2], open.getStringExtra("title"));
        assertEquals("access_ja.html", open.getStringExtra("file"));

        WebViewActivity access = TestApp.start(WebViewActivity.class, open);
        String html = page(access);
        // Accepts either spacing; 14 is the size before any button is used.
        assertTrue(html.contains("font-size:14px") || html.contains("font-size: 14px"));
        // Links in the page are rewritten into calls to the Android bridge, so they do not
        // navigate the web view itself.
        assertTrue(html.contains("onclick=\"Android.linkTo('access_01.html','会場');return false;\""));
        // Outside help mode the header's right icon is hidden; in help it is the "next" icon.
        assertEquals(View.INVISIBLE, access.findViewById(R.id.headerrighticon).getVisibility());

        // the page's link, through its JS bridge
        WebView webView = (WebView) ((LinearLayout) access.findViewById(R.id.LinearLayout02)).getChildAt(0);
        ((WebViewActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android")).linkTo("access_01.html", "会場");
        // linkTo starts another WebViewActivity for the named file, whose page must load with some
        // content.
        Intent next = shadowOf(access).getNextStartedActivity();
        assertEquals("access_01.html", next.getStringExtra("file"));
        assertTrue(page(TestApp.start(WebViewActivity.class, next)).length() > 0);
    }

    @Test
    public void helpShowsItsPageAndItsNextIconTheIntroduction() {
        TestApp.launch();
        Context ctx = TestApp.context();
        WebViewActivity help = TestApp.start(WebViewActivity.class, WebViewActivity.createIntent(ctx,
                ctx.getString(R.string.ja_helpTitle), "help_ja.html", WebViewActivity.MODE_HELP));
        String html = page(help);
        // Checks that the page's placeholders were all filled in before the page was loaded.
        assertFalse(html.contains("{SOCIETY_TITLE}") || html.contains("{INTERNET_MESSAGE}") || html.contains("FONTSIZE"));

        View next = help.findViewById(R.id.headerrighticon);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        Intent intro = shadowOf(help).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), intro.getComponent().getClassName());
        IntroductionActivity introduction = TestApp.start(IntroductionActivity.class, intro);
        introduction.findViewById(R.id.centerButton).performClick();
        assertTrue(introduction.isFinishing());
        // opened from help (mode 2), it reports no result
        assertEquals(Activity.RESULT_CANCELED, shadowOf(introduction).getResultCode());
    }
}
