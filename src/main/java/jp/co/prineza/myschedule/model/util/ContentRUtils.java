package jp.co.prineza.myschedule.model.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.List;

/**
 * This is Utility class for {@link Uri} handling.
 */
public class ContentRUtils {
    /**
     * Register a PDF file to the download manager as a completed download.
     *
     * @param context This is Context.
     * @param uri This is PDF file information as {@link Uri}.
     *            If 'uri' is null,
     *            or Scheme of this is not "file",
     *            cancel this operation.
     * @return If 'uri' is null,
     *            or Scheme of this is not "file",
     *            or occur 'Exception',
     *            return -1. Or return 0.
     */
    public static int registerToDownloadApp(Context context, Uri uri)  {
        // Returns -1 for a null URI, a non-file scheme or any exception thrown while registering;
        // 0 on success.
        int result = -1;
        if (uri == null) {
            return result;
        }

        String scheme = uri.getScheme();
        // Only a file URI has a local path whose size File can read.
        if (!"file".equals(scheme)) {
            return result;
        }

        // The last segment is used as both title and description.
        String title = uri.getLastPathSegment();
        String uriString = uri.getPath();

        File file = new File(uriString);
        final String MIME = "application/pdf";
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // Marked scannable by the media scanner, with no notification shown.
            manager.addCompletedDownload(title, title, true, MIME, uriString, file.length(), false);
            result = 0;
        }
        catch (Exception e) {
            // do nothing.
        }
        return result;
    }

    /**
     * Change last path(segment) of 'uri' with 'newLastSegment'
     * and return new {@link Uri}.<br>
     * All of segments except last path are built with original.
     *
     * @param uri {@link Uri} is tagrget for changing.
     *                       Example:"http://www.sample.example/abc/kanisan.html".
     * @param newLastSegment This is new last segment as String.
     *                       Example:"ikantako.html".
     *                       If 'uri' is 'null',
     *                       or 'newLastSegment' is 'null' or empty,
     *                       or 'newLastSegment' equals the last segment,
     *                       do nothing and return 'uri' as is.
     * @see #indexOfSegment(Uri, String) 
     * @see #suburi(Uri, int)
     * @return This is new {@link Uri} are built with 'uri' and 'newlastSegment'.
     *              Example: "http://www.sample.example/abc/ikantako.html".
     */
    @NonNull
    public static Uri changeLastPathSegment(
            @NonNull Uri uri,
            @NonNull String newLastSegment) {

        // A null URI comes back as null despite the annotations.
        if (uri == null) {
            return uri;
        }

        if (StringUtils.isEmpty(newLastSegment)) {
            return uri;
        }

        String lastSegment = uri.getLastPathSegment();
        // A URI without path segments gives null here, which never equals a non-empty new segment.
        if (newLastSegment.equals(lastSegment)) {
            return uri;
        }

        // Only scheme, authority and path are rebuilt; any query or fragment of the original is
        // dropped.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme()).authority(uri.getAuthority());

        List<String> segments = uri.getPathSegments();
        // For "/abc/kanisan.html" this is 1, so "abc" is kept. With no segments it is -1, the loop
        // is skipped and the path becomes just the new segment.
        final int LAST_PATH_POS = segments.size() - 1;  // index of the last segment
        for (int i = 0; i < LAST_PATH_POS; ++i) {
            builder.appendPath(segments.get(i));
        }
        builder.appendPath(newLastSegment);

        uri = builder.build();
        return uri;
    }

    /**
     * Return a index of 'segment' in 'uri'.<br>
     * e.g. Uri:"http://google.com/ben", segment:"ben"<br>
     *       return this index:0<br>
     *
     * @param uri Target {@link Uri}.
     * @param segment Target to get index.
     *                This is Java String.<br>
     *                If 'segment' is null,
     *                or 'segment' is empty, return -1.
     * @return Above Exmaple.
     *          If 'uri' is null,
     *          or segments of 'uri' are null or empty,
     *          or 'segment' is null,
     *          or 'segment' is empty,
     *          or the index of 'segment' is nothing, return -1.
     *         Or return the index of 'segment'.
     */
    public static int indexOfSegment(@NonNull Uri uri, @NonNull String segment) {
        int result = -1;
        if (uri == null) {
            return result;
        }

        if (StringUtils.isEmpty(segment)) {
            return result;
        }

        List<String> segments = uri.getPathSegments();
        if (segments == null || segments.size() == 0) {
            return result;
        }

        // List.indexOf gives the first match: for "/a/b/a" and "a" the result is 0; -1 if absent.
        result = segments.indexOf(segment);
        return result;
    }

    /**
     * Build a part of 'uri' and return this.<br>
     * The start of this is, as well as the original 'uri'.
     * And this contains the 'indexOfSegment' path as last path.<br>
     *     e.g.
     *     'uri'=Uri.parse("http://sample.example/kantanme/do.html");
     *     'indexOfSegment'=0;
     *     result:Uri.parse("http://sample.example/kantanme");
     * @param uri This is original Uri.
     * @param indexOfSegment This is index of segments(paths) of 'uri'.
     *                       MUST be index of segments.
     * @see #indexOfSegment(Uri, String)
     *
     * @throws IndexOutOfBoundsException If 'indexOfSegment' is NOT a valid index of segments.
     * @return If 'uri' is null or segments of 'uri' are null,
     *              return null. Or return new Uri.
     */
    @Nullable
    public static Uri suburi(@NonNull Uri uri, int indexOfSegment) {
        Uri result = null;
        if (uri == null) {
            return result;
        }

        List<String> segments = uri.getPathSegments();
        if (segments == null) {
            return result;
        }

        int size = segments.size();
        // For "/kantanme/do.html" the size is 2, so only 0 and 1 are accepted.
        if (indexOfSegment < 0 || indexOfSegment >= size) {
            throw new IndexOutOfBoundsException("indexOfSegment must be index of segments.");
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority());
        // Inclusive bound: index 0 keeps one segment, index size-1 keeps the whole path without
        // query or fragment.
        for (int i = 0; i <= indexOfSegment; ++i) {
            builder.appendPath(segments.get(i));
        }
        result = builder.build();
        return result;
    }
}
