/*
 * A mutable holder that carries one product or purchase between the payment code, the store and
 * the server. Every field has a plain getter and setter, and toString prints them all. Nothing is
 * computed or checked here, so a value reads back exactly as it was last set, null included. The
 * class does not override equals or hashCode, so two instances with the same fields are still
 * distinct keys in a map or set.
 */
package com.misarel.hei.adapter.entity;

/**
 * A product or an order: the game's goodsId, the store's sku and price, and what the store and the
 * server answered for a purchase.
 */
public class PaymentInfo {
    /**
     * Text identifiers and amounts are never parsed, trimmed or format-checked, and each stays
     * null until its setter runs.
     */
    private String goodsId;
    private String sku;
    private String skuType;
    /**
     * price and showPrice are separate text fields, so setting one never changes the other.
     */
    private String price;
    private String showPrice;
    private String currency;
    private String name;
    private String desc;
    /**
     * orderId and channelOrderId are independent, so filling one leaves the other null.
     */
    private String orderId;
    /**
     * Held as one string exactly as set, without parsing.
     */
    private String originalJson;
    private String signature;
    private String purchaseToken;
    private String channelOrderId;
    private String purchaseUid;
    private String extras;
    private String payType;
    private String response;
    private String developerPayload;
    private String notifyId;
    private String gameHeaderPayload;
    /**
     * purchaseTime is text while paytime is a long. The two are separate fields, and neither is
     * derived from the other.
     */
    private String purchaseTime;
    /**
     * These primitives start at 0 or false rather than null. An unset state, time or flag
     * therefore reads the same as a real 0 or false.
     */
    private int purchaseState;
    private long paytime;
    private long expiresTime;
    private boolean acknowledged;
    private boolean autoRenewing;

    public String getGoodsId() {
        return goodsId;
    }

    /**
     * The setters only assign, with no validation, so passing null clears the field.
     */
    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public void setChannelOrderId(String channelOrderId) {
        this.channelOrderId = channelOrderId;
    }

    public String getPurchaseUid() {
        return purchaseUid;
    }

    public void setPurchaseUid(String purchaseUid) {
        this.purchaseUid = purchaseUid;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getGameHeaderPayload() {
        return gameHeaderPayload;
    }

    public void setGameHeaderPayload(String gameHeaderPayload) {
        this.gameHeaderPayload = gameHeaderPayload;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public long getPaytime() {
        return paytime;
    }

    public void setPaytime(long paytime) {
        this.paytime = paytime;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order as name=value, with originalJson, signature and
        // purchaseToken written in full. Unset strings print as null and primitives as their
        // defaults. For example, a fresh object starts PaymentInfo{goodsId=null, sku=null and ends
        // purchaseState=0, paytime=0, expiresTime=0, acknowledged=false, autoRenewing=false}.
        return "PaymentInfo{" +
                "goodsId=" + goodsId +
                ", sku=" + sku +
                ", skuType=" + skuType +
                ", price=" + price +
                ", showPrice=" + showPrice +
                ", currency=" + currency +
                ", name=" + name +
                ", desc=" + desc +
                ", orderId=" + orderId +
                ", originalJson=" + originalJson +
                ", signature=" + signature +
                ", purchaseToken=" + purchaseToken +
                ", channelOrderId=" + channelOrderId +
                ", purchaseUid=" + purchaseUid +
                ", extras=" + extras +
                ", payType=" + payType +
                ", response=" + response +
                ", developerPayload=" + developerPayload +
                ", notifyId=" + notifyId +
                ", gameHeaderPayload=" + gameHeaderPayload +
                ", purchaseTime=" + purchaseTime +
                ", purchaseState=" + purchaseState +
                ", paytime=" + paytime +
                ", expiresTime=" + expiresTime +
                ", acknowledged=" + acknowledged +
                ", autoRenewing=" + autoRenewing +
                "}";
    }
}
