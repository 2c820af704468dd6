/*
 * Animates a view's height open and shut by driving its layout-params height from a ValueAnimator
 * over 100 ms. Expanding measures the view's natural height against its parent's width, grows from
 * the current height to that value, and makes the view visible at the start. Collapsing shrinks
 * the height to 0 and hides the view at the end. Both then restore a WRAP_CONTENT height so the
 * view sizes itself normally afterwards. An optional parent view is shown and hidden along with
 * it, and toggle checks the parent's visibility.
 */
package nine.material;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class SlideAnimation {
    private View mView;
    private View mParent;
    private int mViewHeight;

    public SlideAnimation(View view) {
        mView = view;
    }

    public SlideAnimation(View view, View parent) {
        mView = view;
        mParent = parent;
    }

    public void expand() {
        getExpandAnimator().start();
    }

    public void collapse() {
        getCollapseAnimator().start();
    }

    public void toggle() {
        // When a parent is given, its visibility decides the direction, because the parent is
        // hidden together with the view.
        View view = mParent != null ? mParent : mView;
        if (view.getVisibility() == View.VISIBLE) {
            collapse();
        } else {
            expand();
        }
    }

    public Animator getExpandAnimator() {
        // The width is the parent's content width, so wrapping content measures as it will show.
        // The UNSPECIFIED height lets the view report its full natural height.
        View parent = (View) mView.getParent();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft()
                - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
        mView.measure(widthSpec, heightSpec);

        mViewHeight = mView.getMeasuredHeight();
        // Starts from the current height, so a view left GONE with height 0 grows from 0 to the
        // measured height.
        ValueAnimator anim = slideAnimator(mView.getHeight(), mViewHeight);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (mParent != null) mParent.setVisibility(View.VISIBLE);
                mView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Back to WRAP_CONTENT so that later content changes can resize the view instead
                // of it keeping a fixed pixel height.
                mView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mView.setLayoutParams(mView.getLayoutParams());
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        return anim;
    }

    public Animator getCollapseAnimator() {
        mViewHeight = mView.getHeight();
        ValueAnimator anim = slideAnimator(mView.getHeight(), 0);
        anim.setInterpolator(new LinearOutSlowInInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (mParent != null) mParent.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
                // Reset so the next expand starts from WRAP_CONTENT instead of a 0 height. The
                // view is already GONE by this point, so there is no visible jump.
                mView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mView.setLayoutParams(mView.getLayoutParams());
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        return anim;
    }

    private ValueAnimator slideAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Calling setLayoutParams again is what requests a new layout; changing the height
                // field alone would not resize the view on screen.
                mView.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                mView.setLayoutParams(mView.getLayoutParams());
            }
        });
        return animator;
    }
}
