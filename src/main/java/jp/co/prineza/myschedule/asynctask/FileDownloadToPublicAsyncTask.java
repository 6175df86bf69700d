/*
 * Downloads a remote URI first into a shared-files location derived from the source, through the
 * parent's doInBackground. That file is then copied to a caller-given file: or content:
 * destination with FileUtils.copyUriToUri. On success the result URI is the local download, not
 * the destination, and getFileUriForOpen can later rename that local file.
 */
package jp.co.prineza.myschedule.asynctask;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;

import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * Represents an asynchronous task used to download a file.
 */
public class FileDownloadToPublicAsyncTask extends FileDownloadAsyncTask {

    public FileDownloadToPublicAsyncTask(Context context, OnFileDownloadListener listener) {
        super(context, listener);
    }

    @Override
    protected Tuple3<Integer, String, Uri> doInBackground(Uri... params) {
        Tuple3<Integer, String, Uri> result;

        if (params.length < 2) {
            result = Tuple3.of(ERROR_INNER, "", null);
        } else {
            Uri srcUri = params[0];
            if (srcUri == null || !Common.hasProtocol(srcUri.getScheme())) {
                result = Tuple3.of(ERROR_INNER, "", null);
            } else {
                Uri destUri = params[1];
                // Unlike in the parent, content: destinations are allowed here, since the final
                // write goes through copyUriToUri instead of a File path.
                if (destUri == null || !("file".equals(destUri.getScheme()) || "content".equals(destUri.getScheme()))) {
                    result = Tuple3.of(ERROR_INNER, "", null);
                } else {
                    Context context = getContext();
                    File downFile;
                    Uri downUri;
                    try {
                        downFile = FileUtils.getFileFromUriInSharedFilesCleaned(context, srcUri);
                        if (downFile == null) {
                            return Tuple3.of(ERROR_INNER, "", null);
                        }
                        downUri = Uri.fromFile(downFile);
                    } catch (IOException e) {
                        result = Tuple3.of(ERROR_EXCEPTION, e.getMessage(), null);
                        return result;
                    }

                    // The parent receives the intermediate URI, which Uri.fromFile makes a file:
                    // URI, so the parent's scheme check passes. Any non-OK result is returned
                    // unchanged.
                    result = super.doInBackground(srcUri, downUri);

                    if (result.first == OK) {
                        // Checked again because cancellation may arrive after the parent's own
                        // check; the intermediate file is deleted and the URI is left null.
                        if (isCancelled()) {
                            FileUtils.deleteFile(downFile);
                            result = Tuple3.of(OK, "", null);
                        } else {
                            try {
                                FileUtils.copyUriToUri(context, downUri, destUri);
                                result = Tuple3.of(OK, "", downUri);
                            } catch (IOException e) {
                                // If the copy fails, the intermediate file is deleted and the
                                // exception message is returned as ERROR_EXCEPTION.
                                FileUtils.deleteFile(downFile);
                                result = Tuple3.of(ERROR_EXCEPTION, e.getMessage(), null);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Renames the file to the given name.<br>
     * It's possible to open previously downloaded file using new file name.
     * @param uri file uri to be renamed
     * @param newName original name of the download file
     * @return renamed file uri or same uri
     */
    @NonNull
    public static Uri getFileUriForOpen(@NonNull Uri uri, @NonNull String newName) {
        // Returns the input unchanged for a non-file URI, an empty name, or a name equal to the
        // current last path segment.
        if (uri == null || !"file".equals(uri.getScheme()) || StringUtils.isEmpty(newName) ||
        	newName.equals(uri.getLastPathSegment())) {
        	return uri;
        }

        Uri newUri = ContentRUtils.changeLastPathSegment(uri, newName);
        File orgFile = new File(uri.getPath());

        // File.renameTo signals failure by returning false rather than throwing. In that case the
        // original URI is returned, so the caller still gets the existing file.
        if (!orgFile.renameTo(new File(newUri.getPath()))) {
        	return uri;
        }

        return newUri;
    }
}
