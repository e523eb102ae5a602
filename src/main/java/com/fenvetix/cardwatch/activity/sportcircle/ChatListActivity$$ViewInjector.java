/*
 * Binds the views of ChatListActivity's layout onto its package-private fields and wires click
 * handling. ButterKnife calls inject with a finder and a source to look views up by id. Four views
 * (tvShade, imgBoard, etInput, buttonSend) also get a debounced listener that sends every click to
 * the one onViewClicked method, which switches on the view id. reset clears every bound field.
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
import butterknife.internal.DebouncingOnClickListener;

import com.fenvetix.cardwatch.R;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

public class ChatListActivity$$ViewInjector implements ButterKnife.Injector {
  /**
   * The untyped entry point casts the target and hands off to the typed overload below.
   */
  @Override public void inject(ButterKnife.Finder finder, Object target, Object source) {
    inject(finder, (ChatListActivity) target, source);
  }

  @Override public void reset(Object target) {
    reset((ChatListActivity) target);
  }

  public void inject(ButterKnife.Finder finder, final ChatListActivity target, Object source) {
    // The description string names the field in ButterKnife's error when the layout has no view
    // with this id.
    target.listView = (RefreshListView) ((View) finder.findRequiredView(source, R.id.activity_list_view, "field 'activityListView'"));
    target.emptyLayout = (LinearLayout) ((View) finder.findRequiredView(source, R.id.activity_mycircle_ll, "field 'activityMycircleLl'"));
    target.loadingBar = (ProgressBar) ((View) finder.findRequiredView(source, R.id.activity_mycircle_progressbar, "field 'activityMycircleProgressbar'"));
    // This local is reused for each view that fills a field and also gets a click listener.
    View view;
    view = (View) finder.findRequiredView(source, R.id.tvShade, "field 'tvShade' and method 'onViewClicked'");
    target.shadeView = (TextView) view;
    // DebouncingOnClickListener passes the click on as doClick, which forwards it to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tipsView = (TextView) ((View) finder.findRequiredView(source, R.id.tvTips, "field 'tvTips'"));
    view = (View) finder.findRequiredView(source, R.id.imgBoard, "field 'imgBoard' and method 'onViewClicked'");
    target.boardImage = (ImageView) view;
    // All four listeners call the same onViewClicked, so what a click does depends only on how
    // that method handles this view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.etInput, "field 'etInput' and method 'onViewClicked'");
    target.inputEdit = (EditText) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.inputLayout = (RelativeLayout) ((View) finder.findRequiredView(source, R.id.layoutInput, "field 'layoutInput'"));
    view = (View) finder.findRequiredView(source, R.id.buttonSend, "field 'buttonSend' and method 'onViewClicked'");
    target.sendButton = (Button) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners set in inject stay on the views.
   */
  public void reset(ChatListActivity target) {
    target.listView = null;
    target.emptyLayout = null;
    target.loadingBar = null;
    target.shadeView = null;
    target.tipsView = null;
    target.boardImage = null;
    target.inputEdit = null;
    target.inputLayout = null;
    target.sendButton = null;
  }
}
