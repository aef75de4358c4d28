/*
 * Routes ad lifecycle calls and interstitial or rewarded video requests to one ad adapter chosen
 * from the builder's advert code. onCreateApplication must run first: it looks up the adapter and
 * stores it, with the code, in static fields that every other method reads. Without an adapter,
 * status checks return false, lifecycle calls do nothing, and load and show requests fail their
 * callback at once on the caller's thread. With an adapter, loads and shows are posted to the
 * activity's UI thread, and their results come back later through the adapter. initAdvert prepares
 * the adapter and both ad types once the activity is created.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.misarel.hei.adapter.AdAdapterFactory;
import com.misarel.hei.adapter.callback.AdSDKCallback;
import com.misarel.hei.adapter.callback.AdSDKReloadCallback;
import com.misarel.hei.adapter.function.AdvertAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.utils.HeLog;

/**
 * 广告填充类
 */
public class HeSDKAdvertHelper {
    public static final int CALLBACK_STATES_SUCCESS = 1;
    public static final int CALLBACK_STATES_FAILED = 0;
    private static final String TAG = "[HeSDKAdvert]  ";
    public static HeSDKAdvertHelper instance;
    /**
     * Set from the builder in onCreateApplication; in this class it appears only in log messages.
     */
    private static String advertCode;
    /**
     * Null until a non-empty advert code finds an adapter in the factory; every other method
     * checks it before use.
     */
    private static AdvertAdapterBase adapter;

    public static HeSDKAdvertHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKAdvertHelper();
        }
        return instance;
    }

    /**
     * <pre>
     * 功能描述
     * 在application oncreate里调用的方法
     * </pre>
     */
    public void onCreateApplication(Application app) {
        advertCode = HeSDKBuilder.getInstance().getAdvert();
        // An empty code leaves the adapter unset, so every later call takes the no-adapter path.
        if (!TextUtils.isEmpty(advertCode)) {
            adapter = AdAdapterFactory.getInstance().getAdAdapter(advertCode);
            if (adapter != null) {
                //将application的初始化生命周期
                //给到广告适配器
                adapter.onCreateApplication(app);
            }
        }
        HeLog.d(TAG + " 当前引入的广告为：" + advertCode);
    }

    /**
     * <pre>
     * 功能描述
     * 在activity ondestroy里调用的方法
     * </pre>
     */
    public void onDestroy(Activity activity) {
        if (adapter != null) adapter.onDestory(activity);
    }

    /**
     * <pre>
     * 功能描述
     * 将广告设置交给当前广告适配器
     * </pre>
     */
    public void onAdSettings(Activity activity, String advertCode, boolean forChild, boolean isAge) {
        // The advertCode parameter shadows the static field, so the stored code stays unchanged.
        if (adapter != null) adapter.onAdSettings(activity, advertCode, forChild, isAge);
    }

    /**
     * <pre>
     * 功能描述
     * 用于广告SDK初始化，在activity oncreate里调用的方法
     * </pre>
     */

    public void initAdvert(Activity activity) {
        // Runs the adapter's onCreate, then initialises interstitial ads, then video ads; before
        // onCreateApplication has set an adapter it does nothing.
        if (adapter != null) {
            adapter.onCreate(activity);
            adapter.initInterstitialAd(activity);
            adapter.initVideoAd(activity);
        }
    }


    /**
     * <pre>
     * 功能描述
     * 加载并缓存插屏广告
     * </pre>
     */
    public void loadInterstitialAd(final Activity activity, final AdSDKReloadCallback callback) {
        if (adapter != null) {
            // Posting to the UI thread lets callers request a load from any thread; the outcome is
            // then reported by the adapter through the callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.reloadInterstitialAdvert(activity, callback);
                }
            });
        } else {
            String message = "the network adapter is not exist";
            // Fails synchronously with codes 1 and 0 and a message, before any UI-thread work is
            // queued.
            callback.onReloadFailed(1, 0, message);
            HeLog.e(TAG + "Try to load [" + advertCode + "] interstitial ad failed, the network adapter is not exist.");
        }
    }


    /**
     * <pre>
     * 功能描述
     * 判断插屏广告资源是否准备到位
     *
     * 使用场景
     * 若未准备好，游戏需要再次调用 {@link HeSDKAdvertHelper#loadInterstitialAd(Activity, AdSDKReloadCallback)}
     * </pre>
     */
    public boolean isInterstitialAdLoaded(Activity activity) {
        // Returns false when no adapter exists, so a caller that then reloads as advised will get
        // the immediate failure callback.
        return adapter != null && adapter.interstitialAdvertIsLoaded(activity);
    }

    /**
     * <pre>
     * 功能描述
     * 显示插屏广告
     * </pre>
     */
    public void showInterstitialAd(final Activity activity, final AdSDKCallback callback) {
        if (adapter != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.showIntersititalAdvert(activity, callback);
                }
            });
        } else {
            String message = " the network adapter is not exist";
            // Reports error code 1 straight to the callback, because no adapter exists to show the
            // ad.
            callback.onAdError(1, message);
            HeLog.e(TAG + "Try to show [" + advertCode + "] interstitial ad failed, the network adapter is not exist.");
        }
    }


    /**
     * <pre>
     * 功能描述
     * 加载并缓存视频广告
     * </pre>
     */
    public void loadVideoAd(final Activity activity, final AdSDKReloadCallback callback) {
        if (adapter != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.reloadVideoAdvert(activity, callback);
                }
            });
        } else {
            String message = "the network adapter is not exist";
            // Same immediate failure as the interstitial load: codes 1 and 0, reported on the
            // caller's thread.
            callback.onReloadFailed(1, 0, message);
            HeLog.e(TAG + "Try to load [" + advertCode + "] rewarded video ad failed, the network adapter is not exist.");
        }
    }

    /**
     * <pre>
     * 功能描述
     * 视频广告资源准备是否就绪
     *
     * 使用场景
     * 游戏在播放前调用，如果返回false，不做播放视频的处理
     * </pre>
     */
    public boolean isVideoAdLoaded(Activity activity) {
        // Callers should skip playback on false, which covers both a missing adapter and a video
        // that is not ready yet.
        return adapter != null && adapter.videoAdvertIsLoaded(activity);
    }

    /**
     * <pre>
     * 功能描述
     * 显示视频广告
     * </pre>
     */
    public void showVideoAd(final Activity activity, final AdSDKCallback callback) {
        if (adapter != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.showVideoAdvert(activity, callback);
                }
            });
        } else {
            String message = " the network adapter is not exist";
            // Without an adapter the callback gets error code 1 at once, and no work is posted to
            // the UI thread.
            callback.onAdError(1, message);
            HeLog.e(TAG + "Try to show [" + advertCode + "] video ad failed, the network adapter is not exist.");
        }
    }


    public enum AdTypeEnum {
        RewardedVideo,
        Interstitial,
        Unknown
    }

    public enum AdResultEvent {
        OnLoad,
        OnShow,
        OnClose,
        OnReward,
        OnClick,
        OnUnKnow
    }

}
