// Stand-in for the Evernote Android SDK's EvernoteLoginFragment (not to be had): only its result callback, which
// the stand-in EvernoteSession.authenticate answers.
package com.evernote.client.android.login;

public class EvernoteLoginFragment {

	public interface ResultCallback {
		void onLoginFinished(boolean successful);
	}

	private EvernoteLoginFragment() {
	}
}
