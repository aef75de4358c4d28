/*
 * Builds a runtime-permission request. with creates a builder for an activity, permission collects
 * the names, and request hands the list and the callback to an interceptor. The shared DELEGATE
 * answers whether a permission is granted, whether it is set to do-not-ask-again, and which
 * settings intent to open; PermissionFragment also uses it. isHasPermission only checks and never
 * asks the user.
 */
package com.misarel.hei.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动态权限申请：HePermissions.with(activity).permission(...).request(OnPermission)。
 * 申请由 PermissionFragment 发给系统，结果经 OnPermissionInterceptor 交给 OnPermission。
 */
public final class HePermissions {

    /** 权限检查 */
    static final PermissionDelegate DELEGATE = new PermissionDelegate() {
        @Override
        public boolean isGrantedPermission(Context context, String permission) {
            // Before Android 6.0 permissions are granted at install time, so every check passes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        @Override
        public boolean isDoNotAskAgainPermission(Activity activity, String permission) {
            // 被拒绝后系统不再给出说明的权限，就是被勾选了“不再询问”
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !isGrantedPermission(activity, permission)
                    && !activity.shouldShowRequestPermissionRationale(permission);
        }

        @Override
        public Intent getPermissionIntent(Context context, String permission) {
            // Opens this app's system details page whatever the permission is, since that page
            // holds all of the app's permissions.
            return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
    };

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    /**
     * An anonymous subclass with no overrides, so every step uses the interface's own default
     * methods.
     */
    private final OnPermissionInterceptor interceptor = new OnPermissionInterceptor() {
    };

    private HePermissions(Activity activity) {
        this.activity = activity;
    }

    public static HePermissions with(Activity activity) {
        return new HePermissions(activity);
    }

    public HePermissions permission(String... permissions) {
        // Names are appended, so repeated calls accumulate and duplicates are kept.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission callback) {
        interceptor.launchPermissionRequest(activity, permissions, callback);
    }

    /**
     * 是否已经授予了全部权限
     */
    public static boolean isHasPermission(Context context, String... permissions) {
        // An empty argument list returns true.
        for (String permission : permissions) {
            if (!DELEGATE.isGrantedPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }
}
