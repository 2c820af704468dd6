/*
 * Shows a dialog for editing one hotkey and writes the result to the hotkey database. The hotkey
 * comes in as the fragment's argument bundle and is rebuilt into mKey each time the dialog is
 * created. It then seeds two editor views and a label field. Save gathers each editor's changes
 * into the key, stamps it with the current OS, and adds or updates it; Delete removes it by id.
 * Either button then notifies the optional listener.
 */
package nine.viewer.hotkey;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import nine.material.Device;
import nine.viewer.manager.VncFragment;
import nine.viewer.pc.PcPref;
import nine.viewer.pc.Profile;

public class KeyEditFragment extends DialogFragment {

    public interface DialogResultListener {
        void onSave();

        void onDelete();
    }

    HotkeyEditorView editHotkey;
    CommandEditorView editCmd;
    EditText editLabel;
    /**
     * Set through setListener rather than the bundle; the retained instance keeps it across
     * configuration changes.
     */
    DialogResultListener listener;

    Hotkey mKey;

    public static KeyEditFragment NewInstance(Hotkey pKey) {
        KeyEditFragment frag = new KeyEditFragment();
        // The key is held only as a bundle, so onCreateDialog can rebuild it whenever the dialog
        // is recreated.
        frag.setArguments(pKey.toBundle());
        frag.setRetainInstance(true);
        return frag;
    }

    public void setListener(DialogResultListener plistener){
        listener = plistener;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) Device.DpToPx(12);
        layout.setPadding(pad, pad, pad, pad);
        // mKey is rebuilt from the arguments on every call and must be loaded before the init
        // calls below, which read from it.
        mKey = new Hotkey();
        mKey.loadBundle(getArguments());
        editHotkey = new HotkeyEditorView(getActivity());
        editHotkey.init(mKey);
        editCmd = new CommandEditorView(getActivity());
        editCmd.init(mKey);
        editLabel = new EditText(getActivity());
        editLabel.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS);
        editLabel.setHint("Label");
        editLabel.setText(mKey.label);
        layout.addView(editHotkey);
        layout.addView(editCmd);
        layout.addView(editLabel);
        scroll.addView(layout);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(scroll).setMessage(null)
                .setPositiveButton("Save", saveClickListener)
                .setNegativeButton("Delete", deleteClickListener);
        return builder.create();
    }

    private DialogInterface.OnClickListener saveClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Hotkey key = mKey;
            // Each editor returns the key to carry on with, so the result is chained rather than
            // assuming mKey is changed in place.
            key = editHotkey.saveKey(key);
            key = editCmd.saveKey(key);
            key.label = editLabel.getText().toString();
            // The OS is read at save time, not when the dialog opens, and is stored on the key
            // before the write.
            int os = VncFragment.GetOS();
            // fall back to the default OS
            if(os==Profile.OS_UNKNOWN) os = PcPref.DefaultOS;
            key.os = os;
            // The database is written before the listener runs, so onSave can reload and see the
            // change.
            updateDB(key);
            if (listener != null)
                listener.onSave();
        }
    };

    private DialogInterface.OnClickListener deleteClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            deleteHotkey(mKey);
            if (listener != null)
                listener.onDelete();
        }
    };

    private void updateDB(Hotkey key) {
        Hotkey.DB db = Hotkey.DB.GetInstance(getActivity());
        // Chooses update or insert by whether the key's id already exists, so a new key and a
        // re-saved one both go through here.
        if (db.contain(key.getID())) {
            db.update(key);
        } else {
            db.add(key);
        }
    }

    private void deleteHotkey(Hotkey key) {
        Hotkey.DB db = Hotkey.DB.GetInstance(getActivity());
        db.delete(key.id);
    }
}
