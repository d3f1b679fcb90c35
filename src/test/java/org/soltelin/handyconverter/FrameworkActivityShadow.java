package org.soltelin.handyconverter;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setting (robolectric.properties): two Activity calls run as the framework runs them.
 * Robolectric's own showDialog prepares a managed dialog only when it creates it and keeps it
 * out of the activity's saved state; its setDefaultKeyMode never reaches the activity, so
 * typing would start no search.
 */
@Implements(Activity.class)
public class FrameworkActivityShadow extends ShadowActivity {
	@RealObject
	private Activity activity;

	@ForType(Activity.class)
	interface Framework {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void setDefaultKeyMode(int mode);
	}

	@Implementation
	protected void showDialog(int id) {
		showDialog(id, null);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(Framework.class, activity).showDialog(id, args);
	}

	@Implementation
	protected void setDefaultKeyMode(int mode) {
		reflector(Framework.class, activity).setDefaultKeyMode(mode);
	}
}
