/*
 * Parses one page of transaction records. Page counters come from the first PageResult entry, and
 * each TransInfoList entry becomes a JiaoYiRecordBean whose getCount() is added to totalAmount.
 */
package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiaoYiListBean {
	
	private List records;
	private int startPage = 0;
	private int pageSize = 0;
	private int totalPage = 0;
	private int totalCount = 0;
	private int totalAmount = 0;
	
	public JiaoYiListBean(JSONObject json)
	{
		// Both arrays must be present and PageResult must be non-empty, because optJSONArray and
		// optJSONObject return null otherwise and the next call throws. With an empty
		// TransInfoList, records stays null rather than becoming an empty list.
		JSONArray array = json.optJSONArray("PageResult");
		JSONObject pageJSON = array.optJSONObject(0);
		startPage = pageJSON.optInt("StartPage");
		pageSize = pageJSON.optInt("PageSize");
		totalPage = pageJSON.optInt("TotalPage");
		totalCount = pageJSON.optInt("TotalCount");
		
		JSONArray jiaoyiJSON = json.optJSONArray("TransInfoList");
		int size = jiaoyiJSON.length();
		if (size > 0)
		{
			records = new ArrayList();
			for (int i = 0; i < size; i++)
			{
				JSONObject jb = jiaoyiJSON.optJSONObject(i);
				JiaoYiRecordBean bean = new JiaoYiRecordBean(jb);
				records.add(bean);
				totalAmount += bean.getCount();
			}
		}
	}
	
	
	public final List getRecords()
	{
		return records;
	}
	
	
	public final int getTotalAmount()
	{
		return totalAmount;
	}


    public final int getTotalCount() {
        return totalCount;
    }

}
