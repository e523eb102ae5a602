/*
 * Binds the chat detail screen's layout views to fields of ChatDetailActivity and wires up its
 * clicks. inject looks up each view by resource id through the Finder, casts it to the field's
 * type and stores it on the target. Four of those views (shade, board image, input field and send
 * button) also get a click listener that passes the clicked view to the target's onViewClicked.
 * reset undoes inject by nulling the same nine fields.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvetix.cardwatch.R;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

public class ChatDetailActivity$$ViewInjector implements ButterKnife.Injector<ChatDetailActivity> {
  @Override public void inject(Finder finder, final ChatDetailActivity target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from source, so it never returns null here.
    // The description string names the field, and the method where there is one, for that error.
    view = (View) finder.findRequiredView(source, R.id.activity_mycircle_list_view, "field 'activityMycircleListView'");
    target.activityMycircleListView = (RefreshListView)view;
    view = (View) finder.findRequiredView(source, R.id.activity_mycircle_ll, "field 'activityMycircleLl'");
    target.activityMycircleLl = (LinearLayout)view;
    view = (View) finder.findRequiredView(source, R.id.activity_mycircle_progressbar, "field 'activityMycircleProgressbar'");
    target.activityMycircleProgressbar = (ProgressBar)view;
    view = (View) finder.findRequiredView(source, R.id.tv_shade, "field 'tvShade' and method 'onViewClicked'");
    target.tvShade = (TextView)view;
    // The debouncing listener ignores repeated clicks that come in quick succession. It then hands
    // the view to onViewClicked, which decides what to do by the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_tips, "field 'tvTips'");
    target.tvTips = (TextView)view;
    view = (View) finder.findRequiredView(source, R.id.img_board, "field 'imgBoard' and method 'onViewClicked'");
    target.imgBoard = (ImageView)view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.et_input, "field 'etInput' and method 'onViewClicked'");
    target.etInput = (EditText)view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.button_send, "field 'buttonSend' and method 'onViewClicked'");
    target.buttonSend = (Button)view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.layout_input, "field 'layoutInput'");
    target.layoutInput = (RelativeLayout)view;
  }

  /**
   * Only the fields are cleared. The click listeners set in inject stay attached to the views.
   */
  @Override public void reset(ChatDetailActivity target) {
    target.activityMycircleListView = null;
    target.activityMycircleLl = null;
    target.activityMycircleProgressbar = null;
    target.tvShade = null;
    target.tvTips = null;
    target.imgBoard = null;
    target.etInput = null;
    target.buttonSend = null;
    target.layoutInput = null;
  }
}
