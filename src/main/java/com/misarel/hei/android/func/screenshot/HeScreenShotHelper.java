/*
 * Facade that wires the app's listener to the screenshot singletons. setListener stores the
 * listener and flags monitoring as enabled when it is non-null. startScreenShotMonitor copies the
 * stored listener into the dispatcher and then asks the monitor to register, and
 * stopScreenShotMonitor does the same in reverse order.
 */
package com.misarel.hei.android.func.screenshot;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 截屏监听工具
 * 1. 通过 setListener 方法设置监听,入参是一个监听回调
 * 2. 在activity中通过 startScreenShotMonitor 方法 开启截屏监听
 * 3. 在activity中通过 stopScreenShotMonitor 方法 关闭截屏监听
 */
public class HeScreenShotHelper {

    public static HeScreenShotHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }
    public boolean isEnableScreenshotMonitor = false;
    private static class SingletonHolder {
        private static final HeScreenShotHelper INSTANCE = new HeScreenShotHelper();
    }

    private HeScreenShotListener screenShotListener;
    private static final String TAG = "[ScreenShotManager] ";

    public void setListener(HeScreenShotListener listener){
        screenShotListener = listener;
        HeScreenShotHelper.getInstance().isEnableScreenshotMonitor = (listener != null);
    }

    /**
     * The listener is read at this moment, so setListener must come first; a later setListener
     * call does not reach the dispatcher until the next start.
     */
    public void startScreenShotMonitor(Activity activity) {
        HeScreenShotEventDispatcher.getInstance().setScreenShotListener(screenShotListener);
        HeScreenShotMonitor.getInstance().startMonitor(new WeakReference<>(activity));
    }

    /**
     * The dispatcher listener is cleared at once while the monitor unregisters later on the pool,
     * so changes arriving in between produce no callbacks.
     */
    public void stopScreenShotMonitor(Activity activity) {
        HeScreenShotMonitor.getInstance().stopMonitor(new WeakReference<>(activity));
        HeScreenShotEventDispatcher.getInstance().setScreenShotListener(null);
    }

}
