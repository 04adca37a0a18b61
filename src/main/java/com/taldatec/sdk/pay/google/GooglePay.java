/*
 * Wraps the Play Billing client in one shared instance that connects to billing, asks a server for
 * a pre-order before each purchase, reports every bought item to a server before consuming it, and
 * looks up product details. init must run first, because it sets the activity, config, preferences
 * and billing client that every later call reads. A successful connection at once runs
 * refreshPurchasesAsync to settle purchases left over from earlier sessions. Purchase results
 * arrive in onPurchasesUpdated, pass through processPurchaseList and consumePurchase, and end in
 * callBack, which sends them to the pay listener or the consume listener according to the
 * isRefresh flag. Each listener field holds one waiting caller and is cleared after its first
 * callback, so a newer call replaces an older one that is still in flight.
 */
package com.taldatec.sdk.pay.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.taldatec.http.Config;
import com.taldatec.http.HttpListener;
import com.taldatec.http.HttpUtils;
import com.taldatec.sdk.pay.google.listener.LKConsumeListener;
import com.taldatec.sdk.pay.google.listener.LKPayInitListener;
import com.taldatec.sdk.pay.google.listener.LKPayListener;
import com.taldatec.sdk.pay.google.listener.LKQueryProductsListener;
import com.taldatec.sdk.pay.google.utils.RSAEncrypt;
import com.taldatec.sdk.pay.google.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * Google支付
 */
public class GooglePay implements PurchasesUpdatedListener {

    private static final String TAG = "lk_google_pay";
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * reference to a half-built object.
     */
    private static volatile GooglePay INSTANCE;
    /**
     * Preferences file named "spf", created by init; its "orderId" key holds the order whose
     * server report is in progress, and it is null until init has run.
     */
    private SharedPreferences mSpf;
    /**
     * Activity set by init; buyProduct launches the billing flow on this one, while the activity
     * passed to purchase is used only for the progress dialog and the UI-thread post.
     */
    private Activity activity;
    /**
     * Rebuilt on every init call; each billing method checks isReady first and reports -1010 when
     * the client is missing or not connected.
     */
    BillingClient billingClient;
    /**
     * Cache of SkuDetails keyed by product id, filled on the first successful lookup in purchase
     * so that repeat purchases skip the query; init and ITEM_ALREADY_OWNED clear it, and
     * ITEM_UNAVAILABLE removes the affected entries.
     */
    Map<String, SkuDetails> skuDetailsDataMap = new HashMap<>();
    /**
     * Created on the main thread by showProgress and dismissed by callBack whenever any result is
     * reported.
     */
    private ProgressDialog progressDialog = null;
    private String progressShow = "";
    /**
     * One-shot listeners: each is set when its public method starts and nulled after its first
     * callback, so later results for the same call are dropped.
     */
    private LKPayInitListener lKPayInitListener;
    private LKPayListener lKPayListener;
    private LKConsumeListener lKConsumeListener;
    private PayConfig payConfig;
    private LKQueryProductsListener lKQueryProductsListener;

    private GooglePay() {

    }

    /**
     * Checks twice, outside and inside the class lock, so that only the first caller constructs
     * the instance and later calls skip the lock.
     */
    public static GooglePay getInstance() {
        if (INSTANCE == null) {
            synchronized (GooglePay.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GooglePay();
                }
            }
        }
        return INSTANCE;
    }

    /*********************************************初始化******************************************************/
    /**
     * 初始化
     *
     * @param payConfig 支付配置
     */
    public void init(final Activity activity, PayConfig payConfig, LKPayInitListener listener) {
        Log.d(TAG, "initGooglePlay......");
        this.lKPayInitListener = listener;
        this.activity = activity;
        this.payConfig = payConfig;
        // Private preferences file that setOrderID writes, used to skip a purchase whose server
        // report is still running.
        mSpf = activity.getSharedPreferences("spf", Context.MODE_PRIVATE);
        // A new client starts from an empty product cache, so no details from an earlier
        // connection are reused.
        skuDetailsDataMap.clear();
        // Sets up the HTTP helper with the application context, which lives longer than the
        // activity, before any pre-order or consume request is sent.
        HttpUtils.init(activity.getApplication(), Config.Channel.CHINA);
        try {
            // Registers this object as the purchase listener, so every launchBillingFlow outcome
            // returns through onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
            // A freshly built client is not yet connected, so in practice this branch runs on each
            // init.
            if (!billingClient.isReady()) {
                Log.d(TAG, "billingClient: Start connection......");
                //谷歌内购
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        // callBackInit clears its listener after the first call, so a disconnect
                        // that follows a successful setup reaches no caller and is only logged.
                        callBackInit(2, -1004, PayResult.getResultMessage(-1004));
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        String message = billingResult.getDebugMessage();
                        Log.d(TAG, "onBillingSetupFinished：" + responseCode + " " + message);
                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.OK:
                                // Reports success before the refresh starts; the refresh is given
                                // a null listener, so its own results are only logged unless a
                                // consume listener is still held from an earlier call.
                                callBackInit(1, 0, PayResult.getResultMessage(0));
                                refreshPurchasesAsync(activity, null);
                                break;
                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                callBackInit(2, -1003, PayResult.getResultMessage(-1003) + " " + responseCode + " " + message);
                                // Also sends the setup failure through callBack with isRefresh
                                // true, so a consume listener left waiting from an earlier
                                // refreshPurchasesAsync call hears about it too.
                                callBack(2, -1003, PayResult.getResultMessage(-1003) + " " + responseCode + " " + message, true);
                                break;
                            default:
                                // Any other setup code is reported with code -1001 and the raw
                                // billing code and message, for example "3 Billing unavailable".
                                callBackInit(2, -1001, responseCode + " " + message);
                                break;
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Covers exceptions thrown while building the client or starting the connection; the
            // message becomes the failure text.
            callBackInit(2, -1001, e.getMessage());
        }
    }

    /**
     * type 1 calls onSuccess and any other value calls onFailed; the listener is nulled
     * afterwards, so init reports at most one result.
     */
    private void callBackInit(int type, int code, String msg) {
        if (StringUtils.isNotNull(lKPayInitListener)) {
            if (type == 1) {
                Log.i(TAG, msg);
                lKPayInitListener.onSuccess(code, msg);
            } else {
                Log.e(TAG, msg);
                lKPayInitListener.onFailed(code, msg);
            }
            lKPayInitListener = null;
        }
    }


    /*********************************************购买流程******************************************************/
    /**
     * 调用支付
     */
    public void purchase(final Activity activity, final PayData data, String progress_show, LKPayListener listener) {
        // Logs whether the call came on the main thread; the pre-order request is posted to the UI
        // thread further down either way.
        Log.d(TAG, "--------------:" + (Looper.myLooper() == Looper.getMainLooper()));
        this.lKPayListener = listener;
        Log.d(TAG, "purchase start......");
        // Only the exact string "true" shows the dialog; every later exit goes through callBack,
        // which dismisses it again.
        if (progress_show.equals("true")) {
            showProgress(activity);
        }
        if (StringUtils.isNull(billingClient) || !billingClient.isReady()) {
            callBack(2, -1010, PayResult.getResultMessage(-1010), false);
            return;
        }
        //检查商品类型是否inapp或subs
        if (checkSkuTypeError(data.getSkuType())) {
            callBack(2, -1023, "skutype not match inapp or subs", false);
            return;
        }
        //获取预下单
        final Map<String, String> prePayParams = getPrePayRequestMap(data);
        if (StringUtils.isNull(prePayParams)) {
            callBack(2, -1011, PayResult.getResultMessage(-1011), false);
            return;
        }
        //在主线程发起预下单请求
        Log.d(TAG, "purchase prepay " + payConfig.getPrePayUrl() + " " + prePayParams.toString());
        // The pre-order is posted from the UI thread, and the billing flow starts inside its
        // success handler, so the server must return a payment id before the purchase screen can
        // open.
        activity.runOnUiThread(() -> HttpUtils.post(payConfig.getPrePayUrl(), prePayParams, new HttpListener() {
            @Override
            public void onSuccess(JSONObject result) {
                String payMentId = result.optString("payMentId");
                if (TextUtils.isEmpty(payMentId)) {
                    callBack(2, -1012, PayResult.getResultMessage(-1012) + " " + (result == null ? "" : result.toString()), false);
                } else {
                    Log.d(TAG, "purchase google pay:" + data.getProductId() + " " + payMentId);
                    //调起支付
                    SkuDetails skuDetails = skuDetailsDataMap.get(data.getProductId());
                    //本地有支付产品信息
                    if (!StringUtils.isNull(skuDetails)) {
                        Log.d(TAG, "purchase querySkuDetails by skuDetailsDataMap");
                        buyProduct(skuDetails, payMentId);
                        //查询支付产品信息
                    } else {
                        List<String> skuList = new ArrayList<>();
                        skuList.add(data.getProductId());
                        Log.d(TAG, "purchase querySkuDetails by Async");
                        // Queries only the one requested product id, with the type the caller
                        // gave.
                        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(data.getSkuType()).build(), (billingResult, skuDetailsList) -> {
                            if (StringUtils.isNull(billingResult)) {
                                callBack(2, -1014, PayResult.getResultMessage(-1014), false);
                                return;
                            }
                            int responseCode = billingResult.getResponseCode();
                            String debugMessage = billingResult.getDebugMessage();
                            // When the library gives no debug text, the code is turned into
                            // readable text by getResponseText.
                            if (StringUtils.isEmpty(debugMessage)) {
                                debugMessage = getResponseText(responseCode);
                            }
                            Log.d(TAG, "purchase querySkuDetailsAsync response: " + responseCode + " " + debugMessage);
                            switch (responseCode) {
                                case BillingClient.BillingResponseCode.OK:
                                    // An OK response with no products means the id is unknown for
                                    // this type, reported as -1015.
                                    if (StringUtils.isEmpty(skuDetailsList)) {
                                        callBack(2, -1015, PayResult.getResultMessage(-1015), false);
                                        return;
                                    }
                                    String productId = data.getProductId();
                                    // Each returned entry is compared with the requested id: a
                                    // match is cached the first time and bought, and any other
                                    // entry reports -1016 through callBack.
                                    for (SkuDetails details : skuDetailsList) {
                                        if (productId.equals(details.getSku())) {
                                            if (!skuDetailsDataMap.containsKey(productId)) {
                                                skuDetailsDataMap.put(data.getProductId(), details);
                                            }
                                            buyProduct(details, payMentId);
                                        } else {
                                            callBack(2, -1016, PayResult.getResultMessage(-1016), false);
                                        }
                                    }
                                    break;
                                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                    // An unavailable product is evicted from the cache, so the
                                    // next attempt queries again instead of reusing stale details.
                                    if (StringUtils.isNotEmpty(skuDetailsList)) {
                                        for (SkuDetails details : skuDetailsList) {
                                            if (skuDetailsDataMap.containsKey(details.getSku())) {
                                                skuDetailsDataMap.remove(details.getSku());
                                            }
                                        }
                                    }
                                    callBack(2, -1017, responseCode + " " + debugMessage, false);
                                    break;
                                default:
                                    callBack(2, -1017, responseCode + " " + debugMessage, false);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // A network or server failure of the pre-order comes back as -1013 with the HTTP
                // code and message.
                callBack(2, -1013, PayResult.getResultMessage(-1013) + " " + code + " " + error, false);
            }
        }));
    }

    final void buyProduct(SkuDetails skuDetails, String payMentId) {
        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(payMentId)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        Log.d(TAG, "purchase BillingResponse " + billingResult.getResponseCode() + " " + getResponseText(billingResult.getResponseCode()));
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            callBack(2, -1018, PayResult.getResultMessage(-1018), false);
        }
    }

    /**
     * 购买结果回调
     *
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Results of flows started by buyProduct all go to the pay listener, because every branch
        // passes isRefresh false.
        if (StringUtils.isNull(billingResult)) {
            callBack(2, -1019, PayResult.getResultMessage(-1019), false);
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (StringUtils.isEmpty(debugMessage)) {
            debugMessage = getResponseText(responseCode);
        }
        Log.d(TAG, String.format("purchase PurchasesUpdated: %s %s", responseCode, debugMessage));
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // A successful flow with purchases goes on to the server report and then
                // consumption; OK with an empty list is reported as -1020.
                if (StringUtils.isNotEmpty(purchases)) {
                    processPurchaseList(purchases, false);
                } else {
                    callBack(2, -1020, PayResult.getResultMessage(-1020), false);
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Clearing the whole cache makes the next purchase query fresh details after an
                // already-owned response.
                skuDetailsDataMap.clear();
                callBack(2, -1021, responseCode + " " + debugMessage, false);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // A cancel is sent with result 2, so it reaches onFailed with code -1022; callBack
                // calls onCancel only for result 3.
                callBack(2, -1022, PayResult.getResultMessage(-1022), false);
                break;
            default:
                callBack(2, -1023, PayResult.getResultMessage(-1023) + " " + responseCode + " " + debugMessage, false);
                break;
        }
    }

    /**
     * 处理购买
     *
     * @param purchases
     * @param isRefresh
     */
    private void processPurchaseList(List<Purchase> purchases, final boolean isRefresh) {
        // For each purchase, reads orderId from the purchase's original JSON and compares it with
        // the stored id. A match means that order's report is still in progress, and break stops
        // the whole loop: with "A" stored and purchases [A, B], neither is sent in this call.
        // Otherwise the id is stored, and the JSON, signature, game id and channel id are posted
        // to the consume URL. On a server reply with result "1" the purchase is consumed; on
        // failure -1024 is reported. A missing orderId makes getString throw, which the catch
        // reports as -1024.
        Log.d(TAG, "processPurchaseList " + purchases.size() + " purchase(s)");
        try {
            for (Purchase purchase : purchases) {
                JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                final String orderId = jsonObject.getString("orderId");
                if (orderId.equals(mSpf.getString("orderId", ""))) {
                    Log.i(TAG, "processPurchaseList :订单重复" + orderId);
                    break;
                } else {
                    // Saved before the request starts, so a second delivery of the same purchase
                    // during the request is skipped.
                    setOrderID(orderId);
                    Log.d(TAG, "processPurchaseList payMentId " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
                    Map<String, String> params = new HashMap<>();
                    params.put("json", purchase.getOriginalJson());
                    params.put("sign", purchase.getSignature());
                    params.put("cpGameId", payConfig.getGameId());
                    params.put("cpId", payConfig.getChannelId());
                    Log.d(TAG, "purchase consume " + payConfig.getConsumeUrl() + " " + params.toString());
                    HttpUtils.post(payConfig.getConsumeUrl(), params, new HttpListener() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            // The stored id is cleared whatever the reply says, so a later refresh
                            // can send this order again if it was not consumed.
                            setOrderID("");
                            Log.i(TAG, "purchase consume success");
                            if (TextUtils.equals(json.optString("result"), "1")) {
                                consumePurchase(purchase, isRefresh);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            setOrderID("");
                            callBack(2, -1024, PayResult.getResultMessage(-1024) + " " + code + " " + msg, isRefresh);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Clears the stored id so a failure in parsing or posting does not block the next
            // attempt for that order.
            setOrderID("");
            callBack(2, -1024, PayResult.getResultMessage(-1024) + " " + e.getMessage(), isRefresh);
        }
    }

    /**
     * 消耗商品
     *
     * @param purchase
     * @param isRefresh
     */
    private void consumePurchase(Purchase purchase, final boolean isRefresh) {
        // Consumption runs only after the server has accepted the purchase. For a new purchase, a
        // consume error is still reported as success with code 0 and an empty message; during a
        // refresh it is reported as -1025. A successful consume reports the purchase's product id
        // list as text, for example "[coin_100]".
        if (StringUtils.isNotNull(billingClient) && billingClient.isReady()) {
            Log.i(TAG, "purchaseToken:" + purchase.getOriginalJson());
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                if (StringUtils.isEmpty(debugMessage)) {
                    debugMessage = getResponseText(responseCode);
                }
                Log.i(TAG, "consumePurchase: " + responseCode + " " + debugMessage);
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        callBack(1, 0, purchase.getSkus().toString(), isRefresh);
                        return;
                    default:
                        if (isRefresh) {
                            callBack(2, -1025, debugMessage, isRefresh);
                        } else {
                            callBack(1, 0, "", isRefresh);
                        }
                }
            };
            // The result arrives in the listener above, which ends the flow by calling callBack.
            billingClient.consumeAsync(consumeParams, listener);
        } else {
            callBack(2, -1010, PayResult.getResultMessage(-1010), isRefresh);
        }
    }

    /**
     * 查询需要消耗的商品
     */
    @SuppressWarnings("Duplicates")
    public void refreshPurchasesAsync(Activity activity, LKConsumeListener listener) {
        Log.d(TAG, "--------------:" + (Looper.myLooper() == Looper.getMainLooper()));
        this.lKConsumeListener = listener;
        Log.d(TAG, "refreshPurchasesAsync start...... ");
        if (StringUtils.isNotNull(billingClient) && billingClient.isReady()) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchasesList) -> {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                if (StringUtils.isEmpty(debugMessage)) {
                    debugMessage = getResponseText(responseCode);
                }
                String err = " code:" + responseCode + " msg:" + debugMessage;
                Log.d(TAG, "refreshPurchasesAsync inApp result " + err);
                final List<Purchase> list = new ArrayList<>();
                boolean hasException = false;
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        if (StringUtils.isNotEmpty(purchasesList)) {
                            Log.d(TAG, "refreshPurchasesAsync inApp " + purchasesList.size() + " purchase(s)");
                            for (Purchase purchase : purchasesList) {
                                list.add(purchase);
                            }
                        }
                        break;
                    default:
                        hasException = true;
                }
                // Copied into an effectively final local so the nested lambda can read the result
                // of the in-app query.
                boolean finalHasException = hasException;
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult1, purchasesList1) -> {
                    int responseCode1 = billingResult1.getResponseCode();
                    String debugMessage1 = billingResult1.getDebugMessage();
                    if (StringUtils.isEmpty(debugMessage1)) {
                        debugMessage1 = getResponseText(responseCode1);
                    }
                    Log.d(TAG, "refreshPurchasesAsync Subs result  code:" + responseCode1 + " msg:" + debugMessage1);
                    switch (responseCode1) {
                        case BillingClient.BillingResponseCode.OK:
                            if (StringUtils.isNotEmpty(purchasesList1)) {
                                Log.d(TAG, "refreshPurchasesAsync Subs " + purchasesList1.size() + " purchase(s)");
                                for (Purchase purchase : purchasesList1) {
                                    list.add(purchase);
                                }
                            }
                            break;
                        default:
                            if (finalHasException) {
                                callBack(2, -1025, String.format("code:%s msg:%s %s", responseCode1, debugMessage1, err), true);
                                return;
                            }
                    }
                    if (StringUtils.isNotEmpty(list)) {
                        // Processes on the UI thread with isRefresh true, so results go to the
                        // consume listener instead of the pay listener.
                        activity.runOnUiThread(() -> processPurchaseList(list, true));
                    } else {
                        // Nothing to settle counts as success: code 0 with the -1020 message text.
                        callBack(1, 0, PayResult.getResultMessage(-1020), true);
                    }
                });
            });
        } else {
            // Without a ready client the refresh fails at once, as -1010, to the consume listener.
            callBack(2, -1010, PayResult.getResultMessage(-1010), true);
        }
    }

    /*********************************************查询商品列表******************************************************/

    /**
     * 查询商品详情
     *
     * @param data     JSON参数，包含type和data(商品id列表)
     * @param listener
     */
    public void querySkuDetailsAsync(String data, LKQueryProductsListener listener) {
        // Expects JSON such as {"type":"inapp","data":["a","b"]}. A missing "type" makes getString
        // throw, and a missing "data" makes optJSONArray return null so the loop throws; the outer
        // catch reports both as "exception：" with the message.
        Log.d(TAG, "--------------:" + (Looper.myLooper() == Looper.getMainLooper()));
        this.lKQueryProductsListener = listener;
        Log.d(TAG, "querySkuDetailsAsync start...... ");
        if (StringUtils.isNull(billingClient) || !billingClient.isReady()) {
            // The code is -1026 for every failure of this method, but this message text is the one
            // for -1010.
            callBackQueryProduct(2, -1026, PayResult.getResultMessage(-1010));
            return;
        }
        try {
            if (StringUtils.isEmpty(data)) {
                callBackQueryProduct(2, -1026, "parameter is empty");
                return;
            }
            JSONObject jsonObject = new JSONObject(data);
            String skyType = jsonObject.getString("type");
            //检查商品类型是否inapp或subs
            if (checkSkuTypeError(skyType)) {
                callBackQueryProduct(2, -1026, "parameter skutype not match inapp or subs");
                return;
            }
            List<String> skuList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                skuList.add(jsonArray.getString(i));
            }
            // An empty "data" array gives an empty list, which is rejected here before any billing
            // query is made.
            if (StringUtils.isEmpty(skuList)) {
                callBackQueryProduct(2, -1026, "parameter data empty " + data);
                return;
            }
            // Runs when the billing query finishes and reports through callBackQueryProduct, so
            // the caller learns the outcome only through its listener.
            SkuDetailsResponseListener listener1 = (billingResult, skuDetailsList) -> {
                if (StringUtils.isNull(billingResult)) {
                    callBackQueryProduct(2, -1026, PayResult.getResultMessage(-1014));
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                if (StringUtils.isEmpty(debugMessage)) {
                    debugMessage = getResponseText(responseCode);
                }
                Log.d(TAG, "querySkuDetailsAsync response: " + responseCode + " " + debugMessage);
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        // Only a null list is rejected; an empty list yields {"result":[]} as a
                        // success.
                        if (StringUtils.isNull(skuDetailsList)) {
                            callBackQueryProduct(2, -1026, PayResult.getResultMessage(-1015));
                            return;
                        }
                        try {
                            // Builds {"result":[{...}]} with one object per product;
                            // price_amount_micros is the price times one million, so 1.99 becomes
                            // 1990000.
                            JSONArray result = new JSONArray();
                            JSONObject resultJson = new JSONObject();
                            for (SkuDetails details : skuDetailsList) {
                                Log.d(TAG, "querySkuDetailsAsync getOriginalJson:" + details.getOriginalJson());
                                JSONObject productJson = new JSONObject();
                                productJson.put("description", details.getDescription());
                                productJson.put("title", details.getTitle());
                                productJson.put("price_currency_code", details.getPriceCurrencyCode());
                                productJson.put("price_amount_micros", details.getPriceAmountMicros());
                                productJson.put("price", details.getPrice());
                                productJson.put("type", details.getType());
                                productJson.put("productId", details.getSku());
                                result.put(productJson);
                            }
                            resultJson.put("result", result);
                            callBackQueryProduct(1, 0, resultJson.toString());
                        } catch (JSONException je) {
                            callBackQueryProduct(2, -1026, "result exception：" + je.getMessage());
                        }
                        break;
                    default:
                        callBackQueryProduct(2, -1026, responseCode + " " + debugMessage);
                }
            };
            // The product type from the input goes straight into the query, so inapp ids queried
            // as subs are not returned.
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(skyType).setSkusList(skuList).build(), listener1);
        } catch (Exception e) {
            callBackQueryProduct(2, -1026, "exception：" + e.getMessage());
        }
    }

    /**
     * The code argument is logged but never passed on; the listener receives only the message, and
     * it is cleared after one call.
     */
    private void callBackQueryProduct(int type, int code, String msg) {
        if (StringUtils.isNotNull(lKQueryProductsListener)) {
            if (type == 1) {
                Log.i(TAG, msg);
                lKQueryProductsListener.onQuerySuccess(msg);
            } else {
                Log.e(TAG, msg);
                lKQueryProductsListener.onQueryFailed(msg);
            }
            lKQueryProductsListener = null;
        }
    }

    /**
     * 关闭连接
     */
    public void endConnection() {
        // Ends the connection only while it is ready; a later purchase or query then reports -1010
        // until init connects again.
        if (billingClient.isReady()) {
            Log.d(TAG, "billingClient: End connection......");
            billingClient.endConnection();
        }
    }

    /*********************************************通用******************************************************/

    final void callBack(int result, int code, String msg, boolean isRefresh) {
        // Every reported outcome, refresh ones included, dismisses the dialog if one was created.
        if (progressDialog != null) {
            hideProgress();
        }
        if (result == 2) {
            Log.e(TAG, code + " " + msg);
        } else {
            Log.i(TAG, code + " " + msg);
        }
        // isRefresh picks the consume listener and otherwise the pay listener. Result 1 means
        // success, 3 means cancel for the pay listener only, and any other value means failure;
        // the chosen listener is then nulled, so a second result for the same call is dropped.
        if (isRefresh) {
            if (StringUtils.isNotNull(lKConsumeListener)) {
                switch (result) {
                    case 1:
                        lKConsumeListener.onSuccess(code, msg);
                        break;
                    case 2:
                    default:
                        lKConsumeListener.onFailed(code, msg);
                }
                lKConsumeListener = null;
            }
        } else {
            if (StringUtils.isNotNull(lKPayListener)) {
                switch (result) {
                    case 1:
                        lKPayListener.onSuccess(code, msg);
                        break;
                    case 3:
                        lKPayListener.onCancel(code, msg);
                        break;
                    case 2:
                    default:
                        lKPayListener.onFailed(code, msg);
                }
                lKPayListener = null;
            }
        }
    }

    private Map<String, String> getPrePayRequestMap(PayData data) {
        // The signature covers the user name, channel id and game id joined with no separator, for
        // example "u1" + "c9" + "g3" becomes "u1c9g3".
        String sign = getPrePaySign(data.getUserName() + payConfig.getChannelId() + data.getGameId());
        if (StringUtils.isEmpty(sign)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userName", data.getUserName());
        params.put("cpGameId", data.getGameId());
        params.put("cpId", payConfig.getChannelId());
        params.put("roleId", data.getRoleId());
        // Local device time formatted with the CHINA locale, for example "2000-01-31 13:05:09".
        params.put("payMentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("productId", data.getProductId());
        params.put("attachCode", data.getCustomInfo());
        params.put("expandInfo", "");
        params.put("gatewayId", data.getServerId());
        // Both money fields are always "0"; the product is identified only by productId.
        params.put("chargeMoney", "0");
        params.put("chargeAmount", "0");
        params.put("ver", payConfig.getChannelVersion());
        // ver and cpName both take the channel version.
        params.put("cpName", payConfig.getChannelVersion());
        params.put("sign", sign);
        return params;
    }

    /**
     * Encrypts the content with the platform public key from the config and Base64-encodes the
     * bytes with no line breaks. Any exception is logged and gives "", which getPrePayRequestMap
     * treats as a failure. content.getBytes() uses the device's default charset.
     */
    private String getPrePaySign(String content) {
        String sign = "";
        try {
            RSAEncrypt rsaEncrypt = new RSAEncrypt();
            // 加载公钥
            rsaEncrypt.loadPublicKey(payConfig.getPlatformPublicKey());

            // 公钥加密  加密后的字节数组
            byte[] result = rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), content.getBytes());
            sign = new String(Base64.encode(result, Base64.NO_WRAP));

            return sign;
        } catch (Exception e) {
            Log.e(TAG, "getSign Exception:" + e.getMessage());
            return sign;
        }
    }

    /**
     * Returns true for anything other than "inapp" or "subs", including null, because equals is
     * called on the constants.
     */
    private boolean checkSkuTypeError(String type) {
        return !BillingClient.SkuType.INAPP.equals(type) && !BillingClient.SkuType.SUBS.equals(type);
    }

    /**
     * commit writes synchronously, so the order id is stored before the consume request that
     * follows it starts.
     */
    private void setOrderID(String orderID) {
        SharedPreferences.Editor ed = mSpf.edit();
        ed.putString("orderId", orderID);
        ed.commit();
    }

    /**
     * Posts to the main looper because a Dialog must be created and shown on the UI thread, and
     * skips the call while a dialog is already showing.
     */
    protected void showProgress(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                // A null context is ignored, leaving progressDialog unchanged.
                if (context != null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.getWindow()
                            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.setMessage("Purchase in progress.....");
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Called only from callBack, after it has checked that progressDialog is not null.
     */
    protected void hideProgress() {
        progressDialog.dismiss();
    }

    /**
     * Maps billing response codes to English text, used when the library gives an empty debug
     * message; codes outside -3 to 8 give "UnKnown".
     */
    final String getResponseText(int responseCode) {
        switch (responseCode) {
            case -3:
                return "The request has reached the maximum timeout before Google Play responds.";
            case -2:
                return "Requested feature is not supported by Play Store on the current device";
            case -1:
                return "Play Store service is not connected now - potentially transient state.";
            case 0:
                return "Success";
            case 1:
                return "User pressed back or canceled a dialog.";
            case 2:
                return "Network connection is down.";
            case 3:
                return "Billing API version is not supported for the type requested.";
            case 4:
                return "Requested product is not available for purchase.";
            case 5:
                return "Invalid arguments provided to the API.";
            case 6:
                return "Fatal error during the API action";
            case 7:
                return "Failure to purchase since item is already owned.";
            case 8:
                return "Failure to consume since item is not owned.";
            default:
                return "UnKnown";
        }
    }

}
