/*
 * Callbacks the dispatcher invokes: onShot with an accepted screenshot path, onShotFailed with a
 * failure message.
 */
package com.misarel.hei.android.func.screenshot;

public abstract class HeScreenShotListener {
    /**
     * 截屏事件回调
     */
    protected abstract void onShot(String imagePath);

    /**
     * 截屏事件失败回调
     */
    protected abstract void onShotFailed(String failedMsg);
}
