package nine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nine.material.vending.StoreTestAccess;
import nine.viewer.manager.VncFragment;

/** Shared steps of the Robolectric tests; the app keeps state in statics, which each test resets. */
public final class Support {

    private Support() {
    }

    /** Ends any session and forgets the singletons a previous test left behind. */
    public static void reset() throws Exception {
        VncFragment.EndSession();
        clear("nine.viewer.manager.VncFragment", "sSession", "BundlePC");
        clear("nine.viewer.pc.Profile$DB", "mInstance", "db");
        clear("nine.viewer.hotkey.Hotkey$DB", "mInstance", "db");
        clear("nine.viewer.pc.MenuDrawerFragment", "instance");
        clear("nine.viewer.hotkey.HotkeyDrawerFragment", "instance");
        clear("nine.viewer.hotkey.KeyManager", "instance");
        clear("nine.material.Utils", "toast");
        clear("nine.material.Analytics", "mTracker");
    }

    private static void clear(String className, String... fields) throws Exception {
        for (String name : fields) {
            Field f = Class.forName(className).getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** Sets the premium level as a purchase would; only tests do this. */
    public static void premium() {
        StoreTestAccess.SavePremium(context(), true);
    }

    /** Runs the main looper (and time) until the condition holds, while background threads work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A click, then the main looper runs what it posted (dialog buttons answer through it). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets an animated drawer slide to its end, which Robolectric does not do by itself. */
    public static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void clickItem(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
