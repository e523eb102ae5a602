/*
 * Sends a district update for the address chosen on the city list screen and, once the server
 * accepts it, returns that address to the screen's caller. One lazily created instance serves all
 * callers, and the request runs asynchronously with its success callback closing the activity.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomecomment;

import android.app.Activity;
import android.content.Intent;

import com.fenvetix.cardwatch.activity.myhome.CityListActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.AddressFactory;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.http.BusinessRequest;

public class AddressManager {
    private static AddressManager instance;

    private AddressManager() {
    }

    /**
     * Builds the instance on the first call. Both the method and the inner block lock on the
     * class, so concurrent first calls still create only one.
     */
    public static synchronized AddressManager getInstance() {
        AddressManager addressManager;
        synchronized (AddressManager.class) {
            if (instance == null) {
                instance = new AddressManager();
            }
            addressManager = instance;
        }
        return addressManager;
    }

    public final void submitAddress(final CityListActivity cityListActivity, final String address) {
        BusinessRequest request = AddressFactory.buildDistrictUpdateRequest(cityListActivity, address);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                Intent intent = new Intent();
                // The caller reads the chosen value from the result Intent under the "address"
                // key. On failure no result is set and the activity stays open.
                intent.putExtra("address", address);
                cityListActivity.setResult(Activity.RESULT_OK, intent);
                cityListActivity.finish();
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                super.onFailure(httpRequest, baseException);
            }
        });
        request.execute();
    }
}
