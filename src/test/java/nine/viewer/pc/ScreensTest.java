/*
 * Robolectric tests of MainActivity screens beyond connecting: the PC editor and list, the LAN
 * scan, the hotkey drawer and its free limit, the Exit and More buttons, and the rate prompt tied
 * to a session counter. Each test builds its own activity after Support.reset and reads results
 * from adapters, the latest dialog and the latest toast. Tests that connect reuse ConnectionTest's
 * helpers against a local FakeRfbServer, and tearDown ends any session before closing that server.
 */
package nine.viewer.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nine.Support;
import nine.controller.R;
import nine.controller.activity.MainActivity;
import nine.viewer.FakeRfbServer;
import nine.viewer.hotkey.HotkeyDrawerFragment;
import nine.viewer.manager.VncFragment;

/** PC profiles, LAN scan, hotkey editing, exit, more apps and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    FakeRfbServer server;

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    @After
    public void tearDown() throws Exception {
        VncFragment.EndSession();
        if (server != null) server.close();
    }

    /**
     * Reads the text of the view with this id inside the dialog; the view must exist and be a
     * TextView, or the call fails.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The positive button is the editor's Save.
     */
    private static void save(AlertDialog editor) {
        Support.click(editor.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void profilesAreSavedEditedAndDeleted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listPC);

        // Saving an empty editor is refused with a toast, and nothing reaches the database.
        Support.click(activity.findViewById(R.id.btnNew));
        AlertDialog editor = (AlertDialog) Support.latestDialog();
        save(editor);
        assertEquals("Please enter IP Address", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Profile.DB.getInstance(activity).getCount());

        Support.click(activity.findViewById(R.id.btnNew));
        editor = (AlertDialog) Support.latestDialog();
        ((EditText) editor.findViewById(R.id.editIP)).setText("10.1.2.3");
        ((EditText) editor.findViewById(R.id.editLabel)).setText("Office");
        ((Spinner) editor.findViewById(R.id.spinOS)).setSelection(2);
        // Spinner position 2 is stored as the Linux OS, as the row's info text shows.
        save(editor);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Office", ((TextView) row.findViewById(R.id.txtLabel)).getText().toString());
        assertEquals("Linux", ((TextView) row.findViewById(R.id.txtInfo)).getText().toString());

        // The editor opened from the row's Edit button is filled from the profile; its negative
        // button deletes the profile, as the count dropping to 0 shows.
        Support.click(row.findViewById(R.id.btnEdit));
        editor = (AlertDialog) Support.latestDialog();
        assertEquals("10.1.2.3", text(editor, R.id.editIP));
        Support.click(editor.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(0, list.getAdapter().getCount());
        // After closing the database and reopening it through getInstance, the count is still 0,
        // so the delete was written to the database and not only removed from the adapter.
        Profile.DB.closeDB();
        assertEquals(0, Profile.DB.getInstance(activity).getCount()); // opened again
    }

    @Test
    public void manualScanListsNearbyHosts() throws Exception {
        server = new FakeRfbServer("003.008", FakeRfbServer.NONE, null);
        // The manual range runs from the loopback address to scan_to on the server's port with a
        // 300 ms timeout; only the local server answers, so the list is expected to hold exactly
        // one row.
        Support.premium();
        Support.prefs().edit().putBoolean("scan_manual", true).putString("scan_from", "127.0.0.1")
                .putString("scan_to", "127.1.0.0").putString("scan_port", "" + server.getPort())
                .putString("scan_timeout", "300").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listPC);
        // The scan runs in the background, so the test waits for the row instead of asserting at
        // once.
        Support.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Nearby", ((TextView) row.findViewById(R.id.txtInfo)).getText().toString());

        ((PcListView) list).stopScan();
        // The scan is stopped before the tap so it cannot change the list; tapping a nearby host
        // opens the editor filled with its address.
        Support.clickItem(list, 0);
        assertEquals("127.0.0.1", text(Support.latestDialog(), R.id.editIP));
    }

    @Test
    public void automaticScanWithoutANetworkSaysSo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric provides no network here, so the automatic scan ends with this toast.
        Support.click(activity.findViewById(R.id.btnScan));
        Support.waitFor(() -> "Problem with network connection".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void hotkeysAreAddedUpToTheFreeLimitAndDeleted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HotkeyDrawerFragment.GetInstance().openDrawer();
        Support.settle((DrawerLayout) activity.findViewById(R.id.drawer));
        Support.latestDialog().dismiss(); // the first-open note
        ListView list = (ListView) activity.findViewById(R.id.listHotkey);
        assertEquals(2, list.getAdapter().getCount()); // +New and the seeded Windows key

        // Row 0 is +New; the editor takes a hex key value, and the saved row for FFC2 is named F5
        // from the key table.
        Support.clickItem(list, 0);
        AlertDialog editor = (AlertDialog) Support.latestDialog();
        ((EditText) editor.findViewById(R.id.txtValue)).setText("FFC2");
        ((EditText) editor.findViewById(R.id.txtLabel)).setText("unused");
        save(editor);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("F5", ((TextView) row.findViewById(R.id.txtInfo)).getText().toString());

        // With one hotkey already added beside the seeded one, +New shows a Store dialog instead
        // of the editor, which is the free limit.
        Support.clickItem(list, 0);
        Dialog store = Support.latestDialog();
        assertTrue(store.isShowing());
        assertTrue(text(store, R.id.alertTitle).contains("Store"));
        store.dismiss();

        // A long press on row 0 asks to clear the list; confirming leaves only +New.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Support.idle(0);
        AlertDialog clear = (AlertDialog) Support.latestDialog();
        Support.click(clear.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, list.getAdapter().getCount());
        // After the database is closed, onOpen reopens it and seeds the Windows key again,
        // bringing the count back to 2.
        nine.viewer.hotkey.Hotkey.DB.CloseDB();
        HotkeyDrawerFragment.GetInstance().onOpen(); // the database opens again and seeds the key
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void exitEndsTheSessionOnlyWithAutoDisconnect() throws Exception {
        server = new FakeRfbServer("003.008", FakeRfbServer.NONE, null);
        ConnectionTest.savePc(server, Profile.OS_WIN, "");
        MainActivity activity = ConnectionTest.startAndTapPc();
        ConnectionTest.waitConnected(server);

        // Without auto_disconnect, Exit finishes the activity but keeps the session open.
        Support.click(activity.findViewById(R.id.btnExit));
        assertTrue(activity.isFinishing());
        assertTrue(VncFragment.IsConnected());

        Support.premium();
        // SetVNCSettings is called after the preference changes so that the new auto_disconnect
        // value is applied; the second Exit then ends the session and the server sees the socket
        // close.
        Support.prefs().edit().putBoolean("auto_disconnect", true).commit();
        PcPref.SetVNCSettings(activity);
        Support.click(activity.findViewById(R.id.btnExit));
        assertFalse(VncFragment.IsConnected());
        assertEquals("closed", server.next("closed"));
    }

    @Test
    public void moreAppsWithoutAStore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // checkActivities makes starting an activity fail when no app resolves the intent, so More
        // falls back to the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        Support.click(activity.findViewById(R.id.btnMore));
        assertEquals("No suitable app install", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyNinthConnectionAsksToRateUntilAnswered() throws Exception {
        server = new FakeRfbServer("003.008", FakeRfbServer.NONE, null);
        // With the counter at 8, this connection is the ninth, and the rate dialog appears after
        // it.
        Support.prefs().edit().putInt("sessionnum", 8).commit();
        ConnectionTest.savePc(server, Profile.OS_WIN, "");
        MainActivity activity = ConnectionTest.startAndTapPc();
        ConnectionTest.waitConnected(server);
        Support.waitFor(() -> Support.latestDialog() != null && Support.latestDialog().isShowing());
        AlertDialog rate = (AlertDialog) Support.latestDialog();
        assertTrue(text(rate, R.id.alertTitle).contains("Rate this app"));
        // The neutral button stores answer 2 under rate_answer.
        Support.click(rate.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(2, Support.prefs().getInt("rate_answer", 0));

        // 17 puts the counter one short of the next ninth session, as 8 did; because rate_answer
        // is set, CountUseRate shows nothing, and the latest dialog is still the dismissed prompt.
        Support.prefs().edit().putInt("sessionnum", 17).commit();
        nine.material.Utils.Action.CountUseRate(activity);
        assertFalse(Support.latestDialog().isShowing());
    }
}
