package org.soltelin.handyconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandyConverterTest {
    /** Starts the activity that the launcher intent resolves to, as a launcher does. */
    static HandyConverter launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("org.soltelin.handyconverter");
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> c = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
        return (HandyConverter) Robolectric.buildActivity(c, launcher).setup().get();
    }

    @Test
    public void launcherOpensCategoryList() throws Exception {
        HandyConverter a = launch();
        ListView lv = a.getListView();
        assertEquals(15, lv.getAdapter().getCount());
    }
}
