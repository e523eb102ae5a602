package com.fenvetix.cardwatch.adapter;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.ui.dialog.AlertDialog;

import org.json.JSONObject;

/**
 * Handles the join request response for the row captured at the given position.
 */
class CircleListAdapter$2$1 extends IHttpRequestEvents
{
  final CircleListAdapter$2 adapter;
  final int position;

  CircleListAdapter$2$1(CircleListAdapter$2 param2, int paramInt)
  {
    this.adapter = param2;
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
    // A missing "State" gives -1, which takes the same path as 0 and 1.
    int i = ((JSONObject)paramHttpRequest.getResponse().getData()).optInt("State", -1);
    // Any State below 2 is treated as accepted. State 3 means the circle is full. Other values,
    // such as 2, show nothing.
    if (i < 2)
    {
      CircleListBean localObject = (CircleListBean)this.adapter.adapter.items.get(this.position);
      // auditState "0" puts the member into pending approval, applyState "1". Any other auditState
      // joins at once, applyState "2".
      if ("0".equals(localObject.getAuditState()))
      {
        ((CircleListBean)localObject).setApplyState("1");
        AlertDialog localAlertDialog2 = new AlertDialog();
        localAlertDialog2.setTopMessage("提示");
        localAlertDialog2.setMiddleMessage("已提交申请，请等待审批结果");
        localAlertDialog2.setButtonTexts(new String[] { "知道了" });
        localAlertDialog2.setDelegate(new CircleListAdapter$2$1$1(this));
        // The context must be a FragmentActivity, or this cast fails.
        localAlertDialog2.showDialog(((FragmentActivity)this.adapter.adapter.context).getSupportFragmentManager());
      }
      else
      {
        ((CircleListBean)localObject).setApplyState("2");
        AlertDialog localAlertDialog1 = new AlertDialog();
        localAlertDialog1.setTopMessage("提示");
        localAlertDialog1.setMiddleMessage("成功加入" + localObject.getCircleName());
        localAlertDialog1.setButtonTexts(new String[] { "进入" });
        localAlertDialog1.setDelegate(new CircleListAdapter$2$1$2(this, (CircleListBean)localObject));
        localAlertDialog1.showDialog(((FragmentActivity)this.adapter.adapter.context).getSupportFragmentManager());
      }
      // The bean goes back into the same index and the list is refreshed, so the row redraws with
      // its new button state.
      this.adapter.adapter.items.remove(this.position);
      this.adapter.adapter.items.add(this.position, localObject);
      this.adapter.adapter.notifyDataSetChanged();
    }
    else if (i == 3)
    {
      AlertDialog localAlertDialog = new AlertDialog();
      localAlertDialog.setTopMessage("来晚了");
      localAlertDialog.setMiddleMessage("圈内人员已达上限");
      localAlertDialog.setButtonTexts(new String[] { "知道了" });
      localAlertDialog.setDelegate(new CircleListAdapter$2$1$3(this));
      localAlertDialog.showDialog(((FragmentActivity)this.adapter.adapter.context).getSupportFragmentManager());
    }
  }
}
