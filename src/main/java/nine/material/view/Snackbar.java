/*
 * Bottom bar that shows a message, optionally with an action button, by animating its own height
 * up from 0 and back down, and hides itself after a timeout. init inflates the text and button and
 * starts the bar GONE. The plain toast schedules autohide after 3 s, the action toast after 10 s
 * through resetTimeout, and both use the view's handler. hide cancels any pending autohide and
 * collapses the bar, and the collapse sets GONE at its end. slideAnimator drives the layout height
 * on each frame and switches to WRAP_CONTENT on the final value.
 */
package nine.material.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import nine.material.R;

public class Snackbar extends FrameLayout{

    TextView text, button;
    int barHeight;

    public Snackbar(Context context) {
        super(context);
        init(context);
    }

    public Snackbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Snackbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Snackbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.snackbar, this, false);
        text = (TextView) view.findViewById(R.id.text);
        button = (TextView) view.findViewById(R.id.button);
        addView(view);
        setVisibility(View.GONE);
    }

    /**
     * One shared instance is posted each time, so removeCallbacks can cancel the pending auto-hide
     * before a new one is scheduled.
     */
    Runnable autohide = new Runnable() {
        @Override
        public void run() {
            hide();   //auto hide
        }
    };

    public void toast(String msg){
        // getHandler is null while the view is not attached, so toast and resetTimeout need an
        // attached view, unlike hide, which checks first.
        getHandler().removeCallbacks(autohide);
        text.setText(msg);
        button.setVisibility(View.GONE);
        // The plain toast always replays the expand, even while visible, so the height restarts
        // from 0.
        getExpandAnimator().start();
        getHandler().postDelayed(autohide, 3000); //auto hide after 3 sec
    }

    public void toast(String msg, String act, OnClickListener listener){
        text.setText(msg);
        button.setText(act);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        // An already visible bar just swaps its text and action and restarts the 10-second
        // timeout, without another expand.
        if(getVisibility() != View.VISIBLE){
            getExpandAnimator().start();
        }
        resetTimeout();
    }

    public void hide(){
        if(getHandler() != null) {
            getHandler().removeCallbacks(autohide);
        }
        if(getVisibility() == View.VISIBLE){
            // Only a visible bar collapses, so a second hide during the collapse does not start a
            // second animator.
            getCollapseAnimator(0).start();
        }
    }

    public void resetTimeout(){
        getHandler().removeCallbacks(autohide);
        getHandler().postDelayed(autohide, 10000); //auto hide after 10sec
    }

    private Animator getExpandAnimator(){
        // The bar is made visible with height 0 before the animator starts, so the first frame
        // does not flash at full height.
        setVisibility(View.VISIBLE);
        if (getLayoutParams() != null) {
            ViewGroup.LayoutParams params =  getLayoutParams();
            params.height = 0;
            setLayoutParams(params);
        }
        barHeight = getResources().getDimensionPixelSize(R.dimen.snackbar_height);
        ValueAnimator anim = slideAnimator(0, barHeight);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }


    private Animator getCollapseAnimator(int delay){
        // The collapse starts from the measured height, which after an expand comes from
        // WRAP_CONTENT and may differ from the dimension height.
        barHeight = getHeight();
        ValueAnimator anim = slideAnimator(barHeight, 0);
        anim.setStartDelay(delay);
        anim.setInterpolator(new FastOutSlowInInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationEnd(Animator animator) {
                // GONE is set only at the end, so the bar stays visible while it shrinks.
                setVisibility(View.GONE);
            }
            @Override public void onAnimationStart(Animator animator) {}
            @Override public void onAnimationCancel(Animator animator) {}
            @Override public void onAnimationRepeat(Animator animator) {}
        });
        return anim;
    }

    private ValueAnimator slideAnimator(int start, int end) {
        ValueAnimator anim = ValueAnimator.ofInt(start, end);
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //animation is not the Animator but its the ValueAnimator
                int value = (int) animation.getAnimatedValue();
                // For an expand the last frame gives WRAP_CONTENT to the content. For a collapse
                // the end value is 0, so the last frame also sets WRAP_CONTENT just before GONE,
                // and the next expand resets the height to 0.
                if (value == end) {
                    value = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = value;
                setLayoutParams(params);
            }
        });
        return anim;
    }

}
