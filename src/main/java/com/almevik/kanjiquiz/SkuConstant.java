package com.almevik.kanjiquiz;

/**
 * Google Play product ids for com.almevik.kanjiquizn5. Each must match a configured product, or
 * getProduct finds nothing and the purchase click only dismisses.
 */
public interface SkuConstant {
    String ITEM_SKU_TRIAL = "com.almevik.kanjiquizn5.trails";
    String ITEM_SKU_WEEKLY = "com.almevik.kanjiquizn5.weekly";
    String ITEM_SKU_MONTHLY = "com.almevik.kanjiquizn5.monthly";

    String ITEM_SKU_LEVEL = "com.almevik.kanjiquizn5.buyitems";
    String ITEM_SKU_ADREMOVAL = "com.almevik.kanjiquizn5.buyads1";

    String ITEM_SKU_50 = "com.almevik.kanjiquizn5.credits_50";
    String ITEM_SKU_100 = "com.almevik.kanjiquizn5.credits_100";
    String ITEM_SKU_200 = "com.almevik.kanjiquizn5.credits_200";
    String ITEM_SKU_400 = "com.almevik.kanjiquizn5.credits_400";
    String ITEM_SKU_800 = "com.almevik.kanjiquizn5.credits_800";
    String ITEM_SKU_2000 = "com.almevik.kanjiquizn5.credits_2000";
}
