/*
 * POSTs data through HttpUtils on a background thread and returns the response body as a string.
 * Everything except doInBackground comes from SimpleCommunicatingAsyncTask.
 */
package jp.co.prineza.myschedule.asynctask;

import android.app.Activity;

import java.net.SocketTimeoutException;

import jp.co.prineza.myschedule.model.util.HttpUtils;

/**
 * Represents an asynchronous task used to POST data to the specified url.
 */
public class HttpPostAsyncTask extends SimpleCommunicatingAsyncTask {

    public HttpPostAsyncTask(Activity activity) {
        super(activity);
    }

    public HttpPostAsyncTask(Activity activity, boolean isCancellable) {
        super(activity, isCancellable);
    }

    @Override
    protected String doInBackground(String... params) {
        String response;

        String url = params[0];
        String data = params[1];
        // Parameters are the URL and then the body. A null or empty argument, an empty response
        // and a timeout all collapse to an empty string, so callers can detect failure only by the
        // empty result.
        if (url == null || url.length() == 0 || data == null || data.length() == 0) {
            response = "";
        } else {
            try {
                response = HttpUtils.getStringUsingPost(url, data);
                if (response == null || response.length() == 0) {
                    response = "";
                }
            } catch (SocketTimeoutException e) {
                response = "";
            }
        }
        return response;
    }
}
