/*
 * Robolectric tests of the category list activity. Each test starts it through the launcher intent
 * with launch, finds rows by their adapter item with position, and drives taps, long presses, menu
 * items and keys through Robolectric shadows. Adapter items mark a section header with a leading
 * '!' and a disabled category with '#', and the shown label drops the mark. UnitConverterTest
 * reuses lastShortcut, which checks the newest broadcast, so it must run right after the action
 * that makes a shortcut.
 */
package org.soltelin.handyconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HandyConverterTest {
    /** Starts the activity that the launcher intent resolves to, as a launcher does. */
    static HandyConverter launch() throws Exception {
        // Resolving the launcher intent instead of naming the class also checks that the manifest
        // exposes the activity as MAIN/LAUNCHER; if nothing resolves, resolveActivity returns null
        // and launch fails with a NullPointerException.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("org.soltelin.handyconverter");
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> c = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start and resume, so the adapter and options menu exist when callers
        // inspect them.
        return (HandyConverter) Robolectric.buildActivity(c, launcher).setup().get();
    }

    /**
     * Matches the raw item strings, which keep their '!' or '#' mark, so callers pass "!Common" or
     * "#Currency" and not the shown label.
     */
    static int position(HandyConverter a, String category) {
        ListAdapter ad = a.getListView().getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            if (category.equals(ad.getItem(i))) {
                return i;
            }
        }
        // A missing category fails the test with its name as the message.
        throw new AssertionError(category);
    }

    static String text(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void launcherOpensCategoryList() throws Exception {
        HandyConverter a = launch();
        ListAdapter ad = a.getListView().getAdapter();
        // Row 0 is the search entry, a ViewGroup whose second child holds the label.
        ViewGroup search = (ViewGroup) ad.getView(0, null, a.getListView());
        assertEquals("Search units", ((TextView) search.getChildAt(1)).getText().toString());
        assertTrue(ad.isEnabled(0));
        // A '!' item is a header: the adapter reports it disabled and renders only the text after
        // the mark.
        int header = position(a, "!Common");
        assertFalse(ad.isEnabled(header));
        assertEquals("Common", ((TextView) ad.getView(header, null, a.getListView())).getText().toString());
        TextView length = (TextView) ad.getView(position(a, "Length"), null, a.getListView());
        TextView currency = (TextView) ad.getView(position(a, "#Currency"), null, a.getListView());
        assertEquals("Length", length.getText().toString());
        assertEquals("Currency", currency.getText().toString());
        // A '#' category stays enabled so that a tap can explain it, but it is drawn in the dark
        // theme's secondary text color, unlike a normal row such as Length.
        assertTrue(ad.isEnabled(position(a, "#Currency")));
        assertEquals(a.getResources().getColor(android.R.color.secondary_text_dark), currency.getCurrentTextColor());
        assertNotEquals(length.getCurrentTextColor(), currency.getCurrentTextColor());
    }

    @Test
    public void disabledCategoryShowsUnavailable() throws Exception {
        HandyConverter a = launch();
        shadowOf(a.getListView()).performItemClick(position(a, "#Currency"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("Unavailable", shadowOf(d).getTitle().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Reads the SearchManager's private mSearchDialog by reflection; it stays null until a search
     * UI is requested, so a non-null value means a search started.
     */
    static boolean searchStarted(Activity a) {
        return ReflectionHelpers.getField(a.getSystemService(Context.SEARCH_SERVICE), "mSearchDialog") != null;
    }

    @Test
    public void searchRowMenuOrTypingStartsSearch() throws Exception {
        HandyConverter a = launch();
        assertFalse(searchStarted(a));
        // Each trigger gets a fresh activity, because the activity's SearchManager keeps the
        // dialog once it is created.
        shadowOf(a.getListView()).performItemClick(0);
        assertTrue(searchStarted(a));
        HandyConverter b = launch();
        shadowOf(b).clickMenuItem(R.string.unit_search);
        assertTrue(searchStarted(b));
        HandyConverter c = launch();
        assertFalse(searchStarted(c));
        // A typed letter starts a search only because FrameworkActivityShadow passes
        // setDefaultKeyMode through to the framework Activity.
        c.onKeyDown(KeyEvent.KEYCODE_M, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M));
        assertTrue(searchStarted(c));

        PackageManager pm = a.getPackageManager();
        // The manifest must name the search result activity as the app's default searchable and
        // attach the unit_searchable XML to it.
        assertEquals(".UnitSearchResult", pm.getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("android.app.default_searchable"));
        assertEquals(R.xml.unit_searchable, pm.getActivityInfo(new ComponentName(a, UnitSearchResult.class),
                PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable"));
    }

    static Intent lastShortcut(Activity a) {
        java.util.List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        // Takes the newest broadcast and returns the intent nested in it, which the shortcut will
        // launch.
        Intent i = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", i.getAction());
        assertNotNull(i.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        // the shortcut demo dialog follows
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    @Test
    public void longPressCategoryMakesShortcut() throws Exception {
        HandyConverter a = launch();
        // Headers and '#' categories return false, so they offer no shortcut; the Mass row returns
        // true and opens a dialog whose item 0 creates the shortcut.
        assertFalse(a.onItemLongClick(a.getListView(), null, position(a, "!Common"), 0));
        assertFalse(a.onItemLongClick(a.getListView(), null, position(a, "#Currency"), 0));
        assertTrue(a.onItemLongClick(a.getListView(), null, position(a, "Mass"), 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent target = lastShortcut(a);
        // Index 0 works because this is the first broadcast of the test's fresh application.
        assertEquals("Mass", shadowOf(a.getApplication()).getBroadcastIntents().get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("Mass", target.getStringExtra("category"));
        ResolveInfo ri = a.getPackageManager().resolveActivity(target, 0);
        assertEquals(UnitConverter.class.getName(), ri.activityInfo.name);
    }

    @Test
    public void optionsMenuAboutAndShortcut() throws Exception {
        HandyConverter a = launch();
        // Shortcut is hidden in the options menu, but clickMenuItem still dispatches it by id.
        Menu menu = shadowOf(a).getOptionsMenu();
        assertTrue(menu.findItem(R.string.unit_search).isVisible());
        assertTrue(menu.findItem(R.string.unit_about).isVisible());
        assertFalse(menu.findItem(R.string.unit_shortcut).isVisible());

        shadowOf(a).clickMenuItem(R.string.unit_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog runs button listeners through a handler message, so the main looper is idled
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://search?q=pub:example-publisher", shadowOf(a).getNextStartedActivity().getDataString());
        // With checkActivities on, Robolectric makes startActivity throw for an intent that no
        // activity resolves, so the second click takes the path that shows a toast.
        shadowOf(a.getApplication()).checkActivities(true);
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No market app is installed.", ShadowToast.getTextOfLatestToast());

        // the Shortcut item of embedded builds
        shadowOf(a).clickMenuItem(R.string.unit_shortcut);
        // The menu shortcut targets the launcher entry, not a category.
        Intent target = lastShortcut(a);
        assertEquals(Intent.ACTION_MAIN, target.getAction());
        assertEquals(HandyConverter.class.getName(), target.getComponent().getClassName());
    }
}
