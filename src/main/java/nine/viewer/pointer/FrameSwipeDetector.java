/*
 * Detects gestures that start in a strip along the left, right or top edge of a view and reports
 * them to an OnFrameSwipeListener. Drags along the left or right edge arrive as throttled
 * onSwipeVertical calls, drags along the top edge as onSwipeHorizontal calls, and single taps in
 * an edge as onTapEdge. The edge is fixed at ACTION_DOWN and cleared when the gesture ends or runs
 * more than edgeW across the strip. onTouchEvent returns true only while an edge is set, which
 * BaseTouchListener uses to decide whether to pass the event on. A fling ending in an edge is
 * replayed as a timed series of scroll steps posted on the view.
 */
package nine.viewer.pointer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import nine.material.Device;
import nine.viewer.R;

public class FrameSwipeDetector extends GestureDetector.SimpleOnGestureListener {

	/**
	 * The edge codes reuse Gravity values, so they can be passed on as gravities, with CENTER
	 * standing for no edge.
	 */
	public static final int EDGE_NONE = Gravity.CENTER;
	public static final int EDGE_LEFT = Gravity.LEFT;
	public static final int EDGE_RIGHT = Gravity.RIGHT;
	public static final int EDGE_TOP = Gravity.TOP;
	public static final int EDGE_BOTTOM = Gravity.BOTTOM;
	
	public interface OnFrameSwipeListener {
        public void onSwipeHorizontal(int gravity, float distanceX);
        public void onSwipeVertical  (int gravity, float distanceY);
        public boolean onTapEdge (int gravity);
    }

	private View mView;
	private GestureDetector gestureDetector;
	private OnFrameSwipeListener mListener;
	/**
	 * edgeH, from edge_size, is the thickness of each edge strip used for hit testing; edgeW, from
	 * bar_height, is how far a drag may move across its strip before it stops counting as an edge
	 * swipe.
	 */
	private float edgeH, edgeW;
    private int SCROLL_DELAY = 10;
    private int mGravity;
    private boolean enableHori, enableVert;
    private float delay;
    private Context mContext;
    
    public FrameSwipeDetector(Context context, OnFrameSwipeListener listener) {
    	mContext = context;
        mListener = listener;
        gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(false);
        edgeH = context.getResources().getDimensionPixelSize(R.dimen.edge_size);
        edgeW = context.getResources().getDimensionPixelSize(R.dimen.bar_height);
        enableHori = true;
        enableVert = true;
        mGravity = EDGE_NONE;
    }

 	public boolean onTouchEvent(View view, MotionEvent e) {
 		
 		// The view is kept because getEdgeScreen needs its width and processFling posts on it, so
 		// onTouchEvent must run before any callback of this detector.
 		mView = view;
		switch(e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				delay = Device.DpToPx(SCROLL_DELAY);
				mGravity = getEdgeScreen(e.getX(), e.getY());
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mGravity = EDGE_NONE;
				break;
		}
		// Every event reaches the inner detector, even outside an edge, so that taps can be
		// confirmed and flings measured.
		gestureDetector.onTouchEvent(e);
 		return mGravity != EDGE_NONE;
	}
 	
 	@Override
	public boolean onDown(MotionEvent e) {
		return mGravity != EDGE_NONE;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
    	// The edge is worked out again from the tap position because mGravity is already cleared
    	// by ACTION_UP when the confirmed tap arrives.
    	int edge = getEdgeScreen(e.getX(), e.getY());
    	return (edge != EDGE_NONE ? mListener.onTapEdge(edge) : false);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
		boolean result;
		if(mGravity == EDGE_NONE)
			result = false;
		else {
			result = processScroll(mGravity, e1, e2, distanceX, distanceY);
			if(!result)
				mGravity = EDGE_NONE;
		}
		return result;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    
		boolean result;		
		// The edge is taken from where the finger lifted, since onFling fires on ACTION_UP after
		// mGravity has been reset.
		int edge = getEdgeScreen(e2.getX(), e2.getY());
		if(edge == EDGE_NONE)
			result = false;
		else {
			processFling(e1, e2, velocityX, velocityY);
			result = true;
		}
	    return result;
	}
	
	// Returns false once the gesture has left the edge frame.
	private boolean processScroll(int edge, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		boolean ret = true;
		
    	// dX and dY are the total travel since the gesture began, while distanceX and distanceY
    	// are only the latest step.
    	float dX = e2.getX() - e1.getX();
    	float dY = e2.getY() - e1.getY();
    	
		// The larger step axis decides: a top-edge gesture reports horizontal steps, a side-edge
		// gesture reports vertical ones, and a move across the strip ends the edge gesture once
		// its total travel passes edgeW; equal steps change nothing.
		if(Math.abs(distanceX) > Math.abs(distanceY)) {
			if(edge == EDGE_TOP)
				swipeHori(edge, distanceX);
			else if(Math.abs(dX) > edgeW)
				ret = false;
		} else if(Math.abs(distanceY) > Math.abs(distanceX)) {
			if(edge == EDGE_LEFT || edge == EDGE_RIGHT)
				swipeVert(edge, distanceY);
			else if(Math.abs(dY) > edgeW)
				ret = false;
		}
		return ret;
	}
	
	private void processFling(final MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
	    if(e1 != null && e2 != null) {
	    	final float max = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();
	    	final float px = Math.abs(velocityX / max);
	    	final float py = Math.abs(velocityY / max);
	    	
	    	// gx and gy are the travel in dp, positive when the finger moved left or up, the same
	    	// sign rule as onScroll's distances.
	    	final float gx = Device.PxToDp(e1.getX() - e2.getX());
	    	final float gy = Device.PxToDp(e1.getY() - e2.getY());
	    	
	    	float step = Device.DpToPx(SCROLL_DELAY);
	    	float stepX = 0;
	    	float stepY = 0;
	    	int ttl = -1;
	    	// An axis is used only when its speed exceeds 4% of the maximum and beats the other
	    	// axis; ttl is that fraction times the travel, so a fraction of 0.5 over 200 dp gives
	    	// ttl 100 and 101 steps, while ttl stays -1 and no step runs when neither axis
	    	// qualifies.
	    	if(px > 0.04f && px > py) {
	    		ttl = (int)Math.abs(px * gx);
	    		stepX = step * (gx > 0 ? 1 : -1);
	    	} else if(py > 0.04f && py > px) {
	    		ttl = (int)Math.abs(py * gy);
	    		stepY = step * (gy > 0 ? 1 : -1);
	    	}
	    	
	    	final int max_ttl = ttl;
	    	final float dx = stepX;
	    	final float dy = stepY;
	    	final int gravity = getEdgeScreen(e2.getX(), e2.getY());
	    	new Runnable() {
	    		int ittr;
	    		
				@Override
				public void run() {
					// Each step passes one fixed distance to processScroll, 33 ms apart, on the
					// view's message queue.
					if(ittr <= max_ttl) {
						ittr++;
						processScroll(gravity, e1, e2, dx, dy);
						mView.postDelayed(this, 33);
					}
				}
			}.run();
	        
	    }
	}
 	
	private int getEdgeScreen(float currentX, float currentY) {
    	int result = EDGE_NONE;
    	// The side edges are tested first, so a top corner counts as left or right; there is no
    	// bottom edge, the side edges need enableVert and the top needs enableHori.
    	if(enableVert && currentX < edgeH)
    		result = EDGE_LEFT;
    	else if(enableVert && currentX > (mView.getWidth() - edgeH))
    		result = EDGE_RIGHT;
    	else if(enableHori && currentY < edgeH)
    		result = EDGE_TOP;
    	return result;
    }
	
	private void swipeHori(int gravity, float distanceX) {
		// Movement builds up until it reaches SCROLL_DELAY dp, and then only the latest step's
		// distance is reported: if that threshold is 20 px, steps of 6 px leave 14, 8, 2 and then
		// -4, so the fourth step is reported with 6.
		delay -= Math.abs(distanceX);
		if(!(delay > 0)) {
			mListener.onSwipeHorizontal(gravity, distanceX);
			delay = Device.DpToPx(SCROLL_DELAY);
		}
	}
	
	private void swipeVert(int gravity, float distanceY) {
		delay -= Math.abs(distanceY);
		if(!(delay > 0)) {
			mListener.onSwipeVertical(gravity, distanceY);
			delay = Device.DpToPx(SCROLL_DELAY);
		}
	}

}
