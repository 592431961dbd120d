/*
 * Tests the store bridge through IapManager's static calls: openStore declares product types,
 * connects and queries prices, then each test calls the store and waits for the IapUtil script
 * that answers it. Billing answers come from BillingClient.answers, which Game.start resets; a
 * test overrides one method to return purchases built by paid, whose signature does not verify, so
 * no paid purchase here is delivered.
 */
package com.cocos.game.javascript.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.cocos.game.Game;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The store through IapManager's statics, on the unpaid store and on purchases a test makes. */
@RunWith(RobolectricTestRunner.class)
public class IapManagerTest {
    /**
     * GPA. followed by four dash-separated groups, the shape checkOrderId accepts.
     */
    private static final String ORDER = "GPA.3372-1234-5678-90123";

    /** Starts the app with the game's product types, connected and with the products queried. */
    private static void openStore() {
        Game.start(null);
        // Maps each product id to its type; the query below lists the same ids as id,type pairs,
        // with coin.199, declared consumable here, queried as inapp.
        IapManager.IapInitProduct("{\"coin.199\":\"consumable\",\"nopopupads\":\"inapp\",\"battlepass.299\":\"subs\"}");
        IapManager.IapConnectStore();
        Game.awaitScript("IapUtil.onStoreConnected();");
        IapManager.IapQueryPid("coin.199,inapp,nopopupads,inapp,battlepass.299,subs");
        Game.awaitScript("IapUtil.onStorePidQueryCompleted();");
    }

    /** A purchase as the store signs it; the signature can't pass the app's key check. */
    private static Purchase paid(String productId) {
        try {
            return new Purchase("{\"orderId\":\"" + ORDER + "\",\"productIds\":[\"" + productId + "\"],\"purchaseState\":1,"
                    + "\"purchaseTime\":1700000000000,\"purchaseToken\":\"token-" + productId + "\"}", "c2lnbmF0dXJl");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void unpaidStorePricesProductsAndCancelsThePurchase() {
        openStore();
        assertEquals("$1.99", IapManager.GetItemPrice("coin.199"));
        assertEquals("USD", IapManager.GetItemPriceCurrencyCode("coin.199"));
        // A subscription price is a JSON object of the monthly and the intro price; an unknown id
        // gives the empty string.
        assertEquals("{\"monthly\":\"$2.99\",\"intro\":\"$0.99\"}", IapManager.GetItemPrice("battlepass.299"));
        assertEquals("", IapManager.GetItemPrice("coin.799"));

        // BuyItem returns true on starting the flow, even though the default store then cancels
        // it.
        assertTrue(IapManager.BuyItem(1, "coin.199", "{}", null));
        Game.awaitScript("IapUtil.onPurchaseCancel();");
        assertEquals(1, Game.events("user_canceled").size());
        IapManager.QueryHistorySubscriptions("battlepass.299");
        // With no subscription in history, the token argument is empty.
        Game.awaitScript("IapUtil.onHistorySubscriptionsQuerySuccess('battlepass.299','');");
        IapManager.ResumePurchase("r1", "coin.199", "{}");
        Game.awaitScript("IapUtil.onResumePurchaseSuccess('r1','coin.199',false);");
        assertEquals("0.0", IapManager.GetTotalPaymentAmount());
    }

    @Test
    public void paidPurchaseFailsTheSignatureCheckAndIsNotDelivered() {
        openStore();
        BillingClient.answers = new BillingClient.Answers() {
            @Override
            public List<Purchase> purchase(ProductDetails product) {
                return List.of(paid(product.getProductId()));
            }
        };
        assertTrue(IapManager.BuyItem(2, "coin.199", "{}", null));
        // The purchase carries a valid order id but fails signature verification, which ends in
        // onPurchaseFail.
        Game.awaitScript("IapUtil.onPurchaseFail();");
        Game.settle();
        // Neither a success script nor the crack-user mark follows, since the order id itself
        // passes checkOrderId.
        assertTrue(Game.scripts().stream().noneMatch(s -> s.startsWith("IapUtil.onPurchaseSuccess") || s.equals("IapUtil.markCrackUser();")));
        assertEquals(ORDER, Game.events("onPurchasesUpdatedPurchased").get(0).optString("order_id"));
        // The purchased event above is logged with the order id before verification; no
        // verifyPurchaseSuccess event follows it.
        assertTrue(Game.events("verifyPurchaseSuccess").isEmpty());
        assertEquals("0.0", IapManager.GetTotalPaymentAmount());
    }

    @Test
    public void isItemBoughtAsksHistoryForConsumablesAndVerifiedPurchasesForOthers() {
        openStore();
        List<String> ownedTypes = new ArrayList<>();
        BillingClient.answers = new BillingClient.Answers() {
            @Override
            public List<Purchase> owned(String productType) {
                // Records which product types the manager asks owned purchases for.
                ownedTypes.add(productType);
                return List.of(paid("nopopupads"), paid("battlepass.299"));
            }

            @Override
            public List<PurchaseHistoryRecord> history(String productType) {
                try {
                    return List.of(new PurchaseHistoryRecord("{\"productIds\":[\"coin.199\"],\"purchaseToken\":\"t\"}", "c2ln"));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        };
        IapManager.IsItemBought("coin.199");
        // The consumable is found bought through its history record.
        Game.awaitScript("IapUtil.onPurchaseQuerySuccess('coin.199',true);");
        IapManager.IsItemBought("nopopupads");
        // Owned purchases fail the signature check, so inapp and subs items report false.
        Game.awaitScript("IapUtil.onPurchaseQuerySuccess('nopopupads',false);");
        IapManager.IsItemBought("battlepass.299");
        Game.awaitScript("IapUtil.onPurchaseQuerySuccess('battlepass.299',false);");
        // Owned purchases were asked once for inapp and once for subs, never for the consumable.
        assertEquals(List.of("inapp", "subs"), ownedTypes);
        IapManager.ResumePurchase("r2", "nopopupads", "{}");
        Game.awaitScript("IapUtil.onResumePurchaseSuccess('r2','nopopupads',false);");
    }

    @Test
    public void checkOrderIdWantsGpaAndThreeDashes() {
        Game.start(null);
        assertTrue(IapManager.getInstance().checkOrderId(ORDER));
        assertFalse(IapManager.getInstance().checkOrderId("GPA.3372-1234-5678"));
        assertFalse(IapManager.getInstance().checkOrderId("3372-1234-5678-90123"));
        Game.settle();
        // Each of the two malformed ids evaluates markCrackUser once; the valid one evaluates
        // none.
        assertEquals(2, Game.scripts().stream().filter("IapUtil.markCrackUser();"::equals).count());
    }
}
