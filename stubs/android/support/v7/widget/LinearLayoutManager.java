package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for support-v7's LinearLayoutManager (no registry serves support-v7): a vertical
 * list, which is how the RecyclerView stand-in lays out its items.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager
{
    public LinearLayoutManager(Context context)
    {
    }
}
