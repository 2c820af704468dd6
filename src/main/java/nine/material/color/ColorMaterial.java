/*
 * Turns a stored "Group_Variant" string, such as "Blue_500", into the resolved main colour, text
 * colour and darker shade of a material palette. Define looks up resources named after the parts:
 * a color and a bool under the joined name, then a darker color. Seal builds the same string from
 * the two index tables. Any lookup that fails returns an instance that keeps the field defaults.
 */
package nine.material.color;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import nine.material.R;

public class ColorMaterial {

    public static final String[] COLOR_GROUP = {"Red", "Pink", "Purple", "DeepPurple", "Indigo", "Blue", "LightBlue", "Cyan", "Teal", "Green", "LightGreen", "Lime", "Yellow", "Amber", "Orange", "DeepOrange", "Brown", "Grey", "BlueGrey"};
    public static final String[] COLOR_VARIANT = {"50", "100", "200", "300", "400", "500", "600", "700", "800", "900", "A100", "A200", "A400", "A700"};
    /**
     * Equals 15 (DeepOrange); groups after this index have no accent variants.
     */
    public static final int LAST_ACCENT = COLOR_GROUP.length - 4;
    /**
     * Equals 13, the index of "A700".
     */
    public static final int MAX_VARIANT = COLOR_VARIANT.length - 1;

    /**
     * Defaults that Define returns unchanged whenever parsing or any resource lookup fails.
     */
    public String name = "DeepOrange500";
    public int groupIndex = 15;
    public int variantIndex = 5;
    public int color = Color.parseColor("#FF5722");
    public boolean lightText = true;
    public int colorText = Color.parseColor("#FFFFFFFF");
    public boolean accent = false;
    public int colorDark = Color.parseColor("#E64A19");

    public static ColorMaterial Define(Context context, String prefValue) {
        ColorMaterial cm = new ColorMaterial();

        String[] part = prefValue.split("_");
        // A value without an underscore, such as "Blue500", is left at the defaults.
        if (part.length < 2) return cm;

        String name = part[0] + part[1];
        int groupIndex = 0;
        // An unknown group or variant name leaves its index at 0 rather than failing.
        for (int i = 0; i < COLOR_GROUP.length; i++) {
            if (part[0].equals(COLOR_GROUP[i])) {
                groupIndex = i;
                break;
            }
        }
        int variantIndex = 0;
        for (int i = 0; i < COLOR_VARIANT.length; i++) {
            if (part[1].equals(COLOR_VARIANT[i])) {
                variantIndex = i;
                break;
            }
        }

        String resName = name;
        Resources res = context.getResources();
        int resID = res.getIdentifier(resName, "color", context.getPackageName());
        if (resID == 0) return cm;
        int color = getColor(context, resID);

        // The bool resource with the same name as the colour says whether text on it should be
        // light.
        resID = res.getIdentifier(resName, "bool", context.getPackageName());
        if (resID == 0) return cm;
        boolean lightText = res.getBoolean(resID);

        resID = lightText ? R.color.LightText : R.color.DarkText;
        if (resID == 0) return cm;
        int colorText = getColor(context, resID);

        // For an accent such as "A200", the "A" is stripped so the number can be parsed.
        boolean accent = part[1].contains("A");
        if (accent) part[1] = part[1].replace("A", "");
        int v = Integer.parseInt(part[1]);
        // Maps the variant to a darker shade: 50 gives 200, 800 or 900 give 900, and anything else
        // adds 200, so 500 gives 700.
        if (v < 100) v = 200;
        else if (v > 700) v = 900;
        else v = v + 200;
        // Every accent uses its group's A700 as the dark shade, whatever the accent number.
        if (accent) resName = part[0] + "A700";
        else resName = part[0] + v;

        resID = res.getIdentifier(resName, "color", context.getPackageName());
        if (resID == 0) return cm;
        int colorDark = getColor(context, resID);

        // Fields are copied only after every lookup has succeeded, so a partial failure never
        // mixes new and default values.
        cm.name = name;
        cm.groupIndex = groupIndex;
        cm.variantIndex = variantIndex;
        cm.color = color;
        cm.lightText = lightText;
        cm.colorText = colorText;
        cm.accent = accent;
        cm.colorDark = colorDark;

        return cm;
    }

    private static int getColor(Context context, int resID) {
        return ContextCompat.getColor(context, resID);
    }

    public static String Seal(int groupIndex, int variantIndex) {
        // For example, (15, 5) gives "DeepOrange_500", the format that Define parses.
        return COLOR_GROUP[groupIndex] + "_" + COLOR_VARIANT[variantIndex];
    }
}
