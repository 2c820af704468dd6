/*
 * Loads, shows and saves four modifier-key settings (shift, ctrl, meta, alt), each stored in
 * SharedPreferences as a key code under the key plus "_VALUE" and an optional display label under
 * the key plus "_LABEL". An instance wraps the four Preference rows of a settings screen:
 * setSharedPref fills their titles and summaries from the stored entries or per-OS defaults,
 * showEditDialog opens a ModifierEditorView for one row, and its Save button writes the entries
 * back and notifies the listener. The static helpers read the same entries into the public static
 * fields, so other code sees the current labels and values there once SetModifierName and
 * SetModifierValue have run.
 */
package nine.viewer.hotkey;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import nine.viewer.R;
import nine.viewer.pc.Profile;
import nine.viewer.settings.ModPrefFragment;

public class ModPref {

	public interface ModChangeListener {
		void onPrefSave(Preference pref);
	}


	/**
	 * Each key is both a Preference key and the prefix of its stored entries, for example
	 * "MOD3_VALUE" and "MOD3_LABEL".
	 */
	public static final String KEY_SHIFT = "MOD1";
	public static final String KEY_CTRL = "MOD2";
	public static final String KEY_META = "MOD3";
	public static final String KEY_ALT = "MOD4";

	/**
	 * Filled only by SetModifierValue, so these stay zero until it runs.
	 */
	public static int ShiftValue;
	public static int CtrlValue;
	public static int MetaValue;
	public static int AltValue;

	/**
	 * Filled only by SetModifierName; they are null until it runs, so GetModifierName returns null
	 * before then.
	 */
	public static String ShiftLabel;
	public static String CtrlLabel;
	public static String MetaLabel;
	public static String AltLabel;
	
	/**
	 * Drawable resource id for the meta key, set by SetModifierName.
	 */
	public static int MetaIcon;

	private static final String KEY_INFO = "mod_info";

	private SharedPreferences sharedPref;
	private ModChangeListener listener;
	private ListPreference prefInfo;
	private Preference prefShift, prefCtrl, prefMeta, prefAlt;


	public ModPref(PreferenceManager prefManager, ModChangeListener pListener) {
		listener = pListener;
		prefInfo = (ListPreference)prefManager.findPreference(KEY_INFO);
		prefShift = prefManager.findPreference(KEY_SHIFT);
		prefCtrl = prefManager.findPreference(KEY_CTRL);
		prefMeta = prefManager.findPreference(KEY_META);
		prefAlt = prefManager.findPreference(KEY_ALT);
	}

	/**
	 * Must run before showEditDialog, because the Save handler writes to sharedPref. Shift and
	 * ctrl default to MOD_VALUES positions 0 and 2 on every OS, and only meta and alt differ.
	 */
	public void setSharedPref(SharedPreferences pref, int os) {
		sharedPref = pref;

		int msgID;
		switch (os) {
			case Profile.OS_MAC:
				msgID = R.string.key_info_mac;
				initPref(prefShift, 0, "SHIFT");
				initPref(prefCtrl, 2, "CTRL");
				initPref(prefMeta, 5, "CMD");
				initPref(prefAlt, 7, "OPTION");
				break;

			case Profile.OS_LINUX:
				msgID = R.string.key_info_linux;
				initPref(prefShift, 0, "SHIFT");
				initPref(prefCtrl, 2, "CTRL");
				initPref(prefMeta, 8, "SUPER");
				initPref(prefAlt, 6, "ALT");
				break;

			default:
				msgID = R.string.key_info_windows;
				initPref(prefShift, 0, "SHIFT");
				initPref(prefCtrl, 2, "CTRL");
				initPref(prefMeta, 4, "WIN");
				initPref(prefAlt, 6, "ALT");
				break;
		}

		String osName = getTitle(os);
		prefInfo.setTitle("\ud83d\udcc3 " + osName + " keys info");
		prefInfo.setDialogMessage(msgID);
	}

	private String getTitle(int os) {
		String s;
		switch (os) {
			case Profile.OS_MAC:
				s = "Mac";
				break;
			case Profile.OS_LINUX:
				s = "Linux";
				break;
			default:
				s = "Windows";
				break;
		}
		return s;
	}

	/**
	 * Reads the stored value, falling back to MOD_VALUES[defPos], and maps it back to a position
	 * to pick the summary name. An empty stored label shows defTitle, but the extras keep the
	 * empty label, so the editor opens with a blank label field.
	 */
	private void initPref(Preference pref, int defPos, String defTitle) {
		int value = sharedPref.getInt(pref.getKey() + "_VALUE", KeyManager.MOD_VALUES[defPos]);
		int position = KeyManager.GetModPositionByValue(value);
		String label = sharedPref.getString(pref.getKey() + "_LABEL", "");
		pref.setTitle(!label.isEmpty() ? label : defTitle);

		String summary = KeyManager.MOD_NAMES[position];
		// The last MOD_NAMES entry stands for a custom code, so the raw value is appended in hex;
		// a value of 300, for example, gives the last name followed by " [0x12c] ".
		if (position == KeyManager.MOD_NAMES.length - 1)
			summary += " [0x" + Integer.toHexString(value) + "] ";
		pref.setSummary(summary);

		Bundle bundle = new Bundle();
		bundle.putInt("value", value);
		bundle.putString("label", label);
		// putAll overwrites only "value" and "label" in the preference's extras, which getDialog
		// later hands to the editor.
		pref.getExtras().putAll(bundle);
	}

	/**
	 * Any key other than the four MOD keys opens nothing.
	 */
	public void showEditDialog(final Activity activity, String key) {
		switch (key) {
			case KEY_SHIFT:
				getDialog(activity, prefShift).show();
				break;
			case KEY_CTRL:
				getDialog(activity, prefCtrl).show();
				break;
			case KEY_META:
				getDialog(activity, prefMeta).show();
				break;
			case KEY_ALT:
				getDialog(activity, prefAlt).show();
				break;
		}
	}

	private AlertDialog getDialog(final Activity activity, final Preference pref) {
		// A new editor view is built on each call and seeded from the extras that initPref set.
		final ModifierEditorView editor = new ModifierEditorView(activity);
		editor.init(pref.getExtras());

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(editor);
		builder.setMessage(null);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = editor.saveMod();
				String label = bundle.getString("label");
				int value = bundle.getInt("value");
				
				SharedPreferences.Editor edit = sharedPref.edit();
				edit.putString(pref.getKey() + "_LABEL", label);
				edit.putInt(pref.getKey() + "_VALUE", value);
				// apply updates the in-memory preferences at once and writes to disk in the
				// background, so the listener already sees the new entries.
				edit.apply();

				listener.onPrefSave(pref);
			}
		});
		builder.setNegativeButton("Cancel", null);
		return builder.create();
	}


	/**** STATIC HELPERS ****/

	public static String GetModifierName(int keycode) {
		// Only the left-side Android modifier keycodes map to a label; any other code, right-side
		// ones included, gives an empty string.
		switch (keycode) {
			case KeyEvent.KEYCODE_CTRL_LEFT:
				return CtrlLabel;
			case KeyEvent.KEYCODE_SHIFT_LEFT:
				return ShiftLabel;
			case KeyEvent.KEYCODE_META_LEFT:
				return MetaLabel;
			case KeyEvent.KEYCODE_ALT_LEFT:
				return AltLabel;
			default:
				return "";
		}
	}

	/**
	 * Picks the preferences file for the OS and reads the four labels and the meta icon id,
	 * falling back to the OS default for an empty label or a zero icon. These defaults use mixed
	 * case ("Win", "Cmd"), unlike the upper-case titles setSharedPref shows.
	 */
	public static void SetModifierName(Context context, int os) {
		String prefname = ModPrefFragment.PREF_WIN;
		String defShift = "Shift", defCtrl = "Ctrl", defMeta = "Win", defAlt = "Alt";
		int defMetaIcon = R.drawable.ic_key_windows;

		switch (os) {
			case Profile.OS_MAC:
				prefname = ModPrefFragment.PREF_MAC;
				defMeta = "Cmd";
				defAlt = "Option";
				defMetaIcon = R.drawable.ic_key_command;
				break;

			case Profile.OS_LINUX:
				prefname = ModPrefFragment.PREF_LINUX;
				defMeta = "Super";
				defMetaIcon = R.drawable.ic_key_super;
				break;
		}

		SharedPreferences pref = context.getSharedPreferences(prefname, Activity.MODE_PRIVATE);
		ShiftLabel = pref.getString(KEY_SHIFT + "_LABEL", "");
		CtrlLabel = pref.getString(KEY_CTRL + "_LABEL", "");
		MetaLabel = pref.getString(KEY_META + "_LABEL", "");
		AltLabel = pref.getString(KEY_ALT + "_LABEL", "");
		MetaIcon = pref.getInt(KEY_META + "_ICON", 0);
		
		if (ShiftLabel.isEmpty()) ShiftLabel = defShift;
		if (CtrlLabel.isEmpty()) CtrlLabel = defCtrl;
		if (MetaLabel.isEmpty()) MetaLabel = defMeta;
		if (AltLabel.isEmpty()) AltLabel = defAlt;
		if (MetaIcon == 0) MetaIcon = defMetaIcon;
	}

	/**
	 * The defaults are MOD_VALUES indexes, the same ones that setSharedPref shows.
	 */
	public static void SetModifierValue(Context context, int os) {
		String prefname = ModPrefFragment.PREF_WIN;
		int defShift = 0, defCtrl = 2, defMeta = 4, defAlt = 6;

		switch (os) {
			case Profile.OS_MAC:
				prefname = ModPrefFragment.PREF_MAC;
				defMeta = 5;
				defAlt = 7;
				break;

			case Profile.OS_LINUX: // Super, as setSharedPref shows it (X maps Meta_L to Alt)
				prefname = ModPrefFragment.PREF_LINUX;
				defMeta = 8;
				break;
		}
		SharedPreferences pref = context.getSharedPreferences(prefname, Activity.MODE_PRIVATE);
		// Unlike initPref, the stored value is kept as is, with no mapping back to a MOD_NAMES
		// position.
		ShiftValue = pref.getInt(KEY_SHIFT + "_VALUE", KeyManager.MOD_VALUES[defShift]);
		CtrlValue = pref.getInt(KEY_CTRL + "_VALUE", KeyManager.MOD_VALUES[defCtrl]);
		MetaValue = pref.getInt(KEY_META + "_VALUE", KeyManager.MOD_VALUES[defMeta]);
		AltValue = pref.getInt(KEY_ALT + "_VALUE", KeyManager.MOD_VALUES[defAlt]);
	}
	
}
