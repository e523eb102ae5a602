/*
 * Receives the asynchronous replies of a UnionPay TSM service call through the ITsmCallback binder
 * stub and forwards them to an Android Handler. Each instance is built for one request type.
 * onResult uses that type to give the reply Bundle the class loader of the matching result
 * Parcelable before anything reads it. For some types it also reads the "result" entry, logs its
 * fields, or stores values in the shared UPTsmDataEngine or RSA singletons. Success posts message
 * what 0 carrying the Bundle, and failure posts what 1 carrying an "errorCode:errorDesc" string,
 * so the handler tells them apart by the what field.
 */
package com.fenvetix.platform.unionpay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unionpay.tsmservice.ITsmCallback;
import com.unionpay.tsmservice.data.AppApplyDeleteRecord;
import com.unionpay.tsmservice.data.AppUniteApplyRecord;
import com.unionpay.tsmservice.data.CheckBinCodeInfo;
import com.unionpay.tsmservice.data.TransRecord;
import com.unionpay.tsmservice.data.UniteAppDetail;
import com.unionpay.tsmservice.data.VirtualCardInfo;
import com.unionpay.tsmservice.result.AppDownloadApplyResult;
import com.unionpay.tsmservice.result.BleKeyExchangeResult;
import com.unionpay.tsmservice.result.CheckBinCodeResult;
import com.unionpay.tsmservice.result.ECashTopUpResult;
import com.unionpay.tsmservice.result.EncryptDataResult;
import com.unionpay.tsmservice.result.ExchangeKeyResult;
import com.unionpay.tsmservice.result.GetAccountBalanceResult;
import com.unionpay.tsmservice.result.GetAccountInfoResult;
import com.unionpay.tsmservice.result.GetActivityApplyDeleteResult;
import com.unionpay.tsmservice.result.GetActivityUniteApplyResult;
import com.unionpay.tsmservice.result.GetAppDetailResult;
import com.unionpay.tsmservice.result.GetAppListResult;
import com.unionpay.tsmservice.result.GetAssociatedAppResult;
import com.unionpay.tsmservice.result.GetCardInfoResult;
import com.unionpay.tsmservice.result.GetDefaultCardResult;
import com.unionpay.tsmservice.result.GetPubKeyResult;
import com.unionpay.tsmservice.result.GetSMSAuthCodeResult;
import com.unionpay.tsmservice.result.GetSeAppListResult;
import com.unionpay.tsmservice.result.GetSeIdResult;
import com.unionpay.tsmservice.result.GetTransElementsResult;
import com.unionpay.tsmservice.result.GetTransRecordResult;
import com.unionpay.tsmservice.result.GetUniteAppListResult;
import com.unionpay.tsmservice.result.InitResult;
import com.unionpay.tsmservice.result.OpenChannelResult;
import com.unionpay.tsmservice.result.SendApduResult;
import com.unionpay.tsmservice.result.UniteCardActiveResult;
import com.unionpay.tsmservice.rsa.RSA;

import java.util.List;

/**
 * The TSM service invokes these methods through binder, usually on a binder thread, so outcomes
 * are handed to the Handler instead of being acted on here.
 */
public class UPTsmCallback extends ITsmCallback.Stub
{
    /**
     * Receives every outcome; it must be non-null, because both callbacks call sendMessage on it
     * directly.
     */
    private Handler handler;
    /**
     * Set by the caller to match the request that was issued; onResult switches on it, and a value
     * with no case leaves the Bundle's class loader untouched.
     */
    private int requestType;
    /**
     * Captured once at construction; since getInstance returns one shared object, values written
     * through it are seen by every other holder of UPTsmDataEngine.
     */
    private UPTsmDataEngine dataEngine;

    public UPTsmCallback(int requestType, Handler handler)
    {
        this.requestType = requestType;
        this.handler = handler;
        dataEngine = UPTsmDataEngine.getInstance();
    }

    /**
     * Logs the failure and posts message what 1, whose obj joins the two strings with a colon, so
     * errorCode "E01" with errorDesc "timeout" arrives as "E01:timeout".
     */
    @Override
    public void onError(String errorCode, String errorDesc)
    {
    	
    	new StringBuilder("onError_end_time: ").append(System.currentTimeMillis());
    	new StringBuilder("onError_spend_time: ").append(System.currentTimeMillis()-UPTokenTestActivity.requestStartTime);
    	
        Log.e("BLETEST", "errorCode:" + errorCode + ", errorDesc:" + errorDesc);
        Message msg = Message.obtain(handler, 1, errorCode+":"+errorDesc);
        handler.sendMessage(msg);
    }

    /**
     * The class-loader step for known types lets later Bundle reads unparcel the TSM result
     * classes, and the Bundle is posted after the switch finishes.
     */
    @Override
    public void onResult(Bundle resp)
    {
    	new StringBuilder("onResult_end_time: ").append(System.currentTimeMillis());
    	new StringBuilder("onResult_spend_time: ").append(System.currentTimeMillis()-UPTokenTestActivity.requestStartTime);
        // Each case is tied to one request code; cases that only set the class loader still
        // matter, because the handler may read "result" from the same Bundle afterwards.
        switch (this.requestType)
        {
            case 1000:
            {
                // Without this, the Bundle unparcels with a loader that may not see the library's
                // Parcelable classes, and reading "result" can fail with a class-not-found error.
                resp.setClassLoader(InitResult.class.getClassLoader());
            }
            break;

            case 1001:
            {
                resp.setClassLoader(GetAssociatedAppResult.class.getClassLoader());
            }
            break;

            case 1002:
            {
                resp.setClassLoader(GetTransElementsResult.class.getClassLoader());
                // get() triggers unparceling, so it must come after setClassLoader; the cast
                // relies on the service having stored this result type under the "result" key.
                GetTransElementsResult result = (GetTransElementsResult) resp.get("result");
                Log.e("BLETEST", "getDebitElements:" + result.getDebitElements().length);
                Log.e("BLETEST", "getCreditElements:" + result.getCreditElements().length);
            }
            break;

            case 1003:
            {
                resp.setClassLoader(GetSMSAuthCodeResult.class.getClassLoader());
                GetSMSAuthCodeResult result = (GetSMSAuthCodeResult) resp.get("result");
                Log.e("BLETEST", "getSMSAuthCodeResult:" + result);
            }
            break;

            case 1004:
            {
                resp.setClassLoader(GetAccountInfoResult.class.getClassLoader());
            }
            break;
	            
            case 1005:
            {
            	resp.setClassLoader(GetAccountBalanceResult.class.getClassLoader());
            	GetAccountBalanceResult result = (GetAccountBalanceResult) resp.get("result");
            	Log.e("BLETEST", "AccountBanlance:" + result.getAssociatedCardBalance().getBalance());
            }
            break;

            case 1006:
            {
                resp.setClassLoader(AppDownloadApplyResult.class.getClassLoader());
            }
            break;

            case 1009:
            {
                resp.setClassLoader(GetAppListResult.class.getClassLoader());
            }
            break;

            case 1010:
            {
                resp.setClassLoader(GetAppDetailResult.class.getClassLoader());
                GetAppDetailResult result = (GetAppDetailResult) resp.get("result");
                Log.e("BLETEST", "getAppDetailResult:" + result);
            }
            break;

            case 1011:
            {
                resp.setClassLoader(OpenChannelResult.class.getClassLoader());
                OpenChannelResult result = (OpenChannelResult) resp.get("result");
                Log.e("BLETEST", "Channel(Opened):" + result.getChannel());
            }
            break;

            case 1012:
            {
                resp.setClassLoader(SendApduResult.class.getClassLoader());
            }
            break;

            case 1014:
            {
                resp.setClassLoader(GetSeAppListResult.class.getClassLoader());
                GetSeAppListResult result = (GetSeAppListResult) resp.get("result");
                Log.e("BLETEST","se app list length " + result.getSeAppList().length);
            }
            break;

            case 1015:
            {
                resp.setClassLoader(GetDefaultCardResult.class.getClassLoader());
            }
            break;
                
            case 1017:
	        {
		       resp.setClassLoader(GetTransRecordResult.class.getClassLoader());
		        GetTransRecordResult result = (GetTransRecordResult) resp.get("result");
		        // The record count is logged first, then each record is logged on its own line
		        // with amount, time, type and merchant name.
		        Log.e("BLETEST", "TransRecord:" + result.getTransRecord().length);
		        TransRecord[] records = result.getTransRecord();
		        for (TransRecord record : records) {
		        	Log.e("BLETEST", "amount:" + record.getTransAmount() + ",time:" + record.getTransTime() + ",type:" + 
		        			record.getTransType() + ",name:" + record.getMerchantName());
		        }
	        }
	        break;
	             
	        case 1018:
	        {
	        	resp.setClassLoader(ECashTopUpResult.class.getClassLoader());
	        	ECashTopUpResult result = (ECashTopUpResult) resp.get("result");
	        	Log.e("BLETEST", "ECashTopUP: balance(" + result.getBalance() + 
	        			"),overdraw(" + result.getOverdraw() + ")");
	        }
	        break;	
	                
            case 1019:
            {
            	resp.setClassLoader(GetSeIdResult.class.getClassLoader());
                GetSeIdResult result = (GetSeIdResult) resp.get("result");
                Log.e("BLETEST", "result seid:" + result.getSeId());
            }
            break;

            case 1020:
            {
                resp.setClassLoader(GetPubKeyResult.class.getClassLoader());
                GetPubKeyResult result = (GetPubKeyResult) resp.get("result");
                Log.e("BLETEST", "GetPubKeyResult key:" + result.getKey());
                // Hands the returned key to the process-wide RSA instance, the same object the
                // key-exchange case uses afterwards.
                RSA.getInstance().setPubkey(result.getKey());
            }
            break;

            case 1021:
            {
                resp.setClassLoader(ExchangeKeyResult.class.getClassLoader());
                ExchangeKeyResult result = (ExchangeKeyResult) resp.get("result");
                // Passes the exchanged key to the same RSA singleton that received the public key
                // in the public-key case.
                RSA.getInstance().getKey(result.getKey());
            }
            break;


            case 1023:
            {
                resp.setClassLoader(EncryptDataResult.class.getClassLoader());
                EncryptDataResult result = (EncryptDataResult) resp.get("result");
                List<String> data = result.getEncryptData();
                // Each encrypted entry is logged with its position, so a list of two strings gives
                // lines prefixed 0 and 1.
                int len = data.size();
                for (int i = 0; i < len; i++)
                {
                    Log.e("BLETEST", i + ","+"encryptData:" + data.get(i));
                }
            }
            break;

            case 1024:
            {
                resp.setClassLoader(GetCardInfoResult.class.getClassLoader());
                GetCardInfoResult result = (GetCardInfoResult) resp.get("result");
                VirtualCardInfo[] cardinfo = result.getVirtualCardInfo();
                int len = cardinfo.length;
                
                Log.e("BLETEST", "getcardinfo(virtualcardinfo size): " + len);
                
                // The index is logged for each virtual card, so a
                // list of 3 cards gives lines 0, 1 and 2.
                for(int i=0;i<len;i++)
                {
                	Log.e("BLETEST", i + "," + "virtualCardInfo balance received");
                	
                	Log.e("BLETEST", i + "," + "virtualCardInfo card number received");
                }
            }
            break;
            
            case 1027:
            {
            	resp.setClassLoader(BleKeyExchangeResult.class.getClassLoader());
            }
            break;

            case 1028:
            {
                resp.setClassLoader(GetActivityApplyDeleteResult.class.getClassLoader());
                GetActivityApplyDeleteResult result = (GetActivityApplyDeleteResult) resp.get("result");
                AppApplyDeleteRecord record = result.getApplyDeleteResult();
                // All three lines share one marker prefix and log the AID, the version and the
                // result of the apply-delete record.
                Log.e("BLETEST", "CALLBACK_ACTIVITY_APPLY_DELETE*******************" + record.getAppID().getAppAid());
                Log.e("BLETEST", "CALLBACK_ACTIVITY_APPLY_DELETE*******************" + record.getAppID().getAppVersion());
                Log.e("BLETEST", "CALLBACK_ACTIVITY_APPLY_DELETE*******************" + record.getResult());
            }
            break;
            
            case 1030:
            {
            	resp.setClassLoader(CheckBinCodeResult.class.getClassLoader());
            	CheckBinCodeResult result = (CheckBinCodeResult)resp.get("result");
            	CheckBinCodeInfo info = result.getCheckBinCodeInfo();
            	// Replaces the engine's starting values (empty tcUrl, card type "01") with those
            	// from the BIN check, so later calls to getTcUrl and getCardType reflect this
            	// card.
            	dataEngine.setTcUrl(info.getTCUrl());
            	dataEngine.setCardType(info.getCardType());
            	
            	new StringBuilder("checkbincode返回结果，银行名称：").append(info.getBankName());
            	new StringBuilder("checkbincode返回结果，卡片类型：").append(info.getCardType());
            	new StringBuilder("checkbincode返回结果，银行图标logo-URL：").append(info.getIssuerUrl());
            	new StringBuilder("checkbincode返回结果，银行协议URL:").append(info.getTCUrl());
            }
            break;
            
            case 1031:
            {
            	resp.setClassLoader(GetActivityUniteApplyResult.class.getClassLoader());
            	GetActivityUniteApplyResult result = (GetActivityUniteApplyResult)resp.get("result");
            	AppUniteApplyRecord record = result.getApplyResult();
            	// Saves the apply result's mPanId in the shared engine, where getMPanId returns it
            	// until another reply overwrites it.
            	dataEngine.setMPanId(record.getMPanId());
            	
            	new StringBuilder("实体卡号：").append(record.getSPan());
            	new StringBuilder("申卡结果:").append(record.getResult());
            	new StringBuilder("mpanid:").append(record.getMPanId());
            	new StringBuilder("设备卡号:").append(record.getMPan());
            	new StringBuilder("appid:").append(record.getAppId());
            	new StringBuilder("卡片图标:").append(record.getAppIcon());
            }
            break;

            case 1032:
            {
            	resp.setClassLoader(GetUniteAppListResult.class.getClassLoader());
            	GetUniteAppListResult result = (GetUniteAppListResult)resp.get("result");
            	
            	UniteAppDetail[] unitappdetail_list = result.getAppList();
            	// A null list and an empty list both skip the loop, leaving only the Bundle to be
            	// posted.
            	if(null != unitappdetail_list)
            	{
            		if(unitappdetail_list.length>0)
            		{
            			for(UniteAppDetail unitappdetail:unitappdetail_list)
            			{
            				new StringBuilder("appid:").append(unitappdetail.getAppID());
                        	new StringBuilder("应用名称:").append(unitappdetail.getAppName());
                        	new StringBuilder("应用发卡行名：").append(unitappdetail.getAppProviderName());
                        	new StringBuilder("卡片类型:").append(unitappdetail.getCardType());
                        	new StringBuilder("卡号:").append(unitappdetail.getMPan());
                        	new StringBuilder("应用状态:").append(unitappdetail.getStatus().getStatus());
                        	new StringBuilder("热线电话:").append(unitappdetail.getCallCenterNumber());
            			}
            		}
            	}
            }
            break;
            
            case 1033:
            {
            	resp.setClassLoader(GetSMSAuthCodeResult.class.getClassLoader());
            }
            break;
            
            case 1034:
            {
            	resp.setClassLoader(UniteCardActiveResult.class.getClassLoader());
            }
            break;
            
            // Codes with no case, such as 1007, skip the class-loader step; the Bundle is still
            // posted, and reading its Parcelable contents is left to the receiver.
            default:
            {
            	break;
            }
        }
        Log.e("BLETEST", "result:" + resp);
        // what 0 marks success; the Bundle itself is the message object, so the handler reads the
        // same result entries prepared above.
        Message msg = Message.obtain(handler, 0, resp);
        handler.sendMessage(msg);
    }

}
