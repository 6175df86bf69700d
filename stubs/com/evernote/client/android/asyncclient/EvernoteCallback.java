// Stand-in for the Evernote Android SDK's EvernoteCallback (not to be had): the answer of an asynchronous call.
package com.evernote.client.android.asyncclient;

public interface EvernoteCallback<T> {

	void onSuccess(T result);

	void onException(Exception exception);
}
