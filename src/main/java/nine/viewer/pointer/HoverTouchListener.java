/*
 * Turns touch input into relative mouse actions. A single finger moves the cursor once it has
 * travelled more than 3 dp, with speed-dependent acceleration. Two fingers can scroll or send
 * arrow keys, a double tap starts a drag, and a pinch steps the zoom. Raw events arrive in
 * onCommonTouchEvent, and the gesture callbacks come from the base class's detector. Both share
 * the move, drag, pinch, doubletap, tap2 and longpress flags, which are cleared each time a finger
 * lifts. Pointer speed is read from default shared preferences at construction and written back
 * when the user swipes along the top or bottom edge.
 */
package nine.viewer.pointer;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import nine.material.Device;
import nine.material.Utils;
import nine.viewer.hotkey.BasicShortkey;
import nine.viewer.hotkey.KeyManager;
import nine.viewer.manager.InputManager;
import nine.viewer.settings.AppPref;

public class HoverTouchListener extends BaseTouchListener {

    public HoverTouchListener(Context context) {
        super(context);
        FLING_SPEED = 5;
        // With long-press off, holding a finger still never reaches onLongPress; drags start from
        // a double tap instead.
        gestureDetector.setIsLongpressEnabled(false);
        // Defaults to 5 when never saved; onSwipeHorizontal writes the same key.
        pointerSpeed = PreferenceManager.getDefaultSharedPreferences(mContext).getFloat("pointerspeed", 5f);
    }

    int ZOOM_DELAY = 50;
    float zoomDelay;
    float pointerSpeed;

    @Override
    public void onSwipeHorizontal(int edge, float dx) {
        if (edge == Gravity.TOP || edge == Gravity.BOTTOM) {
            // A swipe with negative dx raises the speed by 0.5, any other swipe lowers it. The
            // floor of 1 keeps move()'s acceleration term (pointerSpeed - 1) from going negative,
            // so at speed 1 every movement is left unscaled.
            pointerSpeed += dx < 0 ? 0.5f : -0.5f;
            if (pointerSpeed < 1) {
                pointerSpeed = 1;
            }
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putFloat(
                    "pointerspeed", pointerSpeed).apply();
            String msg = String.format("Pointer speed %.1f", pointerSpeed);
            Utils.ToastMsg(mContext, msg);
        }
    }

    @Override
    public void onSwipeVertical(int edge, float dy) {
        // Scrolls only when the swiped edge is enabled in the scroll options; a positive dy
        // scrolls up.
        if ((edge == Gravity.RIGHT && AppPref.ScrollRightEdge) || (edge == Gravity.LEFT && AppPref.ScrollLeftEdge)) {
            boolean up = dy > 0;
            InputManager.Scroll(up);
        }
    }

    @Override
    public boolean onTapEdge(int edge) {
        // Right-click needs both the edge right-click setting and scrolling enabled on the tapped
        // edge; otherwise false leaves the tap unhandled here.
        if (AppPref.RightClickEdge && ((edge == Gravity.RIGHT && AppPref.ScrollRightEdge) || (edge == Gravity.LEFT && AppPref.ScrollLeftEdge))) {
            InputManager.RightClick();
            return true;
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Span change is spent against a budget of ZOOM_DELAY dp, so one zoom step fires per
        // roughly 50 dp of pinch in or out. Every event is taken, so the previous span moves on
        // and each change is spent once.
        float dx = detector.getCurrentSpan() - detector.getPreviousSpan();
        zoomDelay -= Math.abs(dx);
        if (zoomDelay > 0) {
            return true;
        }
        // Direction comes from the final event's span change alone, not from the sum spent against
        // the budget.
        boolean zoomin = dx > 0;
        BasicShortkey.Zoom(zoomin);
        zoomDelay = Device.DpToPx(ZOOM_DELAY);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Marking move and pinch stops ACTION_MOVE from panning the cursor during a pinch and
        // stops the release from counting as a double click.
        move = true;
        drag = false;
        pinch = true;
        // The budget is reset at pinch start, so the first zoom step needs the full 50 dp.
        zoomDelay = Device.DpToPx(ZOOM_DELAY);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // While a drag is held, a confirmed single tap sends a hover instead of a click and clears
        // drag.
        if (drag) {
            InputManager.Hover();
        } else if (!(doubletap || longpress || tap2)) {
            InputManager.Click();
        }
        drag = false;
        tap2 = false;
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onFlingRunnable(float dx, float dy) {
        move(-dx, -dy);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        doubletap = true;
        hold();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onCommonTouchEvent(MotionEvent e) {
        // Masking removes the pointer-index bits, so only the base action is compared.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A double tap with no movement becomes a double click. A double tap that moved
                // leaves drag set, so the drag outlasts the lift until a later single tap.
                if (doubletap && !move) {
                    InputManager.DoubleClick();
                    drag = false;
                } else if (tap2) {
                    InputManager.RightClick();
                    drag = false;
                }
                longpress = false;
                doubletap = false;
                tap2 = false;
                move = false;
                pinch = false;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // During a pinch the fingers' motion belongs to onScale, not the cursor.
                if (pinch) break;

                int index = e.findPointerIndex(activePointerID);
                // The active pointer may be gone from this event, in which case findPointerIndex
                // gives -1.
                if (index < 0 || index > e.getPointerCount() - 1) break;

                // The slop is measured from downX/downY on each axis. For example, 2 dp right and
                // 2 dp down stays below 3 dp and does not count. Once it is exceeded, move stays
                // true until the finger lifts.
                if (!move) {
                    float dx = downX - e.getX(index);
                    float dy = downY - e.getY(index);
                    dx = Device.PxToDp(Math.abs(dx));
                    dy = Device.PxToDp(Math.abs(dy));
                    move = (dx > 3) || (dy > 3);
                }
                if (!move) break;

                float dx = e.getX(index) - prevX;
                float dy = e.getY(index) - prevY;

                // Scrolls only with exactly two pointers and the two-finger option on; any other
                // count moves the cursor.
                if (e.getPointerCount() == 2 && AppPref.ScrollTwoFinger) {
                    scroll(-dx, -dy);
                } else {
                    move(-dx, -dy);
                }
                return true;
            }
        }
        return false;
    }

    // Accelerates movement linearly between the dead zone and the normal range, capped at 40 dp.
    private void move(float dx, float dy) {

        float multi1 = 1;
        float multi2 = pointerSpeed;
        float speed = multi2 - multi1;
        float deadzone = 0.2f;
        float normalRange = 12f;
        float upperZone = 40f;


        // Each axis is converted to dp and capped at 40 before scaling. With speed 5, a step of
        // 6.1 dp is multiplied by (5.9 / 11.8) * 4 + 1 = 3, giving 18.3 dp. A step of 20 dp gives
        // 100, and 0.1 dp stays 0.1.
        float dpx = Device.PxToDp(Math.abs(dx));
        dpx = Math.min(dpx, upperZone);

        float dpy = Device.PxToDp(Math.abs(dy));
        dpy = Math.min(dpy, upperZone);

        if (dpx <= deadzone) {
            // inside the dead zone: left unscaled
        } else if (dpx > normalRange) {
            dpx *= multi2;
        } else {
            dpx *= ((dpx - deadzone) / (normalRange - deadzone)) * speed + multi1;
        }

        if (dpy <= deadzone) {
            // inside the dead zone: left unscaled
        } else if (dpy > normalRange) {
            dpy *= multi2;
        } else {
            dpy *= ((dpy - deadzone) / (normalRange - deadzone)) * speed + multi1;
        }

        // Restores the sign lost to Math.abs; a zero delta stays 0.
        dpx *= dx > 0 ? 1 : (dx < 0 ? -1 : 0);
        dpy *= dy > 0 ? 1 : (dy < 0 ? -1 : 0);


        InputManager.TranslateMouse(dpx, dpy);
        // Moves with the button held while dragging, otherwise as a plain hover.
        if (drag) {
            InputManager.Drag();
        } else {
            InputManager.Hover();
        }
    }

    private void hold() {
        // Only the first call while not dragging sends Drag.
        if (!drag) {
            drag = true;
            InputManager.Drag();
        }
    }

    /**
     * The dominant axis decides the action. A horizontal step taps left or right arrow keys, and a
     * vertical step sends a scroll wheel event. Each fires once the accumulated movement uses up
     * delay, which is refilled to SCROLL_DELAY dp afterwards. When both magnitudes are equal,
     * neither branch runs, but delay is still refilled.
     */
    private void scroll(float dx, float dy) {
        if (dx != 0 && Math.abs(dx) > Math.abs(dy)) {
            delay -= Math.abs(dx);
            if (delay > 0) {
                return;
            }
            InputManager.KeyTap(KeyManager.GetValue(dx > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT));
        } else if (dy != 0 && Math.abs(dy) > Math.abs(dx)) {
            delay -= Math.abs(dy);
            if (delay > 0) {
                return;
            }
            InputManager.Scroll(dy > 0);
        }
        delay = Device.DpToPx(SCROLL_DELAY);
    }


}
