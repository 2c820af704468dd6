/*
 * Compound view that edits a Hotkey's command options: command text, lock-modifiers and
 * execute-after flags. init copies a Hotkey's fields into the controls, and saveKey writes them
 * back onto a given Hotkey. The boxShow checkbox shows or hides the three controls; when it is
 * unchecked, saveKey resets those fields instead of reading the controls.
 */
package nine.viewer.hotkey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import nine.viewer.R;

public class CommandEditorView extends LinearLayout {
    Context mContext;
    Hotkey mKey;

    CheckBox boxShow, boxLockMod, boxExecute;
    EditText txtCmd;

    public CommandEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context);
    }

    public CommandEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public CommandEditorView(Context context) {
        super(context);
        inflate(context);
    }

    private void inflate(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A throwaway LinearLayout parent with attachToRoot false gives the inflated root layout
        // params without attaching it; addView then attaches it to this view.
        View layout = inflater.inflate(R.layout.editor_command, new LinearLayout(context), false);
        findViews(layout);
        addView(layout);
    }

    /**
     * Needs findViews to have run, which every constructor does through inflate.
     */
    public void init(Hotkey pKey) {
        mKey = pKey;

        txtCmd.setText(mKey.command);
        boxLockMod.setChecked(mKey.lockMod);
        boxExecute.setChecked(mKey.executeCmd);

        // The options expand only when the key already has a non-default option, e.g. the default
        // Windows shutdown key with its command.
        boolean flag = !mKey.command.isEmpty() || mKey.lockMod || mKey.executeCmd;
        showAdvanced(flag);
    }

    private void findViews(View layout) {
        boxShow = (CheckBox) layout.findViewById(R.id.boxShow);
        boxShow.setOnCheckedChangeListener(checkChangeListener);

        txtCmd = (EditText) layout.findViewById(R.id.txtCmd);

        boxLockMod = (CheckBox) layout.findViewById(R.id.boxLockMod);

        boxExecute = (CheckBox) layout.findViewById(R.id.boxExecute);
    }

    private void showAdvanced(boolean show) {
        // Keeps the checkbox in step when called from init; from the listener it sets the value
        // the box already holds.
        boxShow.setChecked(show);

        txtCmd.setVisibility(show ? VISIBLE : GONE);
        boxLockMod.setVisibility(show ? VISIBLE : GONE);
        boxExecute.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Mutates and returns the same object. Unchecking boxShow discards anything typed: command
     * becomes empty and both flags false.
     */
    public Hotkey saveKey(Hotkey pKey) {
        boolean show = boxShow.isChecked();
        if (show) {
            pKey.command = txtCmd.getText().toString();
            pKey.lockMod = boxLockMod.isChecked();
            pKey.executeCmd = boxExecute.isChecked();
        } else {
            pKey.command = "";
            pKey.lockMod = false;
            pKey.executeCmd = false;
        }

        return pKey;
    }

    /* event */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            showAdvanced(isChecked);
        }
    };
}
