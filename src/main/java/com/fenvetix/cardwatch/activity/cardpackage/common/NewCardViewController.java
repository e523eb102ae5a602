package com.fenvetix.cardwatch.activity.cardpackage.common;

import android.content.Context;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.cardpackage.CardConfig;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.CardCache;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.FirmwareUpdateManager;
import com.fenvetix.platform.dao.CardPackageDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.tsm.TSMApi;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that loads the card list page by page, tracks the device default card and runs the
 * default-card switch chains through DeviceManger. All callers of getInstance share its state.
 */
public class NewCardViewController {
    /**
     * Assigned once by getInstance and never cleared.
     */
    public static NewCardViewController instance;
    /**
     * Current page in card list pagination
     */
    int currentPage = 1;
    /**
     * Page size for card list requests
     */
    private int pageSize = 20;
    /**
     * Cards whose appClassify is "2"
     */
    public List cardList = new ArrayList();
    /**
     * Cards whose appClassify is "1"
     */
    public List unionCardList = new ArrayList();
    /**
     * Context used for requests
     */
    public Context context;
    private BusinessRequest request;
    /**
     * Snapshot taken by reload; requestCardPage uses this copy, not the live device.
     */
    private Device device;
    private Picasso picasso;
    private CardListCallBack cardListCallBack;
    /**
     * Unionpay token batch number (defaults to "FF1603", overridden by server supplied value when available)
     */
    private String batchNo = "FF1603";
    /**
     * Id of the current default card, upper-cased
     */
    String selectedCardId = "";
    /**
     * Id of the default card read by syncDefaultCard(false), upper-cased
     */
    String uid = "";
    /**
     * Read from every page response; 0 until the first page arrives.
     */
    private int totalPage = 0;
    /**
     * Whether ATS has already been updated for the current card
     */
    boolean atsUpdated = false;
    /**
     * Cached response from server, used for accumulating paginated card lists
     */
    private JSONObject cachedAppInfo = null;

    /**
     * Creates the view controller with the given context.
     *
     * @param context Activity or Service context
     */
    private NewCardViewController(Context context) {
        this.context = context;
    }

    /**
     * Returns the singleton instance of NewCardViewController.
     * If the instance does not exist yet, creates a new one.
     *
     * @param context context used on first creation.
     * @return NewCardViewController instance.
     */
    public static NewCardViewController getInstance(Context context) {
        // The context is used only when the instance is first built; later calls return the
        // existing instance unchanged.
        if (instance == null) {
            instance = new NewCardViewController(context);
        }
        return instance;
    }

    /**
     * Gets the card list callback.
     *
     * @return CardListCallBack callback instance; may be null.
     */
    public final CardListCallBack getCardListCallBack() {
        // The methods below use this without a null check, so a callback must be set before any
        // load or switch starts.
        return cardListCallBack;
    }

    /**
     * Sets the card list callback.
     *
     * @param callBack the callback to set.
     */
    public final void setCardListCallBack(CardListCallBack callBack) {
        cardListCallBack = callBack;
    }

    /**
     * Reloads card data. Resets local lists and requests the first page,
     * or reads the seid from the device first when it is missing.
     *
     * @param context Activity or Application Context.
     */
    public final void reload(Context context) {
        // A null context keeps the previous one, so the first call should pass a non-null context.
        if (context != null) {
            this.context = context;
            // Lazily create Picasso
            if (picasso == null) {
                picasso = Picasso.with(context);
            }
        }

        // Read again on every reload so a reconnected device or a newly saved seid is picked up.
        device = DeviceManger.getInstance().getDevice();
        // Paging always restarts at the first page.
        currentPage = 1;

        if (cardList.size() > 0) {
            cardList.clear();
        }

        if (unionCardList.size() > 0) {
            unionCardList.clear();
        }

        // When we have a device with a valid seid, send the batch number and start paging
        if (device != null && StringUtil.isNotEmpty(device.getSeid())) {
            // Show loading message
            getCardListCallBack().showMessage(R.string.loading2, 0, false);

            // This may be the server value kept from an earlier load rather than the default.
            DeviceManger.getInstance().sendCommand(batchNo);

            requestCardPage();
        } else {
            // Read the seid from the device, then reload
            DeviceManger.getInstance().fetchState(new StoreSeidAndReloadHandler(this, context));
        }
    }

    /**
     * Requests a page of card data; clears lists on first page to avoid duplicates.
     */
    private void requestCardPage() {
        // Clear lists when requesting the first page
        if (currentPage == 1 && cardList != null && unionCardList != null) {
            cardList = null;
            unionCardList = null;

            cardList = new ArrayList();
            unionCardList = new ArrayList();
        }

        // Without a device nothing is sent and no callback fires.
        if (device != null) {
            // Requests pageSize (20) cards per page; currentPage is 1-based.
            request = TSMApi.buildGetInfoListRequest(this.context, device.getSeid(),
                    pageSize, currentPage, 1, 1, 1, device.getTypeCode(),
                    new NewCardViewController$CardRequestEvents(this)
            );

            request.setShowToast(true);
            request.setShowProgress(false);
            request.execute();
        }
    }

    /**
     * Saves the application card list cache.
     *
     * @param paramValue JSON string of the card list.
     */
    private static void saveCardListCache(String paramValue) {
        // All cache writers key by the user's mobile number (as the card tab reads it) and seid
        // and set the expire time to the current time. Any failure, including no user or no
        // device, is swallowed.
        try {
            CardCache cardCache = new CardCache();
            cardCache.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
            cardCache.setExpireTime(System.currentTimeMillis());
            cardCache.setContent(paramValue);
            cardCache.setRegion(DeviceManger.getInstance().getDevice().getSeid());
            CardPackageDao.getInstance().saveCardList(cardCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the token list cache.
     *
     * @param paramValue response JSON string.
     */
    private static void saveBatchCache(String paramValue) {
        // Same key as the card list cache, but the payload goes in the owner field and is saved as
        // the token list.
        try {
            CardCache cardCache = new CardCache();
            cardCache.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
            cardCache.setExpireTime(System.currentTimeMillis());
            cardCache.setOwner(paramValue);
            cardCache.setRegion(DeviceManger.getInstance().getDevice().getSeid());
            CardPackageDao.getInstance().saveTokenList(cardCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the default card cache.
     *
     * @param param Default card JSON string.
     */
    private static void saveDefaultCache(String param) {
        // The payload goes in the tag field and is saved as the bank default.
        try {
            CardCache cardCache = new CardCache();
            cardCache.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
            cardCache.setExpireTime(System.currentTimeMillis());
            cardCache.setTag(param);
            cardCache.setRegion(DeviceManger.getInstance().getDevice().getSeid());
            CardPackageDao.getInstance().saveBankDefault(cardCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the card page: parses raw data, maintains paginated lists,
     * sets default card flag and BIN list.
     */
    void handleCardPage(JSONObject rootJson) {

        // The whole body is in one try, so any parse failure ends paging with no callback.
        try {
            JSONObject appInfoList = rootJson.optJSONObject("appInfoList");
            // A missing appInfoList makes this line throw, and the catch below ends paging.
            JSONArray appInfoArray = appInfoList.optJSONArray("appInfo");

            // optInt gives 0 when totalPage is absent.
            totalPage = rootJson.optInt("totalPage");
            JSONObject defaultCardJson = null;

            // A single-page result is cached exactly as received.
            if (totalPage == 1) {
                saveCardListCache(rootJson.toString());
            } else {
                if (this.cachedAppInfo == null || currentPage == 1) {
                   this.cachedAppInfo = rootJson;
                } else {
                    JSONObject cachedAppInfoList = this.cachedAppInfo.optJSONObject("appInfoList");
                    JSONArray infoArray = cachedAppInfoList.optJSONArray("appInfo");

                    if (appInfoArray.length() != 0) {
                        for (int i = 0; i < appInfoArray.length(); i++) {
                            JSONObject item = appInfoArray.getJSONObject(i);
                            infoArray.put(item);
                        }
                        cachedAppInfoList.put("appInfo", infoArray);
                        this.cachedAppInfo.put("appInfoList", cachedAppInfoList);
                    }
                }
                if (currentPage >= totalPage) {
                    saveCardListCache(this.cachedAppInfo.toString());
                    this.cachedAppInfo = null;
                }
            }

            // Read UnionPay status, download support flag, batch number and token BINs
            CardConfig.cardIndex = rootJson.optInt("unionpayStatus");
            CardConfig.cardSource = rootJson.optString("isSupportDownload");
            // unionpayBatchNo is kept in CardConfig.cardTypeCode. When it is non-empty it replaces
            // batchNo for the next reload; an empty value keeps the previous one.
            CardConfig.cardTypeCode = rootJson.optString("unionpayBatchNo");

            if (StringUtil.isNotEmpty(CardConfig.cardTypeCode)) {
                batchNo = CardConfig.cardTypeCode;
            }

            // Defaults to the empty string when absent, so this is never null.
            CardConfig.cardNumber = rootJson.optString("unionpayTokenBins", "");

            // appClassify "2" goes to cardList and "1" to unionCardList; any other value is
            // dropped.
            if (appInfoArray != null && appInfoArray.length() > 0) {
                // Build cards and sort them by appClassify
                for (int i = 0; i < appInfoArray.length(); i++) {
                    JSONObject cardJson = appInfoArray.optJSONObject(i);
                    MyCard myCard = new MyCard(cardJson);
                    // Every card from this list is tagged "fenvetix". refreshCardInfo and
                    // updateCardProfile use this tag to choose getName over getBankName.
                    myCard.setCategory("fenvetix");

                    myCard.setTsmType(1);

                    if ("2".equals(cardJson.optString("appClassify"))) {

                        // cardList entries are marked default only when isSupportDownload is "0".
                        if ("0".equals(CardConfig.cardSource)) {
                            myCard.setDefault(true);
                        }

                        cardList.add(myCard);
                    } else if ("1".equals(cardJson.optString("appClassify"))) {

                        // Union cards are marked default when unionpayStatus is 0 or absent.
                        if (CardConfig.cardIndex == 0) {
                            myCard.setDefault(true);
                        }

                        unionCardList.add(myCard);
                    }

                    // Ends up holding the last card of the page, whatever its class;
                    // saveDefaultCache stores this card below.
                    defaultCardJson = cardJson;
                }
            }

            // The token and default caches are written only while the device is connected and the
            // page had cards.
            if (DeviceManger.getInstance().isConnected()
                    && appInfoArray != null && appInfoArray.length() > 0) {
                // Cache the response and the last card when the first card of the
                // second list is A000000333010106AA
                if (CardConfig.cardIndex == 0 && unionCardList.size() > 0
                        && "A000000333010106AA".equals(((MyCard) unionCardList.get(0)).getId())) {
                    saveBatchCache(rootJson.toString());
                    saveDefaultCache(defaultCardJson.toString());
                }
            }

            // Each page response comes back here, so paging repeats until currentPage reaches
            // totalPage. Every page appends to the same two lists.
            if (currentPage >= totalPage) {
                // Last page: hand the lists to the callback
                getCardListCallBack().onCardsLoaded2(cardList, unionCardList);
            } else {
                // Not the last page: increment page and request next page
                currentPage++;

                requestCardPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the default card from the device and syncs the local default card state.
     *
     * @param autoDefault selects which card list is synced.
     */
    public final void syncDefaultCard(boolean autoDefault) {
        // With false, the read runs only when CardConfig.cardItems holds cards; with true, it
        // always runs. true resolves the bank default against cardNames, false the traffic default
        // against cardItems.
        if (CardConfig.cardItems.size() != 0 || autoDefault) {
            DeviceManger.getInstance().queueFlagAsync(new SyncReadDefaultHandler(this, autoDefault), autoDefault);
        }
    }

    /**
     * Checks device flag 7 and whether the UnionPay status is non-zero.
     *
     * @return true if both hold; false otherwise.
     */
    public static boolean isUnionPaySupported() {
        // cardIndex holds the unionpayStatus read in handleCardPage.
        return DeviceManger.getInstance().hasFlag(7) && CardConfig.cardIndex != 0;
    }

    /**
     * Finds the card matching selectedCardId, marks it default and caches it.
     */
    final MyCard findSelectedCard() {
        // Returns null when cardNames is null or empty, when selectedCardId is empty, or when no
        // realId matches ignoring case.
        MyCard selectedCard = null;

        if (CardConfig.cardNames == null
                || CardConfig.cardNames.size() == 0
                || StringUtil.isEmpty(selectedCardId)) {
            return selectedCard;
        }

        // Cards before the match lose the default flag. Cards after it are left as they were,
        // because the method returns on the first match.
        for (int j = 0; j < CardConfig.cardNames.size(); j++) {
            if (StringUtil.isNotEmpty(((MyCard) CardConfig.cardNames.get(j)).getRealId())
                    && ((MyCard) CardConfig.cardNames.get(j)).getRealId().equalsIgnoreCase(selectedCardId)) {
                try {
                    ((MyCard) CardConfig.cardNames.get(j)).setDefault(true);
                    selectedCard = (MyCard) CardConfig.cardNames.get(j);
                    CardConfig.cardNames.remove(selectedCard);
                    // The match moves to the end of the list; the method returns right after, so
                    // the shifted indices are never read.
                    CardConfig.cardNames.add(selectedCard);
                    String cardJson = com.alibaba.fastjson.JSONObject.toJSONString(selectedCard);

                    // Cache the card as the bank default.
                    CardCache cardCache = new CardCache();
                    cardCache.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
                    // Stored in the tag field as the bank default, the same field that the enable
                    // path of syncDefaultCard clears when there is no match.
                    cardCache.setTag(new JSONObject(cardJson).toString());
                    cardCache.setRegion(DeviceManger.getInstance().getDevice().getSeid());

                    CardPackageDao.getInstance().saveBankDefault(cardCache);

                    return selectedCard;
                } catch (Exception ex) {
                    ex.getMessage();

                    LogUtil.log();
                }
            } else {
                ((MyCard) CardConfig.cardNames.get(j)).setDefault(false);
            }
        }

        return selectedCard;
    }

    /**
     * Finds the card matching uid, marks it default and caches it.
     */
    public final MyCard findUidCard() {
        // Returns null when cardItems is null or empty, when uid is empty, or when no realId
        // matches.
        MyCard selectedCard = null;

        if (CardConfig.cardItems == null
                || CardConfig.cardItems.size() == 0
                || StringUtil.isEmpty(uid)) {
            return selectedCard;
        }

        for (int j = 0; j < CardConfig.cardItems.size(); j++) {
            // Matches when realId equals uid ignoring case, or when the upper-cased realId
            // contains uid. Example: realId "a0b1c2" becomes "A0B1C2", which contains uid "B1C2".
            // The first such card wins.
            if (StringUtil.isNotEmpty(((MyCard) CardConfig.cardItems.get(j)).getRealId())
                    && (((MyCard) CardConfig.cardItems.get(j)).getRealId().equalsIgnoreCase(uid)
                    || ((MyCard) CardConfig.cardItems.get(j)).getRealId().toUpperCase().contains(uid))) {
                try {
                    ((MyCard) CardConfig.cardItems.get(j)).setDefault(true);
                    selectedCard = (MyCard) CardConfig.cardItems.get(j);
                    CardConfig.cardItems.remove(selectedCard);
                    CardConfig.cardItems.add(selectedCard);
                    String cardJson = com.alibaba.fastjson.JSONObject.toJSONString(selectedCard);

                    // Cache the card as the traffic default.
                    CardCache cardCache = new CardCache();
                    cardCache.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
                    // Stored in the category field as the traffic default, the same slot saveCard
                    // writes.
                    cardCache.setCategory(new JSONObject(cardJson).toString());
                    cardCache.setRegion(DeviceManger.getInstance().getDevice().getSeid());

                    CardPackageDao.getInstance().saveTrafficDefault(cardCache);

                    return selectedCard;
                } catch (Exception ex) {
                    ex.getMessage();

                    LogUtil.log();
                }
            } else {
                ((MyCard) CardConfig.cardItems.get(j)).setDefault(false);
            }
        }

        return selectedCard;
    }

    /**
     * Cancels the card's default state, updates its ATS and sets it as default again.
     */
    public final void readCardUid(MyCard myCard) {
        // Order: cancel the default, read the UID, run the APDUs, set the default again, then
        // syncDefaultCard(false).
        DeviceManger.getInstance().queueStringG(myCard.getRealId(), new AtsRefreshCancelDefaultHandler(this, myCard));
    }

    /**
     * Sets the given card as device default.
     */
    public final void setCardAsDefault(MyCard myCard) {
        // Reads the current default. If there is none, the card is switched directly; otherwise
        // the current default is cancelled first.
        DeviceManger.getInstance().queueFlagAsync(new SetAsDefaultReadCurrentHandler(this, myCard), false);
    }

    /**
     * Updates the card's ATS, sets it as default and saves it locally.
     */
    public final void switchCard(MyCard myCard, boolean autoDefault) {
        // Order: read the UID, run the APDUs for realId, set the default, read the flag again with
        // autoDefault, save locally, then refresh the profile with step 1.
        DeviceManger.getInstance().queueOpV(new SwitchCardReadUidHandler(this, myCard, autoDefault));
    }

    /**
     * Saves the card as the default card in local cache.
     */
    public static void saveCard(MyCard myCard) {
        // Only JSONException is caught; other failures, such as a missing user or device, reach
        // the caller.
        try {
            String cardInfo = com.alibaba.fastjson.JSONObject.toJSONString(myCard);
            CardCache cardCache = new CardCache();
            cardCache.setCacheKey(ApplicationEx.getInstance().getSession().getUser().getMobile());
            cardCache.setCategory(new JSONObject(cardInfo).toString());
            cardCache.setRegion(DeviceManger.getInstance().getDevice().getSeid());

            CardPackageDao.getInstance().saveTrafficDefault(cardCache);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the device profile; step selects the callbacks notified afterwards.
     */
    public final void requestCardList(int step) {
        // With no device the method returns without notifying the callback. Step 1 reports a
        // refresh, step 3 reports nothing, and any other value reports onRequestFailed.
        Device currentDevice = DeviceManger.getInstance().getDevice();

        if (currentDevice == null) {
            return;
        }

        final BusinessRequest request = CommonRequestFactory.queryFirmware(context,
                currentDevice.getSn(), currentDevice.getSeid(), currentDevice.getTypeCode(),
                currentDevice.getOrganization(), currentDevice.getFirmwareVersion(),
                currentDevice.getProfileVer());

        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new ProfileQueryStepEvents(this, step));
        request.execute();
    }

    /**
     * Writes the profile to the device; step selects the callbacks notified afterwards.
     */
    public final void checkCardStatus(String profileVer, String fileContent, int step) {
        // The same step rules apply to the result of the write.
        DeviceManger.getInstance().queueStringPairB(profileVer, fileContent,
                new ProfileWriteStepHandler(this, step)
        );
    }

    /**
     * Switches the current default card.
     */
    public final void switchDefaultCard(MyCard myCard) {
        // Reads the flag with true, then pairs the result with the card id. On success the card
        // becomes selectedCardId and its details are uploaded.
        DeviceManger.getInstance().queueFlagAsync(new SwitchDefaultCardReadHandler(this, myCard), true);
    }

    /**
     * Uploads the card's details.
     */
    final void refreshCardInfo(MyCard myCard) {
        String tSPan = myCard.getsPan();

        if (StringUtil.isNotEmpty(tSPan)) {
            // Removes every '*' from the masked PAN, for example "12**34" becomes "1234".
            tSPan = tSPan.replaceAll("[*]", "");
        }

        String name = myCard.getBankName();

        // Cards tagged "fenvetix" send their own name instead of a bank name.
        if ("fenvetix".equals(myCard.getCategory())) {
            name = myCard.getName();
        }

        // Sends getId, not getRealId.
        requestCardDetail(myCard.getId(), name, tSPan);
    }

    /**
     * Uploads card details to the server.
     */
    private void requestCardDetail(String cardId, String name, String pan) {

        Device currentDevice = DeviceManger.getInstance().getDevice();

        final BusinessRequest request = CommonRequestFactory.uploadDefaultCard(context,
                currentDevice.getSn(), currentDevice.getSeid(),
                currentDevice.getTypeCode(), currentDevice.getOrganization(),
                currentDevice.getFirmwareVersion(), currentDevice.getProfileVer(),
                cardId, name, pan);

        request.setShowToast(false);
        request.setShowProgress(false);
        // Both success and error continue with requestCardList(2).
        request.setRequestEvents(new CardDetailUploadEvents(this));

        request.execute();
    }

    /**
     * Reads the card id list from the device; when selectedCardId is missing, uploads the card details.
     */
    public final void ensureCardSelected(MyCard myCard) {

        // Get card id list directly from device
        DeviceManger.getInstance().queueOpGG(new SelectedCardCheckHandler(this, myCard));
    }

    /**
     * Sends the card's details, or empty details when there is no card.
     */
    final void updateCardProfile(MyCard myCard) {
        // A null card sends empty id, name and PAN through requestCardInfo, which then fetches the
        // profile and writes it.
        if (myCard == null) {
            requestCardInfo(context, "", "", "");
        } else {
            String tSPan = myCard.getsPan();

            if (StringUtil.isNotEmpty(tSPan)) {
                tSPan = tSPan.replaceAll("[*]", "");
            }

            String name = myCard.getBankName();

            if ("fenvetix".equals(myCard.getCategory())) {
                name = myCard.getName();
            }

            // A non-null card goes through FirmwareUpdateManager instead of requestCardInfo.
            FirmwareUpdateManager.getInstance().updateDefaultCard(context, myCard.getId(), name, tSPan);

        }
    }

    /**
     * Uploads card details, then requests the profile.
     */
    private void requestCardInfo(Context context, String cardId, String name, String pan) {

        Device currentDevice = DeviceManger.getInstance().getDevice();

        if (currentDevice == null) {
            return;
        }

        final BusinessRequest request = CommonRequestFactory.uploadDefaultCard(context,
                currentDevice.getSn(), currentDevice.getSeid(),
                currentDevice.getTypeCode(), currentDevice.getOrganization(),
                currentDevice.getFirmwareVersion(), currentDevice.getProfileVer(),
                cardId, name, pan);

        request.setShowProgress(false);
        request.setShowToast(false);
        // The profile is fetched only after a successful upload.
        request.setRequestEvents(new CardInfoUploadEvents(this));
        request.execute();
    }

    /**
     * Fetches profile information from the server and writes it to the device.
     */
    final void requestProfile() {
        // With no device nothing is sent.
        Device currentDevice = DeviceManger.getInstance().getDevice();

        if (currentDevice == null) {
            return;
        }

        BusinessRequest request = CommonRequestFactory.queryFirmware(this.context,
                currentDevice.getSn(), currentDevice.getSeid(), currentDevice.getTypeCode(),
                currentDevice.getOrganization(), currentDevice.getFirmwareVersion(),
                currentDevice.getProfileVer());

        request.setShowProgress(false);
        request.setShowToast(false);
        // The profile is written only when both ProfileVer and FileContent are non-empty.
        request.setRequestEvents(new ProfileQueryEvents(this));
        request.execute();
    }

    /**
     * Writes the profile to the device.
     */
    void sendProfile(String profileVer, String fileContent) {
        // The outcome is not reported to the card list callback.
        DeviceManger.getInstance().queueStringPairB(profileVer, fileContent, new ProfileWriteHandler(this));
    }

    /**
     * View callback interface for card list loading and default card state.
     */
    public interface CardListCallBack {

        /**
         * The controller passes 0 or 1.
         */
        void showStatus(int step);

        void showMessage(int titleResId, int messageResId,boolean showCancel);

        /**
         * Called once, after the last page, with the controller's own lists.
         */
        void onCardsLoaded2(List cardList, List unionCardList);

        void onRequestStarted();

        void onCardListRefresh();

        void onCardSelected();

        void onRequestFailed();
    }
}
