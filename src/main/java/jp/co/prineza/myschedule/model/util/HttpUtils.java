/*
 * Wraps HttpURLConnection for three request flows: POST a body and read the text reply, GET a text
 * reply, and GET a body into a file. Each flow gets its connection from a helper that sets
 * 50-second connect and read timeouts. It reads the body only on HTTP 200, closes streams in
 * finally blocks, and disconnects in finally. Most failures come back as the empty string or -1
 * rather than as exceptions. The exceptions are socket timeouts in the POST flow and any
 * IOException in downloadToFile, which reach the caller.
 */
package jp.co.prineza.myschedule.model.util;

import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpUtils {
	/**
	 * Failure value returned by the string methods in place of null.
	 */
	private static final String NONE = "";
	public static final String ABOUT_BLANK = "about:blank";
	public static final String TEXT_HTML = "text/html";
	public static final String APPLICATION_PDF = "application/pdf";
	
	public static final String MESSAGE_RFC822 = "message/rfc822";
	
	public static final String UTF_8 = "UTF-8";
	public static final String JSCRIPT_INTERFACE_ANDROID = "Android";
	
    /**
     * POSTで送信し、レスポンス文字列を返す
     * @param urlString urlのstring
     * @param param Postデータ
     * @return レスポンス文字列（失敗時は空文字）
     */
    public static String getStringUsingPost(String urlString, String param) throws SocketTimeoutException {

    	// Declared outside the try so the finally block can disconnect it on every path, including
    	// early returns.
    	HttpURLConnection http = null;		// インターネット接続のオブジェクト
        String result = NONE;
        try{
        	URL url = new URL(urlString);
        	
            // HTTP接続を開いて返す
            http = getHttpPostConnection(url);
            
            // Null means getHttpPostConnection could not open or configure the connection, so
            // there is nothing to write to or disconnect.
            if (http == null){
            	// URL接続に失敗した
                return NONE;
            }
            
            // サーバへの送信文字列の書き込み
            writeCharsToRequest(http, param);

            // HTTPレスポンスコード
            final int status = http.getResponseCode();

            // Only status 200 reads the body; any other status, even 201 or 204, leaves result as
            // the empty string.
            if( status == HttpURLConnection.HTTP_OK ){
                // 通信に成功した
                result = readFromHttpResponse(http);
            }
        }catch (SocketTimeoutException ste) {
        	// Timeouts are rethrown, as the throws clause declares, so a caller can tell them
        	// apart from other failures. Other IOExceptions, including a MalformedURLException
        	// from new URL, end as the empty string.
        	throw ste;
        }catch (IOException ex){
        	// 空文字を返す
        }catch (IllegalAccessError ae){
        	// 通信を正しく行えない場合に落ちるのを抑止する
        }finally{
            if( http != null ){
            	http.disconnect();      // HTTP接続の解放(接続を切断する)
            }
        }
        
        return result;
    }
    
    /**
     * GETで取得したレスポンス文字列を返す
     * @param urlString urlのstring
     * @return レスポンス文字列（失敗時は空文字）
     */
    public static String getStringUsingGet(String urlString) {

    	HttpURLConnection http = null;                // インターネット接続のクラスのオブジェクト
        String result = NONE;
        // Unlike getStringUsingPost, this flow swallows every IOException, SocketTimeoutException
        // included, as well as malformed URLs, and returns the empty string.
        try{
        	URL url = new URL(urlString);
        	
            // HTTP接続を開いて返す
            http = getHttpGetConnection(url);
            
            if (http == null){
            	// URL接続に失敗した
                return NONE;
            }
            
            // 接続
            http.connect();
            
            // HTTPレスポンスコード
            final int status = http.getResponseCode();

            if( status == HttpURLConnection.HTTP_OK ){
                // 通信に成功した
                result = readFromHttpResponse(http);
            }
        }catch (IOException ex){
        	// 空文字を返す
        }catch (IllegalAccessError ae){
        	// 通信を正しく行えない場合に落ちるのを抑止する
        }finally{
            if( http != null ){
            	http.disconnect();      // HTTP接続の解放(接続を切断する)
            }
        }
        
        return result;
    }

	/**
     * HTTP接続用（POST）のHttpURLConnectionクラスを返す
 	 * @param url サーバーのURL
	 * @return HTTP接続用（POST）のHttpURLConnectionクラスのインスタンス
	 */
    private static HttpURLConnection getHttpPostConnection(URL url) {
	    HttpURLConnection http = null;	// インターネット接続のオブジェクト
		try{
		    // HTTP接続設定  
			http = (HttpURLConnection) url.openConnection();

			// リクエストメソッド設定
			http.setRequestMethod("POST");
			
			// 入出力の指定
		    http.setDoInput(true);
		    // Needed so writeCharsToRequest can call getOutputStream on this connection.
		    http.setDoOutput(true);
		    // Both timeouts are 50,000 ms, that is 50 seconds.
		    http.setReadTimeout(50000);
		    http.setConnectTimeout(50000);
		    
		    // チャンク転送モード（デフォルトのチャンクサイズ）
		    http.setChunkedStreamingMode(0);  
			
		    // コンテントタイプの指定
		    http.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
		}catch (Exception ex){
			// Disconnects a connection that opened but failed during setup, for example when
			// setRequestMethod throws ProtocolException.
			if (http != null) {
                http.disconnect();
            }
			
			// Null is the failure signal that getStringUsingPost checks.
			http = null;
		}catch (IllegalAccessError ae){
        	if (http != null) {
        		http.disconnect();
            }
			
        	// 通信を正しく行えない場合に落ちるのを抑止する
			http = null;
        }
		
		return http;
	}
	
	
    /**
     * HTTP接続用（GET）のHttpURLConnectionクラスを返す
     * @param url サーバーのURL
     * @return HTTP接続用（GET）のHttpURLConnectionクラスのインスタンス
     */
    public static HttpURLConnection getHttpGetConnection(URL url) {
        HttpURLConnection http = null;    // インターネット接続のオブジェクト
        
        // A null URL returns null before any connection is opened.
        if (url == null) {
            return null;
        }
        
        try{
            // HTTP接続設定
            http = (HttpURLConnection) url.openConnection();
            
            // タイムアウト設定
            http.setReadTimeout(50000);
            http.setConnectTimeout(50000);
            // Same-protocol redirects are followed, so the status a caller checks is the one from
            // the final response.
            http.setInstanceFollowRedirects(true);
            
            // リクエストメソッド設定
            http.setRequestMethod("GET");
            
            // 入力の指定
            http.setDoInput(true);
            
        }catch (IOException ex){
        	if (http != null) {
                http.disconnect();
            }
            
            http = null;
        }catch (IllegalAccessError ae){
        	if (http != null) {
        		http.disconnect();
            }
        	// 通信を正しく行えない場合に落ちるのを抑止する
        	http = null;
        }
        
        return http;
    }
	
    
    /**
     * HTTPレスポンスを文字列で読み取って返す
     * @param connection HTTP接続用のHttpURLConnectionクラスのインスタンス
     * @return HTTPレスポンス文字列
     * @throws IOException 読み書きエラー
     */
    private static String readFromHttpResponse(HttpURLConnection connection) throws IOException {
    	
    	StringBuffer sBuf = readFromHttpResponseSBuf(connection);

		// Falls back to the empty string if the buffer is null.
		return (sBuf != null) ? sBuf.toString() : NONE;
    }
    
    
    /**
     * HTTPレスポンスを文字列で読み取って返す
     * @param connection HTTP接続用のHttpURLConnectionクラスのインスタンス
     * @return HTTPレスポンス文字列
     * @throws IOException 読み書きエラー
     */
    private static StringBuffer readFromHttpResponseSBuf(HttpURLConnection connection) throws IOException {
    	BufferedReader reader = null;
        try {
        	StringWriter sw = null;
        	
        	// Decodes with the platform default charset, while writeCharsToRequest encodes the
        	// request as UTF-8.
        	reader = new BufferedReader(
        		new InputStreamReader(connection.getInputStream())
            );
        	
        	sw = new StringWriter();
        	FileUtils.transferChars(reader, sw);
        
        	// Returns the StringWriter's own buffer; the reader is closed in finally only after
        	// this value is taken.
        	return sw.getBuffer();
        }finally{
			if (reader != null) {
		        try {
		        	// Close errors are ignored so they cannot replace the body already returned or
		        	// an exception already in flight.
		        	reader.close();
			    }catch (Exception e) {
			    	// 無視する
			    }
			}
		}
    }
    
    /**
     * 出力文字をリクエストに書き込む
     * @param connection HTTP接続用のHttpURLConnectionクラスのインスタンス
     * @param param 送信文字列
     * @throws IOException 読み書きエラー
     */
    private static void writeCharsToRequest(HttpURLConnection connection, String param) throws IOException {
        BufferedWriter writer = null;
        try{
			writer = new BufferedWriter(
				new OutputStreamWriter(connection.getOutputStream(), UTF_8)
			);
			// Sends param verbatim as UTF-8 with no URL encoding here. A null param throws
			// NullPointerException, which getStringUsingPost does not catch.
			writer.write(param); 
			// Flushes the buffered chars to the connection's output stream; closing it in finally
			// ends the chunked body before the caller reads the status.
			writer.flush();
        } finally {
	        if (writer != null) {
	            try {
                    writer.close();
		        }catch (Exception e) {
		    		;
		        }
	        }
        }
    }
    
    
    /**
     * サーバから転送された文字列をファイルに出力する
     * @param urlString サーバのＵＲＬ
     * @param outFile ダウンロードファイル保存先
     * @return 成功時0、失敗時-1
     * @throws IOException 
     */
    public static int downloadToFile(String urlString, File outFile, @Nullable TransferStreamInterface transfer) throws IOException {

    	// Result code: 0 for success, -1 for any early exit.
    	int ret = -1;
    	HttpURLConnection http = null;		// インターネット接続のオブジェクト
        
    	// Checks the arguments before any network work: an empty URL (per StringUtils.isEmpty) or
    	// a null outFile returns -1.
    	if (StringUtils.isEmpty(urlString)  || outFile == null){ 
    		// 引数が不正
            return ret;
        }
    	try{
    		URL url = new URL(urlString);
        	
            // HTTP接続を開いて返す
            http = getHttpGetConnection(url);
            
            if (http == null){
            	// URL接続に失敗した
                return ret;
            }

            // 接続
            http.connect();

            // HTTPレスポンスコード
            final int status = http.getResponseCode();

            // A status other than 200 returns -1 before the file overload runs, so outFile is not
            // opened.
            if( status != HttpURLConnection.HTTP_OK ){
            	// ダウンロードに失敗
                return ret;
            }
            
            // Opens outFile and copies the response body into it; an IOException from here
            // propagates.
            downloadToFile(http, outFile, transfer);
            
            ret = 0;
            
    	 }catch (SocketTimeoutException ste) {
         	throw ste;
         }catch (IOException ex){
         	// Every IOException is rethrown, so the only failure that ends in -1 after connecting
         	// is an IllegalAccessError.
         	throw ex;
         }catch (IllegalAccessError ae){
         	// 通信を正しく行えない場合に落ちるのを抑止する
         }finally{
             if( http != null ){
             	http.disconnect();      // HTTP接続の解放(接続を切断する)
             }
         }
         
         return ret;
    }
    
    
    /**
     * サーバから転送された文字列をファイルに出力する
     * @param connection HTTP接続用のHttpURLConnectionクラスのインスタンス
     * @param outFile ダウンロードファイル保存先
     * @throws IOException 読み書きエラー
     */
    private static void downloadToFile(HttpURLConnection connection, File outFile, @Nullable TransferStreamInterface transfer) throws IOException {
        BufferedInputStream  input  = null;
        BufferedOutputStream output = null;
        try {
			input = new BufferedInputStream(
				connection.getInputStream()
            );
			// FileOutputStream truncates an existing outFile before the copy starts.
			output = new BufferedOutputStream(
				new FileOutputStream(outFile)
            );
			
			// 入力ストリームから出力ストリームに転送する
			if(transfer != null){
				// A caller-supplied transfer replaces the default FileUtils.transferStream copy.
				transfer.transferStream(input, output);
			}else{
				FileUtils.transferStream(input, output);
			}
			output.flush();
        } finally {
	        // The output stream is closed before the input stream, and close errors on either are
	        // ignored.
	        if (output != null) {
	            try {
	            	output.close();
		        }catch (Exception e) {
		    		// 無視する
		        }
	        }
	        if (input != null) {
	            try {
	            	input.close();
		        }catch (Exception e) {
		    		// 無視する
		        }
	        }
        }
    }
}
