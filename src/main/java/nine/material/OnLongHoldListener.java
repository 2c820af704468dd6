/*
 * Turns a long press into repeated clicks. The long click sends the view to a Handler, which
 * clicks it and reposts itself, first after 300 ms and then every 40 ms. The repeats stop only
 * when onInterceptTouchEvent, fed the view's touch events by its owner, sees the finger lift or
 * the gesture cancel.
 */
package nine.material;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public class OnLongHoldListener implements View.OnLongClickListener
{
    private HoldHandler holdHandler=new HoldHandler();

    @Override public boolean onLongClick(View v) {
        // arg1 carries the delay before the next repeat, here 300 ms.
        Message msg =
                Message.obtain(holdHandler, 1, 300, 0, v);

        holdHandler.sendMessage(msg);

        return true;
    }

    public void onInterceptTouchEvent(MotionEvent event)
    {
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_OUTSIDE:
                releaseHold();
                break;
        }
    }

    private void releaseHold()
    {
        // Removes the pending repeat; since each click schedules the next one, this ends the
        // chain.
        holdHandler.removeMessages(1);
    }

    private static class HoldHandler extends Handler
    {
        @Override public void handleMessage(Message msg) {
            View v= (View)msg.obj;
            int delay=msg.arg1;

            if (v != null) {
                v.performClick();

                // Repeat the click quickly while the hold lasts
                Message newmsg =
                        Message.obtain(this, 1,
                                40, 0, v);

                sendMessageDelayed(newmsg, delay);
            }
        }
    }
}
