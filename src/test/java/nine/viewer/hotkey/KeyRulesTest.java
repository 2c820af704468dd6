/*
 * Robolectric tests of the modifier preferences and hotkey playback. ModPref sets the Meta and Alt
 * keysyms, labels and icon from an OS index, and Hotkey builds its own label from its flags, value
 * and command. BasicShortkey.SendHotkey replays a hotkey as RFB key events, which a FakeRfbServer
 * turns into text lines for checking. Each test starts from Support.reset and a freshly built
 * key-name table, and tearDown closes InputManager before closing the server.
 */
package nine.viewer.hotkey;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nine.Support;
import nine.controller.R;
import nine.viewer.FakeRfbServer;
import nine.viewer.manager.InputManager;
import nine.viewer.vnc.rfb.RfbProto;

/** Modifier defaults per OS, hotkey names and the hotkey playback rules. */
@RunWith(RobolectricTestRunner.class)
public class KeyRulesTest {
    FakeRfbServer server;

    @Before
    public void setUp() throws Exception {
        Support.reset();
        // Runs before every test so the tables behind KeyManager.GetValue and Hotkey.getLabel are
        // filled before any key is named or looked up.
        KeyManager.InitKeysNameValue();
    }

    @After
    public void tearDown() throws Exception {
        // connect binds InputManager to an RfbProto, so it is closed first and the server after
        // it; server is still null when a test never connects.
        InputManager.Close();
        if (server != null) server.close();
    }

    @Test
    public void modifierDefaultsFollowTheOs() {
        // The value is read right after each call, so switching index 2 back to 0 must overwrite
        // MetaValue rather than keep the earlier one.
        ModPref.SetModifierValue(Support.context(), 2);
        assertEquals(0xffeb, ModPref.MetaValue); // Super_L: X maps Meta_L to Alt
        ModPref.SetModifierValue(Support.context(), 0);
        assertEquals(0xffe7, ModPref.MetaValue);
        // SetModifierName is separate from SetModifierValue: it sets only labels and the icon,
        // which for index 1 are Cmd, Option and the command icon.
        ModPref.SetModifierName(Support.context(), 1);
        assertEquals("Cmd", ModPref.MetaLabel);
        assertEquals("Option", ModPref.AltLabel);
        assertEquals(R.drawable.ic_key_command, ModPref.MetaIcon);

        // A MOD3_LABEL saved under preflinux overrides the Meta label for index 2, while Alt keeps
        // its plain label; commit writes synchronously, so the value is stored before
        // SetModifierName reads it.
        Support.context().getSharedPreferences("preflinux", 0).edit().putString("MOD3_LABEL", "Hyper").commit();
        ModPref.SetModifierName(Support.context(), 2);
        assertEquals("Hyper", ModPref.MetaLabel);
        assertEquals("Alt", ModPref.AltLabel);
    }

    @Test
    public void hotkeyNames() {
        // Index 0 labels are loaded so the modifier parts read Shift and Ctrl.
        ModPref.SetModifierName(Support.context(), 0);
        Hotkey key = new Hotkey();
        key.shift = true;
        key.ctrl = true;
        key.value = KeyManager.GetValue(KeyEvent.KEYCODE_F5);
        assertEquals("Shift + Ctrl + F5", key.getLabel());
        // With value 0 no key part is added, a value with no known name prints in hex as 0x1234,
        // and a set command replaces the whole label.
        key.value = 0;
        assertEquals("Shift + Ctrl", key.toString());
        key.value = 0x1234;
        assertEquals("Shift + Ctrl + 0x1234", key.toString());
        key.command = "notepad";
        assertEquals("notepad", key.toString());
    }

    private void connect() throws Exception {
        // The server takes the None security type, so the handshake runs in its fixed order with
        // no password before InputManager is bound to the connection.
        server = new FakeRfbServer("003.008", FakeRfbServer.NONE, null);
        RfbProto rfb = new RfbProto("127.0.0.1", server.getPort());
        rfb.readVersionMsg();
        rfb.writeVersionMsg();
        rfb.negotiateSecurity(0);
        rfb.authenticateNone();
        rfb.writeClientInit();
        rfb.readServerInit();
        InputManager.Init(rfb, rfb.framebufferWidth, rfb.framebufferHeight);
        // Modifier keysyms for index 0 are set after Init, so playback uses them.
        ModPref.SetModifierValue(Support.context(), 0);
    }

    @Test
    public void shiftedHotkeySendsTheShiftedCharacter() throws Exception {
        connect();
        Hotkey key = new Hotkey();
        key.shift = true;
        key.value = '1';
        // The events arrive in nested order: shift down, the shifted character 0x21 rather than
        // '1', then the character up and shift up last.
        BasicShortkey.SendHotkey(key, 0, new Handler(Looper.getMainLooper()));
        assertEquals("key down 0xffe1", server.next("key"));
        assertEquals("key down 0x21", server.next("key"));
        assertEquals("key up 0x21", server.next("key"));
        assertEquals("key up 0xffe1", server.next("key"));
    }

    @Test
    public void lockedModifiersStayDownAndSkipTheCommand() throws Exception {
        connect();
        Hotkey key = new Hotkey();
        key.alt = true;
        key.value = KeyManager.GetValue(KeyEvent.KEYCODE_TAB);
        // With lockMod set, Alt is pressed and left down around the Tab press, and the command
        // text is never typed.
        key.lockMod = true;
        key.command = "never typed";
        BasicShortkey.SendHotkey(key, 0, new Handler(Looper.getMainLooper()));
        // Idles the main looper for 100 ms so any steps posted to the Handler run before the
        // checks.
        Support.idle(100);
        assertEquals("key down 0xffe9", server.next("key"));
        assertEquals("key down 0xff09", server.next("key"));
        assertEquals("key up 0xff09", server.next("key"));
        // KeyManager still reports left Alt as held after playback.
        assertEquals(true, KeyManager.GetInstance().GetModifierStatus(KeyEvent.KEYCODE_ALT_LEFT));
        // No further line arrives within 300 ms, so neither an Alt release nor the command was
        // sent.
        assertEquals(null, server.messages.poll(300, java.util.concurrent.TimeUnit.MILLISECONDS));
    }
}
