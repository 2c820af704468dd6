/*
 * Checks the first screen of a fresh launch once the drawer animation has run to its end: the left
 * menu drawer is open and the right one closed, the menu items carry their labels in order, the
 * scan button is shown, the window is fullscreen and the dark theme is on.
 */
package nine.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nine.Support;
import nine.controller.activity.MainActivity;
import nine.material.Utils;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startsWithTheMenuDrawerOpen() throws Exception {
        // The reset comes before the activity is built, so statics left by earlier tests cannot
        // shape this launch.
        Support.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        // Without this the drawer would still be mid-slide, and isDrawerOpen would not yet report
        // it as open.
        Support.settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        int[] items = {R.id.btnNew, R.id.btnSetting, R.id.btnHelp, R.id.btnMore, R.id.btnExit};
        String[] texts = {"+ New", "Settings", "Help", "More apps", "Exit"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(texts[i], ((TextView) activity.findViewById(items[i])).getText().toString());
        }
        assertTrue(activity.findViewById(R.id.btnScan).isShown());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(Utils.Resource.IsDarkTheme(activity));
    }
}
