package com.misarel.hei.android.permissions;

import android.app.Activity;

import java.util.List;

/**
 * <p>desc   : 权限申请拦截器
 */
public interface OnPermissionInterceptor {

    /**
     * 申请权限事件
     * @param activity      上下文对象
     * @param allPermissions        需要申请的所有权限
     * @param callback     权限申请结果回调对象
     */
    default void launchPermissionRequest(Activity activity,
                                         List<String> allPermissions,
                                         OnPermission callback) {
        // The interceptor passes itself, along with the callback, to the fragment that runs the
        // request.
        PermissionFragment.launch(activity, allPermissions, this, callback);
    }

    /**
     * 已经授予了这些权限的处理事件
     * @param activity             上下文对象
     * @param allPermissions    所有需要申请的权限
     * @param grantedPermissions            已经授予了权限
     * @param allGranted           是否所有的申请权限已经全部授予
     * @param callback             权限申请结果回调对象
     */
    default void grantedPermissionRequest(Activity activity,
                                          List<String> allPermissions,
                                          List<String> grantedPermissions,
                                          boolean allGranted,
                                          OnPermission callback) {
        // A null callback is allowed, and the granted result is then dropped without notice.
        if (callback == null) {
            return;
        }
        // This runs even when allGranted is false, with only the granted subset, so hasPermission
        // alone does not mean every permission was given.
        callback.hasPermission(grantedPermissions, allGranted);
    }

    /**
     * 拒绝了这些权限的处理事件
     * @param activity             上下文对象
     * @param allPermissions    所有需要申请的权限
     * @param deniedPermissions            拒绝了的权限
     * @param neverAskAgain        是否有权限被拒绝后不再提示
     * @param callback             权限申请结果回调对象
     */
    default void deniedPermissionRequest(Activity activity,
                                         List<String> allPermissions,
                                         List<String> deniedPermissions,
                                         boolean neverAskAgain,
                                         OnPermission callback) {
        // With a null callback, the denial is dropped without notice.
        if (callback == null) {
            return;
        }
        // noPermission is empty by default, so a callback that does not override it ignores
        // denials.
        callback.noPermission(deniedPermissions, neverAskAgain);
    }

    /**
     * 授权流程结束时的处理事件
     * @param activity             上下文对象
     * @param allPermissions    所有需要申请的权限
     * @param allGranted           是否所有的权限已经全部成功授予
     * @param callback             权限申请结果回调对象
     */
    default void finishPermissionRequest(Activity activity,
                                         List<String> allPermissions,
                                         boolean allGranted,
                                         OnPermission callback) {

    }
}
