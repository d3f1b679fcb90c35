/*
 * Opens a read-only SQLite database of units and answers lookups against its units table. When
 * units2.db is absent, the database is first unpacked from a gzipped raw resource into app
 * storage. Each query method returns an empty result (an empty cursor, null or an empty array)
 * once close has been called, instead of touching the closed database. Search text goes through
 * formatSearch or formatSearchAttr before being bound as query arguments. List results are wrapped
 * in UICursor, which turns each row into a UnitInfo by column position.
 */
package org.soltelin.handyconverter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.soltelin.util.DataCursor;
import org.soltelin.util.DatabaseCursor;

public class UnitDBHelper {
	/**
	 * Code reads these columns by index, not by name: UICursor.getData and both queryUnit
	 * overloads expect _rowid_ at 0 through priority at 7, so any reordering here must be mirrored
	 * there.
	 */
	private static final String[] QUERY_COLUMNS = {
		"_rowid_", "category", "name", "attr", "type", "val1", "val2", "priority",
	};
	/**
	 * queryKeywords reads these columns in this order and always returns index 0 first, as the
	 * main keyword.
	 */
	private static final String[] KEYWORD_COLUMNS = {
		"name1", "name2", "name3",
	};
    
	private SQLiteDatabase db;
	/**
	 * Set only by close, and checked at the start of each query method.
	 */
	private boolean closed;
	
    public UnitDBHelper(Context context) {
    	final File dbfile = context.getFileStreamPath("units2.db");
    	// The database is unpacked from the gzipped raw resource only when units2.db is absent, so
    	// an existing file is reused as it is. It is unpacked into a temporary file that is renamed
    	// once complete, so an unpacking that stops partway leaves no units2.db behind.
    	if (!dbfile.exists()) {
    		// remove the database of the previous format
    		File file = context.getFileStreamPath("units.db");
    		// When units.db does not exist, delete just returns false, and that result is ignored
    		// here.
    		file.delete();
    		
    		final File tmpfile = context.getFileStreamPath("units2.db.tmp");
        	try (InputStream in = context.getResources().openRawResource(R.raw.units2);
        			GZIPInputStream gzin = new GZIPInputStream(in);
    				FileOutputStream out = new FileOutputStream(tmpfile)) {
    			
    			byte[] buf = new byte[4095];
    			for (;;) {
    				// read returns -1 at end of stream, which ends the loop; a zero-length read
    				// also ends it.
    				int len = gzin.read(buf);
    				if (len <= 0)
    					break;
    				out.write(buf, 0, len);
    			}
			} catch (IOException e) {
				// Wrapping the IOException makes the constructor fail outright, so it never
				// returns with db left unopened.
				throw new RuntimeException("failed to initialize units database", e);
			}
    		tmpfile.renameTo(dbfile);
        }

    	// The helper keeps this handle until close; every query here only reads from it.
    	db = SQLiteDatabase.openDatabase(dbfile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public boolean isClosed() { return closed; }

    public void close() {
    	// The flag makes a second close call do nothing instead of closing db again.
    	if (!closed) {
	    	closed = true;
	    	db.close();
    	}
    }
    
    public DataCursor<UnitInfo> getUnitByCategory(String category) {
    	if (closed)
    		return DataCursor.EMPTY_CURSOR;
    	
    	String where = "category=?";
    	// String.valueOf turns a null category into the text "null", which is then bound as an
    	// ordinary value.
    	Cursor cursor = db.query("units", QUERY_COLUMNS, where, new String[] {String.valueOf(category)}, null, null, null);
    	return new UICursor(cursor);
    }
    
    // Normalizes a unit name for searching: " per " becomes "/", "x^2" becomes "square x", "x^3" becomes "cubic x".
    static String formatSearch(String input) {
    	String text = input.toLowerCase();
    	text = text.replace(" per ", "/");
    	  	
    	// Matches a word followed by ^2 or a superscript two. After the " per " step, "m^2 per s"
    	// is "m^2/s"; the match "m^2" becomes "square m", and appendTail adds "/s", giving "square
    	// m/s".
    	Pattern pattern = Pattern.compile("(\\w+)(?:\\^2|\u00B2)", Pattern.CASE_INSENSITIVE);
    	Matcher matcher = pattern.matcher(text);
    	StringBuffer buf = new StringBuffer();
    	while (matcher.find())
    		matcher.appendReplacement(buf, "square " + matcher.group(1));
    	matcher.appendTail(buf);
    	
    	text = buf.toString();
    	pattern = Pattern.compile("(\\w+)(?:\\^3|\u00B3)", Pattern.CASE_INSENSITIVE);
    	matcher = pattern.matcher(text);
    	// The buffer is reused for the cubic pass; it can be cleared because text already holds
    	// the result of the square pass.
    	buf.setLength(0);
    	while (matcher.find())
    		matcher.appendReplacement(buf, "cubic " + matcher.group(1));
    	matcher.appendTail(buf);

    	return buf.toString();
    }
    
    /**
     * Unlike formatSearch, this keeps the exponent on the unit and only swaps ^2 and ^3 for
     * superscript characters, so "M^2" becomes "m" followed by a superscript two.
     */
    static String formatSearchAttr(String input) {
    	String text = input.toLowerCase();
    	text = text.replace("^2", "\u00B2");
    	text = text.replace("^3", "\u00B3");
    	return text;
    }
    
    /**
     * The name columns are compared with the formatSearch form and attr with the formatSearchAttr
     * form of the same text. Typing "m^2" can therefore match a name "square m" or an attr holding
     * a superscript two. Matches are exact and ordered by row id.
     */
    public DataCursor<UnitInfo> searchUnitByNameOrAttr(String text) {
    	if (closed)
    		return DataCursor.EMPTY_CURSOR;
    	
		String formatName = formatSearch(text);
		String formatAttr = formatSearchAttr(text);
		String where = "name1=? OR name2=? OR name3=? OR attr=?";
		String[] args = {formatName, formatName, formatName, formatAttr};
    	
    	Cursor cursor = db.query("units", QUERY_COLUMNS, where, args, null, null, "_rowid_ ASC");
    	return new UICursor(cursor);
    }

    /**
     * Exact match on any of the three name columns only; attr is not searched.
     */
    public DataCursor<UnitInfo> searchUnitByName(String text) {
    	if (closed)
    		return DataCursor.EMPTY_CURSOR;
    	
		String formatName = formatSearch(text);
		String where = "name1=? OR name2=? OR name3=?";
		String[] args = {formatName, formatName, formatName};
    	
    	Cursor cursor = db.query("units", QUERY_COLUMNS, where, args, null, null, "_rowid_ ASC");
    	return new UICursor(cursor);
    }
    
    public DataCursor<UnitInfo> searchUnitWith(String contains) {
    	if (closed)
    		return DataCursor.EMPTY_CURSOR;
    	
		String name = formatSearch(contains);
		// The normalized text is wrapped in % wildcards, so LIKE matches it anywhere inside a name
		// column.
		String pattern = "%" + name + "%";
		String where = "name1 LIKE ? OR name2 LIKE ? OR name3 LIKE ?";
		String[] args = {pattern, pattern, pattern};
    	
    	Cursor cursor = db.query("units", QUERY_COLUMNS, where, args, null, null, "_rowid_ ASC");
    	return new UICursor(cursor);
    }
    
    public UnitInfo queryUnit(int id) {
    	if (closed)
    		return null;
    	
    	String where = "_rowid_=" + id;
       	Cursor cursor = db.query("units", QUERY_COLUMNS, where, null, null, null, null);
    	// With no row for the id, the result is null. The cursor is closed on both paths because
    	// it is not handed on to a UICursor.
    	if (!cursor.moveToFirst()) {
    		cursor.close();
    		return null;
    	}
    	
    	// Column indexes follow QUERY_COLUMNS; the id argument is reused rather than read back
    	// from column 0.
    	String category = cursor.getString(1);
    	String name = cursor.getString(2);
    	String attr = cursor.getString(3);
    	int type = cursor.getInt(4);
    	double val1 = cursor.getDouble(5);
    	double val2 = cursor.getDouble(6);
    	int priority = cursor.getInt(7);
    	cursor.close();
    	return new UnitInfo(id, category, name, attr, type, val1, val2, priority);
    }
    
    public UnitInfo queryUnit(String category, String name) {
    	if (closed)
    		return null;
    	
    	String where = "category=? AND name=?";
    	String[] args = {String.valueOf(category), String.valueOf(name)};
       	Cursor cursor = db.query("units", QUERY_COLUMNS, where, args, null, null, null);
    	if (!cursor.moveToFirst()) {
    		cursor.close();
    		return null;
    	}
    	
    	// The returned unit carries the category and name arguments as passed; only the row id and
    	// the remaining fields come from the row.
    	int id = cursor.getInt(0);
    	String attr = cursor.getString(3);
    	int type = cursor.getInt(4);
    	double val1 = cursor.getDouble(5);
    	double val2 = cursor.getDouble(6);
    	int priority = cursor.getInt(7);
    	cursor.close();
    	return new UnitInfo(id, category, name, attr, type, val1, val2, priority);    	
    }
    
    /**
     * Returns one to three keywords: name1 first, then name2 and name3 where they are set, with
     * empty strings treated as unset. If name3 is set but name2 is empty, the result is {name1,
     * null, name3}.
     */
    String[] queryKeywords(int id) {
    	if (closed)
    		return new String[0];

       	Cursor cursor = db.query("units", KEYWORD_COLUMNS, "_rowid_=" + id, null, null, null, null);
    	if (!cursor.moveToFirst()) {
    		cursor.close();
    		return new String[0];
    	}
    	
    	String main = cursor.getString(0);
    	String sub1 = cursor.getString(1);
    	if (sub1 != null && sub1.length() == 0)
    		sub1 = null;
    	String sub2 = cursor.getString(2);
    	cursor.close();
    	
    	if (sub2 != null && sub2.length() == 0)
    		sub2 = null;
    	if (sub2 != null)
        	return new String[] {main, sub1, sub2};
    	if (sub1 != null)
        	return new String[] {main, sub1};
    	return new String[] {main};
    }
    
    /**
     * Row mapper for the DatabaseCursor base class: getData builds one UnitInfo from the current
     * row, reading the columns at their QUERY_COLUMNS positions.
     */
    static class UICursor extends DatabaseCursor<UnitInfo> {
		public UICursor(Cursor cursor) {
			super(cursor);
		}

		@Override
		protected UnitInfo getData(Cursor cursor) {
        	int id = cursor.getInt(0);
        	String category = cursor.getString(1);
        	String name = cursor.getString(2);
    		String attr = cursor.getString(3);
        	int type = cursor.getInt(4);
    	    double val1 = cursor.getDouble(5);
    	    double val2 = cursor.getDouble(6);
    	    int priority = cursor.getInt(7);
			return new UnitInfo(id, category, name, attr, type, val1, val2, priority);
		}
    }
}
