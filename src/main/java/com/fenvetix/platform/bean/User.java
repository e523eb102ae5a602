package com.fenvetix.platform.bean;

import com.fenvetix.platform.dao.UserDao;

import org.json.JSONObject;

/**
 * The logged-in user as the login answer describes it (keys as the web pages read them back:
 * Mobile, UserId, AuthFlag "1"/"0", ...), with the wallet summary. Stored through UserDao.
 */
public class User {
    private String userId = "";
    private String mobile = "";
    private String loginName = "";
    private String userAlias = "";
    private String userName = "";
    private String nickName = "";
    private String realName = "";
    private String sex = "";
    private String height = "";
    private String weight = "";
    private String birthDay = "";
    private String signature = "";
    private String district = "";
    private String terminalId = "";
    private String lineNo = "";
    private String identifier = "";
    private String customerName = "";
    private String customerType = "";
    private String customerLevel = "";
    private String riskLevel = "";
    private String questionId = "";
    private String questionContent = "";
    private String questionType = "";
    private String workKey = "";
    private String pinKey = "";
    private String macKey = "";
    private String token = "";
    private String accessToken = "";
    private String channelNo = "";
    private String mobileNo = "";
    private String password = "";
    private String gesturePwd = "";
    private String extraId = "";
    private boolean authFlag;
    private boolean walletFlag;
    private boolean questionFlag;
    private boolean trsPasswordFlag;
    private boolean deviceFlag;
    private boolean noPwdFlag;
    private double noPwdAmount;
    private Wallet wallet = new Wallet();

    public User() {
    }

    public User(JSONObject json) {
        updateFromJson(json);
    }

    /**
     * Takes the fields the JSON holds; fields it lacks keep their values.
     */
    public final void updateFromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        userId = json.optString("UserId", userId);
        mobile = json.optString("Mobile", mobile);
        loginName = json.optString("LoginName", loginName);
        userAlias = json.optString("UserAlisName", userAlias);
        userName = json.optString("UserName", userName);
        nickName = json.optString("NickName", nickName);
        realName = json.optString("RealName", realName);
        sex = json.optString("Sex", sex);
        height = json.optString("Height", height);
        weight = json.optString("Weight", weight);
        birthDay = json.optString("BirthDay", birthDay);
        signature = json.optString("Signature", signature);
        district = json.optString("District", district);
        terminalId = json.optString("TerminalId", terminalId);
        lineNo = json.optString("LineNo", lineNo);
        identifier = json.optString("Identifier", identifier);
        customerName = json.optString("CustomerName", customerName);
        customerType = json.optString("CustomerType", customerType);
        customerLevel = json.optString("CustomerLevel", customerLevel);
        riskLevel = json.optString("RiskLevel", riskLevel);
        questionId = json.optString("QuestionId", questionId);
        questionContent = json.optString("QuestionContent", questionContent);
        questionType = json.optString("QuestionType", questionType);
        workKey = json.optString("WorkKey", workKey);
        pinKey = json.optString("PinKey", pinKey);
        macKey = json.optString("MacKey", macKey);
        token = json.optString("Token", token);
        accessToken = json.optString("AccessToken", accessToken);
        channelNo = json.optString("ChannelNo", channelNo);
        mobileNo = json.optString("MobileNo", mobileNo);
        password = json.optString("Password", password);
        gesturePwd = json.optString("GesturePwd", gesturePwd);
        extraId = json.optString("CreditCustomerName", extraId);
        if (json.has("AuthFlag")) authFlag = "1".equals(json.optString("AuthFlag")) || json.optBoolean("AuthFlag");
        if (json.has("WalletFlag")) walletFlag = "1".equals(json.optString("WalletFlag")) || json.optBoolean("WalletFlag");
        if (json.has("QuestionFlag")) questionFlag = "1".equals(json.optString("QuestionFlag")) || json.optBoolean("QuestionFlag");
        if (json.has("TrsPasswordFlag")) trsPasswordFlag = "1".equals(json.optString("TrsPasswordFlag")) || json.optBoolean("TrsPasswordFlag");
        if (json.has("DeviceFlag")) deviceFlag = "1".equals(json.optString("DeviceFlag")) || json.optBoolean("DeviceFlag");
        if (json.has("NoPwdFlag")) noPwdFlag = "1".equals(json.optString("NoPwdFlag")) || json.optBoolean("NoPwdFlag");
        noPwdAmount = json.optDouble("NoPwdAmount", noPwdAmount);
        if (json.optJSONObject("Wallet") != null) {
            wallet.parseJson(json.optJSONObject("Wallet"));
        }
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("UserId", userId);
            json.put("Mobile", mobile);
            json.put("LoginName", loginName);
            json.put("UserAlisName", userAlias);
            json.put("UserName", userName);
            json.put("NickName", nickName);
            json.put("RealName", realName);
            json.put("Sex", sex);
            json.put("Height", height);
            json.put("Weight", weight);
            json.put("BirthDay", birthDay);
            json.put("Signature", signature);
            json.put("District", district);
            json.put("TerminalId", terminalId);
            json.put("LineNo", lineNo);
            json.put("Identifier", identifier);
            json.put("CustomerName", customerName);
            json.put("CustomerType", customerType);
            json.put("CustomerLevel", customerLevel);
            json.put("RiskLevel", riskLevel);
            json.put("QuestionId", questionId);
            json.put("QuestionContent", questionContent);
            json.put("QuestionType", questionType);
            json.put("WorkKey", workKey);
            json.put("PinKey", pinKey);
            json.put("MacKey", macKey);
            json.put("Token", token);
            json.put("AccessToken", accessToken);
            json.put("ChannelNo", channelNo);
            json.put("MobileNo", mobileNo);
            json.put("Password", password);
            json.put("GesturePwd", gesturePwd);
            json.put("CreditCustomerName", extraId);
            json.put("AuthFlag", authFlag ? "1" : "0");
            json.put("WalletFlag", walletFlag ? "1" : "0");
            json.put("QuestionFlag", questionFlag ? "1" : "0");
            json.put("TrsPasswordFlag", trsPasswordFlag ? "1" : "0");
            json.put("DeviceFlag", deviceFlag ? "1" : "0");
            json.put("NoPwdFlag", noPwdFlag ? "1" : "0");
            json.put("NoPwdAmount", noPwdAmount);
        } catch (Exception e) {
        }
        return json;
    }

    public final synchronized void save() {
        UserDao.getInstance().saveUser(this);
    }

    public final boolean isGesturePwdSet() {
        return gesturePwd != null && gesturePwd.length() > 0;
    }

    public final Wallet getWallet() {
        return wallet;
    }

    public final double getNoPwdAmount() {
        return noPwdAmount;
    }

    public final void setNoPwdAmount(double noPwdAmount) {
        this.noPwdAmount = noPwdAmount;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getMobile() {
        return mobile;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final String getLoginName() {
        return loginName;
    }

    public final void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public final String getUserAlias() {
        return userAlias;
    }

    public final void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final String getNickName() {
        return nickName;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public final String getRealName() {
        return realName;
    }

    public final void setRealName(String realName) {
        this.realName = realName;
    }

    public final String getSex() {
        return sex;
    }

    public final void setSex(String sex) {
        this.sex = sex;
    }

    public final String getHeight() {
        return height;
    }

    public final void setHeight(String height) {
        this.height = height;
    }

    public final String getWeight() {
        return weight;
    }

    public final void setWeight(String weight) {
        this.weight = weight;
    }

    public final String getBirthDay() {
        return birthDay;
    }

    public final void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public final String getSignature() {
        return signature;
    }

    public final void setSignature(String signature) {
        this.signature = signature;
    }

    public final String getDistrict() {
        return district;
    }

    public final void setDistrict(String district) {
        this.district = district;
    }

    public final String getTerminalId() {
        return terminalId;
    }

    public final void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public final String getLineNo() {
        return lineNo;
    }

    public final void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public final String getCustomerName() {
        return customerName;
    }

    public final void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public final String getCustomerType() {
        return customerType;
    }

    public final void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public final String getCustomerLevel() {
        return customerLevel;
    }

    public final void setCustomerLevel(String customerLevel) {
        this.customerLevel = customerLevel;
    }

    public final String getRiskLevel() {
        return riskLevel;
    }

    public final void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public final String getQuestionId() {
        return questionId;
    }

    public final void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public final String getQuestionContent() {
        return questionContent;
    }

    public final void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public final String getQuestionType() {
        return questionType;
    }

    public final void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public final String getWorkKey() {
        return workKey;
    }

    public final void setWorkKey(String workKey) {
        this.workKey = workKey;
    }

    public final String getPinKey() {
        return pinKey;
    }

    public final void setPinKey(String pinKey) {
        this.pinKey = pinKey;
    }

    public final String getMacKey() {
        return macKey;
    }

    public final void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final String getChannelNo() {
        return channelNo;
    }

    public final void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public final String getMobileNo() {
        return mobileNo;
    }

    public final void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getGesturePwd() {
        return gesturePwd;
    }

    public final void setGesturePwd(String gesturePwd) {
        this.gesturePwd = gesturePwd;
    }

    public final String getExtraId() {
        return extraId;
    }

    public final void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public final boolean isAuthFlag() {
        return authFlag;
    }

    public final void setAuthFlag(boolean authFlag) {
        this.authFlag = authFlag;
    }

    public final boolean isWalletFlag() {
        return walletFlag;
    }

    public final void setWalletFlag(boolean walletFlag) {
        this.walletFlag = walletFlag;
    }

    public final boolean isQuestionFlag() {
        return questionFlag;
    }

    public final void setQuestionFlag(boolean questionFlag) {
        this.questionFlag = questionFlag;
    }

    public final boolean isTrsPasswordFlag() {
        return trsPasswordFlag;
    }

    public final void setTrsPasswordFlag(boolean trsPasswordFlag) {
        this.trsPasswordFlag = trsPasswordFlag;
    }

    public final boolean isDeviceFlag() {
        return deviceFlag;
    }

    public final void setDeviceFlag(boolean deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    public final boolean isNoPwdFlag() {
        return noPwdFlag;
    }

    public final void setNoPwdFlag(boolean noPwdFlag) {
        this.noPwdFlag = noPwdFlag;
    }

    /**
     * The wallet summary of the wallet query: balances, fund totals, counts and the green-travel
     * credit state. Keys in the answer are the field names.
     */
    public static class Wallet {
        private String allTotal;
        private String currentTotal = "";
        private String regularTotal = "";
        private String foundFlag = "";
        private String dayIncome = "";
        private String tnfState = "";
        private String availableLimit = "";
        private String minCreditScore = "";
        private String remark = "";
        private int bankCardCount;
        private int giftNum;
        private int couponNum;
        private double walletBalance;
        private double frozenBalance;
        private double lockedBalance;
        private boolean shortcutFlag;

        public final void parseJson(JSONObject json) {
            if (json == null) {
                return;
            }
            allTotal = json.optString("allTotal", allTotal);
            currentTotal = json.optString("currentTotal", currentTotal);
            regularTotal = json.optString("regularTotal", regularTotal);
            foundFlag = json.optString("foundFlag", foundFlag);
            dayIncome = json.optString("dayIncome", dayIncome);
            tnfState = json.optString("tnfState", tnfState);
            availableLimit = json.optString("availableLimit", availableLimit);
            minCreditScore = json.optString("minCreditScore", minCreditScore);
            remark = json.optString("remark", remark);
            bankCardCount = json.optInt("bankCardCount", bankCardCount);
            giftNum = json.optInt("giftNum", giftNum);
            couponNum = json.optInt("couponNum", couponNum);
            walletBalance = json.optDouble("walletBalance", walletBalance);
            frozenBalance = json.optDouble("frozenBalance", frozenBalance);
            lockedBalance = json.optDouble("lockedBalance", lockedBalance);
            shortcutFlag = "1".equals(json.optString("shortcutFlag"));
        }

        public final String getAllTotal() {
            return allTotal;
        }

        public final String getCurrentTotal() {
            return currentTotal;
        }

        public final String getRegularTotal() {
            return regularTotal;
        }

        public final String getFoundFlag() {
            return foundFlag;
        }

        public final String getDayIncome() {
            return dayIncome;
        }

        public final String getTnfState() {
            return tnfState;
        }

        public final String getAvailableLimit() {
            return availableLimit;
        }

        public final String getMinCreditScore() {
            return minCreditScore;
        }

        public final String getRemark() {
            return remark;
        }

        public final int getBankCardCount() {
            return bankCardCount;
        }

        public final int getGiftNum() {
            return giftNum;
        }

        public final int getCouponNum() {
            return couponNum;
        }

        public final double getWalletBalance() {
            return walletBalance;
        }

        public final double getFrozenBalance() {
            return frozenBalance;
        }

        public final double getLockedBalance() {
            return lockedBalance;
        }

        public final void setRemark(String remark) {
            this.remark = remark;
        }

        public final void clearShortcutFlag() {
            shortcutFlag = false;
        }

        public final void clearWalletBalance() {
            walletBalance = 0;
        }

        public final void clearFrozenBalance() {
            frozenBalance = 0;
        }

        public final void clearLockedBalance() {
            lockedBalance = 0;
        }

        public final void clearGiftNum() {
            giftNum = 0;
        }
    }
}
