/*
 * Has two roles around the app's default shared preferences. An instance drives a settings screen:
 * it keeps the preference summaries current and enforces the premium gate, unchecking and
 * rewriting the premium-only switches when the license check fails. The static side is used
 * elsewhere: SetVNCSettings copies the stored values into public static fields that the profile
 * editor and list read, and SaveLastSession and LoadLastSession store and restore the last used
 * connection. An instance only reacts to changes between resume and pause.
 */
package nine.viewer.pc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import nine.material.Utils;
import nine.material.vending.StorePref;
import nine.viewer.R;
import nine.viewer.manager.ClipboardService;

public class PcPref implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String KEY_CONNECT = "auto_connect";
    private static final String KEY_DISCONNECT = "auto_disconnect";
    private static final String KEY_BG_COPY = "bg_copy";
    private static final String KEY_DEF_OS = "default_os";
    private static final String KEY_DEF_PASS = "default_password";
    private static final String KEY_SCAN_MANUAL = "scan_manual";
    private static final String KEY_SCAN_FROM = "scan_from";
    private static final String KEY_SCAN_TO = "scan_to";
    private static final String KEY_SCAN_PORT = "scan_port";
    private static final String KEY_SCAN_TIME = "scan_timeout";
    /**
     * These static fields hold their values only after SetVNCSettings has run, and they do not
     * follow later preference changes until it is called again.
     */
    public static boolean AutoConnect;
    public static boolean AutoDisconnect;
    public static boolean BgCopy;
    public static int DefaultOS;
    public static String DefaultPassword;
    protected static boolean ScanManual;
    protected static String ScanFrom;
    protected static String ScanTo;
    protected static int ScanPort;
    protected static int ScanTimeout;

    private SharedPreferences sharedPref;
    private CheckBoxPreference prefConnect;
    private CheckBoxPreference prefDisconnect;
    private CheckBoxPreference prefBgCopy;
    private ListPreference prefDefOS;
    private EditTextPreference prefDefPass;
    private CheckBoxPreference prefScanManual;
    private EditTextPreference prefScanFrom;
    private EditTextPreference prefScanTo;
    private EditTextPreference prefScanPort;
    private EditTextPreference prefScanTime;

    private Context mContext;

    /**
     * All ten keys must exist on the screen that the manager belongs to, or later summary updates
     * fail on a null preference. Auto connect and background copy are not checked here, so their
     * license gate runs only when they change. The manual scan summary runs last so that, when
     * manual scan is off, its "Auto" texts overwrite the summaries set just before it.
     */
    public PcPref(Context context, PreferenceManager manager) {
        mContext = context;

        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        prefConnect = (CheckBoxPreference) manager.findPreference(KEY_CONNECT);
        prefDisconnect = (CheckBoxPreference) manager.findPreference(KEY_DISCONNECT);
        prefBgCopy = (CheckBoxPreference) manager.findPreference(KEY_BG_COPY);
        prefDefOS = (ListPreference) manager.findPreference(KEY_DEF_OS);
        prefDefPass = (EditTextPreference) manager.findPreference(KEY_DEF_PASS);
        prefScanManual = (CheckBoxPreference) manager.findPreference(KEY_SCAN_MANUAL);
        prefScanFrom = (EditTextPreference) manager.findPreference(KEY_SCAN_FROM);
        prefScanTo = (EditTextPreference) manager.findPreference(KEY_SCAN_TO);
        prefScanPort = (EditTextPreference) manager.findPreference(KEY_SCAN_PORT);
        prefScanTime = (EditTextPreference) manager.findPreference(KEY_SCAN_TIME);

        setSummary(sharedPref, KEY_DISCONNECT);
        setSummary(sharedPref, KEY_DEF_OS);
        setSummary(sharedPref, KEY_DEF_PASS);
        setSummary(sharedPref, KEY_SCAN_FROM);
        setSummary(sharedPref, KEY_SCAN_TO);
        setSummary(sharedPref, KEY_SCAN_PORT);
        setSummary(sharedPref, KEY_SCAN_TIME);
        setSummary(sharedPref, KEY_SCAN_MANUAL);
    }

    /**
     * Only while registered do changes update the summaries or enforce the license. The writes
     * made inside setSummary fire this listener again for the same key, but that second pass reads
     * false and does nothing more.
     */
    public void resume() {
        sharedPref.registerOnSharedPreferenceChangeListener(this);
    }

    public void pause() {
        sharedPref.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setSummary(sharedPreferences, key);
    }

    /**
     * Keys not handled here are ignored.
     */
    private void setSummary(SharedPreferences sharedPref, String key) {
        switch (key) {
            case KEY_CONNECT: {
                boolean enable = sharedPref.getBoolean(key, false);
                // When the license check fails, both the checkbox and the stored value are reset
                // to false.
                if (enable && !StorePref.CheckLicense(mContext, R.string.premium_upgrade)) {
                    prefConnect.setChecked(false);
                    sharedPref.edit().putBoolean(key, false).apply();
                }
            } break;
            case KEY_DISCONNECT: {
                boolean enable = sharedPref.getBoolean(key, false);

                // Auto disconnect and background copy exclude each other. While disconnect is on,
                // the background copy option is greyed out and, if licensed, forced off. If the
                // license fails instead, writing false triggers another pass that enables it
                // again.
                prefBgCopy.setEnabled(!enable);

                if (enable) {
                    if (!StorePref.CheckLicense(mContext, R.string.premium_upgrade)) {
                        prefDisconnect.setChecked(false);
                        sharedPref.edit().putBoolean(key, false).apply();
                    }
                    else {
                        prefBgCopy.setChecked(false);
                        sharedPref.edit().putBoolean(KEY_BG_COPY, false).apply();
                    }
                }
            } break;
            case KEY_BG_COPY: {
                boolean enable = sharedPref.getBoolean(key, false);
                if (enable) {
                    if (!StorePref.CheckLicense(mContext, R.string.premium_upgrade)) {
                        prefBgCopy.setChecked(false);
                        sharedPref.edit().putBoolean(key, false).apply();
                        break;
                    }
                    // Turning background copy on or off starts or stops the clipboard service
                    // right away, not only at the next session.
                    ClipboardService.Start(mContext);
                }
                else {
                    ClipboardService.Stop();
                }
            } break;
            case KEY_DEF_OS: {
                // The summary is the visible label of the chosen entry, not its stored value.
                String summary = (String) prefDefOS.getEntry();
                prefDefOS.setSummary(summary);
            } break;
            case KEY_DEF_PASS: {
                String pass = sharedPref.getString(key, "");
                // Any non-empty default password shows as never asking, because the profile editor
                // fills empty passwords with it.
                String summary = pass.isEmpty() ? "Ask for password" : "Never ask for password";
                prefDefPass.setSummary(summary);
            } break;
            case KEY_SCAN_MANUAL: {
                boolean enable = sharedPref.getBoolean(key, false);
                if (enable && !StorePref.CheckLicense(mContext, R.string.premium_upgrade)) {
                    enable = false;
                    prefScanManual.setChecked(false);
                    sharedPref.edit().putBoolean(key, false).apply();
                }
                // When manual scan is on, each scan field's own case runs again to show the stored
                // values. When it is off, the summaries show the automatic settings, and the list
                // then calls startAutoScan without using these fields.
                if (enable) {
                    setSummary(this.sharedPref, KEY_SCAN_FROM);
                    setSummary(this.sharedPref, KEY_SCAN_TO);
                    setSummary(this.sharedPref, KEY_SCAN_PORT);
                    setSummary(this.sharedPref, KEY_SCAN_TIME);
                }
                else {
                    prefScanFrom.setSummary("Auto");
                    prefScanTo.setSummary("Auto");
                    prefScanPort.setSummary("5900");
                    prefScanTime.setSummary("10 ms");
                }
            } break;
            case KEY_SCAN_FROM: {
                String from = sharedPref.getString(key, "192.168.1.1");
                // An empty stored address is shown as the default address.
                String summary = from.isEmpty() ? "192.168.1.1" : from;
                prefScanFrom.setSummary(summary);
            } break;
            case KEY_SCAN_TO: {
                String to = sharedPref.getString(key, "192.168.1.255");
                String summary = to.isEmpty() ? "192.168.1.255" : to;
                prefScanTo.setSummary(summary);
            } break;
            case KEY_SCAN_PORT: {
                String port = sharedPref.getString(key, "");
                String summary = port.isEmpty() ? "5900" : port;
                prefScanPort.setSummary(summary);
            } break;
            case KEY_SCAN_TIME: {
                // An empty or non-numeric value means 10 ms, as the scan takes it, and 0 means no
                // timeout.
                int t = Utils.Pref.StringToIntValue(sharedPref, key, 10);
                String summary = t == 0 ? "Infinite" : t + " ms";
                prefScanTime.setSummary(summary);
            } break;
        }
    }

    public static void SetVNCSettings(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        boolean premium = StorePref.PremiumUserLvl(context);
        AutoConnect = premium && sharedPref.getBoolean(KEY_CONNECT, false);
        AutoDisconnect = premium && sharedPref.getBoolean(KEY_DISCONNECT, false);
        BgCopy = premium && sharedPref.getBoolean(KEY_BG_COPY, false);
        // The OS list stores its choice as a string, parsed here to the index that the editor uses
        // as the spinner position; 0 is used when it is not set.
        DefaultOS = Utils.Pref.StringToIntValue(sharedPref, KEY_DEF_OS, 0);
        DefaultPassword = sharedPref.getString(KEY_DEF_PASS, "");

        ScanManual = premium && sharedPref.getBoolean(KEY_SCAN_MANUAL, false);
        if (ScanManual) {
            ScanFrom = sharedPref.getString(KEY_SCAN_FROM, "192.168.1.1");
            ScanTo = sharedPref.getString(KEY_SCAN_TO, "192.168.1.255");
            ScanPort = Utils.Pref.StringToIntValue(sharedPref, KEY_SCAN_PORT, 5900);
            ScanTimeout = Utils.Pref.StringToIntValue(sharedPref, KEY_SCAN_TIME, 10);
        }
        else {
            ScanFrom = "192.168.1.1";
            ScanTo = "192.168.1.255";
            ScanPort = 5900;
            ScanTimeout = 10;
        }
    }

    /**
     * Expects a bundle with the keys os, ip, pass, label, port and username, copies them under
     * "last"-prefixed names, and ignores a null bundle.
     */
    public static void SaveLastSession(Context context, Bundle bundle) {
        if (bundle != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("lastos", bundle.getInt("os"));
            editor.putString("lastip", bundle.getString("ip"));
            editor.putString("lastpass", bundle.getString("pass"));
            editor.putString("lastlabel", bundle.getString("label"));
            editor.putString("lastport", bundle.getString("port"));
            editor.putString("lastusername", bundle.getString("username"));
            editor.apply();
        }
    }

    public static Bundle LoadLastSession(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        int os = sharedPref.getInt("lastos", 0);
        String ip = sharedPref.getString("lastip", "");
        String pass = sharedPref.getString("lastpass", "");
        String label = sharedPref.getString("lastlabel", "");
        String port = sharedPref.getString("lastport", "5900");
        String username = sharedPref.getString("lastusername", "");

        Bundle bundle = null;
        // Null is returned when no IP was saved, so callers must check for it. Otherwise the
        // bundle uses the same keys that SaveLastSession reads, with port defaulting to "5900".
        if (!ip.isEmpty()) {
            bundle = new Bundle();
            bundle.putInt("os", os);
            bundle.putString("ip", ip);
            bundle.putString("pass", pass);
            bundle.putString("label", label);
            bundle.putString("port", port);
            bundle.putString("username", username);
        }
        return bundle;
    }
}
