/*
 * Creates the Evernote session once, when the application process starts and before any activity
 * runs.
 */
package jp.co.prineza.myschedule.model;

import android.app.Application;

public class MyScheduleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Evernoteセッションの作成
        EvernoteHelper.createEvernoteSession(this);
    }

}
