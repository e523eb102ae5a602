/*
 * Declares no members; it groups adapters that also send collection callbacks.
 */
package com.fenvetix.core.swiper.Adapter;

public abstract class SwiperCollectionAdapter extends SwiperAdapter {
}
