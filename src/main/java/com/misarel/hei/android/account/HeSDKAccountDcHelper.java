/*
 * Builds account analytics events (user info, code scan, bind and login steps) from its arguments
 * and from the shared user info manager's current or temporary user. It hands each event to the
 * HeSDKAnalyticHelper singleton. The timed methods stamp the current time, work out the time
 * elapsed since a caller-supplied start, and return the stamp so the caller can chain events.
 * dcRequest routes by category to either the bind or the login reporting.
 */
package com.misarel.hei.android.account;

import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;

import java.util.HashMap;

public class HeSDKAccountDcHelper {
	/**
	 * Cached once when the class loads. dcBind, dcLoginRequest and dcLoginStep dereference
	 * getUser() or getTempUser() through it without a null check, so the manager must hold those
	 * users before these calls.
	 */
	private static final HeSDKUserInfoManager
			userInfoManager =
			HeSDKUserInfoManager.getInstance();

	public static void dcUserInfo(byte[] token, byte[] sign, String channelName,
								  String channelUid, String sdkUid, String attach) {
		// HashMap accepts null values, so null arguments are stored as they are under their keys.
		HashMap<String, String> event = new HashMap<>();
		event.put("channel_name", channelName);
		event.put("open_id", channelUid);
		// The "gid" key holds the game user id.
		event.put("gid", HeSDKUserInfoManager.getInstance().getGameUserId());
		event.put("union_id", sdkUid);
		event.put("category", "hei_userinfo");
		event.put("op_type", attach);
		HeSDKAnalyticHelper.getInstance().dcUserInfo(event);
	}

	/**
	 * 添加一条用户扫码数据
	 */
	public static void dcScanCode(String refreshToken, String deviceUdid, String devicePlatform,
							  String channelUid, String opType, String result) {
		HashMap<String, String> event = new HashMap<>();
		event.put("refreshToken", refreshToken);
		event.put("deviceUdid", deviceUdid);
		event.put("devicePlatform", devicePlatform);
		// The same channel uid is stored under both "channelUid" and "open_id". The event goes
		// through the same helper method as dcUserInfo, and the category value tells the two
		// apart.
		event.put("channelUid", channelUid);
		event.put("open_id", channelUid);
		event.put("category", "hei_scancode");
		event.put("op_type", opType);
		event.put("op_message", result);
		HeSDKAnalyticHelper.getInstance().dcUserInfo(event);
	}

	public static long dcBind(String opStep, String result,
							  String errorMessage, String bindChannelUid, String bindChannelName,
							  long startTime) {
		long eventTime = System.currentTimeMillis();
		long timeSpent = 0;
		// startTime is in milliseconds; zero or negative leaves timeSpent at 0. For
		// example, startTime 1000 with eventTime 1500 gives 500.
		if (startTime > 0) {
			timeSpent = eventTime - startTime;
		}
		// The current user, not the temporary user the login events use, supplies the first
		// channel name and uid. The bind channel name and uid are passed separately after them.
		HeSDKAnalyticHelper.getInstance().dcBind(
				userInfoManager.getUser().getFrom(),
				bindChannelName,
				userInfoManager.getUser().getChannelUid(),
				bindChannelUid, opStep, errorMessage,
				result, eventTime, timeSpent);
		// The returned time can be passed back as startTime on a later call to measure the time
		// between the two events.
		return eventTime;
	}

	public static long dcLoginRequest(HeSDKAnalyticHelper.DcLoginCategory category, String opStep,
									  String channelUid, String subChannelName, String result,
									  String errorMessage, long startTime) {
		// Fills the from argument with the temporary user's from value, then delegates to the
		// eight-argument overload.
		return dcLoginRequest(category, opStep, channelUid, userInfoManager.getTempUser().getFrom(),
				subChannelName, result, errorMessage, startTime);
	}

	public static long dcLoginRequest(HeSDKAnalyticHelper.DcLoginCategory category, String opStep,
									  String channelUid, String from, String subChannelName,
									  String result, String errorMessage, long startTime) {
		long eventTime = System.currentTimeMillis();
		long timeSpent = 0;
		if (startTime > 0) {
			timeSpent = eventTime - startTime;
		}
		// The channel name and uid sent here are read from the temporary user. The false flag and
		// the builder's current log index go with each login event.
		HeSDKAnalyticHelper.getInstance().dcLogin(
				category,
				userInfoManager.getTempUser().getFrom(),
				subChannelName,
				opStep,
				result,
				errorMessage,
				userInfoManager.getTempUser().getChannelUid(),
				false,
				HeSDKBuilder.getInstance().getLogIndex(),
				eventTime, timeSpent);
		return eventTime;

	}

	public static long dcRequest(HeSDKAnalyticHelper.DcLoginCategory category, String opStep,
									  String channelUid, String from, String subChannelName,
									  String result, String errorMessage, long startTime) {
		// Only BIND goes to dcBind, where channelUid becomes bindChannelUid, from becomes
		// bindChannelName, and subChannelName is not used.
		if (category == HeSDKAnalyticHelper.DcLoginCategory.BIND) {
			return dcBind(opStep, result, errorMessage, channelUid, from, startTime);
		} else {
			return dcLoginRequest(category, opStep, channelUid, from, subChannelName, result, errorMessage, startTime);
		}
	}

	public static void dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory category, String opStep, String result,
								   String errorMessage) {
		String channelUid = userInfoManager.getTempUser().getChannelUid();
		// TextUtils.isEmpty is also true for null, so a null uid is sent as "". Otherwise the uid
		// is read again from the temporary user.
		if (TextUtils.isEmpty(channelUid)) {
			channelUid = "";
		} else {
			channelUid = userInfoManager.getTempUser().getChannelUid();
		}
		// Step events pass 0 for both event time and time spent, and return nothing to chain with.
		HeSDKAnalyticHelper.getInstance().dcLogin(
				category,
				userInfoManager.getTempUser().getFrom(),
				userInfoManager.getTempUser().getSubChannelName(),
				opStep,
				result,
				errorMessage,
				channelUid,
				false,
				HeSDKBuilder.getInstance().getLogIndex(), 0, 0);
	}
	public static void dcLoginStep(HeSDKAnalyticHelper.DcLoginCategory category, String opStep) {
		// Reports the step as "success" with an empty error message.
		dcLoginStep(category, opStep, "success", "");
	}
}
