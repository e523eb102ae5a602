package com.fenvetix.platform.request.menu;

import android.content.Context;

import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.platform.http.BusinessRequest;

/**
 * Builds the request for the wallet of a member (balances, frozen and locked amounts, gifts), which
 * the wallet screens read into User.Wallet.
 */
public class WalletRequestFactory {

    /**
     * 查询钱包
     *
     * @param memberNo the member's mobile number
     */
    public static BusinessRequest createWalletRequest(Context context, String memberNo) {
        BusinessRequest request = BusinessRequest.createSilent(context, "wallet/queryWallet.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("MemberNo", memberNo);
        return request;
    }
}
