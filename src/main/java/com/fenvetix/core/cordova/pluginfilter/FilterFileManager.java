/*
 * Turns a JSON object's whiteList array into FilterEntry objects, one per object element, copying
 * each element's hosts, allow and deind strings. Returns null when the input is null or has no
 * whiteList array.
 */
package com.fenvetix.core.cordova.pluginfilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterFileManager {

	public static List parseFile(JSONObject jsonObject) {
		if (jsonObject != null){
			List<FilterEntry> filterList = null;
			try{
				JSONArray whiteList = jsonObject.optJSONArray(FilterCharacterLable.whiteList.name()); 
				if (whiteList != null){
					filterList = new ArrayList<FilterEntry>();
					int length = whiteList.length();
					for (int i = 0;i < length; ++i){
						JSONObject filterJsonObj = whiteList.optJSONObject(i);
						if (filterJsonObj != null){
							FilterEntry filterEntry = new FilterEntry();
							// Brackets and double quotes are stripped, so a hosts array such as
							// ["a.com","b.com"] becomes the plain string a.com,b.com. A missing
							// key gives an empty string.
							String hosts = filterJsonObj.optString(FilterCharacterLable.hosts.name());
							hosts = hosts.replace("[","");
							hosts = hosts.replace("]", "");
							hosts = hosts.replaceAll("\"","");
							hosts = hosts.replaceAll("\"", "");
							filterEntry.setHosts(hosts);
							String allow = filterJsonObj.optString(FilterCharacterLable.allow.name());
							// A quoted wildcard becomes a bare *, and any other value is kept as
							// read.
							if (allow.equals("\"*\"")){
								allow = "*";
							}
							filterEntry.setAllow(allow);
							
							String deind = filterJsonObj.optString(FilterCharacterLable.deind.name());
							if (deind.equals("\"*\"")){
								deind = "*";
							}
							filterEntry.setDeind(deind);
							filterList.add(filterEntry);
						}
					}
				}
			}catch (Exception e) {
				// return whatever entries were parsed before the failure
			}
			return filterList;
		}
		return null;
	}
}
