package nine.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nine.controller.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startsWithTheMenuDrawerOpen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT) || drawer.isDrawerVisible(Gravity.LEFT));
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.btnSetting)).getText().toString());
    }
}
