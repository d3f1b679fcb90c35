/*
 * Lists every unit of one category, loaded from the unit database, and shows each converted from a
 * chosen main unit and value. The list is filled and the main unit is resolved from the launch
 * intent or saved state in onCreate. Tapping a row either opens the value dialog, whose buttons
 * replace the main unit and value, or, for a pick intent, returns the conversion as a result and
 * finishes. The shared fields mMainUnitInfo, mMainValue or mMainValueStr, mShowAll and mSciNota
 * drive the adapter, which redraws through notifyDataSetChanged. Shortcuts reopen this activity at
 * a category or unit.
 */
package org.soltelin.handyconverter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.soltelin.util.AndroidUtils;
import org.soltelin.util.DataCursor;
import org.soltelin.util.DialogUtils;

public class UnitConverter extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Managed dialog ids handed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	static final int DLG_SET = 1;
	static final int DLG_SHORTCUT = 7;

	/**
	 * Intent extra keys, used both for launch extras and for the result sent back to a pick
	 * caller.
	 */
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_MAIN_UNIT = "mainUnit";
	public static final String EXTRA_MAIN_VALUE = "mainValue";
	public static final String EXTRA_RESULT_UNIT = "resultUnit";
	public static final String EXTRA_RESULT_VALUE = "resultValue";
	
	protected String mCategory;
	protected UnitDBHelper mUnitDB;
	
	protected ListAdapter mAdapter;
	
	protected String mMainUnit;
	
	/**
	 * Non-radix main units keep their value as a double here, while radix units use mMainValueStr
	 * instead, so only one of the pair is meaningful at a time.
	 */
	protected double mMainValue;
	protected String mMainValueStr;
	protected UnitInfo mMainUnitInfo;

	protected UnitInfo[] mUnitInfos;
	
	/**
	 * When false, units with priority 0 are left out of the list and of the position count.
	 */
	protected boolean mShowAll;
	
	protected boolean mSciNota;
	
	protected SharedPreferences mPrefs;
	
	/**
	 * Unit last tapped outside pick mode, kept so onPrepareDialog can load it into the reused
	 * SetDialog.
	 */
	protected UnitInfo mDialogUnit;
	
	protected CheckBox mShowAllBtn;
	protected CheckBox mSciNotaBtn;
	protected View mOptionPanel;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_activity_list);
        
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        
        Intent intent = getIntent();
        // A category is required; without one the activity closes before any database or view
        // setup.
        if (intent.getExtras() == null || !intent.getExtras().containsKey(EXTRA_CATEGORY)) {
        	finish();
        	return;
        }
        
        mUnitDB = new UnitDBHelper(this);
        mPrefs = getSharedPreferences("handyconverter", Context.MODE_PRIVATE);
        
        mCategory = getIntent().getStringExtra(EXTRA_CATEGORY);
        setTitle(mCategory);
        
        DataCursor<UnitInfo> cursor = mUnitDB.getUnitByCategory(mCategory);
        mUnitInfos = new UnitInfo[cursor.getCount()];
        boolean hasHidden = false;
        // Copies the cursor into an array in query order and notes whether any unit is hidden
        // (priority 0), which decides whether the show-all checkbox is visible.
        for (int i=0, n=mUnitInfos.length; i<n; ++i) {
        	cursor.moveToNext();
        	UnitInfo ui = cursor.getData();
        	mUnitInfos[i] = ui;
        	if (ui.priority() == 0) {
        		hasHidden = true;
        	}
        }
        cursor.close();
        
        if (savedInstanceState == null) {
            mMainUnit = getIntent().getStringExtra(EXTRA_MAIN_UNIT);
            
            // With no unit in the intent the first unit becomes the main one; an empty category
            // leaves mMainUnitInfo null, and the later null checks skip conversion and selection.
            if (mMainUnit == null) {
        		if (mUnitInfos.length > 0) {
                	mMainUnitInfo = mUnitInfos[0];
                	mMainUnit = mMainUnitInfo.name();
            	}
            } else {
            	mMainUnitInfo = mUnitDB.queryUnit(mCategory, mMainUnit);
            }
            
            // Radix units take the main value as a string extra; others take a double, defaulting
            // to 1.0 when the extra is absent.
            if (mMainUnitInfo != null && mMainUnitInfo.isRadix()) {
               	mMainValueStr = getIntent().getStringExtra(EXTRA_MAIN_VALUE);
            } else {
            	mMainValue = getIntent().getDoubleExtra(EXTRA_MAIN_VALUE, 1.0); 
            }
            
            if (mMainUnitInfo != null) {
            	// If the main unit is itself hidden, all units are shown so it appears in the
            	// list.
            	mShowAll |= mMainUnitInfo.priority() == 0;
            }
        } else {
        	mMainUnit = savedInstanceState.getString("mainUnit");
        	mMainValue = savedInstanceState.getDouble("mainValue");
        	mMainValueStr = savedInstanceState.getString("mainValueStr");
        	mMainUnitInfo = savedInstanceState.getParcelable("mainUnitInfo");
        	
        	mShowAll = savedInstanceState.getBoolean("showAll");
        }        
        
        // Scientific notation defaults to on when the preference was never stored.
        mSciNota = mPrefs.getBoolean("scientificNotation", true);
        
        mOptionPanel = getLayoutInflater().inflate(R.layout.unit_converter_option, getListView(), false);
        mShowAllBtn = (CheckBox) mOptionPanel.findViewById(R.id.unit_show_all);
        mShowAllBtn.setChecked(mShowAll);
        mShowAllBtn.setVisibility(hasHidden? View.VISIBLE : View.INVISIBLE);
        mShowAllBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setShowAll(isChecked);
			}
        });
        mSciNotaBtn = (CheckBox) mOptionPanel.findViewById(R.id.unit_sci_nota);
        mSciNotaBtn.setChecked(mSciNota);
        mSciNotaBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSciNota = isChecked;
				mPrefs.edit().putBoolean("scientificNotation", isChecked).commit();
				mAdapter.notifyDataSetChanged();
				
			}
        });
        // Passing false for isSelectable keeps the option panel from acting as a clickable list
        // row.
        getListView().addFooterView(mOptionPanel, null, false);
        
        mAdapter = new ListAdapter();
        setListAdapter(mAdapter);
        
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
        
        if (mMainUnitInfo != null) {
        	// Scrolling is only needed when the main unit is past the first row; -1 (not visible)
        	// and 0 are both skipped.
        	int position = searchMainUnitPosition();
        	if (position > 0) {
        		getListView().setSelection(position);
            }
        	updateMainUnit();
        }
    }

	@Override
	protected void onDestroy() {
		if (mUnitDB != null) {
			mUnitDB.close();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics key is chosen by which package this activity runs in.
		FlurryAgent.onStartSession(this, isStandalone() ? "FLURRY_API_KEY_STANDALONE" : "FLURRY_API_KEY_HANDYTOOL");
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	    // These keys are read back in onCreate when savedInstanceState is not null.
	    outState.putString("mainUnit", mMainUnit);
	    outState.putDouble("mainValue", mMainValue);
	    outState.putString("mainValueStr", mMainValueStr);
	    outState.putParcelable("mainUnitInfo", mMainUnitInfo);
	    
	    outState.putBoolean("showAll", mShowAll);
	    
	    updateMainUnit();
	}
	
	private boolean isStandalone() {
		return getPackageName().equals("org.soltelin.handyconverter"); 
	}

	private boolean isPickIntent() {
		return Intent.ACTION_PICK.equals(getIntent().getAction());
	}

	/**
	 * Returns the main unit's index among the currently visible rows, or -1. For units A (priority
	 * 1), B (priority 0), C (priority 2) with C as main and mShowAll false, B is skipped and the
	 * result is 1.
	 */
	protected int searchMainUnitPosition() {
		if (mMainUnitInfo != null) {
			int i = 0;
			for (UnitInfo ui : mUnitInfos) {
	        	if (mShowAll || ui.priority() != 0) {
	        		if (mMainUnitInfo.equals(ui)) {
	        			return i;
	        		}
	        		++i;
	        	}
	        }
		}
		return -1;
	}

	protected void updateMainUnit() {
		// The lock position is only set when the layout supplies a FloatListView, and it may be
		// -1.
		if (getListView() instanceof FloatListView) {
			FloatListView flv = (FloatListView) getListView();
			flv.setLockPosition(searchMainUnitPosition());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Search and shortcut entries are left out when another activity is picking a unit. The
		// string resource ids double as menu item ids, matched in onOptionsItemSelected.
		if (!isPickIntent()) {
			menu.add(0, R.string.unit_search, 0, R.string.unit_search).setIcon(R.drawable.ic_menu_search);
			menu.add(0, R.string.unit_shortcut, 0, R.string.unit_shortcut).setIcon(R.drawable.ic_menu_shortcut);
		}
		return super.onCreateOptionsMenu(menu);
	}
	public void setShowAll(boolean showAll) {
		Map<String, String> param = new HashMap<String, String>(1);
		param.put("category", mCategory);
		FlurryAgent.onEvent("converterShowAll", param);
		mShowAll = showAll;
		// CompoundButton only calls its listener when the checked state changes, so calling this
		// from the checkbox listener does not loop.
		mShowAllBtn.setChecked(showAll);
		updateMainUnit();
		// The position is recomputed before the redraw because hiding units shifts the main unit's
		// row.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.string.unit_search:
				onSearchRequested();
				return true;
			case R.string.unit_shortcut:
				Map<String, String> param = new HashMap<String, String>(1);
				param.put("category", mCategory);
				FlurryAgent.onEvent("converterShortcutCategory", param);
				// Builds a home-screen shortcut that relaunches this class with only the category,
				// so it opens at the default main unit.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setType("application/vnd.android.unit");
				intent.setClassName(getPackageName(), UnitConverter.class.getName());
				intent.putExtra(EXTRA_CATEGORY, mCategory);
				AndroidUtils.createShortcut(this, mCategory,
						BitmapFactory.decodeResource(getResources(), R.drawable.icon_handyconverter), 
						intent);
				showDialog(DLG_SHORTCUT);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id comes from ListAdapter.getItemId, which is the unit's database id, so the
		// unit is looked up again rather than taken from the position.
		final UnitInfo ui = mUnitDB.queryUnit((int) id);
        if (ui != null) {
        	if (isPickIntent()) {
        		// In pick mode a tap with no main unit does nothing. Otherwise the result carries
        		// the source unit and value, plus the converted value, a string when the tapped
        		// unit is radix and a double otherwise.
        		if (mMainUnitInfo != null) {
        			Map<String, String> param = new HashMap<String, String>(3);
        			param.put("category", mCategory);
        			param.put("from", mMainUnitInfo.name());
        			param.put("to", ui.name());
        			FlurryAgent.onEvent("converterPick", param);
		        	Intent intent = new Intent();
		        	intent.putExtra(EXTRA_RESULT_UNIT, ui.name());
		        	intent.putExtra(EXTRA_CATEGORY, mCategory);
		        	intent.putExtra(EXTRA_MAIN_UNIT, mMainUnitInfo.name());
		        	intent.putExtra(EXTRA_MAIN_VALUE, mMainUnitInfo.isRadix() ? mMainValueStr : mMainValue);
		        	
		        	if (ui.isRadix()) {
		        		String str = ui.convertFrom(mMainUnitInfo, mMainValueStr);
		        		intent.putExtra(EXTRA_RESULT_VALUE, str);
		        	} else {
		        		double val = ui.convertFrom(mMainUnitInfo, mMainValue);
		        		intent.putExtra(EXTRA_RESULT_VALUE, val);
		        	}
		    		
		        	setResult(RESULT_OK, intent);
		        	finish();
        		}
			} else {
        		mDialogUnit = ui;
        		showDialog(DLG_SET);
        	}
        }
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
		// Returning false for an unknown id lets the long press go unhandled; otherwise a
		// one-entry menu offers a shortcut to this unit.
		final UnitInfo ui = mUnitDB.queryUnit((int) id);
		if (ui == null) {
			return false;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(
					new String[]{getString(R.string.unit_shortcut)}, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							Map<String, String> param = new HashMap<String, String>(2);
							param.put("category", mCategory);
							param.put("item", ui.name());
							FlurryAgent.onEvent("converterShortcut", param);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setType("application/vnd.android.unit");
							intent.setClassName(getPackageName(), UnitConverter.class.getName());
							intent.putExtra(EXTRA_CATEGORY, mCategory);
							// Unlike the category shortcut, this one also names the unit so it
							// opens with that unit as main.
							intent.putExtra(EXTRA_MAIN_UNIT, ui.name());
							AndroidUtils.createShortcut(UnitConverter.this, ui.name(), 
									BitmapFactory.decodeResource(getResources(), R.drawable.icon_handyconverter), 
									intent);
							showDialog(DLG_SHORTCUT);
							break;
						default:
							break;
					}
				}
			});
			builder.show();
			return true;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DLG_SET:
				// Managed dialogs are created once per id and reused; onPrepareDialog loads the
				// current unit into it before each showing.
				return new SetDialog();
			case DLG_SHORTCUT:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(getLayoutInflater().inflate(R.layout.unit_shortcut_demo, getListView(), false));
				builder.setPositiveButton(android.R.string.ok, DialogUtils.EMPTY_CLICK_LISTENER);
				return builder.create();
			default:
				return super.onCreateDialog(id);
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// mDialogUnit is null until a row has been tapped, and the dialog then keeps whatever unit
		// it had.
		if (id == DLG_SET && mDialogUnit != null) {
			SetDialog sd = (SetDialog) dialog;
			sd.setUnit(mDialogUnit);
		}
	}


	/**
	 * Value entry for a unit: OK takes the typed value, the "1.0" button sets the value to one,
	 * and cancel leaves the state untouched.
	 */
	protected class SetDialog extends AlertDialog implements DialogInterface.OnClickListener {
		UnitInfo unit;
		EditText edit;
		AndroidUtils.SoftKeyboardController softKeyboard;
		
		public SetDialog() {
			super(UnitConverter.this);
			setTitle("?");
			edit = new EditText(UnitConverter.this);
			this.setView(edit);
			this.setButton(getText(android.R.string.ok), this);
			this.setButton2(getText(android.R.string.cancel), this);
			this.setButton3("1.0", this);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case BUTTON1:
				case BUTTON3:
					Map<String, String> param = new HashMap<String, String>(2);
					param.put("category", mCategory);
					param.put("item", unit.name());
					FlurryAgent.onEvent("converterClick", param);

					// NaN stays when parsing fails or the unit is radix; formatValue renders NaN
					// as an empty string. For radix units the value always comes from the edit
					// text, whichever of the two buttons was pressed.
					double val = Double.NaN;
					if (!unit.isRadix()) { 
						if (which == BUTTON1) {
							try {
								val = Double.parseDouble(edit.getText().toString());
							} catch (Exception e) {
							}
						} else {
							val = 1.0;
						}
					}
					// Whichever button was used, the tapped unit becomes the main unit and every
					// row is redrawn against it.
					mMainUnit = unit.name();
					mMainUnitInfo = unit;
					mMainValue = val;
					mMainValueStr = edit.getText().toString();
					updateMainUnit();
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
		
		public void setUnit(UnitInfo ui) {
			unit = ui;
			setTitle(ui.name());
			// Radix values may contain letters, so free text is allowed; other units get a signed
			// decimal keypad.
			if (ui.isRadix()) {
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			}
			// The field is prefilled with this unit's current converted value and fully selected,
			// so typing replaces it.
			String text = getConvertText(ui);

			edit.setText(text);
			edit.selectAll();
		}

		@Override
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			// setUnit runs first so its prefill is then overwritten by the restored edit state.
			UnitInfo ui = savedInstanceState.getParcelable("unit");
		    setUnit(ui);
		    edit.onRestoreInstanceState(savedInstanceState.getParcelable("edit"));
			super.onRestoreInstanceState(savedInstanceState);
		}

		@Override
		public Bundle onSaveInstanceState() {
			Bundle b = super.onSaveInstanceState();
			b.putParcelable("unit", unit);
			b.putParcelable("edit", edit.onSaveInstanceState());
			return b;
		}

		@Override
		protected void onStart() {
			super.onStart();
			// The keyboard controller is created lazily, once the edit view exists, and reused on
			// later showings.
			if (softKeyboard == null) {
				softKeyboard = AndroidUtils.getSoftKeyboardController(edit);
			}
			softKeyboard.show();
		}

		@Override
		protected void onStop() {
			softKeyboard.hide();
			super.onStop();
		}
	}

    /**
     * Rows come from list(), so counts, items and ids all follow the current show-all setting.
     */
    protected class ListAdapter extends BaseAdapter{

        UnitInfo[] liteList;
    	
        UnitInfo[] list() {
			if (mShowAll) {
				return mUnitInfos;
			} else {
				// The filtered list is built once and cached; mUnitInfos is only filled in
				// onCreate, so the cache stays valid. Only units with priority above 0 are kept.
				if (liteList == null) {
					ArrayList<UnitInfo> list = new ArrayList<UnitInfo>(mUnitInfos.length);
					for (UnitInfo ui : mUnitInfos) {
						if (ui.priority() > 0) {
							list.add(ui);
						}
					}
					liteList = list.toArray(new UnitInfo[list.size()]);
				}
				return liteList;
			}
        }
        
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getItemViewType(int position) {
			return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are database unit ids, which stay the same for a unit between refreshes.
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return list().length;
        }

        @Override
        public UnitInfo getItem(int position) {
            return list()[position];
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Reuses the recycled row view when the list supplies one; there is only one view
        	// type.
        	if (convertView == null) {
        		convertView = getLayoutInflater().inflate(R.layout.unit_list_item, parent, false);
        	}
        	
        	UnitInfo ui = getItem(position);
        	
        	TextView tv = (TextView) convertView.findViewById(android.R.id.text2);
        	tv.setText(ui.attr());
        	// INVISIBLE rather than GONE keeps the row layout the same whether or not an attribute
        	// exists.
        	tv.setVisibility(ui.attr() == null ? View.INVISIBLE : View.VISIBLE);
        	tv = (TextView) convertView.findViewById(android.R.id.text1);
        	tv.setText(ui.name());
        	
        	tv = (TextView) convertView.findViewById(R.id.unit_value);
        	tv.setText(getConvertText(ui));
        	
        	// The hint marks which row is the current main unit.
        	convertView.findViewById(R.id.unit_select_hint).setVisibility(ui.equals(mMainUnitInfo) ? View.VISIBLE : View.INVISIBLE);
        	
        	return convertView;
        }
    }


	/**
	 * Returns null when there is no main unit. Radix main units convert by string; others convert
	 * the double and format it.
	 */
	protected String getConvertText(UnitInfo ui) {
		String s = null;
		if (mMainUnitInfo != null) {
			if (mMainUnitInfo.isRadix()) {
				s = ui.convertFrom(mMainUnitInfo, mMainValueStr);
			} else {
				double d = ui.convertFrom(mMainUnitInfo, mMainValue);
				s = formatValue(d);
			}
		}
		return s;
	}

	public String formatValue(double d) {
		String s;
		// NaN, from a failed parse or a radix entry, shows as an empty field.
		if (Double.isNaN(d)) {
			s = "";
		} else {
			if (mSciNota) {
				s = defaultFormatValue(d);
			} else {
				// Without scientific notation up to 64 integer and fraction digits are printed, so
				// large or tiny values are written out in full, grouped per the default locale,
				// for example 1234567.5 as "1,234,567.5" in a US locale.
				DecimalFormat f = new DecimalFormat();
				f.setMaximumFractionDigits(64);
				f.setMaximumIntegerDigits(64);
				s = f.format(d);
			}
		}
		return s;
	}

	public static String defaultFormatValue(double d) {
		NumberFormat fmt;
		// The pattern is picked by the decimal magnitude of |d|. Examples: 0.00005 gives lg about
		// -4.3 and "0.00005"; 1234.5678 gives lg about 3.09 and "1234.57"; 0 gives negative
		// infinity and the scientific form "0E0"; 1e10 and above use the scientific form again.
		double lg = Math.log10(Math.abs(d));
		if (lg < -6) {
			fmt = new DecimalFormat("0.####E0");
		} else if (lg < -4) {
			fmt = new DecimalFormat("0.########");
		} else if (lg < -2) {
			fmt = new DecimalFormat("0.######");
		} else if (lg < 0) {
			fmt = new DecimalFormat("0.####");
		} else if (lg < 3) {
			fmt = new DecimalFormat("###.###");
		} else if (lg < 6) {
			fmt = new DecimalFormat("######.##");
		} else if (lg < 10) {
			fmt = new DecimalFormat("#");
		} else {
			fmt = new DecimalFormat("0.####E0");
		}
		return fmt.format(d);
	}

	public double parseValue(String str) {
		double d = Double.NaN;
		try {
			// Parses with the default locale's number format and returns NaN when the text does
			// not start with a number.
			Number n = NumberFormat.getNumberInstance().parse(str);
			d = n.doubleValue();
		} catch (ParseException e) {
			
		}
		return d;
	}
}
