/*
 * Exposes at most count bytes of a wrapped stream, with current counting bytes consumed. Every
 * read path ends in read(), which stops at count, and reset rewinds the inner stream and skips
 * start bytes.
 */
package org.soltelin.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 包装器模式封装一个InputStream.<br>
 */
public class InputStreamWrapper extends InputStream {
	private InputStream in;
	private int start;
	private int current;
	private int count;

	public InputStreamWrapper(InputStream in, int start, int count) {
		this.in = in;
		this.start = start;
		this.count = count;
	}

	public int available() throws IOException{
		return Math.min(count - current, in.available());
	}

	public void close() throws IOException {
		in.close();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// InputStream's read loops on read(), so the count check holds per byte; e.g. count 10,
		// current 8, len 5 asks for 2.
		return current + len < count || current >= count ? super.read(b, off, len) :
			super.read(b, off, count - current);
	};
	
	public int read(byte[] b) throws IOException{
		return current + b.length < count || current >= count ? super.read(b) :
			super.read(b, 0, count - current);
	}

	@Override
	public int read() throws IOException {
		if (current >= count) return -1;
		int b = in.read();
		// End of stream (-1) is not counted.
		if (b >= 0) current++;
		return b;
	}

	@Override
	public synchronized void reset() throws IOException {
		in.reset();
		in.skip(start);
		current = 0;
	}

	public long skip(long n) throws IOException {
		// Never skips past count.
		long min = Math.min(n, count - current);
		long skipped = in.skip(min);
		current += skipped;
		return skipped;
	}

	public synchronized void mark(int readlimit) {
		int min = Math.min(readlimit, count - current);
		in.mark(min);
	}

	public boolean markSupported() {
		return in.markSupported();
	}
}
