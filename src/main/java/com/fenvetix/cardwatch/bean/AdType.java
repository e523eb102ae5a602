package com.fenvetix.cardwatch.bean;

/**
 *  广告的类型
 */
public enum AdType {
    /**
     * Advertisement.parse maps a "type" of "1" to this value.
     */
    BUSINESS,               //打开商户
    /**
     * Any "type" other than "1" maps here, and toJsonArray writes it back as "2".
     */
    URL_PAGE                //打开链接
}
