/*
 * Groups small app helpers as static nested classes: a reused toast, random numbers, a rate prompt
 * and outside intents, time text with styled spans, preference parsing, and theme and
 * contrast-based colors. Action counts uses in the default SharedPreferences and, on every ninth
 * use, shows a rating dialog that records the answer and reports it through Analytics. Pref parses
 * string preferences into ints, falling back to a default. Resource reads the same dark_theme
 * preference for each theme choice and picks text and icon colors by a background's contrast.
 */
package nine.material;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Utils
{
    /**
     * One Toast reused for every message. A new call replaces the shown text instead of queuing
     * another toast, and the toast keeps the context it was first made with.
     */
    private static Toast toast;

    public static void ToastMsg(@NonNull Context context, String msg)
    {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        }
        else { toast.setText(msg); }

        toast.show();
    }

    /**
     * Both ends are inclusive: min 3 and max 5 give nextInt(3) + 3, so 3, 4 or 5. Random.nextInt
     * throws IllegalArgumentException when max is below min.
     */
    public static int GetRandomInt(int min, int max)
    {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    static public class Action
    {
        public static final String KEY_USAGE_COUNT = "sessionnum";
        public static final String KEY_RATE_ANSWER = "rate_answer";

        /**
         * Increments the stored use count on each call and returns it. On every multiple of 9 uses
         * it shows the rating dialog, unless an answer is already stored: 1 after Rate, 2 after
         * Never. Later stores nothing, so the dialog comes back 9 uses on.
         */
        public static int CountUseRate(final Activity context)
        {
            final SharedPreferences pref
                    = PreferenceManager.getDefaultSharedPreferences(context);
            final int usage = pref.getInt(KEY_USAGE_COUNT, 0) + 1;
            pref.edit().putInt(KEY_USAGE_COUNT, usage).apply();

            final int RATE_PASS = 9;
            final int ASK_OFFSET = (usage % RATE_PASS);
            final boolean ASK_NOW = (ASK_OFFSET == 0);
            if (ASK_NOW)
            {
                // User decision, default is 0
                final int answer = pref.getInt(KEY_RATE_ANSWER, 0);
                if (answer == 0)
                {
                    final String MSG = "Do you like this app? Let us know to keep this app updated," +
                            " thanks for your support.";

                    DialogInterface.OnClickListener clickListener
                            = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                OpenAppStore(context);
                                pref.edit().putInt(KEY_RATE_ANSWER, 1).apply();

                                // The label follows the use count when Rate is pressed: 9 gives
                                // "second", 18 gives "third", and 27 or more gives "later".
                                String gaLabel =
                                        (usage < RATE_PASS) ? "first" :
                                        (usage < RATE_PASS * 2) ? "second" :
                                        (usage < RATE_PASS * 3) ? "third" :
                                                "later";

                                Analytics.SendEvent(context,
                                        /* category */ "Main Activity",
                                        /* action */ "Rate",
                                        /* label */ gaLabel, 0);
                                break;

                            case DialogInterface.BUTTON_NEUTRAL:
                                pref.edit().putInt(KEY_RATE_ANSWER, 2).apply();
                                Analytics.SendEvent(context, "Main Activity", "Rate", "never", 0);
                                break;
                            }
                            // Every button, including Later, reaches this line. The dialog is not
                            // cancelable, so a button is the only way to close it.
                            dialog.dismiss();
                        }
                    };

                    AlertDialog.Builder msgBuilder = new AlertDialog.Builder(context);
                    msgBuilder.setTitle("\uD83C\uDF1F Rate this app").setMessage(MSG).setCancelable(false)
                            .setPositiveButton("Rate", clickListener)
                            .setNegativeButton("Later", clickListener)
                            .setNeutralButton("Never", clickListener);

                    msgBuilder.create().show();
                }
            }
            return usage;
        }

        public static void SendEmail(Activity activity, String title, String text)
        {
            // Uri.encode escapes spaces, & and ? in the subject and body so they cannot break the
            // query. ACTION_SENDTO with a mailto URI offers only apps that handle email.
            String emailURI = "mailto:dev@northwindapps.example" +
                    "?subject=" + Uri.encode(title) +
                    "&body=" + Uri.encode(text);
            Uri uri = Uri.parse(emailURI);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(uri);

            StartApp(activity, Intent.createChooser(sendIntent, "Send email"));
        }

        public static void MoreApp(Activity activity)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A market URI opens the store app; StartApp handles the case where nothing can open
            // it.
            intent.setData(Uri.parse("market://search?q=pub:northwindapps"));

            StartApp(activity, intent);
        }

        public static void OpenAppStore(Activity activity)
        {
            String app_name = activity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the store page for this app's own package name.
            intent.setData(Uri.parse("market://details?id=" + app_name));

            StartApp(activity, intent);
        }

        public static void StartApp(Activity activity, Intent intent)
        {
            // Any failure to start, such as no installed app handling the intent, shows a toast
            // instead of throwing to the caller.
            try { activity.startActivity(intent);  }
            catch (Exception e) {
                Utils.ToastMsg(activity, "No suitable app install");
            }
        }
    }

    static public class Time
    {
        /**
         * Milliseconds in 24 hours: 24 × 60 × 60 × 1000.
         */
        public static final int MILIS_24H = 86400000;

        /**
         * Splits milis into hours (0 to 23, with whole days dropped), minutes and seconds, each
         * the remainder left after the larger unit. For example, 25 hours 3 minutes gives hours 1,
         * minutes 3 and seconds 0. With sentence true it returns plain text; otherwise it returns
         * a spannable with thin digits and the seconds in their own size and font.
         */
        public static CharSequence GetCountFormat(long milis, int secondSizeSP, boolean sentence)
        {
            long hours = TimeUnit.MILLISECONDS.toHours(milis) -
                    TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(milis));

            long minutes = TimeUnit.MILLISECONDS.toMinutes(milis) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milis));

            long seconds = TimeUnit.MILLISECONDS.toSeconds(milis) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milis));

            if (sentence)
            {
                StringBuilder sb = new StringBuilder();
                // For example, 1 h 5 min gives "In 1 hours 5 minutes", while exactly 2 h gives "In
                // 2 hours " with nothing after it.
                if (hours > 0) { sb.append("In ").append(hours).append(" hours ")
                        .append((minutes > 0)? minutes + " minutes" : ""); }
                else if (minutes > 0) {
                    sb.append("In ").append(minutes).append(" minutes"); }
                else { sb.append("In less than a minute"); }
                return sb.toString();
            }
            else
            {
                // Minutes and seconds below 10 get a leading zero, so the seconds always fill the
                // last two characters, which secPos relies on.
                String formatted = hours + ((minutes < 10)? " \u200A0": " ") + minutes
                        + ((seconds < 10)? " 0": " ") + seconds;

                int secPos = formatted.length() - 2;

                SpannableString spannable = new SpannableString(formatted);
                spannable.setSpan(new TypefaceSpan("sans-serif-thin"), 0, secPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The three spans over the seconds set normal style, the size passed in and the
                // light family; everything before the seconds stays thin.
                spannable.setSpan(new StyleSpan(Typeface.NORMAL), secPos, secPos + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(secondSizeSP), secPos, secPos + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new TypefaceSpan("sans-serif-light"), secPos, secPos + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannable;
            }
        }

        /**
         * Styles the fixed "h:mm a" pattern. The marker 'a' sits at index 5, so the span from 0 to
         * 4 covers "h:mm" in thin type, and index 5 alone gets normal style, the given size and
         * sans-serif. The space at index 4 has no span.
         */
        public static CharSequence Get12hFormat(int secondSize)
        {
            CharSequence string = "h:mm a";
            int amPmIndex = string.toString().indexOf('a');
            if (amPmIndex != -1)
            {
                SpannableString spannable = new SpannableString(string);
                spannable.setSpan(new TypefaceSpan("sans-serif-thin"), 0, amPmIndex - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannable.setSpan(new StyleSpan(Typeface.NORMAL), amPmIndex, amPmIndex + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(secondSize), amPmIndex, amPmIndex + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannable.setSpan(new TypefaceSpan("sans-serif"), amPmIndex, amPmIndex + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannable;
            }
            return string;
        }
    }

    static public class Pref
    {
        /**
         * The preference is stored as a string, so the default goes in as text and the result is
         * parsed. "7" gives 7, while an empty or unparsable value gives defValue.
         */
        public static int StringToIntValue(SharedPreferences pref, String key, int defValue)
        {
            String prefString = pref.getString(key, "" + defValue);
            return ParseInt(prefString, defValue);
        }

        /**
         * Values are sorted as strings before being mapped to their entry labels, so "10" comes
         * before "2". With no values, the summary reads "None".
         */
        public static void SetMultiSelectListPrefSummary(MultiSelectListPreference msLP,
                                                         Set<String> values)
        {
            List<String> valueList = new ArrayList<>(values);
            Collections.sort(valueList);

            StringBuilder summary = new StringBuilder();
            for (String value : valueList)
            {
                if (summary.length() != 0) { summary.append(", "); }

                int index = msLP.findIndexOfValue(value);
                // Skips values that are not among the preference's entry values.
                if (index > -1 && index < msLP.getEntries().length)
                {
                    summary.append(msLP.getEntries()[index]);
                }
            }

            if (summary.length() == 0) summary.append("None");
            msLP.setSummary(summary);
        }

        /**
         * Reads a string set, using the string-array resource as the default when the key is
         * absent, then sorts and parses it. For example, {"2", "10"} sorts to "10", "2" and gives
         * [10, 2]. Unparsable items become 0.
         */
        public static int[] StringSetToIntArrayValue(Context context, SharedPreferences pref,
                                                     String key, int iResArrayDefault)
        {
            Set<String> prefSet = pref.getStringSet(key, GetDefaultSet(context, iResArrayDefault));
            List<String> prefList = new ArrayList<>(prefSet);
            Collections.sort(prefList);

            int prefArray[] = new int[prefList.size()];
            for (int i = 0; i < prefArray.length; i += 1)
            {
                prefArray[i] = ParseInt(prefList.get(i), 0);
            }
            return prefArray;
        }

        private static Set<String> GetDefaultSet(Context context, int iRessArrayID)
        {
            String[] defaultArray = context.getResources().getStringArray(iRessArrayID);
            Set<String> defaultSet = new HashSet<>(Arrays.asList(defaultArray));
            return defaultSet;
        }

        /**
         * An empty string parses the default's own text and so gives the default. A
         * NumberFormatException leaves defvalue unchanged, so "x1" with default 5 returns 5.
         */
        private static int ParseInt(String text, int defvalue)
        {
            String parsingText = (text.isEmpty()) ? defvalue + "" : text;
            try { defvalue = Integer.parseInt(parsingText); }
            catch (NumberFormatException e) { /* We have default value there */ }

            return defvalue;
        }
    }

    static public class Resource
    {
        public static final String KEY_DARK_THEME = "dark_theme";
        public static final boolean DEF_DARK_THEME = true;

        /**
         * Each theme setter reads dark_theme, which is dark when unset. setTheme has to run before
         * the activity's views are created to take effect.
         */
        public static void SetTheme(Activity activity)
        {
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(activity);

            boolean darkTheme = pref.getBoolean(KEY_DARK_THEME, DEF_DARK_THEME);
            activity.setTheme(darkTheme? R.style.AppTheme: R.style.AppThemeLight);
        }

        public static void SetThemeFullscreen(Activity activity)
        {
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(activity);

            boolean darkTheme = pref.getBoolean(KEY_DARK_THEME, DEF_DARK_THEME);
            activity.setTheme(darkTheme? R.style.FullscreenTheme: R.style.FullscreenThemeLight);
        }

        public static void SetThemeDialog(Activity activity)
        {
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(activity);

            boolean darkTheme = pref.getBoolean(KEY_DARK_THEME, DEF_DARK_THEME);
            activity.setTheme(darkTheme? R.style.DialogThemeCompat: R.style.DialogThemeCompat_Light);
        }

        public static boolean IsDarkTheme(Context context)
        {
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(context);

            return pref.getBoolean(KEY_DARK_THEME, DEF_DARK_THEME);
        }

        public static int GetColor(Context context, int id)
        {
            return ContextCompat.getColor(context, id);
        }

        /**
         * Chooses the Dark* color for backgrounds that contrast more with black, and the Light*
         * color otherwise.
         */
        public static int GetPrimaryTextColor(Context context, int backgroundID)
        {
            return GetColor(context, (DarkContrast(context, backgroundID))?
                    R.color.DarkText: R.color.LightText);
        }

        public static int GetSecondaryTextColor(Context context, int backgroundID)
        {
            return GetColor(context, (DarkContrast(context, backgroundID))?
                    R.color.DarkTextSecondary: R.color.LightTextSecondary);
        }

        public static int GetIconColor(Context context, int backgroundID)
        {
            return GetColor(context, (DarkContrast(context, backgroundID))?
                    R.color.DarkIcon: R.color.LightIcon);
        }

        /**
         * True when black contrasts more than white. On a white background, black scores 21 and
         * white scores 1, so the result is true.
         */
        public static boolean DarkContrast(Context context, int backgroundID)
        {
            int backgroundColor = GetColor(context, backgroundID);
            double whiteContrast = ColorUtils.calculateContrast(backgroundColor, Color.WHITE);
            double blackContrast = ColorUtils.calculateContrast(backgroundColor, Color.BLACK);
            return (blackContrast > whiteContrast);
        }
    }
}
