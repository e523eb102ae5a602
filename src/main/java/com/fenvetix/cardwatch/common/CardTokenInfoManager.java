/*
 * Runs the token-card flow for the signed-in user. start either runs a token init executor or
 * checks for the TSM service package. When that package is present, the pay task is initialised
 * and loadTokenCards then fetches the token list, builds MyCard objects, caches the raw response,
 * uploads the list and passes all cards and active cards to the TokenStatListener. Card clicks
 * come in through onCardSelected, which checks the connected device and sends token cards to a
 * detail screen, prompt or add cards to the add screen or to a new init, and other cards to a
 * launcher tag read from config. State is shared through the single instance and the static fields
 * of CardConfig and CardAndTokenInitActivity, and the callbacks call the listener without a null
 * check.
 */
package com.fenvetix.cardwatch.common;

import android.app.Activity;
import android.content.Intent;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.CardAndTokenInitActivity;
import com.fenvetix.cardwatch.activity.cardpackage.CardConfig;
import com.fenvetix.cardwatch.activity.cardpackage.utils.TokenMobilePhoneCheck;
import com.fenvetix.cardwatch.activity.home.main.NewCardFragment;
import com.fenvetix.library.DebugConfig;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.CardCache;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.platform.dao.CardPackageDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.UPTokenExecutorHandler;
import com.fenvetix.platform.device.UPTokenInitExecutor;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.unionpay.UPHelper;
import com.fenvetix.platform.unionpay.UnionPayTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理Token卡的处理流程。
 */
public class CardTokenInfoManager {

    private ApplicationEx app;
    // 当前用户卡片的总个数
    int tokenCount = 0;
    /**
     * Receives every dialog, prompt and load result. The callbacks below read it without a null
     * check, so setListener has to be called before start or before any card click.
     */
    private TokenStatListener listener;

    /**
     * Maps each key of the config section to its launcher tag. openCard looks card ids up here,
     * first in lower case and then in upper case. LinkedHashMap keeps the order in which the
     * config keys were read.
     */
    private LinkedHashMap<String, String> tagMap = new LinkedHashMap<String, String>();

    public final TokenStatListener getListener() {
        return listener;
    }

    public final void setListener(final TokenStatListener paramTokenListener) {
        listener = paramTokenListener;
    }

    /**
     * loadConfigTags is private and is called only here, so tagMap holds the config as it was when
     * getInstance was first called, and later config changes are not picked up.
     */
    private CardTokenInfoManager() {
        this.loadConfigTags();
    }
    //单例实现
    private static class InstanceHolder {
        private InstanceHolder() {
        }

        public static final CardTokenInfoManager instance = new CardTokenInfoManager();
    }
    public static CardTokenInfoManager  getInstance() {
        return InstanceHolder.instance;
    }
    /**
     * 变量定义
     */
    public List                             cards;
    /**
     * Both lists are replaced with new empty ones at the start of every loadTokenCards, before the
     * async result arrives. They stay null until the first load, and openTokenDetail allows for a
     * null activeCards.
     */
    public List                             activeCards;

    /**
     * 初始化Token
     *
     * @param activity 相关的Activity
     */
    public final void start(final Activity activity) {
        // Exceptions from either path are printed and swallowed, so a failure here leaves no
        // dialog. When cardIndex is 1 the executor runs, and its success sets cardIndex to 2, so a
        // later start goes through the service check instead.
        try {
            this.app = ApplicationEx.getInstance();
            // The card type code is sent to the device before either path is chosen.
            DeviceManger.getInstance().sendCommand(CardConfig.cardTypeCode);
            if (CardConfig.cardIndex == 1) {
                initTokenExecutor();
            } else {
                checkTsmService(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 开始安装TSM安全控件
     *
     * @param activity
     *            activity.
     */
    public static void installTsmService(Activity activity) {
        // prepareApkFile is called only when the package is missing, but installApk is called in
        // both cases, with the file looked up by the same name.
        if (!UPHelper.getInstance().isAppInstalled(activity, "com.unionpay.tsmbleuniteservice")) {
            UPHelper.getInstance().prepareApkFile("UPTSMService.apk");
        }
        UPHelper.getInstance().installApk(activity, UPHelper.getInstance()
                .getApkFile("UPTSMService.apk"));
    }

    /**
     * 验证TSM安全控件安装情况.
     *
     * @param activity
     *            activity.
     */
    private void checkTsmService(Activity activity) {
        // 验证安全控件是否已安装
        if (UPHelper.getInstance().isAppInstalled(activity, "com.unionpay.tsmbleuniteservice")) {
            // When the service package is present, the pay task is initialised and its success
            // leads on to loading the token list.
            startUnionPayTask(activity);
        } else {
            // When the package is missing, no install is started from here. The listener shows the
            // install-needed dialog only if cardStatus is 0; otherwise the call ends with no
            // feedback.
            if (CardConfig.cardStatus == 0) {
                listener.showDialog(R.string.card_token_info_manager_text_1, R.string.card_and_token_init_activity_text_1, false);
            }
        }
    }

    /**
     * 初始化Token
     *
     * @param activity 相关的Activity
     */
    private void startUnionPayTask(final Activity activity) {
        LogUtil.logMessage("BLETEST");
        // When cardStatus is 0, the progress dialog opens, connectState is reset to 0 so the
        // callbacks below are not filtered out, and the phone check starts. onSuccess stops that
        // check only under its guard.
        if (CardConfig.cardStatus == 0) {
            listener.showDialog(R.string.card_and_token_init_activity_text_7, 0, false);
            CardAndTokenInitActivity.connectState = 0;
            TokenMobilePhoneCheck.getInstance().start();
        }
        // The handler's methods are called asynchronously after init returns, so code after this
        // call must not expect the token list to be loaded.
        UnionPayTask.getInstance().init(activity, new ExecutingHandler<JSONObject>() {
            @Override
            public void onSuccess(Device device, JSONObject response) {
                super.onSuccess(device, response);
                LogUtil.logMessage("BLETEST");
                // Results are handled only while connectState is below 30. startUnionPayTask resets it
                // to 0 only when cardStatus is 0, so a raised value left from earlier makes this
                // callback ignore the result.
                if (CardAndTokenInitActivity.connectState < 30) {
                    TokenMobilePhoneCheck.getInstance().stop();
                    // Success leads straight into loading the token list with the same activity.
                    loadTokenCards(activity);
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                TokenMobilePhoneCheck.getInstance().stop();
                // The phone check is stopped on every failure, but the dialog is shown only under
                // the same connectState guard as onSuccess.
                if (CardAndTokenInitActivity.connectState < 30) {
                    if (CardConfig.cardStatus == 0) {
                        listener.showDialog(R.string.card_token_info_manager_text_2, R.string.card_and_token_init_activity_text_3, true);
                    }
                    LogUtil.logMessage("BLETEST");
                }
            }
        });
    }

    /**
     * 读取Token卡信息.
     *
     * @param activity
     *            activity
     */
    public final void loadTokenCards(final Activity activity) {
        LogUtil.logMessage("BLETEST");
        if (CardConfig.cardStatus == 0) {
            listener.showDialog(R.string.card_token_info_manager_text_3, 0, false);
        }
        // New list objects are created here. A listener still holding the lists from an earlier
        // load keeps the old contents, and onCardsLoaded receives these new instances.
        cards = new ArrayList<MyCard>();
        // 已激活的Token卡
        activeCards = new ArrayList<MyCard>();
        UnionPayTask.getInstance().loadTokenList(new ExecutingHandler<JSONObject>() {
            @Override
            public void onSuccess(final Device device, final JSONObject response) {
                super.onSuccess(device, response);
                LogUtil.logMessage("BLETEST");
                // A null response ends the callback silently: no onCardsLoaded call and no dialog.
                if (response != null) {
                    JSONArray appIdArray = response.optJSONArray("resultData");
                    if (null != appIdArray && appIdArray.length() > 0) {
                        for (int i = 0; i < appIdArray.length(); i++) {
                            // Every field is read with optString, which gives an empty string for
                            // a missing key instead of throwing.
                            JSONObject jsonItem = appIdArray.optJSONObject(i);
                            MyCard card = new MyCard();
                            // Both the id and the real id are taken from AppId, so token cards
                            // have no separate real id.
                            card.setId(jsonItem.optString("AppId"));
                            card.setRealId(jsonItem.optString("AppId"));
                            card.setName(jsonItem.optString("AppName"));
                            card.setImageUrl(jsonItem.optString("AppIcon"));
                            card.setmPan(jsonItem.optString("MPan"));
                            card.setBankName(jsonItem.optString("BankName"));
                            card.setmPanId(jsonItem.optString("MPanId"));
                            card.setStatus(jsonItem.optString("Status"));
                            card.setsPan(jsonItem.optString("SPan"));
                            card.setCardType(jsonItem.optString("CardType"));
                            card.setCallNumberCenter(jsonItem.optString("CallCenterNumber"));
                            // The category "token" is what openCard checks to route a click on
                            // this card to openTokenDetail.
                            card.setCategory("token");
                            card.setType("1");
                            card.setTsmType(2);
                            //如果是激活状态的话放在 activeCards里面
                            if (card.getStatus().equals("01")) {
                                activeCards.add(card);
                            }
                            cards.add(card);
                        }
                        // tokenCount is set on both branches; an empty list sets it to 0.
                        tokenCount = appIdArray.length();
                        // The whole response text is stored as the owner, the user's mobile is the
                        // key, and the current time is stored as the expire time.
                        CardCache tokenCache = new CardCache();
                        tokenCache.setOwner(response.toString());
                        tokenCache.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
                        tokenCache.setExpireTime(System.currentTimeMillis());
                        // The cache is saved only while a device is connected, since its region
                        // is the device SEID.
                        Device connected = DeviceManger.getInstance().getDevice();
                        if (connected != null) {
                            tokenCache.setRegion(connected.getSeid());
                            CardPackageDao.getInstance().saveTokenList(tokenCache);
                        }
                        // The upload runs whether or not the cache was saved; uploadCards makes
                        // its own check for a device with a SEID.
                        uploadCards(activity, appIdArray);
                    } else {
                        // A missing or empty resultData array still saves a cache entry, with an
                        // empty owner string, under the same key and device rules as a filled
                        // list.
                        CardCache tokenCache = new CardCache();
                        tokenCount = 0;
                        tokenCache.setOwner("");
                        tokenCache.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
                        tokenCache.setExpireTime(System.currentTimeMillis());
                        Device connected = DeviceManger.getInstance().getDevice();
                        if (connected != null) {
                            tokenCache.setRegion(connected.getSeid());
                            CardPackageDao.getInstance().saveTokenList(tokenCache);
                        }
                        // 没有Token卡时，把第一张卡设为默认
                        if (CardConfig.cardIds.size() > 0) {
                            ((MyCard) CardConfig.cardIds.get(0)).setDefault(true);
                        }
                    }
                    // Called on both branches with the lists created above; on the empty branch
                    // both lists are empty.
                    listener.onCardsLoaded(cards, activeCards);
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                // On failure the lists stay empty and onCardsLoaded is not called. The error
                // dialog appears only when cardStatus is 0.
                if (CardConfig.cardStatus == 0) {
                    listener.showDialog(R.string.card_token_info_manager_text_4, R.string.card_and_token_init_activity_text_3, true);
                }
                LogUtil.logMessage("BLETEST");
            }
        });
    }

    /**
     * 操作TokenExecutor的初始化
     */
    private void initTokenExecutor() {
        // The executor reports through the three callbacks below. Only onSuccess changes state.
        final UPTokenInitExecutor excutor = new UPTokenInitExecutor();
        excutor.start(new UPTokenExecutorHandler() {
            @Override
            public void onStart() {
                if (CardConfig.cardStatus == 0) {
                    listener.showDialog(R.string.card_token_info_manager_text_5, 0, false);
                }
                LogUtil.logMessage("BLETEST");
            }

            @Override
            public void onFailure() {
                if (CardConfig.cardStatus == 0) {
                    listener.showDialog(R.string.card_token_info_manager_text_6, R.string.card_and_token_init_activity_text_3, true);
                }
                LogUtil.logMessage("BLETEST");
            }

            @Override
            public void onSuccess() {
                LogUtil.logMessage("BLETEST");
                // Success only sets cardIndex to 2. It shows no dialog and loads no cards, so the
                // next start or retryInit goes through the service check.
                CardConfig.cardIndex = 2;
            }
        });
    }

    /**
     * 上传名称和AppId
     *
     * @param activity
     *            activity
     * @param jsonArray
     *            jsonArray
     */
    static void uploadCards(Activity activity, JSONArray jsonArray) {
        // Nothing is sent unless a device with a non-empty SEID is connected. The user is still
        // read from the session before that check.
        Device device = DeviceManger.getInstance().getDevice();
        User user = ApplicationEx.getInstance().getSession().getUser();
        if (null != device && !StringUtil.isEmpty(device.getSeid())) {
            BusinessRequest request = CommonRequestFactory.uploadCardList(activity, device.getSn(), device.getSeid(),
                    user.getUserId(), jsonArray);
            // The request runs with no progress indicator and no toast, and its result is not
            // handled here.
            request.setShowProgress(false);
            request.setShowToast(false);
            request.execute();
        }
    }

    /**
     * 添加Token.
     */
    public final void openAddToken() {
        // 打开添加Token页面
        Intent intent = new Intent();
        // BankName is added only when getBankName finds exactly one entry. isFirst below depends
        // on the last token list load.
        String bankName = getBankName();
        if (StringUtil.isNotEmpty(bankName)) {
            intent.putExtra("BankName", bankName);
        }
        // isFirst is 1 once at least one token card was loaded, 0 otherwise. tokenCount is set
        // by each loaded token list, and an empty list sets it to 0.
        intent.putExtra("isFirst", tokenCount > 0 ? 1 : 0);
        // The add screen is opened through the launcher tag with request code 160.
        BusinessLauncher.getInstance().launch("uptokenAdd", intent, 160);
    }

    /**
     * 从CardConfig中的JSON读取银行名称，只有一项时才返回
     * @return 银行名称，没有时为null
     */
    private static String getBankName() {
        // CardConfig.cardNumber is parsed as a JSON object, and a value is returned only when the
        // object has exactly one key. For example, {"k":"v"} gives "v", while two keys give null.
        // A parse error is logged and null is returned.
        String bankName = null;
        if (StringUtil.isNotEmpty(CardConfig.cardNumber)) {
            try {
                JSONObject reJson = new JSONObject(CardConfig.cardNumber);
                if (reJson.length() == 1) {
                    for (Iterator<String> itr = reJson.keys(); itr.hasNext();) {
                        String key = itr.next();
                        String value = reJson.optString(key);
                        bankName = value;
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                LogUtil.log();
            }
        }
        return bankName;
    }

    /**********************************************************************************************/
    public final void onCardSelected(final Activity activity, final int index, final MyCard card, final int statType) {
        // Public entry point for card clicks; all the routing is done in dispatchCardClick.
        dispatchCardClick(activity, index, card, statType);
    }

    /**
     * 根据相应的类型分发处理点击事件
     *
     * @param activity 相关的Activity
     * @param index 指定激活的位置
     * @param card 点击的卡片
     * @param statType 点击的卡片对应的统计类型
     */
    private void dispatchCardClick(final Activity activity, final int index, final MyCard card, final int statType) {
        // The checks run in this order: no device gives showPrompt; a device with an empty SEID
        // gives onDeviceMissing; statType 1 with cardIndex not 0 outside add-bank mode gives
        // onCardSwitchRequired; anything else opens the card. For example, a device with a SEID,
        // statType 1 and cardIndex 2 asks for a switch.
        Device device = DeviceManger.getInstance().getDevice();
        if (device != null) {
            if (StringUtil.isEmpty(device.getSeid())) {
                listener.onDeviceMissing();
            } else if (!NewCardFragment.addBankMode&&statType == 1 && CardConfig.cardIndex != 0) {
                listener.onCardSwitchRequired();
            } else {
                openCard(activity, index, card);
            }
        } else {
            listener.showPrompt(statType);
        }
    }

    private void openCard(final Activity activity, final int index, final MyCard card) {
        if (null == card) {
            return;
        } else {
            try {
                // The intent is filled for every card, but only the launcher branch below uses it.
                Intent intent = new Intent();
                intent.putExtra("smallCardUrl", card.getImageUrl());
                intent.putExtra("appDesc", card.getDesc());
                intent.putExtra("appName", card.getName());
                intent.putExtra("appAid", card.getId());
                intent.putExtra("realAid", card.getRealId());
                intent.putExtra("isDefault", card.isDefault());

                // Routing is by category: "token" opens the detail screen, "tokenPrompt" and
                // "tokenAdd" open the add screen, and every other category goes through tagMap.
                if ("token".equals(card.getCategory())) {
                    openTokenDetail(index, card);
                } else if ("tokenPrompt".equals(card.getCategory()) || "tokenAdd".equals(card.getCategory())) {
                    // If the pay task is not initialised, the click runs the same init choice as
                    // start instead of opening the add screen.
                    if (UnionPayTask.getInstance().isInitialized()) {
                        openAddToken();
                    } else {
                        retryInit(activity);
                    }
                } else {
                    // When tagMap is empty the click does nothing. The id is looked up in lower
                    // case and then in upper case, never as given: an id "AbC" is tried as "abc"
                    // and then "ABC".
                    if(tagMap!=null&&tagMap.size()>0){
                        String key=card.getId().toLowerCase();
                        String tag= tagMap.get(key);
                        if(StringUtil.isEmpty(tag)){
                            key=key.toUpperCase();
                            tag= tagMap.get(key);
                        }
                        // This one card id launches with request code 160, and every other id with
                        // 170.
                        if ("A000000333010106AA".equals(card.getId())) {
                            BusinessLauncher.getInstance().launch(tag, intent, 160);
                        } else {
                            BusinessLauncher.getInstance().launch(tag, intent, 170);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a NullPointerException from toLowerCase on a null id, is
                // logged and the click ends with no feedback.
                e.getMessage();
                LogUtil.log();
            }
        }
    }
    /**
     * Each key of the config section is mapped to the "tag" string of its nested object. The map
     * is cleared only when the section is present, so a missing section leaves the map as it was.
     */
    private void loadConfigTags(){
        JSONObject config= ConfigFileManager.getInstance().getConfig().optJSONObject("config");
        if(config!=null&& StringUtil.isNotEmpty(config.toString())){
            tagMap.clear();
            for (Iterator<String> itr = config.keys(); itr.hasNext();) {
                String key = itr.next();
                String value = config.optJSONObject(key).optString("tag");
                tagMap.put(key,value);
            }
        }
    }

    /**
     * 初始化TSM安全控件
     *
     * @param activity
     *            activity.
     */
    private void retryInit(Activity activity) {
        // Makes the same cardIndex choice as start, but does not refresh app or send the card type
        // command first.
        try {
            if (CardConfig.cardIndex == 1) {
                initTokenExecutor();
            } else {
                checkTsmService(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * The status decides what opens: "01" to "04" get the base fields plus next-default data and
     * isFirst; "05", "06" and "99" get only the base fields; any other status opens nothing.
     */
    private void openTokenDetail(final int index, final MyCard card) {
        if (null == card) {
            return;
        }

        String cardType = card.getStatus();
        if ("01".equals(cardType) || "04".equals(cardType) || "02".equals(cardType) || "03".equals(cardType)) {
            Intent intent = new Intent();
            intent.putExtra("AppId", card.getId());
            intent.putExtra("AppStatus", card.getStatus());
            intent.putExtra("BankName", card.getBankName());
            intent.putExtra("AppIcon", card.getImageUrl());
            intent.putExtra("MPan", card.getmPan());
            intent.putExtra("MPanId", card.getmPanId());
            intent.putExtra("SPan", card.getsPan());
            intent.putExtra("AppName", card.getName());
            // The index passed in addresses CardConfig.cardNames in findNextDefaultCard, not the
            // cards list of this manager.
            MyCard nextDefaultCard = findNextDefaultCard(index);
            if (null != nextDefaultCard) {
                intent.putExtra("NextAppId", nextDefaultCard.getId());
                intent.putExtra("NextSPan", nextDefaultCard.getsPan());
                intent.putExtra("NextAppIcon", nextDefaultCard.getImageUrl());
                intent.putExtra("NextMPanId", nextDefaultCard.getmPanId());
                intent.putExtra("NextBankName", nextDefaultCard.getBankName());
                intent.putExtra("NextAppName", nextDefaultCard.getName());
                intent.putExtra("NextRealAppId", nextDefaultCard.getRealId());
                new StringBuilder("下一个可设置默认卡数据为：NextAppId = ").append(nextDefaultCard.getId())
                        .append(" NextSpan= ").append(nextDefaultCard.getsPan())
                        .append(" NexBankName= ").append(nextDefaultCard.getBankName());
                LogUtil.logMessage("BLETEST");
            }
            // isFirst is 0 when no token cards were counted or none are active. For example, three
            // token cards with none active give 0.
            intent.putExtra("isFirst", tokenCount == 0 || activeCards == null || activeCards.size() == 0 ? 0 : 1);

            BusinessLauncher.getInstance().launch("uptokenDetail", intent, 160);
        } else if ("05".equals(cardType) || "06".equals(cardType) || "99".equals(cardType)) {
            Intent intent = new Intent();
            intent.putExtra("AppId", card.getId());
            intent.putExtra("AppStatus", card.getStatus());
            intent.putExtra("BankName", card.getBankName());
            intent.putExtra("AppIcon", card.getImageUrl());
            intent.putExtra("MPan", card.getmPan());
            intent.putExtra("MPanId", card.getmPanId());
            intent.putExtra("SPan", card.getsPan());
            intent.putExtra("AppName", card.getName());
            BusinessLauncher.getInstance().launch("uptokenDetail", intent, 160);
        }

    }

    /*
     * 查找下一张可以设置为默认的卡片。
     *
     * @param index 当前卡片的位置
     * @return MyCard 选择的卡
     */
    private static MyCard findNextDefaultCard(int index) {
        // The card at index in cardNames is the current card. If cardOrders has more than one
        // entry, the last one is chosen, unless its mPanId equals the current card's, in which
        // case the one before it is used. For example, orders [A,B,C] with a current card matching
        // C give B.
        MyCard nextDefaultCard = null;
        if (CardConfig.cardNames != null && CardConfig.cardNames.size() != 0) {
            if (CardConfig.cardNames.size() > 0) {
                MyCard currentCard = (MyCard) CardConfig.cardNames.get(index);
                new StringBuilder("当前卡片 aid ").append(currentCard.getId());
                LogUtil.logMessage("BLETEST");
                new StringBuilder("myCards size ").append(CardConfig.cardTypes.size());
                LogUtil.logMessage("BLETEST");

                // More than one entry is required so that len - 2 is always a valid index.
                if (CardConfig.cardOrders != null && CardConfig.cardOrders.size() > 1) {
                    new StringBuilder("tokenActiviteList size ").append(CardConfig.cardOrders.size());
                    LogUtil.logMessage("BLETEST");
                    int len = CardConfig.cardOrders.size();
                    for (int i = 0; i < len; i++) {
                        new StringBuilder("卡片 aid ").append(((MyCard) CardConfig.cardOrders.get(i)).getId());
                        LogUtil.logMessage("BLETEST");
                    }
                    nextDefaultCard = (MyCard) CardConfig.cardOrders.get(len - 1);
                    if (currentCard.getmPanId().equals(nextDefaultCard.getmPanId())) {
                        nextDefaultCard = (MyCard) CardConfig.cardOrders.get(len - 2);
                    }
                }

                // The fallback runs only when cardOrders gave no candidate. The loop does not stop
                // at the first hit, so the last "fenvetix" card of type "1" in cardTypes wins.
                if (nextDefaultCard == null && CardConfig.cardTypes.size() > 0) {
                    for (int i = 0; i < CardConfig.cardTypes.size(); i++) {
                        if ("fenvetix".equals(((MyCard) CardConfig.cardTypes.get(i)).getCategory()) && "1".equals(((MyCard) CardConfig.cardTypes.get(i)).getType())) {
                            nextDefaultCard = (MyCard) CardConfig.cardTypes.get(i);
                        }
                    }
                }

                // This block only logs in debug builds; it does not change the result.
                if (DebugConfig.DEBUG) {
                    if (nextDefaultCard != null) {
                        new StringBuilder("下一个可以设置默认 aid ").append(nextDefaultCard.getId());
                        LogUtil.logMessage("BLETEST");
                    }
                }
            }
        }

        return nextDefaultCard;
    }

    /**
     * Implemented by the screen that shows the results. showDialog gets a text resource and, as
     * value, a second resource id, or 0 when only a progress message is shown.
     */
    public interface TokenStatListener {
        /**
         * 没有设备时的提示
         *
         * @param statType 点击的卡片对应的统计类型
         */
        void showPrompt(int statType);
        /**
         * 显示提示对话框
         */
        void showDialog(int textResId, int value, boolean cancelOnTouchOutside);

        /**
         * 加载卡片完成
         *
         * @param jsonArray  所有卡片
         * @param activeList 已激活的卡片
         */
        void onCardsLoaded(List jsonArray, List activeList);

        /**
         * 设备缺失
         */
        void onDeviceMissing();

        /**
         * 当前条件下不能直接打开卡片
         */
        void onCardSwitchRequired();
    }
}
