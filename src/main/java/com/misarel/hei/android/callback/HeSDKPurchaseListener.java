package com.misarel.hei.android.callback;

import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.constants.HeiErrorCode;

import java.util.List;

/**
 * 内购回调接口
 */
@SuppressWarnings("EmptyMethod")
public interface HeSDKPurchaseListener {
	/**
	 * 支付成功
	 */
	int ERROR_CODE_SUCCESS = 1;
	/**
	 * 支付失败
	 */
	int ERROR_CODE_FAIELD = 0;
	/**
	 * 支付已经被取消
	 */
	int ERROR_CODE_CANCEL = 2;
	/**
	 * 支付待定，请勿进行物品发放
	 */
	int ERROR_CODE_PENDING = 3;
	/**
	 * 支付失败，商品已拥有
	 */
	int ERROR_CODE_OWN = 4;

	/**
	 * 重试查询失败
	 */
	int ERROR_CODE_RETRY_QUERY_FAILED = 5;

	/**
	 * 支付回调
	 * @param code iapCode:
	 *             ERROR_CODE_SUCCESS 1 支付成功
	 *             ERROR_CODE_FAIELD 0 支付失败
	 *             ERROR_CODE_CANCEL 2 支付已取消
	 *             ERROR_CODE_PENDING 3 支付待定
	 *             ERROR_CODE_OWN 4 重复购买
	 *             ERROR_CODE_RETRY_QUERY_FAILED 5 重试查询失败
	 * @param errorType 错误码的含义
	 * @param payOrderId 支付订单号
	 * @param receipt 购买票据
	 * @param orderInfo 订单数据
	 */
	void purchased(int code, HeiErrorCode errorType, String payOrderId, String receipt, PaymentInfo orderInfo);

	/**
	 * 订单补发回调
	 *
	 * @param code       结果码
	 * @param needSend   需要补发的订单信息
	 */
	void queryMissOrder(int code, List<PaymentInfo> needSend);

	/**
	 * 查询当前所有商品信息
	 *
	 * @param code 0失败，1 成功
	 * @param data 商品信息
	 */
	void queryAllProductInfo(int code, List<PaymentInfo> data);

	/**
	 * 查询当前账号，所有已经完成的支付商品
	 *
	 * @param code 结果码
	 * @param data 支付结果通知
	 */
	void queryPurchaseHistoryAsync(int code, List<PaymentInfo> data);
}
