/*
 * Bridges the trade operator's EMV callbacks to the app's listener and records card data into the
 * proxy's shared pbocAccountInfo as the flow goes. Application selection and online authorization
 * are handed to the app. The app resumes the flow later through the proxy's
 * setSelectApplicationAid and doSecondIssuance. Cardholder authentication is completed here at
 * once. Exceptions thrown by the app's listener are printed and swallowed, so they do not
 * propagate back into the trade operator.
 */
package com.landicorp.android.landibandb3sdk;

import android.os.Bundle;

import com.landicorp.android.landibandb3sdk.emv.bean.LDCardHolderAuthenticationData;
import com.landicorp.android.landibandb3sdk.emv.interfaces.LDEMVFlowListener;
import com.landicorp.android.landibandb3sdk.emv.interfaces.LDLKLEMVFlowListener;

import java.util.List;

class EMVFlowAdapter implements LDEMVFlowListener {
    final LDLKLEMVFlowListener flowListener;
    final LDLKLBandControllerProxy proxy;

    EMVFlowAdapter(LDLKLBandControllerProxy proxy, LDLKLEMVFlowListener flowListener) {
        this.proxy = proxy;
        this.flowListener = flowListener;
    }

    @Override
    public void onRequestSelectApplication(List candidateApplications, CompleteSelectApplicationListener completeSelectApplicationListener) {
        try {
            this.flowListener.onRequestSelectApplication(this.proxy.pbocAccountInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestCardholderAuthentication(LDCardHolderAuthenticationData cardHolderAuthenticationData, CompleteCardholderAuthenticationListener completeCardHolderAuthenticationListener) {
        // pbocAccountInfo must be non-null here; icTransfer creates a fresh one before starting
        // the trade, so each transaction begins with empty account data.
        this.proxy.pbocAccountInfo.setPan(cardHolderAuthenticationData.getPan());
        this.proxy.pbocAccountInfo.setPanSN(cardHolderAuthenticationData.getPanSN());
        this.proxy.pbocAccountInfo.setSecondTrackData(cardHolderAuthenticationData.getSecondTrackData());
        this.proxy.pbocAccountInfo.setExpireDate(cardHolderAuthenticationData.getExpireDate());
        this.proxy.pbocAccountInfo.setCurrencyCode(cardHolderAuthenticationData.getCurrencyCode());
        // Credential, no-auth and PIN all complete immediately without asking the app; any other
        // method returns without calling the completion listener.
        switch (cardHolderAuthenticationData.getAuthMethod()) {
            case LD_CARDHOLDER_AUTH_METHOD_CREDENTIAL:
                completeCardHolderAuthenticationListener.onCompleteCardholderAuthentication();
                break;
            case LD_CARDHOLDER_AUTH_METHOD_NO_AUTH:
                completeCardHolderAuthenticationListener.onCompleteCardholderAuthentication();
                break;
            case LD_CARDHOLDER_AUTH_METHOD_PIN:
                try {
                    completeCardHolderAuthenticationListener.onCompleteCardholderAuthentication();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestOnlineAuthentication(byte[] onlineAuthenticationData, CompleteOnlineAuthenticationListener completeOnlineAuthenticationListener) {
        try {
            // Field 55 data is stored first so the account info the app receives already carries
            // it; the app answers later through doSecondIssuance.
            this.proxy.pbocAccountInfo.setField55Data(onlineAuthenticationData);
            this.flowListener.onRequestOnline(this.proxy.pbocAccountInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEMVSuccess(Bundle emvFlhit) {
        try {
            this.flowListener.onEmvFinished(true, emvFlhit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEMVFailed(int errorCode, String message) {
        try {
            this.flowListener.otherError(errorCode, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
