// Stand-in for the Evernote Android SDK's client factory (not to be had): hands out the session's one in-memory
// note store.
package com.evernote.client.android;

import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;

public class EvernoteClientFactory {

	private final EvernoteNoteStoreClient mNoteStoreClient;

	EvernoteClientFactory(EvernoteSession session) {
		mNoteStoreClient = new EvernoteNoteStoreClient(session);
	}

	public EvernoteNoteStoreClient getNoteStoreClient() {
		return mNoteStoreClient;
	}
}
