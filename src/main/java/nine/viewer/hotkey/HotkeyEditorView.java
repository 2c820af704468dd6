package nine.viewer.hotkey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import nine.material.Device;
import nine.viewer.R;

public class HotkeyEditorView extends LinearLayout {

    Context mContext;

    LinearLayout barModifiers;
    LinearLayout barKeyValue;
    Button btnShift;
    Button btnCtrl;
    Button btnMeta;
    Button btnAlt;
    Spinner spinKey;
    EditText txtValue;
    EditText txtLabel;

    Hotkey mKey;
    int oldValue = 0;

    public HotkeyEditorView(Context context) {
        super(context);
        inflate(context);
    }

    public HotkeyEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public HotkeyEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context);
    }

    private void inflate(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.editor_hotkey, this, false);
        findViews(layout);
        setModifiersButton();
        setKeysSpinner();
        this.addView(layout);
    }

    @SuppressLint("DefaultLocale")
    public void init(Hotkey pKey) {
        txtLabel.setVisibility(View.GONE);
        mKey = pKey;
        btnShift.setSelected(mKey.shift);
        btnCtrl.setSelected(mKey.ctrl);
        btnMeta.setSelected(mKey.meta);
        btnAlt.setSelected(mKey.alt);
        oldValue = (mKey.value == -1) ? 0 : mKey.value;
        String s = Integer.toHexString(oldValue).toUpperCase();
        txtValue.setText(oldValue == 0 ? "" : s);
        int last = KeyManager.KEY_NAMES.length - 1;
        int position = KeyManager.GetPositionByValue(oldValue);
        txtValue.setEnabled(position == last);
        spinKey.setSelection(position);
    }

    public void init(Bundle bundle) {
        int pad = (int) Device.DpToPx(12.0f);
        this.setPadding(pad, pad, pad, pad);
        barModifiers.setVisibility(View.GONE);
        String label = bundle.getString("label");
        int value = bundle.getInt("value");
        txtLabel.setText(label);
        txtLabel.setHint("label or emoji");
        oldValue = (value == -1) ? 0 : value;
        String s = Integer.toHexString(oldValue).toUpperCase();
        txtValue.setText(oldValue == 0 ? "" : s);
        int last = KeyManager.KEY_NAMES.length - 1;
        int position = KeyManager.GetPositionByValue(oldValue);
        txtValue.setEnabled(position == last);
        spinKey.setSelection(position);
    }

    private void findViews(View layout) {
        barModifiers = (LinearLayout) layout.findViewById(R.id.barModifiers);
        barKeyValue = (LinearLayout) layout.findViewById(R.id.barKeyValue);
        btnShift = (Button) layout.findViewById(R.id.btnShift);
        btnShift.setText(ModPref.ShiftLabel);
        btnCtrl = (Button) layout.findViewById(R.id.btnCtrl);
        btnCtrl.setText(ModPref.CtrlLabel);
        btnMeta = (Button) layout.findViewById(R.id.btnMeta);
        btnMeta.setText(ModPref.MetaLabel);
        btnAlt = (Button) layout.findViewById(R.id.btnAlt);
        btnAlt.setText(ModPref.AltLabel);
        spinKey = (Spinner) layout.findViewById(R.id.spinerKey);
        txtValue = (EditText) layout.findViewById(R.id.txtValue);
        txtLabel = (EditText) layout.findViewById(R.id.txtLabel);
    }

    private void setModifiersButton() {
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        };
        btnShift.setOnClickListener(btnClickListener);
        btnCtrl.setOnClickListener(btnClickListener);
        btnMeta.setOnClickListener(btnClickListener);
        btnAlt.setOnClickListener(btnClickListener);
    }

    @SuppressLint("DefaultLocale")
    private void setKeysSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, KeyManager.KEY_NAMES);
        spinKey.setAdapter(adapter);
        // The last entry lets the user type a raw hex key value
        final int last = KeyManager.KEY_NAMES.length - 1;
        spinKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int value = (pos == last) ? oldValue : KeyManager.KEY_VALUES[pos];
                String s = Integer.toHexString(value).toUpperCase();
                txtValue.setText(value == 0 ? "" : s);
                txtValue.setEnabled(pos == last);
                spinKey.setSelection(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public Hotkey saveKey(Hotkey pKey) {
        pKey.shift = btnShift.isSelected();
        pKey.ctrl = btnCtrl.isSelected();
        pKey.meta = btnMeta.isSelected();
        pKey.alt = btnAlt.isSelected();
        pKey.value = tryParse(txtValue.getText().toString());
        return pKey;
    }

    public Bundle saveKey() {
        String label = txtLabel.getText().toString();
        int value = tryParse(txtValue.getText().toString());
        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        bundle.putInt("value", value);
        return bundle;
    }

    private int tryParse(String text) {
        int i = 0;
        try {
            i = Integer.decode("#" + text);
        } catch (Exception e) {
        }
        return i;
    }

}
