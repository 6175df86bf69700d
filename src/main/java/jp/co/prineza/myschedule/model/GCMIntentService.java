/*
 * Turns incoming push messages into status-bar notifications. onMessage reads the message text and
 * an optional numeric page id from the intent extras, then hands them to sendMessage. sendMessage
 * opens the news list when there is no id and the detail screen otherwise. It posts a notification
 * whose id equals that news id. The registration and error callbacks do nothing.
 */
package jp.co.prineza.myschedule.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class GCMIntentService extends GCMBaseIntentService {


    /**
     * Extra key under which the detail screen receives the news id.
     */
    public static String INTENT_NEWS_ID = "news_id";
    /**
     * Marks a message without a usable page id. It is also the notification id and PendingIntent
     * request code for such messages, so each new one replaces the previous list notification.
     */
    private int NO_ID = Integer.MAX_VALUE;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    public void onRegistered(Context context, String s) {

    }

    @Override
    protected void onUnregistered(Context context, String s) {
    }

    @Override
    public void onError(Context context, String s) {

    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        // Messages from the instance ID service are not news notifications
        String from = intent.getStringExtra("from");
        // Only messages whose sender does not contain the instance ID path reach the notification
        // code.
        if(from == null || !from.contains("google.com/iid")) {

        String  message = intent.getStringExtra("message");
        if (message == null)
            message ="";

        // A missing, empty or non-numeric page_id falls back to NO_ID: "12" gives 12, while "abc"
        // gives NO_ID.
        int id = NO_ID;
        try {
            String idstr = intent.getStringExtra("page_id");
            if(idstr != null && !idstr.isEmpty())
                id = Integer.parseInt(idstr);
        } catch (NumberFormatException e) {
            id = NO_ID;
        }
        sendMessage(message, id);
        }

    }


    private void sendMessage(String  message, int newsId) {
        Context context = getApplicationContext();
        // The language mode is refreshed from preferences before convertId is used for the title
        // below.
        ResourceConverter.LANGUAGE_MODE = ResourceConverter.getLanguageFromPreferences(context);

        PendingIntent contentIntent = null;
        Intent intent = null;

        if(newsId == NO_ID)
            intent = new Intent(context, WhatsNewActivity.class);
        else {
            intent = new Intent(context, WhatsNewDetailActivity.class);
            intent.putExtra(INTENT_NEWS_ID, newsId); }
        // The news id is the request code, so each news item gets its own PendingIntent; with
        // flags 0, an existing one with the same code and target is reused as is.
        contentIntent = PendingIntent.getActivity(context, newsId, intent, 0);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ms_icon)
                .setContentTitle(getString(ResourceConverter.convertId(R.string.ja_icon_name)))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the news id replaces any notification already shown for the same item instead of
        // stacking duplicates.
        mNotificationManager.notify(newsId, mBuilder.build());
    }


}
