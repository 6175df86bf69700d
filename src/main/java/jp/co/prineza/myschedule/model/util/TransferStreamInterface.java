package jp.co.prineza.myschedule.model.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies is into os. Read or write failures reach the caller as IOException.
 */
public interface TransferStreamInterface {

	/**
	 * ストリームを転送する
	 * @param is
	 * @param os
	 * @throws IOException
	 */
	public void transferStream(InputStream is, OutputStream os)
			throws IOException;
}
