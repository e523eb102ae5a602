/*
 * Marks a user as logged in for the running app. It puts the user on the session, sets logged-in
 * and restarts the activity timer, then stores the user's MAC, PIN and work keys in TerminalKey
 * under the user's terminal id. It also clears the "login_out" flag and, the first time, records
 * "true" under the user's mobile. A null user or a null session leaves everything unchanged.
 */
package com.fenvetix.platform.activity.login;

import android.text.TextUtils;

import com.fenvetix.platform.bean.Session;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.swiper.TerminalKey;

public class SaveUserLoginInfo {

    public static void saveLoginInfo(User user) {
        if (user != null) {
            Session session = ApplicationEx.getInstance()
                    .getSession();
            if (session != null) {
                session.setUser(user);
                session.setLoggedIn(true);
                session.resetLastActiveTime();
                // 更新加密密钥
                TerminalKey.putMacKey(user.getTerminalId(), user.getMacKey());
                // The PIN key is stored as the session key for this terminal.
                TerminalKey.putSessionKey(user.getTerminalId(), user.getPinKey());
                TerminalKey.putTerminalKey(user.getTerminalId(), user.getWorkKey());

                if (LklPreferences.getInstance().getBoolean("login_out", false)) {//登录
                    LklPreferences.getInstance().remove("login_out");
                }
                // The preference key is the mobile number itself, and it is written only while
                // empty, so repeat logins leave it as it is.
                if (TextUtils.isEmpty(LklPreferences.getInstance().getString(user.getMobile()))) {
                    LklPreferences.getInstance().setString(user.getMobile(), "true");
                }


            }

        }
    }

}
