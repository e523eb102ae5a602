package com.fenvetix.ui.component;

/**
 * Has no methods, so a listener object carries nothing beyond its type.
 */
public interface CustomViewPager$OnPageChangeLister {
}
