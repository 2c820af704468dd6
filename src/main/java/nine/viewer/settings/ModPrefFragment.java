/*
 * Edits modifier-key settings for one OS profile. The "os" argument selects the profile and its
 * private SharedPreferences file, falling back to Windows. ModPref binds the screen items to that
 * file and calls back on save. The callback refreshes the modifier names and values, marks the
 * activity result OK and rebinds to the file.
 */
package nine.viewer.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;

import nine.viewer.R;
import nine.viewer.hotkey.ModPref;
import nine.viewer.pc.Profile;

public class ModPrefFragment extends PreferenceFragment {

    public static final String KEY_WINDOWS = "os_windows";
    public static final String KEY_MAC = "os_mac";
    public static final String KEY_LINUX = "os_linux";

    /**
     * Names of the per-OS private SharedPreferences files.
     */
    public static final String PREF_WIN = "prefwin";
    public static final String PREF_MAC = "prefmac";
    public static final String PREF_LINUX = "preflinux";

    private int os;
    private ModPref modpref;
    private String prefname;

    private ModPref.ModChangeListener modChangeListener = new ModPref.ModChangeListener() {
        @Override
        public void onPrefSave(Preference pref) {
            ModPref.SetModifierName(getActivity(), os);
            ModPref.SetModifierValue(getActivity(), os);
            getActivity().setResult(Activity.RESULT_OK);

            // Rebinding re-reads the saved file, so the items show the values just stored.
            SharedPreferences sharePref = getActivity().getSharedPreferences(prefname, Context.MODE_PRIVATE);
            modpref.setSharedPref(sharePref, os);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_mod);

        // Windows is used when the argument is absent or unrecognised. getArguments() itself must
        // be non-null; MainPrefFragment always sets it.
        prefname = PREF_WIN;
        os = Profile.OS_WIN;
        String osm = getArguments().getString("os");
        if (osm != null) {
            if (osm.equals(KEY_MAC)) {
                prefname = PREF_MAC;
                os = Profile.OS_MAC;
            } else if (osm.equals(KEY_LINUX)) {
                prefname = PREF_LINUX;
                os = Profile.OS_LINUX;
            }
        }
        // The modifier names for this OS are set before the items are bound.
        ModPref.SetModifierName(getActivity(), os);
        SharedPreferences pref = getActivity().getSharedPreferences(prefname, Context.MODE_PRIVATE);
        modpref = new ModPref(getPreferenceManager(), modChangeListener);
        modpref.setSharedPref(pref, os);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, @NonNull Preference preference) {
        String key = preference.getKey();
        // Only the four modifier items open an edit dialog, yet every click returns true and is
        // consumed.
        if (key.equals(ModPref.KEY_SHIFT) || key.equals(ModPref.KEY_CTRL) || key.equals(ModPref.KEY_META) || key.equals(ModPref.KEY_ALT)) {
            modpref.showEditDialog(getActivity(), key);
        }
        return true;
    }

}
