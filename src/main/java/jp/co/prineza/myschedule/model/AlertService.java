/*
 * Re-arms the reminder alarm for every active alert by joining trn_alerm with each session's day
 * and start time, then stops itself. Each alarm is set ten minutes before the session starts and
 * skipped when that moment has passed. It uses the same URI-keyed broadcast to
 * NotificationReceiver that Alert uses, so it replaces any alarm already set for that session.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * アラートの設定を再取得してセットするサービスクラス
 */
public class AlertService extends Service {

	@Override
	public int onStartCommand(Intent i, int flags, int startId)
	{
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase mDB = helper.getReadableDatabase();
		
		//アラートが登録されている講演すべてについて実際にアラートをセットしなおす
		String sql = "SELECT ta.fk_trn_session, mn.kaisaibi_naibu, ts.start_time FROM trn_alerm AS ta " +
					 "INNER JOIN trn_session AS ts ON ta.fk_trn_session = ts.pk_trn_session " +
					 "INNER JOIN mst_nittei AS mn ON ts.fk_mst_nittei = mn.pk_mst_nittei " +
					 "WHERE ta.deleted=0";
		// Alerts whose session or day has no match in the joins are left out, as are soft-deleted
		// ones.
		Cursor cursor = mDB.rawQuery(sql,null);
		while(cursor.moveToNext())
		{
			//開催映内日と開始時刻を取得
			int sessionId = cursor.getInt(0);
			String startDateStr = String.format("%s %s", cursor.getString(1),cursor.getString(2));

			//アラートをかける
			Calendar startCal = Calendar.getInstance();
			DateFormat dateParser1 = new SimpleDateFormat("yyyy/M/d H:mm");
			try
			{
				// If parsing fails, startCal keeps the current time, so the shifted time is past
				// and that session gets no alarm.
				startCal.setTime(dateParser1.parse(startDateStr));
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			startCal.add(Calendar.MINUTE, -10);
			
			Calendar nowCal = Calendar.getInstance();
			if(startCal.compareTo(nowCal)>=0){
				Intent intent = new Intent(getApplicationContext(),NotificationReceiver.class);
		    	intent.setData(Common.makeUri(sessionId));
		    	intent.putExtra(AlertShowActivity.KEY_SESSION_ID, sessionId);
		    	
		    	// Request code 0 with no flags, so an existing matching PendingIntent is reused
		    	// and its alarm is replaced rather than duplicated.
		    	PendingIntent sender  = PendingIntent.getBroadcast(getApplicationContext(),0,intent,0);
		    	AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    		AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(startCal.getTimeInMillis(),null);
		    		am.setAlarmClock(info, sender);
	            }else{
	            	am.set(AlarmManager.RTC_WAKEUP,startCal.getTimeInMillis(), sender);
	            }
			}
		}

		cursor.close();
		mDB.close();
		// The service ends after one pass; START_NOT_STICKY means the system does not restart it
		// if it is killed before then.
		stopSelf();
	  
	  return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		// Binding is not supported; returning null refuses all clients.
		return null;
	}

}
