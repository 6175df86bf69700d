/*
 * Runs Evernote requests for the host activity from a retained fragment: either fetching the
 * notebook list or uploading a list of memo strings as notes, one after another. Both operations
 * share mIsRunning, so only one can be underway at a time. createNotesAsync stores the list, the
 * target notebook and a cursor, mSentCount. createNotes then sends one note, and its success
 * callback calls createNotes again for the next index until the list is used up. cancel() only
 * raises a flag that the next Evernote callback reads; that callback then resets the state without
 * notifying anyone.
 */
package jp.co.prineza.myschedule.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.evernote.client.android.asyncclient.EvernoteCallback;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;

import java.util.List;

import jp.co.prineza.myschedule.model.EvernoteHelper;

@SuppressWarnings("unused")
public class EvernoteMLRFragment extends Fragment {
	public static final String TAG = "evernote_ml_r_fragment";

	/**
	 * Return codes of the two async starters: NOT_SEND for a null or empty memo list, OK once a
	 * request has been issued, and SENDING when one is already in progress.
	 */
	public static final int NOT_SEND = -1;
	public static final int OK = 0;
	public static final int SENDING = 1;

	private EvernoteNotebookCallback mNotebookCallback;		// ノートブックリスト取得時
	private EvernoteCreateNoteCallback mCreateNoteCallback;	// ノート作成時
	
	private List<String> mSendMemoList;		// 送信メモ用リスト
	/**
	 * Index of the next memo to send in mSendMemoList; it also counts skipped memos, so the upload
	 * ends when it reaches the list size.
	 */
	private int mSentCount = 0;				// 送信済みメモ数
	private String mNotebookGUID;			// 送信先ノートブックGUID
	/**
	 * Reused across notes: createNotes empties it before handing it to EvernoteHelper.createNote,
	 * and finishCreateNotes drops it.
	 */
	private StringBuilder mWork;			// 送信メモ作成用StringBuilder
	private boolean mIsRunning = false;		// 処理動作中か？
	private boolean mIsCancelled = false;	// 処理キャンセルされたか？ 

	private Context mContext;				// メモ送信用メソッド実行用コンテキスト

	public static EvernoteMLRFragment newInstance() {
		return new EvernoteMLRFragment();
	}

	public EvernoteMLRFragment() { }

	public interface EvernoteNotebookCallback {
		void onSuccessNB(List<Notebook> notebookList);
		void onExceptionNB(Exception e);
	}
	public interface EvernoteCreateNoteCallback {
		void onSuccessCN();
		void onExceptionCN(Exception e);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Keeps this instance, and so any upload in progress, across activity recreation; the
		// callbacks are rebound in onActivityCreated.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
		try {
			// The activity may implement either interface, both or neither; a failed cast leaves
			// that callback null, and its results are dropped.
			mNotebookCallback = (EvernoteNotebookCallback) getActivity();
		} catch (ClassCastException e) {
			mNotebookCallback = null;
		}
		try {
			mCreateNoteCallback = (EvernoteCreateNoteCallback) getActivity();
		} catch (ClassCastException e) {
			mCreateNoteCallback = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// While detached, Evernote callbacks still update the state but notify nobody, so a
		// detached activity is never called.
		mNotebookCallback = null;
		mCreateNoteCallback = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearAll();
	}
	
	/**
	 * Does not stop a request already sent; the flag is read in the next Evernote callback, which
	 * then resets state instead of reporting.
	 */
	public void cancel() {
		mIsCancelled = true;
	}

	/**
	 * ノートブック一覧の取得
	 *
	 * @param context	Context
	 * @return int	処理結果
	 */
	public int getNotebookListAsync(Context context) {
		// Returns SENDING without touching any state while a list fetch or an upload is underway.
		if (mIsRunning == true) return SENDING;
		mIsRunning = true;
		mIsCancelled = false;
		
		EvernoteNoteStoreClient eClient = EvernoteHelper.getInstance(context)
				.getEvernoteClientFactory().getNoteStoreClient();
		
		eClient.listNotebooksAsync(new EvernoteCallback<List<Notebook>>() {
			@Override
			public void onSuccess(List<Notebook> notebooks) {
				// A cancelled fetch still frees the fragment for new work, but the notebooks are
				// not reported.
				if(mIsCancelled==true) {
					finishListNotebook();
					return;
				}
				if(mNotebookCallback!=null) {
					mNotebookCallback.onSuccessNB(notebooks);
				}
				finishListNotebook();
			}
			@Override
			public void onException(Exception e) {
				if(mIsCancelled==true) {
					finishListNotebook();
					return;
				}
				if(mNotebookCallback!=null) {
					mNotebookCallback.onExceptionNB(e);
				}
				finishListNotebook();
			}});
		return OK;
	}

	/**
	 * Evernoteにメモを追加する。
	 *
	 * @param context	Context
	 * @param memoList	送信メモ
	 * @param notebookGuid	notebookGUID(既定のときnull)
	 * @return int	処理結果
	 */
	public int createNotesAsync(Context context, List<String> memoList,
			@Nullable String notebookGuid) {
		mContext = context;
		
		if (mIsRunning == true) return SENDING;
		// Checked after the running test, so a busy fragment reports SENDING even for an empty
		// list.
		if (memoList==null || memoList.isEmpty()) return NOT_SEND;
		mIsRunning = true;
		mIsCancelled = false;

		mSendMemoList = memoList;
		mNotebookGUID = notebookGuid;
		mSentCount = 0;

		createNotes();

		return OK;
	}
	
	public boolean isRunning() {
		return mIsRunning;
	}

	private void createNotes() {
		if (mWork != null) mWork.delete(0, mWork.length());
		else mWork = new StringBuilder();
		
		// mSentCount is below the list size here, because createNotesAsync rejects empty lists and
		// each caller checks the size before calling again.
		String memo = mSendMemoList.get(mSentCount);

		Note evNote = EvernoteHelper.createNote(memo, mNotebookGUID, mWork);

		// A null note skips the memo without a request. For example, with three memos where the
		// second yields null, the count goes to 1 after the first send and to 2 by the skip; the
		// third send brings it to 3, which equals the size, so onSuccessCN is reported.
		if (evNote == null) {	// スキップ
			mSentCount++;
			if (mSendMemoList.size() <= mSentCount) {
				if (mCreateNoteCallback != null) mCreateNoteCallback.onSuccessCN();
				finishCreateNotes();
				return;
			}
			createNotes();
			return;
		}

		EvernoteNoteStoreClient nClient =
				EvernoteHelper.getNoteClient(mContext);

		// Each successful send triggers the next createNotes from this callback, so notes are
		// created one at a time in list order.
		nClient.createNoteAsync(evNote, new EvernoteCallback<Note>() {
			@Override
			public void onSuccess(Note note) {
				if (mIsCancelled==true) {
					finishCreateNotes();
					return;
				}
				if (mSendMemoList == null) return;
				
				mSentCount++;

				if (mSendMemoList.size() <= mSentCount) {
					if (mCreateNoteCallback != null) mCreateNoteCallback.onSuccessCN();
					finishCreateNotes();
					return;
				}
				createNotes();
			}
			@Override
			public void onException(Exception e) {
				if (mIsCancelled==true) {
					finishCreateNotes();
					return;
				}
				if (mSendMemoList == null) return;
				
				// The first failure stops the whole upload: memos after it are not sent, and the
				// sent count is not reported.
				if(mCreateNoteCallback!=null) {
					mCreateNoteCallback.onExceptionCN(e);
				}
				finishCreateNotes();
			}});
	}
	
	private void finishListNotebook() {
		mIsRunning = false;
		mIsCancelled = false;
	}

	/**
	 * Releases the context and memo list and clears both flags so a new request can start; the
	 * callbacks stay set.
	 */
	private void finishCreateNotes() {
		mContext = null;
		mSendMemoList = null;
		mNotebookGUID = null;
		mWork = null;
		mIsRunning = false;
		mIsCancelled = false;
	}
	
	/**
	 * Called from onDestroy, so a destroyed fragment holds neither the context nor any activity
	 * callback.
	 */
	private void clearAll() {
		finishCreateNotes();
		mCreateNoteCallback = null;
		mNotebookCallback = null;
	}
}
