/*
 * Robolectric tests of the rules beneath the activities: UnitInfo conversion between unit types
 * and radixes, unit sort order, default number formatting, search-text normalization, search
 * scoring, and how UnitDBHelper recovers from a failed start and behaves once closed. The helper
 * unit builds a UnitInfo with a fixed category and name, so each case varies only the id, the type
 * and the two values. The last two tests read the database bundled with the app, so their expected
 * names and ids follow its contents.
 */
package org.soltelin.handyconverter;

import static org.junit.Assert.*;

import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.soltelin.util.DataCursor;
import org.soltelin.util.InputStreamWrapper;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	static UnitInfo unit(int id, int type, double val1, double val2) {
		return new UnitInfo(id, "c", "u" + id, null, type, val1, val2, 1);
	}

	@Test
	public void convertFromEachTypePair() {
		// Two of the unit whose first value is 0.001 must give 2000 of the unit whose first value
		// is 1.
		UnitInfo m = unit(1, 1, 1, 0), km = unit(2, 1, 0.001, 0);
		assertEquals(2000, m.convertFrom(km, 2), 1e-9);
		// For type 0x20, 212 must give 100, and -40 must map to -40, so this conversion is not a
		// plain ratio.
		UnitInfo c = unit(3, 0x20, 0, 100), f = unit(4, 0x20, 32, 212);
		assertEquals(100, c.convertFrom(f, 212), 1e-9);
		assertEquals(-40, f.convertFrom(c, -40), 1e-9);
		// Type 0x15 against a plain unit works inversely: 20 gives 5 and 5 gives 20. A zero input
		// gives positive infinity and not an exception, the same unit returns its input, and two
		// distinct 0x15 units give NaN.
		UnitInfo per100 = unit(5, 0x15, 100, 0), other = unit(6, 0x15, 100, 0);
		assertEquals(5, per100.convertFrom(m, 20), 1e-9);
		assertEquals(20, m.convertFrom(per100, 5), 1e-9);
		assertEquals(Double.POSITIVE_INFINITY, per100.convertFrom(m, 0), 0);
		assertEquals(7, per100.convertFrom(per100, 7), 0);
		assertTrue(Double.isNaN(per100.convertFrom(other, 7)));
		// Pairs whose types do not match give NaN; this includes a 0x17 unit asked for a double
		// conversion.
		assertTrue(Double.isNaN(c.convertFrom(m, 1)));
		assertTrue(Double.isNaN(unit(7, 0x17, 10, 0).convertFrom(m, 1)));
	}

	@Test
	public void convertFromRadixEdges() {
		// The String overload is tested on 0x17 units with first values 10, 16 and 2; hex output
		// is upper case, and hex input is accepted in either case.
		UnitInfo dec = unit(1, 0x17, 10, 0), hex = unit(2, 0x17, 16, 0), bin = unit(3, 0x17, 2, 0);
		assertEquals("FF", hex.convertFrom(dec, "255"));
		assertEquals("-255", dec.convertFrom(hex, "-ff"));
		// -1 gives eight F digits but -2147483648 gives sixteen, and 1099511627776 and
		// 1180591620717411303424 show that inputs above 32 and 64 bits keep every digit.
		assertEquals("FFFFFFFF", hex.convertFrom(dec, "-1"));
		assertEquals("FFFFFFFF80000000", hex.convertFrom(dec, "-2147483648"));
		assertEquals("10000000000", hex.convertFrom(dec, "1099511627776"));
		assertEquals("400000000000000000", hex.convertFrom(dec, "1180591620717411303424"));
		assertEquals("101", bin.convertFrom(dec, "5"));
		// null marks a digit invalid for the source unit, a null input, a first value of 2.5 or
		// 40, or a source unit of another type.
		assertNull(dec.convertFrom(bin, "102"));
		assertNull(dec.convertFrom(hex, null));
		assertNull(dec.convertFrom(unit(4, 0x17, 2.5, 0), "1"));
		assertNull(dec.convertFrom(unit(5, 0x17, 40, 0), "1"));
		assertNull(dec.convertFrom(unit(6, 1, 1, 0), "1"));
		assertTrue(hex.isValid("fF0"));
		assertFalse(bin.isValid("2"));
		assertFalse(unit(7, 1, 1, 0).isValid("1"));
	}

	@Test
	public void unitsOrderByPriorityThenId() {
		// Units sort by the last constructor argument, larger first, so 5 comes before 2; ids 1
		// and 9 share 2 and sort by ascending id. The empty attr string of id 9 reads back as
		// null.
		UnitInfo[] units = {new UnitInfo(9, "c", "a", "", 1, 2), new UnitInfo(1, "c", "b", "x", 1, 2),
				new UnitInfo(2, "c", "c", null, 1, 5)};
		Arrays.sort(units);
		assertEquals("[2, 1, 9]", Arrays.toString(Arrays.stream(units).mapToInt(UnitInfo::id).toArray()));
		assertNull(units[2].attr());
	}

	@Test
	public void defaultFormatValueByMagnitude() {
		// Values pair with expected strings by index: magnitudes from 1e-5 up to about 1e8 print
		// plainly, 1.23456e-7 and 1.2345678901e10 switch to E notation, and zero prints as 0E0.
		String[] expected = {"1.2346E-7", "0.00001235", "0.001235", "0.1235", "12.346", "12345.68", "123456789",
				"1.2346E10", "0E0", "-12.5"};
		double[] values = {1.23456e-7, 1.23456e-5, 1.23456e-3, 0.123456, 12.34567, 12345.678, 123456789.4,
				1.2345678901e10, 0, -12.5};
		for (int i = 0; i < values.length; i++) {
			assertEquals(expected[i], UnitConverter.defaultFormatValue(values[i]));
		}
	}

	@Test
	public void formatSearchNormalizesNames() {
		// formatSearch lowercases its input, turns PER into '/', and rewrites ^2, ^3 and the
		// superscript signs as a square or cubic prefix; formatSearchAttr keeps the superscript
		// form.
		assertEquals("km/square h", UnitDBHelper.formatSearch("Km PER h^2"));
		assertEquals("cubic m", UnitDBHelper.formatSearch("M³"));
		assertEquals("square m and cubic ft", UnitDBHelper.formatSearch("m² and ft^3"));
		assertEquals("m² m³", UnitDBHelper.formatSearchAttr("M^2 m^3"));
	}

	@Test
	public void searchScoresAndCategories() {
		UnitSearchResult a = Robolectric.buildActivity(UnitSearchResult.class).create().get();
		UnitDBHelper db = a.mUnitDB;
		// Expected scores: 5 for Kilometer's prefix and for Meter's other spelling, 4 for meter
		// inside Kilometer, 3 and 2 for the Area names and for mercury, and 0 when nothing
		// matches.
		assertEquals(5, a.scoreForSearch("kilo", db.queryUnit("Length", "Kilometer")));
		assertEquals(5, a.scoreForSearch("metre", db.queryUnit("Length", "Meter")));
		assertEquals(4, a.scoreForSearch("meter", db.queryUnit("Length", "Kilometer")));
		assertEquals(3, a.scoreForSearch("meter", db.queryUnit("Area", "Square meter")));
		assertEquals(2, a.scoreForSearch("meter", db.queryUnit("Area", "Square kilometer")));
		assertEquals(2, a.scoreForSearch("mercury", db.queryUnit("Pressure", "Millimeter of mercury")));
		assertEquals(0, a.scoreForSearch("meter", db.queryUnit("Mass", "Kilogram")));
		assertEquals(0, a.scoreForSearch("xyz", db.queryUnit("Time", "Second")));

		// Category search ignores case and also matches a later word, such as Economy; 'cur' and
		// 'ti' find no category.
		assertEquals(Arrays.asList("Fuel Economy"), a.searchForCategory("eco"));
		assertEquals(Arrays.asList("Number Base"), a.searchForCategory("NUM"));
		assertTrue(a.searchForCategory("cur").isEmpty());
		assertTrue(a.searchForCategory("ti").isEmpty());
		// the symbol matches in its attribute form
		assertEquals("Square meter", a.searchForUnit("M^2").get(0).name());
	}

	@Test
	public void dbHelperKeywordsAndClose() throws Exception {
		// An empty units.db is placed in the files directory first, and the later assertion
		// expects the successful helper to have removed it.
		File old = RuntimeEnvironment.getApplication().getFileStreamPath("units.db");
		old.getParentFile().mkdirs();
		old.createNewFile();
		// an unpacking that stops partway is done again on the next start
		final Resources res = RuntimeEnvironment.getApplication().getResources();
		try {
			// Every raw resource is read through InputStreamWrapper with 0 and 2000, and the
			// constructor must then throw a RuntimeException; fail() throws an AssertionError,
			// which the catch does not swallow.
			new UnitDBHelper(new ContextWrapper(RuntimeEnvironment.getApplication()) {
				public Resources getResources() {
					return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
						public InputStream openRawResource(int id) {
							return new InputStreamWrapper(res.openRawResource(id), 0, 2000);
						}
					};
				}
			});
			fail();
		} catch (RuntimeException e) {
		}
		// A helper on the real resources then succeeds even though an earlier attempt failed.
		UnitDBHelper db = new UnitDBHelper(RuntimeEnvironment.getApplication());
		assertFalse(old.exists());
		int light = db.queryUnit("Speed", "Speed of light").id();
		assertEquals(Arrays.asList("speed of light"), Arrays.asList(db.queryKeywords(light)));
		assertEquals(Arrays.asList("meter", "metre"), Arrays.asList(db.queryKeywords(1)));
		assertEquals("Meter", db.queryUnit(1).name());
		// An unknown id gives null, and an unknown category gives an empty cursor.
		assertNull(db.queryUnit(9999));
		assertEquals(0, db.getUnitByCategory("Nothing").getCount());

		// close can be called twice; afterwards cursors are empty, single lookups return null and
		// keyword lookups return an empty array, with no exception.
		db.close();
		db.close();
		assertTrue(db.isClosed());
		DataCursor<UnitInfo> cursor = db.getUnitByCategory("Length");
		assertEquals(0, cursor.getCount());
		assertFalse(cursor.moveToNext());
		assertFalse(db.searchUnitByName("meter").moveToNext());
		assertFalse(db.searchUnitByNameOrAttr("m").moveToNext());
		assertFalse(db.searchUnitWith("m").moveToNext());
		assertNull(db.queryUnit(1));
		assertNull(db.queryUnit("Length", "Meter"));
		assertEquals(0, db.queryKeywords(1).length);
	}
}
