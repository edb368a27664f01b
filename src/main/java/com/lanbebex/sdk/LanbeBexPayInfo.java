/*
 * Holds one order's values, set once through Builder and read through the getters; the class
 * itself has no setters. Every string field starts as "", so an unset one reads as empty rather
 * than null, and money and currency start at 0.
 */
package com.lanbebex.sdk;

/**
 * One order of the game's: money in yuan, the goods and the game's own order id.
 */
public class LanbeBexPayInfo {
    private double money;
    private int currency;
    private String goodsName = "";
    private String goodsDes = "";
    private String orderId = "";
    private String extraInfo = "";
    private String notifyUrl = "";

    public double getMoney() {
        return money;
    }

    public int getCurrency() {
        return currency;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDes() {
        return goodsDes;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public static class Builder {
        /**
         * Every setter writes straight into this one instance, and build returns that instance
         * itself, not a copy. Setters called after build therefore change the built order too, and
         * one Builder yields only one object.
         */
        private final LanbeBexPayInfo info = new LanbeBexPayInfo();

        public Builder setMoney(double money) {
            info.money = money;
            return this;
        }

        public Builder setCurrency(int currency) {
            info.currency = currency;
            return this;
        }

        public Builder setGoodsName(String goodsName) {
            info.goodsName = goodsName;
            return this;
        }

        public Builder setGoodsDes(String goodsDes) {
            info.goodsDes = goodsDes;
            return this;
        }

        public Builder setOrderId(String orderId) {
            info.orderId = orderId;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            info.extraInfo = extraInfo;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            info.notifyUrl = notifyUrl;
            return this;
        }

        public LanbeBexPayInfo build() {
            return info;
        }
    }
}
