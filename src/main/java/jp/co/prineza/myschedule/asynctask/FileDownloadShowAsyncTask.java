/*
 * Downloads a remote URI into a cleaned shared-files location that FileUtils derives from the
 * source URI. The transfer itself is delegated to FileDownloadAsyncTask.doInBackground with that
 * file's URI.
 */
package jp.co.prineza.myschedule.asynctask;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.util.FileUtils;

/**
 * Represents an asynchronous task used to download a file.
 */
public class FileDownloadShowAsyncTask extends FileDownloadAsyncTask {

    public FileDownloadShowAsyncTask(Context context, OnFileDownloadListener listener) {
        super(context, listener);
    }

    @Override
    protected Tuple3<Integer, String, Uri> doInBackground(Uri... params) {
        Tuple3<Integer, String, Uri> result;

        // Only the source URI is needed because the destination is computed here, so a single
        // parameter is enough.
        if (params.length < 1) {
            result = Tuple3.of(ERROR_INNER, "", null);
        } else {
            Uri srcUri = params[0];
            if (srcUri == null || !Common.hasProtocol(srcUri.getScheme())) {
                result = Tuple3.of(ERROR_INNER, "", null);
            } else {
                try {
                    // A null file from FileUtils becomes ERROR_INNER, and an IOException while
                    // resolving it becomes ERROR_EXCEPTION with its message. Results of the
                    // download itself come back unchanged from the parent.
                    File destFile = FileUtils.getFileFromUriInSharedFilesCleaned(getContext(), srcUri);
                    if (destFile != null) {
                        Uri destUri = Uri.fromFile(FileUtils.getFileFromUriInSharedFilesCleaned(getContext(), srcUri));
                        result = super.doInBackground(srcUri, destUri);
                    } else {
                        result = Tuple3.of(ERROR_INNER, "", null);
                    }
                } catch (IOException e) {
                    result = Tuple3.of(ERROR_EXCEPTION, e.getMessage(), null);
                }
            }
        }
        return result;
    }
}
