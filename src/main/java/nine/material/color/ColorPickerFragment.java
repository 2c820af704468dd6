/*
 * Shows a colour picker with a grid of palette groups and a seek bar over shade variants. Tapping
 * a cell or dragging the bar calls init with a group and variant. init reloads the grid colours
 * for that variant, reselects the group, caps the bar to the variants the group has, and reports
 * the resulting "Group_Variant" string to the listener. The initial state comes from the
 * "colorname" argument parsed by ColorMaterial.Define. The bar is tinted with the chosen colour
 * while shown.
 */
package nine.material.color;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import nine.material.R;

public class ColorPickerFragment extends Fragment {

    ColorPickerListener listener;
    TextView txtTitle, txtSummary;
    GridView gridColor;
    SeekBar seekbar;
    ColorAdapter adapter;

    private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags re-run init; the setProgress call inside init would otherwise
            // trigger it again.
            if (fromUser) {
                int selection = adapter == null ? 0 : adapter.getSelection();
                init(selection, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (adapter != null) {
                adapter.setSelection(position);
                // Keeps the current shade; init clamps it if the new group has fewer variants.
                init(position, seekbar.getProgress());
            }
        }
    };

    public ColorPickerFragment() {
        super();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // On recreation from saved state, the whole back stack is popped rather than restoring
            // the picker.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_color_picker, container, false);

        txtTitle = (TextView) layout.findViewById(android.R.id.title);
        txtSummary = (TextView) layout.findViewById(android.R.id.summary);

        gridColor = (GridView) layout.findViewById(R.id.grid);
        gridColor.setOnItemClickListener(itemClickListener);

        seekbar = (SeekBar) layout.findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(seekbarListener);

        return layout;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created here, after onCreateView has built the grid and bar, so init's
        // null guard passes from now on.
        adapter = new ColorAdapter(getActivity());
        gridColor.setAdapter(adapter);

        String title = getArguments().getString("title", "");
        txtTitle.setText(title);

        // Requires arguments to be set; the stored name falls back to a string resource.
        String name = getArguments().getString("colorname", getString(R.string.DeepOrange500));
        ColorMaterial cm = ColorMaterial.Define(getActivity(), name);
        init(cm.groupIndex, cm.variantIndex);
    }

    /**
     * Takes a group index (grid position) and a variant index into ColorMaterial.COLOR_VARIANT.
     */
    public void init(int select, int variant) {
        if (adapter != null && seekbar != null) {
            Resources res = getActivity().getResources();
            int resID;
            String[] colorStrings;

            // One array per variant holds every group's shade, so variant 5 loads
            // "entries_color500".
            String resName = "entries_color" + ColorMaterial.COLOR_VARIANT[variant];
            resID = res.getIdentifier(resName, "array", getActivity().getPackageName());
            colorStrings = res.getStringArray(resID);
            int[] colors = new int[colorStrings.length];
            for (int i = 0; i < colorStrings.length; i++) {
                colors[i] = Color.parseColor(colorStrings[i]);
            }

            // Ring colours always come from the 500 shade, whatever variant is shown.
            resID = res.getIdentifier("entries_color500", "array", getActivity().getPackageName());
            colorStrings = res.getStringArray(resID);
            int[] ringColors = new int[colorStrings.length];
            for (int i = 0; i < colorStrings.length; i++) {
                ringColors[i] = Color.parseColor(colorStrings[i]);
            }

            adapter.setColors(colors, ringColors);
            adapter.setSelection(select);
            adapter.notifyDataSetChanged();

            int max = ColorMaterial.MAX_VARIANT;
            // Groups past LAST_ACCENT have no accent shades, so their bar stops at 9 ("900").
            if (select > ColorMaterial.LAST_ACCENT) max -= 4;
            seekbar.setMax(max);
            // setProgress clamps to max, so Grey (17) with variant 12 ends at 9.
            seekbar.setProgress(variant);

            // Builds the value from the clamped progress, giving "Grey_900" in that case, and the
            // listener hears it on every init, including the first.
            String value = ColorMaterial.Seal(select, seekbar.getProgress());
            if (listener != null) {
                listener.OnPickColor(value);
            }

            txtSummary.setText(value.replace("_", ""));
            tintSeekbar(adapter.getSelectionColor());
        }
    }

    public void onPause() {
        super.onPause();
        // Clears the custom tint when the fragment leaves the foreground.
        tintSeekbar(0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void tintSeekbar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Colour 0 restores the theme's default tints instead of tinting with 0.
            if (color == 0) {
                seekbar.setProgressTintList(null);
                seekbar.setThumbTintList(null);
            } else {
                // Every state maps to the same colour; the empty state set matches any state not
                // listed before it.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_pressed}, //pressed
                        new int[]{android.R.attr.state_selected}, //selected
                        new int[]{}  //enabled
                };

                int[] colors = new int[]{
                        color,
                        color,
                        color,
                        color
                };

                ColorStateList csl = new ColorStateList(states, colors);
                seekbar.setProgressTintList(csl);
                seekbar.setThumbTintList(csl);
            }
        }
    }

    public void setColorPickerListener(ColorPickerListener plistener) {
        this.listener = plistener;
    }

    public int getSelectionColor() {
        // Returns 0 before onActivityCreated has made the adapter.
        return adapter == null ? 0 : adapter.getSelectionColor();
    }

    public interface ColorPickerListener {
        void OnPickColor(String value);
    }
}
