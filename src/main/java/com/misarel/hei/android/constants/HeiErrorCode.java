package com.misarel.hei.android.constants;

/**
 * Codes reported for payment outcomes. Despite the name, several mean success, e.g. 30003, 30006,
 * 30017, 30019 and 30020.
 */
public enum  HeiErrorCode {

    /**
     * 30000 to 30052 are payment and order results. 30049 is not assigned.
     */
    PAYMENT_UNKNOWN(30000), //支付未知错误
    PAYMENT_NEED_LOGIN(30001),  //需要登录账户
    PAYMENT_INIT_ORDER_FAILURE(30002),  //初始化orderid错误
    PAYMENT_SDK_SUCCESS(30003),  //sdk支付成功
    PAYMENT_SDK_FAILURE(30004),  //sdk支付失败
    PAYMENT_SDK_CANCEL(30005),  //sdk取消支付
    PAYMENT_HEI_SUCCESS(30006),  //Hei服务器通知成功
    PAYMENT_HEI_FAILURE(30007),  //Hei服务器通知失败
    PAYMENT_HEI_CANCELLED(30008),  //Hei服务器通知取消
    PAYMENT_HEI_FRAUD(30009),  //Hei服务器通知防沉迷
    PAYMENT_HEI_DUPLICATE_ORDER(30010),  //Hei服务器通知订单重复
    PAYMENT_HEI_REPEAT_ADD_COIN(30011),  //Hei服务器通知重复后台
    PAYMENT_HEI_CONSUME_ERROR(30012),  //Hei服务器通知消耗失败
    PAYMENT_HEI_ADD_COIN_ERROR(30013),  //Hei服务器通知后台失败
    PAYMENT_HEI_DUPLICATE_CHANNEL_ORDER_ID(30014),  //Hei服务器通知渠道订单重复
    PAYMENT_HEI_SERVER_FAILURE(30015),  //Hei服务器通知失败
    PAYMENT_HEI_SKU_FAILURE(30016),  //Hei服务器通知sku不存在
    PAYMENT_INIT_ORDER_SUCCESS(30017),  //初始化OrderId成功
    PAYMENT_QUERY_ORDER(30018),  //查询订单提示错误
    PAYMENT_QUERY_ORDER_SUCCESS(30019),  //查询订单查询成功
    PAYMENT_QUERY_ORDER_CONFIRM_SUCCESS(30020),  //查询订单确认成功
    PAYMENT_CLICK_TOOQUICK(30021),  //包访问过快
    PAYMENT_NETWORK_ERROR(30022),  //网络异常
    PAYMENT_INIT_FAILURE(30023),  //sdk初始化失败
    PAYMENT_PARAMS_ERROR(30024),  //传参错误
    PAYMENT_PARAMS_OWEN(30025),  //账户不对等
    PAYMENT_SDK_PENDING(30026),  //支付结果未知
    PAYMENT_UNSUPPORT(30027),  //设备不支持应用内购买错误
    PAYMENT_INELIGIBLE_FOR_SUBSCRIPTION_OFFER(30028),  //不符合订阅资格
    PAYMENT_INVALID_SUBSCRIPTION_PRICE(30029),  //无效的订阅价格
    PAYMENT_CLOUD_SERVICE_PERMISSIONDENIED(30030),  //未访问权限错误
    PAYMENT_APPID_ERROR(30031),  //appIdc错误
    PAYMENT_NOT_ACTIVATED(30032),  //未激活错误
    PAYMENT_PRODUCT_INVALID(30033),  //商品无效错误
    PAYMENT_CALLS_FREQUENT(30034),  //请求太频繁
    PAYMENT_PLUGI_UNINSTALL(30035),  //计费插件没有安装
    PAYMENT_SDK_VARIFY(30036),  //支付验证失败
    PAYMENT_NOT_ACCEPT_AGREEMENT(30037),  //未接受支付协议
    PAYMENT_HIGH_RISK_OPERATIONS(30038),  //高风险错误延时支付
    PAYMENT_TRYAGAIN(30039),  //重试支付验证失败
    PAYMENT_NOT_MATCH(30040),  //操作与账号不匹配
    PAYMENT_ANTI(30041),  //支付防沉迷
    PAYMENT_UNRECERVE(30042),  //实名信息未认证
    PAYMENT_UNINSTALL_WECHAT(30043),  //微信未安装
    PAYMENT_UNINSTALL_ALIPAY(30044),  //支付宝未安装
    PAYMENT_CONNECT_ERROR(30045),  //服务器通信失败
    PAYMENT_CHANNEL_ERROR(30046),  //计费渠道错误
    PAYMENT_CHANNEL_UNKNOWN(30047),  //计费渠道未知
    PAYMENT_CHANNEL_SERVER_ERROR(30048),  //渠道服务器错误
    /*
     * 订单不存或未付款，也就是说订单不让领道具
     */
    PAYMENT_QUERY_ORDER_NOT_ORDER(30050),  //不存在的订单
    /*
     * 校验码不一致或者订单不存在
     */
    PAYMENT_QUERY_ORDER_VERIFY_NOT_ORDER(30051),  //签名错误
    PAYMENT_QUERY_ORDER_FAILURE(30052),  //查询订单验证失败

    /**
     * 40000 range is anti-addiction limits; 40009 and 40010 are not assigned. 49999 is the generic
     * anti-addiction error.
     */
    PAYMENT_ANTI_DAILY_FAMILY(40001),  //非节假日未成年人无法付款
    PAYMENT_ANTI_MONTH_FAMILY(40002),  //未成年禁止付款
    PAYMENT_ANTI_FOIBIDDEN_FAMILY(40003),  //保护模式限制付款
    PAYMENT_ANTI_GUEST(40004),  //游客模式限制付款
    PAYMENT_ANTI_FOIBIDDEN_DEF(40005),  //默认禁宵禁匣限制付款
    PAYMENT_ANTI_FOIBIDDEN_ESCESS(40006),  //默认付费限额限制
    PAYMENT_ANTI_FOIBIDDEN_ESCESS_FAMILY(40007),  //保护模式限定单额
    PAYMENT_ANTI_FOIBIDDEN_ESCESS_COUNTRY(40008),  //单笔资金超额限制
    PAYMENT_ANTI_FOIBIDDEN_8(40011),  //8岁限额
    PAYMENT_ANTI_FOIBIDDEN_16(40012),  //16岁限额
    PAYMENT_ANTI_FOIBIDDEN_18(40013),  //18岁限额
    PAYMENT_ANTI_FOIBIDDEN_8_SINGLE(40014),  //8岁单笔限额
    PAYMENT_ANTI_FOIBIDDEN_16_SINGLE(40015),  //16岁单笔限额
    PAYMENT_ANTI_FOIBIDDEN_18_SINGLE(40016),  //18岁单笔限额
    PAYMENT_ANTI_FOIBIDDEN_8_TOTAL(40017),  //8岁累计限额
    PAYMENT_ANTI_FOIBIDDEN_16_TOTAL(40018),  //16岁累计限额
    PAYMENT_ANTI_FOIBIDDEN_18_TOTAL(40019),  //18岁累计限额
    PAYMENT_ANTI_FOIBIDDEN_20_TOTAL(40020),
    PAYMENT_ANTI_ERROR(49999),  //防沉迷错误

    /**
     * 50000 range is cashier pre-order flow.
     */
    PAYMENT_CASHIER_SELECT(50001),  //收银台下单成功后用户需要选择计费渠道
    PAYMENT_CASHIER_COMFIRM(50002),  //收银台下单成功，用户取消选择计费渠道
    PAYMENT_CASHIER_PREORDER_FAILED(50003),  //收银台预下单失败
    PAYMENT_CASHIER_PREORDER_SUCCESS(50004),  //收银台预下单成功
    ;

    /**
     * getValue returns this number, not the ordinal. Values are unique, and there is no lookup
     * from number back to constant.
     */
    private final int value;

    HeiErrorCode (int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
