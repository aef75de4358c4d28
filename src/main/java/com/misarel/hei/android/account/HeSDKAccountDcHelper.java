package com.misarel.hei.android.account;

import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;

import java.util.HashMap;

/**
 * Sends account analytics events. Bind events use the current user; login events use the temporary
 * user.
 */
public class HeSDKAccountDcHelper {
	private static final HeSDKUserInfoManager
			userInfoManager =
			HeSDKUserInfoManager.getInstance();

	public static void dcUserInfo(byte[] token, byte[] sign, String gid,
								  String channelUid, String sdkUid, String attach) {
		HashMap<String, String> event = new HashMap<>();
		event.put("channel_name", gid);
		event.put("open_id", channelUid);
		// The "gid" key holds the game user id. The gid argument goes under "channel_name".
		event.put("gid", HeSDKUserInfoManager.getInstance().getGameUserId());
		event.put("union_id", sdkUid);
		event.put("category", "hei_userinfo");
		event.put("op_type", attach);
		HeSDKAnalyticHelper.getInstance().dcUserInfo(event);
	}

	/**
	 * 添加一条用户扫码数据
	 */
	public static void dcScanCode(String token, String sign, String gid,
							  String channelUid, String attach, String result) {
		HashMap<String, String> event = new HashMap<>();
		event.put("refreshToken", token);
		event.put("deviceUdid", sign);
		event.put("devicePlatform", gid);
		event.put("channelUid", channelUid);
		event.put("open_id", channelUid);
		event.put("category", "hei_scancode");
		event.put("op_type", attach);
		event.put("op_message", result);
		HeSDKAnalyticHelper.getInstance().dcUserInfo(event);
	}

	public static long dcBind(String openId, String subChannelName,
							  String errCode, String uid, String from,
							  long logidx) {
		long eventTime = System.currentTimeMillis();
		long timeSpent = 0;
		// logidx is a start time in milliseconds; zero or negative leaves timeSpent at 0. For
		// example, logidx 1000 with eventTime 1500 gives 500.
		if (logidx > 0) {
			timeSpent = eventTime - logidx;
		}
		HeSDKAnalyticHelper.getInstance().dcBind(
				userInfoManager.getUser().getFrom(),
				from,
				userInfoManager.getUser().getChannelUid(),
				uid, openId, errCode,
				subChannelName, eventTime, timeSpent);
		// The returned time can be passed back as logidx on a later call to measure the time
		// between the two events.
		return eventTime;
	}

	public static long dcLoginRequest(HeSDKAnalyticHelper.DcLoginCategory category, String openId,
									  String channelName, String loginChannelName, String error,
									  String errorMessage, long logidx) {
		return dcLoginRequest(category, openId, channelName, userInfoManager.getTempUser().getFrom(),
				loginChannelName, error, errorMessage, logidx);
	}

	public static long dcLoginRequest(HeSDKAnalyticHelper.DcLoginCategory category, String openId,
									  String channelName, String from, String loginChannelName,
									  String error, String errorMessage, long logIdx) {
		long eventTime = System.currentTimeMillis();
		long timeSpent = 0;
		if (logIdx > 0) {
			timeSpent = eventTime - logIdx;
		}
		HeSDKAnalyticHelper.getInstance().dcLogin(
				category,
				userInfoManager.getTempUser().getFrom(),
				loginChannelName,
				openId,
				error,
				errorMessage,
				userInfoManager.getTempUser().getChannelUid(),
				false,
				HeSDKBuilder.getInstance().getLogIndex(),
				eventTime, timeSpent);
		return eventTime;

	}

	public static long dcRequest(HeSDKAnalyticHelper.DcLoginCategory category, String openId,
									  String channelName, String from, String loginChannelName,
									  String error, String errorMessage, long logidx) {
		// Only BIND goes to dcBind, where error becomes subChannelName, errorMessage becomes
		// errCode, and loginChannelName is not used.
		if (category == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
			return dcBind(openId, error, errorMessage, channelName, from, logidx);
		} else {
			return dcLoginRequest(category, openId, channelName, from, loginChannelName, error, errorMessage, logidx);
		}
	}

	public static void dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory category, String error, String result,
								   String errorMessage) {
		String channelUid = userInfoManager.getTempUser().getChannelUid();
		// A null or empty channel uid is sent as "", so the event never carries null.
		if (TextUtils.isEmpty(channelUid)) {
			channelUid = "";
		} else {
			channelUid = userInfoManager.getTempUser().getChannelUid();
		}
		HeSDKAnalyticHelper.getInstance().dcLogin(
				category,
				userInfoManager.getTempUser().getFrom(),
				userInfoManager.getTempUser().getSubChannelName(),
				error,
				result,
				errorMessage,
				channelUid,
				false,
				HeSDKBuilder.getInstance().getLogIndex(), 0, 0);
	}
	public static void dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory category, String error) {
		dcLoginStep(category, error, "success", "");
	}
}
