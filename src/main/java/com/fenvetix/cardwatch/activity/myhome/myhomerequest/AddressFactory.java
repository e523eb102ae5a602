/*
 * Builds the request that sends a chosen district name from the city list screen, then returns it
 * unsent so the caller can dispatch it.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomerequest;

import com.fenvetix.cardwatch.activity.myhome.CityListActivity;
import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.platform.http.BusinessRequest;

/***
 * @Desc：描述地址数据请求的业务操作
 */
public class AddressFactory {
    public static BusinessRequest buildDistrictUpdateRequest(CityListActivity mActivity,String districtName){

        BusinessRequest districtUpdateRequest = BusinessRequest.createWithProgress(mActivity, "updateUserAvatar.do",RequestMethod.POST);
        // The district name is sent under the key DistrictName exactly as given, with no trimming
        // or empty check.
        districtUpdateRequest.getRequestParams().put("DistrictName",districtName);//地址名称

        return districtUpdateRequest;

    }

}
