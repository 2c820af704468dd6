/*
 * Adapts two parallel colour arrays to a grid of square image cells, one per colour. Callers pass
 * the arrays through setColors and then call setSelection, which clamps the index and refreshes
 * the grid. getView draws the selected cell as a filled circle tinted from the first array. It
 * draws every other cell as a ring tinted from the second array, matched by the same position.
 */
package nine.material.color;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import nine.material.R;

public class ColorAdapter extends BaseAdapter {
    /**
     * Colours for the selected cell, one per grid position; its length sets the item count.
     */
    private int[] mColors;
    /**
     * Ring tints, read at the same positions as mColors.
     */
    private int[] mRingColors;
    private int mSelection;
    private Context mContext;

    public ColorAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public int getCount() {
        // With no colours set, the grid shows no cells.
        return mColors == null ? 0 : mColors.length;
    }

    @Override
    public Integer getItem(int position) {
        // Returns 0 rather than throwing when no colours are set.
        return mColors == null ? 0 : mColors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imgColor;
        if (convertView == null) {
            // Converts using xdpi over DENSITY_DEFAULT (160): on a 320 xdpi screen 8 dp gives 16
            // px and 56 dp gives 112 px.
            int padding = DpToPx(8);
            int side = DpToPx(56);

            imgColor = new ImageView(mContext);
            imgColor.setLayoutParams(new AbsListView.LayoutParams(side, side));
            imgColor.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgColor.setPadding(padding, padding, padding, padding);
        } else {
            imgColor = (ImageView) convertView;
        }
        // Recycled views are restyled every time, because a cell may move between the circle and
        // ring states.
        if (position == mSelection) {
            imgColor.setImageResource(R.drawable.shape_circle);
            imgColor.setColorFilter(mColors != null ? mColors[position] : 0);
        } else {
            imgColor.setImageResource(R.drawable.shape_ring);
            imgColor.setColorFilter(mRingColors != null ? mRingColors[position] : 0);
        }
        return imgColor;
    }

    public void setColors(int[] color, int[] ringColor) {
        mColors = color;
        mRingColors = ringColor;
    }

    public void setSelection(int position) {
        if (mColors == null) return;

        // Clamps into 0..length-1, so -3 becomes 0 and 25 becomes 18 with 19 colours.
        if (position < 0) position = 0;
        else if (position > mColors.length - 1)
            position = mColors.length - 1;

        mSelection = position;
        notifyDataSetChanged();
    }

    public int getSelection() {
        return mSelection;
    }

    public int getSelectionColor() {
        if (mColors == null) return 0;

        // Clamps the stored index in place, in case the colours were replaced by a shorter array
        // after selection.
        if (mSelection < 0) mSelection = 0;
        else if (mSelection > mColors.length - 1)
            mSelection = mColors.length - 1;

        return mColors[mSelection];
    }

    private int DpToPx(int Dp) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return Math.round(Dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
