package nine.material.vending;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.Obfuscator;
import com.google.android.vending.licensing.PreferenceObfuscator;

import nine.material.Analytics;
import nine.material.R;
import nine.material.SlideAnimation;
import nine.material.Utils;

public class StorePref {

    public static final boolean DEBUG = false;
    /**
     * Holds the last interstitial loaded by SetAdInterstitial, and ExitShowAd shows it. It stays
     * null until that method runs for a non-premium user.
     */
    private static InterstitialAd fullAds;

    /**
     * Ad.
     */
    public static boolean SetAdBanner(ViewGroup adsLayout) {
        // Returns true only when a banner was added and its load started.
        boolean adsNeeded = false;
        if (adsLayout != null) {
            // Clearing first keeps repeated calls from stacking banners and removes an old banner
            // once the user has become premium.
            adsLayout.removeAllViews();
            final Context context = adsLayout.getContext();
            if (!PremiumUserLvl(context)) {
                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);

                //set ad id
                adView.setAdUnitId(context.getResources().getString(R.string.admob));
                adsLayout.addView(adView);

                //fire ad
                adsNeeded = SetAdBanner(adView);
            }
        }
        return adsNeeded;
    }

    public static boolean SetAdBanner(final AdView adView) {
        // The banner stays hidden until onAdLoaded expands it, so a load that never succeeds
        // leaves no empty space.
        adView.setVisibility(View.GONE);

        //handle license
        if (PremiumUserLvl(adView.getContext())) {
            return false;
        }

        //fire ads
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                SlideAnimation slide = new SlideAnimation(adView);
                slide.expand();
            }
        });
        adView.loadAd(GetAdRequest());
        return true;
    }

    /**
     * Each call replaces fullAds, so the next exit shows the most recently requested ad.
     */
    public static boolean SetAdInterstitial(Activity activity) {// return true if store user not have permium.
        if(PremiumUserLvl(activity)){
            return false;
        }

        // The application context, so the static ad does not keep the activity alive.
        fullAds = new InterstitialAd(activity.getApplicationContext());
        fullAds.setAdUnitId(activity.getString(R.string.admob_i));
        fullAds.loadAd(GetAdRequest());
        return true;
    }

    private static AdRequest GetAdRequest(){
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }

    public static void ExitShowAdMaybe(Activity activity){
        if(PremiumUserLvl(activity)){
            ActivityCompat.finishAfterTransition(activity);
            return;
        }

        // Worked example with 2: the first exit (count absent, -1) resets the count to 0 and shows
        // an ad. The following exits store 1, 2 and 3, and the next exit sees 3 > 2, so it shows
        // an ad again. That is one ad in every four exits, and with 1 it is one in every three.
        int showadEveryExit = 2;//min

        //adjust showad according to usage count.
        int usagecount = Analytics.GetUsageDayCount(activity);//day count
        // From the second usage day on, the interval is picked anew on each exit by
        // Utils.GetRandomInt(1, 2).
        if(usagecount >= 2){
            showadEveryExit = Utils.GetRandomInt(1, 2);
        }

        //now for showad manner.
        String PREF_EXIT_COUNT = "exitcount";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        int showadCount = pref.getInt(PREF_EXIT_COUNT, -1);

        boolean showed = false;
        if(showadCount == -1 || showadCount > showadEveryExit){
            showadCount = 0;
            pref.edit().putInt(PREF_EXIT_COUNT, showadCount).apply();
            // The counter is reset even if ExitShowAd then finds no loaded ad and simply finishes.
            showed = true;
        }

        if(showed){
            ExitShowAd(activity);
        } else {
            showadCount++;
            pref.edit().putInt(PREF_EXIT_COUNT, showadCount).apply();
            ActivityCompat.finishAfterTransition(activity);
        }
    }

    public static void ExitShowAd(final Activity activity){
        //handle user license.
        if(PremiumUserLvl(activity)){
            ActivityCompat.finishAfterTransition(activity);
            return;
        }

        //handle ad loading state
        if(fullAds == null || !fullAds.isLoaded()){
            ActivityCompat.finishAfterTransition(activity);
            return;
        }

        //on exiting ad
        fullAds.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                super.onAdClosed();
                ActivityCompat.finishAfterTransition(activity);
            }
        });

        //show ad
        fullAds.show();
    }


    /**
     * License
     */
    public static boolean PremiumUserLvl(Context context) {
        // Any stored value other than the premium marker counts as not premium, and so does the
        // default "na" used when the key is absent.
        String isPremium = GetObsPref(context).getString("premium", "na");
        return isPremium.equals("dabli");
    }

    protected static void SavePremiumLvl(Context context, boolean premium) {
        PreferenceObfuscator Preferences = GetObsPref(context);
        String userLvl = premium ? "dabli" : "wtbmus";
        Preferences.putString("premium", userLvl);
        Preferences.commit();
    }

    /**
     * A new wrapper is built on every call. The file name is the package name with its first five
     * characters dropped plus "obs", and the cipher is keyed by the package name and the device's
     * ANDROID_ID, so stored values read back only on the same device and package.
     */
    private static PreferenceObfuscator GetObsPref(Context context) {
        //obfuscates the pref [preference obfuscator]
        byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        String prefname = (context.getPackageName().substring(5) + "obs");
        SharedPreferences pref = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Obfuscator obfuscator = new AESObfuscator(SALT, context.getPackageName(), android_id);
        return new PreferenceObfuscator(pref, obfuscator);
    }

    public static boolean CheckLicense(final Context context, int msgID) {
        //Prompts the store if user is not premium.

        boolean premium = PremiumUserLvl(context);
        if (premium) {
            return true;
        }

        // A msgID of 0 skips the dialog and opens the store at once.
        if(msgID == 0){
            Intent intent = new Intent(context, StoreActivity.class);
            context.startActivity(intent);
            return false;
        }

        // Purchase and Restore share this listener, because StoreActivity itself first restores an
        // owned purchase and only then offers a new one.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(context, StoreActivity.class);
                context.startActivity(intent);
            }
        };

        //dialog message.
        String msg = context.getResources().getString(msgID);

        //builder
        AlertDialog.Builder msgBuilder = new AlertDialog.Builder(context);
        msgBuilder.setTitle("\uD83C\uDFEA Store").setMessage(msg)
                .setPositiveButton("Purchase", clickListener)
                .setNeutralButton("Restore", clickListener)
        ;

        msgBuilder.create().show();
        // Returns false whenever the user is not premium, even though the store may now be
        // opening, so callers must not go on into the gated feature.
        return false;
    }

}
