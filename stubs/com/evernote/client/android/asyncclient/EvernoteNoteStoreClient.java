// Stand-in for the Evernote Android SDK's EvernoteNoteStoreClient (the SDK and the Evernote service are not to be
// had): a note store in memory. It keeps the notebooks handed to it (addNotebook) and the notes the app creates;
// the answers come on the main thread, as the SDK's do. The edam types are the served evernote-api ones.
package com.evernote.client.android.asyncclient;

import android.os.Handler;
import android.os.Looper;

import com.evernote.client.android.EvernoteSession;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EvernoteNoteStoreClient {

	private final EvernoteSession mSession;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<Notebook> mNotebooks = new ArrayList<Notebook>();
	private final List<Note> mNotes = new ArrayList<Note>();

	public EvernoteNoteStoreClient(EvernoteSession session) {
		mSession = session;
	}

	public void listNotebooksAsync(final EvernoteCallback<List<Notebook>> callback) {
		final Exception error = checkLoggedIn();
		final List<Notebook> notebooks = new ArrayList<Notebook>();
		synchronized (this) {
			for (Notebook notebook : mNotebooks) {
				notebooks.add(new Notebook(notebook));
			}
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error != null) callback.onException(error);
				else callback.onSuccess(notebooks);
			}
		});
	}

	/**
	 * Stores a copy of the note with a new guid and creation time. A note without a notebook goes to the default
	 * notebook; a notebook guid that the store does not hold is an error.
	 */
	public void createNoteAsync(Note note, final EvernoteCallback<Note> callback) {
		Exception error = checkLoggedIn();
		Note created = null;
		if (error == null && note == null) {
			error = new IllegalArgumentException("note is null");
		}
		if (error == null) {
			synchronized (this) {
				String notebookGuid = note.isSetNotebookGuid() ? note.getNotebookGuid() : null;
				Notebook notebook = null;
				for (Notebook nb : mNotebooks) {
					if (notebookGuid == null ? nb.isDefaultNotebook() : notebookGuid.equals(nb.getGuid())) {
						notebook = nb;
						break;
					}
				}
				if (notebookGuid != null && notebook == null) {
					error = new Exception("Notebook.guid not found: " + notebookGuid);
				} else {
					created = new Note(note);
					created.setGuid(UUID.randomUUID().toString());
					created.setCreated(System.currentTimeMillis());
					if (notebook != null) created.setNotebookGuid(notebook.getGuid());
					mNotes.add(created);
				}
			}
		}
		final Exception resultError = error;
		final Note result = created;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (resultError != null) callback.onException(resultError);
				else callback.onSuccess(result);
			}
		});
	}

	// ---- the service side of the stand-in ----

	/** A notebook of the signed-in account. */
	public synchronized void addNotebook(Notebook notebook) {
		mNotebooks.add(new Notebook(notebook));
	}

	/** The notes created so far, oldest first. */
	public synchronized List<Note> getNotes() {
		return new ArrayList<Note>(mNotes);
	}

	private Exception checkLoggedIn() {
		return mSession.isLoggedIn() ? null : new IllegalStateException("not logged in to Evernote");
	}
}
