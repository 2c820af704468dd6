/*
 * Floating action button view. Construction applies a background drawable and, on Lollipop and
 * later, a pressed-state elevation animator. setButtonColor tints the background and chooses a
 * dark or light icon tint by the colour's contrast with white, and setSizeSmall switches between
 * two dimension sizes. The show and hide animators slide the button along X between its laid-out
 * position and an off-screen one while fading alpha, and both first call setInitPos, which records
 * those positions once. revealShowAnimation offers a circular reveal on Lollipop and later and
 * returns null below that.
 */
package nine.material.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;

import nine.material.R;

public class ActionButton extends ImageButton {

    /**
     * Set once by setInitPos: showX is the laid-out X and hideX the off-screen X, and initPos
     * marks that they are filled.
     */
    float hideX, showX;
    boolean initPos;

    public ActionButton(Context context) {
        super(context);
        init();
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        //set button bg
        setBackgroundResource(R.drawable.action_button);

        //set elevation assuming its lollipop.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListAnimator stateListAnimator = AnimatorInflater.loadStateListAnimator(
                    getContext(), R.anim.button_elevation);
            setStateListAnimator(stateListAnimator);
            setElevation(getResources().getDimension(R.dimen.elevation_release));
        }
    }

    @SuppressLint("NewApi")
    public void setButtonColor(int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the background must be the LayerDrawable from init with a
            // shape_button layer, since the casts assume that structure.
            LayerDrawable layer = (LayerDrawable) getBackground();
            GradientDrawable shape = (GradientDrawable) layer.findDrawableByLayerId(R.id.shape_button);
            shape.setColor(color);
        } else {
            //change button color
            getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);

            //remove animation and elevation
            if(Color.alpha(color) < 255){
                setStateListAnimator(null);
                setElevation(0);
            }
        }

        //get contrast color
        color = ColorUtils.setAlphaComponent(color, 255);
        double light = ColorUtils.calculateContrast(Color.WHITE, color);
        // A ratio below 1.4 means the colour is near white and gets the dark icon. White gives
        // 1.0, so DarkIcon; black gives 21, so LightIcon.
        int resId = (light < 1.4f) ? R.color.DarkIcon : R.color.LightIcon;
        setColorFilter(ContextCompat.getColor(getContext(), resId), PorterDuff.Mode.SRC_IN);
    }

    public void setSizeSmall(boolean isSmall) {
        // Without layout params, for example before the button is added to a parent, the size is
        // left unchanged.
        if (getLayoutParams() == null) {
            return;
        }

        //pick which size fab to use
        int size = isSmall ? R.dimen.fab_small : R.dimen.fab_normal;

        //change size
        ViewGroup.LayoutParams params =  getLayoutParams();
        params.width = getResources().getDimensionPixelSize(size);
        params.height = getResources().getDimensionPixelSize(size);
        setLayoutParams(params);
    }

    public Animator getShowAnimator(int delay) {
        // The first call of either animator getter already moves the button off-screen and makes
        // it transparent, before the animator is started.
        setInitPos();
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.X, showX);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f);
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(this, x, alpha);
        anim.setDuration(200);
        anim.setStartDelay(delay);
        anim.setInterpolator(new OvershootInterpolator());
        return anim;
    }

    public Animator getHideAnimator(int delay) {
        // Hide slides the button out to hideX in 100 ms with ease, while show returns it in 200 ms
        // with an overshoot.
        setInitPos();
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.X, hideX);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0f);
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(this, x, alpha);
        anim.setDuration(100);
        anim.setStartDelay(delay);
        anim.setInterpolator(new FastOutSlowInInterpolator());
        return anim;
    }

    /**
     * The values come from getX, getWidth and the parent's width, so this must first run after
     * layout; later calls keep the values from that first run.
     */
    private void setInitPos(){
        if(initPos){
            return;
        }

        showX = getX();
        if(getParent() != null){
            hideX = ((View)getParent()).getWidth();
        }

        // A parent width of 0 falls back to the button's own right edge.
        if(hideX == 0){
            hideX = getX() + getWidth();
        }

        // Example: a parent 1080 wide gives hideX 1620. With the fallback, x 900 and width 168
        // give 1068 × 1.5 = 1602.
        hideX = hideX * 1.5f;
        setX(hideX);
        setAlpha(0f);

        initPos = true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Animator revealShowAnimation() {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            return null;
        }

        // The centre is in the button's own coordinates.
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // The larger side is at least half the diagonal, so a circle of this radius from the
        // centre covers all four corners.
        int radius = Math.max(getWidth(), getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(this, cx, cy, 0, radius);
        anim.setDuration(200);
        return anim;
    }


}
