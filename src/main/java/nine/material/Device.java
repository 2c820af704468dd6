/*
 * Holds screen metrics in static fields and wraps window and system UI changes that differ by
 * Android version. InitScreenSize fills the width, height and density fields, which DpToPx and
 * PxToDp read; until it runs, the density is 1 and both sizes are 0. TranslucentStatusBar and
 * Fullscreen change window flags and then call InitScreenSize again, so the stored size matches
 * the new layout. Below and IsAbove compare the running SDK level to choose each branch.
 */
package nine.material;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class Device
{
    /**
     * Display size in pixels as of the last InitScreenSize call. The values go stale after a
     * rotation until it runs again.
     */
    public static int SCREEN_WIDTH, SCREEN_HEIGHT;
    /**
     * Pixels per dp. It starts at 1, so conversions return their input unchanged until the metrics
     * are read.
     */
    public static float SCREEN_DENSITY = 1;

    @SuppressLint("NewApi")
    public static void InitScreenSize(Context context)
    {
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        SCREEN_DENSITY = metrics.density;

        // Display.getSize needs API 13, so older devices use the deprecated getWidth and
        // getHeight.
        if (Below(Build.VERSION_CODES.HONEYCOMB_MR2))
        {
            SCREEN_WIDTH = display.getWidth();
            SCREEN_HEIGHT = display.getHeight();
        }
        else
        {
            Point size = new Point();
            display.getSize(size);
            SCREEN_WIDTH = size.x;
            SCREEN_HEIGHT = size.y;
        }
    }

    /**
     * With density 2, 16 dp gives 32 px.
     */
    public static float DpToPx(float dp)
    {
        return dp * SCREEN_DENSITY;
    }

    public static float PxToDp(float px)
    {
        return px / SCREEN_DENSITY;
    }

    /**
     * Strictly less than, so Below(x) and IsAbove(x) always give opposite results for the same
     * level.
     */
    public static boolean Below(int apiLvl)
    {
        return Build.VERSION.SDK_INT < apiLvl;
    }

    public static boolean IsAbove(int apiLvl)
    {
        return Build.VERSION.SDK_INT >= apiLvl;
    }

    /**
     * Setting the status bar to translucent
     *
     * @param activity Activity to be executed
     */
    @SuppressLint("NewApi")
    public static void TranslucentStatusBar(Activity activity)
    {
        // Lollipop and later color the status bar and lay the content out behind it. KitKat only
        // has the translucent window flag. Older versions leave the window alone but still
        // re-measure.
        if (IsAbove(Build.VERSION_CODES.LOLLIPOP))
        {
            int hint_color = Utils.Resource.GetColor(activity, R.color.DarkHint);
            activity.getWindow().setStatusBarColor(hint_color);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        else if (IsAbove(Build.VERSION_CODES.KITKAT))
        {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        InitScreenSize(activity);
    }

    @SuppressLint("InlinedApi")
    public static void Fullscreen(Activity activity, boolean on)
    {
        if (!on)
        {
            // Clearing all flags brings back the normal system bars before the size is measured
            // again; below Jelly Bean that is the window flag set for fullscreen.
            if (Below(Build.VERSION_CODES.JELLY_BEAN))
            {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            InitScreenSize(activity);
        }
        else
        {
            // Three tiers. Before Jelly Bean it sets a window flag. Before KitKat it hides only
            // the status bar. From KitKat on it uses immersive sticky mode with hidden navigation,
            // where a swipe shows the bars only briefly.
            if (Below(Build.VERSION_CODES.JELLY_BEAN))
            {
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            else if (Below(Build.VERSION_CODES.KITKAT))
            {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            else
            {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
            InitScreenSize(activity);
        }
    }

    public static int GetStatusBarHeight(Context context)
    {
        int result = 0;
        // Looks up the platform's own dimension by name. getIdentifier returns 0 when the name is
        // not found, so the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static int[] GetWidgetSize(Context context, int widgetID)
    {
        int[] size = new int[2];

        if (!Device.Below(Build.VERSION_CODES.JELLY_BEAN))
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetID);
            final int orientation = context.getResources().getConfiguration().orientation;

            // Landscape takes the maximum width and the minimum height; portrait takes the
            // opposite pair. Keys missing from the options read as 0.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                size[0] = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                size[1] = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            }
            else
            {
                size[0] = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                size[1] = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            }
        }
        return size;
    }
}
