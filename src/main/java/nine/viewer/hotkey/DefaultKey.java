/*
 * Seeds the Hotkey database with one default key for each OS: Windows, Mac and Linux. InitDB calls
 * AddDefaultToDB for each OS, which adds the key built by GetKey only if the database lacks that
 * ID and holds no keys filtered for that OS.
 */
package nine.viewer.hotkey;

import android.content.Context;
import android.view.KeyEvent;

import java.util.List;

import nine.viewer.pc.Profile;

public class DefaultKey {
    /**
     * Fixed IDs stored in the database; AddDefaultToDB also uses them to detect an already-seeded
     * default.
     */
    final static int KEY_SHUTDOWN_WIN = 101;
    final static int KEY_SHUTDOWN_MAC = 111;
    final static int KEY_SHUTDOWN_LINUX = 121;

    public static void InitDB(Context context) {
        Hotkey.DB db = Hotkey.DB.GetInstance(context);

        AddDefaultToDB(db, Profile.OS_WIN, KEY_SHUTDOWN_WIN);
        AddDefaultToDB(db, Profile.OS_MAC, KEY_SHUTDOWN_MAC);
        AddDefaultToDB(db, Profile.OS_LINUX, KEY_SHUTDOWN_LINUX);
    }

    private static void AddDefaultToDB(Hotkey.DB db, int os, int keyID) {
        List<Hotkey> keyList = db.filter("" + os);
        // Both conditions must hold: once any key matches os "1", for instance, no Mac default is
        // added even if 111 is absent.
        if (!db.contain(keyID) && keyList.size() == 0) {
            Hotkey key = GetKey(keyID);
            db.add(key);
        }
    }

    private static Hotkey GetKey(int keyID) {
        Hotkey key = new Hotkey();

        key.id = keyID;
        key.group = "Default";
        switch (keyID) {
            case KEY_SHUTDOWN_MAC:
                key.label = "Logout";
                key.os = Profile.OS_MAC;

                key.shift = true;
                key.meta = true;
                key.value = 'q';
                break;
            case KEY_SHUTDOWN_LINUX:
                key.label = "Exit";
                key.os = Profile.OS_LINUX;

                key.ctrl = true;
                key.alt = true;
                key.value = KeyManager.GetValue(KeyEvent.KEYCODE_FORWARD_DEL);
                break;
            // Covers KEY_SHUTDOWN_WIN and any other ID: meta+r, then the command typed and
            // executed through SendHotkey's follow-up.
            default:
                key.label = "Shutdown";
                key.os = Profile.OS_WIN;

                key.meta = true;
                key.value = 'r';
                key.command = "shutdown /s /t 60";
                key.executeCmd = true;
                break;
        }

        return key;
    }
}
