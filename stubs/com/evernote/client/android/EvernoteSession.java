// Stand-in for the Evernote Android SDK's EvernoteSession (the SDK and the Evernote service are not to be had):
// a session whose sign-in answers at once through the activity's EvernoteLoginFragment.ResultCallback and whose
// note store keeps notebooks and notes in memory. The sign-in state is kept in preferences, like the SDK's token.
package com.evernote.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.evernote.client.android.login.EvernoteLoginFragment;

public class EvernoteSession {

	public enum EvernoteService {
		SANDBOX,
		PRODUCTION
	}

	private static final String PREFERENCES = "evernote_session";
	private static final String KEY_LOGGED_IN = "logged_in";

	private static EvernoteSession sInstance;

	private final Context mContext;
	private final String mConsumerKey;
	private final EvernoteService mService;
	private final EvernoteClientFactory mClientFactory;

	private EvernoteSession(Context context, String consumerKey, EvernoteService service) {
		mContext = context.getApplicationContext();
		mConsumerKey = consumerKey;
		mService = service;
		mClientFactory = new EvernoteClientFactory(this);
	}

	/** The session made the singleton with asSingleton(), or null before that. */
	public static EvernoteSession getInstance() {
		return sInstance;
	}

	public EvernoteSession asSingleton() {
		sInstance = this;
		return this;
	}

	public EvernoteClientFactory getEvernoteClientFactory() {
		return mClientFactory;
	}

	public boolean isLoggedIn() {
		return getPreferences().getBoolean(KEY_LOGGED_IN, false);
	}

	/**
	 * Signs in. The stand-in service accepts the sign-in and, like the SDK's login screen, answers the activity
	 * through its EvernoteLoginFragment.ResultCallback on the main thread.
	 */
	public void authenticate(final FragmentActivity activity) {
		getPreferences().edit().putBoolean(KEY_LOGGED_IN, true).commit();
		if (activity instanceof EvernoteLoginFragment.ResultCallback) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					((EvernoteLoginFragment.ResultCallback) activity).onLoginFinished(true);
				}
			});
		}
	}

	public boolean logOut() {
		if (!isLoggedIn()) return false;
		getPreferences().edit().putBoolean(KEY_LOGGED_IN, false).commit();
		return true;
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static class Builder {

		private final Context mContext;
		private EvernoteService mService = EvernoteService.SANDBOX;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setEvernoteService(EvernoteService service) {
			mService = service;
			return this;
		}

		public EvernoteSession build(String consumerKey, String consumerSecret) {
			return new EvernoteSession(mContext, consumerKey, mService);
		}
	}
}
