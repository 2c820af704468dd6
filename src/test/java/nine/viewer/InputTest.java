/*
 * Drives a connected MainActivity under Robolectric and checks what reaches a FakeRfbServer
 * speaking RFB 3.8 with no authentication. Each test connects through the ConnectionTest helpers,
 * feeds touches, keys or clicks to the views and waits with Support.idle. It then reads the
 * server's recorded lines in order, so an expected line that comes late or out of order fails the
 * test. Pointer lines carry RFB button masks: 1 left, 2 middle, 4 right, 8 wheel up and 16 wheel
 * down. setUp starts a fresh server for every test, and tearDown ends the viewer session before
 * closing that server.
 */
package nine.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import nine.Support;
import nine.controller.R;
import nine.controller.activity.MainActivity;
import nine.viewer.activity.SettingsActivity;
import nine.viewer.hotkey.KeyManager;
import nine.viewer.hotkey.ModPref;
import nine.viewer.manager.ClipboardService;
import nine.viewer.manager.VncFragment;
import nine.viewer.pc.ConnectionTest;
import nine.viewer.pc.Profile;

/** Touchpad, keyboards, volume keys, hotkeys, clipboard and middle click. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    FakeRfbServer server;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Support.reset();
        server = new FakeRfbServer("003.008", FakeRfbServer.NONE, null);
    }

    @After
    public void tearDown() throws Exception {
        VncFragment.EndSession();
        server.close();
    }

    private void connect(int os) throws Exception {
        // connect must run before any view lookup, since the activity field is only set here,
        // after the server has seen the client connect.
        ConnectionTest.savePc(server, os, "");
        activity = ConnectionTest.startAndTapPc();
        ConnectionTest.waitConnected(server);
    }

    private static MotionEvent touch(long down, int action, float... xy) {
        // xy holds x,y pairs, so 4 values make two pointers with ids 0 and 1, and an odd trailing
        // value is ignored. All events of one gesture share the down time passed in, while each
        // event time is taken anew.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The next pointer events carry these button masks, in this order, with none between. */
    private void expectPointers(int... masks) throws InterruptedException {
        // Each line is the next pointer line after other kinds are skipped, so an extra pointer
        // event between two expected masks fails with that line as the message.
        for (int mask : masks) {
            String line = server.next("pointer");
            assertTrue(line, line.startsWith("pointer " + mask + " at"));
        }
    }

    @Test
    public void touchpadMovesTapsAndRightClicks() throws Exception {
        connect(Profile.OS_WIN);
        View pad = activity.findViewById(R.id.softKey);
        long t = SystemClock.uptimeMillis();
        // A one-finger move 40 px to the right must send a no-button pointer line at some point
        // other than 512,384, the middle of the server's 1024 by 768 screen.
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 150, 200));
        Support.idle(20);
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 190, 200));
        Support.idle(20);
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 190, 200));
        String moved = server.next("pointer");
        assertTrue(moved, moved.startsWith("pointer 0 at "));
        assertNotEquals("pointer 0 at 512,384", moved);

        // The pause keeps the following tap apart from the move.
        Support.idle(500);
        t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 150, 200));
        Support.idle(30);
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 150, 200));
        Support.idle(400);
        // The prefix skips any release lines left from the move; the 0 mask must then follow the
        // press directly.
        assertTrue(server.next("pointer 1").startsWith("pointer 1 at"));
        expectPointers(0);

        twoFingers(pad, 80, 100); // a scroll down: one wheel step per 20 dp
        twoFingers(pad, 0, 400); // a tap held past the tap timeout: the right click
        // Tracing the masks expected below: the four 16 masks are the 80 / 20 = 4 wheel steps of
        // the scroll, 4 then 0 is the two-finger right click, and 1 then 0 is this final
        // one-finger tap.
        t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 150, 200));
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 150, 200));
        Support.idle(400);
        expectPointers(0, 16, 0, 16, 0, 16, 0, 16, 4, 0, 1, 0); // no stray click between
    }

    /** Two fingers down, moved down by dy in four steps over the given time, then lifted. */
    private static void twoFingers(View pad, float dy, long step) {
        // The second finger joins at index 1 and both fingers move together in quarter steps. The
        // pause after lifting lets the gesture finish before the next one, and with dy 0 and step
        // 400 the gesture is a held two-finger tap.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 150, 200));
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 200, 200));
        for (int i = 1; i <= 4; i++) {
            Support.idle(step / 4);
            pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 150, 200 + dy * i / 4, 200, 200 + dy * i / 4));
        }
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200 + dy, 200, 200 + dy));
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 150, 200 + dy));
        Support.idle(400);
    }

    /** One finger down at (x, y), moved by (dx, dy) in four steps, then lifted. */
    private static void swipe(View pad, float x, float y, float dx, float dy) {
        // With dx and dy both 0, this is a one-finger tap at (x, y) held for 400 ms.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x, y));
        for (int i = 1; i <= 4; i++) {
            Support.idle(100); // slow enough to end without a fling
            pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4));
        }
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, x + dx, y + dy));
        Support.idle(400);
    }

    @Test
    public void touchpadDoubleTapAndEdges() throws Exception {
        connect(Profile.OS_WIN);
        View pad = activity.findViewById(R.id.softKey);
        long t = SystemClock.uptimeMillis();
        // Two taps 50 ms apart make a double tap.
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 150, 200));
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 150, 200));
        Support.idle(50);
        t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 150, 200));
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 150, 200));
        Support.idle(400);
        expectPointers(1, 1, 0, 1, 0); // hold, then the double click

        swipe(pad, 150, 5, 80, 0); // rightwards along the top edge speeds up
        // The new speed is kept in the pointerspeed preference and shown in a toast with one
        // decimal; a speed of 6.25, for example, reads Pointer speed 6.3.
        float speed = Support.prefs().getFloat("pointerspeed", 0);
        assertTrue(speed > 5);
        assertEquals(String.format("Pointer speed %.1f", speed), ShadowToast.getTextOfLatestToast());

        // 5 px inside the right border, so these gestures start on the right edge.
        float right = pad.getWidth() - 5;
        swipe(pad, right, 200, 0, 0); // a tap on the right edge
        expectPointers(4);
        swipe(pad, right, 200, 0, 80); // down the right edge: the wheel
        // The prefix skips any moves made before the first wheel-down mask.
        assertTrue(server.next("pointer 16").startsWith("pointer 16 at"));
    }

    private static void type(View view, int keyCode) {
        // A key press is a down and an up event with no repeat count.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void phoneKeyboardSendsKeysymsAndShiftLatchesForOneKey() throws Exception {
        connect(Profile.OS_WIN);
        Support.click(activity.findViewById(R.id.btnKeyboard)); // portrait: the phone's keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        View pad = activity.findViewById(R.id.softKey);
        // On the phone keyboard path, keys are dispatched to the pad view; 0x61 is the X11 keysym
        // for a.
        type(pad, KeyEvent.KEYCODE_A);
        assertEquals("key down 0x61", server.next("key"));
        assertEquals("key up 0x61", server.next("key"));

        // Toggling Shift latches it for the next key only. A is sent as Shift_L (0xffe1) around
        // keysym 0x41, and B afterwards is a plain lowercase 0x62 with no Shift.
        KeyManager.GetInstance().ToggleModifier(KeyEvent.KEYCODE_SHIFT_LEFT);
        type(pad, KeyEvent.KEYCODE_A);
        type(pad, KeyEvent.KEYCODE_B);
        assertEquals("key down 0xffe1", server.next("key"));
        assertEquals("key down 0x41", server.next("key"));
        assertEquals("key up 0x41", server.next("key"));
        assertEquals("key up 0xffe1", server.next("key"));
        assertEquals("key down 0x62", server.next("key"));
    }

    @Test
    @Config(qualifiers = "land")
    public void pcKeyboardFollowsTheMacProfile() throws Exception {
        // Landscape shows the built-in PC keyboard instead of the phone's. The Mac profile labels
        // Alt as Option and uses the command icon for Meta.
        connect(Profile.OS_MAC);
        Support.click(activity.findViewById(R.id.btnKeyboard));
        View keyboard = activity.findViewById(R.id.keyboard);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals("Option", ((Button) keyboard.findViewById(R.id.btnAlt)).getText().toString());
        assertEquals(R.drawable.ic_key_command, ModPref.MetaIcon);

        // Shift applies to Q alone, as with the phone keyboard. Meta pressed before F5 (keysym
        // 0xffc2) is checked only by its key-down lines.
        Support.click(keyboard.findViewById(R.id.btnShift));
        Support.click(keyboard.findViewById(R.id.btnQ));
        Support.click(keyboard.findViewById(R.id.btnMeta));
        Support.click(keyboard.findViewById(R.id.btnF5));
        assertEquals("key down 0xffe1", server.next("key"));
        assertEquals("key down 0x51", server.next("key"));
        assertEquals("key up 0x51", server.next("key"));
        assertEquals("key up 0xffe1", server.next("key"));
        assertEquals("key down 0xffe8", server.next("key")); // Meta_R, as Settings shows CMD
        assertEquals("key down 0xffc2", server.next("key"));

        android.widget.EditText preview = (android.widget.EditText) keyboard.findViewById(R.id.txtPreview);
        // Text in the preview field is sent as cut text when the editor's send action fires, and
        // the cut h prefix skips other cut lines.
        preview.setText("hi");
        preview.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        assertEquals("cut hi", server.next("cut h"));

        // Fn hides the PC keyboard again.
        Support.click(keyboard.findViewById(R.id.btnFn));
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void volumeKeyScrolls() throws Exception {
        connect(Profile.OS_WIN);
        View pad = activity.findViewById(R.id.softKey);
        // Repeat counts 0 to 10 make 11 down events for a held Volume Up. Only 0 and 10 are
        // multiples of 10, which gives the two 8 masks, and one Volume Down gives the final 16.
        long t = SystemClock.uptimeMillis();
        for (int repeat = 0; repeat <= 10; repeat++) { // held: the repeats scroll once per 10
            pad.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, repeat));
        }
        pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        expectPointers(0, 8, 0, 8, 0, 16);
    }

    @Test
    public void defaultWindowsHotkeySendsWinRThenTheCommand() throws Exception {
        connect(Profile.OS_WIN);
        // The drawer is settled open before the first-open note is dismissed and the list is used.
        Support.click(activity.findViewById(R.id.btnHotkeys));
        Support.settle((DrawerLayout) activity.findViewById(R.id.drawer));
        Support.latestDialog().dismiss(); // the first-open note
        ListView list = (ListView) activity.findViewById(R.id.listHotkey);
        // The list's second item sends Win+R as Meta_L (0xffe7) with r, then the command as cut
        // text, then Ctrl+V (0xffe3 with 0x76) and Return (0xff0d).
        Support.clickItem(list, 1);
        Support.idle(300);
        String[] expected = {"key down 0xffe7", "key down 0x72", "key up 0x72", "key up 0xffe7"};
        for (String line : expected) assertEquals(line, server.next("key"));
        assertEquals("cut shutdown /s /t 60", server.next("cut s"));
        String[] paste = {"key down 0xffe3", "key down 0x76", "key up 0x76", "key up 0xffe3", "key down 0xff0d", "key up 0xff0d"};
        for (String line : paste) assertEquals(line, server.next("key"));
    }

    @Test
    public void clipboardBothWays() throws Exception {
        connect(Profile.OS_WIN);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        VncFragment.EnableStream(true); // asks for the screen, whose update is read past
        assertEquals("update request", server.next("update"));
        // The update is sent before the cut text, in the order the client reads them. waitFor then
        // polls until the phone's clipboard holds the PC's text.
        server.sendUpdate(2, 1);
        server.sendCutText("from pc");
        Support.waitFor(() -> clipboard.hasPrimaryClip()
                && "from pc".equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));

        clipboard.setPrimaryClip(ClipData.newPlainText("t", "hello"));
        // Paste sends a cut text of spaces first, then the clipboard text, then Ctrl+V (0xffe3
        // with 0x76).
        Support.click(activity.findViewById(R.id.btnPaste));
        assertEquals("cut    ", server.next("cut"));
        assertEquals("cut hello", server.next("cut"));
        assertEquals("key down 0xffe3", server.next("key"));
        assertEquals("key down 0x76", server.next("key"));

        clipboard.clearPrimaryClip();
        // With the clipboard cleared, Paste only shows the empty-clipboard toast.
        Support.click(activity.findViewById(R.id.btnPaste));
        assertEquals("Clipboard is empty", ShadowToast.getTextOfLatestToast());

        Support.idle(0);
        server.sendCutText("late"); // arrives as the screen goes away
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
        // The loop above waits until the main looper has queued work after the late cut text was
        // sent. The vnc fragment is removed before that work runs, and the clipboard must stay
        // empty afterwards.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentByTag("vnc")).commitNow();
        Support.idle(0);
        assertFalse(clipboard.hasPrimaryClip());
    }

    @Test
    public void backgroundCopyStartsAfterARestart() throws Exception {
        // Background copy is set up with both the premium level and the bg_copy preference before
        // connecting.
        Support.premium();
        Support.prefs().edit().putBoolean("bg_copy", true).commit();
        connect(Profile.OS_WIN);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ClipboardService.class.getName(), started.getComponent().getClassName());

        // Robolectric records started services without creating them, so the test creates
        // ClipboardService from the recorded intent. A clip set on the phone afterwards must reach
        // the server as cut text.
        Robolectric.buildService(ClipboardService.class, started).create();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "copied on the phone"));
        assertEquals("cut copied on the phone", server.next("cut c"));
    }

    @Test
    public void middleClickButtonFollowsTheSetting() throws Exception {
        // This test builds MainActivity itself instead of calling connect, because it must visit
        // Settings before tapping the PC.
        ConnectionTest.savePc(server, Profile.OS_WIN, "");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        View button = activity.findViewById(R.id.btnMiddle);
        // The middle button stays hidden until the middle_click setting is on.
        assertEquals(View.GONE, button.getVisibility());
        Support.click(activity.findViewById(R.id.btnSetting));
        // Main is paused while Settings is in front and resumed after Settings pauses, which is
        // when the button's visibility is checked.
        main.pause();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, request).setup();
        PreferenceFragment prefs = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(R.id.container);
        ((CheckBoxPreference) prefs.findPreference("middle_click")).setChecked(true);
        settings.pause(); // leaving Settings reloads the settings statics
        main.resume();
        assertEquals(View.VISIBLE, button.getVisibility());
        // Tapping the first PC in the list starts the connection to the saved server.
        Support.clickItem((ListView) activity.findViewById(R.id.listPC), 0);
        Support.idle(1000);
        ConnectionTest.waitConnected(server);
        Support.click(button);
        // The middle button sends a press with mask 2, then a release with mask 0.
        expectPointers(2, 0);
    }
}
