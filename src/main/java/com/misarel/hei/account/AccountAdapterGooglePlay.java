/*
 * Adapts Google Play Games sign-in, leaderboards and achievements to the AccountAdapterBase
 * interface. login checks Play Services and the server client ID, then asks whether the player is
 * already authenticated and signs in if not. callSuccess then requests a server auth code and the
 * current player, and reports both through the static loginCallback. The static isLogin flag is
 * set only after that chain succeeds and is cleared by logout; it gates every leaderboard and
 * achievement call, which return false until a login has completed. Login results arrive
 * asynchronously, and the booleans returned by login and logout are false in every path.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.basic.SdkConfigGoogle;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAdapterGooglePlay extends AccountAdapterBase {

	private static final String TAG = "[AccountGooglePlay] ";


	private GoogleSignInOptions signInOptions;
	private GoogleSignInAccount account;

	private String appId = "";

	/**
	 * Request codes passed to startActivityForResult and to the Play Services error dialog, so the
	 * host activity can tell their results apart.
	 */
	public static final int RC_SIGN_IN = 2001;
	public static final int RC_CODE_ACHIEVEMENT = 2002;
	public static final int RC_CODE_LEADERBOARD = 2003;

	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 2004;


	/**
	 * Static, so every instance shares one login state; isLoggin returns it without querying Play
	 * Games.
	 */
	private static boolean isLogin = false;
	/**
	 * Overwritten on each login call. The async listeners read this field rather than the callback
	 * argument, so a newer login redirects pending results to its own callback.
	 */
	public static ChannelSDKLoginCallback loginCallback;


	/**
	 * Returns false for any result other than SUCCESS; when the error is user-resolvable, an error
	 * dialog with request code 2004 is shown first.
	 */
	private boolean checkPlayServices(Activity activity) {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	@Override
	public boolean isLoggin(Context context) {
		// 这里的状态由 login时判定过一次了，后面调用登录动作需要显示执行一次Account初始化操作
		// 这里返回值，身份只能是执行过一次登录动作判断过
		return isLogin;
	}

	@Override
	public boolean login(Activity activity, boolean isSwitch, String channelName, ChannelSDKLoginCallback callback) {
		loginCallback = callback;
		boolean playServicesAvailable = checkPlayServices(activity);
		appId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, SdkConfigGoogle.SDK_APPID);
		if (!playServicesAvailable) {
			HeLog.e(TAG + "need update GoogleService  ");
			callback.onFailed(0, "Google Play Service is Invailed");
			return false;
		}
		// The OAuth client ID comes from a string resource; callSuccess passes it to
		// requestServerSideAccess to obtain the server auth code.
		final String clientId = RR.stringTo(activity, "server_client_id");
		if (TextUtils.isEmpty(clientId)) {
			callback.onFailed(0, "WEB Application OAuth 2.0 客户端 ID 未配置");
			return false;
		}
		HeLog.d(TAG + "call login  " + clientId);

		GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
		gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
			@Override
			public void onComplete(Task<AuthenticationResult> task) {
				// A failed task counts as not authenticated, so the flow falls back to an
				// interactive sign-in rather than failing.
				boolean isAuthenticated =
						task.isSuccessful() && task.getResult().isAuthenticated();

				if (isAuthenticated) {
					callSuccess(activity, gamesSignInClient, clientId);
				} else {
					// 未认证时主动发起登录，等待登录结果
					gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
						@Override
						public void onComplete(Task<AuthenticationResult> signInTask) {
							if (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()) {
								callSuccess(activity, gamesSignInClient, clientId);
							} else {
								loginCallback.onFailed(0, "Google login Failed code");
							}
						}
					});
				}
			}
		});

		// Always false here; success or failure is reported later through loginCallback.
		return false;
	}

	/**
	 * Runs only after authentication. It first requests the server auth code with
	 * forceRefreshToken false, then fetches the current player, and finally calls onLogin with the
	 * code, the player ID and a JSON string of extra fields.
	 */
	private void callSuccess(Activity activity, GamesSignInClient gamesSignInClient, String clientId) {
		gamesSignInClient.requestServerSideAccess(clientId, false).addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (task.isSuccessful()) {
					String serverAuthToken = task.getResult();
					PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
						@Override
						public void onComplete(Task<Player> task) {
							// 拿playerId 尝试判断不同的谷歌账号
							if (!task.isSuccessful()) {
								loginCallback.onFailed(0, "Google login Failed code" + task.getException().getMessage());
								return;
							}
							Player player = task.getResult();
							String playerId = player.getPlayerId();
							// 准备扩展信息给服务器
							JSONObject argJson = new JSONObject();
							try {
								argJson.put("loginVersion", "v2");
								argJson.put("channelAccount", "email");
								argJson.put("playerId", playerId);
								argJson.put("accountId", "accountId");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// 设置已登录状态
							isLogin = true;
							loginCallback.onLogin(serverAuthToken, playerId, argJson.toString());

						}
					});

				} else {
					// fails
					HeLog.e(TAG, "google login failed", task.getException());
					// Failures reach the caller only through this branch and the player check
					// above; the failure listener below just prints the stack trace.
					loginCallback.onFailed(0, "Google login Failed code" + task.getException().getMessage());
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
			}
		});
	}


	@Override
	public boolean logout(Activity activity, final ChannelSDKCallback callback) {
		HeLog.d(TAG + "logout");
		// Only the local flag is cleared; no Play Games sign-out call is made here.
		isLogin = false;
		callback.onResult(1, 0, "");

		return false;
	}

	@Override
	public boolean openAssignLeaderboards(Activity activity, String leadboardId) {
		HeLog.d(TAG + "openAssignLeaderboards :" + leadboardId);
		// Returns true once the intent request is started; a failure to get the leaderboard UI is
		// only logged and never reported back.
		if (!isLoggin(activity)) {
			HeLog.d(TAG + "openAssignLeaderboards  need   Login");
			return false;
		}
		PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(leadboardId).addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				activity.startActivityForResult(intent, RC_CODE_LEADERBOARD);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				HeLog.i(TAG + "openAssignLeaderboards Failed : " + e.getMessage());
			}
		});
		return true;
	}

	@Override
	public boolean openLeaderboards(Activity activity) {
		HeLog.d(TAG + "openLeaderboards ");
		if (!isLoggin(activity)) {
			HeLog.d(TAG + "openLeaderboards  need   Login");
			return false;
		}
		// Same pattern as the single-leaderboard case, but it opens the list of all leaderboards
		// under the same request code.
		PlayGames.getLeaderboardsClient(activity).getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				activity.startActivityForResult(intent, RC_CODE_LEADERBOARD);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				HeLog.i(TAG + "openLeaderboards Failed : " + e.getMessage());
			}
		});
		return true;
	}

	@Override
	public boolean updateScore(Activity activity, String leadboardId, long score) {
		HeLog.d(TAG + "updateScore   id :" + leadboardId + "   score :" + score);
		if (!isLoggin(activity)) {
			HeLog.d(TAG + "updateScore  need   Login");
			return false;
		}
		// The returned true means the submission was issued, not that Play Games accepted it.
		PlayGames.getLeaderboardsClient(activity).submitScore(leadboardId, score);
		return true;
	}

	@Override
	public boolean achievementsUnlock(Activity activity, String achievementId, int step) {
		HeLog.d(TAG + "Achievements_UnLock:" + achievementId + ", step = " + step);
		if (!isLoggin(activity)) {
			HeLog.d(TAG + "achievementsUnlock  need   Login");
			return false;
		}
		// A non-negative step increments the achievement by that amount, with 0 included (e.g.
		// step 3 adds 3 steps); any negative value unlocks it outright.
		if (step >= 0) {
			PlayGames.getAchievementsClient(activity).increment(achievementId, step);
		} else {
			PlayGames.getAchievementsClient(activity).unlock(achievementId);
		}
		return true;
	}

	@Override
	public boolean achievementsOpen(Activity activity) {
		if (!isLoggin(activity)) {
			HeLog.d(TAG + "achievementsOpen  need   Login");
			return false;
		}
		HeLog.d(TAG + "achievementsOpen");
		// A failure to get the achievements UI is only logged; the method has already committed to
		// returning true.
		PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				activity.startActivityForResult(intent, RC_CODE_ACHIEVEMENT);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				HeLog.e(TAG + "achievementsOpen  failed ： " + e.getMessage());
			}
		});
		return true;
	}
}
