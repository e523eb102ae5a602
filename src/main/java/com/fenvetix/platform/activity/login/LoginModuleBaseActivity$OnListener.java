package com.fenvetix.platform.activity.login;

/**
 * Callbacks from the multi-step login screen. The page tells the receiver which step the next
 * button was pressed on.
 */
public interface LoginModuleBaseActivity$OnListener {
    void onStepAction(LoginModuleBaseActivity$Page page);

    void onResendSms();
}
