package org.soltelin.util;

import android.database.Cursor;

/**
 * A DataCursor over a database Cursor; subclasses build each row's object.
 */
public abstract class DatabaseCursor<T> implements DataCursor<T> {
	private final Cursor cursor;

	public DatabaseCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	/**
	 * Builds the object of the cursor's current row.
	 */
	protected abstract T getData(Cursor cursor);

	public int getCount() {
		return cursor.getCount();
	}

	public boolean moveToNext() {
		return cursor.moveToNext();
	}

	public T getData() {
		return getData(cursor);
	}

	public void close() {
		cursor.close();
	}
}
