/*
 * POSTs a string body to a URL off the UI thread and returns a Tuple3 of status code, error
 * message and response body. When a listener is set, onPreExecuteHttpPost2, onPostExecuteHttpPost2
 * and onCancelledHttpPost2 are called on the UI thread. The listener is cleared after whichever
 * end callback runs, so it hears the outcome only once.
 */
package jp.co.prineza.myschedule.asynctask;

import android.os.AsyncTask;

import java.net.SocketTimeoutException;

import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * Represents an asynchronous task used to POST data to the specified url.
 */
public class HttpPost2AsyncTask extends AsyncTask<String, Void, Tuple3<Integer, String, String>> {
   // return codes of this task
   public static final int OK = 0;                // success
   public static final int ERROR_TIMEOUT = 1;               // socket timeout
   public static final int ERROR_COMMUNICATION = -2;        // http communication error
   public static final int ERROR_INNER = -3;                // error in logic

   private OnHttpPost2Listener mListener;

   public HttpPost2AsyncTask(OnHttpPost2Listener listener) {
       mListener = listener;
   }

   public void setListener(OnHttpPost2Listener listener) {
       try {
           mListener = listener;
       } catch (ClassCastException e) {
           mListener = null;
       }
   }

   @Override
   protected void onPreExecute() {
       if (mListener != null) {
           mListener.onPreExecuteHttpPost2();
       }
   }

   @Override
   protected Tuple3<Integer, String, String> doInBackground(String... params) {
       Tuple3<Integer, String, String> result;

       // Parameters are the URL and then the body; a short array, an empty URL or an empty body
       // gives ERROR_INNER with empty strings instead of an exception.
       if (params.length < 2) {
           result = Tuple3.of(ERROR_INNER, "", "");
       } else {
           String url = params[0];
           if (StringUtils.isEmpty(url)) {
               result = Tuple3.of(ERROR_INNER, "", "");
           } else {
               String data = params[1];
               if (StringUtils.isEmpty(data)) {
                   result = Tuple3.of(ERROR_INNER, "", "");
               } else {
                   String response;
                   try {
                       // An empty reply is treated as ERROR_COMMUNICATION, so a successful POST
                       // with no body is reported the same way as a failed one.
                       response = HttpUtils.getStringUsingPost(url, data);
                       if (StringUtils.isEmpty(response)) {
                           result = Tuple3.of(ERROR_COMMUNICATION, "", "");
                           return result;
                       }
                   } catch (SocketTimeoutException e) {
                       result = Tuple3.of(ERROR_TIMEOUT, e.getMessage(), "");
                       return result;
                   }
                   result = Tuple3.of(OK, "", response);
               }
           }
       }
       return result;
   }

   @Override
   protected void onCancelled(Tuple3<Integer, String, String> result) {
       if (mListener != null) {
           mListener.onCancelledHttpPost2(result);
       }
       finishAsyncTask();
   }

   @Override
   protected void onPostExecute(Tuple3<Integer, String, String> result) {
       if (mListener != null) {
           mListener.onPostExecuteHttpPost2(result);
       }
       finishAsyncTask();
   }

   /**
    * Stays true until AsyncTask marks the task FINISHED after its end callback has run.
    */
   public boolean isRunning() {
       return getStatus() != Status.FINISHED;
   }

   private void finishAsyncTask() {
       mListener = null;
   }
}
