/*
 * Drives the home screen's card carousel. attach resets paging and requests the current device's
 * card list one page at a time; each successful response adds to cards and posts a message to a
 * main-looper handler. The handler rebuilds one prebuilt RelativeLayout per card and hands the
 * list to the inner pager adapter, then requests the next page while more remain. The adapter
 * reattaches those views, loads each card image through Picasso and flips a per-card failed flag
 * that shows the card name instead. Tapping a card image may first read the SE id from the default
 * device, then launches the card's business page through the tag the fragment maps to its id.
 */
package com.fenvetix.cardwatch.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.CardFragment;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.DebugConfig;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.MyCard;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.platform.tsm.TSMApi;
import com.fenvetix.ui.dialog.ProgressDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CardViewController implements ViewPager.OnPageChangeListener
{
    CardFragment fragment;
    Activity activity;
    ViewPager viewPager;
    ArrayList<RelativeLayout> pageViews;
    TextView pageIndicator;
    private ViewGroup container;

    private Picasso picasso;

    /**
     * Loads the card image scaled down into a 660x420 box, with no placeholder or fade. Each
     * callback acts only when the card's failed flag actually changes, then pushes pageViews to
     * the adapter again so createPageView shows or hides the name label. The bounds check on
     * position covers callbacks that arrive after attach has replaced cards with a shorter list.
     */
    final void loadCardImage(ImageView view, final int position, String url)
    {
        // An empty URL is swapped for a fixed fallback address instead of skipping the load, so
        // load gets a non-empty path and the callback below still runs for this position.
        if (StringUtil.isEmpty(url))
        {
            url = "http://www.cardvendor.example";
        }

        if (DebugConfig.DEBUG)
        {
            Picasso.with(ApplicationEx.getInstance()).areIndicatorsEnabled();
        }

        // picasso is set only by attach with a non-null activity; before that, no image is loaded
        // and the failed flag is left as it is.
        if (picasso != null)
        {
            picasso.load(url).noPlaceholder().noFade().onlyScaleDown().resize(660, 420).centerInside().into(view, new Callback()
            {
                @Override
                public final void onSuccess()
                {
                    // Example: an error at position 2 sets card 2's flag and refreshes the
                    // adapter, and a later success clears it. Without the flag check every
                    // callback would refresh the adapter, which rebuilds the selected page and
                    // loads its image again.
                    if (position < cards.size() && cards.get(position).isImageFailed())
                    {
                        cards.get(position).setImageFailed(false);
                        if (pagerAdapter != null)
                        {
                            pagerAdapter.setCards(pageViews);
                        }
                    }
                }

                @Override
                public final void onError()
                {
                    if (position < cards.size() && !cards.get(position).isImageFailed())
                    {
                        cards.get(position).setImageFailed(true);
                        if (pagerAdapter != null)
                        {
                            pagerAdapter.setCards(pageViews);
                        }
                    }
                }
            });
        }
    }

    /**
     * @param fragment 首页Fragment
     * @param viewPager 用于放置卡片
     * @param indicator 索引文字
     * @param container 放viewPager的容器，注意用到了invalidate
     */
    public CardViewController(CardFragment fragment, ViewPager viewPager, TextView indicator, ViewGroup container)
    {
        this.fragment = fragment;
        this.viewPager = viewPager;
        this.container = container;
        this.pageIndicator = indicator;
    }

    /**
     * Must be called before the controller is used: it creates the cards list, registers this as
     * the page listener and starts loading from page 1. Calling it again empties cards and
     * pageViews and reloads, but keeps currentPage and any existing adapter. A null activity keeps
     * the earlier activity and Picasso instance.
     */
    public final void attach(Activity activity)
    {
        if (activity != null)
        {
            this.activity = activity;
            if (picasso == null)
            {
                picasso = Picasso.with(this.activity);
            }
        }

        cards = new ArrayList<MyCard>();

        viewPager.setOnPageChangeListener(this);

        device = DeviceManger.getInstance().getDevice();

        pageIndex = 1;

        if (pageViews != null)
        {
            pageViews.clear();
        }

        if (cards != null)
        {
            cards.clear();
        }

        // The loading message is shown only when the device already has an SE id. queryCards below
        // returns without a request when there is no current device.
        if (device != null && StringUtil.isNotEmpty(device.getSeid()) && fragment != null)
        {
            // When the loading message is shown, the fragment's activity replaces the one passed
            // in.
            this.activity = fragment.getActivity();
            fragment.showLinkError(R.string.get_card_info, 0);
        }

        queryCards(device);
    }

    /**
     * Selected page index, set by onPageSelected; buildPageViews uses it for opacity and
     * getItemPosition uses it to force that page to be rebuilt.
     */
    int currentPage = 0;

    CardPagerAdapter pagerAdapter;
    /**
     * Handler message codes, posted by CardRequestEvents on success and failure.
     */
    private final int msgCardsLoaded = 59;
    private final int msgLoadFailed  = 60;
    private int pageSize = 20;
    /**
     * 1-based number of the page last requested; totalPage comes from the latest response.
     */
    int pageIndex = 1;
    int totalPage = 0;
    Device device;
    /**
     * Cards from every fetched page in response order; indexes here match pageViews and the tags
     * set on the views.
     */
    List<MyCard> cards;

    //查询卡片
    private void queryCards(Device device)
    {
        if (device == null)
        {
            return;
        }
        // Requests page pageIndex of pageSize cards for the device's SE id and type code; results
        // arrive on a new CardRequestEvents. No progress dialog is shown, so the fragment's
        // loading message is the only indicator.
        BusinessRequest req = TSMApi.buildGetInfoListRequest(this.activity, device.getSeid(), pageSize, pageIndex, 1, 1, 1, device.getTypeCode(), new CardRequestEvents());
        req.setShowProgress(false);
        req.execute();
    }

    /**
     * Builds a new list of views from all cards on every call, so views from earlier pages are
     * discarded and the adapter gets a fresh list. If no activity can be found, pageViews is left
     * empty.
     */
    @SuppressLint("NewApi")
    final void buildPageViews()
    {
        pageViews = new ArrayList<RelativeLayout>();
        RelativeLayout view;

        if (this.activity == null && this.fragment != null)
        {
            activity = fragment.getActivity();
        }

        if (this.activity != null)
        {
            for (int i = 0; i < cards.size(); i++)
            {
                view =(RelativeLayout) RelativeLayout.inflate(this.activity,
                        R.layout.item_card_gallery, null);

                view.findViewById(R.id.top_icon);

                TextView cardName = (TextView) view.findViewById(R.id.card_name);
                cardName.setText(cards.get(i).getName());
                ImageView iconView = (ImageView) view.findViewById(R.id.item_icon);

                // The card's own icon is shown at once and is replaced by the small card image
                // once Picasso loads it.
                iconView.setImageDrawable(cards.get(i).getIcon());

                if (StringUtil.isNotEmpty(cards.get(i).getSmallCardUrl()))
                {
                    Picasso.with(this.activity).load(cards.get(i).getSmallCardUrl()).into(iconView);
                }

                // Tags hold the card index; the click listener and getItemPosition read them back
                // as Integer.
                iconView.setTag(i);

                // Only the page at currentPage gets full opacity; its neighbours stay at 0.5 until
                // onPageSelected updates them.
                if (i == currentPage)
                {
                    view.setAlpha((float) 1.0);
                }
                else
                {
                    view.setAlpha((float) 0.5);
                }

                view.setTag(i);
                pageViews.add(view);
            }
        }
    }

    /**
     * Forces the container to redraw on every scroll callback; the scroll arguments are ignored.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onPageScrolled(int arg0, float arg1, int offsetPixels)
    {
        if (container != null)
        {
            container.invalidate();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public final void onPageSelected(int position)
    {
        // Example: with 5 cards and position 2 the indicator reads 3/5, pages 1 and 3 drop to 0.5
        // and page 2 goes to 1.0. Pages further away keep the alpha they already had.
        pageIndicator.setText(String.format("%d/%d",position + 1, cards.size()));

        currentPage = position;
        if (position > 0)
        {
            View prePosView = pageViews.get(position - 1);
            prePosView.setAlpha((float) 0.5);
        }
        if (position < cards.size() - 1)
        {
            View aftPosView = pageViews.get(position + 1);
            aftPosView.setAlpha((float) 0.5);
        }
        View curPosView = pageViews.get(position);
        curPosView.setAlpha((float) 1.0);
    }

    @Override
    public final void onPageScrollStateChanged(int arg0)
    {
    }

    /**
     * Entry point for the adapter's click listener.
     */
    public final void onCardSelected(MyCard card)
    {
        readCard(card);
    }

    /**
     * Puts the card details into an Intent and launches it through the tag the fragment maps to
     * the card id, trying the lower-case id first and then the upper-case form. Example: an id of
     * "A000" is looked up as "a000", then as "A000". With no fragment or an empty tag map nothing
     * is launched; any exception is logged and not rethrown.
     */
    private void launchCardApp(MyCard card)
    {
        if (card != null)
        {
            try
            {
                Intent intent = new Intent();
                intent.putExtra("smallCardUrl", card.getSmallCardUrl());
                intent.putExtra("appDesc", card.getDesc());
                intent.putExtra("appName", card.getName());
                intent.putExtra("appAid", card.getId());

                if (fragment != null)
                {
                    LinkedHashMap appTag = fragment.getTagMap();
                    if (appTag != null && appTag.size() > 0)
                    {
                        String tag;
                        String cardAid = card.getId().toLowerCase();

                        tag = (String) appTag.get(cardAid);
                        if (StringUtil.isEmpty(tag))
                        {
                            cardAid = cardAid.toUpperCase();
                            tag = (String) appTag.get(cardAid);
                        }
                        BusinessLauncher.getInstance().launch(tag, intent);
                    }
                }
            }
            catch (Exception e)
            {
                e.getMessage();
                LogUtil.log();
            }
        }
    }

    /**
     * Success path of the device read: stores the returned SE id on the device and saves it, so
     * later taps take the direct launch path, then dismisses the dialog and launches the card.
     */
    private void onActionFinished(Device device, MyCard card, ProgressDialog waitDialog, String result)
    {
        if (device != null)
        {
            device.setSeid(result);
            device.save();
        }

        if (waitDialog != null)
        {
            waitDialog.dismiss();
        }

        launchCardApp(card);
    }

    /**
     * Failure path of the device read: dismisses the dialog and shows a toast; the card is not
     * launched.
     */
    private void onActionFinished(Device device, MyCard card, ProgressDialog waitDialog)
    {
        if (waitDialog != null)
        {
            waitDialog.dismiss();
        }

        ToastUtil.show(this.activity, R.string.ring_card_valid);
    }

    /**
     * Uses DeviceDao's default device, not the device field set in attach, and ignores the tap
     * when there is none. Without a stored SE id it shows a non-cancelable dialog and queues a
     * read on DeviceManger; activity must be a FragmentActivity for the dialog to show.
     */
    private void readCard(final MyCard card)
    {
        Device device = DeviceDao.getInstance().getDefaultDevice();
        if (device != null)
        {
            if (StringUtil.isEmpty(device.getSeid()))//需要先从设备读取
            {
                final ProgressDialog waitDialog = new ProgressDialog();
                waitDialog.setCancelable(false);
                waitDialog.setMessage(activity.getResources().getString(R.string.card_reading));
                waitDialog.showDialog(((FragmentActivity)activity).getSupportFragmentManager());

                DeviceManger.getInstance().queueOpV(new ExecutingHandler<String>()
                {
                    @Override
                    public void onSuccess(Device device, final String result)
                    {
                        super.onSuccess(device, result);
                        CardViewController.this.onActionFinished(device, card, waitDialog, result);
                    }

                    @Override
                    public void onError(Exception e)
                    {
                        super.onError(e);
                        CardViewController.this.onActionFinished(null, card, waitDialog);
                    }
                });
            }
            else //卡片直接可以打开
            {
                launchCardApp(card);
            }
        }
    }

    /**
     * Bound to the main looper, so the view work below runs on the UI thread whatever thread the
     * request callbacks use.
     */
    Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                // Rebuilds all pages from cards; the adapter is created and attached to the pager
                // only on the first load.
                case msgCardsLoaded:
                    buildPageViews();
                    if (pagerAdapter == null)
                    {
                        pagerAdapter = new CardPagerAdapter();
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(0);
                    }
                    pagerAdapter.setCards(pageViews);
                    // Restores full opacity to the selected page and refreshes the indicator, for
                    // example 1/20 after a first page of 20 cards.
                    if (pageViews != null && pageViews.size() > 0 )
                    {
                        View curPosView = pageViews.get(currentPage);
                        curPosView.setAlpha((float) 1.0);
                        pageIndicator.setText(String.format("%d/%d",currentPage + 1, cards.size()));
                    }

                    if (fragment != null)
                    {
                        fragment.showCards();
                    }

                    // Chains the next request while the server reports more pages. Example: with
                    // totalPage 3, pages 2 and 3 are requested in turn, each coming back here; at
                    // pageIndex 3 the chain stops.
                    if (pageIndex < totalPage)
                    {
                        pageIndex = pageIndex + 1;
                        queryCards(device);
                    }

                    // Only an empty first page counts as no cards found; pageIndex is checked
                    // after the increment above, so this is skipped while more pages are pending.
                    if (pageIndex == 1 && (cards == null || cards.size() == 0)
                            && fragment != null)
                    {
                        fragment.showLinkError(R.string.not_found_card, R.string.click_to_retry);
                        StatisticManager.getInstance().onEvent("CardLife_CardList_Failed");
                    }

                    break;
                // A failed page shows the retry message even when earlier pages have already
                // loaded.
                case msgLoadFailed:
                    if (fragment != null)
                    {
                        fragment.showLinkError(R.string.get_card_info_failed, R.string.click_to_retry);
                        StatisticManager.getInstance().onEvent("CardLife_CardList_Failed");
                    }
                    break;
            }
        }
    };

    /**
     * Callbacks for queryCards; they only update cards, totalPage and pageIndex and post to the
     * handler, leaving all view work to it.
     */
    private final class CardRequestEvents extends IHttpRequestEvents
    {
        @Override
        public final void onSuccess(HttpRequest request)
        {
            super.onSuccess(request);

            // Reads appInfoList.appInfo from the response object; optInt makes totalPage 0 when
            // the field is missing, so no further page is requested.
            JSONObject result = (JSONObject) request.getResponse().getData();
            JSONObject jobCards = result.optJSONObject("appInfoList");
            JSONArray cardArr = jobCards.optJSONArray("appInfo");
            JSONObject jobCard;
            MyCard card;
            totalPage = result.optInt("totalPage");

            if (cardArr != null && cardArr.length() > 0)
            {
                for (int i = 0; i < cardArr.length(); i++)
                {
                    jobCard = cardArr.optJSONObject(i);
                    card = new MyCard(jobCard);
                    cards.add(card);
                }
            }

            // Posted even when the page had no cards, so the handler can show the not-found
            // message.
            handler.sendEmptyMessage(msgCardsLoaded);
        }

        @Override
        public final void onFailure(HttpRequest request, BaseException error)
        {
            super.onFailure(request, error);
            // Steps pageIndex back so it again names the last page that loaded; on page 1 it stays
            // at 1.
            if (pageIndex > 1)
            {
                pageIndex = pageIndex - 1;
            }

            handler.sendEmptyMessage(msgLoadFailed);
        }
    }

    /**
     * Holds its own copy of the page view list; setCards swaps in a new copy and notifies the
     * pager. Positions map one to one onto the controller's cards.
     */
    private class CardPagerAdapter extends PagerAdapter
    {
        private List cards = new ArrayList();

        public Object instantiateItem(ViewGroup collection, int position)
        {
            View view = createPageView(collection, position);
            return view;
        }

        public final void setCards(ArrayList viewCards)
        {
            cards = new ArrayList(viewCards);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view)
        {
            // With a single page the view is left in the container rather than removed.
            if (this.getCount() > 1)
            {
                container.removeView((View) view);
            }
        }

        @Override
        public int getCount()
        {
            return cards.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Each page object is the view itself, as returned by instantiateItem.
            return arg1 == arg0;
        }

        /**
         * Reuses the prebuilt view for the position instead of inflating one. It finds the image
         * and the name label by child index, so the item layout must keep a frame with the image
         * first and the name label as the second child. The view is detached from any earlier
         * parent before being added, since a view can have only one parent.
         */
        private View createPageView(ViewGroup container, int position)
        {
            RelativeLayout pageView = null;

            if (position > cards.size() - 1)
            {
                return pageView;
            }

            pageView = (RelativeLayout) cards.get(position);

            ViewGroup frame = (ViewGroup) pageView.getChildAt(0);
            ImageView iconView = (ImageView) frame.getChildAt(0);
            frame.getChildAt(1);

            TextView picName = (TextView) pageView.getChildAt(1);

            picName.setTag(String.valueOf(position));
            picName.setText(CardViewController.this.cards.get(position).getName());

            // The name label is shown only while the card's image has failed to load.
            if (CardViewController.this.cards.get(position).isImageFailed())
            {
                picName.setVisibility(View.VISIBLE);
            }
            else
            {
                picName.setVisibility(View.GONE);
            }

            iconView.setTag(position);

            ViewParent viewParent = pageView.getParent();
            if (viewParent != null)
            {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(pageView);
            }

            container.addView(pageView);

            loadCardImage(iconView, position, CardViewController.this.cards.get(position).getSmallCardUrl());

            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The index comes from the tag set on the image view, read at click time.
                    int pos = (Integer)v.getTag();
                    onCardSelected(CardViewController.this.cards.get(pos));

                }
            });

            return pageView;
        }

        /**
         * Returns POSITION_NONE only for the selected page, so each notifyDataSetChanged destroys
         * and re-creates just that page, rerunning createPageView to refresh its label and image;
         * the other pages stay as they are.
         */
        @Override
        public int getItemPosition(Object object)
        {
            View obj = (View) object;
            int position = POSITION_UNCHANGED;
            if (obj != null
                    && currentPage == (Integer) obj.getTag())
            {
                position = POSITION_NONE;
            }

            return position;
        }
    }


}
