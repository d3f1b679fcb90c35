/*
 * Lists unit categories from a string-array resource and starts a conversion, a search or a
 * shortcut from them. Each entry's first character marks its kind: "!" is a header, "#" a disabled
 * category that only shows a notice, and anything else a category that opens UnitConverter with
 * the category as an extra. Position 0 is the row that starts a search. A long press on a category
 * offers a home-screen shortcut to it, and the options menu offers search, an app shortcut or an
 * about box, chosen by package name. Flurry sessions span onStart to onStop, and each action logs
 * a Flurry event.
 */
package org.soltelin.handyconverter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import org.soltelin.util.AndroidUtils;
import org.soltelin.util.DialogUtils;

public class HandyConverter extends ListActivity
                         implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Ids passed to showDialog and turned into dialogs by onCreateDialog.
     */
    static final int DLG_SHORTCUT = 1;
    static final int DLG_DISABLED = 2;

    /**
     * Raw entries with their marker characters; the array index is also the list position and the
     * item id.
     */
    private String[] mCategories;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize resource & GUI
        mCategories = this.getResources().getStringArray(R.array.unit_categories);
        // The adapter reads mCategories, so the array must be loaded before this line.
        setListAdapter(new ListAdapter());
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
        // Typing on the list starts a local search with the typed keys.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session key depends on isStandalone, so the standalone and embedded packages report
        // separately.
        FlurryAgent.onStartSession(this, isStandalone() ? "FLURRY_API_KEY_STANDALONE" : "FLURRY_API_KEY_EMBEDDED");
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    public boolean onSearchRequested() {
        // Starts a local search with no initial query and no app data, and returns true to show it
        // was handled.
        startSearch(null, false, null, false);
        return true;
    }

    /**
     * Each menu item id is also its title string resource id, so one constant serves as both in
     * onCreateOptionsMenu.
     */
    static final int MENU_SEARCH = R.string.unit_search;
    static final int MENU_SHORTCUT = R.string.unit_shortcut;
    static final int MENU_ABOUT = R.string.unit_about;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.add(0, MENU_SEARCH, 0, MENU_SEARCH).setIcon(R.drawable.ic_menu_search);
        menu.add(0, MENU_SHORTCUT, 0, MENU_SHORTCUT).setIcon(R.drawable.ic_menu_shortcut);
        menu.add(0, MENU_ABOUT, 0, MENU_ABOUT).setIcon(R.drawable.ic_menu_about);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True only when running under the package org.soltelin.handyconverter.
     */
    private boolean isStandalone() {
        return "org.soltelin.handyconverter".equals(getPackageName());
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Exactly one of the two is visible: the shortcut item outside the standalone package, the
        // about item inside it.
        menu.findItem(MENU_SHORTCUT).setVisible(!isStandalone());
        menu.findItem(MENU_ABOUT).setVisible(isStandalone());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case MENU_SEARCH: {
                ret = true;
                onSearchRequested();
                break;
            }
            case MENU_SHORTCUT: {
                ret = true;
                FlurryAgent.onEvent("converterShortcutApp");
                // The shortcut intent names this activity by class name in the current package,
                // then the demo dialog shows how to use it.
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(getPackageName(), HandyConverter.class.getName());
                AndroidUtils.createShortcut(this, getString(R.string.unit_converter),
                        BitmapFactory.decodeResource(getResources(), R.drawable.icon_handyconverter),
                        intent);
                showDialog(DLG_SHORTCUT);
                break;
            }
            case MENU_ABOUT: {
                ret = true;
                final AlertDialog.Builder b = new AlertDialog.Builder(HandyConverter.this);
                b.setTitle(R.string.unit_about);
                b.setIcon(android.R.drawable.ic_dialog_info);
                b.setMessage(R.string.unit_about_message);
                b.setPositiveButton(R.string.unit_about_get, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        FlurryAgent.onEvent("converterGet_handyCalc");
                        // If no app can handle the store search intent, startActivity throws and a
                        // toast reports the failure.
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:example-publisher"));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(HandyConverter.this, R.string.unit_market_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                b.setNegativeButton(android.R.string.cancel, DialogUtils.EMPTY_CLICK_LISTENER);
                b.show();
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Position 0 always starts a search, whatever its entry says.
        if (position == 0) {
            FlurryAgent.onEvent("converterSearch0Request");
            onSearchRequested();
        } else {
            final String category = mCategories[position];
            // Header rows do nothing when clicked; a "#" row shows DLG_DISABLED instead of opening
            // a converter.
            if (!category.startsWith("!")) {
                if (category.startsWith("#")) {
                    FlurryAgent.onEvent("converterCategoryDisabled");
                    showDialog(DLG_DISABLED);
                } else {
                    final HashMap<String, String> param = new HashMap<String, String>(1);
                    param.put("category", category);
                    FlurryAgent.onEvent("converterCategory", param);

                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(HandyConverter.this, UnitConverter.class);
                    intent.setType("application/vnd.android.unit");
                    intent.putExtra(UnitConverter.EXTRA_CATEGORY, category);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Returning false for header and disabled rows leaves the long press unconsumed; for a
     * category, a one-item dialog offers a shortcut and true is returned.
     */
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        boolean ret;
        final String category = mCategories[position];
        if (category.startsWith("!") || category.startsWith("#")) {
            ret = false;
        } else {
            ret = true;
            final AlertDialog.Builder b = new AlertDialog.Builder(HandyConverter.this);
            b.setItems(new String[] {
                    this.getString(R.string.unit_shortcut),
            }, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    // Index 0 is the only item, the shortcut entry.
                    switch (which) {
                        case 0: {
                            final HashMap<String, String> param = new HashMap<String, String>(1);
                            param.put("category", category);
                            FlurryAgent.onEvent("converterShortcutCategory", param);
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setType("application/vnd.android.unit");
                            intent.setClassName(getPackageName(), UnitConverter.class.getName());
                            intent.putExtra(UnitConverter.EXTRA_CATEGORY, category);
                            AndroidUtils.createShortcut(HandyConverter.this, category,
                                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_handyconverter),
                                    intent);
                            showDialog(DLG_SHORTCUT);
                            break;
                        }
                    }
                }
            });
            b.show();
        }
        return ret;
    }

    /**
     * Each dialog is built only when its id is first shown; DLG_SHORTCUT serves both the app and
     * the category shortcuts.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog ret;
        switch (id) {
            case DLG_SHORTCUT: {
                final AlertDialog.Builder b = new AlertDialog.Builder(this);
                // The list is passed only for layout parameters; false keeps the inflated demo
                // view out of it.
                b.setView(getLayoutInflater().inflate(R.layout.unit_shortcut_demo, getListView(), false));
                b.setPositiveButton(android.R.string.ok, DialogUtils.EMPTY_CLICK_LISTENER);
                ret = b.create();
                break;
            }
            case DLG_DISABLED: {
                final AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(R.string.unit_unavailable_title);
                b.setMessage(R.string.unit_unavailable_message);
                b.setPositiveButton(android.R.string.ok, DialogUtils.EMPTY_CLICK_LISTENER);
                ret = b.create();
                break;
            }
            default: {
                ret  = super.onCreateDialog(id);
                break;
            }
        }
        return ret;
    }

    
    /**
     * Row view types are 0 for a header, 1 for a category, 2 for a disabled "#" category and 3 for
     * a "!" entry at position 0, which is the search row. For example "!X" at position 4 is type 0
     * and not clickable, but at position 0 it is type 3.
     */
    protected class ListAdapter extends BaseAdapter {
        private int disabledColor = getResources().getColor(android.R.color.secondary_text_dark);

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getItemViewType(final int position) {
            // Any entry without "!" or "#" is type 1, including one at position 0.
            return mCategories[position].startsWith("!") ? (position == 0 ? 3 : 0) :
                    mCategories[position].startsWith("#") ? 2 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must be one more than the highest type, 3, since types must fall in 0 to count-1.
            return 4;
        }
        
        @Override
        public boolean hasStableIds() {
            // Ids are positions, and mCategories is not changed after onCreate, so they stay
            // stable.
            return true;
        }

        public boolean isEnabled(final int position) {
            // Only headers are disabled; "#" rows stay clickable so their click can show the
            // notice.
            return getItemViewType(position) > 0;
        }

        public int getCount() {
            return mCategories.length;
        }

        public String getItem(final int position) {
            return mCategories[position];
        }

        public long getItemId(final int position) {
            return position;
        }

        /**
         * The search row is inflated once and reused for position 0, ignoring convertView; having
         * its own view type keeps it from being recycled into other rows.
         */
        private View mInvokeSearch;

        /**
         * The marker character is stripped before display. Type 2 views are recycled only into
         * type 2 rows, so the disabled color set here never reaches an enabled row.
         */
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View ret;
            final String text = mCategories[position];
            if (text.startsWith("!")) {
                if (position == 0) {
                    if (mInvokeSearch == null) {
                        mInvokeSearch = getLayoutInflater().inflate(R.layout.unit_invoke_search_item, getListView(), false);
                    }
                    ret = mInvokeSearch;
                } else {
                    ret = convertView;
                    if (ret == null) {
                        // The cast that follows assumes the root of this platform layout is a
                        // TextView.
                        ret = getLayoutInflater().inflate(android.R.layout.preference_category, parent, false);
                    }
                    ((TextView) ret).setText(text.substring(1));
                }
            } else if (text.startsWith("#")) {
                ret = convertView;
                if (ret == null) {
                    ret = getLayoutInflater().inflate(R.layout.unit_category_list_item, parent, false);
                }
                final TextView tv = (TextView) ret.findViewById(android.R.id.text1);
                tv.setTextColor(disabledColor);
                tv.setText(text.substring(1));
            } else {
                ret = convertView;
                if (ret == null) {
                    ret = getLayoutInflater().inflate(R.layout.unit_category_list_item, parent, false);
                }
                ((TextView) ret.findViewById(android.R.id.text1)).setText(text);
            }
            return ret;
        }
    }
}
