/*
 * Adds collection start, data and end callbacks; QV30E delivers these only to listeners of this
 * type.
 */
package com.fenvetix.core.swiper.Adapter;

public interface SwiperCollectionAdapterListener extends SwiperAdapterListener {

    void onCollectionStart();

    void onCollectionData(String cardNo, String validateDate, int cardSerialNo);

    void onCollectionEnd();
}
