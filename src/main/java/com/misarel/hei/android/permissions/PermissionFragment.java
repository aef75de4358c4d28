/*
 * Headless fragment that carries one permission request. launch attaches it, onResume asks the
 * system once, and onRequestPermissionsResult splits the answer into granted and denied lists,
 * reports them to the interceptor and removes the fragment. Its state is kept in fields, and
 * setRetainInstance keeps those fields across configuration changes.
 */
package com.misarel.hei.android.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 无界面的 Fragment：附着到游戏的 Activity 上向系统申请权限，收到结果后交给拦截器并移除自己
 */
@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1025;

    private List<String> allPermissions;
    private OnPermissionInterceptor interceptor;
    private OnPermission callback;
    /**
     * Stops a second request when onResume runs again, for example after the system dialog closes.
     */
    private boolean requested;

    public static void launch(Activity activity, List<String> allPermissions,
                              OnPermissionInterceptor interceptor, OnPermission callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.allPermissions = allPermissions;
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        // 横竖屏切换时保留，避免申请结果丢失
        fragment.setRetainInstance(true);
        // commitAllowingStateLoss lets launch work even after the activity has saved its state,
        // where commit would throw.
        activity.getFragmentManager().beginTransaction()
                .add(fragment, fragment.toString())
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requested) {
            return;
        }
        requested = true;
        requestPermissions(allPermissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that carry any other request code are ignored.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Activity activity = getActivity();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults runs parallel to permissions, so index i gives the result for
        // permissions[i].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        boolean allGranted = denied.isEmpty();
        if (!granted.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, allPermissions, granted, allGranted, callback);
        }
        if (!allGranted) {
            // never is true if any one denied permission is set to do-not-ask-again; e.g. two
            // denied permissions, one of them permanent, give true.
            boolean never = false;
            for (String permission : denied) {
                never |= HePermissions.DELEGATE.isDoNotAskAgainPermission(activity, permission);
            }
            interceptor.deniedPermissionRequest(activity, allPermissions, denied, never, callback);
        }
        // Runs after the granted and denied reports, whatever the outcome.
        interceptor.finishPermissionRequest(activity, allPermissions, allGranted, callback);
        // Removing itself ends the request, so the next launch adds a new fragment.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
