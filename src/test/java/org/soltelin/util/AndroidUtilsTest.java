/*
 * Robolectric tests of the AndroidUtils helpers, each run against the test application: shortcut
 * broadcasts, delayed soft-keyboard control, per-tip display counts, toasts with placeholders,
 * recursive file deletion with an optional filter, app data reset, and package and device id
 * lookups. Assertions read Robolectric's records of broadcasts, toasts and input-method state, and
 * advance the main looper where a helper posts delayed work.
 */
package org.soltelin.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.soltelin.handyconverter.R;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void createShortcutBroadcastsNameIconAndIntent() {
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		Intent target = new Intent(Intent.ACTION_VIEW).putExtra("category", "Length");
		AndroidUtils.createShortcut(app, "Length", icon, target);
		// A null icon must be allowed; that broadcast then has no icon extra.
		AndroidUtils.createShortcut(app, "No icon", null, target);

		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
		assertEquals("Length", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The icon is checked by identity, so the same Bitmap object must be placed in the extra.
		assertSame(icon, sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		assertEquals("Length", ((Intent) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("category"));
		assertFalse(shadowOf(app).getBroadcastIntents().get(1).hasExtra(Intent.EXTRA_SHORTCUT_ICON));
	}

	@Test
	public void softKeyboardShowsAndHides() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText edit = new EditText(activity);
		activity.setContentView(edit);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		AndroidUtils.SoftKeyboardController keyboard = AndroidUtils.getSoftKeyboardController(edit);

		assertFalse(AndroidUtils.beforeCupcake());
		keyboard.show();
		// show is delayed: at 150 ms the keyboard is still hidden, and it shows by 250 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(shadowOf(imm).isSoftInputVisible());
		keyboard.hide();
		// The hide is given up to two seconds to take effect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void showTipCountsPerTip() {
		// The count is kept per tip key: "a" with 2 shows twice and then stops, "b" with 1 shows
		// once, and "c" with 0 never shows.
		assertTrue(AndroidUtils.showTip(app, "a", 2));
		assertTrue(AndroidUtils.showTip(app, "a", 2));
		assertFalse(AndroidUtils.showTip(app, "a", 2));
		assertTrue(AndroidUtils.showTip(app, "b", 1));
		assertFalse(AndroidUtils.showTip(app, "c", 0));
	}

	@Test
	public void showToastLongFillsPlaceholders() {
		// true wraps the argument in quotes, and without arguments the %1 placeholder is left as
		// it is.
		AndroidUtils.showToastLong(app, R.string.unit_no_match_msg, true, "km");
		assertEquals("Nothing matches \"km\".", ShadowToast.getTextOfLatestToast());
		AndroidUtils.showToastLong(app, R.string.unit_no_match_msg, false, "km");
		assertEquals("Nothing matches km.", ShadowToast.getTextOfLatestToast());
		AndroidUtils.showToastLong(app, R.string.unit_no_match_msg, false);
		assertEquals("Nothing matches %1.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAllRemovesTreeOrFilteredFiles() throws Exception {
		File dir = new File(app.getCacheDir(), "d");
		new File(dir, "sub").mkdirs();
		new File(dir, "sub/a.tmp").createNewFile();
		new File(dir, "keep.txt").createNewFile();
		new File(dir, "b.tmp").createNewFile();

		// The filter passes directories and .tmp files, so sub goes together with its .tmp file
		// while keep.txt stays.
		AndroidUtils.deleteAll(dir, f -> f.isDirectory() || f.getName().endsWith(".tmp"));
		assertFalse(new File(dir, "b.tmp").exists());
		assertFalse(new File(dir, "sub").exists());
		assertTrue(new File(dir, "keep.txt").exists());

		// With no filter the whole tree is removed, including the directory itself.
		AndroidUtils.deleteAll(dir);
		assertFalse(dir.exists());
	}

	@Test
	public void resetDeletesAppData() throws Exception {
		File file = new File(app.getFilesDir(), "data.txt");
		file.createNewFile();
		app.getSharedPreferences("p", Context.MODE_PRIVATE).edit().putInt("x", 1).commit();
		// reset removes the files directory's contents and the shared_prefs directory.
		AndroidUtils.reset(app);
		assertFalse(file.exists());
		assertFalse(new File(app.getFilesDir().getParentFile(), "shared_prefs").exists());
	}

	@Test
	public void packageInfoAndAndroidId() {
		assertEquals("org.soltelin.handyconverter", AndroidUtils.getPackageInfo(app).packageName);
		// androidId returns the ANDROID_ID value stored in Settings.
		Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "0123abcd");
		assertEquals("0123abcd", AndroidUtils.androidId(app));
	}
}
