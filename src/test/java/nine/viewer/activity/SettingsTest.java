/*
 * Robolectric tests for the settings screens and the screens reached from them. Each test builds
 * an activity, works its preferences, dialogs or pager the way a user would, and checks summaries,
 * stored values, activity results, restarted activities and the premium level. setUp resets shared
 * state so each test starts from defaults. fragment reads whichever preference fragment
 * R.id.container holds, which after a sub-screen opens is that sub-screen.
 */
package nine.viewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nine.Support;
import nine.controller.R;
import nine.controller.activity.MainActivity;
import nine.material.vending.StoreActivity;
import nine.material.vending.StorePref;
import nine.viewer.hotkey.KeyManager;
import nine.viewer.hotkey.ModPref;
import nine.viewer.settings.MainPrefFragment;
import nine.viewer.settings.ModPrefFragment;

/** Settings, modifier keys per OS, help and the store. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    private static PreferenceFragment fragment(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static void assertSummaries(PreferenceGroup group) {
        // Walks nested groups recursively and fails, naming the key, on any leaf with no visible
        // summary. A two-state preference with no plain summary is checked with the summary for
        // its current state.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof PreferenceGroup) {
                assertSummaries((PreferenceGroup) p);
            } else {
                CharSequence summary = p.getSummary();
                if (summary == null && p instanceof TwoStatePreference) { // shows summaryOn or summaryOff
                    TwoStatePreference box = (TwoStatePreference) p;
                    summary = box.isChecked() ? box.getSummaryOn() : box.getSummaryOff();
                }
                assertTrue(p.getKey(), summary != null && summary.length() > 0);
            }
        }
    }

    @Test
    public void everyOptionHasASummaryAndPremiumOptionsPromptTheStore() {
        // The summary check below expects 10 ms, not the stored out-of-range text, for the
        // timeout.
        Support.prefs().edit().putString("scan_timeout", "99999999999").commit(); // past int
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment main = fragment(settings);
        assertSummaries(main.getPreferenceScreen());
        // These are the expected defaults after the reset in setUp.
        assertEquals("Windows", main.findPreference("default_os").getSummary());
        assertEquals("Auto", main.findPreference("scan_from").getSummary());
        assertEquals("10 ms", main.findPreference("scan_timeout").getSummary());

        ((CheckBoxPreference) main.findPreference("auto_connect")).setChecked(true);
        // Checking auto_connect without premium opens the store dialog and stores false. The
        // read's default of true means the last check passes only if false was actually written.
        Support.idle(0);
        Dialog store = Support.latestDialog();
        assertTrue(((TextView) store.findViewById(R.id.alertTitle)).getText().toString().contains("Store"));
        assertFalse(Support.prefs().getBoolean("auto_connect", true));
    }

    @Test
    public void themeSwitchRestartsTheScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBoxPreference) fragment(settings).findPreference("dark_theme")).setChecked(false);
        // Unchecking dark_theme starts a new SettingsActivity and finishes the current one.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aChangedSettingRestartsTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.click(main.findViewById(R.id.btnSetting));
        // MainActivity opens Settings for a result with request code 200, and the same intent
        // starts the SettingsActivity below.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, request.requestCode);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        ((CheckBoxPreference) fragment(settings).findPreference("fullscreen_mode")).setChecked(true);
        // A changed setting, here fullscreen_mode, sets RESULT_OK. Main answers that result by
        // starting itself again and finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void macCommandKeyTakesACustomValue() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        MainPrefFragment main = (MainPrefFragment) fragment(settings);
        // Clicking os_mac swaps the main fragment for ModPrefFragment, and
        // executePendingTransactions applies the swap before fragment reads the container.
        main.onPreferenceTreeClick(main.getPreferenceScreen(), main.findPreference("os_mac"));
        settings.getFragmentManager().executePendingTransactions();
        ModPrefFragment mod = (ModPrefFragment) fragment(settings);
        assertEquals(settings.getString(R.string.key_info_mac), ((ListPreference) mod.findPreference("mod_info")).getDialogMessage());

        // MOD3 opens the modifier editor dialog; choosing the custom entry enables the value
        // field.
        mod.onPreferenceTreeClick(mod.getPreferenceScreen(), mod.findPreference("MOD3"));
        Support.idle(0);
        AlertDialog editor = (AlertDialog) Support.latestDialog();
        ((Spinner) editor.findViewById(R.id.spinerKey)).setSelection(10); // MODIFIER_CUSTOM
        Support.idle(100);
        EditText value = (EditText) editor.findViewById(R.id.txtValue);
        assertTrue(value.isEnabled());
        // The value is read as hex. FFEE is stored as 0xffee under MOD3_VALUE in the prefmac file,
        // the summary shows MODIFIER_CUSTOM [0xffee] with a trailing space, and KeyManager then
        // maps Meta Left to it.
        value.setText("FFEE");
        ((EditText) editor.findViewById(R.id.txtLabel)).setText("CMD2");
        Support.click(editor.getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals(0xffee, settings.getSharedPreferences("prefmac", 0).getInt("MOD3_VALUE", 0));
        assertEquals("CMD2", mod.findPreference("MOD3").getTitle());
        assertEquals("MODIFIER_CUSTOM [0xffee] ", mod.findPreference("MOD3").getSummary());
        assertEquals(0xffee, KeyManager.GetValue(KeyEvent.KEYCODE_META_LEFT));
        assertEquals("CMD2", ModPref.GetModifierName(KeyEvent.KEYCODE_META_LEFT));
        // The edit also sets RESULT_OK, which makes MainActivity restart.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    /** A finger tap in the middle of the page. */
    private static void tap(Activity activity) {
        // Down and up are 50 ms apart at (100, 200) on the decor view, so the pager sees a tap;
        // idle lets the tap's handling run.
        android.view.View screen = activity.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        Support.idle(0);
    }

    @Test
    public void helpShowsSetupThenControlGuide() {
        // On first start, Help shows the 8-page setup guide titled Welcome.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        assertEquals("Welcome", help.getSupportActionBar().getTitle());
        assertEquals(8, pager.getAdapter().getCount());

        // The menu item switches to the 7-page control guide.
        shadowOf(help).clickMenuItem(R.id.action_control);
        Support.idle(100);
        assertEquals("Control Help", help.getSupportActionBar().getTitle());
        assertEquals(7, pager.getAdapter().getCount());
        for (int i = 0; i < pager.getChildCount(); i++) { // the pages after the switch show their images
            assertTrue(((android.widget.ImageView) pager.getChildAt(i).findViewById(R.id.img)).getDrawable() != null);
        }
        // A tap moves to the next page, and the page bar marks page 1 in the primary colour. A tap
        // on the last page, index 6, wraps back to 0.
        tap(help);
        assertEquals(1, pager.getCurrentItem());
        LinearLayout bar = (LinearLayout) help.findViewById(R.id.barPage);
        assertEquals(help.getResources().getColor(R.color.ColorPrimary), ((ColorDrawable) bar.getChildAt(1).getBackground()).getColor());
        pager.setCurrentItem(6, false);
        Support.idle(100);
        tap(help);
        assertEquals(0, pager.getCurrentItem());

        // With the first-time flag off, a new Help screen opens straight on the control guide.
        Support.prefs().edit().putBoolean(HelpActivity.KEY_FIRSTTIME_SETUP, false).commit();
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("Control Help", help.getSupportActionBar().getTitle());
        assertEquals(7, ((ViewPager) help.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void storeEndsInThePurchaseFailureAndTheUserStaysFree() {
        // Under Robolectric the purchase ends in an error status, and the stored premium level
        // stays off.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        String status = ((TextView) store.findViewById(R.id.txtStatus)).getText().toString();
        assertTrue(status, status.startsWith("Error purchasing"));
        assertFalse(StorePref.PremiumUserLvl(store));
    }
}
