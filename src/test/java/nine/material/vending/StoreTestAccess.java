package nine.material.vending;

import android.content.Context;

/** Test-only access to the stored premium level, in place of a purchase. */
public final class StoreTestAccess {
    private StoreTestAccess() {
    }

    public static void SavePremium(Context context, boolean premium) {
        StorePref.SavePremiumLvl(context, premium);
    }
}
