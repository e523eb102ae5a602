/*
 * Shows circles as list rows with a cover image, name, introduction, member count and one action
 * button whose label and enabled state come from the bean's applyState. Tapping a row opens
 * "circleMain"; tapping the button sends a join request built by CircleRequestFactory, whose
 * result is handled by JoinRequestEvents. On success it rewrites applyState on the shared bean,
 * shows a dialog and refreshes the list. Each dialog has a delegate that either posts message 2 to
 * the owner's handler, opens "inCircleRank" for the circle, or does nothing. Every listener and
 * callback reads the adapter's items by the position captured when the row was bound, so it
 * assumes the same bean still sits at that index when the click or response arrives.
 */
package com.fenvetix.cardwatch.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.picasso.PicassoRoundCornerTransform;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 圈子界面ListAdapter
 */
public class CircleListAdapter extends BaseAdapter {

	// 所有圈子
	ArrayList items;
	/**
	 * Must be a FragmentActivity, because JoinRequestEvents casts it to get the support
	 * FragmentManager that shows its dialogs.
	 */
	Context context;
	/**
	 * Supplied by the owner; it receives empty message 2 once the pending-approval dialog is
	 * acknowledged.
	 */
	Handler handler;

	public CircleListAdapter(Context context, Handler handler) {
		items = new ArrayList();
		this.context = context;
		this.handler = handler;
	}

	public final void setItems(ArrayList allCircle) {
		// Copies the list so later changes to the caller's list don't alter the adapter, but the
		// beans are shared, so applyState changes made after a join are visible to the caller too.
		items = new ArrayList(allCircle);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setItems calls.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoder holder;
		if (convertView == null) {
			// The byte argument only selects the constructor that delegates to the private one;
			// its value is never read.
			holder = new ViewHoder(this, (byte) 0);
			convertView = LinearLayout.inflate(context, R.layout.circle_list_adapter, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.image_item);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.descView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.actionButton = (Button) convertView.findViewById(R.id.action_button);
			holder.memberCountView = (TextView) convertView.findViewById(R.id.member_count_view);
			holder.container = (LinearLayout) convertView.findViewById(R.id.container);
			// The holder is kept as the tag so recycled rows reuse their child views instead of
			// looking them up again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHoder) convertView.getTag();
		}

		// The cover is resized to 180x180 and given corner radius 18 before it is drawn.
		Picasso.with(context).load(((CircleListBean) items.get(position)).getCoverImgPath()).resize(180, 180)
				.transform(new PicassoRoundCornerTransform(18)).into(holder.avatar);
		holder.nameView.setText(((CircleListBean) items.get(position)).circleName);
		holder.descView.setText(((CircleListBean) items.get(position)).introduction);
		holder.memberCountView.setText(((CircleListBean) items.get(position)).memberCount + "人");

		holder.container.setOnClickListener(null);

		// applyState "0" leaves the button enabled with the join label, "1" disables it with the
		// waiting label, and any other value, including the "2" set after a direct join, disables
		// it with the joined label.
		if ("0".equals(((CircleListBean) items.get(position)).applyState)) {
			holder.actionButton.setEnabled(true);
			if ("0".equals(((CircleListBean) items.get(position)).auditState)) {
				holder.actionButton.setText("加入");

			} else {
				holder.actionButton.setText("加入");

			}
		} else if ("1".equals(((CircleListBean) items.get(position)).applyState)) {
			holder.actionButton.setText("等待审批");
			holder.actionButton.setEnabled(false);
		} else {
			holder.actionButton.setText("已加入");
			holder.actionButton.setEnabled(false);
		}
		// New listeners are built on every bind with this row's position, so a recycled view
		// always acts on the item it currently shows.
		holder.container.setOnClickListener(new OpenCircleClickListener(this, position));
		// The text colour is set on every bind, whatever the button's enabled state.
		holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
		holder.actionButton.setOnClickListener(new JoinClickListener(this, position));
		return convertView;
	}

	/**
	 * Opens the circle's main screen, passing circleId and the raw applyState under the key
	 * "isIncircle", with request code 0.
	 */
	private static final class OpenCircleClickListener
		implements View.OnClickListener
	{
		final CircleListAdapter adapter;
		final int position;

		OpenCircleClickListener(CircleListAdapter paramCircleListAdapter, int paramInt)
		{
			this.adapter = paramCircleListAdapter;
			this.position = paramInt;
		}

		public void onClick(View paramView)
		{
			// Ignores a tap that ButtonUtil reports as part of a rapid double click, so one
			// gesture doesn't launch the screen twice.
			if (!ButtonUtil.isRapidDoubleClick())
			{
				Intent localIntent = new Intent();
				localIntent.putExtra("circleId", ((CircleListBean)this.adapter.items.get(this.position)).getCircleId());
				localIntent.putExtra("isIncircle", ((CircleListBean)this.adapter.items.get(this.position)).applyState);
				BusinessLauncher.getInstance().launchForResult("circleMain", localIntent, 0);
			}
		}
	}

	private static final class JoinClickListener
		implements View.OnClickListener
	{
		final CircleListAdapter adapter;
		final int position;

		JoinClickListener(CircleListAdapter paramCircleListAdapter, int paramInt)
		{
			this.adapter = paramCircleListAdapter;
			this.position = paramInt;
		}

		public void onClick(View paramView)
		{
			if (!ButtonUtil.isRapidDoubleClick())
			{
				// The bean is read again at click time from the captured index, not taken from the
				// bind.
				CircleListBean localCircleListBean = (CircleListBean)this.adapter.items.get(this.position);
				if ("0".equals(localCircleListBean.auditState));
				joinCircle(this.position, localCircleListBean.getCircleId());
			}
		}

		/**
		 * Builds the join request for this circle id with toast and progress display enabled, and
		 * passes on the same position so the response can find and update the same bean.
		 */
		private void joinCircle(int paramInt, String paramString)
		{
			BusinessRequest localBusinessRequest = CircleRequestFactory.joinSportCircle(this.adapter.context, paramString);
			localBusinessRequest.setShowToast(true);
			localBusinessRequest.setShowProgress(true);
			localBusinessRequest.setRequestEvents(new JoinRequestEvents(this, paramInt));
			localBusinessRequest.execute();
		}
	}

	private static final class JoinRequestEvents extends IHttpRequestEvents
	{
		final JoinClickListener clickListener;
		final int position;

		JoinRequestEvents(JoinClickListener clickListener, int paramInt)
		{
			this.clickListener = clickListener;
			this.position = paramInt;
		}

		@Override
		public final void onFailure(HttpRequest paramHttpRequest, BaseException paramBaseException)
		{
			super.onFailure(paramHttpRequest, paramBaseException);
		}

		@Override
		public final void onSuccess(HttpRequest paramHttpRequest)
		{
			super.onSuccess(paramHttpRequest);
			// optInt returns -1 when "State" is absent, so a response without it is handled like
			// State 0 or 1 below.
			int state = ((JSONObject)paramHttpRequest.getResponse().getData()).optInt("State", -1);
			// A State below 2 counts as accepted, 3 means the circle is full, and 2 or anything
			// above 3 gets no handling beyond the base class.
			if (state < 2)
			{
				CircleListBean circle = (CircleListBean)this.clickListener.adapter.items.get(this.position);
				// An auditState of "0" makes the join an application pending approval, so
				// applyState becomes "1"; any other audit state joins at once and applyState
				// becomes "2".
				if ("0".equals(circle.getAuditState()))
				{
					circle.setApplyState("1");
					AlertDialog localAlertDialog2 = new AlertDialog();
					localAlertDialog2.setTopMessage("提示");
					localAlertDialog2.setMiddleMessage("已提交申请，请等待审批结果");
					localAlertDialog2.setButtonTexts(new String[] { "知道了" });
					localAlertDialog2.setDelegate(new PendingApprovalDialogDelegate(this));
					localAlertDialog2.showDialog(((FragmentActivity)this.clickListener.adapter.context).getSupportFragmentManager());
				}
				else
				{
					circle.setApplyState("2");
					AlertDialog localAlertDialog1 = new AlertDialog();
					localAlertDialog1.setTopMessage("提示");
					localAlertDialog1.setMiddleMessage("成功加入" + circle.getCircleName());
					localAlertDialog1.setButtonTexts(new String[] { "进入" });
					localAlertDialog1.setDelegate(new JoinedDialogDelegate(this, circle));
					localAlertDialog1.showDialog(((FragmentActivity)this.clickListener.adapter.context).getSupportFragmentManager());
				}
				// Removing and re-adding the same bean at the same index leaves the order
				// unchanged; notifyDataSetChanged then rebinds the row so the button shows the new
				// applyState.
				this.clickListener.adapter.items.remove(this.position);
				this.clickListener.adapter.items.add(this.position, circle);
				this.clickListener.adapter.notifyDataSetChanged();
			}
			else if (state == 3)
			{
				// A full circle only shows a dialog; applyState stays as it was, so the button
				// remains enabled.
				AlertDialog localAlertDialog = new AlertDialog();
				localAlertDialog.setTopMessage("来晚了");
				localAlertDialog.setMiddleMessage("圈内人员已达上限");
				localAlertDialog.setButtonTexts(new String[] { "知道了" });
				localAlertDialog.setDelegate(new CircleFullDialogDelegate(this));
				localAlertDialog.showDialog(((FragmentActivity)this.clickListener.adapter.context).getSupportFragmentManager());
			}
		}
	}

	/**
	 * On the first button (index 0) it sends empty message 2 to the adapter's handler; what that
	 * message triggers is up to the handler's owner.
	 */
	private static final class PendingApprovalDialogDelegate extends AlertDialog.AlertDialogDelegate
	{
		final JoinRequestEvents parent;

		PendingApprovalDialogDelegate(JoinRequestEvents requestEvents)
		{
			this.parent = requestEvents;
		}

		@Override
		public final void onButtonClick(AlertDialog paramAlertDialog, View paramView, int paramInt)
		{
			if (paramInt == 0)
				this.parent.clickListener.adapter.handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Keeps the joined bean so that button 0 can open "inCircleRank" with it as the "circle"
	 * extra, using request code 0.
	 */
	private static final class JoinedDialogDelegate extends AlertDialog.AlertDialogDelegate
	{
		final JoinRequestEvents parent;
		final CircleListBean bean;

		JoinedDialogDelegate(JoinRequestEvents requestEvents, CircleListBean paramCircleListBean)
		{
			this.parent = requestEvents;
			this.bean = paramCircleListBean;
		}

		@Override
		public final void onButtonClick(AlertDialog paramAlertDialog, View paramView, int paramInt)
		{
			if (paramInt == 0)
			{
				Intent localIntent = new Intent();
				localIntent.putExtra("circle", this.bean);
				BusinessLauncher.getInstance().launchForResult("inCircleRank", localIntent, 0);
			}
		}
	}

	/**
	 * Takes no action for any button of the circle-full dialog.
	 */
	private static final class CircleFullDialogDelegate extends AlertDialog.AlertDialogDelegate
	{
		final JoinRequestEvents parent;

		CircleFullDialogDelegate(JoinRequestEvents requestEvents)
		{
			this.parent = requestEvents;
		}

		@Override
		public final void onButtonClick(AlertDialog paramAlertDialog, View paramView, int paramInt)
		{
		}
	}

	/**
	 * Holds the row's child views, looked up once when the row is inflated.
	 */
	static final class ViewHoder
	{
		ImageView avatar;
		LinearLayout container;
		TextView descView;
		Button actionButton;
		TextView memberCountView;
		TextView nameView;

		final CircleListAdapter adapter;

		private ViewHoder(CircleListAdapter paramCircleListAdapter)
		{
			adapter = paramCircleListAdapter;
		}

		ViewHoder(CircleListAdapter paramCircleListAdapter, byte paramByte)
		{
			this(paramCircleListAdapter);
		}

	}
}
