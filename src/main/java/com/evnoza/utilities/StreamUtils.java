package com.evnoza.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

	private StreamUtils() {}

	/**
	 * Copies the whole input to the output and closes both; a failed copy is logged, not thrown.
	 */
	public static void copyStream(InputStream in, OutputStream out) {
		// Both streams are closed whatever happens, so callers must not use either one afterwards.
		try {
			// The 1 KB buffer bounds memory per copy; any stream length works.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} catch (IOException e) {
			// The error is only printed, so a caller cannot tell a partial copy from a full one.
			e.printStackTrace();
		} finally {
			try { in.close(); } catch (IOException e) { }
			try { out.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String asString(InputStream in) throws IOException {
		// Bytes are collected first and decoded once at the end, so a multi-byte UTF-8 character
		// split across two reads still decodes whole.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			// The input is closed even when a read throws, and the IOException still reaches the
			// caller.
			in.close();
		}
		return out.toString("UTF-8");
	}
}
