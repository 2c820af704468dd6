/*
 * Maps key names and Android key codes to the integer key values passed to InputManager, and
 * tracks which modifier keys are pressed. InitKeysNameValue builds a static name/value table from
 * character, desktop-key and function-key lists, searched by position. GetValue translates Android
 * key codes, taking modifier values from ModPref. A lazily created shared instance holds pressed
 * and held flags for Shift, Ctrl, Meta and Alt. It sends each press or release through
 * InputManager and tells an optional listener after each change.
 */
package nine.viewer.hotkey;

import android.annotation.SuppressLint;
import android.view.KeyEvent;

import nine.viewer.manager.InputManager;

public class KeyManager {

    /**
     * Notified at the end of every press or release method below, even when no flag changed.
     */
    public interface ModifierListener {
        void OnModifierChange();
    }

    /**
     * GetValue result for BACK and CAMERA, kept distinct from VALUE_EMPTY, which it returns for
     * any key it does not map.
     */
    public static final int VALUE_INVALID = -1;
    /**
     * Zero serves as the EMPTY table entry, the CUSTOM VALUE function entry and the custom
     * modifier value.
     */
    public static final int VALUE_EMPTY = 0;

    // Latin 1 (ISO/IEC 8859-1 = Unicode U+0020..U+00FF)
    protected static final Character[] UnicodesShift = new Character[]{
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '~', '_', '+', '{', '}', '|', ':', '"', '<', '>', '?'};

    /**
     * Unshifted characters in the same order as UnicodesShift, index for index: 'a' pairs with
     * 'A', '1' with '!', '`' with '~'. Both hold 47 entries, so a change to one must be mirrored
     * in the other.
     */
    private static final Character[] Unicodes = new Character[]{
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
            '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '`', '-', '=', '[', ']', '\\', ';', '\'', ',', '.', '/'};

    /**
     * Parallel to DesktopKeyCodes: the name at each index labels the Android code at the same
     * index, which InitKeysNameValue turns into a value through GetValue.
     */
    private static final String[] DesktopKeyNames = new String[]{
            "ESC", "TAB", "PRTSC", "INSERT", "DELETE", "BACKSPACE",
            "SPACEBAR", "ENTER",
            "HOME", "END", "PGUP", "PGDN", "UP", "LEFT", "DOWN", "RIGHT",
            "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12"
    };

    /**
     * Every code here has a case in GetValue, so none of these entries ends up as VALUE_EMPTY in
     * the table.
     */
    private static final int[] DesktopKeyCodes = new int[]{
            KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_SYSRQ, KeyEvent.KEYCODE_INSERT, KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.KEYCODE_DEL,
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_MOVE_END, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_F2, KeyEvent.KEYCODE_F3, KeyEvent.KEYCODE_F4, KeyEvent.KEYCODE_F5, KeyEvent.KEYCODE_F6, KeyEvent.KEYCODE_F7, KeyEvent.KEYCODE_F8, KeyEvent.KEYCODE_F9, KeyEvent.KEYCODE_F10, KeyEvent.KEYCODE_F11, KeyEvent.KEYCODE_F12
    };

    /**
     * The volume and media values are placed in KEY_VALUES by InitKeysNameValue. GetValue also
     * returns them for the matching Android keys, so picking the name and pressing the device key
     * give the same value.
     */
    private final static int FN_VOLUME_DOWN = 269025041; // XF86AudioLowerVolume
    private final static int FN_VOLUME_MUTE = 269025042; // XF86AudioMute
    private final static int FN_VOLUME_UP = 269025043;   // XF86AudioRaiseVolume
    private final static int FN_MEDIA_PLAY_PAUSE = 269025044; // XF86AudioPlay
    private final static int FN_MEDIA_STOP = 269025045; // XF86AudioStop
    private final static int FN_MEDIA_PREVIOUS = 269025046;
    private final static int FN_MEDIA_NEXT = 269025047; // XF86AudioNext
    private final static int FN_MEDIA_APP = 269025074;
    private final static int FN_HOMEPAGE = 269025048; // XF86HomePage

    private final static int FN_BACKWARD = 269025062; // XF86Back

    private final static int FN_FORWARD = 269025063; // XF86Forward
    private final static int FN_REFRESH = 269025065; // XF86Refresh

    /**
     * Names parallel FnKeyCodes; the final CUSTOM VALUE entry has value VALUE_EMPTY and is where
     * GetPositionByValue lands for any value not in the table.
     */
    private final static String[] FnKeyNames = new String[]{
            "VOLUME DOWN", "VOLUME MUTE", "VOLUME UP", "MEDIA PLAY/PAUSE",
            "MEDIA STOP", "MEDIA PREV", "MEDIA NEXT", "MEDIA OPEN",
            "HOMEPAGE", "BACKWARD", "FORWARD", "REFRESH", "CUSTOM VALUE"
    };

    /**
     * These values go into the table as they are, without passing through GetValue.
     */
    private final static int[] FnKeyCodes = new int[]{
            FN_VOLUME_DOWN, FN_VOLUME_MUTE, FN_VOLUME_UP, FN_MEDIA_PLAY_PAUSE,
            FN_MEDIA_STOP, FN_MEDIA_PREVIOUS, FN_MEDIA_NEXT, FN_MEDIA_APP,
            FN_HOMEPAGE, FN_BACKWARD, FN_FORWARD, FN_REFRESH, VALUE_EMPTY
    };

    /**
     * uCount is 47, dCount 28 and fCount 13, so the combined tables below hold 1 + 47 + 28 + 13 =
     * 89 entries.
     */
    private final static int uCount = Unicodes.length;
    private final static int dCount = DesktopKeyNames.length;
    private final static int fCount = FnKeyNames.length;

    /**
     * Layout: index 0 is EMPTY, 1..47 the characters, 48..75 the desktop keys and 76..88 the
     * function keys. Names and values share indices, and both arrays stay null or zero until
     * InitKeysNameValue runs.
     */
    protected final static String[] KEY_NAMES = new String[uCount + 1 + dCount + fCount];
    protected final static int[] KEY_VALUES = new int[uCount + 1 + dCount + fCount];

    @SuppressLint("DefaultLocale")
    public static void InitKeysNameValue() {
        KEY_NAMES[0] = "EMPTY";
        for (int i = 0; i < uCount; i++)
            KEY_NAMES[1 + i] = ("" + Unicodes[i]).toUpperCase();

        for (int i = 0; i < dCount; i++)
            KEY_NAMES[1 + uCount + i] = DesktopKeyNames[i];

        for (int i = 0; i < fCount; i++)
            KEY_NAMES[1 + uCount + dCount + i] = FnKeyNames[i];

        KEY_VALUES[0] = VALUE_EMPTY;
        for (int i = 0; i < uCount; i++)
            KEY_VALUES[1 + i] = Unicodes[i];

        for (int i = 0; i < dCount; i++) {
            int code = DesktopKeyCodes[i];
            // Example: ESC at index 48 takes GetValue(KEYCODE_ESCAPE), which is 65307.
            KEY_VALUES[1 + uCount + i] = GetValue(code);
        }

        for (int i = 0; i < fCount; i++)
            KEY_VALUES[1 + uCount + dCount + i] = FnKeyCodes[i];
    }

    @SuppressLint("DefaultLocale")
    public static int GetPositionByName(String name) {
        // Upper-casing lets both a and A match index 1; a null name throws. The first match wins,
        // and an unknown name returns -1, which callers must check before indexing. Before
        // InitKeysNameValue every entry is null, so the result is -1.
        String s = name.toUpperCase();
        for (int i = 0; i < KEY_NAMES.length; i++) {
            if (s.equals(KEY_NAMES[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int GetPositionByValue(int value) {
        // Zero goes straight to the EMPTY entry instead of reaching CUSTOM VALUE, which also holds
        // zero. Any other value not in the table falls back to the last index: 97 returns 1, 65307
        // returns 48, and 12345 returns 88, CUSTOM VALUE.
        if (value == VALUE_EMPTY) return 0;
        for (int i = 0; i < KEY_VALUES.length; i++) {
            if (value == KEY_VALUES[i])
                return i;
        }
        return KEY_VALUES.length - 1;
    }

    /**
     * Parallel to MOD_VALUES: 11 entries, the last being the custom entry whose value is zero.
     */
    protected final static String[] MOD_NAMES = new String[]{
            "MODIFIER_SHIFT_L", "MODIFIER_SHIFT_R", "MODIFIER_CTRL_L", "MODIFIER_CTRL_R",
            "MODIFIER_META_L", "MODIFIER_META_R", "MODIFIER_ALT_L", "MODIFIER_ALT_R",
            "MODIFIER_SUPER_L", "MODIFIER_SUPER_R", "MODIFIER_CUSTOM"};

    private final static int MODIFIER_SHIFT_L = 65505;
    private final static int MODIFIER_SHIFT_R = 65506;
    private final static int MODIFIER_CTRL_L = 65507;
    private final static int MODIFIER_CTRL_R = 65508;
    private final static int MODIFIER_META_L = 65511;
    private final static int MODIFIER_META_R = 65512;
    private final static int MODIFIER_ALT_L = 65513;
    private final static int MODIFIER_ALT_R = 65514;
    private final static int MODIFIER_SUPER_L = 65515;
    private final static int MODIFIER_SUPER_R = 65516;
    private final static int MODIFIER_CUSTOM = VALUE_EMPTY;

    protected final static int[] MOD_VALUES = new int[]{
            MODIFIER_SHIFT_L, MODIFIER_SHIFT_R, MODIFIER_CTRL_L, MODIFIER_CTRL_R,
            MODIFIER_META_L, MODIFIER_META_R, MODIFIER_ALT_L, MODIFIER_ALT_R,
            MODIFIER_SUPER_L, MODIFIER_SUPER_R, MODIFIER_CUSTOM};

    public static int GetModPositionByValue(int value) {
        // Same pattern as GetPositionByValue: zero returns 0, and any value not in MOD_VALUES
        // returns the last index, 10, the custom entry. For example, 65507 returns 2.
        if (value == VALUE_EMPTY) return 0;
        for (int i = 0; i < MOD_VALUES.length; i++) {
            if (value == MOD_VALUES[i])
                return i;
        }
        return MOD_VALUES.length - 1;
    }

    public static int GetValue(int keyCode) {
        // Starts as VALUE_EMPTY, so any key code with no case below, such as a letter key, yields
        // 0.
        int value = VALUE_EMPTY;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                value = FN_VOLUME_UP;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                value = FN_VOLUME_DOWN;
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                value = FN_VOLUME_MUTE;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                value = FN_MEDIA_PREVIOUS;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                value = FN_MEDIA_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                value = FN_MEDIA_PLAY_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                value = FN_MEDIA_STOP;
                break;
            case KeyEvent.KEYCODE_MUSIC:
                value = FN_MEDIA_APP;
                break;
            // BACK and CAMERA get VALUE_INVALID rather than VALUE_EMPTY, so callers can tell them
            // apart from unmapped keys.
            case KeyEvent.KEYCODE_BACK:
                value = VALUE_INVALID;
                break;
            case KeyEvent.KEYCODE_SPACE:
                value = 32;
                break;
            case KeyEvent.KEYCODE_TAB:
                value = 65289;
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                value = 65307;
                break;
            case KeyEvent.KEYCODE_ENTER:
                value = 65293;
                break;
            case KeyEvent.KEYCODE_SYSRQ:
                value = 65377; // Print
                break;
            case KeyEvent.KEYCODE_F1:
                value = 65470;
                break;
            case KeyEvent.KEYCODE_F2:
                value = 65471;
                break;
            case KeyEvent.KEYCODE_F3:
                value = 65472;
                break;
            case KeyEvent.KEYCODE_F4:
                value = 65473;
                break;
            case KeyEvent.KEYCODE_F5:
                value = 65474;
                break;
            case KeyEvent.KEYCODE_F6:
                value = 65475;
                break;
            case KeyEvent.KEYCODE_F7:
                value = 65476;
                break;
            case KeyEvent.KEYCODE_F8:
                value = 65477;
                break;
            case KeyEvent.KEYCODE_F9:
                value = 65478;
                break;
            case KeyEvent.KEYCODE_F10:
                value = 65479;
                break;
            case KeyEvent.KEYCODE_F11:
                value = 65480;
                break;
            case KeyEvent.KEYCODE_F12:
                value = 65481;
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                value = 65535; // hex FFFF for delete
                break;
            case KeyEvent.KEYCODE_DEL:
                value = 65288; // Backspace
                break;
            case KeyEvent.KEYCODE_INSERT:
                value = 65379;
                break;
            case KeyEvent.KEYCODE_CAMERA:
                value = VALUE_INVALID;
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                value = 65360; // Home
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                value = 65367; // End
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                value = 65362; // Up Arrow
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                value = 65364; // Down Arrow
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                value = 65361; // Left Arrow
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                value = 65363; // Right Arrow
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                value = 65365;
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                value = 65366;
                break;
            // Modifier codes take their values from ModPref, and the left and right keys of each
            // pair give the same value.
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                value = ModPref.ShiftValue;
                break;
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                value = ModPref.ShiftValue;
                break;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                value = ModPref.CtrlValue;
                break;
            case KeyEvent.KEYCODE_CTRL_LEFT:
                value = ModPref.CtrlValue;
                break;
            case KeyEvent.KEYCODE_ALT_LEFT:
                value = ModPref.AltValue;
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
                value = ModPref.AltValue;
                break;
            case KeyEvent.KEYCODE_META_LEFT:
                value = ModPref.MetaValue;
                break;
            case KeyEvent.KEYCODE_META_RIGHT:
                value = ModPref.MetaValue;
                break;

        }
        return value;
    }

    /**
     * Shared instance created on the first GetInstance call; the modifier flags below belong to
     * it.
     */
    private static KeyManager instance;

    public static KeyManager GetInstance() {
        if (instance == null) {
            instance = new KeyManager();
        }
        return instance;
    }

    /**
     * Mod_ flags record whether each modifier was last sent as pressed. Hold_ flags mark modifiers
     * latched by HoldModifier, which ReleaseModifiers then leaves down. Hold flags are cleared
     * only by ReleaseModifier and ForceReleaseModifiers.
     */
    private ModifierListener mListener;
    private boolean Mod_Shift, Mod_Ctrl, Mod_Meta, Mod_Alt;
    private boolean Hold_Shift, Hold_Ctrl, Hold_Meta, Hold_Alt;

    public void setModifierListener(ModifierListener listener) {
        mListener = listener;
    }

    /**
     * True when any modifier is on, whether or not it is held.
     */
    public boolean IsModifierOn() {
        return Mod_Shift || Mod_Ctrl || Mod_Meta || Mod_Alt;
    }

    /**
     * Checks in a fixed order, Shift, Ctrl, Meta, Alt, and reports the first one on as its left
     * key code, whichever side was pressed. With Ctrl and Alt both on it returns
     * KEYCODE_CTRL_LEFT; with none on it returns 0.
     */
    public int GetModifierOn() {
        if (GetModifierStatus(KeyEvent.KEYCODE_SHIFT_LEFT)) {
            return KeyEvent.KEYCODE_SHIFT_LEFT;
        } else if (GetModifierStatus(KeyEvent.KEYCODE_CTRL_LEFT)) {
            return KeyEvent.KEYCODE_CTRL_LEFT;
        } else if (GetModifierStatus(KeyEvent.KEYCODE_META_LEFT)) {
            return KeyEvent.KEYCODE_META_LEFT;
        } else if (GetModifierStatus(KeyEvent.KEYCODE_ALT_LEFT)) {
            return KeyEvent.KEYCODE_ALT_LEFT;
        } else {
            return 0;
        }
    }

    /**
     * The left and right codes of a modifier share one flag; any code that is not a modifier
     * returns false.
     */
    public boolean GetModifierStatus(int modCode) {
        boolean status = false;
        switch (modCode) {
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                status = Mod_Shift;
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_ALT_LEFT:
                status = Mod_Alt;
                break;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
                status = Mod_Ctrl;
                break;
            case KeyEvent.KEYCODE_META_RIGHT:
            case KeyEvent.KEYCODE_META_LEFT:
                status = Mod_Meta;
                break;
        }
        return status;
    }

    /**
     * Same mapping as GetModifierStatus, but reads the hold flags.
     */
    public boolean GetModifierHoldStatus(int modCode) {
        boolean status = false;
        switch (modCode) {
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                status = Hold_Shift;
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_ALT_LEFT:
                status = Hold_Alt;
                break;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
                status = Hold_Ctrl;
                break;
            case KeyEvent.KEYCODE_META_RIGHT:
            case KeyEvent.KEYCODE_META_LEFT:
                status = Hold_Meta;
                break;
        }
        return status;
    }

    /**
     * The flip only decides direction: PressModifier or ReleaseModifier then sets the flag again
     * and sends the key event. Turning a modifier off this way also clears its hold flag. A code
     * that is not a modifier leaves on false and goes to ReleaseModifier, which sends a release
     * with VALUE_EMPTY.
     */
    public boolean ToggleModifier(int modCode) {
        boolean on = false;
        switch (modCode) {
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                Mod_Shift = !Mod_Shift;
                on = Mod_Shift;
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_ALT_LEFT:
                Mod_Alt = !Mod_Alt;
                on = Mod_Alt;
                break;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
                Mod_Ctrl = !Mod_Ctrl;
                on = Mod_Ctrl;
                break;
            case KeyEvent.KEYCODE_META_RIGHT:
            case KeyEvent.KEYCODE_META_LEFT:
                Mod_Meta = !Mod_Meta;
                on = Mod_Meta;
                break;
        }
        if (on) {
            PressModifier(modCode);
        } else {
            ReleaseModifier(modCode);
        }
        return on;
    }

    /**
     * Sets the hold flag before pressing, so the modifier stays down through ReleaseModifiers
     * until ReleaseModifier or ForceReleaseModifiers. Holding a modifier that is already pressed
     * sends another press.
     */
    public void HoldModifier(int modCode) {
        switch (modCode) {
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                Hold_Shift = true;
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_ALT_LEFT:
                Hold_Alt = true;
                break;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
                Hold_Ctrl = true;
                break;
            case KeyEvent.KEYCODE_META_RIGHT:
            case KeyEvent.KEYCODE_META_LEFT:
                Hold_Meta = true;
                break;
        }
        PressModifier(modCode);
    }

    /**
     * Sends a press even if the flag was already set; an unrecognized code sends VALUE_EMPTY. The
     * flag is set before the listener is notified, so the listener sees the new state.
     */
    public void PressModifier(int modCode) {
        int value = VALUE_EMPTY;
        switch (modCode) {
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                Mod_Shift = true;
                value = ModPref.ShiftValue;
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_ALT_LEFT:
                Mod_Alt = true;
                value = ModPref.AltValue;
                break;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
                Mod_Ctrl = true;
                value = ModPref.CtrlValue;
                break;
            case KeyEvent.KEYCODE_META_RIGHT:
            case KeyEvent.KEYCODE_META_LEFT:
                Mod_Meta = true;
                value = ModPref.MetaValue;
                break;
        }
        InputManager.KeyPress(value);
        if (mListener != null)
            mListener.OnModifierChange();
    }

    /**
     * Brings all four flags to the requested state, sending a press or release only for those that
     * change. Example: with only Shift on, (false, true, false, false) releases Shift, presses
     * Ctrl and sends nothing for Meta or Alt. Hold flags are neither read nor changed, and the
     * listener runs once at the end even if nothing changed.
     */
    public void PressModifiers(boolean shift, boolean ctrl, boolean meta, boolean alt) {
        if (shift && !Mod_Shift) {
            Mod_Shift = true;
            InputManager.KeyPress(ModPref.ShiftValue);
        } else if (!shift && Mod_Shift) {
            Mod_Shift = false;
            InputManager.KeyRelease(ModPref.ShiftValue);
        }
        if (ctrl && !Mod_Ctrl) {
            Mod_Ctrl = true;
            InputManager.KeyPress(ModPref.CtrlValue);
        } else if (!ctrl && Mod_Ctrl) {
            Mod_Ctrl = false;
            InputManager.KeyRelease(ModPref.CtrlValue);
        }
        if (meta && !Mod_Meta) {
            Mod_Meta = true;
            InputManager.KeyPress(ModPref.MetaValue);
        } else if (!meta && Mod_Meta) {
            Mod_Meta = false;
            InputManager.KeyRelease(ModPref.MetaValue);
        }
        if (alt && !Mod_Alt) {
            Mod_Alt = true;
            InputManager.KeyPress(ModPref.AltValue);
        } else if (!alt && Mod_Alt) {
            Mod_Alt = false;
            InputManager.KeyRelease(ModPref.AltValue);
        }
        if (mListener != null)
            mListener.OnModifierChange();
    }

    /**
     * Clears both the pressed and hold flags and always sends a release, even for a modifier that
     * was not pressed.
     */
    public void ReleaseModifier(int modCode) {
        int value = VALUE_EMPTY;
        switch (modCode) {
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                Mod_Shift = false;
                Hold_Shift = false;
                value = ModPref.ShiftValue;
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_ALT_LEFT:
                Mod_Alt = false;
                Hold_Alt = false;
                value = ModPref.AltValue;
                break;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
                Mod_Ctrl = false;
                Hold_Ctrl = false;
                value = ModPref.CtrlValue;
                break;
            case KeyEvent.KEYCODE_META_RIGHT:
            case KeyEvent.KEYCODE_META_LEFT:
                Mod_Meta = false;
                Hold_Meta = false;
                value = ModPref.MetaValue;
                break;
        }
        InputManager.KeyRelease(value);
        if (mListener != null)
            mListener.OnModifierChange();
    }

    /**
     * Releases only modifiers that are on and not held; the listener runs even when nothing was
     * released.
     */
    public void ReleaseModifiers() {
        if (Mod_Shift && !Hold_Shift) {
            Mod_Shift = false;
            InputManager.KeyRelease(ModPref.ShiftValue);
        }
        if (Mod_Ctrl && !Hold_Ctrl) {
            Mod_Ctrl = false;
            InputManager.KeyRelease(ModPref.CtrlValue);
        }
        if (Mod_Meta && !Hold_Meta) {
            Mod_Meta = false;
            InputManager.KeyRelease(ModPref.MetaValue);
        }
        if (Mod_Alt && !Hold_Alt) {
            Mod_Alt = false;
            InputManager.KeyRelease(ModPref.AltValue);
        }
        if (mListener != null)
            mListener.OnModifierChange();
    }

    /**
     * Unlike ReleaseModifiers, ignores the hold flags: every pressed modifier is released and its
     * hold flag cleared. A modifier whose flag is already off gets no release sent.
     */
    public void ForceReleaseModifiers() {
        if (Mod_Shift) {
            Mod_Shift = false;
            Hold_Shift = false;
            InputManager.KeyRelease(ModPref.ShiftValue);
        }
        if (Mod_Ctrl) {
            Mod_Ctrl = false;
            Hold_Ctrl = false;
            InputManager.KeyRelease(ModPref.CtrlValue);
        }
        if (Mod_Meta) {
            Mod_Meta = false;
            Hold_Meta = false;
            InputManager.KeyRelease(ModPref.MetaValue);
        }
        if (Mod_Alt) {
            Mod_Alt = false;
            Hold_Alt = false;
            InputManager.KeyRelease(ModPref.AltValue);
        }
        if (mListener != null)
            mListener.OnModifierChange();
    }
}
