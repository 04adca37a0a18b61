package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.taldatec.sdk.pay.google.GooglePay;
import com.taldatec.sdk.pay.google.listener.QueryProductsListener;
import com.taltevel.helper.OKApplication;
import com.taltevel.helper.PluginInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.GameServer;

/** Google Play pay through Platform, against the billing and game server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private GameHost host;

    @Before
    public void startServer() throws Exception {
        // A fresh server and host for each test, before the game opens.
        GameServer.start();
        host = new GameHost();
    }

    private void startGame() {
        host.openGame();
        Platform.initSDK();
        host.settle(5000);
    }

    /** Starts the game (with the guest signed in and in a role, or no one), lets the player act, recharges: the answers. */
    private String recharge(boolean signedIn, Runnable player) {
        startGame();
        if (signedIn) {
            host.loginAsGuest();
            // the game reports the player's role, which names the player for pay
            Platform.doSubmitUserInfo("loginSuccess", "s1", "Server One", "Hero", "r42", "0", "1", "gw7", 1700000000);
        }
        // Drops the start-up and login answers, so the result holds only the recharge's.
        host.newAnswers();
        player.run();
        // Role r42 is the one submitted above. The price 0.99 is the revenue the paid test expects
        // in the Adjust and Facebook events.
        Platform.recharge("r42", "60", "order-7", "key", "60 gems", "gem_60", "attach", "gem_60", "60", "0.99", 1);
        host.settle(10000);
        return host.newAnswers();
    }

    @Test
    public void paidPurchaseIsCheckedConsumedAndTracked() {
        assertEquals("cc.rechargeBack('success')\n", recharge(true, BillingClient::payNextFlow));
        AdjustEvent paid = Adjust.events.get(Adjust.events.size() - 1);
        assertEquals("ADJUST_EVENT_PAY_SUCCESS", paid.eventToken);
        assertEquals(0.99, paid.revenue, 0);
        assertTrue(AppEventsLogger.events.get(AppEventsLogger.events.size() - 1).startsWith("fb_mobile_purchase 0.99"));
        // Nothing left owned means the purchase was consumed.
        assertTrue(ownedPurchases().isEmpty());
    }

    @Test
    public void unpaidPurchaseFails() {
        // The player pays nothing, so the recharge is answered failed.
        assertEquals("cc.rechargeBack('failed')\n", recharge(true, () -> { }));
    }

    /** Without a signed-in player the server refuses the pre-order. */
    @Test
    public void preOrderOfNoKnownPlayerIsRefused() {
        assertEquals("cc.rechargeBack('failed')\n", recharge(false, BillingClient::payNextFlow));
        assertTrue(ownedPurchases().isEmpty());
    }

    /** A purchase paid but never answered (the app was gone) is checked and consumed at the next login. */
    @Test
    public void unfinishedOrderIsFinishedAtLogin() {
        // No answer reaches the script during the recharge, and the purchase stays owned.
        assertEquals("", recharge(true, BillingClient::payNextFlowUnanswered));
        assertEquals(1, ownedPurchases().size());
        // The login checks the owned purchases and answers the script.
        Platform.login();
        host.settle(10000);
        assertTrue(host.newAnswers().contains("cc.rechargeBack('success')\n"));
        assertTrue(ownedPurchases().isEmpty());
    }

    /**
     * The server credited the order but the purchase was not consumed (Play disconnected meanwhile): the next check
     * of the same order is answered as repeated (-1472), which the client takes as done and consumes the purchase.
     */
    @Test
    public void repeatedOrderIsConsumed() {
        assertEquals("", recharge(true, BillingClient::payNextFlowUnanswered));
        Platform.login();
        // run the login's order check up to its request to the server, then lose Play before the answer
        shadowOf(Looper.getMainLooper()).idle();
        // Ending the connection here makes the consume after the server's answer fail.
        GooglePay.getInstance().endConnection();
        host.settle(10000);
        assertTrue(host.newAnswers().contains("cc.rechargeBack('failed')\n"));
        assertEquals(1, ownedPurchases().size());
        // The second initSDK connects again and checks the order once more. The server answers it
        // as repeated, and the purchase is consumed.
        Platform.initSDK();
        host.settle(10000);
        assertTrue(ownedPurchases().isEmpty());
    }

    /** Pay init needs the channel's settings; without one, a purchase fails at once. */
    @Test
    public void missingChannelSettingStopsPay() {
        ((OKApplication) RuntimeEnvironment.getApplication()).getInitParams().setChannelName(null);
        // The null sticks because getInitParams returns the cached object.
        assertEquals("cc.rechargeBack('failed')\n", recharge(true, BillingClient::payNextFlow));
        assertTrue(ownedPurchases().isEmpty());
    }

    @Test
    public void productListIsDescribed() throws Exception {
        startGame();
        final List<String> answers = new ArrayList<>();
        PluginInterface.getInstance().TALTEVELQueryProductList(host.top(), "{\"type\":\"inapp\",\"data\":[\"gem_60\",\"gem_300\"]}",
                new QueryProductsListener() {
                    @Override
                    public void onQuerySuccess(String products) {
                        answers.add(products);
                    }

                    @Override
                    public void onQueryFailed(String reason) {
                        answers.add("failed " + reason);
                    }
                });
        host.settle(3000);
        // Throws IndexOutOfBoundsException if no callback came within the settle.
        JSONArray products = new JSONObject(answers.get(0)).getJSONArray("result");
        assertEquals(2, products.length());
        // Results follow the requested order, so index 1 is the second id asked for.
        assertEquals("gem_300", products.getJSONObject(1).getString("productId"));
        assertEquals("inapp", products.getJSONObject(1).getString("type"));
    }

    /** What Google Play lists as owned and not consumed. */
    private List<Purchase> ownedPurchases() {
        Application app = RuntimeEnvironment.getApplication();
        // A separate client with its own connection, so the check does not touch GooglePay's.
        final BillingClient client = BillingClient.newBuilder(app).setListener((result, purchases) -> { }).build();
        final List<Purchase> owned = new ArrayList<>();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> owned.addAll(purchases));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // The setup and the query run asynchronously. owned is filled only during this settle.
        host.settle(1000);
        return owned;
    }
}
