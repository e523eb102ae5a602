/*
 * Builds and runs app-level HTTP requests on top of HttpRequest. The factory methods set the URL,
 * request method and progress flag. prepareRequest then expands scheme-like URL prefixes against
 * Config base addresses, adds a user identifier digest and either the session parameters or an
 * access token, and asks for gzip. The lifecycle callbacks pair a progress dialog between onStart
 * and onFinish, and onFailure maps each failure type to a toast. A fixed set of result codes
 * instead opens a modal dialog held in a static field, so all instances show at most one such
 * dialog, and those codes clear canContinue.
 */
package com.fenvetix.platform.http;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.fenvetix.core.http.DefaultHttpResponseHandler;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.HttpResponseHandler;
import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.exception.ServerResultDataException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.ProgressDialog;

/**
 * 通用请求类
 */
public class BusinessRequest extends HttpRequest {
	private static final String TAG = BusinessRequest.class.getName();

	/**
	 * Created in showProgressDialog and released on the UI thread in dismissProgressDialog, which
	 * sets it back to null.
	 */
	ProgressDialog progressDialog;
	private boolean showProgress;
	/**
	 * Every toast raised from onFailure passes through showToast, which checks this flag.
	 */
	private boolean showToast = true;	//错误处理是默认显示toast
	/**
	 * When true, prepareRequest adds the session id and token; when false, it sends the user's
	 * _AccessToken instead.
	 */
	private boolean useSession = true;
	/**
	 * Static, so all requests share it: while it is non-null and visible, showErrorDialog returns
	 * without opening a second dialog; the button handler resets it to null.
	 */
	static AlertDialog alertDialog;
	/**
	 * Starts true and only becomes false when handleKnownErrorCode recognises a result code;
	 * callers read it through getCanContinue.
	 */
	private boolean canContinue;
	String tag;

	/**
	 * 构造函数
	 */
	public BusinessRequest(Context context, HttpResponseHandler responseHandler, boolean isShowTipDialog) {
		super(responseHandler, context);
		// 是否使用session
		useSession = isShowTipDialog;

		// prepareRequest casts requestParams to CommonRequestParams, so it must be replaced here
		// before any request is prepared.
		requestParams = new CommonRequestParams();

		canContinue = true;	//最初默认可以继续
        setTimeout(95000);
	}

	/**
	 * 构造函数
	 */
	public BusinessRequest(Context context) {
        // Goes through the private constructor, so requests built this way always start with
        // useSession set to true.
        this(context, new DefaultHttpResponseHandler());
    }

	/**
	 * 构造函数
	 */
	private BusinessRequest(Context context, HttpResponseHandler responseHandler) {
		this(context, responseHandler, true);
	}

	// 创建一个带进度条显示的BusinessRequest
	public static BusinessRequest createWithProgress(String url, RequestMethod requestMethod) {
		// With a null context, showProgressDialog finds no FragmentActivity, so no dialog appears
		// even though showProgress is true.
		return createWithProgress(null, url, requestMethod);
	}

	public static BusinessRequest createWithProgress(Context context, String url, RequestMethod requestMethod) {
		BusinessRequest request = new BusinessRequest(context);
		request.setUrl(url);
		request.setRequestMethod(requestMethod);
		request.setShowProgress(true);
		return request;
	}

	// 创建一个不带进度条显示的BusinessRequest
	public static BusinessRequest createSilent(Context context, String url, RequestMethod requestMethod) {
		BusinessRequest request = new BusinessRequest(context);
		request.setUrl(url);
		request.setRequestMethod(requestMethod);
		request.setShowProgress(false);
		return request;
	}

	/**
	 * 获取服务地址
	 */
	private static String getBaseUrl() {
		return Config.getServerUrl();
	}

	public static String resolveUrl(String url) {
        String realUrl = "";
        if (url == null) {
            realUrl = "";
        }else if (url.contains("msvr://")) {
            realUrl = getBaseUrl() + url.substring(7);
        }else if (url.contains("local://")) {
            realUrl = Config.getLocalUrl().concat(url.substring(8));
        }else if (url.contains("tsm://")) {
            realUrl = Config.getTsmUrl().concat(url.substring(6));
        }else if (url.contains("fundSvr://")){
            realUrl = Config.getFundServerUrl().concat(url.substring(10));
        }else if (url.contains("cts://")){
            realUrl = Config.getCtsUrl().concat(url.substring(6));
        }else {
            realUrl = url;
        }
        return realUrl;
    }


	/**
	 * 展示session 无效对话框
	 */
	private synchronized static void showErrorDialog(final String errorCode, String errorMsg, final Activity context) {
		// Skips both when a shared dialog is already showing and when no activity is available to
		// host one.
		if ((alertDialog != null
				&& alertDialog.isVisible()
			)
				|| context == null) {
			return;
		}
		alertDialog = new AlertDialog();
		alertDialog.setCancelable(false);
		alertDialog.setButtonTexts(new String[]{context.getString(R.string.button_ok)});
		// RS0006 gets a different title, and in the click handler it is the one code that does not
		// log the user out.
		if (errorCode.equalsIgnoreCase("RS0006")) {
			alertDialog.setTopMessage(context.getString(R.string.plat_http_005));
		} else {
			alertDialog.setTopMessage(context.getString(R.string.plat_http_004));
		}
		alertDialog.setMiddleMessage(errorMsg);
		alertDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
			// 屏蔽返回键: BaseDialog itself eats the back key, so the dialog only closes from the button.

			@Override
			public void onButtonClick(AlertDialog alert, View cancelBtn, int btnIndex) {
				// For every other known code, the user is logged out before the dialog closes.
				if (!errorCode.equalsIgnoreCase("RS0006")) {
					LoginUtil.logout(context);
				}
				alertDialog.dismiss();
				// Clearing the static field lets the next known-code failure open a new dialog.
				alertDialog = null;
			}
		});

		if (!context.isFinishing()) {
			// The cast assumes the current activity is a FragmentActivity.
			alertDialog.showDialog(((FragmentActivity) context).getSupportFragmentManager());
		}
	}

	public final boolean getCanContinue() {
		return canContinue;
	}

    public final void setUseSession(boolean useSession){
        this.useSession =useSession;
    }

	/**
	 * 是否显示进度条
	 */
	public final BusinessRequest setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
		return this;
	}

    /**
     * 是否显示错误Toast提示
     * @param showToast
     * @return BusinessRequest
     */
    public final BusinessRequest setShowToast(boolean showToast) {
        this.showToast = showToast;
        return this;
    }
    
    public final BusinessRequest setTag(String tag){
    	this.tag = tag;
    	return this;
    }


	@Override
	protected final void prepareRequest() {

		// The order matters. Scheme prefixes are expanded first, then any URL still lacking "://"
		// is treated as relative, so "order/list" becomes the server URL plus "order/list".
		// Trimming comes last.
		url = resolveUrl(url);

		if (!url.contains("://")) {
				url = getBaseUrl().concat(url);
		}
		//去除前后空格
		url = url.trim();

		User user = ApplicationEx.getInstance().getSession().getUser();

		String userId = null;
		String mobileNo = null;

		if(user != null){
			userId = user.getUserId();
			mobileNo = user.getMobile();
		}

		String userIdOrMobileNoMD5  = null;

		CommonRequestParams commonRequestParams = (CommonRequestParams) requestParams;

		// The identifier is added only when both the user id and the mobile number are non-empty,
		// and only the mobile number is digested.
		if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(mobileNo)){

			userIdOrMobileNoMD5  = Digest.digest(mobileNo);

			commonRequestParams.put("User_Identifier", userIdOrMobileNoMD5);
		}


		if(useSession){
			//添加session的两个参数
			commonRequestParams.addSessionId();
			commonRequestParams.addSessionToken();
		}else {
			commonRequestParams.put("_AccessToken", ApplicationEx.getInstance().getSession().getUser().getAccessToken());
		}

		addHeader("Accept-Encoding", "gzip");
	}

	/**
	 * 显示进度条
	 */
    private void showProgressDialog(){
        // The dialog object is created on the calling thread, but it is configured and shown on
        // the UI thread. Contexts that are not a FragmentActivity get no dialog.
        if (getContext() != null && getContext() instanceof FragmentActivity) {
            progressDialog = new ProgressDialog();
            FragmentActivity fragmentActivity = (FragmentActivity) getContext();
			fragmentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						progressDialog.setCancelable(true);
						progressDialog.setMessage(getContext().getString(R.string.loading));
						progressDialog.showDialog(fragmentActivity.getSupportFragmentManager());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
        }
    }


	/**
	 * 隐藏进度条
	 */
	private void dismissProgressDialog() {
		Context activityContext = getContext();
		// Dismissal is posted to the UI thread and nulls the field, so a repeated call finds
		// nothing to dismiss.
		if (activityContext instanceof Activity) {
			Activity activity = (Activity) activityContext;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (progressDialog != null) {
							progressDialog.dismissAllowingStateLoss();
							progressDialog = null;
						}
					} catch (Exception e) {
						e.getMessage();
						LogUtil.log();
					}
				}
			});
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		// onFinish checks the same flag, so each shown dialog is matched by a dismissal.
		if (showProgress) {
			showProgressDialog();
		}
	}

	@Override
	public final void onSuccess() {
		super.onSuccess();
	}

    @Override
    public final void onFailure(BaseException exception) {
        super.onFailure(exception);

        // For trade errors, a recognised result code is handled by the modal dialog. Any other
        // code shows a toast as "[code]message".
        if (exception instanceof TradeException){
            if (!handleKnownErrorCode(this)) {
                showToast("[" + ((TradeException) exception).getCode()+"]" +exception.getMessage());
            }
        }else if (exception instanceof ServerResultDataException){
            String msg =  ApplicationEx.getInstance().getString(R.string.plat_http_002);
			showToast(msg);
        }else if (exception instanceof HttpException){
            // Codes below 1000 show a generic text followed by the code, for example the text and
            // then "404". Codes of 1000 and above are mapped by the switch, where 4000 shows the
            // exception's own message and unlisted codes fall back to a generic error text.
            if (((HttpException) exception).getCode() < 1000){
                showToast(String.format("%s %d", ApplicationEx.getInstance().getString(R.string.plat_http_003), ((HttpException) exception).getCode()));
            }else {
                String msg;
                switch (((HttpException) exception).getCode()){
                    case 1002:
                    case 1004:
                    case 1008:
						msg =  ApplicationEx.getInstance().getString(R.string.plat_network_unavailable);
						break;
                    case 1006:
                    case 1007:
						msg = ApplicationEx.getInstance().getString(R.string.plat_http_001);
						break;
                    case 4000:
						msg = exception.getMessage();
						break;
                    case 4001:
						msg = ApplicationEx.getInstance().getString(R.string.plat_http_002);
						break;
                    default:
                        msg =  ApplicationEx.getInstance().getString(R.string.plat_http_error);
                        break;
                }
                showToast(msg);
            }
        }
    }

	@Override
	final public void onFinish() {
		super.onFinish();

		// 取消进度条
		if (showProgress) {
			// Dismissal runs after super.onFinish, whatever the outcome of the request.
			dismissProgressDialog();
		}

		// In debug builds, formats the URL, parameters, result code, result message and data from
		// the response handler into one detail string.
		if (Config.isDebug()) {
			HttpResponseHandler handler = getResponse();
            String errorLog = String.format("Details : \nURL: %s\nPARAMS: %s\nCODE: %s\nMSG: %s\nDATA: %s", this.getUrl(), this.getRequestParams(), handler.getResultCode(), handler.getResultMessage(), handler.getData());
		}
	}

    private void showToast(String msg){
        if(showToast){
            // Uses the application instance as context, so a toast can be shown even when the
            // request has no activity.
            ToastUtil.show(ApplicationEx.getInstance(), msg);
        }
	}

	/**
	 * 处理已知错误
	 *
	 * @param request 请求
	 * @return  是否处理
	 */
	private boolean handleKnownErrorCode(BusinessRequest request) {
		// The code and message are read from the response handler, not from the exception. The
		// host activity comes from BusinessLauncher, and when it is null the dialog is skipped
		// while canContinue is still cleared.
		HttpResponseHandler responseHandler = request.getResponse();
		String errorCode = responseHandler.getResultCode();
		String errorMsg = responseHandler.getResultMessage();
		Activity context = BusinessLauncher.getInstance().getCurrentActivity();

		// All seven codes are matched case-insensitively and handled the same way; returning true
		// tells onFailure not to toast as well.
		if ("A00045".equalsIgnoreCase(errorCode)) {
			showErrorDialog(errorCode, errorMsg, context);
			canContinue = false;
		} else if ("A00046".equalsIgnoreCase(errorCode)) {
			showErrorDialog(errorCode, errorMsg, context);
			canContinue = false;
		} else if ("A00047".equalsIgnoreCase(errorCode)) {
			showErrorDialog(errorCode, errorMsg, context);
			canContinue = false;
		} else if ("A00048".equalsIgnoreCase(errorCode)) {
			showErrorDialog(errorCode, errorMsg, context);
			canContinue = false;
		} else if ("TS0003".equalsIgnoreCase(errorCode)) {
			showErrorDialog(errorCode, errorMsg, context);
			canContinue = false;
		} else if ("C40025".equalsIgnoreCase(errorCode)) {
			showErrorDialog(errorCode, errorMsg, context);
			canContinue = false;
		} else if ("RS0006".equalsIgnoreCase(errorCode)) {
			showErrorDialog(errorCode, errorMsg, context);
			canContinue = false;
		} else {
			// 不是已知错误，返回false
			return false;
		}

		return true;
	}
}
