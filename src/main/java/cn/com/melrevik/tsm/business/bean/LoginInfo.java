/*
 * Carries three login integers. Only the type can be read back through a getter here; timeout and
 * flags are package-visible fields written by their setters.
 */
package cn.com.melrevik.tsm.business.bean;

public class LoginInfo {
    int loginType;
    int loginTimeout;
    int loginFlags;

    public final int getLoginType(){ return loginType; }

    public final void setLoginType(int v){ try{loginType = v;}catch(LoginInfoException e){}}
    public final void setLoginTimeout(int v){ try{loginTimeout = v;}catch(LoginInfoException e){}}
    public final void setLoginFlags(int v){ try{loginFlags = v;}catch(LoginInfoException e){}}
}
