/*
 * Connects Facebook login and sharing to the host app's lifecycle. At application creation it
 * copies the app id and permissions from the asset config into static fields of SdkConfigFaceBook
 * and initialises the SDK. Each activity creation builds a CallbackManager and registers both the
 * login and the share callbacks on it. Forwarding onActivityResult to that manager is what makes
 * those callbacks fire. Login outcomes go to AccountAdapterFaceBook.callback and share outcomes to
 * ShareAdapterFaceBook.callback, each only when that callback is non-null. onCreate must therefore
 * run before onActivityResult.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.misarel.hei.account.AccountAdapterFaceBook;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.share.ShareAdapterFaceBook;

public class BasicAdapterFaceBook extends BasicAdapterBase {
    /**
     * Prefix for every log line from this class.
     */
    private final static String TAG = "[BasicFaceBook] ";
    /**
     * Static and null until the first successful login; each later success overwrites it.
     */
    public static AccessToken accessToken;
    /**
     * Static; every onCreate replaces it with a dialog bound to that activity.
     */
    public static ShareDialog shareDialog;

    @Override
    public void onCreateApplication(Application application) {
        // The values go into static fields of SdkConfigFaceBook rather than being returned.
        SdkConfigFaceBook.APP_ID = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigFaceBook.KEY_FB_APP_ID);
        SdkConfigFaceBook.Permissions = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigFaceBook.KEY_FB_PER);
        // The SDK reads the app id and client token from the manifest; every other Facebook call
        // needs it initialised first.
        FacebookSdk.sdkInitialize(application);
    }

    @Override
    public void attachBaseContextApplication(Application application, Context base) {
    }

    /**
     * Null until onCreate runs; onActivityResult dereferences it without a check.
     */
    private CallbackManager callbackManager;

    @Override
    public void onCreate(Activity activity) {
        // An empty array sets no data processing options.
        FacebookSdk.setDataProcessingOptions(new String[0]);
        // A new manager on each activity creation; the login and share registrations below both
        // use it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                HeLog.d(TAG + "登录成功: " + loginResult.getAccessToken().getApplicationId());
                // The token object is kept in the static field, and its token string and user id
                // are passed to onLogin with an empty third argument.
                accessToken = loginResult.getAccessToken();
                String token = loginResult.getAccessToken().getToken();
                String uid = loginResult.getAccessToken().getUserId();

                if (AccountAdapterFaceBook.callback != null) {
                    AccountAdapterFaceBook.callback.onLogin(token, uid, "");
                }
            }

            @Override
            public void onCancel() {
                HeLog.d(TAG + "登录取消");
                if (AccountAdapterFaceBook.callback != null) {
                    // A cancel is reported with code 1, while an error below uses code 0.
                    AccountAdapterFaceBook.callback.onFailed(1, "user  cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                HeLog.e(TAG, "FaceBook 登录异常", error);
                // On an authorization error with a current token, it logs out so the next attempt
                // starts without that session, then reports the failure as usual.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                if (AccountAdapterFaceBook.callback != null) {
                    AccountAdapterFaceBook.callback.onFailed(0, "FaceBook login failed ：" + error.toString());
                }
            }
        });
        // The dialog is tied to this activity and shares the callback manager with login.
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (ShareAdapterFaceBook.callback != null) {
                    // Success and cancel report an empty message; only a failure carries the error
                    // text.
                    ShareAdapterFaceBook.callback.onResult(ResultCode.Success, "");
                }
            }

            @Override
            public void onCancel() {
                if (ShareAdapterFaceBook.callback != null) {
                    ShareAdapterFaceBook.callback.onResult(ResultCode.Cancel, "");
                }
            }

            @Override
            public void onError(FacebookException error) {
                HeLog.e(TAG, "facebook share failed", error);
                if (ShareAdapterFaceBook.callback != null) {
                    ShareAdapterFaceBook.callback.onResult(ResultCode.Failed, error.toString());
                }
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Delivers login and share results to the callbacks registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }
}
