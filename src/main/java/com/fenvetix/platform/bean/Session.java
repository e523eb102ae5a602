/*
 * Holds the current login state: a flag, the user, the last active time and a token. logout clears
 * all of them in place, including the user's identity fields and wallet values, rather than
 * replacing the User object.
 */
package com.fenvetix.platform.bean;

import com.fenvetix.platform.swiper.TerminalKey;

/**
 * 当前登录用户 实体
 */
public class Session {
    private boolean loggedIn;
    /**
     * Starts as a new User, so getUser returns an object before any login unless setUser was given
     * null.
     */
    private User user = new User();
    private long lastActiveTime;
    private String token;

    public final boolean isLoggedIn() {
        return this.loggedIn;
    }

    public final void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Private, so the token can only change inside Session, and here logout blanks it.
     */
    private void setToken(String token) {
        this.token = token;
    }

    public final void resetLastActiveTime() {
        this.lastActiveTime = 0L;
    }

    public final User getUser() {
        return this.user;
    }

    public final void setUser(User user) {
        this.user = user;
    }

    public final void logout() {
        this.setLoggedIn(false);
        TerminalKey.clearAll();
        this.setToken("");
        this.resetLastActiveTime();
        // Skipped when setUser(null) was called. The wallet values are cleared through the
        // wallet's own clear methods.
        if (this.user != null) {
            this.user.setMobile("");
            this.user.setWorkKey("");
            this.user.setUserId("");
            this.user.setCustomerType("");
            this.user.setCustomerName("");
            this.user.setCustomerLevel("");
            this.user.setRiskLevel("");
            this.user.setAccessToken("");
            this.user.setAuthFlag(false);
            this.user.setNoPwdFlag(false);
            this.user.setNoPwdAmount(0.0);
            User.Wallet wallet = this.user.getWallet();
            wallet.clearShortcutFlag();
            wallet.clearWalletBalance();
            wallet.clearFrozenBalance();
            wallet.clearLockedBalance();
            wallet.setRemark("");
            wallet.clearGiftNum();
        }
    }
}
