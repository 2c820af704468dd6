/*
 * Makes the volume keys scroll when the volume-key scroll option is on. When it is off, or for any
 * other key, onKey returns false and the key keeps its usual effect. The first press scrolls at
 * once. Later non-up events of the same key go through scroll(), which spends a budget shared in
 * delay.
 */
package nine.viewer.pointer;

import android.view.KeyEvent;
import android.view.View;

import nine.material.Device;
import nine.viewer.hotkey.KeyManager;
import nine.viewer.manager.InputManager;
import nine.viewer.settings.AppPref;

public class VolumeKeyListener implements View.OnKeyListener {

    private float delay;
    private int SCROLL_DELAY = 10;

    /**
     * Also counts mute, which onKey itself does not handle.
     */
    public boolean isVolumeKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (!AppPref.ScrollVolKey) return false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    // The first press scrolls at once and resets the budget. Repeats of a held key
                    // (repeated downs or ACTION_MULTIPLE) each take 1 from it, so they scroll less
                    // often than the first press.
                    delay = Device.DpToPx(SCROLL_DELAY);
                    InputManager.Scroll(true);
                } else if (event.getAction() != KeyEvent.ACTION_UP) {
                    // A negative dy scrolls up in this class, matching the key. For example, if
                    // DpToPx(10) yields 20, every 20th repeat scrolls.
                    scroll(0, -1);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    delay = Device.DpToPx(SCROLL_DELAY);
                    InputManager.Scroll(false);
                } else if (event.getAction() != KeyEvent.ACTION_UP) {
                    scroll(0, 1);
                }
                break;
            default:
                return false;
        }
        // Up events are consumed too, so volume keys never reach the system while this option is
        // on.
        return true;
    }


    private void scroll(float dx, float dy) {
        if (dx != 0 && Math.abs(dx) > Math.abs(dy)) {
            delay -= Math.abs(dx);
            if (delay > 0) {
                return;
            }
            InputManager.KeyTap(KeyManager.GetValue(dx < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT));
        } else if (dy != 0 && Math.abs(dy) > Math.abs(dx)) {
            delay -= Math.abs(dy);
            if (delay > 0) {
                return;
            }
            InputManager.Scroll(dy < 0);
        }
        // Refilled after each fired scroll, and also when neither axis dominates.
        delay = Device.DpToPx(SCROLL_DELAY);
    }
}
