/*
 * Bridges Google Play Billing to the game's script layer. Script code calls the public static
 * entry points, which forward to a lazily created singleton owning one BillingClient. Each
 * asynchronous result returns by queuing an IapUtil call on the game thread. BuyItem,
 * IsItemBought, ResumePurchase and the price getters read productTypeMap and productDetailsMap, so
 * IapInitProduct, IapConnectStore and IapQueryPid must have filled them first. Purchase updates
 * flow from the BillingClient into PurchaseUpdateListener and PurchaseProcessor, which call back
 * into checkOrderId, verifyPurchase and trackPurchaseEvent here. purchaseTrackData and
 * purchasePackId hold the state of the last launched purchase flow.
 */
package com.cocos.game.javascript.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.game.AppActivity;
import com.cocos.game.javascript.EventIdMap;
import com.cocos.game.javascript.analysis.RevenueTracker;
import com.cocos.game.javascript.analysis.ThinkingDataManager;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.Gson;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IapManager {

    /**
     * Log tag shared with the listener and runnable classes of this package.
     */
    static String TAG = "IapManager";
    private AppActivity app;
    //当前实例
    private static IapManager instance;
    //商品查询相关
    private HashMap<String, ProductDetails> productDetailsMap;
    /**
     * Maps each product id to a type string loaded by initProduct. The code compares values
     * against BillingClient.ProductType.SUBS and "consumable". Any other value is treated as a
     * one-time purchase that is acknowledged rather than consumed.
     */
    HashMap<String, String> productTypeMap;
    //google 购买类
    BillingClient billingClient;
    //重复请求
    private Boolean isPurchasing;
    //购买参数
    String purchaseTrackData;
    /**
     * Set together with purchaseTrackData only when a purchase flow launches. Success runnables
     * and listeners read both later, so a second launch before the first purchase completes
     * overwrites them.
     */
    int purchasePackId;

    /**
     * android内部方法调用
     */
    public static IapManager getInstance() {
        // The singleton is created and initialised on first use by any entry point.
        if (instance == null) {
            instance = new IapManager();
            instance.init();
        }
        return instance;
    }

    /**
     * IapManager.getInstance().init()
     */
    private void init() {
        // The activity is kept because launchBillingFlow needs it to show the purchase UI.
        app = AppActivity.getAppActivity();
        productDetailsMap = new HashMap<>();
        // Every result of launchBillingFlow arrives in this listener, which hands PURCHASED
        // entries to PurchaseProcessor.
        PurchasesUpdatedListener purchasesUpdateListener = new PurchaseUpdateListener(this);
        // Pending purchases are enabled, but PurchaseUpdateListener processes only entries already
        // in the PURCHASED state.
        billingClient = BillingClient
                .newBuilder(app)
                .setListener(purchasesUpdateListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * IapManager.getInstance().initProduct(json)
     */
    private void initProduct(String json) {
        Gson gson = new Gson();
        // Gson parses the JSON object into a raw HashMap, e.g.
        // {"gem_pack":"consumable","vip":"subs"} maps gem_pack to consumable. Each call replaces
        // the whole map.
        productTypeMap = gson.fromJson(json, HashMap.class);
    }

    /**
     * IapManager.getInstance().connectStore()
     */
    private void connectStore() {
        // The connection outcome is reported only through script callbacks. A disconnect is just
        // reported to IapUtil.onStoreDisconnected, and reconnecting means calling IapConnectStore
        // again.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The billing callback thread does not touch the script engine directly; each
                // result is queued with runOnGameThread.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("IapUtil.onStoreConnected();");
                        }
                    });
                    Log.d(TAG, "IapUtil.onStoreConnected");
                } else {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            // The response code and debug message are embedded as single-quoted
                            // string arguments.
                            CocosJavascriptJavaBridge.evalString("IapUtil.onStoreConnectFailed('" + billingResult.getResponseCode() + "','" + billingResult.getDebugMessage() + "');");
                        }
                    });
                    Log.d(TAG, "IapUtil.onStoreConnectFailed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("IapUtil.onStoreDisconnected();");
                    }
                });
                Log.d(TAG, "IapUtil.onStoreDisconnected");
            }
        });
    }

    /**
     * IapManager.getInstance().queryPid()
     */
    private void queryPid(String productIds) {
        // Input is a flat comma-separated list of id,type pairs. For example, "a,inapp,b,subs"
        // yields product a as inapp and b as subs. With an odd count such as five entries, 5 / 2 =
        // 2 pairs are built and the last id is dropped.
        String[] productIdArr = productIds.split(",");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (int i = 0; i < productIdArr.length / 2; i++) {
            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
            productList.add(builder.setProductId(productIdArr[i * 2]).setProductType(productIdArr[i * 2 + 1]).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        // Results arrive asynchronously. Until the OK callback fills the map, BuyItem returns
        // false and the price getters return an empty string for these ids.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (ProductDetails productDetails : list) {
                        // An id already in the map keeps its earlier details; repeated queries
                        // only add ids not seen before.
                        if (!productDetailsMap.containsKey(productDetails.getProductId())) {
                            productDetailsMap.put(productDetails.getProductId(), productDetails);
                        }
                    }
                    // Completion carries no data. The details are read afterwards through
                    // GetItemPrice, GetItemPriceCurrencyCode and BuyItem.
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("IapUtil.onStorePidQueryCompleted();");
                        }
                    });
                    Log.d(TAG, "IapUtil.onStorePidQueryCompleted");
                } else {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure nothing is added to the map, and the script receives the
                            // code and debug message.
                            CocosJavascriptJavaBridge.evalString("IapUtil.onStorePidQueryFailed('" + billingResult.getResponseCode() + "','" + billingResult.getDebugMessage() + "');");
                        }
                    });
                    Log.d(TAG, "IapUtil.onStorePidQueryFailed " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * IapManager.getInstance().startPurchaseProcess()
     */
    private boolean startPurchaseProcess(int packId, String productId, String trackData, String offerId) {
        // Returns false before any billing call if queryPid has not loaded details for this id.
        ProductDetails productDetails = productDetailsMap.get(productId);
        if (productDetails == null) {
            return false;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // The id must also be in productTypeMap, otherwise get returns null and the equals call
        // throws.
        if (productTypeMap.get(productId).equals(BillingClient.ProductType.SUBS)) {
            // The first offer's token is the default. The loop switches to the offer whose offer
            // id, or base plan id when the offer id is null, equals offerId. Example: with offers
            // [base plan "monthly" with no offer id, offer "intro"], offerId "intro" selects the
            // second token. An unmatched offerId keeps the first.
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {
                if (offerId.equals(offerDetails.getOfferId() != null ? offerDetails.getOfferId() : offerDetails.getBasePlanId())) {
                    offerToken = offerDetails.getOfferToken();
                    break;
                }
            }
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build());
        } else {
            // One-time products need no offer token; only the product details are passed.
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        // launchBillingFlow only opens the purchase UI. The outcome arrives later in
        // PurchaseUpdateListener, so an OK here does not mean the user paid.
        BillingResult billingResult = billingClient.launchBillingFlow(app, billingFlowParams);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Stored only after a successful launch. A failed launch leaves the previous flow's
            // track data and pack id in place.
            this.purchaseTrackData = trackData;
            this.purchasePackId = packId;
            return true;
        } else {
            Log.d(TAG, "startPurchaseProcess fail:" + billingResult.getResponseCode() + ',' + billingResult.getDebugMessage());
            return false;
        }
    }

    /**
     * IapManager.getInstance().queryConsumablePurchased()
     */
    private void queryConsumablePurchased(String productId) {
        // Searches INAPP purchase history rather than current purchases. History records have no
        // purchase state or signature, so any record containing the id counts as bought, without
        // verification.
        QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchaseHistoryAsync(params, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    boolean ret = false;
                    for (PurchaseHistoryRecord purchase : list) {
                        // Each matching record queues its own true callback, so several past
                        // purchases of one id produce several onPurchaseQuerySuccess calls. The
                        // false callback below is sent once, only when none matched.
                        if (purchase.getProducts().contains(productId)) {
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseQuerySuccess('" + productId + "',true);");
                                }
                            });
                            Log.d(TAG, "queryConsumablePurchased success, purchased true");
                            ret = true;
                        }
                    }
                    if (!ret) {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseQuerySuccess('" + productId + "',false);");
                            }
                        });
                        Log.d(TAG, "queryConsumablePurchased success, purchased false");
                    }
                } else {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a failed query only the product id is sent; the response code is
                            // logged but not passed to the script.
                            CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseQueryFail('" + productId + "');");
                        }
                    });
                    Log.d(TAG, "queryConsumablePurchased fail:" + billingResult.getResponseCode() + ',' + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * IapManager.getInstance().queryNonConsumablePurchased()
     */
    private void queryNonConsumablePurchased(String productId) {
        // Uses SUBS only when the map says SUBS, otherwise INAPP; an id missing from
        // productTypeMap makes this line throw.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productTypeMap.get(productId).equals(BillingClient.ProductType.SUBS) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    boolean ret = false;
                    for (Purchase purchase : list) {
                        // A purchase counts only if it contains the id, is in the PURCHASED state
                        // and its signature verifies. Each such purchase sends a true callback
                        // with its order id and purchase time in epoch milliseconds.
                        if (purchase.getProducts().contains(productId) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                                CocosHelper.runOnGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseQuerySuccess('" + productId + "',true,'" + purchase.getOrderId() + "','" + purchase.getPurchaseTime() + "');");
                                    }
                                });
                                Log.d(TAG, "queryNonConsumablePurchased success, purchased true");
                                ret = true;
                            }
                        }
                    }
                    // A purchase that matched but failed verification also ends here, so it is
                    // reported as not bought.
                    if (!ret) {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseQuerySuccess('" + productId + "',false);");
                            }
                        });
                        Log.d(TAG, "queryNonConsumablePurchased success, purchased false");
                    }
                } else {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("IapUtil.onPurchaseQueryFail('" + productId + "');");
                        }
                    });
                    Log.d(TAG, "queryNonConsumablePurchased fail:" + billingResult.getResponseCode() + ',' + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * IapManager.getInstance().resumePurchase()
     */
    private void resumePurchase(String requestId, String productId, String trackData) {
        // Finds owned purchases of the requested product that are still unfinished, then consumes
        // or acknowledges each verified one. requestId is passed back in success callbacks but not
        // in the failure callbacks.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productTypeMap.get(productId).equals(BillingClient.ProductType.SUBS) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    boolean ret = false;
                    for (Purchase purchase : list) {
                        // checkOrderId runs on every returned purchase, not just the requested
                        // product, and its result is ignored. A failing id only triggers
                        // IapUtil.markCrackUser.
                        checkOrderId(purchase.getOrderId());
                        if (purchase.getProducts().contains(productId) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                                Log.d(TAG, "IapManager resumePurchase 收据验证通过: " + productId);
                                // The type is looked up by the purchase's first product, which is
                                // productId when the purchase holds a single product.
                                if (productTypeMap.get(purchase.getProducts().get(0)).equals("consumable")) {
                                    // 消耗型商品：consume
                                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                    // Consuming removes the purchase from future
                                    // queryPurchasesAsync results, so a later resume will not
                                    // report it again.
                                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                Log.d(TAG, "IapManager resumePurchase onConsumeResponse OK: " + productId);
                                                CocosHelper.runOnGameThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        CocosJavascriptJavaBridge.evalString("IapUtil.onResumePurchaseSuccess('" + requestId + "','" + productId + "',true,'" + purchase.getOrderId() + "');");
                                                    }
                                                });
                                                // Revenue is tracked with the trackData passed to
                                                // resumePurchase, not the stored purchaseTrackData.
                                                getInstance().trackPurchaseEvent(purchase.getProducts().get(0), purchase.getOrderId(), trackData);
                                            } else {
                                                Log.d(TAG, "IapManager resumePurchase onConsumeResponse ERROR: " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                                                CocosHelper.runOnGameThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The failure callback carries only the product id,
                                                        // without requestId or response code.
                                                        CocosJavascriptJavaBridge.evalString("IapUtil.onResumePurchaseFail('" + productId + "');");
                                                    }
                                                });
                                            }
                                        }
                                    };
                                    billingClient.consumeAsync(consumeParams, listener);
                                } else {
                                    // 其他商品：未确认时acknowledge
                                    if (!purchase.isAcknowledged()) {
                                        // Acknowledgement applies to every type other than
                                        // "consumable", including subscriptions.
                                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    CocosHelper.runOnGameThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            CocosJavascriptJavaBridge.evalString("IapUtil.onResumePurchaseSuccess('" + requestId + "','" + productId + "',true,'" + purchase.getOrderId() + "');");
                                                        }
                                                    });
                                                    Log.d(TAG, "resumePurchase success, purchased true: " + productId);
                                                    getInstance().trackPurchaseEvent(purchase.getProducts().get(0), purchase.getOrderId(), trackData);
                                                } else {
                                                    Log.d(TAG, "IapManager resumePurchase onAcknowledgePurchaseResponse ERROR: " + billingResult.getResponseCode() + billingResult.getDebugMessage());
                                                    CocosHelper.runOnGameThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            CocosJavascriptJavaBridge.evalString("IapUtil.onResumePurchaseFail('" + productId + "');");
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } else {
                                        // A verified purchase that is already acknowledged is
                                        // reported as a resume failure. ret still becomes true
                                        // below, so no false success follows for it.
                                        Log.d(TAG, "IapManager resumePurchase isAcknowledged: " + productId);
                                        CocosHelper.runOnGameThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CocosJavascriptJavaBridge.evalString("IapUtil.onResumePurchaseFail('" + productId + "');");
                                            }
                                        });
                                    }
                                }
                                // Set for every verified match, whatever the consume or
                                // acknowledge outcome, since those results arrive later. The false
                                // success below is sent only when nothing matched or verified.
                                ret = true;
                            }
                        }
                    }
                    if (!ret) {
                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString("IapUtil.onResumePurchaseSuccess('" + requestId + "','" + productId + "',false);");
                            }
                        });
                        Log.d(TAG, "resumePurchase success, purchased false: " + productId);
                    }
                } else {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("IapUtil.onResumePurchaseFail('" + productId + "');");
                        }
                    });
                    Log.d(TAG, "resumePurchase fail:" + billingResult.getResponseCode() + ',' + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * IapManager.getInstance().queryHistorySubscriptions()
     */
    private void queryHistorySubscriptions(String productId) {
        // Reads SUBS purchase history, which includes records for subscriptions that are no longer
        // active.
        QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchaseHistoryAsync(params, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // When no record contains the id, the token keeps this initial value and the
                    // success callback is still sent.
                    String token = "";
                    for (PurchaseHistoryRecord purchase : list) {
                        if (purchase.getProducts().contains(productId)) {
                            // Only the first matching record's token is used.
                            token = purchase.getPurchaseToken();
                            break;
                        }
                    }
                    // A final copy is needed because the anonymous Runnable can capture only
                    // effectively final locals.
                    final String finalToken = token;
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("IapUtil.onHistorySubscriptionsQuerySuccess('" + productId + "','" + finalToken + "');");
                        }
                    });
                    Log.d(TAG, "queryHistorySubscriptions success");
                } else {
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString("IapUtil.onHistorySubscriptionsQueryFail('" + productId + "');");
                        }
                    });
                    Log.d(TAG, "queryHistorySubscriptions fail:" + billingResult.getResponseCode() + ',' + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * IapManager.getInstance().checkOrderId()
     */
    final boolean checkOrderId(String orderId) {
        // Counts hyphens. An id passes only if it contains "GPA" and has exactly three hyphens:
        // GPA.1234-5678-9012-34567 passes, while an id with two or four hyphens fails.
        char[] orderidchars = orderId.toCharArray();
        int index = 0;
        for (char c : orderidchars) {
            if (c == '-') index++;
        }
        if (orderId.contains("GPA") && index == 3) {
            Log.d(TAG, "checkOrderId true: " + orderId);
            return true;
        } else {
            Log.d(TAG, "checkOrderId false: " + orderId);
            // A failing id also queues IapUtil.markCrackUser on the game thread. Each caller
            // decides what to do with the false result.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString("IapUtil.markCrackUser();");
                }
            });
            return false;
        }
    }

    /**
     * IapManager.getInstance().trackPurchaseEvent()
     */
    final void trackPurchaseEvent(String productId, String orderId, String trackData) {
        //收入埋点
        try {
            // Ids that fail checkOrderId are not tracked at all. Any exception inside, such as a
            // missing map entry, is caught and sent to ThinkingDataManager instead of propagating
            // to the billing callback.
            if (!checkOrderId(orderId)) return;
            AdjustEvent event = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
            String productType = productTypeMap.get(productId);
            ProductDetails productDetail = productDetailsMap.get(productId);
            // An id missing from productTypeMap makes productType null, so this equals call throws
            // into the catch below.
            if (productType.equals(BillingClient.ProductType.SUBS)) {
                // Subscription revenue comes from the first pricing phase of the first offer,
                // converted from micros: 4990000 micros / 1000000.0 = 4.99.
                Log.d(TAG, "IapManager trackPurchaseEvent: " + productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000.0d + " " + productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                event.setRevenue(productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000.0d, productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
            } else {
                // Any non-SUBS type, including "consumable", is reported to ThinkingDataManager as
                // INAPP.
                productType = BillingClient.ProductType.INAPP;
                Log.d(TAG, "IapManager trackPurchaseEvent: " + productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0d + " " + productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                event.setRevenue(productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0d, productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            }
            // The order id is attached to the Adjust event along with the revenue set above.
            event.setOrderId(orderId);
            Adjust.trackEvent(event);
            // This amount comes from EventIdMap.productPriceMap, not the store price above. An id
            // missing there throws and skips the ThinkingData purchase record, though the Adjust
            // event has already been sent.
            RevenueTracker.getInstance().trackRevenue(EventIdMap.productPriceMap.get(productId).doubleValue(), false);
            ThinkingDataManager.getInstance().trackPurchase(orderId, trackData, productType);
        } catch (Exception e) {
            ThinkingDataManager.getInstance().trackException("trackPurchaseEvent", e);
        }
    }

    /**
     * IapManager.getInstance().verifyPurchase()
     */
    final boolean verifyPurchase(String data, String signature) {
        // Stays false if anything below throws, such as an undecodable key or signature, so an
        // exception is treated as a failed check.
        boolean verifyResult = false;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            String publicKeyStr = "YOUR_BASE64_LICENSE_PUBLIC_KEY";
            // The Base64 text must decode to an X.509 encoded RSA public key for generatePublic to
            // succeed.
            byte[] publicKeyBytes = Base64.decode(publicKeyStr.getBytes(), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            // The signature must be SHA1withRSA over the exact bytes of the purchase JSON;
            // getBytes uses the platform default charset, UTF-8 on Android.
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            signatureAlgorithm.update(data.getBytes());
            // The signature string is Base64 decoded before verification; a null signature throws
            // and yields false.
            if (!signatureAlgorithm.verify(Base64.decode(signature.getBytes(), Base64.DEFAULT))) {
                verifyResult = false;
            } else {
                verifyResult = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "verifyPurchase: 收据签名验证未通过");
        }
        return verifyResult;
    }

    public static String GetItemPrice(String productId) {
        // Returns an empty string while details for the id are not loaded.
        if (getInstance().productDetailsMap == null || !getInstance().productDetailsMap.containsKey(productId)) {
            return "";
        }
        // For subscriptions, returns a JSON object keyed by offer id, or base plan id when there
        // is none, holding each offer's first-phase formatted price, e.g.
        // {"monthly":"$4.99","intro":"$0.99"}. Other types return the one-time formatted price
        // string.
        if (getInstance().productTypeMap.get(productId).equals(BillingClient.ProductType.SUBS)) {
            JSONObject ret = new JSONObject();
            List<ProductDetails.SubscriptionOfferDetails> listDetails = getInstance().productDetailsMap.get(productId).getSubscriptionOfferDetails();
            for (ProductDetails.SubscriptionOfferDetails details : listDetails) {
                try {
                    // A key shared by two offers keeps the later one's price, since put replaces
                    // the value.
                    ret.put(details.getOfferId() != null ? details.getOfferId() : details.getBasePlanId(), details.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return ret.toString();
        } else {
            return getInstance().productDetailsMap.get(productId).getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
    }

    /**
     * 获取商品价格的货币代码
     */
    public static String GetItemPriceCurrencyCode(String productId) {
        if (getInstance().productDetailsMap == null || !getInstance().productDetailsMap.containsKey(productId)) {
            return "";
        }
        if (getInstance().productTypeMap.get(productId).equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> listDetails = getInstance().productDetailsMap.get(productId).getSubscriptionOfferDetails();
            // Uses the first offer's first phase, the same phase trackPurchaseEvent reports as
            // subscription revenue.
            return listDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
        } else {
            return getInstance().productDetailsMap.get(productId).getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
    }

    /**
     * 获取总商城支付总金额
     */
    public static String GetTotalPaymentAmount() {
        try {
            // Returns the stored float as text: 12.5 gives "12.5", an absent key gives "0.0", and
            // "0" is returned only if reading throws.
            SharedPreferences preferences = AppActivity.getAppActivity().getSharedPreferences("iap_purchase", Context.MODE_PRIVATE);
            return String.valueOf(preferences.getFloat("paymentAmount", 0f));
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }

    public static boolean BuyItem(int packId, String productId, String trackData, String offerId) {
        // Returns false when details are missing or the launch fails. true only means the purchase
        // UI opened; the result comes through PurchaseUpdateListener.
        return getInstance().startPurchaseProcess(packId, productId, trackData, offerId);
    }

    public static void IapConnectStore() {
        // Connection results come back later through the IapUtil store callbacks.
        getInstance().connectStore();
    }

    public static void IapQueryPid(String pid) {
        // The argument uses the id,type pair format that queryPid parses.
        getInstance().queryPid(pid);
    }

    public static void IapInitProduct(String json) {
        // Should run before any call that reads productTypeMap, since those calls throw while the
        // map is unset.
        getInstance().initProduct(json);
    }

    public static void IsItemBought(String productId) {
        // Consumables are checked in purchase history, everything else in current purchases with
        // signature verification.
        if (getInstance().productTypeMap.get(productId).equals("consumable")) {
            getInstance().queryConsumablePurchased(productId);
        } else {
            getInstance().queryNonConsumablePurchased(productId);
        }
    }

    public static void QueryHistorySubscriptions(String productId) {
        // Returns at once; the token or failure comes back through the IapUtil history callbacks.
        getInstance().queryHistorySubscriptions(productId);
    }

    public static void ResumePurchase(String requestId, String productId, String trackData) {
        // Consumes or acknowledges matching unfinished purchases and reports each through
        // onResumePurchaseSuccess or onResumePurchaseFail.
        getInstance().resumePurchase(requestId, productId, trackData);
    }
}
