package com.fenvetix.cardwatch.activity.sportcircle;

import android.view.View;

import com.fenvetix.cardwatch.bean.CircleMessageBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles a page of messages: merges it into the list, toggles the empty view and stops the
 * spinner.
 */
class CircleMessageActivity$1 extends IHttpRequestEvents {
    final CircleMessageActivity outer;

    CircleMessageActivity$1(CircleMessageActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void onSuccess(HttpRequest httpRequest) {
        super.onSuccess(httpRequest);
        JSONObject obj = (JSONObject) httpRequest.getResponse().getData();
        JSONArray array = obj.optJSONArray("SportCircleMessageList");
        ArrayList list = CircleMessageBean.parseList(array);
        // Page 0 replaces the list; later pages append to it.
        if (outer.pageIndex == 0) {
            outer.messages.clear();
        }
        if (list.size() != 0) {
            for (Object model: list) {
                outer.messages.add(model);
            }
        }
        // Runs on an empty total, not an empty page, so a blank later page keeps existing rows.
        if (outer.messages == null || outer.messages.size() == 0) {
            ToastUtil.show(outer, "圈子无动态~");
            outer.emptyView.setVisibility(View.VISIBLE);
        } else {
            outer.emptyView.setVisibility(View.GONE);
            outer.adapter.notifyDataSetChanged();
            // Sent only once, and only after at least one message has been shown.
            if (!outer.hasLoadedFirstPage){
                outer.exitCircle();
                outer.hasLoadedFirstPage = true;
            }
        }
        // Both outcomes must stop the spinner or the list stays in its loading state.
        if (outer.isRefreshing) {
            outer.refreshListView.stopRefresh();
        } else {
            outer.refreshListView.stopLoadMore();
        }
    }

    @Override
    public final void onFailure(HttpRequest httpRequest, BaseException error) {
        super.onFailure(httpRequest, error);
        if (outer.isRefreshing) {
            outer.refreshListView.stopRefresh();
        } else {
            outer.refreshListView.stopLoadMore();
        }
    }
}
