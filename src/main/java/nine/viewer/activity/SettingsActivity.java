package nine.viewer.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import nine.material.Utils;
import nine.viewer.R;
import nine.viewer.hotkey.ModPref;
import nine.viewer.manager.VncFragment;
import nine.viewer.pc.PcPref;
import nine.viewer.pc.Profile;
import nine.viewer.settings.AppPref;
import nine.viewer.settings.MainPrefFragment;

/**
 * Settings screen: MainPrefFragment in R.id.container, which swaps in ModPrefFragment for an OS.
 * A result of RESULT_OK tells MainActivity (request 200) to restart with the new values.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.Resource.SetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // After a recreate the framework restores the fragments itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new MainPrefFragment()).commit();
        }
    }

    /**
     * Loads every static setting, and the modifier labels and values for the connected PC's OS
     * (the default OS when not connected).
     */
    public static void LoadSettings(Context context) {
        AppPref.SetAPPSettings(context);
        PcPref.SetVNCSettings(context);
        int os = VncFragment.GetOS();
        if (os == Profile.OS_UNKNOWN) {
            os = PcPref.DefaultOS;
        }
        ModPref.SetModifierName(context, os);
        ModPref.SetModifierValue(context, os);
    }
}
