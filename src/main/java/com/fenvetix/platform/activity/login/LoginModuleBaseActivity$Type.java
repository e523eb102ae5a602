package com.fenvetix.platform.activity.login;

/**
 * The flows the login module screens run.
 */
public enum LoginModuleBaseActivity$Type {
    Register, ForgetPassword, DeviceAuth
}
