/*
 * Sends screen-view, segment, purchase, event and exception hits to Google Analytics through one
 * lazily created Tracker held in a static field. Every public method first gets the tracker from
 * one of the two synchronized GetTracker overloads and skips sending when it is null. The Activity
 * overload creates the tracker only when given a non-null activity, and it also turns on automatic
 * activity reports; the Context overload creates the tracker without them. GetUsageDayCount keeps
 * a first-use timestamp in the default SharedPreferences, and SetSegment turns it into a usage-age
 * dimension.
 */
package nine.material;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import nine.material.vending.StorePref;

public class Analytics
{
    /**
     * Shared by all sends. It is set on the first GetTracker call that creates it and is never
     * reset.
     */
    private static Tracker mTracker;

    /**
     * With a null activity this cannot create the tracker. It returns whatever already exists,
     * which may be null, so every caller checks for null.
     */
    private static synchronized Tracker GetTracker(Activity activity)
    {
        return (activity != null)
                ? GetTracker(activity, activity.getApplication())
                : mTracker;
    }

    /**
     * Builds the tracker on the first call only; later calls return it unchanged, so the
     * application argument matters only on that first call. The method is synchronized so that two
     * threads cannot each build a tracker.
     */
    private static synchronized Tracker GetTracker(@NonNull Context context,
                                                   Application application)
    {
        if (mTracker == null)
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

            if (application != null)
                analytics.enableAutoActivityReports(application);

            // False means the hits are really dispatched rather than only processed locally.
            analytics.setDryRun(false);
            mTracker = analytics.newTracker(R.xml.ga_config);
        }

        return mTracker;
    }

    public static void SetSegment(Activity activity)
    {
        Tracker tracker = GetTracker(activity);
        if (tracker != null)
        {
            int days = GetUsageDayCount(activity);
            boolean premium = StorePref.PremiumUserLvl(activity);
            // Buckets the day count: 1 gives "Day 1", 2 to 7 gives "Day 2-7", 8 to 30 gives "Day
            // 8-30", and 31 or more gives "Day 30+".
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(SEGMENT_DAY_USE,
                            (days == 1) ? "Day 1" :
                            (days < 8) ? "Day 2-7" :
                            (days < 31) ? "Day 8-30" : "Day 30+")
                    .setCustomDimension(SEGMENT_PREMIUM, (premium) ? "True" : "False")
                    .build());
        }
    }

    /**
     * Index numbers of the two custom dimensions that SetSegment fills.
     */
    private static final int
            SEGMENT_DAY_USE = 1,
            SEGMENT_PREMIUM = 2;

    /**
     * Returns the 1-based day of use, counted from the first call ever. That first call stores the
     * current time, and each whole 24 hours since then adds one. For example, 36 hours after first
     * use the difference is 129,600,000 ms; dividing by 86,400,000 gives 1, so the result is 2.
     */
    public static int GetUsageDayCount(Context context)
    {
        String key = "firstuse";

        SharedPreferences pref
                = PreferenceManager.getDefaultSharedPreferences(context);

        if (!pref.contains(key))
        {
            pref.edit().putLong(key,
                    System.currentTimeMillis()).apply();
        }

        long firstuse = pref.getLong(key,
                System.currentTimeMillis());

        long diff =
                System.currentTimeMillis() - firstuse;

        // Math.abs keeps the count positive if the clock was set back before the stored time.
        return (int) (Math.abs(diff) / Utils.Time.MILIS_24H) + 1;
    }

    /**
     * Reports one purchase of a single item as a screen-view hit that carries the product and a
     * purchase action. Missing bundle keys give null strings and zero numbers, as Bundle getters
     * do.
     */
    public static void SendAdvanceEcommerce(Activity activity, Bundle bundle)
    {
        Tracker tracker = GetTracker(activity);
        if (tracker != null)
        {
            Product product = new Product()
                    .setId(bundle.getString("sku"))
                    .setName(bundle.getString("name"))
                    .setCategory(bundle.getString("category"))
                    .setPrice(bundle.getInt("price"))
                    .setBrand("northwindapps")
                    .setQuantity(1);

            ProductAction action = new ProductAction("purchase")
                    .setTransactionId(bundle.getString("id"))
                    .setTransactionAffiliation(bundle.getString("store"))
                    .setProductListSource(bundle.getString("source"))
                    .setTransactionRevenue(bundle.getDouble("revenue"));
            HitBuilders.ScreenViewBuilder builder = new
                    HitBuilders.ScreenViewBuilder()
                    .addProduct(product)
                    .setProductAction(action);

            tracker.send(builder.build());
        }
    }

    /**
     * Uses the Context overload, so it can create the tracker without an activity, but then
     * without automatic activity reports.
     */
    public static void SendEvent(Context context, String category,
                                 String actions, String label, long value)
    {
        Tracker tracker = GetTracker(context, null);
        if (tracker != null)
        {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(actions)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

    /**
     * Sends an exception to google analytics
     *
     * @param context       Context to init & create Google Analytics connections
     * @param throwable     Exception occurred
     * @param isCurrentOnly Whether the exception is reported as fatal
     * @param message       Thread name used to build the description
     */
    public static void SendException(Context context, Exception throwable,
                                     boolean isCurrentOnly, String message)
    {
        // Builds a short text description from the thread name and the exception, then hands it to
        // the string overload.
        StandardExceptionParser standardParser = new StandardExceptionParser(context, null);
        String description = standardParser.getDescription(message, throwable);
        SendException(context, description, isCurrentOnly);
    }

    /**
     * isCurrentOnly goes straight to setFatal, so true marks the hit as a fatal exception.
     */
    public static void SendException(Context context, String description,
                                     boolean isCurrentOnly)
    {
        Tracker tracker = GetTracker(context, null);
        if (tracker != null)
        {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(description)
                    .setFatal(isCurrentOnly)
                    .build());
        }
    }
}
