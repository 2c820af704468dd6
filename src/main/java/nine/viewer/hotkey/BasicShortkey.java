/*
 * Sends keyboard shortcuts to the remote side through InputManager, using KeyManager for key
 * values and modifier state. Each shortcut presses modifiers, taps one key and then releases the
 * modifiers, so they do not stay held for later input. VncFragment.GetOS picks the modifier: os 1
 * uses the third PressModifiers flag (meta), and everything else uses the second (ctrl).
 * SendHotkey plays back a stored Hotkey and can post a delayed follow-up that types a command and
 * sends Enter.
 */
package nine.viewer.hotkey;

import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;

import nine.viewer.manager.InputManager;
import nine.viewer.manager.VncFragment;
import nine.viewer.pc.Profile;

public class BasicShortkey {
    /**
     * Blocks the calling thread for delay milliseconds, then taps Enter as mapped by
     * KeyManager.GetValue. The release also clears modifiers left over from earlier steps.
     */
    public static void Execute(int delay) {
        SystemClock.sleep(delay);
        int key = KeyManager.GetValue(KeyEvent.KEYCODE_ENTER);
        InputManager.KeyTap(key);

        KeyManager.GetInstance().ReleaseModifiers();
    }

    /**
     * Selects all, pauses 10 ms, then taps Delete, so the focused text is replaced by nothing.
     */
    public static void ClearText() {
        SelectAllText();
        SystemClock.sleep(10);

        int key = KeyManager.GetValue(KeyEvent.KEYCODE_DEL);
        InputManager.KeyTap(key);
    }

    // os 1 is Mac: shortcuts use meta instead of ctrl
    public static void SelectAllText() {
        int os = VncFragment.GetOS();
        if (os == Profile.OS_MAC)
            KeyManager.GetInstance().PressModifiers(false, false, true, false);
        else
            KeyManager.GetInstance().PressModifiers(false, true, false, false);

        InputManager.KeyTap('a');

        KeyManager.GetInstance().ReleaseModifiers();
    }

    public static void Paste() {
        int os = VncFragment.GetOS();
        if (os == Profile.OS_MAC)
            KeyManager.GetInstance().PressModifiers(false, false, true, false);
        else
            KeyManager.GetInstance().PressModifiers(false, true, false, false);

        InputManager.KeyTap('v');

        KeyManager.GetInstance().ReleaseModifiers();
    }

    /**
     * On os 1 the zoom is meta with '=' or '-'; otherwise ctrl is held during a scroll whose
     * direction isPlus picks.
     */
    public static void Zoom(boolean isPlus) {
        int os = VncFragment.GetOS();
        if (os == Profile.OS_MAC) {
            KeyManager.GetInstance().PressModifiers(false, false, true, false);
            int key = isPlus ? '=' : '-';
            InputManager.KeyTap(key);
        } else {
            KeyManager.GetInstance().PressModifiers(false, true, false, false);

            InputManager.Scroll(isPlus);
        }

        KeyManager.GetInstance().ReleaseModifiers();
    }

    public static void ZoomReset() {
        int os = VncFragment.GetOS();
        if (os == Profile.OS_MAC)
            KeyManager.GetInstance().PressModifiers(false, false, true, false);
        else
            KeyManager.GetInstance().PressModifiers(false, true, false, false);

        InputManager.KeyTap('0');

        KeyManager.GetInstance().ReleaseModifiers();
    }

    public static void Undo() {
        int os = VncFragment.GetOS();
        if (os == Profile.OS_MAC)
            KeyManager.GetInstance().PressModifiers(false, false, true, false);
        else
            KeyManager.GetInstance().PressModifiers(false, true, false, false);

        InputManager.KeyTap('z');

        KeyManager.GetInstance().ReleaseModifiers();
    }

    public static void SendHotkey(final Hotkey key, final int delay, final Handler handler) {
        // The flag order is shift, ctrl, meta, alt, matching the calls above.
        KeyManager.GetInstance().PressModifiers(key.shift, key.ctrl, key.meta, key.alt);
        int unicode = key.value;
        // With shift held, the value is swapped for its shifted character: the position is treated
        // as 1-based, so subtract 1 to index UnicodesShift. An out-of-range position keeps the
        // original value.
        if (key.shift) {
            int pos = KeyManager.GetPositionByValue(key.value) - 1;
            if (pos >= 0 && pos < KeyManager.UnicodesShift.length)
                unicode = KeyManager.UnicodesShift[pos];
        }
        InputManager.KeyTap(unicode);

        // With lockMod set, the modifiers stay pressed and the command step is skipped entirely.
        if (!key.lockMod) {
            KeyManager.GetInstance().ReleaseModifiers();

            if (!key.command.isEmpty() || key.executeCmd) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the focused text, sends three spaces and then the command text,
                        // then issues the paste shortcut.
                        if (!key.command.isEmpty()) {
                            BasicShortkey.ClearText();
                            InputManager.SendText("   ");

                            InputManager.SendText(key.command);
                            BasicShortkey.Paste();
                        }

                        // Execute sleeps delay again, so Enter lands about twice delay after the
                        // hotkey.
                        if (key.executeCmd)
                            BasicShortkey.Execute(delay);
                    }
                }, delay);
            }
        }
    }
}
