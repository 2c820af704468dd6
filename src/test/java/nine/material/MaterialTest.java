/*
 * Drives the material library's widgets in a bare Activity, the way app code would. Each test
 * resets the app's statics, builds a fresh host, adds one widget or fragment and checks what it
 * reports, stores or draws. Touch input goes through drag, which sends a down and up pair at a
 * chosen point. Looper time advances through Support.idle so that animations and delayed hides
 * complete.
 */
package nine.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import nine.Support;
import nine.material.color.ColorMaterial;
import nine.material.color.ColorPickerFragment;
import nine.material.preference.SeekbarPreference;
import nine.material.view.ActionButton;
import nine.material.view.Snackbar;

/** The library's controls as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTest {
    /**
     * Recreated before every test by setUp; each test sets its own content on it.
     */
    Activity host;

    @Before
    public void setUp() throws Exception {
        Support.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A finger put down and lifted at a fraction of the bar's width. */
    private static void drag(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x lies in the track between the paddings: with a width of 200 and padding of 10 on each
        // side, fraction 0.5 gives 10 + 0.5 x 180 = 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Only a down and an up at the same point, 20 ms apart, at half the bar's height; there is
        // no move event in between.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void colorPickerReportsGroupAndVariant() {
        ColorPickerFragment picker = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putString("title", "Colour");
        picker.setArguments(args);
        final List<String> picked = new ArrayList<>();
        picker.setColorPickerListener(new ColorPickerFragment.ColorPickerListener() {
            @Override
            public void OnPickColor(String value) {
                picked.add(value);
            }
        });
        host.getFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        Support.idle(100);
        // Before any click the picker has already reported a colour, DeepOrange_500.
        assertEquals("DeepOrange_500", picked.get(picked.size() - 1));

        GridView grid = (GridView) host.findViewById(R.id.grid);
        // The grid has 19 colour groups; index 4 is Indigo and index 16 is Brown, as the picks
        // below show.
        assertEquals(19, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        assertEquals("Indigo_500", picked.get(picked.size() - 1));
        // The summary shows the name without the underscore, as ColorMaterial.name does.
        assertEquals("Indigo500", ((TextView) host.findViewById(android.R.id.summary)).getText().toString());

        // Dragging the shade bar to its end changes only the variant within Indigo; the next pick,
        // Brown with the bar left at its end, reports Brown_900.
        drag((SeekBar) host.findViewById(R.id.seekbar), 1f);
        assertEquals("Indigo_A700", picked.get(picked.size() - 1));
        grid.performItemClick(grid.getAdapter().getView(16, null, grid), 16, 16);
        assertEquals("Brown_900", picked.get(picked.size() - 1));
    }

    @Test
    public void colorMaterialDefinesTheShadeAndItsDarkerOne() {
        ColorMaterial cm = ColorMaterial.Define(host, "Indigo_500");
        assertEquals("Indigo500", cm.name);
        assertEquals(Color.parseColor("#3F51B5"), cm.color);
        assertEquals(Color.parseColor("#303F9F"), cm.colorDark);
        assertTrue(cm.lightText);
        // An unknown name falls back to DeepOrange500, the same colour the picker reports first.
        assertEquals("DeepOrange500", ColorMaterial.Define(host, "Nothing").name);
    }

    public static class PrefHost extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            // The text attribute follows the value in the summary, as in "7 ms", and max is 30, so
            // half the track gives 15.
            SeekbarPreference level = new SeekbarPreference(getActivity(), Robolectric.buildAttributeSet()
                    .addAttribute(android.R.attr.text, " ms").addAttribute(android.R.attr.max, "30").build());
            level.setKey("level");
            screen.addPreference(level);
            setPreferenceScreen(screen);
        }
    }

    @Test
    public void seekbarPreferencePersistsTheDraggedValue() {
        Support.prefs().edit().putInt("level", 7).commit(); // progress 23 would read back as 6
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new PrefHost()).commitNow();
        Support.idle(100);
        // Adding the preference leaves the stored 7 unchanged and shows it in the summary.
        assertEquals(7, Support.prefs().getInt("level", -1));
        assertEquals("7 ms", ((TextView) host.findViewById(android.R.id.summary)).getText().toString());
        drag((SeekBar) host.findViewById(R.id.sbPref), 0.5f);
        // The drag's value is written to the preferences at once, and the summary follows it.
        assertEquals(15, Support.prefs().getInt("level", -1));
        assertEquals("15 ms", ((TextView) host.findViewById(android.R.id.summary)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures
    public void slideAnimationExpandsToTheWrappedHeight() {
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        TextView text = new TextView(host);
        text.setText("A line of text long enough to wrap on the screen's width at least once, if not twice.");
        frame.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        Support.idle(100);
        // The wrapped height, measured while the view is shown and laid out.
        int height = text.getHeight();
        assertTrue(text.getLineCount() > 1);
        text.setVisibility(View.GONE);
        // The animator is only built, not started: building it must measure the GONE view, and
        // that measured height has to match the laid-out one.
        new SlideAnimation(text).getExpandAnimator();
        assertEquals(height, text.getMeasuredHeight());
    }

    @Test
    public void actionButtonTakesAColourAndTheSmallSize() {
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        ActionButton button = new ActionButton(host);
        frame.addView(button, new FrameLayout.LayoutParams(10, 10));
        button.setSizeSmall(true);
        // The small size replaces the 10-pixel width given in addView.
        assertEquals(host.getResources().getDimensionPixelSize(R.dimen.fab_small), button.getLayoutParams().width);

        button.setButtonColor(Color.YELLOW);
        int dark = host.getResources().getColor(R.color.DarkIcon);
        // On yellow, the icon is tinted with the DarkIcon colour.
        assertEquals(new PorterDuffColorFilter(dark, PorterDuff.Mode.SRC_IN), button.getColorFilter());
        button.setButtonColor(Color.parseColor("#803F51B5"));
        // A colour with alpha 0x80 leaves the button with no elevation.
        assertEquals(0f, button.getElevation(), 0f);

        button.getHideAnimator(0).start();
        // 500 ms of looper time lets the hide animation finish at alpha 0; the show animation
        // below ends at alpha 1.
        Support.idle(500);
        assertEquals(0f, button.getAlpha(), 0f);
        button.getShowAnimator(0).start();
        Support.idle(500);
        assertEquals(1f, button.getAlpha(), 0f);
    }

    @Test
    public void snackbarShowsAMessageAndHidesItself() {
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        Snackbar bar = new Snackbar(host);
        frame.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        bar.toast("Saved", "Undo", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A toast with an action text shows that text on the button, here with no listener
        // attached.
        assertEquals("Undo", ((TextView) bar.findViewById(R.id.button)).getText().toString());

        bar.toast("Copied");
        assertEquals("Copied", ((TextView) bar.findViewById(R.id.text)).getText().toString());
        // A toast with only a message replaces the text and hides the action button.
        assertEquals(View.GONE, bar.findViewById(R.id.button).getVisibility());
        Support.idle(3500);
        // After 3500 ms the bar has hidden itself with no further call.
        assertEquals(View.GONE, bar.getVisibility());
    }
}
