/*
 * Shows a rotating banner of the advertisements that are active right now, showing a cached list
 * first and then refreshing it from the server. loadAds sets up the display metrics, filters the
 * cached ads by their begin and end times into activeAds and shows them, then calls requestAds. A
 * successful response replaces activeAds, stores them as the new cache and rebuilds the banner.
 * AdImageViewHolder draws each page with Picasso at screen width and 100 dp height, and a tap
 * passes the ad to openAd, which starts a business module or a web page.
 */
package com.fenvetix.cardwatch.common;

import android.app.Activity;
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

public class AdvertisementController {
	/**
	 * Preference key that holds the JSON array of ads that were active at the last fetch; an empty
	 * string means nothing is cached yet.
	 */
	private final String listKey = "home_ad_list";
	/**
	 * Preference key that stores the server's updateTime from the last successful fetch.
	 */
	private final String timestampKey = "ad_timestamp";
	private ConvenientBanner banner;
	private List indicatorList;
	private static int bannerCount = 5;
	private int position = 0;
	Activity activity;
    ViewGroup indicatorContainer;
	float density;
	DisplayMetrics displayMetrics;
	List allAds;
	/**
	 * Ads whose begin time is before now and whose end time is after now; this is the list handed
	 * to the banner.
	 */
	List activeAds;
	String updateTime;
	
	public AdvertisementController( Activity activity,
            ConvenientBanner banner ,ViewGroup indicatorContainer) {
		this.activity = activity;
		this.banner = banner;
		this.indicatorContainer = indicatorContainer;
	}
	
	public void loadAds() {
		activeAds = new ArrayList<Advertisement>();
		allAds = new ArrayList<Advertisement>();
		
		// Density and width are kept in fields because AdImageViewHolder reads them when it binds
		// pages, so loadAds must run before any page is bound.
		displayMetrics = activity.getResources().getDisplayMetrics();
		density = displayMetrics.density;		
		
		if ( LklPreferences.getInstance().getString( listKey ).equals( "" ) ) {
			requestAds();
		} else {
			try {
				JSONArray array = new JSONArray( LklPreferences.getInstance().getString( listKey ) );
				allAds.addAll( Advertisement.parseList( array ) );
		        SimpleDateFormat timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        
	            // Formatting and then reparsing the current time drops the milliseconds, so the
	            // comparison uses the same one-second precision as the ad times; for example
	            // 12:00:00.750 becomes 12:00:00.000.
	            Date curTime = timeString.parse( timeString.format(new Date()) );
	            activeAds.clear();
	            // keep only the ads whose display period contains the current time
	            for (int i = 0; i < allAds.size(); i++) {
	                Advertisement ad = (Advertisement) allAds.get(i);
	                Date beginTime = timeString.parse( ad.beginTime );
	                Date endTime = timeString.parse( ad.endTime );
	                // Both bounds are strict, so an ad whose beginTime or endTime equals the
	                // current second is left out.
	                if ( curTime.getTime() > beginTime.getTime() &&curTime.getTime() < endTime.getTime()) {
	                	activeAds.add( ad );
	                }
	            }
	            allAds.clear();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			showBanner();			
			// The cached ads are shown at once, and the network refresh replaces them if it
			// succeeds.
			requestAds();			
		}
	}
	
	public void showBanner() {
		// This runs before the empty check, so the indicators are refreshed even when there are no
		// ads to show.
		updateIndicators();
		
		if ( activeAds == null || activeAds.size() == 0 ) return;
		
		banner.setPages( new CBViewHolderCreator() {
			@Override
			public AdImageViewHolder createHolder() {
				return new AdImageViewHolder();
			}
		}, activeAds );
		
		banner.setPageIndicator( new int[]{R.drawable.wallet_advertising_controller_image_1, R.drawable.wallet_advertising_controller_image_2} );
	}
	
	/**
	 * Turning starts only once the banner holds child views, so a call made before any pages are
	 * set does nothing; 5000 is passed as the turning interval in milliseconds.
	 */
	public void startAutoScroll() {
		if ( banner != null && banner.getChildCount() > 0  ) {
			banner.startTurning( 5000 );
		}
	}
	
	public void stopAutoScroll() {
		if ( banner != null && banner.getChildCount() > 0  ) {
			banner.stopTurning();
		}
	}
    /**
     * Fetches the ad content without a toast or progress dialog; onFailure adds nothing to the
     * base handling, so a failed request leaves the current banner as it is.
     */
    private void requestAds() {
    	BusinessRequest request = CommonRequestFactory.queryContent( activity, "B", "0" );
    	request.setShowToast( false );
    	request.setShowProgress( false );
    	request.setRequestEvents( new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                JSONObject jsObj = (JSONObject) request.getResponse().getData();
                updateTime = jsObj.optString( "updateTime" );
                // A response without updateTime is ignored, and the current banner stays.
                if (StringUtil.isNotEmpty(updateTime)) {
                    activeAds = new ArrayList<Advertisement>();
                    allAds = Advertisement.parseList( jsObj.optJSONArray( "list" ) );
                    SimpleDateFormat timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateString = timeString.format( new Date() );
                    try {
                        Date curTime = timeString.parse(dateString);
                        for (int i = 0; i < allAds.size(); i++) {
                            Advertisement ad = (Advertisement) allAds.get(i);
                            Date beginTime = timeString.parse( ad.beginTime );
                            Date endTime = timeString.parse( ad.endTime );
                            if ( curTime.getTime() > beginTime.getTime() &&curTime.getTime() < endTime.getTime()) {
                            	activeAds.add( ad );
                            }
                        }
                        allAds.clear();
                    } catch (ParseException e) {
                        e.printStackTrace();                 
                    }
                    // Only the ads active at this moment are cached, so an ad that starts later is
                    // not kept until a later fetch returns it.
                    LklPreferences.getInstance().setString( timestampKey, updateTime );
                    LklPreferences.getInstance().setString( listKey, Advertisement.toJsonArray(activeAds).toString() );
                    // The old indicator views are removed so that updateIndicators can rebuild
                    // them to match the new list.
                    indicatorContainer.removeAllViews();
                    showBanner();
                }
            }

            @Override
            public void onFailure(HttpRequest request, BaseException error) {
                super.onFailure(request, error);
            }
        });
        request.execute();
    }
    
    private void updateIndicators() {
        if (indicatorList == null || indicatorList.size() == 0) return;
        // Maps position into 0..size-1 even when it is negative; with 3 indicators, position -1
        // gives -1 % 3 = -1, and adding 3 gives 2.
        int realPosition = position % indicatorList.size();
        if (realPosition < 0)
            realPosition += indicatorList.size();
        // Indicators are drawn only when there are two or more entries, and their views are
        // created once, while the container is empty.
        if (indicatorList.size () >= 2) {
            if(indicatorContainer.getChildCount () == 0){
                for(int i = 0; i < indicatorList.size(); i ++){
                    ImageView indicator = new ImageView(activity);
                    indicator.setPadding(5, 0, 5, 0);
                    indicatorContainer.addView(indicator);
                }
            }
            for (int i = 0; i < indicatorList.size(); i++) {
                ImageView iv = (ImageView) indicatorContainer.getChildAt(i);
                // The current entry gets one drawable and every other entry gets another.
                iv.setImageResource(realPosition == i ? R.drawable.wallet_advertising_controller_image_3 : R.drawable.wallet_advertising_controller_image_1 );
            }
        }
    }
    
    public static void openAd( Advertisement ad ) {
    	// Ad types other than BUSINESS and URL_PAGE do nothing.
    	if ( ad.type == AdType.BUSINESS ) {
    		BusinessLauncher.getInstance().launch( ad.content );
    	} else if ( ad.type == AdType.URL_PAGE ) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("type", "url");
            intent.putExtra("title", ad.title );
            // ad.content is the page address here, while for BUSINESS ads it is the module name
            // passed to the launcher.
            intent.putExtra("url", ad.content );
            intent.putExtra("text", "");
            BusinessLauncher.getInstance().launch( "webView", intent);
    	}
    }
    
    class AdImageViewHolder implements Holder {
    	private ImageView imageView;
    	@Override
        public View createView( Context context ) {
            // The root view of the layout must be an ImageView, because it is cast directly.
            imageView = ( ImageView ) ( LayoutInflater.from( activity ).inflate( R.layout.night_image_layout, null ) );
            return imageView;
        }

        @Override
        public void bindView( Context context, final int position, final Object data) {
        	bindAd( position, (Advertisement) data );
        }
        
        private void bindAd( int position, final Advertisement ad ) {
        	int screenWidth = displayMetrics.widthPixels;
        	// Banner height is fixed at 100 dp converted to pixels; at density 2.0 this gives 200
        	// px, resized against the full screen width.
        	int height = ( int) ( 100 * density );
        	imageView.setTag( position );	
        	imageView.setOnClickListener(new View.OnClickListener() {	
        		@Override
        		public void onClick(View view) {
        			openAd( ad );
        		}
        	});
        	
        	Picasso.with( activity )
        		.load( ad.imgUrl )
        		.placeholder( R.drawable.defaultgrey_banner )
        		.error( R.drawable.defaultgrey_banner )
        		.resize( screenWidth, height )
        		.into( imageView );
        }

    }
}
