/*
 * Shows the main settings screen. It builds the PcPref and AppPref helpers once the activity
 * exists and opens the per-OS modifier screen when an OS item is tapped. The helpers listen only
 * between onResume and onPause. onPause also reloads the static app and VNC settings, so other
 * code sees the edits.
 */
package nine.viewer.settings;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;

import nine.viewer.R;
import nine.viewer.pc.PcPref;

public class MainPrefFragment extends PreferenceFragment {
    private PcPref pcPref;
    private AppPref appPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_main);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both helpers need the activity as context and the preferences loaded in onCreate.
        // onResume and onPause use them, so they must exist by then.
        pcPref = new PcPref(getActivity(), getPreferenceManager());
        appPref = new AppPref(getActivity(), getPreferenceManager());
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, @NonNull Preference preference) {
        String key = preference.getKey();
        boolean selected = false;
        // The tapped key is passed as the "os" argument that ModPrefFragment reads, and the back
        // stack entry lets Back return here. Returning true marks the click as handled.
        if (key.equals(ModPrefFragment.KEY_WINDOWS) || key.equals(ModPrefFragment.KEY_MAC) || key.equals(ModPrefFragment.KEY_LINUX)) {
            PreferenceFragment fragment = new ModPrefFragment();
            Bundle bundle = new Bundle();
            bundle.putString("os", key);
            fragment.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack("os");
            ft.commit();
            selected = true;
        }
        return selected;
    }

    @Override
    public void onPause() {
        super.onPause();
        pcPref.pause();
        appPref.pause();
        // Reloading after unregistering picks up every edit made on this screen.
        AppPref.SetAPPSettings(getActivity());
        PcPref.SetVNCSettings(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        pcPref.resume();
        appPref.resume();
    }
}
