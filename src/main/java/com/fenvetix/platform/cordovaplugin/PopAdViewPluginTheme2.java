/*
 * Shows a dimmed full-screen overlay over an activity's decor view, holding an auto-scrolling
 * carousel of ad images with page dots, and animates it open and closed. show() attaches the
 * overlay on a posted runnable and listens for global layout. The first layout measures the ad
 * view's window position and starts the open animation: onDraw draws a line growing from a close
 * icon down to the ad, then drops the ad in. A tap that reaches the overlay reverses this: the ad
 * fades upward, the line retracts, and the overlay removes itself. Tapping an image removes the
 * overlay at once and reports its page index to the Listener; the Context must be an Activity,
 * since it is cast to one.
 */
package com.fenvetix.platform.cordovaplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.view.viewpager.AutoScrollViewPager;
import com.fenvetix.platform.view.viewpager.RecyclingPagerAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PopAdViewPluginTheme2 extends RelativeLayout implements ViewPager.OnPageChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

    private AdAdapter adapter;
    /**
     * Receives the page index of a clicked ad image; may be null, in which case clicks only close
     * the overlay.
     */
    Listener listener;
    /**
     * Set by the first onGlobalLayout so measuring happens once; show() also uses it to restart
     * the open animation when the overlay is shown again.
     */
    boolean layoutDone;
    /**
     * Window Y of the ad view's top, captured at first layout; the open line grows to it and the
     * close line starts from it.
     */
    int adViewTop;
    ValueAnimator closeAnimator;
    ViewGroup decorView;
    /**
     * One URL string per page; the adapter's page count and the number of dots both come from its
     * size.
     */
    List imageUrls = new ArrayList();
    private LinearLayout dotContainer;
    private LinearLayout root;
    private AutoScrollViewPager viewPager;
    private Bitmap closeBitmap;
    private final DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Top-left corner where the close bitmap is drawn; replaced at first layout.
     */
    private Point bitmapPosition = new Point();
    private ValueAnimator openAnimator;
    /**
     * Fixed top end of the animated line: the bottom-centre of the close bitmap.
     */
    Point lineEnd = new Point();
    private int offset = 0;
    private Paint paint = new Paint();
    private final int[] location = new int[2];

    RelativeLayout adView;
    // 0：打开动画，1：关闭动画
    int animState = 0;


    public PopAdViewPluginTheme2(Context context) {
        super(context);

        init(context);
    }

    public PopAdViewPluginTheme2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PopAdViewPluginTheme2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs once: it measures the ad view and places the close bitmap at (screen width − 60dp,
     * 60dp). For example, 1080px wide at density 3 gives (900, 180), and a 60×60 bitmap puts
     * lineEnd at (930, 240).
     */
    @Override
    public void onGlobalLayout() {
        if (layoutDone)
            return;

        layoutDone = true;
        decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        int adWidth = metrics.widthPixels - DimenUtil.dip2px(getContext(), 60f);
        int adHeight = DimenUtil.dip2px(getContext(), 60f);

        int[] adSize = {adWidth, adHeight};

        adView.getLocationInWindow(location);
        bitmapPosition = new Point(adSize[0], adSize[1]);
        adViewTop = location[1];

        // Without a close bitmap no open animation starts, and the ad view keeps the visibility it
        // was inflated with.
        if (closeBitmap != null) {
            int bitmapHeight = closeBitmap.getHeight();
            int bitmapWidth = closeBitmap.getWidth();
            lineEnd = new Point(bitmapPosition.x + bitmapWidth / 2, bitmapPosition.y + bitmapHeight);

            startOpenAnimation();
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas c) {
        // This ViewGroup still reaches onDraw because init gives it a background colour.
        super.onDraw(c);

        if (closeBitmap == null) {
            return;
        }

        switch (animState) {
            case 0:
                drawOpening(c);
                break;
            case 1:
                drawClosing(c);
                break;
        }
    }

    /**
     * Draws one frame: the bitmap, plus a vertical line from lineEnd.y to the animator's current
     * value. It calls invalidate while the animator runs, so redraws drive the frame loop. When
     * the animator has finished, the ad is revealed with a 300ms fade and bounce (translationY
     * −height → 30 → −10 → 0); the visibility check makes this start only once, although later
     * redraws also reach it.
     */
    private void drawOpening(Canvas canvas) {
        canvas.drawBitmap(closeBitmap, bitmapPosition.x, bitmapPosition.y, paint);


        if (openAnimator == null) {
            return;
        }

        int lineEndY = (int) openAnimator.getAnimatedValue();
        canvas.drawLine(lineEnd.x, lineEnd.y, lineEnd.x, lineEndY, paint);

        if (openAnimator.isRunning()) {
            invalidate();
            return;
        }

        if (adView.getVisibility() != VISIBLE) {
            adView.setVisibility(VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(adView, "alpha", 0, 1, 1, 1),
                    ObjectAnimator.ofFloat(adView, "translationY", -adView.getHeight(), 30, -10, 0));
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.start();
        }
    }

    /**
     * Same redraw loop as drawOpening; once the line has retracted, the overlay is removed from
     * the decor view without further animation.
     */
    private void drawClosing(Canvas c) {
        c.drawBitmap(closeBitmap, bitmapPosition.x, bitmapPosition.y, paint);

        if (closeAnimator == null) {
            return;
        }

        int lineEndY = (int) closeAnimator.getAnimatedValue();
        c.drawLine(lineEnd.x, lineEnd.y, lineEnd.x, lineEndY, paint);
        if (closeAnimator.isRunning()) {
            invalidate();
            return;
        }


        hide((Activity) getContext(), false);
    }

    /**
     * Needs lineEnd and adViewTop from onGlobalLayout. It hides the ad, animates the line's end
     * from the bitmap down to the ad's top over 200ms, and switches onDraw into opening mode.
     */
    final void startOpenAnimation() {

        adView.setVisibility(INVISIBLE);

        openAnimator = ValueAnimator.ofInt(new int[]{lineEnd.y, adViewTop});
        openAnimator.setDuration(200);
        openAnimator.start();

        animState = 0;
        invalidate();
    }

    /**
     * Closes in two phases: the ad fades out and lifts by its bottom coordinate over 200ms, and
     * then the end listener starts a 300ms line retraction with animState 1, so onDraw switches to
     * drawClosing.
     */
    private void startCloseAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(adView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(adView, "translationY", 0, -adView.getBottom()));
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                adView.setVisibility(INVISIBLE);

                closeAnimator = ValueAnimator.ofInt(new int[]{adViewTop, lineEnd.y});
                closeAnimator.setDuration(300);
                closeAnimator.start();

                animState = 1;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Replaces the URLs, rebuilds the dots, restarts auto-scroll from the first item and installs
     * a fresh adapter; it returns this so calls can be chained. Each entry is read with optString.
     */
    public final PopAdViewPluginTheme2 setAds(JSONArray images) {
        imageUrls.clear();

        for (int i = 0; i < images.length(); i++) {
            String imageUrl = images.optString(i);
            imageUrls.add(imageUrl);
        }

        initDots();

        startAutoScroll();
        adapter = new AdAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        return this;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void show(final Activity activity) {
        // new Handler() binds to the calling thread's Looper, so show must be called on a thread
        // that has one, normally the UI thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                decorView = (ViewGroup) activity.getWindow().getDecorView();

                decorView.addView(PopAdViewPluginTheme2.this);
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(PopAdViewPluginTheme2.this);

                // On a later show, layoutDone is already true and onGlobalLayout returns at once,
                // so the open animation is restarted here with the values measured the first time.
                if (layoutDone) {
                    startOpenAnimation();
                }
            }

        });
    }

    /**
     * With animated true, removal happens later, from drawClosing; with false, the overlay is
     * detached from the decor view immediately.
     */
    public final void hide(Activity activity, boolean animated) {

        if (animated) {
            startCloseAnimation();
        } else {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.removeView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public final void onPageSelected(int i) {
        updateDots(i);
    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                hide((Activity) getContext(), true);
                break;
        }

        return true;
    }

    /**
     * Root size: width = screen width − 2×20dp, height = width × 1.33. For example, 1080px at
     * density 3 gives margin 60, width 960 and height 1276, centred in the overlay.
     */
    private void init(Context context) {

        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(3);

        this.setBackgroundColor(Color.parseColor("#77000000"));

        Drawable drawable = getResources().getDrawable(R.drawable.tam_toolbar_pop_close);
        closeBitmap = ImageUtil.drawableToBitmap(drawable);

        View root = View.inflate(context, R.layout.view_pop_ad_view_plugin_two, this);
        bindViews(root);

        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int margin = DimenUtil.dip2px(context, 20);
        int width = metrics.widthPixels - margin * 2;
        int height = (int) (width * 1.33);

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(margin, 0, margin, 0);
        this.root.setLayoutParams(layoutParams);

        // The pager height is computed from the full screen width (1080 → 1436), not from the
        // root's reduced width.
        layoutViewPager();

        // The first adapter sees an empty URL list, so the pager has zero pages until setAds is
        // called.
        adapter = new AdAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        initDots();

        startAutoScroll();
    }

    private void bindViews(View root) {
        dotContainer = (LinearLayout) root.findViewById(R.id.dotContainer);
        viewPager = (AutoScrollViewPager) root.findViewById(R.id.viewPager);

        adView = (RelativeLayout) root.findViewById(R.id.adView);

        this.root = (LinearLayout) root.findViewById(R.id.root);
    }

    private void layoutViewPager() {
        int height = (int) (metrics.widthPixels * 1.33);

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        viewPager.setLayoutParams(layoutParams);
    }

    private void startAutoScroll() {
        // Auto-scroll is stopped and the pager reset before cycling is enabled, so every restart
        // begins again from the first item.
        viewPager.stopAutoScroll();
        viewPager.resetCurrentItem();
        viewPager.enableCycle();
        viewPager.startAutoScroll();
    }

    private void initDots() {
        // A single image hides the dots. With no images the container stays visible but empty.
        // Otherwise old dots are removed and one 10dp dot per image is added, with the first one
        // selected, a 5dp gap before each later dot and a 10dp bottom margin.
        if (imageUrls.size() == 1) {
            dotContainer.setVisibility(GONE);
        } else {
            dotContainer.setVisibility(VISIBLE);
            if (dotContainer.getChildCount() != 0) {
                dotContainer.removeAllViews();
            }

            for (int i = 0; i < imageUrls.size(); i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.selector_home_dot));
                imageView.setSelected(i == 0 ? true : false);
                int left = DimenUtil.dip2px(getContext(), 5);
                int bottom = DimenUtil.dip2px(getContext(), 10);
                int width = DimenUtil.dip2px(getContext(), 10);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                if (i == 0) {
                    layoutParams.setMargins(0, 0, 0, bottom);
                } else {
                    layoutParams.setMargins(left, 0, 0, bottom);
                }
                dotContainer.addView(imageView, i, layoutParams);
            }
        }
    }

    /**
     * Assumes the dot count equals imageUrls.size(), which initDots guarantees whenever the
     * container is visible.
     */
    private void updateDots(int position) {
        if (dotContainer.getVisibility() != GONE)
            for (int i = 0; i < imageUrls.size(); i++) {
                View childAt = dotContainer.getChildAt(i);
                childAt.setSelected(position == i);
            }
    }

    public interface Listener {
        public void onAdClicked(int position);
    }

    /**
     * Recycles page views through a ViewHolder stored in each view's tag. Each bind loads that
     * page's URL with Picasso and attaches a new click listener carrying the position.
     */
    final class AdAdapter extends RecyclingPagerAdapter {
        private final LayoutInflater inflater;
        final PopAdViewPluginTheme2 theme;

        public AdAdapter(PopAdViewPluginTheme2 theme) {
            this.theme = theme;
            inflater = LayoutInflater.from(theme.getContext());
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup container) {
            PopAdViewPluginTheme2.AdAdapter.ViewHolder vh;
            if (convertView != null) {
                vh = (PopAdViewPluginTheme2.AdAdapter.ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.view_pop_ad_plugin_item, container, false);
                vh = new PopAdViewPluginTheme2.AdAdapter.ViewHolder(this, convertView);
                convertView.setTag(vh);
            }

            // Entries are Strings because setAds fills the list with optString.
            String urlString = (String) imageUrls.get(position);
            Picasso.with(vh.image.getContext().getApplicationContext()).load(urlString).into(vh.image);

            vh.image.setOnClickListener(new PopAdViewPluginTheme2.AdAdapter.InnerClickListener(this, position));

            return convertView;
        }

        @Override
        public final int getCount() {
            return imageUrls.size();
        }

        final class InnerClickListener implements OnClickListener {
            final PopAdViewPluginTheme2.AdAdapter adapter;
            private int position;

            public InnerClickListener(PopAdViewPluginTheme2.AdAdapter adapter, int position) {
                this.adapter = adapter;
                this.position = position;
            }

            @Override
            public final void onClick(View view) {
                // The overlay is detached without animation before the listener is told, so the
                // listener runs with the overlay already removed.
                adapter.theme.hide((Activity) adapter.theme.getContext(), false);
                if (adapter.theme.listener != null)
                    adapter.theme.listener.onAdClicked(position);
            }
        }

        /**
         * Caches the page's ImageView so recycled pages skip findViewById.
         */
        final class ViewHolder {
            final ImageView image;
            final PopAdViewPluginTheme2.AdAdapter adapter;

            public ViewHolder(PopAdViewPluginTheme2.AdAdapter adapter, View convertView) {
                this.adapter = adapter;
                image = (ImageView) convertView.findViewById(R.id.newsImage);
            }
        }
    }
}
