package com.fenvetix.platform.activity.login;

/**
 * Whether a step switch moved forward or back.
 */
public enum LoginModuleBaseActivity$Action {
    Next, Previous
}
