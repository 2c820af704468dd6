/*
 * Holds app-wide input settings in static fields that the input listeners read, and keeps the
 * settings screen's summaries in step with edits. SetAPPSettings loads those statics from default
 * shared preferences. The instance looks up screen items in its constructor, and resume/pause
 * register and unregister it for changes. The edge right-click item reads the static edge flags,
 * so its summary is only correct after those flags have been loaded.
 */
package nine.viewer.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import nine.material.Device;
import nine.material.Utils;
import nine.viewer.R;
import nine.viewer.activity.SettingsActivity;

public class AppPref implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String KEY_FULLSCREEN = "fullscreen_mode";
    private static final String KEY_SCROLL_OPT = "scroll_option";
    private static final String KEY_SIDE_RIGHT_CLICK = "side_right_click";
    private static final String KEY_LAUNCHER_DELAY = "launcher_delay";
    private static final String ROTATE_SWITCH = "auto_switch";
    private static final String MIDDLE_CLICK = "middle_click";
    /**
     * These keep their last loaded values until SetAPPSettings or a scroll-option change reloads
     * them; before any load they are false.
     */
    public static boolean Fullscreen, ScrollRightEdge, ScrollLeftEdge, ScrollVolKey, ScrollTwoFinger, RightClickEdge, RotateSwitch, MiddleClick;
    public static int LauncherDelay;
    private Context mContext;
    private SharedPreferences sharedPref;
    private CheckBoxPreference prefEdgeTap;
    private EditTextPreference prefLauncherDelay;

    public AppPref(Context context, PreferenceManager prefManager) {
        mContext = context;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        prefEdgeTap = (CheckBoxPreference) prefManager.findPreference(KEY_SIDE_RIGHT_CLICK);
        prefLauncherDelay = (EditTextPreference) prefManager.findPreference(KEY_LAUNCHER_DELAY);

        if (Device.Below(Build.VERSION_CODES.KITKAT)) {
            CheckBoxPreference prefFullscreenMode = (CheckBoxPreference) prefManager.findPreference(KEY_FULLSCREEN);
            prefFullscreenMode.setEnabled(false);
            prefFullscreenMode.setChecked(false);
            prefFullscreenMode.setSummaryOff("Require Android 4.4+");
        }

        // Sets the initial text, since the listener reports only later changes.
        setSummary(sharedPref, KEY_SIDE_RIGHT_CLICK);
        setSummary(sharedPref, KEY_LAUNCHER_DELAY);
    }

    public void resume() {
        sharedPref.registerOnSharedPreferenceChangeListener(this);
    }

    public void pause() {
        sharedPref.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setSummary(sharedPreferences, key);
        switch (key) {
            case KEY_FULLSCREEN:
                ((Activity) mContext).setResult(Activity.RESULT_OK);
                break;
            case Utils.Resource.KEY_DARK_THEME:
                // A theme change opens a fresh SettingsActivity and finishes this one.
                Intent intent = new Intent(mContext, SettingsActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).setResult(Activity.RESULT_OK);
                ((Activity) mContext).finish();
                break;
        }
    }

    protected void setSummary(SharedPreferences pref, String key) {
        switch (key) {
            case KEY_LAUNCHER_DELAY:
                // 100 is passed as the default delay.
                int ms = Utils.Pref.StringToIntValue(pref, key, 100);
                prefLauncherDelay.setSummary(ms + " ms");
                break;
            case KEY_SIDE_RIGHT_CLICK:
                boolean enabled = false;
                String summary = "Tap either edge to right-click";
                // The item is enabled when either edge scrolls. With both edges on, the text stays
                // "either edge"; with neither, the item is also unchecked.
                if (ScrollRightEdge || ScrollLeftEdge) {
                    enabled = true;
                }
                if (ScrollRightEdge && !ScrollLeftEdge) {
                    summary = "Tap right edge to right-click";
                } else if (!ScrollRightEdge && ScrollLeftEdge) {
                    summary = "Tap left edge to right-click";
                } else if (!enabled) {
                    prefEdgeTap.setChecked(false);
                }
                prefEdgeTap.setTitle(summary);
                prefEdgeTap.setEnabled(enabled);
                break;
            case KEY_SCROLL_OPT:
                // Reloads the scroll statics before refreshing the edge-tap item, because that
                // item reads them.
                SetScrollSetting(mContext);
                setSummary(pref, KEY_SIDE_RIGHT_CLICK);
                break;

        }
    }

    public static void SetAPPSettings(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Fullscreen = pref.getBoolean(KEY_FULLSCREEN, false);
        RotateSwitch = pref.getBoolean(ROTATE_SWITCH, false);
        MiddleClick = pref.getBoolean(MIDDLE_CLICK, false);
        SetScrollSetting(context);
        RightClickEdge = pref.getBoolean(KEY_SIDE_RIGHT_CLICK, true);
        LauncherDelay = Utils.Pref.StringToIntValue(pref, KEY_LAUNCHER_DELAY, 100);
    }

    private static void SetScrollSetting(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored option set is turned into indices, with R.array.entries_scroll_default as the
        // fallback.
        int[] scrollopt = Utils.Pref.StringSetToIntArrayValue(context, pref, KEY_SCROLL_OPT,
                R.array.entries_scroll_default);
        // Every flag starts false, so options missing from the set are off. Out-of-range indices
        // are skipped instead of throwing. For example, {0, 3} turns on volume-key and right-edge
        // scrolling only.
        boolean[] opt = new boolean[5];
        for (int index : scrollopt) {
            if (index > -1 && index < opt.length) {
                opt[index] = true;
            }
        }
        ScrollVolKey = opt[0];
        ScrollTwoFinger = opt[1];
        ScrollLeftEdge = opt[2];
        ScrollRightEdge = opt[3];
    }

}
