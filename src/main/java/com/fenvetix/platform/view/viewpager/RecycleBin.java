/*
 * Pool of page views detached from a pager, kept in SparseArrays keyed by the position each view
 * last held. initCache must run before any other call. It builds a single cache, so getScrapView
 * and addScrapView both work on currentScrapViews. A lookup returns the view stored for the same
 * position when there is one, and otherwise the view with the highest stored position. It then
 * removes that view from the pool, so each view is handed out once.
 */
package com.fenvetix.platform.view.viewpager;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class RecycleBin {
    private SparseArray currentScrapViews;
    private View[] activeViews;
    private int[] activeViewTypes;
    private int viewTypeCount;
    private SparseArray[] scrapViews;

    public RecycleBin() {
        this.currentScrapViews = null;
        this.activeViews = new View[0];
        this.activeViewTypes = new int[0];
    }

    public final void initCache() {
        SparseArray[] typedCaches = new SparseArray[1];
        int typeCount = 1;
        for (int i = 0; i < typeCount; i++) {
            typedCaches[i] = new SparseArray();
        }
        this.viewTypeCount = typeCount;
        this.currentScrapViews = typedCaches[0];
        this.scrapViews = typedCaches;
    }

    /**
     * Negative types, such as the -1 left in cleared slots, are never pooled.
     */
    private static boolean shouldRecycleViewType(int viewType) {
        return viewType >= 0;
    }

    final View getScrapView(int position) {
        if (this.viewTypeCount == 1) {
            return retrieveFromScrap(this.currentScrapViews, position);
        }
        if (this.scrapViews.length > 0) {
            return retrieveFromScrap(this.scrapViews[0], position);
        }
        return null;
    }

    /**
     * put replaces any view already stored for this position, so at most one scrap view is kept
     * per position.
     */
    final void addScrapView(View scrap, int position) {
        if (this.viewTypeCount == 1) {
            this.currentScrapViews.put(position, scrap);
        } else {
            this.scrapViews[0].put(position, scrap);
        }
        // setAccessibilityDelegate exists from API 14; clearing it means a reused view carries no
        // delegate from its previous page.
        if (Build.VERSION.SDK_INT >= 14) {
            scrap.setAccessibilityDelegate(null);
        }
    }

    final void scrapActiveViews() {
        View[] activeViews = this.activeViews;
        int[] activePositions = this.activeViewTypes;
        boolean multipleCaches = this.viewTypeCount > 1;
        SparseArray scrapCache = this.currentScrapViews;
        // Each active view moves into the cache for its type under its slot index, and its slot is
        // cleared to null and -1.
        for (int i = activeViews.length - 1; i >= 0; i--) {
            View victim = activeViews[i];
            if (victim != null) {
                int whichScrap = activePositions[i];
                activeViews[i] = null;
                activePositions[i] = -1;
                if (shouldRecycleViewType(whichScrap)) {
                    if (multipleCaches) {
                        scrapCache = this.scrapViews[whichScrap];
                    }
                    scrapCache.put(i, victim);
                    if (Build.VERSION.SDK_INT >= 14) {
                        victim.setAccessibilityDelegate(null);
                    }
                }
            }
        }
        // Trim each scrap cache so it holds no more views than there are active views
        int ii;
        // With activeViews left empty as the constructor makes it, numActiveViews is 0, so the
        // trim below removes every scrap view and empties the pool.
        int numActiveViews = this.activeViews.length;
        int typeCount = this.viewTypeCount;
        SparseArray[] cache = this.scrapViews;
        for (ii = 0; ii < typeCount; ii++) {
            SparseArray scrap = cache[ii];
            int scrapCount = scrap.size();
            // Removal runs from the highest key down: 5 scrap views against 3 active views give
            // excess 2, which removes keyAt(4) and then keyAt(3).
            int excess = scrapCount - numActiveViews;
            int extra = scrapCount - 1;
            int i22 = 0;
            while (i22 < excess) {
                scrap.remove(scrap.keyAt(extra));
                i22++;
                extra--;
            }
        }
    }

    /**
     * SparseArray keeps its keys in ascending order, so the fallback valueAt(size - 1) is the
     * highest position. With keys {1, 3, 7}, position 3 returns the view at 3, position 5 returns
     * the view at 7, and an empty array returns null.
     */
    private static View retrieveFromScrap(SparseArray scrap, int position) {
        int fallback = scrap.size();
        View result = null;
        if (fallback > 0) {
            int matchIndex = -1;
            for (int i = 0; i < fallback; i++) {
                int key = scrap.keyAt(i);
                result = (View) scrap.get(key);
                if (key == position) {
                    matchIndex = i;
                    break;
                }
            }
            if (matchIndex == -1) {
                result = (View) scrap.valueAt(fallback - 1);
                matchIndex = fallback - 1;
            }
            scrap.remove(scrap.keyAt(matchIndex));
            return result;
        }
        return null;
    }
}
