/*
 * Registers MediaStore image content observers for one activity at a time and forwards each change
 * to the dispatcher. Start and stop run on the shared pool with a weak activity reference. Start
 * records the listening time and registers observers for the internal and external image URIs;
 * stop unregisters them and clears that time. Observers fire on the main-thread handler and pass
 * the base URI, the current activity and the start time to the dispatcher, which filters the event
 * and also calls isHasPermission before every query.
 */
package com.misarel.hei.android.func.screenshot;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.misarel.hei.android.log.Logger;
import com.misarel.hei.android.permissions.HePermissions;
import com.misarel.hei.android.utils.ThreadPoolUtils;

import java.lang.ref.WeakReference;

public class HeScreenShotMonitor implements Logger {

    /**
     * 静态内部类实现单例式设计模式
     */
    private static class SingletonHolder {
        private static final HeScreenShotMonitor INSTANCE = new HeScreenShotMonitor();
    }

    public static HeScreenShotMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * 是否监听
     */
    private boolean isHasScreenShotListen = false;

    private boolean isHasScreenShotCaptureCallback = false;

    private MediaContentObserver internalObserver = null;
    private MediaContentObserver externalObserver = null;

    /**
     * Used as the context for every dispatched change; stop sets it to null, after which the
     * dispatcher drops changes at its null-context check.
     */
    private Activity activity;

    /**
     * Observer callbacks arrive on the main thread, and the dispatcher moves the work off it.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());

    // 开始监听的时间
    long startListenTime = 0;

    /**
     * The weak reference keeps a queued start from holding a finished activity alive; if the
     * activity is gone when the task runs, nothing happens.
     */
    public void startMonitor(WeakReference<Activity> activityRef) {

        ThreadPoolUtils.getInstance().execute(() -> {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            this.activity = activity;

            info(() -> "Activity[" + activity + "]: Try to start screen shot listener: isHasScreenShotListen: " + isHasScreenShotListen + " isHasScreenShotCaptureCallback: " + isHasScreenShotCaptureCallback);

            // 已在监听或已有截屏回调时不再重复注册
            if (isHasScreenShotListen || isHasScreenShotCaptureCallback) {
                // A second start while already listening keeps the existing observers, though
                // this.activity has already been replaced above.
                return;
            }

            // 注册监听
            if (!isHasPermission(activity)) {
                // A missing permission is reported but registration still goes ahead, so the
                // dispatcher repeats the permission check on each change.
                HeScreenShotEventDispatcher.getInstance().handleScreenShotFailed("\u83b7\u53d6\u622a\u5c4f\u9700\u8981\u8bfb\u53d6\u5b58\u50a8\u6743\u9650");
            }
            try {
                registerObserver(activity);
            } catch (Exception e) {
                debug(() -> e.toString());
                // Registration errors are reported with the same fixed message as the permission
                // case.
                HeScreenShotEventDispatcher.getInstance().handleScreenShotFailed("\u83b7\u53d6\u622a\u5c4f\u9700\u8981\u8bfb\u53d6\u5b58\u50a8\u6743\u9650");
            }
        });
    }

    public void stopMonitor(WeakReference<Activity> activityRef) {
        ThreadPoolUtils.getInstance().execute(() -> {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Cleared before the listening check, so a stop without a matching start still
            // detaches the activity from later changes.
            this.activity = null;

            info(() -> "Activity[" + activity + "]: Try to stop screen shot listener: isHasScreenShotListen: " + isHasScreenShotListen + " isHasScreenShotCaptureCallback: " + isHasScreenShotCaptureCallback);

            if (!isHasScreenShotListen) {
                return;
            }

            // 取消监听
            unregisterObserver(activity);
        });
    }

    /**
     * 注册观察者
     *
     * @param context
     */
    private void registerObserver(Activity context) {
        internalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, uiHandler);
        externalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uiHandler);
        // Set just before registering, so the dispatcher rejects images added in earlier seconds.
        startListenTime = System.currentTimeMillis();

        // Android 10 及以上同时监听子路径的变化
        if(null!= internalObserver){
            context.getApplicationContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    Build.VERSION.SDK_INT > Build.VERSION_CODES.P, internalObserver);
        }

        if(null!=externalObserver) {
            context.getApplicationContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    Build.VERSION.SDK_INT > Build.VERSION_CODES.P, externalObserver);
        }

        info(() -> "[" + context + "] start listen");
        isHasScreenShotListen = true;
    }

    /**
     * 取消监听
     *
     * @param context
     */
    private void unregisterObserver(Activity context) {
        try {
            if (internalObserver != null) {
                // Unregistered through the activity's resolver; a failure is logged and the
                // remaining steps still run.
                context.getContentResolver().unregisterContentObserver(internalObserver);
            }
        } catch (Exception e) {
            debug(() -> e.toString());
        }
        internalObserver = null;

        try {
            if (externalObserver != null) {
                context.getContentResolver().unregisterContentObserver(externalObserver);
            }
        } catch (Exception e) {
            debug(() -> e.toString());
        }

        info(() -> "[" + context + "] Stop listen");

        // Resetting the flag lets the next start register fresh observers.
        isHasScreenShotListen = false;
        startListenTime = 0;
    }

    /**
     * 检查是否有权限读取外部存储
     */
    public boolean isHasPermission(Context context) {
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // READ_MEDIA_IMAGES is used only when both the device and the app's target are API 33
        // (TIRAMISU) or higher; an API 34 device running an app that targets 31 checks
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU ?
                android.Manifest.permission.READ_MEDIA_IMAGES : android.Manifest.permission.READ_EXTERNAL_STORAGE;
        boolean isHasPermission = HePermissions.isHasPermission(context, permission);
        if (!isHasPermission) {
            debug(() -> "screenShotMonitor no permission:  permission: " + permission);
        }
        return isHasPermission;
    }

    /**
     * 媒体监听，具体用于媒体变化
     */
    private class MediaContentObserver extends ContentObserver {
        /**
         * The base URI this observer was registered for, passed to the dispatcher as the query
         * target, since the onChange(boolean) form receives no item URI.
         */
        private final Uri contentUri;

        MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            this.contentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // activity and startListenTime are read when the change fires, so they reflect the
            // latest start or stop.
            HeScreenShotEventDispatcher.getInstance().handleMediaContentChange(contentUri, activity, startListenTime);
        }

    }
}
