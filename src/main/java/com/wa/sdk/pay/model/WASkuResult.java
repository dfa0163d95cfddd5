/*
 * A WAResult holding an item list that starts empty. Items are added through getSkuList, which
 * returns the list itself.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表结果
 */
public class WASkuResult extends WAResult {
    private final List<WASkuDetails> skuList = new ArrayList<>();

    public WASkuResult(int code, String message) {
        super(code, message);
    }

    public List<WASkuDetails> getSkuList() {
        return skuList;
    }
}
