/*
 * Plain holder for one card application's details, filled through public setters and read through
 * getters, with no checks linking the fields. Several fields, including the aid, version, status
 * and enabled flag, can be set but have no getter in this class.
 */
package cn.com.melrevik.tsm.business.bean;

import java.util.ArrayList;
import java.util.List;

public class CardAppInfo {
    private String appAid;

    private byte[] appData;

    private Integer appType;

    private String appName;

    private String version;

    private String label;

    /**
     * priority starts at 0 and enabled at false until setEnabled is called.
     */
    private int priority = 0;

    private boolean enabled = false;

    private int status;

    private List extras = new ArrayList();

    public final String getAppName() { return appName; }
    public final String getLabel() { return label; }
    /**
     * Returns the stored array itself, not a copy.
     */
    public final byte[] getAppData() {  return appData; }
    public final Integer getAppType() {  return appType; }


    public final void setAppType(Integer v){ try{appType = v;}catch(CardAppInfoException e){}}
    public final void setAppAid(String v){ try{appAid = v;}catch(CardAppInfoException e){}}
    public final void setEnabled(boolean v){ try{enabled = v;}catch(CardAppInfoException e){}}
    public final void setAppData(byte[] v){ try{appData = v;}catch(CardAppInfoException e){}}


    public final void setAppName(String v){ try{appName = v;}catch(CardAppInfoException e){}}
    public final void setVersion(String v){ try{version = v;}catch(CardAppInfoException e){}}
    public final void setLabel(String v){ try{label = v;}catch(CardAppInfoException e){}}
    public final void setStatus(int v){ try{status = v;}catch(CardAppInfoException e){}}

}
