/*
 * Gates payment flows on the session user's payment-password state and shows dialogs when setup is
 * incomplete. checkPayPwd checks the password flag first, then the question flag, and at the first
 * unset flag shows a dialog whose second button launches a business flow. handlePayPwdRequired
 * either reuses the question dialog with another message or launches "backpay" directly.
 * encryptPayPwd passes a non-empty password, together with the user's terminal id, to
 * CommonEncrypt.
 */
package com.fenvetix.platform.paypwd;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.dialog.AlertDialog;

public class PayPwdProcess {

	/**
	 * Returns true only when both flags are set. For example, if the password flag is set but the
	 * question flag is not, the dialog with its default message appears and false is returned.
	 */
	public static boolean checkPayPwd(FragmentActivity activity) {
		User user = ApplicationEx.getInstance().getSession().getUser();
		if (!user.isTrsPasswordFlag()) {
			showSetPayPwdDialog(activity);
			return false;
		}

		if (!user.isQuestionFlag()) {
			showPayPwdDialog(activity, null);
			return false;
		}

		return true;
	}

	private static void showSetPayPwdDialog(final FragmentActivity activity) {
		AlertDialog alertDialog = new AlertDialog();
		alertDialog.setTopMessage(activity
				.getString(R.string.plat_paypwd_004));
		alertDialog.setMiddleMessage(activity
				.getString(R.string.plat_paypwd_001));
		alertDialog.setButtonTexts(new String[] {
				activity.getString(R.string.ui_cancel),
				activity.getString(R.string.plat_paypwd_003) });

		alertDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {

			@Override
			public void onButtonClick(AlertDialog dialog, View alertView, int buttonIndex) {
				// Index 1 is the second button (plat_paypwd_003), and the cancel button at index 0
				// launches nothing.
				if (buttonIndex == 1) {
					BusinessLauncher.getInstance().launch("setpwd");
				}
			}
		});
		alertDialog.showDialog(activity.getSupportFragmentManager());
	}

	private static void showPayPwdDialog(final FragmentActivity activity,
			String message) {
		AlertDialog alertDialog = new AlertDialog();
		alertDialog.setTopMessage(activity
				.getString(R.string.plat_paypwd_004));
		alertDialog
				.setMiddleMessage(StringUtil.isEmpty(message) ? activity
						.getString(R.string.plat_paypwd_002) : message);
		alertDialog.setButtonTexts(new String[] {
				activity.getString(R.string.ui_cancel),
				activity.getString(R.string.plat_paypwd_003) });

		alertDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {

			@Override
			public void onButtonClick(AlertDialog dialog, View alertView, int buttonIndex) {

				if (buttonIndex == 1) {
					BusinessLauncher.getInstance().launch("backpay");
				}
			}
		});
		alertDialog.showDialog(activity.getSupportFragmentManager());
	}


	/**
	 * 对交易密码加密处理
	 */

	public static String encryptPayPwd(String fen) {
		// Null or empty input is returned as it came in, with no encryption applied.
		if (!StringUtil.isEmpty(fen)) {
			fen = CommonEncrypt.encrypt(ApplicationEx.getInstance().getSession().getUser()
					.getTerminalId(), fen);
		}
		return fen;
	}

	public static void handlePayPwdRequired(final FragmentActivity activity) {

		User user = ApplicationEx.getInstance().getSession().getUser();
		if (!user.isQuestionFlag()) {
			PayPwdProcess.showPayPwdDialog(activity,
					activity.getString(R.string.plat_paypwd_005));
		} else {
			BusinessLauncher.getInstance().launch("backpay");
		}
	}
}
