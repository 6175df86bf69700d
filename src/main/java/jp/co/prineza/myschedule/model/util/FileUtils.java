/*
 * Gathers static helpers for the app's file handling: reading text files from the internal HTML
 * folder, checking names by extension, writing share files into the shared-files folder, choosing
 * names that do not clash with existing files, and copying, naming or deleting content reached
 * through file and content URIs. Reads go readFromHtmlDir to readFromFileSBuf to transferChars,
 * and copies go copyUriToUri to transferStream. getFileFromUri builds a target from a URI's last
 * path segment, keeps it only when it sits directly inside the chosen folder, then makes the name
 * unique with getNoOverlapedFile. Every member is static, so nothing holds per-call state.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyResources;

/**
 * ファイル関係ユーティリティ
 */
public class FileUtils {
	
	/** ファイル先頭文字列 */
	public static final String FILE_SCHEME_HEADER = "file://";
	
	/**
	 * Folder names joined under the app's files directory by getBaseUrlImg to form the res/img
	 * path.
	 */
	public static final String RESOURCE_DIR = "res";
	public static final String IMG_DIR = "img";
	public static final String HTML_DIR = "html";
	
	/**
	 * Prefix that outputSharedfilesDir requires of the new file name and also uses to pick which
	 * older files in the shared folder to delete.
	 */
	public static final String SHARE_FILE_PREFIX = "MySchedule_";
	private static final String NONE = "";
	
	/**
	 * baseタグ用にリソースフォルダまでのURLを取得する。
	 * @return "file://" ＋ 内部ストレージのパス
	 */
	public static String getBaseUrlImg(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(FILE_SCHEME_HEADER).append(context.getFilesDir().toString()).append(File.separator)
			.append(RESOURCE_DIR).append(File.separator).append(IMG_DIR).append(File.separator);
		
		return sb.toString();
	}
	
	/**
	 * HTMLファイルリソースから読み込む。
	 * @param context
	 * @param filename ファイル名
	 * @return
	 */
	public static String readFromHtmlDir(Context context, String filename) {
		String str = "";
		
		// A null or empty name skips the read and returns the empty string; a failed read also
		// yields the empty string through readFromFile.
		if ( filename != null && filename.length() != 0 ) {
			File htmlPath = MyResources.getHtmlPath(context);
			File htmlFile = new File(htmlPath, filename);
			str = readFromFile(htmlFile);
		}
		return str;
	}
	
	public static StringBuffer readFromHtmlDirSBuf(Context context , String filename){
		// Unlike readFromHtmlDir, this returns null both for an empty name and for a failed read,
		// so callers must check for null.
		StringBuffer sb = null;
		if( filename!=null && filename.length()!=0 ){
			File htmlPath = MyResources.getHtmlPath(context);
			File htmlFile = new File(htmlPath, filename);
			sb = readFromFileSBuf(htmlFile);
		}
		
		return sb;
	}
	/**
	 * ファイルから読み込む。
	 * @param file
	 * @return
	 */
	public static String readFromFile(File file) {
		String str = "";
		
		if ( file == null ) return str;

		StringBuffer sb = readFromFileSBuf(file);
		// readFromFileSBuf returns null on an I/O error, and that becomes the empty string here,
		// so callers cannot tell a failed read from an empty file.
		if ( sb != null ) str = sb.toString();
		
		return str;
	}
	
	/**
	 * ファイルから読み込む。
	 * @param file
	 * @return 読み込みに失敗した場合はnull
	 */
	public static StringBuffer readFromFileSBuf(File file) {
		StringBuffer strBuf = null;
		
		if ( file == null ) return strBuf;

		Reader reader = null;
		
		try {
			InputStream is = new FileInputStream(file);
			// InputStreamReader without a charset decodes with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(is));
			StringWriter writer = new StringWriter();
			
			transferChars(reader, writer);
			// The StringWriter's own buffer is returned directly, with no extra copy.
			strBuf = writer.getBuffer();
		
		} catch (IOException e) {
			// 読み込み失敗時はnullを返す
		} finally {
			try {
				// Closing the reader also closes the wrapped FileInputStream; close errors are
				// ignored so they cannot replace the result.
				if ( reader != null ) reader.close();
			} catch (Exception e2) {
			}
		}
		
		return strBuf;
	}
	
	/**
	 * 読み込んだReaderの内容を渡されたWriterに書き込む。
	 * @param reader
	 * @param writer
	 * @throws IOException
	 */
	public static void transferChars(Reader reader, Writer writer) throws IOException {
		// Null arguments are reported as an IOException.
		if ( reader == null || writer == null ) throw new IOException();
		
		char[] buff = new char[512];
		for(;;) {
			// Reads in 512-char chunks and writes only the len chars actually read, stopping when
			// read returns -1; neither side is closed here.
			int len = reader.read(buff);
			if ( len == -1 ) break;
			
			writer.write(buff, 0, len);
		}
	}
	
	

	/**
	 * PDFファイルの判定をする。
	 * @param file FileObject
	 * @return PDFであればtrue、そうでなければfalse
	 */
	public static boolean isPdf(File file) {
		if ( file == null ) return false;
		return isPdf(file.getPath());
	}
	
	/**
	 * PDFファイルの判定をする。
	 * @param path PDFファイルのパス
	 * @return PDFであればtrue、そうでなければfalse
	 */
	public static boolean isPdf(String path) {
		// Only an all-lowercase or all-uppercase suffix counts, so a mixed-case name such as a.Pdf
		// returns false.
		return ( path != null && path.length() != 0 && (path.endsWith(".pdf") || path.endsWith(".PDF")));
	}
	
	/**
	 * ファイル名からそれが画像ファイルであるかを判定する。<br>
	 * 拡張子が .jpeg , .jpg , .jpe , .png , .gifのみ画像ファイルとして判定される。
	 * @param filename ファイル名
	 * @return 画像ファイルであれば<code>true</code>、そうでなければ<code>false</code>
	 */
	public static boolean isImageFile(String filename) {
		String[] imgext = { "jpeg", "jpg", "jpe", "png", "gif" };
		boolean isimg = false;
		
		if ( filename != null && filename.length() != 0 ) {
			// The extension is lowercased before comparison, so photo.JPG gives jpg and matches; a
			// name with no dot gives an empty extension and returns false.
			String ext = getExtension(filename).toLowerCase();
			if ( ext.length() != 0 ) {
				for( String s : imgext ) {
					if ( ext.equals(s) ) {
						isimg = true;
						break;
					}
				}
			}
		}
		
		return isimg;
	}
	
	/**
	 * ファイル名から拡張子のみを取得する。
	 * @param filepath ファイル名
	 * @return 拡張子
	 */
	public static String getExtension(String filepath) {
		String ext = "";

		if ( filepath != null && filepath.length() != 0 ) {
			// The last dot decides, so archive.tar.gz gives gz; a trailing dot, as in name., gives
			// the empty string because substring starts at the string's length.
			int i = filepath.lastIndexOf('.');
			if ( i == -1 ) {
				// filepath中にピリオドが存在しない
			} else {
				try {
					ext = filepath.substring(i + 1);
					
				} catch (IndexOutOfBoundsException e) {
					// ここにはこないのでは？
				}
			}
		}
		
		return ext;
	}
	


	/**
	 * 指定されたデータをSharedfilesディレクトリへ出力する。<br>
	 * 出力前に同ディレクトリ内の共有ファイル（接頭辞が一致するもの）を削除する。
	 * @param c Contextオブジェクト
	 * @param fileName ファイル名
	 * @param outputData  出力ファイルに設定するデータ
	 * @return 出力ファイル
	 */
	public static File outputSharedfilesDir(Context c, String fileName, byte[] outputData) {
		File csvFile = null;
		OutputStream os = null;
		
		// Nothing is written, and null is returned, unless the name carries SHARE_FILE_PREFIX and
		// data is present; a null shared folder also gives null.
		if ( fileName != null && fileName.startsWith(FileUtils.SHARE_FILE_PREFIX)) {
			if ( outputData != null ) {
				try {
					File outdir = MyResources.getSharedfilesPath(c);
					if ( outdir != null ) {
						File[] files = outdir.listFiles();
						
						// Earlier files with the prefix are deleted before the new one is written;
						// files without the prefix are left in place.
						for (File f : files) {
							if (f.getName().startsWith(FileUtils.SHARE_FILE_PREFIX)) {
								f.delete();
							}
						}
						
						csvFile = new File(outdir, fileName);
						os = new BufferedOutputStream(new FileOutputStream(csvFile));
						os.write(outputData);
						os.flush();
					}
				} catch (IOException e) {
					// Any write failure makes the method return null.
					csvFile = null;
				} finally {
					try {
						if ( os != null ) os.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}
		
		return csvFile;
	}
	
	/**
	 * アプリケーションIDからAndroid/data/以下のパッケージ名を取得する。<br>
	 * <code>org.cm.simple1 --> simple1</code>
	 * @param c Contextオブジェクト
	 * @return 外部ストレージワークディレクトリ名
	 */
	public static String getExternalWorkDir(Context c) {
		// The pattern is anchored at the end and takes only letters and digits, so it stops at the
		// last dot of the package name, as in the Javadoc example.
		return Common.extractMatchString("([a-zA-Z0-9]+)$", c.getPackageName());
	}
	
	/**
	 * InputStreamから読んだ内容を、OutputStreamに出力する。<br>
	 * <code>InputStream</code>及び<code>OutputStream</code>のクローズは呼び出しもとの責任とする。
	 * @param is InputStream
	 * @param os OutputStream
	 * @throws IOException IOExceptionが発生した場合
	 */
	public static void transferStream(InputStream is, OutputStream os) throws IOException {
		if ( is == null || os == null ) throw new IOException();
		
		// Copies in 1024-byte chunks until read returns -1; buffering and closing are left to the
		// caller.
		byte[] buff = new byte[1024];
		for(;;) {
			int len = is.read(buff);
			if ( len == -1 ) break;
			
			os.write(buff, 0, len);
		}
	}
	
	/**
	 * 指定されたパスが存在する場合、削除する。
	 * @param path ファイルオブジェクト
	 */
	public static void deleteFile(File path) {
		if ( path != null ) {
			// Missing files are skipped, and a failed delete is not reported.
			if ( path.exists() ) {
				path.delete();
			}
		}
	}
	
	/**
	 * 指定ディレクトリ直下にあるファイル群のうち（現在-minutes分）より前に更新されたファイルを消す
	 * @param dir ディレクトリオブジェクト
	 * @param minutes 経過分数
	 */
	public static void deleteFilesBeforeCurrent(File dir, int minutes) throws IOException {
		// A null folder or a negative minute count does nothing, while zero is accepted. Only
		// direct entries are checked, and each one that Common.isTimeMinutesBeforeCurrent flags by
		// its last-modified time is deleted.
		if ( dir != null && minutes >= 0 ) {
			File[] files = dir.listFiles();
			
			long t;
			for ( File f : files ) {
				t = f.lastModified();
				
				if ( Common.isTimeMinutesBeforeCurrent(t, minutes) ) {
					f.delete();
				}
			}	
		}
	}
	
	
	
	
	/**
	 * fileオブジェクトと同じディレクトリにあるファイルと重複しないファイルオブジェクトを取得する。<br>
	 * 
	 * <b>例) fileオブジェクトのパスが /sdcard/pdf/test.pdf</b>
	 * <ul>
	 * <li>/sdcard/pdf/test.pdf が無い場合、/sdcard/pdf/test.pdf が返る。</li>
	 * <li>/sdcard/pdf/test.pdf が存在する場合、/sdcard/pdf/test(1).pdf が返る。</li>
	 * <li>/sdcard/pdf/test(1).pdf も存在する場合、/sdcard/pdf/test(2).pdf が返る。</li>
	 * <h6>・・・</h6>
	 * </ul>
	 * @param file ファイルオブジェクト
	 * @param TRY_MAX 試行回数の上限
	 * @return 再構成されたファイルオブジェクト。見つからない場合はnull
	 */
	public static File getNoOverlapedFile(File file, int TRY_MAX) {
		File newFile = file;
		// A null or not-yet-existing file is returned unchanged; only an existing file starts the
		// numbered search, and a TRY_MAX of zero or less then gives null.
		if ( file != null && file.exists() ) {
			if ( TRY_MAX > 0 ) {
				// ファイル表記
				String path = file.getParent();
				String filename = file.getName();
				String name = getNameWithoutExt(filename);
				String ext = getExtension(filename);
				
				// ファイル重複チェック
				File nF;
				for( int i = 1, SIZE = TRY_MAX; i <= SIZE; i++ ) {
					StringBuilder tmpFileName = new StringBuilder();
					// Example: for /sdcard/pdf/test.pdf, name is test and ext is pdf, so try 1
					// checks test(1).pdf and try 2 checks test(2).pdf; the first missing one is
					// returned.
					tmpFileName.append(name).append('(').append(i).append(").").append(ext);
					nF = new File(path, tmpFileName.toString());
					// newFile is reset to null after each taken name, so if all TRY_MAX candidates
					// exist the method returns null.
					if( ! nF.exists() ) {
						newFile = nF;
						break;
					}
					// ループしきった場合はnullのまま
					newFile = null;
				}
			} else {
				newFile = null;
			}
		}
		
		return newFile;
	}
	
	
	
	
	
	/**
	 * ファイル名から拡張子を除いた文字列を返す。
	 * @param name 対象ファイルの名称
	 * @return　拡張子を除いたファイル名
	 */
	public static String getNameWithoutExt(String name) {
		String sName = name;
		
		if (! StringUtils.isEmpty(name)) {
			int i = name.lastIndexOf('.');
			// Cuts at the last dot, so a.b.txt gives a.b; a name without a dot is returned as is.
			if ( i != -1 ) sName = name.substring(0, i);
		}
		
		return sName;
	}

	/**
	 * uriの内容を別のuriへコピー
	 *
	 * @param context Context
	 * @param inUri   Input Uri
	 * @param outUri  Output Uri
	 * @throws IOException
	 */
	public static void copyUriToUri(Context context, Uri inUri, Uri outUri) throws IOException {
		if (inUri == null || outUri == null) throw new IOException("uri is null.");
		// Only the content and file schemes are accepted on either side; anything else fails
		// before any stream is opened.
		if (!"content".equals(inUri.getScheme()) && !"file".equals(inUri.getScheme())) {
			throw new IOException("inUri scheme is not supported.");
		}
		if (!"content".equals(outUri.getScheme()) && !"file".equals(outUri.getScheme())) {
			throw new IOException("outUri scheme is not supported.");
		}

		InputStream is = null;
		OutputStream os = null;
		try {
			is = new BufferedInputStream(context.getContentResolver().openInputStream(inUri));
			os = new BufferedOutputStream(context.getContentResolver().openOutputStream(outUri));
			transferStream(is, os);
			// Flushing before close pushes the buffered tail to the output; errors from the copy
			// itself propagate to the caller.
			os.flush();
		} finally {
			try {
				// Output is closed before input, and close errors are swallowed so they cannot
				// mask an exception from the copy.
				if ( os != null ) os.close();
			} catch (Exception e) {}
			try {
				if ( is != null ) is.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * uriのファイル名でSharedfilesディレクトリ内のファイルオブジェクトを取得する
	 *
	 * @param uri Uri
	 * @return File
	 * @throws IOException
	 */
	public static File getFileFromUriInSharedFilesCleaned(Context context, Uri uri) throws IOException {
		File inputFile = null;

		if (uri != null) {
			File outDir = MyResources.getSharedfilesPath(context);

			// 前回のデータを削除
			deleteFilesBeforeCurrent(outDir, 3);

			// Only a File object is returned; nothing is written to it here.
			inputFile = getFileFromUri(uri, outDir);
		}

		return inputFile;
	}

	/**
	 * uriのファイル名でdownloadディレクトリ内のファイルオブジェクトを取得する
	 *
	 * @param uri Uri
	 * @return File
	 * @throws IOException
	 */
	public static File getFileFromUriInPublicDownloads(Uri uri) throws IOException {
		File inputFile = null;

		if (uri != null) {
			// Can be null when external storage is not mounted or the folder cannot be made, and
			// getFileFromUri then returns null.
			File outDir = getExternalDownloadDirectory();

			inputFile = getFileFromUri(uri, outDir);
		}

		return inputFile;
	}

	/**
	 * uriのファイル名で指定ディレクトリ内の重複しないファイルオブジェクトを取得する
	 *
	 * @param uri Uri
	 * @return File
	 */
	public static File getFileFromUri(Uri uri, File outDir) {
		File inputFile = null;

		if (uri != null && outDir != null) {
			// The URI's last path segment becomes the file name.
			String outPath = uri.getLastPathSegment();
			if (outPath != null) {
				File outputFile = new File(outDir, outPath);
				// The target is used only if its canonical parent is outDir itself; a segment that
				// resolves elsewhere yields null. Up to 10 numbered names are then tried.
				if (isDirectChild(outDir, outputFile)) {
					inputFile = getNoOverlapedFile(outputFile, 10);
				}
			}
		}

		return inputFile;
	}

	/**
	 * fileがdir直下のファイルであるかを判定する。
	 */
	private static boolean isDirectChild(File dir, File file) {
		try {
			// Canonical forms resolve .. and symbolic links before the comparison; any I/O error
			// counts as not a child.
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(dir.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}


	/**
	 * /storage/emulated/アカウント名/Download/
	 *
	 * @return <code>null</code>=failed
	 */
	public static File getExternalDownloadDirectory() {
		return getExternalPublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	/**
	 * /storage/emulated/アカウント名/directory/
	 *
	 * @return <code>null</code>=failed
	 */
	@SuppressWarnings("WeakerAccess")
	public static File getExternalPublicDirectory(@NonNull String directory) {

		File file = null;
		// Returns null when external storage is not mounted, or when the folder is absent and
		// mkdirs fails.
		if (isExternalStorageWritable()) {
			file = Environment.getExternalStoragePublicDirectory(directory);

			//　フォルダが無い時は作成
			if (!file.exists()) {
				if (!file.mkdirs()) {
					file = null;
				}
			}
		}
		return file;
	}

	/**
	 * uriが指すファイルを削除する。
	 *
	 * @param context Context
	 * @param uri     Uri
	 */
	public static void deleteUri(Context context, Uri uri) {
		try {
			if (uri != null) {
				if ("content".equals(uri.getScheme())) {
					// Content URIs are deleted through DocumentsContract, which needs KitKat; on
					// older releases and for other schemes nothing is deleted.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						DocumentsContract.deleteDocument(context.getContentResolver(), uri);
					}
				} else if ("file".equals(uri.getScheme())) {
					deleteFile(new File(uri.getPath()));
				}
			}
		} catch (Throwable t) {
			// Rethrows whatever was caught, checked exceptions included, without declaring them,
			// because T is inferred as an unchecked type at this call.
			throw sneakyThrow(t);
		}
	}

	private static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	public static String getFileName(@NonNull Context context, @NonNull Uri uri) {
		String name = "";
		// Content URIs use the provider's display-name column and file URIs the last path segment;
		// other schemes, a missing row, a null name or a failed query all give the empty string.
		if ("content".equals(uri.getScheme())) {
			Cursor cur = null;
			String[] columns = {OpenableColumns.DISPLAY_NAME};
			try {
				cur = context.getContentResolver().query(uri, columns, null, null, null);
				if (cur != null && cur.moveToFirst()) {
					name = cur.getString(cur.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					if (name == null) name = "";
				}
			} catch (Exception e) {
				return "";
			} finally {
				if (cur != null) cur.close();
			}
		} else if ("file".equals(uri.getScheme())) {
			name = uri.getLastPathSegment();
		}

		return name;
	}

	/**
	 * 検査例外を宣言せずにそのまま送出する。
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type parameter is erased at run time, so the original Throwable is
		// thrown unchanged while the compiler treats it as T.
		throw (T) thrown;
	}

}
