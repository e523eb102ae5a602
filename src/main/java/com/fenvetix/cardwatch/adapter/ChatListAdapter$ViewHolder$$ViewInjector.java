package com.fenvetix.cardwatch.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.fenvetix.cardwatch.adapter.ChatListAdapter.ViewHolder;
import com.fenvetix.ui.component.CircleImageView;

// Binds the list item's views to the view holder; found by ButterKnife through its class name.
public class ChatListAdapter$ViewHolder$$ViewInjector implements Injector<ViewHolder> {
    @Override
    public void inject(Finder finder, ViewHolder target, Object source) {

                target.imageItem= (CircleImageView)((View)finder.findRequiredView(source, 2131624148, "field 'imageItem'"));
                target.tvTitle = (TextView)((View)finder.findRequiredView(source,2131624149, "field 'tvTitle'"));
                target.tvTime= (TextView)((View)finder.findRequiredView(source,2131624150, "field 'tvTime'"));
                target.tvLocation = (TextView)((View)finder.findRequiredView(source,2131624151, "field 'tvLocation'"));
                target.tvDivide = (TextView)((View)finder.findRequiredView(source,2131624152, "field 'tvDivide'"));
                target.tvSignture= (TextView)((View)finder.findRequiredView(source,2131624153, "field 'tvSignture'"));
                target.tvContent = (TextView)((View)finder.findRequiredView(source,2131624154, "field 'tvContent'"));
                // The order of these assignments does not matter, because each lookup is
                // independent.
                target.llBuildMain= (LinearLayout)((View)finder.findRequiredView(source,2131624147, "field 'llBuildMain'"));
                target.layoutComment = (LinearLayout)((View)finder.findRequiredView(source,2131624160, "field 'layoutComment'"));
                target.layoutMore= (RelativeLayout)((View)finder.findRequiredView(source,2131624161, "field 'layoutMore'"));
                target.tvMore= (TextView)((View)finder.findRequiredView(source, 2131624162, "field 'tvMore'"));
    }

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
