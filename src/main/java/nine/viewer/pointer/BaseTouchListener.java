/*
 * Routes each touch event on a view through a pinch detector, an edge-swipe detector and a tap and
 * fling detector in that order, passing whatever none of them claims to the subclass's
 * onCommonTouchEvent. It tracks one active pointer, so that prevX and prevY follow a single finger
 * as other fingers go down and up. It also keeps gesture flags in fields shared with subclasses. A
 * fling becomes a short run of shrinking movement steps handed to onFlingRunnable.
 */
package nine.viewer.pointer;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import nine.material.Device;

public abstract class BaseTouchListener implements 
	View.OnTouchListener, 
	FrameSwipeDetector.OnFrameSwipeListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, 
	GestureDetector.OnGestureListener {
	
	Context mContext;
	Vibrator vibrator;
	ScaleGestureDetector scaleGestureDetector;
	FrameSwipeDetector frameSwipeDetector;
	GestureDetector gestureDetector;
	
	boolean longpress, doubletap, move, drag, pinch, tap2;
	float prevX, prevY, downX, downY;
	int activePointerID;
	
	public BaseTouchListener(Context context) {
    	mContext = context;
    	
    	vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		
		scaleGestureDetector = new ScaleGestureDetector(context, this);
		frameSwipeDetector = new FrameSwipeDetector(context, this);
		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setOnDoubleTapListener(this);
		gestureDetector.setIsLongpressEnabled(true);
		
		longpress = doubletap = move = drag = pinch = false;
		activePointerID = MotionEvent.INVALID_POINTER_ID;
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent e) {

		// Runs first so the active pointer and the down position are current before any detector
		// or the subclass sees the event.
		fixMultitouch(e);
		
		boolean handled = false;
		
		if(e.getPointerCount() == 2)
			scaleGestureDetector.onTouchEvent(e);
		
		// While a pinch is in progress, no other handler receives the event.
		handled = scaleGestureDetector.isInProgress();			
		if(!handled && e.getPointerCount() == 1)
			handled = frameSwipeDetector.onTouchEvent(v, e);
		
		// A second finger's down also goes to the tap detector, which then drops the pending tap.
		if(!handled && (e.getPointerCount() == 1 || e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN))
			handled = gestureDetector.onTouchEvent(e);

		if(!handled && e.getPointerCount() <= 2)
			handled = onCommonTouchEvent(e);
		
		// prevX and prevY are updated only after all handlers have run, so the handlers still see
		// the previous position when working out how far the finger moved.
		int pointerIndex = e.findPointerIndex(activePointerID);
		if(pointerIndex > -1 && pointerIndex < e.getPointerCount()) {
			prevX = e.getX(pointerIndex);
			prevY = e.getY(pointerIndex);
		}
		
		return handled;
	}
	
	/**
	 * The returned value is always true, and onTouch ignores it.
	 */
	private boolean fixMultitouch(MotionEvent e) {
		int pointerIndex, pointerId, newPointerIndex;
		switch(e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				delay = Device.DpToPx(SCROLL_DELAY);
				activePointerID = 0;
				downX = prevX = e.getX();
				downY = prevY = e.getY();
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				activePointerID = MotionEvent.INVALID_POINTER_ID;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// The newest finger becomes the active pointer, so movement is measured from where
				// it touched down.
				activePointerID = e.getPointerId(e.getPointerCount() - 1);
				pointerIndex = e.findPointerIndex(activePointerID);
				downX = prevX = e.getX(pointerIndex);
				downY = prevY = e.getY(pointerIndex);
				break;
	
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting a finger before any move or long press marks a two-finger tap.
				if(!move && !longpress)
					tap2 = true;
				
				// The lifted pointer's index is taken from the action bits; if it was the active
				// pointer, the other one of the first two pointers takes over, for example index 0
				// when index 1 is lifted.
				pointerIndex = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				if (pointerIndex >= 0 && pointerIndex <= e.getPointerCount() - 1){
					pointerId = e.getPointerId(pointerIndex);
					if (pointerId == activePointerID) {
						newPointerIndex = (pointerIndex == 0 ? 1 : 0);
						activePointerID = e.getPointerId(newPointerIndex);
					}
				}
				break;				
		}
		return true;
	}

	/**
	 * FLING_SPEED scales the fraction of the maximum fling velocity into a first step size: a
	 * fling at half the maximum velocity gives a starting offset of 250.
	 */
	int SCROLL_DELAY = 20, FLING_SPEED = 500;
	float delay;
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    if(e1 != null && e2 != null) {
	    	float max = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();
	    	float px = velocityX / max;
	    	float py = velocityY / max;
	    	final float ratio = 0.7f;
	    	final float dx0 = px * FLING_SPEED;
	    	final float dy0 = py * FLING_SPEED;
	    	// The starting offset is multiplied by 0.7 before each call, and there are 16 calls
	    	// (ittr 0 to 15), so 250 gives steps of 175, 122.5, 85.75 and so on; dx and dy are
	    	// zero only before the first call, which is when the starting values are loaded.
	    	new Runnable() {

	    		float dx, dy;
	    		int ittr;
	    		
				@Override
				public void run() {
					if(ittr <= 15) {
						if(dx == 0 && dy == 0) {
							dx = dx0;
							dy = dy0;
						}
						ittr++;
						dx *= ratio;
						dy *= ratio;
						onFlingRunnable(dx, dy);
						// The first step runs at once inside onFling, and each later one is posted
						// 33 ms after the one before on a Handler bound to the calling thread's
						// looper.
						new Handler().postDelayed(this, 33);
					}
				}
			}.run();
	        return true;
	    }
	    return false;
	}
	
	public abstract boolean onCommonTouchEvent(MotionEvent e);
	public abstract void onFlingRunnable(float dx, float dy);
	
}
