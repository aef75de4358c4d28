package com.misarel.hei.android.permissions;

/**
 * <p>desc   : 权限设置页跳转回调
 */
public interface OnPermissionPageCallback {

    /**
     * 被授予权限
     */
    void onGranted();

    /**
     * 没有被授予权限
     */
    default void onDenied() {

    }
}
