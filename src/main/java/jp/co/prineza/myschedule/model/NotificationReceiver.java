/*
 * Handles a broadcast by posting a sound-and-vibrate notification about a session. The session id
 * and language come from the intent extras, with defaults when there are none. Tapping the
 * notification opens AlertShowActivity on top of its parent back stack, and it carries the same
 * session id and language.
 */
package jp.co.prineza.myschedule.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import jp.co.prineza.myschedule.R;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Runs before LANGUAGE_MODE is read below, so the fallback language follows the stored
		// preference.
		ResourceConverter.forceSetLanguageFromPreferences(ctx);
		Intent notificationIntent = new Intent(ctx, AlertShowActivity.class);
		int sessionId = ResourceConverter.convertId(R.string.ja_app_name);
		int sessionLanguage = ResourceConverter.LANGUAGE_MODE;
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			// If extras exist but lack sessionId, Bundle returns 0, which replaces the fallback
			// id.
			sessionId = bundle.getInt("sessionId");
			sessionLanguage = bundle.getInt("sessionLanguage",
					ResourceConverter.LANGUAGE_MODE);
		}
		// A data URI per session makes the intents differ, so request code 0 with
		// FLAG_UPDATE_CURRENT does not overwrite another session's pending intent.
		notificationIntent.setData(Common.makeUri(sessionId));
		notificationIntent.putExtra("sessionId", sessionId);
		notificationIntent.putExtra("sessionLanguage", sessionLanguage);

		// バックスタックの追加
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
		stackBuilder.addParentStack(AlertShowActivity.class);
	    stackBuilder.addNextIntent(notificationIntent);

		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
			PendingIntent.FLAG_UPDATE_CURRENT);
		// A language value of 1 picks the ja-prefixed string, and any other value picks the plain
		// one.
		String text = ctx
				.getString((sessionLanguage == 1) ? R.string.ja_ItWillBeStartSessionAfterTenMinutes
						: R.string.ItWillBeStartSessionAfterTenMinutes);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				ctx)
				.setSmallIcon(R.drawable.notification)
				.setContentTitle(
						ctx.getString(ResourceConverter
								.convertId(R.string.ja_icon_name)))
				.setContentText(text).setContentIntent(pendingIntent)
				.setTicker(text).setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setAutoCancel(true);

		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Keying by sessionId makes a repeat alert for one session replace the earlier one, while
		// different sessions stack.
		nm.notify(sessionId, builder.build());
	}

}
