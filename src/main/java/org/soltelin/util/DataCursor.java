package org.soltelin.util;

/**
 * Reads rows one by one as objects: moveToNext before each getData, close when done.
 */
public interface DataCursor<T> {
	/**
	 * A cursor with no rows.
	 */
	@SuppressWarnings("rawtypes")
	public static final DataCursor EMPTY_CURSOR = new DataCursor() {
		public int getCount() { return 0; }
		public boolean moveToNext() { return false; }
		public Object getData() { return null; }
		public void close() {}
	};

	public int getCount();
	public boolean moveToNext();
	/**
	 * The object of the current row.
	 */
	public T getData();
	public void close();
}
