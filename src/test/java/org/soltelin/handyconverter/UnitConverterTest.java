/*
 * Robolectric tests of the unit list activity. It is opened either by a category tap in
 * HandyConverter or directly by a VIEW intent of the unit MIME type that carries category,
 * mainUnit and mainValue extras. set drives a unit's dialog, value reads a row's shown value, and
 * position finds a unit's row or returns -1 when the unit is not listed. The tests cover
 * conversion for each kind of category, the show-all and scientific-notation toggles, the pinned
 * main-unit row, PICK results, shortcuts and the state kept across recreation.
 */
package org.soltelin.handyconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {
	static Intent view(String category) {
		// The converter is addressed by action, MIME type and category extra, not by class.
		return new Intent(Intent.ACTION_VIEW).setType("application/vnd.android.unit").putExtra("category", category);
	}

	static UnitConverter open(Intent intent) {
		return Robolectric.buildActivity(UnitConverter.class, intent).setup().get();
	}

	static int position(UnitConverter a, String unit) {
		ListAdapter ad = a.getListView().getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			if (o instanceof UnitInfo && ((UnitInfo) o).name().equals(unit)) {
				return i;
			}
		}
		// -1 means the unit is not listed, for example while it is hidden until show-all.
		return -1;
	}

	static String value(UnitConverter a, String unit) {
		View row = a.getListView().getAdapter().getView(position(a, unit), null, a.getListView());
		// Reads the R.id.unit_value text, which is empty when no value could be computed.
		return ((TextView) row.findViewById(R.id.unit_value)).getText().toString();
	}

	@Test
	public void categoryTapOpensItsUnits() throws Exception {
		HandyConverter home = HandyConverterTest.launch();
		shadowOf(home.getListView()).performItemClick(HandyConverterTest.position(home, "Length"));
		Intent intent = shadowOf(home).getNextStartedActivity();
		UnitConverter a = open(intent);
		assertEquals("Length", a.getTitle().toString());
		ListAdapter ad = a.getListView().getAdapter();
		// Length lists eight units by default, plus one adapter row that is not a unit.
		assertEquals(8 + 1, ad.getCount());
		View first = ad.getView(0, null, a.getListView());
		assertEquals("Meter", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("m", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
		// Only the first row, Meter, shows the select hint; the other values are relative to one
		// Meter.
		assertEquals(View.VISIBLE, first.findViewById(R.id.unit_select_hint).getVisibility());
		assertEquals("1", value(a, "Meter"));
		assertEquals("0.001", value(a, "Kilometer"));
		assertEquals("3.281", value(a, "Foot"));
		assertEquals(View.INVISIBLE, ad.getView(1, null, a.getListView()).findViewById(R.id.unit_select_hint).getVisibility());
	}

	/** Taps a unit and answers its set dialog with the given text and button. */
	static UnitConverter.SetDialog set(UnitConverter a, String unit, String text, int button) {
		shadowOf(a.getListView()).performItemClick(position(a, unit));
		// The unit dialog must be the latest dialog and carry the unit's name as its title.
		UnitConverter.SetDialog d = (UnitConverter.SetDialog) ShadowDialog.getLatestDialog();
		assertEquals(unit, shadowOf(d).getTitle().toString());
		// A null text only opens the dialog, so callers can inspect or edit it without confirming.
		if (text != null) {
			d.edit.setText(text);
			d.getButton(button).performClick();
			// Button listeners run through a handler message, so the looper is idled before values
			// are read.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return d;
	}

	@Test
	public void setDialogConvertsEveryKind() {
		UnitConverter a = open(view("Length"));
		// The dialog opens prefilled with the unit's current value.
		assertEquals("0.001", set(a, "Kilometer", null, 0).edit.getText().toString());
		set(a, "Kilometer", "2", AlertDialog.BUTTON_POSITIVE);
		// Setting Kilometer makes its row, row 1, the locked row of FloatListView.
		assertEquals("2000", value(a, "Meter"));
		assertEquals(1, ((FloatListView) a.getListView()).lockPosition());
		set(a, "Mile", "x", AlertDialog.BUTTON_NEUTRAL);
		// The neutral button ignores the typed 'x'; Meter then shows 1609.34, the value of one
		// Mile.
		assertEquals("1609.34", value(a, "Meter"));
		set(a, "Mile", "abc", AlertDialog.BUTTON_POSITIVE);
		// Unparsable text on the positive button blanks the values, including the value of the
		// unit just set.
		assertEquals("", value(a, "Meter"));
		assertEquals("", value(a, "Mile"));

		a = open(view("Temperature"));
		set(a, "Fahrenheit", "212", AlertDialog.BUTTON_POSITIVE);
		// 212 Fahrenheit gives 100 Celsius and 373.15 Kelvin.
		assertEquals("100", value(a, "Celsius"));
		assertEquals("373.15", value(a, "Kelvin"));

		a = open(view("Fuel Economy"));
		set(a, "Liter per 100 km", "5", AlertDialog.BUTTON_POSITIVE);
		// 5 liters per 100 km gives 20 km per liter and 47.043 US mpg, and 23.5214583 mpg maps
		// back to 10, so these units convert inversely.
		assertEquals("20", value(a, "Kilometer per liter"));
		assertEquals("47.043", value(a, "Mile per gallon (US)"));
		set(a, "Mile per gallon (US)", "23.5214583", AlertDialog.BUTTON_POSITIVE);
		assertEquals("10", value(a, "Liter per 100 km"));

		a = open(view("Number Base"));
		set(a, "Hexadecimal", "FF", AlertDialog.BUTTON_POSITIVE);
		// Hex FF reads back as 255, 11111111 and 377 in the other bases.
		assertEquals("255", value(a, "Decimal"));
		assertEquals("11111111", value(a, "Binary"));
		assertEquals("377", value(a, "Octal"));
	}

	@Test
	public void showAllListsHiddenUnits() {
		UnitConverter a = open(view("Length"));
		assertEquals(-1, position(a, "Micrometer"));
		assertEquals(View.VISIBLE, a.mShowAllBtn.getVisibility());
		a.mShowAllBtn.performClick();
		// Show-all inserts the hidden Micrometer at row 4 and grows the list to ten units plus the
		// extra row.
		assertEquals(4, position(a, "Micrometer"));
		assertEquals(10 + 1, a.getListView().getAdapter().getCount());

		// Number Base keeps the show-all button invisible.
		assertEquals(View.INVISIBLE, open(view("Number Base")).mShowAllBtn.getVisibility());

		// Opening on a hidden unit switches show-all on so that the main unit is listed; one
		// Nautical mile gives 1852 Meter.
		a = open(view("Length").putExtra("mainUnit", "Nautical mile"));
		assertTrue(a.mShowAllBtn.isChecked());
		assertEquals("1852", value(a, "Meter"));
	}

	@Test
	public void scientificNotationSwitchesFormatAndIsKept() {
		UnitConverter a = open(view("Data Storage"));
		assertTrue(a.mSciNotaBtn.isChecked());
		// Data Storage opens with scientific notation checked, so Terabyte shows 1E-12; after the
		// toggle it shows twelve plain decimals.
		assertEquals("1E-12", value(a, "Terabyte"));
		a.mSciNotaBtn.performClick();
		assertEquals("0.000000000001", value(a, "Terabyte"));
		// The toggle is saved as scientificNotation in the handyconverter preferences.
		assertFalse(a.getSharedPreferences("handyconverter", 0).getBoolean("scientificNotation", true));
		set(a, "Terabyte", "1234", AlertDialog.BUTTON_POSITIVE);
		// Plain notation groups thousands with commas.
		assertEquals("1,234,000,000,000,000", value(a, "Byte"));
		// The saved false carries over to a later Length converter.
		assertFalse(open(view("Length")).mSciNotaBtn.isChecked());
	}

	@Test
	public void extrasOpenAtUnitAndValueWithItsRowPinned() {
		// A double mainValue sets the start value, so 2 Mile gives 3218.69 Meter.
		UnitConverter a = open(view("Length").putExtra("mainUnit", "Mile").putExtra("mainValue", 2.0));
		assertEquals("2", value(a, "Mile"));
		assertEquals("3218.69", value(a, "Meter"));
		FloatListView list = (FloatListView) a.getListView();
		// The main unit from the extras is the locked row.
		assertEquals(position(a, "Mile"), list.lockPosition());

		// a short list scrolled to the top leaves the Mile row out of view: a copy is pinned
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		// The first layout creates the rows; after setSelection(0), the second layout applies the
		// scroll.
		list.layout(0, 0, 480, 150);
		list.setSelection(0);
		list.layout(0, 0, 480, 150);
		assertTrue(list.getLastVisiblePosition() < list.lockPosition());
		// Drawing is what makes FloatListView build its pinned copy of the row.
		list.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 150, android.graphics.Bitmap.Config.ARGB_8888)));
		// The pinned copy is a private field, so it is read by reflection.
		View pinned = ReflectionHelpers.getField(list, "lockView");
		assertEquals("Mile", ((TextView) pinned.findViewById(android.R.id.text1)).getText().toString());

		// Number Base takes mainValue as a String: binary 1010 gives 10.
		a = open(view("Number Base").putExtra("mainUnit", "Binary").putExtra("mainValue", "1010"));
		assertEquals("10", value(a, "Decimal"));
	}

	@Test
	public void pickReturnsConvertedValue() {
		// Under ACTION_PICK a row tap returns a result instead of opening the unit dialog.
		UnitConverter a = open(view("Length").setAction(Intent.ACTION_PICK));
		shadowOf(a.getListView()).performItemClick(position(a, "Centimeter"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("Centimeter", r.getStringExtra("resultUnit"));
		// One Meter, the default main unit, is 100 Centimeter; the result repeats the category and
		// the main unit and value.
		assertEquals(100.0, r.getDoubleExtra("resultValue", 0), 1e-9);
		assertEquals("Length", r.getStringExtra("category"));
		assertEquals("Meter", r.getStringExtra("mainUnit"));
		assertEquals(1.0, r.getDoubleExtra("mainValue", 0), 0);
		assertTrue(a.isFinishing());

		a = open(view("Number Base").setAction(Intent.ACTION_PICK).putExtra("mainUnit", "Octal").putExtra("mainValue", "17"));
		shadowOf(a.getListView()).performItemClick(position(a, "Hexadecimal"));
		// Number Base results are strings: octal 17 is hex F.
		assertEquals("F", shadowOf(a).getResultIntent().getStringExtra("resultValue"));
	}

	@Test
	public void shortcutsReopenUnitOrCategory() {
		UnitConverter a = open(view("Mass"));
		// Long-pressing row 1, Gram, offers a shortcut that reopens at that unit.
		assertTrue(a.onItemLongClick(a.getListView(), null, 1, a.getListView().getItemIdAtPosition(1)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent target = HandyConverterTest.lastShortcut(a);
		assertEquals("Mass", target.getStringExtra("category"));
		assertEquals("Gram", target.getStringExtra("mainUnit"));
		assertEquals(UnitConverter.class.getName(), a.getPackageManager().resolveActivity(target, 0).activityInfo.name);

		shadowOf(a).clickMenuItem(R.string.unit_shortcut);
		target = HandyConverterTest.lastShortcut(a);
		assertEquals("Mass", target.getStringExtra("category"));
		// The menu shortcut reopens only the category, with no mainUnit.
		assertFalse(target.hasExtra("mainUnit"));
	}

	@Test
	public void rotationKeepsMainUnitValueShowAllAndTypedText() {
		ActivityController<UnitConverter> c = Robolectric.buildActivity(UnitConverter.class, view("Temperature")).setup();
		set(c.get(), "Fahrenheit", "212", AlertDialog.BUTTON_POSITIVE);
		c.get().mShowAllBtn.performClick();
		set(c.get(), "Kelvin", null, 0).edit.setText("300");
		// recreate destroys the activity and builds a new one from its saved state.
		c.recreate();
		UnitConverter a = c.get();
		assertTrue(a.mShowAllBtn.isChecked());
		assertEquals("100", value(a, "Celsius"));
		// The main unit stays Fahrenheit at 212, which is 671.67 Rankine.
		assertEquals("671.67", value(a, "Rankine"));
		// The open Kelvin dialog comes back with its typed text; this relies on
		// FrameworkActivityShadow saving managed dialogs the way the framework does.
		UnitConverter.SetDialog d = (UnitConverter.SetDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Kelvin", shadowOf(d).getTitle().toString());
		assertEquals("300", d.edit.getText().toString());
	}
}
