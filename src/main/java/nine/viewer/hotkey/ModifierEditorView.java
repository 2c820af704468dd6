/*
 * Dialog body for editing one modifier: a label field, a spinner of KeyManager.MOD_NAMES, and a
 * hex code field that is editable only when the spinner's last, custom entry is chosen. init must
 * run once after construction to inflate the layout and load a bundle holding "label" and "value";
 * saveMod returns the edited pair in the same bundle form.
 */
package nine.viewer.hotkey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import nine.material.Device;
import nine.viewer.R;

public class ModifierEditorView extends LinearLayout {

	private EditText txtLabel, txtValue;
	private Spinner spinKey;

	public ModifierEditorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ModifierEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ModifierEditorView(Context context) {
		super(context);
	}

	public void init(Bundle bundle) {
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.editor_hotkey, this, false);

		int pad = (int)Device.DpToPx(12f);
		view.setPadding(pad, pad, pad, pad);

		findViews(view);
		addView(view);
		
		String label = bundle.getString("label");
		int value = bundle.getInt("value");
		txtLabel.setText(label);
		setModifierKey(value);
	}

	private void findViews(View v) {
		// info
		txtLabel = (EditText)v.findViewById(R.id.txtLabel);

		// mod
		LinearLayout barMod = (LinearLayout)v.findViewById(R.id.barModifiers);
		barMod.setVisibility(View.GONE);

		// key value
		spinKey = (Spinner)v.findViewById(R.id.spinerKey);
		txtValue = (EditText)v.findViewById(R.id.txtValue);
	}

	@SuppressLint("DefaultLocale")
	private void setModifierKey(final int value) {
		// The custom entry is the last MOD_NAMES index. Picking it restores the value passed in,
		// while any other entry fills in its fixed MOD_VALUES code.
		final int last = KeyManager.MOD_NAMES.length - 1;

		ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, KeyManager.MOD_NAMES);
		spinKey.setAdapter(adapter);
		spinKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				int selValue = pos == last ? value : KeyManager.MOD_VALUES[pos];
				String sh = Integer.toHexString(selValue).toUpperCase();
				// A zero code shows as an empty field, which saveMod reads back as zero.
				txtValue.setText(selValue == 0 ? "" : sh);
				txtValue.setEnabled(pos == last);
				spinKey.setSelection(pos);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		// initial value
		int position = KeyManager.GetModPositionByValue(value);
		String sh = Integer.toHexString(value).toUpperCase();
		txtValue.setText(value == 0 ? "" : sh);
		txtValue.setEnabled(position == last);
		spinKey.setSelection(position);
	}

	/**
	 * The result comes from the hex field alone; the spinner only writes into that field.
	 */
	public Bundle saveMod() {
		String label = txtLabel.getText().toString();
		String val = txtValue.getText().toString();
		int value = tryParse(val);

		Bundle bundle = new Bundle();
		bundle.putString("label", label);
		bundle.putInt("value", value);
		return bundle;
	}

	private int tryParse(String str) {
		int result;
		try {
			// The "#" prefix makes decode read the text as hex, so "1A" gives 26; empty or non-hex
			// text throws and yields 0.
			result = Integer.decode("#" + str);
		} catch (Exception ex) {
			ex.printStackTrace();
			result = 0;
		}
		return result;
	}

}
