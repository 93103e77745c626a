/*
 * Compresses and decompresses byte arrays with the zlib Deflater and Inflater, buffering output
 * 1024 bytes at a time, and deletes file trees; inflate surfaces corrupt or truncated input as an
 * unchecked exception.
 */
package com.jalnorio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressionUtil {
	public static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
		// Calling finish() before the loop tells the deflater no more input follows, so deflate()
		// keeps producing output until finished() turns true.
		deflater.finish();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			int count = deflater.deflate(buffer);
			outputStream.write(buffer, 0, count);
		}
		try {
			outputStream.close();
		} catch (IOException e) {
		}
		return outputStream.toByteArray();
	}
	
	public static byte[] inflate(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
		byte[] buffer = new byte[1024];
		// The loop ends only on the stream's end marker; input that runs out before it is
		// truncated and fails like corrupt input.
		while (!inflater.finished()) {
			int count;
			try {
				count = inflater.inflate(buffer);
				if (count == 0 && !inflater.finished() && inflater.needsInput()) {
					throw new DataFormatException("truncated input");
				}
			} catch (DataFormatException e) {
				// rethrow never returns; writing throw in front lets the compiler treat this path
				// as ending, while the DataFormatException itself reaches the caller unwrapped.
				throw rethrow(e);
			}
			outputStream.write(buffer, 0, count);
		}
		try {
			outputStream.close();
		} catch (IOException e) {
		}
		
		return outputStream.toByteArray();
	}
	
	public static void deleteRecursive(String path) {
		deleteRecursive(path, true);
	}
	
	public static void deleteRecursive(String path, boolean isDeleteSelf) {
		File current = new File(path);
		if (current.isDirectory()) {
			File[] files = current.listFiles();
			// Children recurse through the one-argument overload, so they are always deleted;
			// isDeleteSelf only spares the top directory, e.g. (root, false) empties root but
			// keeps it.
			for (File file : files) {
				deleteRecursive(file.getPath());
			}
		}
		if (isDeleteSelf) {
			current.delete();
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
