/*
 * Drives the v3 billing activities, the activity-free AsyncInAppPurchaseV3 and the older Market
 * activity through their callbacks under Robolectric. Every callback argument goes into the shared
 * static events list, and assertions read its last entry after the main looper has been idled.
 * IabHelper.store is a static hook: left null, the tests expect purchases to be refused, while a
 * PaidStore makes them succeed and tracks what may be consumed. tearDown resets the hook after
 * each test. Further tests cover key decoding, dialogs shown before setup and on recreation, and
 * the Market activity's Learn More link.
 */
package com.ixneren.common.android.billing.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.AnalyticsBase;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.billing.IapKeysProvider;
import com.ixneren.common.android.billing.IapKeysProviderFactory;
import com.ixneren.common.android.billing.deprecated.InAppPurchaseActivity;
import com.ixneren.common.android.obfuscation.AESObfuscator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String KEY = "placeholder-public-key";

    /** Test code alone makes the stand-in paid: it sells every sku once and consumes what it sold. */
    static class PaidStore implements IabHelper.Store {
        /**
         * Purchases sold and not yet consumed, held in a set, so consume can succeed for each
         * purchase once.
         */
        final Set<Purchase> sold = new HashSet<>();

        public Purchase purchase(String sku, String itemType) {
            // The order id comes from the current set size, so the first sale is "order-0".
            Purchase purchase = new Purchase("order-" + sold.size(), sku);
            sold.add(purchase);
            return purchase;
        }

        public boolean consume(Purchase purchase) {
            // Removal makes a second consume of the same purchase return false, which the
            // double-consume assertion in the first test relies on.
            return sold.remove(purchase);
        }
    }

    /**
     * Shared by both activity types so the first test's loop can drive either one the same way.
     */
    interface Shop {
        void requestPurchase(String sku);
        void consumeProduct(Purchase purchase);
        boolean isIapTaskInProgress();
    }

    /**
     * Static because Robolectric creates the activities, and their callbacks cannot reach the test
     * instance; cleared in setUp and at the start of each loop pass.
     */
    static final List<Object> events = new ArrayList<>();

    public static class ShopActivity extends InAppPurchaseActivityV3 implements Shop {
        /**
         * Hands KEY to the base class's two-argument onCreate, which starts billing setup.
         */
        @Override protected void onCreate(Bundle bundle) { onCreate(bundle, KEY); }
        @Override public void onProductPurchaseConfirmed(Purchase purchase) { events.add(purchase); }
        @Override public void onProductPurchaseFailed(IabResult result) { events.add(result); }
        @Override public void onQueryInventoryFinished(IabResult result, Inventory inventory) { events.add(inventory); }
        @Override public void onProductConsumed(Purchase purchase, IabResult result) { events.add(result); }
    }

    public static class ShopAppCompatActivity extends InAppPurchaseV3AppCompatActivity implements Shop {
        @Override protected void onCreate(Bundle bundle) {
            // AppCompat activities need an AppCompat theme set before their creation runs.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            onCreate(bundle, KEY);
        }
        @Override public void onProductPurchaseConfirmed(Purchase purchase) { events.add(purchase); }
        @Override public void onProductPurchaseFailed(IabResult result) { events.add(result); }
        /**
         * The AppCompat base reports inventory through a differently named callback, but it is
         * recorded the same way, so the loop's assertions hold for both types.
         */
        @Override public void onQueryPurchasedInventoryFinished(IabResult result, Inventory inventory) { events.add(inventory); }
        @Override public void onProductConsumed(Purchase purchase, IabResult result) { events.add(result); }
    }

    public static class MarketActivity extends InAppPurchaseActivity {
        /**
         * Records only the product id; the Market test expects this never to fire, leaving events
         * empty.
         */
        @Override public void onProductPurchaseConfirmed(String productId, int quantity, long time) { events.add(productId); }
    }

    @Before
    public void setUp() {
        // Installs an analytics instance and empties the events list, so each test starts with
        // nothing recorded.
        AnalyticsFactory.setAnalytics(new AnalyticsBase(RuntimeEnvironment.getApplication(), "test"));
        events.clear();
    }

    @After
    public void tearDown() {
        // Resets the store hook even when an assertion failed mid-test, so a PaidStore cannot
        // carry over into the next test.
        IabHelper.store = null;
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so callbacks queued by billing are delivered
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object last() {
        // Throws IndexOutOfBoundsException when nothing was recorded, which fails the test at that
        // point.
        return events.get(events.size() - 1);
    }

    /** J1: each billing activity sees an empty inventory, a refused purchase, and (paid by the test) a purchase confirmed and consumed. */
    @Test
    public void activitiesQueryPurchaseAndConsume() {
        for (Class<? extends Activity> type : Arrays.asList(ShopActivity.class, ShopAppCompatActivity.class)) {
            events.clear();
            // setup() takes the activity through create, start and resume, which starts billing
            // setup and the first inventory query.
            Shop shop = (Shop) Robolectric.buildActivity(type).setup().get();
            idle();
            assertFalse(((Inventory) last()).hasPurchase("pro"));

            // A purchase request shows a progress dialog and marks a task in progress until its
            // callback arrives.
            shop.requestPurchase("pro");
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            assertTrue(shop.isIapTaskInProgress());
            idle();
            // With no store hook the purchase is refused, and the refusal also dismisses the
            // progress dialog.
            assertTrue(((IabResult) last()).isFailure());
            assertFalse(progress.isShowing());

            IabHelper.store = new PaidStore();
            shop.requestPurchase("pro");
            idle();
            Purchase purchase = (Purchase) last();
            assertEquals("pro", purchase.getSku());
            shop.consumeProduct(purchase);
            idle();
            assertTrue(((IabResult) last()).isSuccess());
            // PaidStore already removed this purchase, so consuming it again must report failure.
            shop.consumeProduct(purchase);
            idle();
            assertTrue(((IabResult) last()).isFailure());
            // Cleared inside the loop so the second activity type again starts with refused
            // purchases.
            IabHelper.store = null;
        }
    }

    /** J2: activity-free billing sets up, lists no products, is refused a purchase; paid by the test, it buys and consumes. */
    @Test
    public void asyncBillingWithoutActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AsyncInAppPurchaseV3 iap = new AsyncInAppPurchaseV3();
        // Setup reports its IabResult through events::add, so after idling the last event is that
        // result.
        iap.setup(activity, KEY, events::add);
        idle();
        assertTrue(((IabResult) last()).isSuccess());
        iap.requestAllProducts(null, null, (result, inventory) -> events.add(inventory));
        idle();
        assertFalse(((Inventory) last()).hasPurchase("pro"));
        // The synchronous query returns an inventory even though nothing was bought; asking it for
        // "sub" gives null.
        assertNull(iap.getAllProducts(null, Arrays.asList("sub")).getPurchase("sub"));

        AsyncInAppPurchaseV3.PurchaseResult purchaseResult = new AsyncInAppPurchaseV3.PurchaseResult() {
            public void onProductPurchaseConfirmed(Purchase purchase) { events.add(purchase); }
            public void onProductPurchaseFailed(IabResult result) { events.add(result); }
        };
        // No store hook is set yet, so this subscription request is refused.
        iap.requestSubscription(activity, 5, "sub", null, purchaseResult);
        idle();
        assertTrue(((IabResult) last()).isFailure());

        IabHelper.store = new PaidStore();
        iap.requestPurchase(activity, 5, "pro", purchaseResult);
        idle();
        Purchase purchase = (Purchase) last();
        iap.consumeProduct(purchase, (result, consumed) -> events.add(result));
        idle();
        assertTrue(((IabResult) last()).isSuccess());

        // After onDestroy the helper is released, which getIapHelper reports as null.
        iap.onDestroy();
        assertNull(iap.getIapHelper());
        // The error dialog is built from the last consume result and titled with the library's
        // error string.
        AsyncInAppPurchaseV3.showErrorDialog(activity, (IabResult) last(), null);
        assertEquals(activity.getString(R.string.error), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    /** Before a successful setup every request fails with SETUP_FAILED (-1008) and reaches no helper. */
    @Test
    public void asyncBillingRefusesBeforeSetup() throws Exception {
        AsyncInAppPurchaseV3 iap = new AsyncInAppPurchaseV3();
        // None of these calls wait for the looper: all three report at once, which is why three
        // events are present without idling.
        iap.requestAllProducts(null, null, (result, inventory) -> events.add(result));
        iap.requestPurchase(null, 5, "pro", new AsyncInAppPurchaseV3.PurchaseResult() {
            public void onProductPurchaseConfirmed(Purchase purchase) { events.add(purchase); }
            public void onProductPurchaseFailed(IabResult result) { events.add(result); }
        });
        iap.consumeProduct(new Purchase("o", "pro"), (result, purchase) -> events.add(result));
        assertEquals(3, events.size());
        for (Object result : events) {
            assertEquals(-1008, ((IabResult) result).getResponse());
        }
        // The synchronous query throws IabException instead of returning a result.
        assertThrows(IabException.class, () -> iap.getAllProducts(null, null));
    }

    /** J3: the IAP key is de-obfuscated with the device id's first 20 bytes as salt; another device gives null. */
    @Test
    public void iapKeyDeobfuscation() {
        String deviceId = "0123456789abcdef-device";
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The device id is 23 bytes, so copyOf keeps the first 20; a shorter id would be padded
        // with zeros up to 20.
        byte[] salt = Arrays.copyOf(deviceId.getBytes(), 20);
        IapKeysProviderFactory.setIapKeysProvider(new IapKeysProvider("pro",
                new AESObfuscator(salt, packageName, deviceId).obfuscate("not-a-real-key"), "sec1", "sec2"));
        // The encoded key is read back through the global factory.
        String obfuscated = IapKeysProviderFactory.getIapKeysProvider().getObfuscatedKey();

        assertEquals("not-a-real-key", InAppPurchaseV3.unobfuscateIapKey(null, obfuscated, packageName, deviceId));
        // Decoding with another device id returns null rather than a wrong key.
        assertNull(InAppPurchaseV3.unobfuscateIapKey(null, obfuscated, packageName, "0123456789abcdef-other"));
        // Same round trip with a secret string in place of the package name, through the async
        // class's static decoder; the other secret gives null.
        String fromSecret = new AESObfuscator(salt, "sec1", deviceId).obfuscate("not-a-real-key");
        assertEquals("not-a-real-key", AsyncInAppPurchaseV3.unobfuscateIapKey(null, fromSecret, "sec1", deviceId));
        assertNull(AsyncInAppPurchaseV3.unobfuscateIapKey(null, fromSecret, "sec2", deviceId));
    }

    /** Before setup finishes billing counts as unsupported: a purchase shows "Can't make purchases" and launches nothing. */
    @Test
    public void purchaseBeforeSetupShowsNotSupported() {
        // create() alone leaves billing setup unfinished, which is the state this test needs.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).create().get();
        shop.requestPurchase("pro");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(InAppPurchaseV3.Config.billingNotSupportedTitle, shadowOf(dialog).getTitle());
        // The refused request leaves no task in progress, so no progress dialog stays open.
        assertFalse(shop.isIapTaskInProgress());
    }

    /** A purchase still waiting when the activity is recreated shows its "please wait" dialog again. */
    @Test
    public void progressDialogRestoredOnRecreate() {
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
        controller.get().requestPurchase("pro");
        Dialog waiting = ShadowDialog.getLatestDialog();
        // recreate() destroys the activity and builds a new one from saved state, which must bring
        // up a new waiting dialog.
        controller.recreate();
        Dialog restored = ShadowDialog.getLatestDialog();
        assertNotSame(waiting, restored);
        assertTrue(restored instanceof ProgressDialog && restored.isShowing());
    }

    /** J4: the Market v2 activity can't connect, and a purchase reaches "Can't make purchases" with its Learn More link. */
    @Test
    public void marketActivityCannotPurchase() {
        MarketActivity activity = Robolectric.buildActivity(MarketActivity.class).setup().get();
        // Creating the activity already shows the cannot-connect dialog, since no Market service
        // answers under the test.
        assertEquals(InAppPurchaseActivity.Config.cannotConnectTitle, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        activity.requestPurchase("pro");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Can't make purchases", shadowOf(dialog).getTitle());
        // The negative button is the Learn More link; its click posts the start of a VIEW intent,
        // so the looper is idled before reading it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The link's query carries hl=en and dl=us, which matches the default English, United
        // States locale that Robolectric tests run under.
        assertTrue(help.getDataString().contains("hl=en") && help.getDataString().contains("dl=us"));
        // No purchase was confirmed, so the callback never recorded a product id.
        assertTrue(events.isEmpty());
    }
}
