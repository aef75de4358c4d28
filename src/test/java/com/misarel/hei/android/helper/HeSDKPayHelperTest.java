/*
 * Drives purchases through HeSDKPayHelper, the googleplay channel adapter and the Play Billing
 * manager against the local backend, which keeps created orders and their states. setUp opens the
 * activity, loads the payment config, creates the channel and initialises the helper with a
 * listener that turns each callback into a string in results. Tests either leave billing on the
 * library or swap in a mocked BillingClient through resume and hand purchases to the channel's
 * listener. drain and await settle background and looper work between steps.
 */
package com.misarel.hei.android.helper;

import backend.BackendServer;
import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.HeSDKConfigInfo;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKPurchaseListener;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.constants.HeiErrorCode;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.ThreadPoolUtils;
import com.misarel.hei.net.callback.HeSDKCreatOrderCallback;
import com.misarel.hei.net.payment.HeSDKPaymentHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.pay.GooglePlayBillingManager;
import com.misarel.hei.pay.GooglePlayPaymentProcessor;

import backend.PaymentRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Payment as the program joins it: the app start, the game's activity forwarding its lifecycle to
 * the googleplay channel (billing starts there), HeSDKPayHelper.init with the game's listener, and
 * the backend stand-in. Without a Play Store the billing library answers BILLING_UNAVAILABLE; the
 * paid paths use a test Play Store whose purchases the tests hand in themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class HeSDKPayHelperTest {
    /**
     * Every mocked billing answer reports this OK result.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    private static final String USER = "9001";

    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Holds the lists passed to the missed-order and product callbacks in call order, so
     * lists.get(1) is the second such list.
     */
    private final List<List<PaymentInfo>> lists = new CopyOnWriteArrayList<>();
    private Activity activity;
    private ChannelAdapterBase googlePlay;
    /**
     * Purchases the mocked store returns for an in-app query; payAndHandIn replaces them for each
     * payment.
     */
    private List<Purchase> owned = new ArrayList<>();
    /**
     * Written inside the mocked launchBillingFlow and read by the test's wait, so volatile makes a
     * write from another thread visible.
     */
    private volatile String launched;

    private final HeSDKPurchaseListener listener = new HeSDKPurchaseListener() {
        @Override
        public void purchased(int code, HeiErrorCode error, String orderId, String receipt, PaymentInfo info) {
            results.add("purchased " + code + " " + error.getValue() + " " + orderId);
        }

        @Override
        public void queryMissOrder(int code, List<PaymentInfo> orders) {
            results.add("missOrder " + code);
            lists.add(orders);
        }

        @Override
        public void queryAllProductInfo(int code, List<PaymentInfo> data) {
            results.add("products " + code);
            lists.add(data);
        }

        @Override
        public void queryPurchaseHistoryAsync(int code, List<PaymentInfo> data) {
            results.add("history " + code + " " + data);
        }
    };

    @Before
    public void setUp() {
        // HeSDKApplication has started the SDK (settings, keys, hosts, data collection, channels)
        BackendServer.start();
        googlePlay = ChannelAdapterFactory.getInstance().getChannelAdapter("googleplay");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeSDKBuilder.getInstance().setActivity(activity);
        PaymentConfigManager.getInstance().initPaymentDynamicConfig(activity);
        googlePlay.getBasicAdapter().onCreate(activity);
        HeSDKPayHelper.getInstance().init(activity, listener);
        // Payments need a logged-in user; checksBeforeAnOrder turns login off to see the refusal.
        HeSDKUserInfoManager.getInstance().getUser().setLogin(true);
        HeSDKUserInfoManager.getInstance().getUser().setUserID(USER);
    }

    @After
    public void tearDown() throws Exception {
        // Drains queued work so that billing tasks finish before the channel is destroyed.
        drain();
        googlePlay.getBasicAdapter().onDestroy(activity);
    }

    @Test
    public void productConfigLoadsFromTheAssetThenFromTheServer() throws Exception {
        // Before any download, the asset config gives goods 2001 as a subscription.
        assertEquals("vip_monthly autoRenewableSubscriptions", sku("2001"));
        PaymentConfigManager.getInstance().downloadConfig();
        // The download is seen to be complete when the stored config version becomes "2".
        await(() -> "2".equals(HeSharedPreferences.getString(activity, "he_payconfig_version")));
        assertEquals(3, PaymentConfigManager.getInstance().getAllProducInfoList("googleplay").size());
        // After the server config is applied, goods 1001 resolves to gems_100 with the type string
        // that config holds.
        assertEquals("gems_100 comsubables", sku("1001"));
    }

    @Test
    public void aCachedConfigWithAnErrorCodeStillAsksTheStoreForPrices() throws Exception {
        BillingClient store = store();
        resume(store);
        // Calls made during resume are cleared, so the verify below counts only the ones made
        // after the cached config is read.
        clearInvocations(store);
        // A cached config holding only code 500 is written where initPaymentDynamicConfig reads
        // it.
        FileUtils.writeFilesToCache("{\"code\":500}", HeSDKConfigInfo.getInstance().getLocalConfigPath(activity) + "payment_dynamic_config");
        PaymentConfigManager.getInstance().initPaymentDynamicConfig(activity);
        drain();
        // Even with that error config, the store must still be asked for product details.
        verify(store, atLeastOnce()).queryProductDetailsAsync(any(), any());
    }

    private static String sku(String goodsId) {
        // Returns the sku and sku type joined by a space.
        PaymentInfo info = PaymentConfigManager.getInstance().getPaymentInfo("googleplay", goodsId);
        return info.getSku() + " " + info.getSkuType();
    }

    @Test
    public void payWithoutPlayStoreEndsInChannelErrorAndReportsTheOrderFailed() throws Exception {
        // resume(null) keeps the library's own client, which answers without a Play Store.
        resume(null);
        pay("1001", "0.99");
        await(() -> results.size() == 1);
        // The split gives the word, the code, the error value and the order id, and the id is then
        // looked up on the backend.
        String[] result = results.get(0).split(" ");
        assertEquals("purchased 0 " + HeiErrorCode.PAYMENT_CHANNEL_ERROR.getValue(), result[0] + " " + result[1] + " " + result[2]);
        // The backend marks the failed order with state 1.
        await(() -> PaymentRoutes.order(result[3]).optInt("state") == 1);
    }

    @Test
    public void productListFailsWithoutPlayStoreAndCarriesStorePricesWithIt() throws Exception {
        resume(null);
        HeSDKPayHelper.getInstance().requestAllProductInfo2(activity, "googleplay");
        await(() -> results.size() == 1);
        assertEquals("products 0", results.get(0));

        // With the mocked store the list succeeds and prices come from its product details: 990000
        // micros gives 0.99, shown as $0.99.
        resume(store());
        HeSDKPayHelper.getInstance().requestAllProductInfo2(activity, "googleplay");
        await(() -> results.size() == 2);
        assertEquals("products 1", results.get(1));
        PaymentInfo gems = null;
        // Keeps the last entry with goods id 1001; gems stays null if there is none.
        for (PaymentInfo info : lists.get(1)) {
            gems = "1001".equals(info.getGoodsId()) ? info : gems;
        }
        assertEquals("$0.99 0.99 USD", gems.getShowPrice() + " " + gems.getPrice() + " " + gems.getCurrency());
    }

    @Test
    public void missedOrdersFailWithoutPlayStoreAndAreVerifiedWithIt() throws Exception {
        resume(null);
        // Without a Play Store, the missed-order query answers with code 5.
        HeSDKPayHelper.getInstance().queryMissOrder(activity, true);
        await(() -> results.size() == 1);
        assertEquals("missOrder 5", results.get(0));

        String[] orderId = new String[1];
        Parameter order = new Parameter();
        order.add("goodsId", "1002");
        order.add("price", "4.99");
        order.add("userId", USER);
        // The order is created directly on the backend, not through pay. onFailed stores its
        // message in the same slot, so the wait ends either way.
        HeSDKPaymentHelper.getInstance().netCreateOrder(activity, order, new HeSDKCreatOrderCallback() {
            @Override
            public void onSuccess(String id, String response) {
                orderId[0] = id;
            }

            @Override
            public void onFailed(String msg) {
                orderId[0] = msg;
            }
        });
        await(() -> orderId[0] != null);
        resume(store());
        // The store now owns an unacknowledged gems_500 purchase for that order; the query hands
        // it back, and the backend records state 2 for it.
        owned.add(purchase(orderId[0], "1002", "gems_500", 0, ""));
        HeSDKPayHelper.getInstance().queryMissOrder(activity, true);
        await(() -> results.size() == 2);
        assertEquals("missOrder 1", results.get(1));
        assertEquals(orderId[0], lists.get(1).get(0).getOrderId());
        assertEquals(2, PaymentRoutes.order(orderId[0]).getInt("state"));
    }

    @Test
    public void purchaseHistoryAnswersAsWritten() {
        HeSDKPayHelper.getInstance().queryPurchaseHistoryAsync(activity);
        // The history query answers synchronously with code 0 and a null list.
        assertEquals("[history 0 null]", results.toString());
    }

    @Test
    public void checksBeforeAnOrder() {
        // Three refusals come in order: an unknown channel, an empty price and a logged-out user.
        // Each has code 0, its own error value and no order id.
        HeSDKPayHelper.getInstance().pay(activity, "nostore", order("1001", "0.99"), "0.99", "USD", "");
        pay("1001", "");
        HeSDKUserInfoManager.getInstance().getUser().setLogin(false);
        pay("1001", "0.99");
        // Every refusal arrives before pay returns, so results is checked without waiting.
        assertEquals(List.of("purchased 0 30027 ", "purchased 0 30024 ", "purchased 0 30001 "), results);
    }

    @Test
    public void externalOrdersAnswerEvenWhenNoneCouldBeMade() {
        // A PaymentInfo with nothing set still gets a synchronous answer with code 0.
        HeSDKPayHelper.getInstance().createExternalOrderAsync(activity, List.of(new PaymentInfo()), "googleplay",
                (code, infos) -> results.add("external " + code));
        assertEquals("[external 0]", results.toString());
    }

    @Test
    public void purchaseHandedInEndsPaidWithTheStandInsOrderOnlyOnce() throws Exception {
        // A first payment fails through the library before the store is installed, so the paid
        // verdict is the second result. The final size of 2 shows it was answered once, even
        // though the purchase arrives twice.
        resume(null);
        pay("1001", "0.99");
        await(() -> results.size() == 1);
        resume(store());

        String orderId = payAndHandIn("1001", 0, "");
        assertEquals("purchased 1 " + HeiErrorCode.PAYMENT_HEI_SUCCESS.getValue() + " " + orderId, results.get(1));
        // The backend records the paid order with state 2.
        assertEquals(2, PaymentRoutes.order(orderId).getInt("state"));
        assertEquals(2, results.size());
    }

    @Test
    public void serverVerdictsReachTheGame() throws Exception {
        resume(store());
        // The fraud case hands in a purchase for goods 1002 while 1001 was paid; state 1 gives the
        // cancelled verdict and the "retry" payload the server-failure one.
        String fraud = payAndHandIn("1002", 0, "");
        String cancelled = payAndHandIn("1001", 1, "");
        String retried = payAndHandIn("1001", 0, "retry");
        assertEquals(List.of("purchased 0 " + HeiErrorCode.PAYMENT_HEI_FRAUD.getValue() + " " + fraud,
                "purchased 0 " + HeiErrorCode.PAYMENT_HEI_CANCELLED.getValue() + " " + cancelled,
                "purchased 0 " + HeiErrorCode.PAYMENT_HEI_SERVER_FAILURE.getValue() + " " + retried), results);
    }

    /**
     * Pays for gems_100 (goods 1001) in the test Play Store, hands in its purchase (made for the
     * goods given), resumes the activity; returns the order id.
     */
    private String payAndHandIn(String goodsId, int state, String payload) throws Exception {
        // Counts results before this payment so that the wait below ends on the new verdict.
        int before = results.size();
        launched = null;
        // The mocked launchBillingFlow copies the current order id into launched.
        pay("1001", "0.99");
        await(() -> launched != null);
        Purchase purchase = purchase(launched, goodsId, "gems_100", state, payload);
        // The purchase arrives through the update listener and again through the resume's purchase
        // query, because owned holds it.
        GooglePlayPaymentProcessor.getPurchasesUpdatedListener().onPurchasesUpdated(OK, List.of(purchase));
        owned = new ArrayList<>(List.of(purchase));
        googlePlay.getBasicAdapter().onResume(activity);
        await(() -> results.size() > before);
        // owned is emptied so that later queries find no purchase.
        owned = new ArrayList<>();
        return launched;
    }

    private void pay(String goodsId, String price) {
        HeSDKPayHelper.getInstance().pay(activity, "googleplay", order(goodsId, price), price, "USD", "");
    }

    /** The product as the game asks for it: the config entry with the game's price. */
    private static PaymentInfo order(String goodsId, String price) {
        PaymentInfo config = PaymentConfigManager.getInstance().getPaymentInfo("googleplay", goodsId);
        // Only goods id, sku, sku type, price and currency are set, and the price is the game's,
        // not the config's.
        PaymentInfo info = new PaymentInfo();
        info.setGoodsId(goodsId);
        info.setSku(config.getSku());
        info.setSkuType(config.getSkuType());
        info.setPrice(price);
        info.setCurrency("USD");
        return info;
    }

    /** Purchase data as Google Play signs it (state 0 purchased, 1 cancelled at the store). */
    private static Purchase purchase(String orderId, String goodsId, String sku, int state, String payload) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + orderId + "\",\"packageName\":\"com.talvavan.popmatch3.gp\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":" + state + ",\"purchaseToken\":\"token" + orderId
                + "\",\"obfuscatedAccountId\":\"" + USER + "-" + goodsId + "\",\"obfuscatedProfileId\":\"" + orderId
                + "\",\"developerPayload\":\"" + payload + "\",\"acknowledged\":false}", "signature" + orderId);
    }

    /** A Play Store for the test: it connects, knows the config's products, and holds {@link #owned}. */
    private BillingClient store() throws Exception {
        BillingClient store = mock(BillingClient.class);
        // A one-element array lets the lambdas share the connected flag.
        boolean[] connected = new boolean[1];
        doAnswer(a -> {
            connected[0] = true;
            a.<BillingClientStateListener>getArgument(0).onBillingSetupFinished(OK);
            return null;
        }).when(store).startConnection(any());
        // Connection state and isReady follow startConnection, reading disconnected until it has
        // run.
        when(store.getConnectionState()).thenAnswer(a -> connected[0] ? BillingClient.ConnectionState.CONNECTED : BillingClient.ConnectionState.DISCONNECTED);
        when(store.isReady()).thenAnswer(a -> connected[0]);
        when(store.isFeatureSupported(any())).thenReturn(OK);
        when(store.launchBillingFlow(any(), any())).thenAnswer(a -> {
            launched = GooglePlayPaymentProcessor.getCurrentPayInfo().getOrderId();
            return OK;
        });
        List<ProductDetails> details = List.of(
                details("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}"),
                details("{\"productId\":\"gems_500\",\"type\":\"inapp\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\"}}"),
                details("{\"productId\":\"vip_monthly\",\"type\":\"subs\",\"subscriptionOfferDetails\":[{\"offerIdToken\":\"vip\",\"basePlanId\":\"m\","
                        + "\"pricingPhases\":[{\"priceAmountMicros\":2990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$2.99\",\"billingPeriod\":\"P1M\",\"recurrenceMode\":1}]}]}"));
        doAnswer(a -> {
            a.<ProductDetailsResponseListener>getArgument(1).onProductDetailsResponse(OK, details);
            return null;
        }).when(store).queryProductDetailsAsync(any(), any());
        doAnswer(a -> {
            // Only queries whose params report "inapp" see the owned purchases, and other queries
            // get an empty list. A copy is handed out, so later changes to owned do not alter an
            // answer already given.
            boolean inApp = "inapp".equals(a.<QueryPurchasesParams>getArgument(0).zza());
            a.<PurchasesResponseListener>getArgument(1).onQueryPurchasesResponse(OK, inApp ? new ArrayList<>(owned) : Collections.emptyList());
            return null;
        }).when(store).queryPurchasesAsync(any(QueryPurchasesParams.class), any(PurchasesResponseListener.class));
        return store;
    }

    private static ProductDetails details(String json) throws Exception {
        // The JSON constructor is looked up among the declared constructors and made accessible
        // before use.
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json);
    }

    /**
     * The game's activity resumes. With a store given, the activity is first recreated and billing
     * talks to that store instead of the library (once the library's last answer is in).
     */
    private void resume(BillingClient store) throws Exception {
        drain();
        // Waits while connectType is 1 before touching the adapter.
        await(() -> GooglePlayBillingManager.connectType != 1);
        if (store != null) {
            googlePlay.getBasicAdapter().onDestroy(activity);
            googlePlay.getBasicAdapter().onCreate(activity);
            // The manager's billingClient is static, hence set with a null target, and it is
            // replaced after onCreate so the following onResume uses the mock.
            Field client = GooglePlayBillingManager.class.getDeclaredField("billingClient");
            client.setAccessible(true);
            client.set(null, store);
        }
        // onResume runs with whichever client is now set, and the drains and wait after it let its
        // work finish.
        googlePlay.getBasicAdapter().onResume(activity);
        drain();
        await(() -> GooglePlayBillingManager.connectType != 1);
        drain();
    }

    /** Waits for the billing worker thread to finish what it was given. */
    private static void drain() throws Exception {
        // Three rounds of queueing a latch on the pool and idling the main looper let work that
        // hops between the pool and the main thread settle. Each round fails the test after 10
        // seconds.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            ThreadPoolUtils.getInstance().execute(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper (fast-forwarding its delayed retries) until done. */
    private static void await(BooleanSupplier done) throws Exception {
        // Up to 1000 rounds, each advancing the looper clock by 100 ms and sleeping 10 ms; the
        // assert after the loop fails if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
