/*
 * Business is a merchant record built from a JSON object, with an icon path resolved under the
 * package root folder. Missing string keys come back as empty strings from optString, and a
 * missing "parameter" gives null.
 */
package com.fenvetix.cardwatch.bean;

import com.fenvetix.platform.common.PackageFileManager;

import org.json.JSONObject;

/**
 * 商户数据对象
 */
public class Business {

    String name;
    String id;
    String icon;
    JSONObject parameter;
    String attr;
    final String iconDir;

    public Business(JSONObject jsonObject) {
        super();
        // Fixed per instance when it is built, so a later change to the root path does not affect
        // existing objects.
        iconDir=buildIconDir();
        name = jsonObject.optString("name");
        icon = jsonObject.optString("icon");
        id = jsonObject.optString("id");
        parameter = jsonObject.optJSONObject("parameter");
        attr = jsonObject.optString("attr");
    }

    public final JSONObject getParameter() {
        return parameter;
    }

    public final String getAttr() {
        return attr;
    }

    public final String getName() {
        return name;
    }

    public final String getId() {
        return id;
    }


    public final String getIconPath(){
        // For icon "abc" this gives "<root>/business/drawable-xxhdpi/abc.png"; an empty icon gives
        // a path ending in "/.png".
        return iconDir+icon+".png";
    }

    private static  String buildIconDir(){
         return PackageFileManager.getInstance().getRootPath()+"/business/drawable-xxhdpi/";
    }
}
