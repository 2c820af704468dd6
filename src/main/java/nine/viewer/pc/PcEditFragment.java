/*
 * Shows a dialog for editing one connection profile and writes the result to the profile database.
 * NewInstance packs the profile into the fragment arguments, and onCreateDialog rebuilds a fresh
 * Profile from them, filling the fields and falling back to PcPref defaults for OS and password.
 * Save copies every field back into that copy and stores it, matching an existing row first by id
 * and then by IP. Delete removes the row by id. Both report to the listener given to setListener;
 * without one the database still changes but nobody is told.
 */
package nine.viewer.pc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import nine.material.Analytics;
import nine.material.Utils;
import nine.viewer.R;

public class PcEditFragment extends DialogFragment {
    EditText editLabel;
    EditText editIP;
    EditText editPass;
    EditText editPort;
    Spinner spinOS;
    EditText editUsername;

    Profile mPc;

    public interface DialogResultListener {
        void onDelete(int affected, Profile pc);
        void onSave();
    };
    DialogResultListener listener;

    /**
     * Retaining the instance keeps the listener field across activity recreation, because the
     * listener is not in the argument bundle and would otherwise be lost.
     */
    public static PcEditFragment NewInstance(Profile pc) {
        PcEditFragment f = new PcEditFragment();
        Bundle args = pc.toBundle();
        f.setArguments(args);
        f.setRetainInstance(true);
        return f;
    }

    public void setListener(DialogResultListener l) {
        listener = l;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.editor_pc, new LinearLayout(getActivity()), false);

        // The profile is rebuilt from the arguments each time the dialog is created, so edits go
        // to this copy and the arguments keep the original values.
        mPc = new Profile();
        mPc.loadBundle(getArguments());

        spinOS = (Spinner) v.findViewById(R.id.spinOS);
        // When os equals Profile.OS_NEAR the spinner starts on the user's default OS; any other
        // value is used directly as the spinner position.
        spinOS.setSelection(mPc.os == Profile.OS_NEAR ? PcPref.DefaultOS : mPc.os);

        editIP = (EditText) v.findViewById(R.id.editIP);
        editIP.setText(mPc.ip);

        editPass = (EditText) v.findViewById(R.id.editPass);
        // An empty stored password is pre-filled with the default password, so pressing Save
        // writes that default into the profile.
        editPass.setText(mPc.pass.isEmpty() ? PcPref.DefaultPassword : mPc.pass);

        editLabel = (EditText) v.findViewById(R.id.editLabel);
        editLabel.setText(mPc.label);

        editPort = (EditText) v.findViewById(R.id.editPort);
        editPort.setText(mPc.port);

        editUsername = (EditText) v.findViewById(R.id.editUsername);
        editUsername.setText(mPc.username);

        // Focus goes to the first of IP and password that is empty, and to the label when both are
        // filled.
        if (editIP.length() == 0) {
            editIP.requestFocus();
        }
        else if (editPass.length() == 0) {
            editPass.requestFocus();
        }
        else {
            editLabel.requestFocus();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        builder.setMessage(null);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The spinner position is stored as the OS code, so the spinner entries must stay
                // in the same order as the OS values.
                mPc.os = spinOS.getSelectedItemPosition();
                mPc.ip = editIP.getText().toString();
                mPc.pass = editPass.getText().toString();
                mPc.label = editLabel.getText().toString();
                mPc.port = editPort.getText().toString();
                mPc.username = editUsername.getText().toString();
                // With no IP nothing is saved and the listener is not called; only a toast is
                // shown.
                if (mPc.ip.length() == 0) {
                    Utils.ToastMsg(getActivity(), "Please enter IP Address");
                }
                else {
                    updateDB(mPc);
                }
            }
        });
        builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deletePc(mPc);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Looks up the profile by id and updates it if found. Otherwise it looks up by IP and, on a
     * match, takes over that row's id so the update overwrites it. Only when both miss is a new
     * row added. Example: a scanned host with no saved id but an already stored IP replaces the
     * stored row instead of creating a second one.
     */
    private void updateDB(Profile pc) {
        Profile.DB db = Profile.DB.getInstance(getActivity());
        Profile p = db.get(pc.id);
        if (p != null) {
            db.update(pc);
        }
        else {
            p = db.get(pc.ip);
            if (p != null) {
                pc.id = p.id;
                db.update(pc);
            }
            else {
                db.add(pc);

                int count = db.getCount();
                // The analytics label groups the new total: 2 gives "<3 profiles", 4 gives "3-5
                // profiles", 7 gives "7 profiles".
                String sCount = count < 3 ? "<3 profiles" : count < 5 ? "3-5 profiles" : count + " profiles";
                Analytics.SendEvent(getActivity(), "Main Activity", "Add profile", sCount, 0L);
            }
        }

        if (listener != null) {
            listener.onSave();
        }
    }

    private void deletePc(Profile pc) {
        Profile.DB db = Profile.DB.getInstance(getActivity());
        // The number of deleted rows is passed on so the listener can tell whether anything was
        // actually removed.
        int affected = db.delete(pc.id);
        if (listener != null) {
            listener.onDelete(affected, pc);
        }
    }
}
