package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyListScratchTest {
    @Test
    public void scratch() throws Exception {
        MainActivity main = TestApp.launch();
        main.getTabHost().setCurrentTab(4);
        TestApp.waitFor(() -> true, 0);
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        System.out.println("TAB " + tab);
        System.out.println(TestApp.texts(tab.getWindow().getDecorView()));
        ListView lv = (ListView) tab.findViewById(R.id.menulist);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            lv.performItemClick(null, i, i);
            Intent it = shadowOf(tab).getNextStartedActivity();
            if (it == null) it = shadowOf(main).getNextStartedActivity();
            System.out.println("ROW " + i + " -> " + it);
            if (it == null) continue;
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
                Activity a = TestApp.start(cls, it);
                TestApp.waitFor(() -> true, 0);
                System.out.println(TestApp.texts(a.getWindow().getDecorView()));
            } catch (Throwable t) { t.printStackTrace(System.out); }
        }
    }
}
