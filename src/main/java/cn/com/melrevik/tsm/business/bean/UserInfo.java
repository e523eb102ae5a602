/*
 * Serializable user profile whose fields start as null or -1 to mean not set. Only name and
 * account have setters, and markVerified is the one method that changes status.
 */
package cn.com.melrevik.tsm.business.bean;

import java.io.Serializable;

public class UserInfo implements Serializable{
    String name = null;
    String account = null;
    /**
     * -1 until markVerified sets it to 2; no other method here assigns it.
     */
    int status = -1;
    String phone = null;
    String email = null;
    String idNumber = null;
    /**
     * No method in this class assigns level, so it reads -1 unless code elsewhere in the package
     * sets it.
     */
    int level = -1;
    String nickname = null;
    byte[] avatar = null;
    String token = null;

    public final String getName() { return name; }
    public final void setName(String v) { try{name = v;}catch(UserInfoException e){} }
    public final String getAccount() { return account; }
    public final void setAccount(String v) { try{account = v;}catch(UserInfoException e){} }
    public final int getStatus() { return status; }
    public final void markVerified(){ try{status = 2;}catch(UserInfoException e){} }
    public final String getPhone() { return phone; }
    public final String getEmail() { return email; }
    public final String getIdNumber() { return idNumber; }
    public final int getLevel() { return level; }
    public final String getNickname() { return nickname; }
}
