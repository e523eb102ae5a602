/*
 * Static builders for the app's business HTTP calls. Each method creates a BusinessRequest for one
 * endpoint path, mostly through the createWithProgress overload that takes a Context, and puts the
 * caller's values into its params under the server's field names. The request is returned unsent,
 * for the caller to execute. uploadDeviceFingerprint is the only builder that encrypts: it makes a
 * fresh 3DES key, wraps it with an RSA public key obtained from native code, and sends the wrapped
 * key alongside two 3DES-encrypted payloads, passing the keys through static fields.
 */
package com.fenvetix.platform.request;

import android.content.Context;
import android.util.Base64;

import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.library.jni.FenvetixNative;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.encryption.DESEncrypt;
import com.fenvetix.platform.encryption.RSAEncrypt;
import com.fenvetix.platform.http.BusinessRequest;

import java.security.PublicKey;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonRequestFactory {

    /**
     * 获得验证码
     */
    public static BusinessRequest getSmsCode(Context context, String mobile, String businessType, String businessCode) {
        // Keys are sent exactly as written here (Mobile, BusinessType, BusinessCode), so renaming
        // a key changes what the server receives, and the same holds for every builder below.
        BusinessRequest request = BusinessRequest.createWithProgress(context, "common/getSMSCode.do",
                RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("Mobile", mobile);
        params.put("BusinessType", businessType);
        params.put("BusinessCode", businessCode);
        return request;
    }

    /**
     * 校验验证码
     */
    public static BusinessRequest verifySmsCode(Context context, String mobile, String smsCode, String businessType, String businessCode) {
        // Sends the same Mobile, BusinessType and BusinessCode keys as getSmsCode, plus SMSCode.
        BusinessRequest request = BusinessRequest.createWithProgress(context, "common/verifySMSCode.do",
                RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("Mobile", mobile);
        params.put("SMSCode", smsCode);
        params.put("BusinessType", businessType);
        params.put("BusinessCode", businessCode);
        return request;
    }


    /**
     * 请求商户token
     *
     * @param merchantNo 请求商户号
     */
    public static BusinessRequest getTokenId(Context context, String merchantNo) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "getTokenId.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("MerchantNo", merchantNo);
        // Only a merchant number equal to "zhengxin" after trimming adds Installed, set to 1 or 0
        // by whether the com.fenvetix.credit package is present. Any other merchant number sends
        // MerchantNo alone, and a null merchantNo throws NullPointerException at trim.
        if (merchantNo.trim().equals("zhengxin")) {
            boolean installed = PackageFileManager.getInstance().isInstalled("com.fenvetix.credit");
            params.put("Installed", installed ? 1 : 0);
        }
        return request;
    }

    /**
     * POST /common/queryUserAvatar.do
     *
     * @param customerId     我的ID
     */
    public static BusinessRequest queryUserAvatar(Context context, String customerId) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "common/queryUserAvatar.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("CustomerId", customerId);
        return request;
    }

    //查询头像

    /**
     * POST /common/queryAvatar.do
     *
     * @param mobile     手机号
     */
    public static BusinessRequest queryAvatar(Context context, String mobile) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "common/queryAvatar.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("Mobile", mobile);
        return request;
    }

    // 登出 /common/logout.do
    //退出登录

    /**
     * POST /common/logout.do
     */
    public static BusinessRequest logout(Context context) {
        // Adds no params here, and the same is true of sign, querySignInfo, queryHomeMsg,
        // querySportRank, checkUpdate, queryHasNewMsg and getCardWord.
        BusinessRequest request = BusinessRequest.createWithProgress(context, "common/logout.do", RequestMethod.POST);
        return request;
    }

    //查询消息的概要信息

    /**
     * POST /common/queryAppMsg.do
     * @param IsFirst    1:第一次查询  如果是第一次查询Type只能为1或者2
     *                   0:非第一次查询
     */
    public static BusinessRequest queryAppMsg(Context context, int IsFirst) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "common/queryAppMsg.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        // Type is fixed at 2 whatever the caller passes, so a first query with IsFirst set to 1
        // stays within the 1-or-2 rule.
        params.put("Type", 2);// 2:商圈消息   1:账户动账消息  5:系统消息(app显示用此字段)
        params.put("IsFirst", IsFirst);//1:第一次查询  0:非第一次查询 如果是第一次查询Type只能为1或者2
        return request;
    }
    // common/upLoadUserBase.do

    /**
     * @param Sex        [必填 0--男 1--女 2--其他]
     * @param Weight     KG
     * @param BirthDay   格式：yyyy-MM-dd
     * @param UserId     [用户userid]
     */
    public static BusinessRequest uploadUserBase(Context context, String Sex, String Height, String Weight,
                                                 String BirthDay, String Mobile, String UserId) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "common/upLoadUserBase.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        // Every value passes through as a string with no checks, so BirthDay must already be in
        // yyyy-MM-dd form and Sex must already be 0, 1 or 2.
        params.put("Sex", Sex);
        params.put("Height", Height);
        params.put("Weight", Weight);
        params.put("BirthDay", BirthDay);
        params.put("Mobile", Mobile);
        params.put("UserId", UserId);
        return request;
    }

    /**
     * @param marktitle  1 -- TrustedStageServiceDesc 可信托管服务
     */
    public static BusinessRequest queryContent(Context context, String marktitle, String timestamp) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "common/queryContent.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        // These two keys are lower-case, unlike the capitalised keys elsewhere, and are sent
        // exactly as written.
        params.put("marktitle", marktitle);
        params.put("timestamp", timestamp);
        return request;
    }

    public static BusinessRequest sign(Context context) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "common/sign.do", RequestMethod.POST);

        return request;
    }

    public static BusinessRequest querySignInfo(Context context) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "common/qrySignInfo.do", RequestMethod.POST);
        return request;
    }

    public static BusinessRequest upPushToken(Context context, String PushToken, String pushType) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "common/upPushToken.do", RequestMethod.POST);
        // Switches off both the toast and the progress display for this request, and sends
        // pushType under the key ObjectId.
        request.setShowToast(false);
        request.setShowProgress(false);
        HttpRequestParams params = request.getRequestParams();
        params.put("PushToken", PushToken);
        params.put("ObjectId", pushType);
        return request;
    }

    public static BusinessRequest getPushNotice(Context context, String id) {
        // This is the only builder in the class that uses GET.
        BusinessRequest request = BusinessRequest.createWithProgress(context, "common/getPushNotice.do", RequestMethod.GET);
        HttpRequestParams params = request.getRequestParams();
        params.put("id", id);
        return request;
    }

    /* 发现_活动发现接口 */
    public static BusinessRequest queryHomeMsg(Context context) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "queryHomeMsg.do", RequestMethod.POST);

        return request;
    }

    /**
     * 消息中心信息列表
     *
     * @param PageSize      每页数目[必填]
     * @param PageNo        第几页[必填]
     */
    public static BusinessRequest listMySportCircleMessage(Context context, String PageSize, String PageNo) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "listMySportCircleMessage.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        // Page size and page number arrive as strings, so callers format them, and no bounds are
        // checked here.
        params.put("PageSize", PageSize);
        params.put("PageNo", PageNo);
        return request;
    }

    /**
     * 消息中心信息列表
     *
     * @param PageSize      每页数目[必填]
     * @param PageNo        第几页[必填]
     */
    public static BusinessRequest listSportCircleInfo(Context context, String IsRecommend, String PageSize, String PageNo) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "listSportCircleInfo.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("PageSize", PageSize);
        params.put("PageNo", PageNo);
        // IsRecommend is also passed through as a string.
        params.put("IsRecommend", IsRecommend);
        return request;
    }

    /**
     * 用户发现中的微信排行
     */
    public static BusinessRequest querySportRank(Context context) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "querySportRank.do", RequestMethod.POST);
        return request;
    }

    public static BusinessRequest checkUpdate(Context context) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "checkUpdate.do", RequestMethod.POST);
        return request;
    }

    public static BusinessRequest queryHasNewMsg(Context context) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "queryHasNewMsg.do", RequestMethod.POST);
        return request;
    }


    /**
     * 查询卡片固件
     *
     * @param Sn            设备Id
     * @param seid          seid
     * @param Model         设备Model
     * @param Operator      运营商
     * @param DeviceVer     设备嵌入式版本号
     * @param ProfileVer    SE区文件版本号
     */
    public static BusinessRequest queryFirmware(Context context, String Sn, String seid, String Model,
                                                String Operator, String DeviceVer, String ProfileVer) {
        BusinessRequest request = BusinessRequest.createWithProgress(context, "queryFirmware.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();

        // The lower-case seid argument is sent under Seid, while uploadDefaultCard and
        // uploadCardList send the same kind of value under SeId, so the key's case differs by
        // endpoint.
        params.put("Sn", Sn);
        params.put("Seid", seid);
        params.put("Model", Model);
        params.put("Operator", Operator);
        params.put("DeviceVer", DeviceVer);
        params.put("ProfileVer", ProfileVer);

        return request;
    }


    /**
     * 上传事件列表
     */
    public static BusinessRequest uploadEventList(Context context, JSONArray event_list) {
        BusinessRequest request = BusinessRequest.createWithProgress(context,
                "uploadEventList.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        // The JSONArray is put as-is, and HttpRequestParams decides how it is serialised.
        params.put("EventList", event_list);
        return request;
    }


    /**
     * 上传设备指纹
     */

    public static BusinessRequest uploadDeviceFingerprint(Context context, Map sdd, JSONObject dd) {
        BusinessRequest request = BusinessRequest.createWithProgress(context,
                " https://dc.payments.example:18191/devicefingerprint/deviceProduce.do  ", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();

        // DESEncryption1 must run first because it fills desKey and encdes_RSAS, which the mode,
        // cipherText and friends params read.
        try {
            DESEncryption1();
            params.put("merchant", "YOUR_MERCHANT_ID");
            // custId takes the session user's signature value and mobile takes the user's mobile
            // number, both read from the current session.
            params.put("custId", ApplicationEx.getInstance().getSession().getUser().getSignature());
            params.put("mobile", ApplicationEx.getInstance().getSession().getUser().getMobile());
            // A new random UUID is made on each call, so every upload carries a distinct sid.
            params.put("sid", generateSessionId());


            // The map becomes a JSON object whose text is 3DES-encrypted with the key just
            // generated. dd is encrypted the same way, and friends carries that key RSA-wrapped in
            // Base64.
            JSONObject jo = new JSONObject(sdd);
            params.put("mode", enc3Des(desKey, jo.toString()));
            params.put("cipherText", enc3Des(desKey, dd.toString()));
            params.put("friends", encdes_RSAS);
            params.put("platform", "Android");
            params.put("sdkVersion", "3");


        } catch (Exception e) {
            // Any exception, including the IllegalStateException from enc3Des, ends the filling at
            // that point, and the request is returned with only the params already put.
            e.getMessage();
            LogUtil.log();
        }

        return request;
    }
    /**
     * Static state shared by DESEncryption1 and uploadDeviceFingerprint: the raw 3DES key, its
     * RSA-encrypted bytes, and those bytes in Base64.
     */
    private static byte[] desKey;
    private static byte[] encdes_RSAKey;
    private static String encdes_RSAS;

    /**
     * Encrypts the UTF-8 bytes and returns them as Base64 with no line breaks. On any error it
     * throws an IllegalStateException.
     */
    private static String enc3Des(byte[] tmpkek, String rsaStr) {

        // 3DES加密
        String rsajmstr = rsaStr;
        // The initial plaintext value is never returned, because it is either replaced by the
        // Base64 text or the method throws.
        try {
            // UTF-8 is fixed, so the same text always gives the same bytes whatever the device's
            // default charset is.
            byte[] b = DESEncrypt.encrypt3Des(tmpkek, rsaStr.getBytes("UTF-8"));
            rsajmstr = Base64.encodeToString(b, Base64.NO_WRAP);

        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        return rsajmstr;
    }

    /**
     * Generates a fresh 3DES key, RSA-encrypts it with the public key from
     * FenvetixNative.getDevicePulicKey, and stores the key, the wrapped bytes and their Base64
     * form in the static fields. If a step throws, the stack trace is printed. Fields assigned
     * before that step keep their new values, and later fields keep their previous ones.
     */
    private static String DESEncryption1() {
        try {
            String ras = FenvetixNative.getDevicePulicKey();
            PublicKey publicKey = RSAEncrypt.loadPublicKey(ras);
            desKey = DESEncrypt.generate3DesKey();
            encdes_RSAKey = RSAEncrypt.encryptRsa(desKey, publicKey);
            // NO_WRAP keeps the Base64 on one line, matching the output of enc3Des.
            encdes_RSAS = new String(Base64.encode(encdes_RSAKey, Base64.NO_WRAP));
        } catch (Exception e) {

            e.printStackTrace();
        }
        return encdes_RSAS;
    }

    /**
     * 创建会话ID
     */
    private static String generateSessionId() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }


    public static BusinessRequest uploadDefaultCard(Context context, String sn, String seId,
                                                    String model, String operator, String deviceVer, String profileVer,
                                                    String AppId, String IssueBank, String bankCardNoLast4) {
        BusinessRequest request = BusinessRequest.createWithProgress(context,
                "uploadDefaultCard.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();

        // Values are passed through without checks, so the rule that IssueBank is filled when
        // AppId is empty is left to the caller.
        params.put("Sn", sn);// 设备id
        params.put("SeId", seId);// seid
        params.put("Model", model); // 设备型号
        params.put("Operator", operator); // 运营商
        params.put("DeviceVer", deviceVer); // 设备固件版本
        params.put("ProfileVer", profileVer); // profile版本
        params.put("AppId", AppId); // 本地打开的可视卡aid
        params.put("IssueBank", IssueBank); // 本地打开的可视卡银行代码 (aid为空时，该字段有值，表示打开某个银行)
        params.put("BankCardNoLast4", bankCardNoLast4); // 本地卡号后四位
        return request;
    }


    /**
     * 上传卡列表
     *
     * @param sn          终端号
     * @param seId        seid
     * @param UserId      用户Id
     * @param CardList    卡List
     */
    public static BusinessRequest uploadCardList(Context context, String sn, String seId, String UserId, JSONArray CardList) {
        BusinessRequest request = BusinessRequest.createWithProgress(context,
                "uploadCardList.do", RequestMethod.POST);

        HttpRequestParams params = request.getRequestParams();

        // Uses the same Sn and SeId keys as uploadDefaultCard, and CardList is put as a JSONArray,
        // as EventList is in uploadEventList.
        params.put("Sn", sn);// 设备id
        params.put("SeId", seId);// seid
        params.put("UserId", UserId); // 用户Id
        params.put("CardList", CardList); // 卡列表
        return request;
    }


    /**
     * 上传地理位置接口
     *
     * @param Longitude  经度
     * @param Latitude   纬度
     * @param BusId      商户Id
     */

    public static BusinessRequest uploadBusiLocation(Context context, String Longitude, String Latitude, String BusId) {
        BusinessRequest request = BusinessRequest.createWithProgress(context,
                "uploadBusiLocation.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        // Coordinates are strings, so the caller picks their precision, and an LklLocation's
        // doubles must be converted to strings before the call.
        params.put("Longitude", Longitude);
        params.put("Latitude", Latitude);
        params.put("BusId", BusId);
        return request;
    }


    public static BusinessRequest getCardWord(Context context) {

        return BusinessRequest.createWithProgress(context, "getCardWord.do", RequestMethod.POST);

    }

    /**
     * @param BillId    历史流水ID [必填]
     * @param ShtAirNo  会计流水[必填]
     */

    public static BusinessRequest uploadShtAirNo(String BillId, String ShtAirNo) {
        // Uses the createWithProgress overload that takes no Context, as createUpTokenRequest
        // does.
        BusinessRequest request = BusinessRequest.createWithProgress("uploadShtAirNo.do",
                RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();

        params.put("ShtAirNo", ShtAirNo);
        params.put("BillId", BillId);
        return request;
    }

    /**
     * 查询Token卡的SE区文件(ProfileVer, FileContent)
     *
     * @param TokenType     Token类型
     * @param Sn            设备Id
     * @param Seid          seid
     */
    public static BusinessRequest createUpTokenRequest(String TokenType, String Sn, String Seid, String TerminalId,
                                                       String TerminalType, String Model, String DeviceVer) {
        // Sends its seven string fields unchanged, with Seid in the same case as queryFirmware
        // uses.
        BusinessRequest request = BusinessRequest.createWithProgress("queryUpToken.do", RequestMethod.POST);
        HttpRequestParams params = request.getRequestParams();
        params.put("TokenType", TokenType);
        params.put("Sn", Sn);
        params.put("Seid", Seid);
        params.put("TerminalId", TerminalId);
        params.put("TerminalType", TerminalType);
        params.put("Model", Model);
        params.put("DeviceVer", DeviceVer);
        return request;
    }
}
