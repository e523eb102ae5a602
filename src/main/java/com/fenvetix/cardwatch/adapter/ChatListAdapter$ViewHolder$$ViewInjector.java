/*
 * Fills a ChatListAdapter.ViewHolder's view fields from an inflated chat list row and clears them
 * again. inject looks up each view by resource id through the Finder and casts it to the field's
 * type, and reset sets the same fields back to null.
 */
package com.fenvetix.cardwatch.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.adapter.ChatListAdapter.ViewHolder;
import com.fenvetix.ui.component.CircleImageView;

// Binds the list item's views to the view holder; found by ButterKnife through its class name.
public class ChatListAdapter$ViewHolder$$ViewInjector implements Injector<ViewHolder> {
    /**
     * Every field uses findRequiredView rather than an optional lookup. The quoted string names
     * the field for ButterKnife's error when an id is absent from the source view.
     */
    @Override
    public void inject(Finder finder, ViewHolder target, Object source) {

                // Each cast must match the layout. For example, image_item has to be a
                // CircleImageView, or the cast throws ClassCastException.
                target.imageItem= (CircleImageView)((View)finder.findRequiredView(source, R.id.image_item, "field 'imageItem'"));
                target.tvTitle = (TextView)((View)finder.findRequiredView(source,R.id.tv_title, "field 'tvTitle'"));
                target.tvTime= (TextView)((View)finder.findRequiredView(source,R.id.tv_time, "field 'tvTime'"));
                target.tvLocation = (TextView)((View)finder.findRequiredView(source,R.id.tv_location, "field 'tvLocation'"));
                target.tvDivide = (TextView)((View)finder.findRequiredView(source,R.id.tv_divide, "field 'tvDivide'"));
                target.tvSignture= (TextView)((View)finder.findRequiredView(source,R.id.tv_signture, "field 'tvSignture'"));
                target.tvContent = (TextView)((View)finder.findRequiredView(source,R.id.tv_content, "field 'tvContent'"));
                target.llBuildMain= (LinearLayout)((View)finder.findRequiredView(source,R.id.ll_build_main, "field 'llBuildMain'"));
                target.layoutComment = (LinearLayout)((View)finder.findRequiredView(source,R.id.layout_comment, "field 'layoutComment'"));
                target.layoutMore= (RelativeLayout)((View)finder.findRequiredView(source,R.id.layout_more, "field 'layoutMore'"));
                target.tvMore= (TextView)((View)finder.findRequiredView(source, R.id.tv_more, "field 'tvMore'"));
    }

    /**
     * Clears exactly the eleven fields that inject assigns, so the holder stops referencing the
     * row's views after reset.
     */
    @Override
    public void reset(ViewHolder target) {
        target.imageItem = null;
        target.tvTitle= null;
        target.tvTime= null;
        target.tvLocation= null;
        target.tvDivide= null;
        target.tvSignture = null;
        target.tvContent= null;
        target.llBuildMain= null;
        target.layoutComment= null;
        target.layoutMore = null;
        target.tvMore= null;
    }
}
