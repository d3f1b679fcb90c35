/*
 * Robolectric tests of the search result activity, started by an ACTION_SEARCH intent with the
 * query in SearchManager.QUERY. AsyncTask work goes to a paused executor, so search runs the
 * queued tasks and then idles the main looper to deliver their results before any assertion. rows
 * turns each adapter item into a comparable string: "category:name" for a unit, "=category" for a
 * category match and "-" for any other row.
 */
package org.soltelin.handyconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UnitSearchResultTest {
	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void runTasksOnDemand() {
		// The override must be in place before any activity starts, or the tasks would run on
		// Robolectric's default executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	ActivityController<UnitSearchResult> search(String query) {
		ActivityController<UnitSearchResult> c = Robolectric.buildActivity(UnitSearchResult.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup();
		// Runs the background search, then idles the looper so the posted result reaches the list.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static List<String> rows(UnitSearchResult a) {
		ListAdapter ad = a.getListView().getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			rows.add(o instanceof UnitInfo ? ((UnitInfo) o).category() + ":" + ((UnitInfo) o).name()
					: o instanceof String ? "=" + o : "-");
		}
		return rows;
	}

	@Test
	public void searchListsRankedMatchesGroupedByCategory() {
		UnitSearchResult a = search("meter").get();
		assertEquals("Search - meter", a.getTitle().toString());
		// Results are grouped by category in the expected order, with units ranked inside each
		// group.
		assertEquals("[Length:Meter, Length:Kilometer, Length:Centimeter, Length:Millimeter, Length:Micrometer, "
				+ "Speed:Meter per second, Speed:Kilometer per hour, "
				+ "Area:Square meter, Area:Square kilometer, Area:Square centimeter, "
				+ "Fuel Economy:Kilometer per liter, Pressure:Millimeter of mercury, Volume:Cubic meter]", rows(a).toString());

		shadowOf(a.getListView()).performItemClick(2);
		Intent open = shadowOf(a).getNextStartedActivity();
		// Tapping Centimeter opens the converter with Centimeter as main unit at value 1.
		UnitConverter converter = UnitConverterTest.open(open);
		assertEquals("Length", converter.getTitle().toString());
		assertEquals("1", UnitConverterTest.value(converter, "Centimeter"));
		assertEquals("0.01", UnitConverterTest.value(converter, "Meter"));

		a = search("Speed").get();
		// A query that names a category lists the category row among non-unit rows; tapping it
		// opens the category with no mainUnit.
		assertEquals("[-, =Speed, -, Speed:Speed of light]", rows(a).toString());
		shadowOf(a.getListView()).performItemClick(1);
		open = shadowOf(a).getNextStartedActivity();
		assertEquals("Speed", open.getStringExtra("category"));
		assertFalse(open.hasExtra("mainUnit"));
	}

	@Test
	public void noMatchShowsDialogNamingQuery() {
		UnitSearchResult a = search("zzz").get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Nothing matches zzz.", shadowOf(d).getMessage().toString());
		// Confirming the no-match dialog finishes the activity.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void queriesAreKeptAsRecentSuggestions() throws Exception {
		search("gallon");
		Uri uri = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/suggestions");
		// The recent query is written on another thread, so the provider is polled for up to about
		// two seconds before failing.
		for (int i = 0; i < 200; i++) {
			Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
					new String[] {"query"}, null, null, null);
			boolean found = cursor.moveToFirst() && "gallon".equals(cursor.getString(0));
			cursor.close();
			if (found) {
				return;
			}
			Thread.sleep(10);
		}
		fail();
	}

	@Test
	public void rotationKeepsResultsWithoutSearchingAgain() {
		ActivityController<UnitSearchResult> c = search("gallon");
		List<String> before = rows(c.get());
		assertEquals(4, before.size());
		c.recreate();
		// An empty queue shows the recreated activity reused its results and did not search again.
		assertFalse(executor.hasQueuedTasks());
		assertEquals(before, rows(c.get()));
	}
}
