/*
 * Binds a list of KaisaiSessionListItemDto rows to three row layouts chosen by each item's type:
 * date separators, selectable session rows and plain message rows. Session rows get a font-scaled
 * icon, the time and the title as plain text. They then show either a bookmark icon loaded off the
 * UI thread or, in QA mode, a QA or tweet button. The bookmark load pairs a BookmarkIconAsyncTask
 * with an AsyncDrawable placed in the row's ImageView, and the task paints its result only if that
 * drawable still points to it. The icon size is cached until notifyDataSetChanged clears it.
 */
package jp.co.prineza.myschedule.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.co.prineza.myschedule.dto.KaisaiSessionListItemDto;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;

public class KaisaiSessionAdapter extends ArrayAdapter<KaisaiSessionListItemDto> {
    private LayoutInflater mInflater;

    /**
     * Reads one session's bookmark status from the database in the background and turns it into an
     * icon bitmap, or null when there is none.
     */
    private static class BookmarkIconAsyncTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * Held weakly so a queued task does not keep a scrolled-away or destroyed row view alive.
         */
        private final WeakReference<ImageView> mIVReference;
        /**
         * Set to null once the result is delivered or the task is cancelled, which drops the
         * task's reference to the context.
         */
        private Context mContext;

        public BookmarkIconAsyncTask(Context context, @NonNull ImageView imageView) {
            mIVReference = new WeakReference<>(imageView);
            mContext = context;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap bitmap = null;
            // Expects exactly one argument, the session id; a call with no argument throws here.
            int sessionId = params[0];

            // A new helper is created for each task and closed below once a database was obtained,
            // so each lookup opens and releases its own connection.
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(mContext);
            SQLiteDatabase mDB = null;

            try {
                mDB = helper.getReadableDatabase();
                // Status 0 gives no icon, 1 the partial bookmark image and any other value, such
                // as 2, the full bookmark image; the decoding runs here, off the UI thread.
                switch (Bookmark.bookmarkStatus(sessionId, mDB)) {
                    case 0:
                        bitmap = null;
                        break;
                    case 1:
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bookmark_part);
                        break;
                    default:
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bookmark);
                        break;
                }
            }
            finally {
                if (mDB != null) {
                    helper.close();
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task hands its result to onCancelled, which only clears the context, so
            // nothing is drawn.
            if (isCancelled()) {
                onCancelled(bitmap);
            }
            else {
                if (mIVReference != null) {
                    ImageView imageView = mIVReference.get();
                    // Compares against the task stored in the view's current AsyncDrawable. If
                    // getView has since rebound this row to another session, a newer task is
                    // stored there and this stale result is ignored.
                    final BookmarkIconAsyncTask bookmarkIconAsyncTask = getBookmarkIconAsyncTask(imageView);
                    if (this == bookmarkIconAsyncTask) {
                        if (imageView != null) {
                            // A null bitmap means status 0, so the icon is removed from the layout
                            // rather than left blank.
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                imageView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                mContext = null;
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            mContext = null;
        }

        /**
         * Returns the task attached to the view's current drawable, or null when the view is gone
         * or its drawable is not an AsyncDrawable, for example after a delivered result has
         * replaced it with a plain bitmap.
         */
        private static BookmarkIconAsyncTask getBookmarkIconAsyncTask(ImageView imageView) {
            if (imageView != null) {
                final Drawable drawable = imageView.getDrawable();
                if (drawable instanceof AsyncDrawable) {
                    final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                    return asyncDrawable.getBookmarkIconAsyncTask();
                }
            }
            return null;
        }
    }

    /**
     * Placeholder image put into the bookmark view while its task runs. It shows the previous
     * bitmap and weakly records which task currently owns the view.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BookmarkIconAsyncTask> mBookmarkTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BookmarkIconAsyncTask bookmarkIconTask) {
            super(res, bitmap);
            mBookmarkTaskReference = new WeakReference<>(bookmarkIconTask);
        }

        public BookmarkIconAsyncTask getBookmarkIconAsyncTask() {
            return mBookmarkTaskReference != null ? mBookmarkTaskReference.get() : null;
        }
    }

    private class SeparatorViewHolder {
        TextView date;
    }

    private class ContentViewHolder {
        ImageView bookmark;
        ImageView sessionIcon;
        TextView session;
        TextView time;
        ImageView qaImageVIew;
        RelativeLayout sessionLayout;
    }

    private class MessageViewHolder {
        TextView text;
    }

    /**
     * When true, rows show QA or tweet buttons, and the bookmark view is hidden and never loaded.
     */
    private boolean mIsQAGakkai;

    /**
     * Icon edge length and right margin cached from the font size. A size of 0 means not yet
     * computed.
     */
    private int mSessionIconSize;
    private int mSessionIconRightMargin;

    public KaisaiSessionAdapter(Context context, List<KaisaiSessionListItemDto> dtos, boolean isQAGakkai) {
        super(context, R.layout.kaisai_session_text_list_row, dtos);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIsQAGakkai = isQAGakkai;

        mSessionIconSize = 0;
        mSessionIconRightMargin = 0;
    }

    /**
     * ListView requires every value returned by getItemViewType to lie below this count, so item
     * types must stay within 0 to 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getContentType(position);
    }

    /**
     * Only session rows (type 1) can be selected; separators and message rows are disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        int type = getContentType(position);
        return (type == 1);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;

        Context context = getContext();
        float fontSize = MyFontSize.getFontSize(context);

        KaisaiSessionListItemDto item = getItem(position); // prepare data

        // content type: 0 = separator, 1 = session, 2 = message
        switch (getContentType(position)) {
            case 0: {
                SeparatorViewHolder sHolder;
                // Each type inflates its own layout and holder. Because getItemViewType keeps the
                // types apart, a recycled convertView always carries the matching holder class.
                if (v == null) {
                    v = mInflater.inflate(R.layout.kaisai_session_group_list_row, null);
                    sHolder = new SeparatorViewHolder();

                    sHolder.date = (TextView) v.findViewById(R.id.date);
                    v.setTag(sHolder);
                }
                else {
                    sHolder = (SeparatorViewHolder) v.getTag();
                }

                sHolder.date.setTextSize(fontSize);
                sHolder.date.setText(item.getTitle());
                break;
            }

            case 1: {
                ContentViewHolder cHolder;
                if (v == null) {
                    v = mInflater.inflate(R.layout.kaisai_session_list_row, null);
                    cHolder = new ContentViewHolder();

                    ImageView iView = (ImageView) v.findViewById(R.id.bookmark);
                    // Hidden once at inflation. Since mIsQAGakkai is fixed for the adapter, every
                    // reused session row keeps the bookmark hidden.
                    if (mIsQAGakkai) {
                        iView.setVisibility(View.GONE);
                    }
                    cHolder.bookmark = iView;
                    cHolder.sessionIcon = (ImageView) v.findViewById(R.id.sessionIcon);
                    cHolder.session = (TextView) v.findViewById(R.id.session);
                    cHolder.time = (TextView) v.findViewById(R.id.time);
                    cHolder.qaImageVIew = (ImageView) v.findViewById(R.id.qaImageVIew);
                    cHolder.sessionLayout = (RelativeLayout) v.findViewById(R.id.sessionLayout);

                    v.setTag(cHolder);
                }
                else {
                    cHolder = (ContentViewHolder) v.getTag();
                }

                // sessionIcon
                cHolder.sessionIcon.setImageResource(R.drawable.session);
                setSessionIconSize(cHolder.sessionIcon, fontSize);

                // time
                cHolder.time.setText(item.getTime());
                cHolder.time.setTextSize(fontSize);

                // session
                cHolder.session.setText(Common.toPlainText(item.getTitle()));
                cHolder.session.setTextSize(fontSize);

                // bookmark
                if (!mIsQAGakkai) {
                    Bitmap bitmap = null;
                    // Reuses whatever bitmap the view already shows as the placeholder, so a
                    // recycled row keeps an icon on screen until the new status arrives instead of
                    // going empty.
                    Drawable drawable = cHolder.bookmark.getDrawable();
                    if (drawable != null) {
                        if (drawable instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) drawable).getBitmap();
                        }
                    }

                    // A new task is created for each bind. Installing its AsyncDrawable before
                    // execute makes it the view's current owner, so any earlier task for this view
                    // discards its result.
                    BookmarkIconAsyncTask task = new BookmarkIconAsyncTask(context, cHolder.bookmark);
                    AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), bitmap, task);
                    cHolder.bookmark.setImageDrawable(asyncDrawable);
                    task.execute(item.getSessionId());

                    // The QA button is never shown outside QA mode.
                    cHolder.qaImageVIew.setVisibility(View.GONE);
                }
                else {
                    int qaType = item.getQAId();
                    // qaType 1 shows the QA button and 2 the tweet button. Any other value hides
                    // the button with INVISIBLE, which keeps its space in the row.
                    if ((qaType == 1) || (qaType == 2)) {
                        cHolder.qaImageVIew.setImageResource((qaType == 1) ? R.drawable.ic_qa_selector : R.drawable.ic_tweet_btn_selector);
                        cHolder.qaImageVIew.setVisibility(View.VISIBLE);
                        // The session id travels in the view's tag, so the click reads the id of
                        // whatever row the view currently shows. Setting a new listener on each
                        // bind replaces the old one.
                        cHolder.qaImageVIew.setTag(item.getSessionId());
                        cHolder.qaImageVIew.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getTag() instanceof Integer) {
                                    onClickQAIcon((ImageView) v, (Integer) v.getTag());
                                }
                            }
                        });
                    }
                    else {
                        cHolder.qaImageVIew.setVisibility(View.INVISIBLE);
                    }
                }

                break;
            }

            case 2: {
                MessageViewHolder mHolder;
                if (v == null) {
                    v = mInflater.inflate(R.layout.kaisai_session_text_list_row, null);
                    mHolder = new MessageViewHolder();

                    mHolder.text = (TextView) v.findViewById(R.id.text);
                    v.setTag(mHolder);
                }
                else {
                    mHolder = (MessageViewHolder) v.getTag();
                }

                mHolder.text.setText(item.getTitle());
                mHolder.text.setTextSize(fontSize);
                break;
            }
        }

        return v;
    }

    // データ再読み込み
    @Override
    public void notifyDataSetChanged() {
        // Forces setSessionIconSize to recompute the icon size and margin from the font size on
        // the next bind.
        mSessionIconSize = 0;

        super.notifyDataSetChanged();
    }

    // QA ACTION
    protected void onClickQAIcon(ImageView iv, int sessionId) {
    }

    /**
     * Takes the type straight from the item; a null item counts as a message row (2).
     */
    private int getContentType(int position) {
        KaisaiSessionListItemDto item = getItem(position);
        return item != null ? item.getType() : 2;
    }

    /**
     * Computes the size once and then reuses it. For fontSize 16 the edge is Common.pixelToDip(16)
     * and the right margin Common.pixelToDip(8), both cast to int.
     */
    private void setSessionIconSize(ImageView iconView, float fontSize) {
        if (iconView != null) {
            Context context = getContext();

            if (mSessionIconSize == 0) {
                mSessionIconSize = (int) Common.pixelToDip((int)fontSize, context);
                mSessionIconRightMargin = (int) Common.pixelToDip((int)(fontSize - 8), context);
            }

            // The cast requires the icon's layout parameters to be LinearLayout ones. A view
            // without any parameters gets new ones of the cached size.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconView.getLayoutParams();

            if (lp == null) {
                lp = new LinearLayout.LayoutParams(mSessionIconSize, mSessionIconSize);
                iconView.setLayoutParams(lp);
            }
            else {
                lp.width = mSessionIconSize;
                lp.height = mSessionIconSize;
            }

            // Margin and vertical centring are set in both cases, because the parameter object is
            // the one the view holds.
            lp.rightMargin = mSessionIconRightMargin;
            lp.gravity = Gravity.CENTER_VERTICAL;
        }
    }
}
