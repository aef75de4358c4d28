package com.misarel.hei.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * desc   : 权限触发委托类
 */
public interface PermissionDelegate {

    /**
     * 检查权限的授权情况
     * @param permission     权限
     * @return              是否授权
     */
    boolean isGrantedPermission(Context context, String permission);

    /**
     * 检测权限是否被永久拒绝
     *
     * @param permission     权限
     * @return              是否永久拒绝
     */
    boolean isDoNotAskAgainPermission(Activity activity, String permission);

    /**
     * 获取权限设置页意图
     *
     * @return              权限设置页意图
     */
    Intent getPermissionIntent(Context context, String permission);
}
