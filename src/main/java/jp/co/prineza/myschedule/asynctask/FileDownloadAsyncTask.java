/*
 * Downloads a remote URI into a local file through HttpUtils.downloadToFile and returns a Tuple3
 * of status code, message and result URI. The pre, post and cancel callbacks forward to the
 * OnFileDownloadListener when one is set, and the last two then drop the listener and context.
 * Subclasses choose their own destination and call this doInBackground with a source and a
 * destination URI, using getContext while the task runs.
 */
package jp.co.prineza.myschedule.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.TransferStreamInterface;

/**
 * Represents an asynchronous task used to download a file.
 */
public class FileDownloadAsyncTask extends AsyncTask<Uri, Void, Tuple3<Integer, String, Uri>> {
    // return codes of this task
    public static final int OK = 0;            // success
    public static final int ERROR_TIMEOUT = 1;               // socket timeout error
    public static final int ERROR_EXCEPTION = -2;               // IOException
    public static final int ERROR_INNER = -3;              // logic error

    private Context mContext;
    private OnFileDownloadListener mListener;

    public FileDownloadAsyncTask(Context context, OnFileDownloadListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setListener(OnFileDownloadListener listener) {
        try {
            mListener = listener;
        } catch (ClassCastException e) {
            mListener = null;
        }
    }

    /**
     * True while PENDING or RUNNING; AsyncTask marks the task FINISHED only after onPostExecute or
     * onCancelled has run.
     */
    public boolean isRunning() {
        return getStatus() != Status.FINISHED;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onPreExecuteDownload();
        }
    }

    @Override
    protected Tuple3<Integer, String, Uri> doInBackground(Uri... params) {
        Tuple3<Integer, String, Uri> result;

        // Both a source and a destination are required; any missing or invalid input yields
        // ERROR_INNER with an empty message and a null URI.
        if (params.length < 2) {
            result = Tuple3.of(ERROR_INNER, "", null);
        } else {
            Uri srcUri = params[0];
            if (srcUri == null || !Common.hasProtocol(srcUri.getScheme())) {
                result = Tuple3.of(ERROR_INNER, "", null);
            } else {
                Uri destUri = params[1];
                // Only file: destinations are accepted, because the path is opened directly as a
                // java.io.File.
                if (destUri == null || !"file".equals(destUri.getScheme())) {
                    result = Tuple3.of(ERROR_INNER, "", null);
                } else {
                    File downFile = new File(destUri.getPath());
                    try {
                        // The callback copies in 1024-byte chunks and stops early on cancellation,
                        // which can leave a partial file for the cancellation check below to
                        // delete. A return of -1 from downloadToFile counts as failure, and the
                        // file is removed.
                        if (HttpUtils.downloadToFile(srcUri.toString(), downFile, new TransferStreamInterface() {
                            @Override
                            public void transferStream(InputStream is, OutputStream os) throws IOException {
                                if (is == null || os == null) {
                                    throw new IOException();
                                }
                                int len;
                                final int BUFF_SIZE = 1024;
                                byte[] buff = new byte[BUFF_SIZE];
                                while(true) {
                                    if ((len = is.read(buff)) == -1) {
                                        break;
                                    } else {
                                        os.write(buff, 0, len);
                                    }
                                    // Checked after each chunk is written, so a cancelled task
                                    // stops copying without reading to the end of the stream.
                                    if (isCancelled()) {
                                        break;
                                    }
                                }
                            }
                        }) == -1) {
                            FileUtils.deleteFile(downFile);
                            result = Tuple3.of(ERROR_INNER, "", null);
                            return result;
                        }
                    } catch (SocketTimeoutException ste) {
                        FileUtils.deleteFile(downFile);
                        result = Tuple3.of(ERROR_TIMEOUT, ste.getMessage(), null);
                        return result;
                    } catch (IOException e) {
                        FileUtils.deleteFile(downFile);
                        result = Tuple3.of(ERROR_EXCEPTION, e.getMessage(), null);
                        return result;
                    }

                    // After cancellation the file is deleted and OK is returned with a null URI;
                    // AsyncTask delivers this to onCancelled rather than onPostExecute.
                    if (isCancelled()) {
                        FileUtils.deleteFile(downFile);
                        result = Tuple3.of(OK, "", null);
                    } else {
                        result = Tuple3.of(OK, "", destUri);
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Tuple3<Integer, String, Uri> result) {
        if (mListener != null) {
            mListener.onPostExecuteDownload(result);
        }
        finishAsyncTask();
    }

    @Override
    protected void onCancelled(Tuple3<Integer, String, Uri> result) {
        if (mListener != null) {
            mListener.onCancelledDownload(result);
        }
        finishAsyncTask();
    }

    /**
     * After this, getContext returns null, so it must not be used once the task has ended.
     */
    private void finishAsyncTask() {
        mListener = null;
        mContext = null;
    }
}
