/*
 * Runs the premium purchase screen. onCreate builds the billing helper through setup, and once
 * setup succeeds the owned items are queried. If a purchased premium item is found, the user is
 * saved as premium and told the purchase was restored; otherwise the purchase flow starts at once.
 * The flow's result comes back through onActivityResult to the helper, which calls
 * purchaseListener, and a premium purchase there is sent to analytics and saved. Every save goes
 * through saveUserLvl, which also sets the activity result, while failures are only written into
 * txtStatus.
 */
package nine.material.vending;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.android.vending.iap.IabHelper;
import com.google.android.vending.iap.IabResult;
import com.google.android.vending.iap.Inventory;
import com.google.android.vending.iap.Purchase;

import nine.material.Analytics;
import nine.material.R;
import nine.material.Utils;

public class StoreActivity extends AppCompatActivity {

    private static final String TAG = "IAP";
    /**
     * The same SKU is looked up in the inventory, passed to the purchase flow and compared against
     * the finished purchase, so all three steps must agree on it.
     */
    public static final String SKU_PREMIUM = "premium";

    private TextView txtStatus;
    // The helper object
    private IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    public static final int RC_REQUEST = 10001;

    @Override protected void onCreate(Bundle savedInstanceState) {
        Utils.Resource.SetThemeDialog(this);
        super.onCreate(savedInstanceState);
        // A touch outside the dialog-styled window does not close it, so the screen stays open
        // while the billing callbacks are pending.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_store);
        setTitle("Store \uD83C\uDFEA");
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        // setup runs after txtStatus is found, because every billing callback writes its outcome
        // into that view.
        setup();
    }

    /**
     * On Start
     */
    @Override protected void onStart() {
        super.onStart();
        Analytics.SetSegment(StoreActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IabHelper.");
        }
    }

    private void setup() {
        // The helper uses this public key to check the signatures of purchase data returned by the
        // store.
        String BASE64_PUBLIC_KEY = getString(R.string.base64_key);
        mHelper = new IabHelper(this, BASE64_PUBLIC_KEY);
        mHelper.enableDebugLogging(false);
        // Setup is asynchronous: onCreate returns at once and the inventory query starts only from
        // this callback.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    txtStatus.setText("Problem setting up in-app billing: \n" + result);
                    return;
                }
                // Check for null here that's important
                if (mHelper == null) {
                    txtStatus.setText("Error, please try again later");
                    return;
                }
                // Now we can query for purchases
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // The helper allows one asynchronous operation at a time and throws
                    // IllegalStateException while another is running.
                    mHelper.queryInventoryAsync(queryListener);
                } catch (IllegalStateException e) {
                    txtStatus.setText("Error, please retry in a few seconds");
                    // flagEndAsync clears the helper's busy flag so that a later query or purchase
                    // is not refused as well.
                    mHelper.flagEndAsync();
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (mHelper == null) {//ondestroy called
                txtStatus.setText("Error, please try again later");
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                txtStatus.setText("Failed to query inventory: \n" + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            boolean premium = false;
            // getPurchase gives null when the SKU is not owned, which leaves premium false and
            // leads straight to purchasePremium.
            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
            if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) {
                //mark user as premium user.
                premium = (premiumPurchase.getPurchaseState() == 0);//purchased = 0
                saveUserLvl(premium);
            }

            Log.d(TAG, "User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));
            if (premium) {
                txtStatus.setText("Restore purchase successful \uD83D\uDE38");
            } else {
                // Opening the store without an owned premium item therefore goes directly into the
                // purchase dialog, with no button for the user to press first.
                purchasePremium();
            }
        }
    };

    // Starts the purchase flow for the premium upgrade
    private void purchasePremium() {

        if (mHelper == null) { //ondestroy called
            txtStatus.setText("Error, please try again later");
            return;
        }

        try {
            String payload = "";
            mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST, purchaseListener, payload);
        }catch (IllegalStateException e){
            txtStatus.setText("Error, please retry in a few seconds");
            // Clears the busy flag as in setup, so a second attempt is not blocked by the one that
            // failed.
            mHelper.flagEndAsync();
        }

    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: \n" + result + ",\n purchase: " + purchase);

            if (mHelper == null) {//ondestroy called
                txtStatus.setText("Error, please try again later");
                return;
            }

            // A cancelled or failed flow stops here and saves nothing, so an earlier stored level
            // is left unchanged.
            if (result.isFailure()) {
                txtStatus.setText("Error purchasing: \n" + result);
                return;
            }

            if (verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Purchase successful : " + purchase.getSku());
                // Only the premium SKU triggers onPurchased and the save, but the thank-you text
                // below is shown for any SKU that reaches this branch.
                if (purchase.getSku().equals(SKU_PREMIUM)) {
                    // bought the premium upgrade!
                    onPurchased(purchase.getOrderId());
                }
                txtStatus.setText("Thank you for purchase \uD83D\uDE38");
            } else {
                txtStatus.setText("Error purchasing. Authenticity verification failed.");
            }
        }
    };

    boolean verifyDeveloperPayload(Purchase purchase) {
        // payload is read but not verified.
        String payload = purchase.getDeveloperPayload();
        return true;
    }

    private void onPurchased(String orderId) {

        //Bundle values.
        String appname = getResources().getString(R.string.app_name);
        // Every field except the order id and the app name is fixed, so the analytics event always
        // reports the same item, price and revenue.
        Bundle bundle = new Bundle();
        bundle.putString("sku", SKU_PREMIUM);
        bundle.putString("name", "Premium");
        bundle.putString("category", appname);
        bundle.putInt("price", 10);
        bundle.putString("id", orderId);
        bundle.putString("store", "Play Store IAP");
        bundle.putString("source", "Store Activity");
        bundle.putDouble("revenue", 7);

        //Send
        Analytics.SendAdvanceEcommerce(this, bundle);
        // The level is saved after the analytics call, and this also sets RESULT_OK for the
        // caller.
        saveUserLvl(true);
    }

    private void saveUserLvl(boolean premium) {
        StorePref.SavePremiumLvl(this, premium);
        // RESULT_OK for premium and RESULT_CANCELED otherwise lets an activity that started the
        // store for a result tell whether the user is now premium.
        setResult(premium ? RESULT_OK : RESULT_CANCELED);
    }

}
