/*
 * Routes push broadcasts to GCMIntentService by returning its canonical class name to the GCM
 * library.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMMyScheduleReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getCanonicalName();
    }

}
