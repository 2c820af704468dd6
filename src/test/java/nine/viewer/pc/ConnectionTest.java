/*
 * End-to-end Robolectric tests of connecting from the PC list. A profile that points at a local
 * FakeRfbServer is stored, MainActivity is started and its first row tapped, and the test then
 * follows the wait dialog, the password prompt, the connected state, a disconnect and the error
 * dialog. savePc, startAndTapPc and waitConnected are shared with ScreensTest. Each test stores
 * its profile before starting the activity, so that profile is row 0. tearDown ends the VNC
 * session before closing the server.
 */
package nine.viewer.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nine.Support;
import nine.controller.R;
import nine.controller.activity.MainActivity;
import nine.viewer.FakeRfbServer;
import nine.viewer.manager.InputManager;
import nine.viewer.manager.VncFragment;

/** Connect, password prompt, disconnect and errors, and auto-connect. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    FakeRfbServer server;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    @After
    public void tearDown() throws Exception {
        // The session is ended first and the server closed after it; server is null only if a test
        // failed before creating one.
        VncFragment.EndSession();
        if (server != null) server.close();
    }

    /** Stores a PC for the server, as the editor's Save does. */
    public static Profile savePc(FakeRfbServer server, int os, String pass) {
        // The port is stored as text, so the int is turned into a string by concatenation; the
        // label, OS and password given here are what the list row and the connection read later.
        Profile pc = new Profile();
        pc.ip = "127.0.0.1";
        pc.port = "" + server.getPort();
        pc.os = os;
        pc.pass = pass;
        pc.label = "Desk";
        // Added through the same database singleton the activity reads, so this PC is row 0 when
        // the app starts.
        Profile.DB.getInstance(Support.context()).add(pc);
        return pc;
    }

    /** Starts the app and taps the first PC of the menu drawer. */
    public static MainActivity startAndTapPc() throws Exception {
        // Robolectric's setup takes the activity through create, start, resume and visible, so the
        // drawer list exists before the tap.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PcListView list = (PcListView) activity.findViewById(R.id.listPC);
        Support.clickItem(list, 0);
        // Idles the looper for 1000 ms so the work posted by the tap, the wait dialog and the
        // connection start, can run.
        Support.idle(1000);
        return activity;
    }

    public static void waitConnected(FakeRfbServer server) throws Exception {
        // The server logs the ClientInit shared flag, which is sent only after authentication; the
        // test then waits until InputManager enables the pointer, which marks a usable session.
        assertEquals("shared 1", server.next("shared"));
        Support.waitFor(() -> InputManager.IsPointerEnable());
    }

    @Test
    public void tappingASavedPcConnects() throws Exception {
        server = new FakeRfbServer("003.008", FakeRfbServer.NONE, null);
        savePc(server, Profile.OS_WIN, "");
        activity = startAndTapPc();
        // The wait dialog is the framework AlertDialog, unlike the support-library AlertDialog
        // used for prompts and questions.
        android.app.AlertDialog wait = (android.app.AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(shadowOf(wait).getTitle().toString().contains("Please wait ..."));
        waitConnected(server);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        // The drawer is settled before isDrawerOpen is asked, so the check sees its final state.
        Support.settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // A live session sets the keep-screen-on window flag, the row reads Connected, and the
        // port is saved as the last session that auto-connect uses.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        PcListView list = (PcListView) activity.findViewById(R.id.listPC);
        TextView info = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtInfo);
        assertEquals("Connected", info.getText().toString());
        assertEquals("" + server.getPort(), PcPref.LoadLastSession(activity).getString("port"));
    }

    @Test
    public void missingPasswordOpensThePrompt() throws Exception {
        server = new FakeRfbServer("003.008", FakeRfbServer.VNC, "secret");
        savePc(server, Profile.OS_WIN, "");
        activity = startAndTapPc();
        // The server requires VNC authentication and the profile has no password, so a password
        // prompt appears instead of a connection.
        Support.waitFor(() -> Support.latestDialog() instanceof AlertDialog && Support.latestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) Support.latestDialog();

        // Confirming an empty field only shows a toast and leaves the prompt open.
        Support.click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());

        VncFragment.EndSession(); // ended elsewhere while the prompt is open
        ((EditText) prompt.findViewById(R.id.editText)).setText("secret");
        // Once the session has ended, confirming a password closes the prompt but does not
        // connect.
        Support.click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(prompt.isShowing());
        assertFalse(VncFragment.IsConnected());

        // Tapping the row again starts a new attempt, which must show a new prompt rather than the
        // dismissed one; the right password then connects.
        Support.clickItem((PcListView) activity.findViewById(R.id.listPC), 0);
        Support.idle(1000);
        Support.waitFor(() -> Support.latestDialog() != prompt && Support.latestDialog() instanceof AlertDialog && Support.latestDialog().isShowing());
        AlertDialog retry = (AlertDialog) Support.latestDialog();
        ((EditText) retry.findViewById(R.id.editText)).setText("secret");
        Support.click(retry.getButton(AlertDialog.BUTTON_POSITIVE));
        Support.idle(1000);
        assertFalse(retry.isShowing());
        waitConnected(server);
    }

    @Test
    public void endSessionDisconnectsAndErrorsAreShown() throws Exception {
        server = new FakeRfbServer("003.008", FakeRfbServer.NONE, null);
        savePc(server, Profile.OS_WIN, "");
        activity = startAndTapPc();
        waitConnected(server);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        Support.settle(drawer);

        // Tapping the connected PC asks whether to disconnect; confirming closes the socket, as
        // the server's closed line shows.
        Support.clickItem((PcListView) activity.findViewById(R.id.listPC), 0);
        Support.idle(100);
        AlertDialog ask = (AlertDialog) Support.latestDialog();
        assertTrue(ask.isShowing());
        Support.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("closed", server.next("closed"));
        Support.waitFor(() -> !VncFragment.IsConnected());
        // Pointer input is disabled once the session is gone.
        assertFalse(InputManager.IsPointerEnable());
        Support.settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT)); // the menu shows again

        // Second part: the old profile is deleted and a new one with a wrong password points at a
        // password-protected server, so row 0 is the new profile.
        server.close();
        server = new FakeRfbServer("003.008", FakeRfbServer.VNC, "secret");
        Profile.DB.getInstance(activity).delete(Profile.DB.getInstance(activity).getAll().get(0).id);
        savePc(server, Profile.OS_WIN, "wrong");
        activity = startAndTapPc();
        // The error dialog must carry both the Session Error title and the server's Authentication
        // failure reason.
        Support.waitFor(() -> {
            Dialog d = Support.latestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && ((TextView) d.findViewById(R.id.alertTitle)).getText().toString().contains("Session Error")
                    && ((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("Authentication failure");
        });
        assertFalse(VncFragment.IsConnected());
    }

    @Test
    public void autoConnectReopensTheLastSession() throws Exception {
        server = new FakeRfbServer("003.008", FakeRfbServer.NONE, null);
        // Premium is enabled and a last session and auto_connect are stored before the activity
        // starts, so startup connects with no tap.
        Support.premium();
        Profile pc = savePc(server, Profile.OS_WIN, "");
        PcPref.SaveLastSession(Support.context(), pc.toBundle());
        Support.prefs().edit().putBoolean("auto_connect", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Support.idle(1000);
        waitConnected(server);
        // GetIP returns a value once the auto-connected session is open.
        assertNotNull(VncFragment.GetIP());
    }
}
