/*
 * Drives a swiping ad banner. loadAds first shows any ads cached in preferences and then asks the
 * server for fresh content. The request callback keeps only ads whose time window contains the
 * current second, caches them and redraws the banner. Both paths share the activeAds and allAds
 * lists, and refreshBanner hands activeAds to the banner, whose AdImageViewHolder draws each page
 * using the displayMetrics and density read by loadAds. loadAds must therefore run before any
 * other member, since it creates the lists and reads the screen metrics. Tapping a page calls
 * openAd, which routes by the ad's type.
 */
package com.fenvetix.cardwatch.activity.cardpackage;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.AdType;
import com.fenvetix.cardwatch.bean.Advertisement;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.ui.banner.ConvenientBanner;
import com.fenvetix.ui.banner.holder.CBViewHolderCreator;
import com.fenvetix.ui.banner.holder.Holder;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletAdvertisingController {

    private List indicatorDots;
    private Context context;
    private ConvenientBanner banner;
    /**
     * Ads whose begin and end times enclose the current time; this is the list the banner pages
     * show and the only one written back to the cache.
     */
    List activeAds;
    /**
     * Working list of parsed ads; each load path fills it, filters it into activeAds and then
     * clears it.
     */
    List allAds;
    ViewGroup indicatorContainer;
    DisplayMetrics displayMetrics;
    /**
     * Preference key prefix: the key itself stores the last server updateTime, and the key plus
     * "List" stores the cached JSON array of active ads.
     */
    String cacheKey;
    /**
     * Sent with each content query; replaced by the updateTime of every successful reply that
     * carries a non-empty one.
     */
    String updateTime;
    float density;

    public WalletAdvertisingController(Context context, ConvenientBanner banner, ViewGroup indicatorContainer, String cacheKey, String updateTime) {
        this.context = context;
        this.banner = banner;
        this.indicatorContainer = indicatorContainer;
        this.cacheKey = cacheKey;
        this.updateTime = updateTime;
    }


    public final void loadAds(){
        activeAds = new ArrayList();
        allAds = new ArrayList();
        // Screen width and density are read here and later used by each page holder, so pages can
        // only be sized after loadAds has run.
        displayMetrics = this.context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        //如果广告数据没有进行缓存，进行网络请求
        if(LklPreferences.getInstance().getString(cacheKey + "List").equals("")){
            requestAds();
        }else{//否则加载缓存中的数据进行显示
            try {
                JSONArray pathJson = new JSONArray(LklPreferences.getInstance().getString(cacheKey + "List"));
                allAds.addAll(Advertisement.parseList(pathJson));
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Formatting and reparsing drops the milliseconds, so a current time of
                // 10:15:30.750 compares as 10:15:30.
                String dateString = formatter.format(new Date());
                Date nowTime = formatter.parse(dateString);
                activeAds.clear();
                for (int i = 0; i < allAds.size(); i++) {
                    Advertisement ad = (Advertisement) allAds.get(i);
                    Date itemBeginTime = formatter.parse(ad.beginTime);
                    Date itemEndTime = formatter.parse(ad.endTime);
                    // Both bounds are strict: an ad whose beginTime or endTime equals the current
                    // second is left out.
                    if(nowTime.getTime() > itemBeginTime.getTime()&& nowTime.getTime() < itemEndTime.getTime()){
                        activeAds.add(ad);
                    }
                }
                allAds.clear();

            } catch (Exception e) {
                e.printStackTrace();
            }
            //刷新界面
            refreshBanner();
            //网络请求更新
            requestAds();
        }
    }

    private void requestAds() {
        // The query carries the current updateTime, which the reply replaces when it reports
        // content.
        BusinessRequest request = CommonRequestFactory.queryContent(this.context, cacheKey, updateTime);
        // The fetch runs with no toast or progress display, and onFailure adds nothing beyond the
        // base handling, so a failed request leaves the shown banner as it is.
        request.setShowToast(false);
        request.setShowProgress(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                JSONObject result = (JSONObject) httpRequest.getResponse().getData();
                updateTime = result.optString("updateTime");
                // An empty updateTime in the reply leaves the lists, the cache and the banner
                // untouched.
                if (StringUtil.isNotEmpty(updateTime)) {
                    activeAds.clear();
                    // allAds now points at a freshly parsed list rather than the one created in
                    // loadAds.
                    allAds = Advertisement.parseList(result.optJSONArray("list"));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateString = formatter.format(new Date());
                    try {
                        Date nowTime = formatter.parse(dateString);
                        for (int i = 0; i < allAds.size(); i++) {
                            Advertisement ad = (Advertisement) allAds.get(i);
                            Date itemBeginTime = formatter.parse(ad.beginTime);
                            Date itemEndTime = formatter.parse(ad.endTime);
                            if (nowTime.getTime() > itemBeginTime.getTime() && nowTime.getTime() < itemEndTime.getTime()) {
                                activeAds.add(ad);
                            }
                        }
                        allAds.clear();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    LklPreferences.getInstance().setString(cacheKey, updateTime);
                    // Only active ads are cached, so an ad whose window has not opened yet is
                    // absent from the next cached load until the network reply brings it back.
                    LklPreferences.getInstance().setString(cacheKey + "List", Advertisement.toJsonArray(activeAds).toString());
                    // Emptying the container lets updateIndicator rebuild the dot views for the
                    // new data.
                    if (indicatorContainer != null) {
                        indicatorContainer.removeAllViews();
                    }
                    refreshBanner();
                }
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException exception) {
                super.onFailure(httpRequest, exception);
            }
        });
        request.execute();
    }


    public final void refreshBanner() {
        updateIndicator();
        // With activeAds null or empty the banner is left alone, so any earlier page set stays in
        // place.
        if (this.activeAds != null && this.activeAds.size() != 0 ) {
            if (banner != null) {
                banner.setPages(new CBViewHolderCreator() {

                    @Override
                    public final Object createHolder() {
                        return new WalletAdvertisingController.AdImageViewHolder();
                    }
                }, activeAds);
                // These two drawable ids are handed to the banner as its page indicator images.
                int[] res = new int[2];
                res[0] = R.drawable.wallet_advertising_controller_image_1;
                res[1] = R.drawable.wallet_advertising_controller_image_2;
                banner.setPageIndicator(res);
            }
        }
    }
    public final void stopAutoScroll() {
        // The child-count check skips stopping when the banner has no views yet; startAutoScroll
        // uses the same guard.
        if (banner != null && banner.getChildCount() > 0) {
            this.banner.stopTurning();
        }
    }
    private void updateIndicator() {
        // Dots are only drawn when indicatorDots holds at least two entries; the dot views are
        // created once, while the container is empty, and each is then given an image.
        if (indicatorDots != null && indicatorDots.size() != 0) {
            // 0 % n is 0 for any positive size, so the first dot gets the selected image and every
            // other dot the plain one.
            int selectedPosition = 0 % indicatorDots.size();
            if (selectedPosition < 0) {
                selectedPosition += indicatorDots.size();
            }
            if (indicatorDots.size() >= 2) {
                int i;
                if (indicatorContainer.getChildCount() == 0) {
                    i = 0;
                    while (i < indicatorDots.size()) {
                        ImageView dot = new ImageView(context);
                        dot.setPadding(5, 0, 5, 0);
                        indicatorContainer.addView(dot);
                        i++;
                    }
                }
                for (i = 0; i < indicatorDots.size(); i++) {
                    ImageView dot = (ImageView) indicatorContainer.getChildAt(i);
                    dot.setImageResource(selectedPosition == i ? R.drawable.wallet_advertising_controller_image_3 : R.drawable.wallet_advertising_controller_image_1);
                }
            }
        }
    }

    /**
     * Business ads launch their content directly; URL-page ads open the "webView" target with the
     * ad title and the content as url; an ad of any other type does nothing.
     */
    public static void openAd(Advertisement banner) {
        if (banner.type == AdType.BUSINESS) {
            BusinessLauncher.getInstance().launch(banner.content);
            return;
        }
        if (banner.type == AdType.URL_PAGE) {
            Intent intent = new Intent();
            intent.setFlags(536870912);
            intent.putExtra("type", "url");
            intent.putExtra("title", banner.title);
            intent.putExtra("url", banner.content);
            intent.putExtra("text", "");
            BusinessLauncher.getInstance().launch("webView", intent);
            return;
        }
    }



    public final void startAutoScroll() {
        if (banner != null && banner.getChildCount() > 0) {
            banner.startTurning(5000L);
        }
    }

    /**
     * Page holder used by the banner; it reads displayMetrics and density from the enclosing
     * controller, so it relies on loadAds having run.
     */
    class AdImageViewHolder implements Holder {
        private ImageView imageView;

        private AdImageViewHolder() {
        }

        @Override
        public final void bindView(Context context, int position, Object data) {
            this.bindAd(context, position, (Advertisement) data);
        }

        @Override
        public final View createView(Context context) {
            // The layout's root must be an ImageView, since it is cast and used as the whole page.
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.wallet_advertising_controller, null);
            return imageView;
        }

        private void bindAd(Context context, int position,  final Advertisement banner) {
            int itemWidth = displayMetrics.widthPixels;
            // Page height is 100 density-independent pixels, so a density of 2.0 gives 200 px; the
            // width is the full screen width.
            int itemHeight = (int) (100.0F * density);
            this.imageView.setTag(position);
            // The listener captures this binding's ad, so a recycled view opens whichever ad it
            // last showed.
            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WalletAdvertisingController.openAd(banner);
                }
            });
            // Picasso resizes the image to exactly the page width and height computed above.
            Picasso.with(context).load(banner.imgUrl).resize(itemWidth, itemHeight).into(this.imageView);
        }
    }
}
