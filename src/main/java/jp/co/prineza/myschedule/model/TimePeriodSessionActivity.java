/*
 * Shows a screen with a fixed header that hosts one KaisaiSessionFragment, built from a nittei id
 * and a start and end time carried in the launching Intent. createIntent is the entry point: it
 * rejects empty times, passes both through CalendarUtils.convertTimeToZeroAdded and stores them
 * under the private extra keys that onCreate reads back. The fragment is added only on a fresh
 * start, so a recreated activity keeps the fragment the framework restores.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.prineza.myschedule.fragment.KaisaiSessionFragment;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class TimePeriodSessionActivity extends FragmentActivity {

    /**
     * These keys are private and shared by createIntent and onCreate, so other screens must build
     * the Intent through createIntent to be read correctly.
     */
    private static final String INTENT_NITTEI_ID = "nittei_id";
    private static final String INTENT_START_TIME = "start_time";
    private static final String INTENT_END_TIME = "end_time";

    /**
     * Returns null when StringUtils.isEmpty reports either time as empty, so callers must check
     * the result before passing it to startActivity.
     */
    public static Intent createIntent(Context context, int id, @NonNull CharSequence startTime, @NonNull CharSequence endTime) {
        if (StringUtils.isEmpty(startTime) ||  StringUtils.isEmpty(endTime)) {
            return null;
        }

        Intent intent = new Intent(context, TimePeriodSessionActivity.class);
        intent.putExtra(INTENT_START_TIME, CalendarUtils.convertTimeToZeroAdded(startTime));
        intent.putExtra(INTENT_END_TIME, CalendarUtils.convertTimeToZeroAdded(endTime));
        intent.putExtra(INTENT_NITTEI_ID, id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.time_period_kaisai_session_view);
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        setHeader();

        Intent intent = getIntent();

        // The default 1 applies only when the Intent carries no int extra under this key, as with
        // an Intent not built by createIntent.
        int niitteiId = intent.getIntExtra(INTENT_NITTEI_ID, 1);
        CharSequence startTime = intent.getCharSequenceExtra(INTENT_START_TIME);
        CharSequence endTime = intent.getCharSequenceExtra(INTENT_END_TIME);

        // When either time is missing, the container stays empty. When savedInstanceState is
        // present, the FragmentManager restores the tagged fragment itself, and adding it again
        // here would stack a second copy.
        if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime) && savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            KaisaiSessionFragment fragment = KaisaiSessionFragment.newInstance(niitteiId, startTime, endTime);
            ft.add(R.id.fragment_container, fragment, "KaisaiSessionFragment");
            ft.commit();
        }
    }

    /**
     * Each view is null-checked, so the header still works in a layout that lacks any of them;
     * INVISIBLE keeps the right icon's space so the title stays in place.
     */
    private void setHeader() {
        ImageView leftBtn = (ImageView)findViewById(R.id.headerlefticon);
        if (leftBtn != null) {
            MyResources.setHomeIconClick(this, leftBtn);
        }
        TextView centerView = (TextView) findViewById(R.id.headertitle);
        if (centerView != null) {
            centerView.setText(ResourceConverter.convertId(R.string.ja_sameTimePeriodSession));
        }

        View rightBtn = (View) findViewById(R.id.headerrighticon);
        if (rightBtn != null) {
            rightBtn.setVisibility(View.INVISIBLE);
        }
    }
}
