/*
 * Shows a list of circle invite messages fetched from the server. Users can agree to pending
 * messages with a button on each row, or remove any message by swiping its row and tapping the
 * menu item. initContent builds the views, attaches the swipe menu and the adapter, then starts
 * the invite-list request, whose success replaces requestList. The inner adapter reads that shared
 * list on every getCount, getItem and getView call. Agreeing or deleting sends an approval update
 * through CircleRequestFactory.updateApproval and, on success, changes requestList in place, sets
 * RESULT_OK and refreshes the adapter.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeadapter.SprotRankAdapter;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.bean.CircleApplyAndRequestBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.DateUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.ui.swipemenulistview.SwipeMenu;
import com.fenvetix.ui.swipemenulistview.SwipeMenuCreator;
import com.fenvetix.ui.swipemenulistview.SwipeMenuItem;
import com.fenvetix.ui.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleRequestMessageActivity extends AppBaseActivity
{
	private String requestTag = "";
	private SwipeMenuListView listView;
	LinearLayout emptyLayout;
	private TextView emptyTitleView;
	private TextView emptyHintView;
	private ProgressBar progressBar;
	DeleteMemberAdapter adapter;
	/**
	 * Holds CircleApplyAndRequestBean items; starts empty so the adapter reports zero rows before
	 * the first response arrives, and is replaced as a whole when the list loads.
	 */
	ArrayList requestList = new ArrayList();

	@Override
	protected final void initContent(Bundle savedInstanceState)
	{
		// The layout must be set before initView looks up views, and the adapter must exist before
		// the load callback calls notifyDataSetChanged on it.
		setContentView(R.layout.activity_circle_delete_member);
		initView();
		loadData();
	}

	private void loadData()
	{
		requestInviteList();
	}

	private void initView()
	{
		navigationBar.setTitle("消息");
		listView = ((SwipeMenuListView)findViewById(R.id.sport_listview));
		emptyLayout = ((LinearLayout)findViewById(R.id.layout_empty));
		emptyTitleView = ((TextView)findViewById(R.id.text_empty_title));
		emptyHintView = ((TextView)findViewById(R.id.text_empty_hint));
		progressBar = ((ProgressBar)findViewById(R.id.progress_bar));
		initListView();
	}

	private void initListView()
	{
		// Each swiped row gets exactly one menu item, so index 0 is the only index the click
		// listener acts on.
		SwipeMenuCreator menuCreator = new SwipeMenuCreator()
		{
			public final void create(SwipeMenu menu)
			{
				SwipeMenuItem deleteItem = new SwipeMenuItem(CircleRequestMessageActivity.this);
				deleteItem.setBackground(new ColorDrawable(-65536));
				// Sizes are converted for the current screen, e.g. 90 dp at density 2.0 gives 180
				// px.
				deleteItem.setWidth(dp2px(90.0F));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(dp2px(5.0F));
				deleteItem.applyDefaultStyle();
				menu.addMenuItem(deleteItem);
			}
		};
		this.listView.setMenuCreator(menuCreator);
		this.listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			public final boolean onMenuItemClick(int position, int index)
			{
				switch (index)
				{
				case 0:
					deleteRequest(position);
				}
				return false;
			}
		});
		this.listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener()
		{
		});
		this.adapter = new DeleteMemberAdapter(this);
		listView.setAdapter(this.adapter);
	}

	/**
	 * Deletes the message at the given list position by sending an approval update for it; the row
	 * is dropped from requestList only after the request succeeds.
	 */
	private void deleteRequest(final int position){
		CircleApplyAndRequestBean localDataBean = (CircleApplyAndRequestBean)this.requestList.get(position);
		String isAagree;
		// A still-pending item (status "0") is sent with value "4" and any other status with "3";
		// both cases pass "2" as the fixed argument after the circle id.
		if ("0".equals(localDataBean.getStatus()))
			isAagree = "4";
		else
			isAagree = "3";
		BusinessRequest request =CircleRequestFactory.updateApproval(CircleRequestMessageActivity.this, localDataBean.getCircleId(), "2", localDataBean.getUserId(), isAagree,localDataBean.getMessageId());
		request.setShowToast(true);
		request.setShowProgress(true);
		request.setRequestEvents(new IHttpRequestEvents() {
			public final void onSuccess(HttpRequest request)
			{
				super.onSuccess(request);
				// Lets the screen that opened this one know that the messages changed.
				CircleRequestMessageActivity.this.setResult(RESULT_OK);
				// Removes by the index captured when the menu item was clicked.
				requestList.remove(position);
				// When the last message is removed, the empty layout is shown in place of the
				// list.
				if(requestList.size()==0){
					emptyLayout.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
			public final void onFailure(HttpRequest httpRequest, BaseException e)
			{
				super.onFailure(httpRequest, e);
			}
		});
		request.execute();
	}
	/**
	 * Fetches the invite list; the response data is a JSON object whose InviteList array is parsed
	 * into beans.
	 */
	private void requestInviteList(){
		BusinessRequest request =CircleRequestFactory.querySportInviteList(CircleRequestMessageActivity.this);
		request.setShowToast(true);
		request.setShowProgress(true);
		request.setRequestEvents(new IHttpRequestEvents() {
			public final void onSuccess(HttpRequest request)
			{
				super.onSuccess(request);
				JSONObject object = (JSONObject)request.getResponse().getData();
				JSONArray array = object.optJSONArray("InviteList");
				requestList = CircleApplyAndRequestBean.parseList(array);
				// A null parse result is replaced by an empty list so getCount never dereferences
				// null; for null or empty results a toast says there are no invite messages and
				// the empty layout is shown.
				if (requestList == null||requestList.size()==0) {
					requestList=new ArrayList();
					ToastUtil.show(CircleRequestMessageActivity.this, "无邀请消息~");
					emptyLayout.setVisibility(View.VISIBLE);
				}else{
					adapter.notifyDataSetChanged();
					emptyLayout.setVisibility(View.GONE);
				}
			}
			public final void onFailure(HttpRequest httpRequest, BaseException e)
			{
				super.onFailure(httpRequest, e);
			}
		});
		request.execute();
	}

	/**
	 * Binds each requestList entry to a row that shows name, content, formatted time and an action
	 * label chosen by the item's status.
	 */
	class DeleteMemberAdapter extends BaseAdapter
	{
		final CircleRequestMessageActivity activity;

		DeleteMemberAdapter(CircleRequestMessageActivity activity){
			this.activity = activity;
		}
		public int getCount()
		{
			return activity.requestList.size();
		}

		public Object getItem(int position)
		{
			return activity.requestList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View contentView, ViewGroup parent)
		{
			final ViewHoder hoder;
			// A row is inflated only when no recycled view is supplied; the holder stored as the
			// view's tag saves repeated findViewById calls.
			if (contentView == null){
				hoder= new ViewHoder();
				contentView = LinearLayout.inflate(activity.context, R.layout.activity_circle_request_message_item, null);
				hoder.nameView =(TextView)contentView.findViewById(R.id.tv_name);
				hoder.subView=(TextView)contentView.findViewById(R.id.tv_sub);
				hoder.contentView=(TextView)contentView.findViewById(R.id.text_content);
				hoder.timeView=(TextView)contentView.findViewById(R.id.time_view);
				hoder.extraView=(TextView)contentView.findViewById(R.id.text_extra);
				hoder.actionView=(TextView)contentView.findViewById(R.id.tv_action);
				contentView.setTag(hoder);
			}else{
				hoder=(ViewHoder)contentView.getTag();
			}

			CircleApplyAndRequestBean data=(CircleApplyAndRequestBean)activity.requestList.get(position);
			hoder.nameView.setText(SprotRankAdapter.truncateName(data.getName()));
			hoder.contentView.setText(SprotRankAdapter.truncateName(data.getContent()));
			String timeText = "";
			// The time is a millisecond count stored as text; a null time or a value of 0 leaves
			// the time text blank.
			if (null!=data.getTime() ) {
				long actiontime=Long.parseLong(data.getTime());
				if (actiontime!=0) {
					timeText = DateUtil.formatMillis(actiontime, "yyyy-MM-dd HH:mm");
				}
			}
			hoder.timeView.setText(timeText);

			// Status "0" makes the action text an agree button; status "6" shows the agreed label
			// and any other status shows the rejected label, both with no click handler.
			if ("0".equals(data.getStatus())) {
				hoder.actionView.setText("同意");
				hoder.actionView.setTextColor(activity.getResources().getColor(R.color.c15));
				hoder.actionView.setBackgroundResource(R.drawable.agree_btn_bg);
				hoder.actionView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						// Taps for which ButtonUtil.isRapidDoubleClick returns true are ignored,
						// so they send no approval request.
						if(!ButtonUtil.isRapidDoubleClick()){
							agreeRequest(hoder,position);
						}else{
							return;
						}
					}
				});
			}else {
				// a recycled row must not keep the agree listener of another item
				hoder.actionView.setOnClickListener(null);
				if ("6".equals(data.getStatus())) {
					hoder.actionView.setText("已同意");
					hoder.actionView.setBackgroundResource(R.drawable.button_user);
					hoder.actionView.setTextColor(activity.getResources().getColor(R.color.c13));
				}else
				{
					hoder.actionView.setText("已拒绝");
					hoder.actionView.setBackgroundResource(R.drawable.button_user);
					hoder.actionView.setTextColor(activity.getResources().getColor(R.color.c13));
				} 
			} 
			return contentView;
		}
		/**
		 * Keeps the row's text views found at inflation so recycled rows reuse them.
		 */
		final class ViewHoder
		{
			TextView nameView,subView,timeView,contentView,extraView,actionView;
		}

		/**
		 * Sends value "1" for the item at position; on success it updates the tapped row's button
		 * at once and sets the item's status to "6" so later getView calls draw the agreed state.
		 */
		final void agreeRequest(final ViewHoder hoder,final int position){
			CircleApplyAndRequestBean localDataBean = (CircleApplyAndRequestBean)this.activity.requestList.get(position);
			String isAagree="1";
			BusinessRequest request =CircleRequestFactory.updateApproval(CircleRequestMessageActivity.this, localDataBean.getCircleId(), "2", localDataBean.getUserId(), isAagree,localDataBean.getMessageId());
			request.setShowToast(true);
			request.setShowProgress(true);
			request.setRequestEvents(new IHttpRequestEvents() {
				public final void onSuccess(HttpRequest request)
				{
					super.onSuccess(request);
					// Lets the screen that opened this one know that an approval changed.
					activity.setResult(RESULT_OK);
					hoder.actionView.setText("已同意");
					hoder.actionView.setBackgroundResource(R.drawable.button_user);
					hoder.actionView.setTextColor(activity.getResources().getColor(R.color.c13));
					CircleApplyAndRequestBean data = (CircleApplyAndRequestBean) requestList.get(position);
					// Changing the stored bean keeps the agreed state when the row scrolls away
					// and is rebound.
					data.setStatus("6");//同意
					requestList.remove(position);
					requestList.add(position, data);
					DeleteMemberAdapter.this.notifyDataSetChanged();
				}
				public final void onFailure(HttpRequest httpRequest, BaseException e)
				{
					super.onFailure(httpRequest, e);
				}
			});
			request.execute();
		}

	}

	// converts a dp value to pixels
	public final int dp2px(float dp)
	{

		// Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
		// truncating: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
		return (int)(0.5F + dp * getResources().getDisplayMetrics().density);

	}
}
