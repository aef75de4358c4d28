package com.misarel.hei.android.permissions;

import java.util.List;

/**
 * <p>desc   : 权限申请回调接口
 */
public interface OnPermission {
    /**
     * 申请权限成功（必须要授予才算申请成功）
     * @param grantResults  被授予的权限
     * @param isAll         是否全部被授予
     */
    void hasPermission(List<String> grantResults, boolean isAll);

    /**
     * 申请权限失败（有一个或以上的权限被拒绝就算失败）
     * @param deniedResults 被拒绝的权限
     * @param isNever       有权限被永久拒绝（不再提示）
     */
    default void noPermission(List<String> deniedResults, boolean isNever) {

    }
}
