/*
 * Lists a circle's members with a toggle on each row and deletes the toggled ones in one request.
 * loadMembers fetches a page for circleId and appends it to allMembers, clearing the list first on
 * page 0. Through the handler it then calls refreshMemberList, which drops members whose status is
 * "0" and resets checkedStates to one false entry per remaining member. The adapter draws
 * allMembers and flips checkedStates entries on row taps, so the two lists must stay
 * index-aligned. Deleting joins the ids of checked rows, and after success the page reloads from
 * page 0 and sets RESULT_OK.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.bean.CircleMemberBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.component.NavigationBar.NavigationBarItem;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;
import com.fenvetix.ui.module.refreshlistview.RefreshListView.OnRefreshListViewListener;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 删除成员页面
 */
public class DeletePersonActivity extends AppBaseActivity implements
		AdapterView.OnItemClickListener, OnRefreshListViewListener {
	private RefreshListView listView;
	private DeleteMemberAdapter memberAdapter; // 成员列表适配器
	private String circleId = "";
	/**
	 * allMembers is what the adapter shows, and checkedStates holds one flag per row at the same
	 * index. selectedMembers is reused scratch: refreshMemberList fills it with kept members, and
	 * deleteSelectedMembers fills it with unchecked ones.
	 */
	ArrayList<CircleMemberBean> allMembers = new ArrayList();
	ArrayList<Boolean> checkedStates = new ArrayList();
	ArrayList<CircleMemberBean> selectedMembers = new ArrayList(); // 暂存成员集合
	LinearLayout emptyView;
	/**
	 * onLoadMore increments this, while onRefresh and a successful delete reset it to 0.
	 */
	int pageIndex = 0;
	private int pageSize = 100; // pageSize为每页记录数，pageIndex从0开始，0表示第1页，以此类推。
	/**
	 * Decides whether a finished load stops the refresh or the load-more indicator.
	 */
	Boolean refreshing = false; // 是否下拉刷新

	@Override
	protected final void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_delete_person);
		// getStringExtra returns null when the extra is absent, which replaces the "" default.
		circleId = getIntent().getStringExtra("circleId");
		initViews();
		// Loading comes after initViews, because the callbacks use listView and emptyView.
		loadMembers();
	}

	private void initViews() {
		navigationBar.setTitle("选中成员");
		navigationBar.setActionBtnText("删除");
		navigationBar.setOnNavBarClickListener(this);

		listView = (RefreshListView) findViewById(R.id.delete_member_listview);
		emptyView = (LinearLayout) findViewById(R.id.empty_member_list);
		initList();
	}

	@Override
	public final void onNavItemClick(NavigationBarItem item) {
		super.onNavItemClick(item);
		if (item == NavigationBarItem.action) { // 删除成员
			if (ButtonUtil.isRapidDoubleClick()) {
				return;
			}
			deleteSelectedMembers(); // 向服务器提交删除成员id集合
		}
	}

	private void initList() {
		// With pull refresh off, paging moves forward through onLoadMore, and refreshing stays
		// false unless onRefresh runs.
		listView.setPullRefreshEnable(false); // 关闭下拉刷新，开启加载更多
		listView.setPullLoadEnable(true);
		// 设置刷新阻力系数
		listView.setPullRatio(2.0F);
		// 刷新等待显示文字
		listView.setLoadingText("正在获取成员列表...");
		memberAdapter = new DeleteMemberAdapter(this); // 所有成员列表适配器
		listView.setAdapter(memberAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListViewListener(this);
	}

	// 网络请求获取数据
	final void loadMembers() {
		// Paging values go as strings: the first page sends "0" and "100".
		BusinessRequest bRequest = CircleRequestFactory.queryCircleMembers(
				this, circleId, pageIndex + "", pageSize + "");
		bRequest.setShowToast(true);
		bRequest.setShowProgress(true);
		bRequest.setRequestEvents(new IHttpRequestEvents() {
			@Override
			public void onSuccess(HttpRequest request) {
				JSONObject object = (JSONObject) request.getResponse()
						.getData();
				JSONArray members = object.optJSONArray("MemberList");
				// Page 0 replaces the list, and later pages append to it. Two full pages give 200
				// entries before filtering.
				if (pageIndex == 0) {// 第一页
					allMembers.clear();
				}
				ArrayList<CircleMemberBean> tmpAllMembers = CircleMemberBean
						.parseList(members);
				if (tmpAllMembers.size() > 0) {
					for (CircleMemberBean item : tmpAllMembers) {
						allMembers.add(item);
					}
				}
				// 有成员时刷新列表
				if (allMembers != null && allMembers.size() > 0) {
					// The list is rebuilt by sending message 0 to the handler instead of calling
					// refreshMemberList directly.
					handler.sendEmptyMessage(0);
				} else {
					// The empty view appears only for an empty first page; an empty later page
					// keeps earlier rows.
					if (pageIndex == 0) {
						listView.setVisibility(View.INVISIBLE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				if (refreshing) {
					listView.stopRefresh();
				} else {
					listView.stopLoadMore();
				}
			}

			@Override
			public void onFailure(HttpRequest request, BaseException exception) {
				// A failure shows the empty view only when nothing has loaded yet.
				if (allMembers.size() == 0) {
					listView.setVisibility(View.INVISIBLE);
					emptyView.setVisibility(View.VISIBLE);
				}
				if (refreshing) {
					listView.stopRefresh();
				} else {
					listView.stopLoadMore();
				}
			}
		});
		bRequest.execute();
	}

	// 刷新成员列表显示
	final void refreshMemberList() {
		// With no members, the adapter is still notified so it shows zero rows.
		if (allMembers == null || allMembers.size() == 0) {
			ToastUtil.show(this, "圈子无成员");
			if (allMembers != null)
				memberAdapter.notifyDataSetChanged();
			return;
		}
		// Filters into selectedMembers, then copies back while adding one false flag per kept
		// member. Afterwards both lists are the same size and every selection is cleared. Statuses
		// "1", "0" and "" leave 2 rows, and a null status is kept.
		selectedMembers.clear();
		checkedStates.clear();
		for (CircleMemberBean item : allMembers) {
			// 跳过状态为"0"的成员
			if (StringUtil.isNotEmpty(item.getStatus())
					&& "0".equals(item.getStatus())) {
				continue;
			}
			selectedMembers.add(item);
		}
		allMembers.clear(); // 刷新前清除
		for (CircleMemberBean item : selectedMembers) {
			allMembers.add(item);
			checkedStates.add(false);
		}
		memberAdapter.notifyDataSetChanged();

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: { // 正常刷新更新UI
				refreshMemberList();
			}
				break;
			}
		}
	};

	/**
	 * Row taps are handled by the listener that getView sets, so this callback does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	// 删除成员id集合
	private void deleteSelectedMembers() {
		// Each checked id is prepended, so checking rows with ids a then c gives "c,a". Unchecked
		// rows go to selectedMembers for display after success.
		String memberIds = "";
		selectedMembers.clear();
		boolean bDeleteFlag = false;
		for (int index = 0; index < checkedStates.size(); index++) {
			if (checkedStates.get(index)) { // 选中成员，添加id到待删除列表
				if (StringUtil.isEmpty(memberIds)) {
					memberIds = allMembers.get(index).getId();
					bDeleteFlag = true;
				} else {
					memberIds = allMembers.get(index).getId() + "," + memberIds;
					bDeleteFlag = true;
				}
			} else {
				// 添加到待显示列表
				selectedMembers.add(allMembers.get(index));
			}
		}

		// With nothing checked, no request is sent.
		if (!bDeleteFlag) { // 无成员选中，直接返回
			return;
		}
		BusinessRequest bRequest = CircleRequestFactory.deleteCircleMember(
				this, circleId, memberIds);
		bRequest.setShowToast(true);
		bRequest.setShowProgress(true);
		bRequest.setRequestEvents(deleteListener);
		bRequest.execute();
	}

	private IHttpRequestEvents deleteListener = new IHttpRequestEvents() {
		@Override
		public void onSuccess(HttpRequest request) {
			// The unchecked members are shown at once, until the page-0 reload replaces them with
			// server data.
			allMembers.clear();
			for (CircleMemberBean item : selectedMembers) {
				allMembers.add(item);
			}
			// pageIndex is reset here, so the reload starts again from the first page.
			pageIndex = 0;
			loadMembers();
			// Tells the caller that members were removed.
			setResult(RESULT_OK); // 有删除成员
		}

		@Override
		public void onFailure(HttpRequest request, BaseException exception) {
		}
	};

	/**
	 * 选中成员列表适配器
	 */
	class DeleteMemberAdapter extends BaseAdapter {
		final DeletePersonActivity activity;

		public DeleteMemberAdapter(DeletePersonActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.allMembers.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.allMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHoder hoder;
			// Recycled rows reuse their holder from the view tag instead of inflating again.
			if (convertView == null) {
				hoder = new ViewHoder();
				convertView = LinearLayout.inflate(activity.context,
						R.layout.fragment_delete_person_item_layout, null);
				hoder.checkBox = (ImageView) convertView
						.findViewById(R.id.delete_state);
				hoder.avatar = (CircleImageView) convertView
						.findViewById(R.id.member_avatar);
				hoder.nameText = (TextView) convertView
						.findViewById(R.id.member_name);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			// An empty avatar string is replaced by null before it is passed to load.
			Picasso.with(activity.context)
					.load(StringUtil.isEmpty(allMembers.get(position).getAvatar()) ? null : allMembers.get(position).getAvatar())
					.into(hoder.avatar);
			hoder.nameText.setText(allMembers.get(position).getName());

			// 按保存的选中状态显示，尚无状态的行显示未选中
			hoder.checkBox.setImageResource(position < checkedStates.size() && checkedStates.get(position)
					? R.drawable.ng_switch_on : R.drawable.ng_switch_off);
			// 点击条的处理
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkedStates.get(position)) { // 已经选中
						checkedStates.remove(position);
						checkedStates.add(position, false);
						hoder.checkBox.setImageResource(R.drawable.ng_switch_off);
					} else {
						checkedStates.remove(position);
						checkedStates.add(position, true);
						hoder.checkBox.setImageResource(R.drawable.ng_switch_on);
					}
				}
			});
			return convertView;
		}

		final class ViewHoder {
			ImageView checkBox; // 选中按钮
			TextView nameText; // 名字
			CircleImageView avatar; // 头像
		}
	}

	// 下拉刷新
	@Override
	public final void onRefresh() {
		// Resetting to page 0 makes the success handler clear allMembers before appending.
		refreshing = true;
		pageIndex = 0;
		loadMembers();
	}

	@Override
	public final void onLoadMore() {
		refreshing = false;
		// Moving to the next page makes the success handler append to the rows already loaded.
		pageIndex++;
		loadMembers();
	}
}
