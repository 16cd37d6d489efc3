package de.belrovo.polish.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds a set of public values and can read a text stream into its lines.
 */

public class TextFile {

	public int start;
	public int end;
	public int length;
	public int mode;
	public int kind;
	public String name2;
	public int count;
	public String label;
	public String path;

	public boolean readOnly;

	/**
	 * Reads all data from an InputStream until its end. The bytes are converted to a String
	 * with the given character encoding and split into lines.
	 *
	 * @param inputStream the InputStream (is not closed)
	 * @param characterEncoding the desired character encoding, can be null for platform encoding
	 * @param blockSize ignored, chunks are always read with a buffer of 32 bytes
	 * @return the lines of the converted String
	 * @throws IOException when an error occurred reading the stream
	 */
	public static String[] readLines(InputStream inputStream, String characterEncoding, int blockSize) throws IOException {
		// The whole stream is buffered before decoding, so a multi-byte character split across two
		// 32-byte reads is still decoded correctly.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[32];

		int chunk;
		// Only -1 ends the loop; the stream is read to its end and is left open.
		while ((chunk = inputStream.read(buffer, 0, buffer.length)) != -1) {
			out.write(buffer, 0, chunk);
		}

		byte[] daten = out.toByteArray();
		String content = characterEncoding != null ? new String(daten, 0, daten.length, characterEncoding) : new String(daten,0,daten.length);
		// Lines are split on '\n' only, so "a\r\nb" gives "a\r" and "b". Empty input gives one
		// empty line, and a trailing newline adds a final empty line.
		return HashEntry.split(content,'\n');
	}

	public TextFile() {
	}

	public TextFile(int start, int end, int length, int mode, int kind, String name, String name2, int count, String label, String path, boolean readOnly) {
		this.start = start;
		this.end = end;
		this.length = length;
		this.mode = mode;
		this.kind = kind;
		this.name2 = name2;
		this.count = count;
		this.label = label;
		this.path = path;
		this.readOnly = readOnly;
	}
}
