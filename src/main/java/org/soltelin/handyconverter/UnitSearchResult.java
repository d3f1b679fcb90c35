/*
 * Runs a unit search for the query of a search intent and lists the matching categories and units
 * under section headers, opening the converter when a row is tapped. doSearch records the keyword,
 * saves it as a recent suggestion and starts a SearchTask. The task shows a progress dialog, runs
 * the category and unit searches in the background, then copies its results into the activity's
 * categories and units fields and has the adapter rebuild its rows. The task field marks the
 * current search, and only that search publishes results. The keyword, the retrieved flag and the
 * results go into the saved state, so a recreated activity either restores the list or reruns the
 * search.
 */
package org.soltelin.handyconverter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.photostream.UserTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.soltelin.util.DataCursor;

public class UnitSearchResult extends ListActivity implements AdapterView.OnItemClickListener {
	static final int DLG_SEARCHING = 1;
	static final int DLG_NO_MATCH = 2;

	/**
	 * Caps how many rows of the second cursor searchForUnit examines, whether or not they are
	 * kept.
	 */
	static final int MAX_RESULT = 100;

	/**
	 * Sentinels placed in the adapter's list as section headers and recognised by identity, so no
	 * category string can be mistaken for one.
	 */
	final Object CATEGORY = new Object();
	final Object UNITS = new Object();

	UnitDBHelper mUnitDB;
	String keyword;
	/**
	 * Set once the current search has finished, even with no match; it decides whether the saved
	 * state carries results.
	 */
	boolean retrieved;
	/**
	 * The search whose results may be published; null when none is running.
	 */
	SearchTask task;
	Adapter adapter;
	ArrayList<String> categories;
	ArrayList<UnitInfo> units;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		mUnitDB = new UnitDBHelper(this);
		adapter = new Adapter();

		if (savedInstanceState == null) {
			if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
				final String query = getIntent().getStringExtra(SearchManager.QUERY);
				doSearch(query);
			}
		} else {
			keyword = savedInstanceState.getString("keyword");
			retrieved = savedInstanceState.getBoolean("retrieved");

			if (retrieved) {
				categories = savedInstanceState.getStringArrayList("categories");
				units = savedInstanceState.getParcelableArrayList("units");
				// The adapter copies both fields into its own row list, so it must be told to
				// rebuild after they are restored.
				adapter.notifyDataSetChanged();
			} else {
				// A search that had not finished before the activity was destroyed is started
				// again.
				doSearch(keyword);
			}
		}

		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		mUnitDB.close();

		// Cancels a search still running so it does not post results to a destroyed activity, and
		// dismisses its progress dialog.
		if (task != null) {
			task.cancel(true);
			task.searchingDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			final String query = intent.getStringExtra(SearchManager.QUERY);
			doSearch(query);
		}
	}

	/**
	 * Each call starts a new task, and the new task's onPreExecute takes over from any search
	 * still running.
	 */
	protected void doSearch(String keyword) {
		this.keyword = keyword;
		retrieved = false;
		setTitle(getString(R.string.unit_search) + " - " + keyword);

		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
				SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
		suggestions.saveRecentQuery(keyword, null);

		new SearchTask().execute(keyword);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Headers are disabled, so a click reaches here only for a UnitInfo row or a category
		// string row.
		Object obj = adapter.getItem(position);
		if (obj instanceof UnitInfo) {
			UnitInfo ui = (UnitInfo) obj;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(this, UnitConverter.class);
			intent.setType("application/vnd.android.unit");
			intent.putExtra(UnitConverter.EXTRA_CATEGORY, ui.category());
			intent.putExtra(UnitConverter.EXTRA_MAIN_UNIT, ui.name());
			// The converter opens on the chosen unit with a value of 1.0.
			intent.putExtra(UnitConverter.EXTRA_MAIN_VALUE, 1.0);
			startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(this, UnitConverter.class);
			intent.setType("application/vnd.android.unit");
			// A category row opens the converter with the category alone and no unit.
			intent.putExtra(UnitConverter.EXTRA_CATEGORY, String.valueOf(obj));
			startActivity(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("keyword", keyword);
		outState.putBoolean("retrieved", retrieved);
		// Results are saved only once retrieved, which matches the branch in onCreate that reads
		// them back.
		if (retrieved) {
			outState.putStringArrayList("categories", categories);
			outState.putParcelableArrayList("units", units);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The string resource id doubles as the menu item id that onOptionsItemSelected matches.
		menu.add(0, R.string.unit_search, 0, R.string.unit_search).setIcon(R.drawable.ic_menu_search);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.unit_search:
			onSearchRequested();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_SEARCHING: {
			ProgressDialog dlg = new ProgressDialog(this);
			dlg.setIndeterminate(true);
			dlg.setMessage(getText(R.string.unit_searching));
			// Cancelling the progress dialog finishes the whole activity; onDestroy then cancels
			// the running task.
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			return dlg;
		}
		case DLG_NO_MATCH: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.unit_no_match_title);
			builder.setMessage(R.string.unit_no_match_msg);
			// Confirming the no-match message also finishes the activity, since it has nothing to
			// show.
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			return builder.create();
		}
		}

		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DLG_SEARCHING: {
			String msg = getString(R.string.unit_searching);
			// Puts the keyword in place of %1; SearchTask calls this directly for its own dialog,
			// and showDialog calls it for the no-match one.
			msg = msg.replace("%1", keyword);
			((ProgressDialog) dialog).setMessage(msg);
			break;
		}
		case DLG_NO_MATCH: {
			String msg = getString(R.string.unit_no_match_msg);
			msg = msg.replace("%1", keyword);
			((AlertDialog) dialog).setMessage(msg);
			break;
		}
		}
	}

	/**
	 * Returns an empty list for keywords shorter than three characters. A category matches when
	 * any of its space- or hyphen-separated words starts with the lowercased keyword, so "len"
	 * matches "Length". Entries starting with '!' or '#' are skipped.
	 */
	protected ArrayList<String> searchForCategory(String keyword) {
		if (keyword.length() >= 3) {
			String s = keyword.toLowerCase();
			String[] categories = getResources().getStringArray(R.array.unit_categories);
			ArrayList<String> list = new ArrayList<String>();
			for (String category : categories) {
				if (category.charAt(0) == '!' || category.charAt(0) == '#')
					continue;
				boolean contains = false;
				StringTokenizer tk = new StringTokenizer(category, " -");
				while (tk.hasMoreTokens()) {
					String s1 = tk.nextToken().toLowerCase();
					if (s1.startsWith(s)) {
						contains = true;
						break;
					}
				}
				if (contains)
					list.add(category);
			}
			return list;
		}
		return new ArrayList<String>();
	}

	/**
	 * Gathers matches in two passes, scores them, and returns them grouped by category with the
	 * best categories first.
	 */
	protected ArrayList<UnitInfo> searchForUnit(String keyword) {
		ArrayList<UnitInfo> infos = new ArrayList<UnitInfo>();
		final HashMap<UnitInfo, Integer> scores = new HashMap<UnitInfo, Integer>();
		HashMap<String, ArrayList<UnitInfo>> unitsByCategory = new HashMap<String, ArrayList<UnitInfo>>();
		final HashMap<String, Integer> categoryScores = new HashMap<String, Integer>();

		// search by name or attribute
		DataCursor<UnitInfo> cursor = mUnitDB.searchUnitByNameOrAttr(keyword);
		while (cursor.moveToNext()) {
			UnitInfo ui = cursor.getData();
			infos.add(ui);
			// Name or attribute matches get 1000, well above any scoreForSearch result of 1 to 5,
			// so they lead their category.
			scores.put(ui, 1000);
			ArrayList<UnitInfo> list = unitsByCategory.get(ui.category());
			if (list == null) {
				list = new ArrayList<UnitInfo>();
				unitsByCategory.put(ui.category(), list);
			}
			list.add(ui);
			Integer categoryScore = categoryScores.get(ui.category());
			// A category's score is the sum of its units' scores; two name matches (2000) outrank
			// five keyword hits scoring 5 each (25).
			categoryScore = categoryScore == null ? 1000 : categoryScore.intValue() + 1000;
			categoryScores.put(ui.category(), categoryScore);
		}
		cursor.close();

		cursor = mUnitDB.searchUnitWith(keyword);
		// Scoring compares against the keyword as formatted by formatSearch, while the cursor was
		// queried with the raw keyword.
		String formatted = UnitDBHelper.formatSearch(keyword);
		for (int i = 0; i < MAX_RESULT && cursor.moveToNext(); i++) {
			UnitInfo ui = cursor.getData();
			int score = scoreForSearch(formatted, ui);
			// Units scoring 0 are dropped, and so are units already in scores from the first pass,
			// so none appears twice.
			if (score != 0 && scores.get(ui) == null) {
				infos.add(ui);
				scores.put(ui, score);
				ArrayList<UnitInfo> list = unitsByCategory.get(ui.category());
				if (list == null) {
					list = new ArrayList<UnitInfo>();
					unitsByCategory.put(ui.category(), list);
				}
				list.add(ui);
				Integer categoryScore = categoryScores.get(ui.category());
				categoryScore = categoryScore == null ? score : categoryScore.intValue() + score;
				categoryScores.put(ui.category(), categoryScore);
			}
		}
		cursor.close();

		// The list is rebuilt from unitsByCategory in ranked order, so the order in which units
		// were gathered does not matter.
		infos.clear();

		String[] sortedCategories = categoryScores.keySet().toArray(new String[0]);
		Arrays.sort(sortedCategories, 0, sortedCategories.length, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				Integer i1 = categoryScores.get(s1);
				Integer i2 = categoryScores.get(s2);
				return i2 - i1;
			}
		});

		for (String c : sortedCategories) {
			final ArrayList<UnitInfo> categoryUnits = unitsByCategory.get(c);
			// Sorting within a category by descending score keeps first-pass name matches ahead of
			// keyword hits.
			Collections.sort(categoryUnits, new Comparator<UnitInfo>() {
				@Override
				public int compare(UnitInfo ui1, UnitInfo ui2) {
					Integer i1 = scores.get(ui1);
					Integer i2 = scores.get(ui2);
					return i2 - i1;
				}
			});
			infos.addAll(categoryUnits);
		}

		return infos;
	}

	/**
	 * Returns the score of the first hit found, scanning the unit's keywords in order. A keyword
	 * that starts with the search gives 5. Otherwise it is split on space, hyphen, parentheses and
	 * slashes, and token i starting with the search gives 5 for the first token, then 3, 2, and 1
	 * from the fourth on. A token that starts with an SI prefix is compared with the search after
	 * the prefix is removed: 4 for the first token, 2 for the second, 1 after that. For example
	 * "gram" against "kilogram" scores 4.
	 */
	protected int scoreForSearch(String keyword, UnitInfo ui) {
		final String[] keywords = mUnitDB.queryKeywords(ui.id());
		final String[] pres = new String[] { "exa", "peta", "tera", "giga", "mega", "kilo", "hecto", "deka", "deci",
				"centi", "milli", "micro", "nano", "pico", "femto", "atto" };

		for (String k : keywords) {
			if (k.startsWith(keyword))
				return 5;

			StringTokenizer tk = new StringTokenizer(k, " -()/\\");
			int i = 0;
			while (tk.hasMoreTokens()) {
				String tks = tk.nextToken();
				if (tks.startsWith(keyword))
					return i == 0 ? 5 : Math.max(4 - i, 1);

				for (String pre : pres) {
					if (tks.startsWith(pre)) {
						if (tks.substring(pre.length()).startsWith(keyword))
							return i == 0 ? 4 : Math.max(3 - i, 1);
						else
							break;
					}
				}
				i++;
			}
		}

		// 0 means no match, and searchForUnit drops the unit.
		return 0;
	}

	class SearchTask extends UserTask<String, Void, Void> {
		ArrayList<String> resultCategories;
		ArrayList<UnitInfo> resultUnits;
		Dialog searchingDialog;

		@Override
		public void onPreExecute() {
			// Registering as the current task lets a newer search replace this one. onPostExecute
			// then ignores the results of any task that is no longer current, so the replaced task's
			// dialog is dismissed here.
			if (task != null)
				task.searchingDialog.dismiss();
			task = this;
			// The dialog is built directly rather than through showDialog, so each task holds its
			// own instance for onDestroy or a newer task to dismiss.
			searchingDialog = onCreateDialog(DLG_SEARCHING);
			onPrepareDialog(DLG_SEARCHING, searchingDialog);
			searchingDialog.show();
		}

		@Override
		public Void doInBackground(String... params) {
			// Results stay in the task's fields until onPostExecute, so the activity's list never
			// changes while the search is still running.
			String keyword = params[0];
			resultCategories = searchForCategory(keyword);
			resultUnits = searchForUnit(keyword);
			return null;
		}

		@Override
		public void onPostExecute(Void params) {
			// A task that has been replaced by a newer one discards its results.
			if (task == this) {
				try {
					// Any exception from dismissing is ignored so the results are still published.
					searchingDialog.dismiss();
				} catch (Exception e) {
					// ignore
				}
				retrieved = true;
				if ((resultCategories != null && !resultCategories.isEmpty())
						|| (resultUnits != null && !resultUnits.isEmpty())) {
					categories = this.resultCategories;
					units = this.resultUnits;
					adapter.notifyDataSetChanged();
				} else {
					// On no match the old categories and units are left in place and the dialog
					// finishes the activity when confirmed.
					showDialog(DLG_NO_MATCH);
				}
				// Cleared so onDestroy finds no running task to cancel.
				task = null;
			}
		}
	}

	/**
	 * Flattens the results into one row list: a CATEGORY header and the categories, then the
	 * units, headed by UNITS only when categories were shown as well.
	 */
	class Adapter extends BaseAdapter {
		ArrayList<Object> list;

		Adapter() {
			list = new ArrayList<Object>();
		}

		@Override
		public void notifyDataSetChanged() {
			// With two categories and three units this gives seven rows: a header, two categories,
			// a header, three units; with no categories it gives just the three units.
			list.clear();
			if (categories != null && !categories.isEmpty()) {
				list.add(CATEGORY);
				list.addAll(categories);
			}
			if (units != null && !units.isEmpty()) {
				if (categories != null && !categories.isEmpty())
					list.add(UNITS);
				list.addAll(units);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			// Type 0 is a header, 1 a unit and 2 a category; getView inflates the matching layout
			// per type, so recycled views always suit their row.
			return 3;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			Object obj = getItem(position);
			// Headers get -1 and -2, units their own id, and categories their string hash shifted
			// left 16 bits.
			return obj == CATEGORY ? -1 : (obj == UNITS ? -2 : (obj instanceof UnitInfo ? ((UnitInfo) obj).id() : (obj
					.hashCode() << 16)));
		}

		@Override
		public int getItemViewType(int position) {
			Object obj = getItem(position);
			return obj == CATEGORY || obj == UNITS ? 0 : (obj instanceof UnitInfo ? 1 : 2);
		}

		@Override
		public boolean isEnabled(int position) {
			// Only header rows (type 0) are disabled; areAllItemsEnabled returns false to match.
			return getItemViewType(position) > 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object obj = getItem(position);

			if (obj == CATEGORY || obj == UNITS) {
				if (convertView == null)
					convertView = getLayoutInflater().inflate(android.R.layout.preference_category, parent, false);
				((TextView) convertView).setText(obj == CATEGORY ? R.string.unit_categories : R.string.unit_units);
			} else if (obj instanceof UnitInfo) {
				UnitInfo ui = (UnitInfo) obj;
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.unit_search_list_item, parent, false);
				TextView tv = (TextView) convertView.findViewById(android.R.id.text2);
				tv.setText(ui.attr());
				// A unit without an attribute hides the second line, but INVISIBLE keeps its space
				// so rows stay the same height.
				tv.setVisibility(ui.attr() == null ? View.INVISIBLE : View.VISIBLE);
				tv = (TextView) convertView.findViewById(android.R.id.text1);
				tv.setText(ui.name());
				tv = (TextView) convertView.findViewById(R.id.unit_category);
				tv.setText(ui.category());
			} else {
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.unit_category_list_item, parent, false);
				TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
				tv.setText(String.valueOf(obj));
			}

			return convertView;
		}
	}

}
