/*
 * Shares one click listener that does nothing, for dialogs that need a listener but no action.
 */
package org.soltelin.util;

import android.content.DialogInterface;

public class DialogUtils {
	/**
	 * 缺省的空白处理Handler。
	 */
	public static final DialogInterface.OnClickListener EMPTY_CLICK_LISTENER =
		new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {}
	};
}
