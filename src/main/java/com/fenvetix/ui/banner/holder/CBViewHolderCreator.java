package com.fenvetix.ui.banner.holder;

/**
 * Gives ConvenientBanner a new Holder for each page it builds.
 */
public interface CBViewHolderCreator<H>
{
    H createHolder();
}
