/*
 * Shows a full-screen splash that may display one stored advertisement image, and meanwhile starts
 * a background Bluetooth connect to the user's default watch. onCreate sets up the window,
 * initialises DeviceManger and calls initLink. initContent sorts the ads from StartPageDao: those
 * in date go into validAds, and expired ones are deleted with their image files. It then calls
 * showSplashImage, which picks one valid ad by a counter kept in preferences, scales it to the
 * screen width and centre-crops it to the view height just before drawing. An upgrade check
 * through AppInit runs last.
 */
package com.fenvetix.cardwatch.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.Advertisement;
import com.fenvetix.cardwatch.common.AppInit;
import com.fenvetix.cardwatch.dao.StartPageDao;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.watch.adapter.WatchType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashActivity extends AppBaseActivity {

    /**
     * Every stored advertisement as returned by StartPageDao.getAll(); elements are cast to
     * Advertisement wherever they are read.
     */
    private List                    startPages;
    ImageView                       adImageView;
    Context                         context;
    private ImageView splashImageView;
    private List                    pendingLinks = new ArrayList();
    private String[]                tags         = null;
    private ExecutorService         executor;
    /**
     * Ads whose time window contains the current second. initContent fills this list and
     * showSplashImage reads it, so the filtering must finish before the image is shown.
     */
    private List                    validAds     = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window calls come before super.onCreate, because a window feature has to be
        // requested before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        LklPreferences.getInstance().setBoolean("isDoubleBackExit", false);
        // The manager is initialised first because initLink asks it whether a watch is already
        // connected and then uses it to connect.
        DeviceManger.getInstance().init();
        // Any exception thrown while reading the user or the default device is caught here, so the
        // activity still goes on to its content.
        try {
            initLink();
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }
    }

    /**
     * 已绑定的B3手表未连接时，在后台线程中发起连接
     */
    private void initLink() {
        User user = UserDao.getInstance().getUser();
        final Device device = DeviceDao.getInstance().getDefaultDeviceByUserId(user.getUserId());
        // A connect is started only for a device that has a MAC address, is of type FENVETIX_B3
        // (matched case-insensitively) and is not already connected.
        if (device != null && StringUtil.isNotEmpty(device.getAddress())
                && WatchType.FENVETIX_B3.toString().equalsIgnoreCase(device.getTypeCode())
                && !DeviceManger.getInstance().isConnected()) {
            // The pool is created only when a connect is actually needed, and the connect then
            // runs off the main thread so the splash is not blocked.
            executor = Executors.newCachedThreadPool();
            final DeviceManger manger = DeviceManger.getInstance();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.e("SplashActivity", "SplashActivity initLink \u8d70\u4e86");
                        // The remote device is built from the stored MAC address, and the connect
                        // is given the application-wide context rather than this activity.
                        manger.connect(ApplicationEx.getInstance(), BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress()), null);
                    } catch (Exception e) {
                        e.getMessage();
                        LogUtil.log();
                    }
                }
            });
        }
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        // context is kept in a field for showSplashImage, which needs it for the files directory
        // and for resources inside the pre-draw listener.
        context = this;
        this.splashImageView = (ImageView) this.findViewById(R.id.splash);
        this.adImageView = (ImageView) this.findViewById(R.id.splash_ad);
        initView();
        startPages = StartPageDao.getInstance().getAll();
        if (startPages != null && startPages.size() > 0) {
            //选取ad显示
            for (int i = 0; i < startPages.size(); i++) {
                String image = StartPageDao.getInstance().getDownloadState(((Advertisement) startPages.get(i)).getImgUrl());
                // An ad whose download state is "0" is skipped entirely: it is neither shown nor
                // deleted.
                if(!"0".equals(image)){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The current time is formatted and parsed back, which drops the milliseconds
                    // so that it compares at the same one-second precision as the stored begin and
                    // end strings.
                    String d1 = sdf.format(new Date());
                    Date isValidTime = null;
                    try {
                        isValidTime = sdf.parse(d1);
                        Date begin = sdf.parse(((Advertisement) startPages.get(i)).beginTime);
                        Date end = sdf.parse(((Advertisement) startPages.get(i)).endTime);
                        // Both bounds are exclusive. An ad whose begin time equals the current
                        // second is not shown yet and is kept.
                        if(isValidTime.getTime()>begin.getTime() && isValidTime.getTime() <end.getTime()){
                            validAds.add(((Advertisement) startPages.get(i)));
                        }else if(isValidTime.getTime() >= end.getTime()){
                            // An ad past its end time is removed from the store, and its image
                            // file at getExtra() is deleted too.
                            StartPageDao.getInstance().deleteByFilename((((Advertisement) startPages.get(i)).getFileName()));
                            File file=new File(((Advertisement) startPages.get(i)).getExtra());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } catch (ParseException e) {
                        // If an ad's begin or end time cannot be parsed, that ad is neither shown
                        // nor deleted.
                        e.printStackTrace();
                    }
                }
            }
            //显示闪屏
            try {
                // This call must follow the loop because it reads validAds. When no ad is in date,
                // the ad view stays hidden.
                showSplashImage(this, adImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            adImageView.setVisibility(View.GONE);
        }
        // The upgrade check runs in both branches, after the ad has been handled.
        new AppInit(this,"pre").checkUpgrade();
    }


    /**
     * The ad view stays hidden until an ad in date has been drawn into it.
     */
    private void initView() {
        adImageView.setVisibility(View.GONE);
    }

    /**
     * 禁用返回键
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected final boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected final boolean needLogin() {
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Uses the screen width, read on API 13 and above, as the target width for the chosen ad
     * image. When validAds is empty, or the chosen file is missing or fails to decode, the view is
     * left as it was.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showSplashImage(Activity activity,final View view) {
        Bitmap bitmap = null;
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= 13) {
            Display display = activity.getWindow().getWindowManager()
                    .getDefaultDisplay();
            display.getSize(point);
        }
        if (this.context.getFilesDir() != null) {
            if (validAds.size()!=0) {
                int index = 0;
                // The stored counter s rotates through the ads. With 3 valid ads: s=0 shows index
                // 1, s=1 shows index 2, and s=2 gives 3>=3, so the counter resets and index 0 is
                // shown. With a single ad, index 0 is always shown.
                if (LklPreferences.getInstance().getInt("splash", 0) + 1 >= validAds
                        .size()) {
                    LklPreferences.getInstance().setInt("splash", 0);
                    index = 0;
                } else {
                    index = LklPreferences.getInstance().getInt("splash", 0) + 1;
                    LklPreferences.getInstance().setInt("splash", index);
                }
                if (validAds.get(index) != null) {
                    // getExtra() holds the local path of the downloaded image file.
                    File error = new File(((Advertisement) validAds.get(index)).getExtra());
                    if (error.exists()) {
                        ByteArrayOutputStream baos = null;
                        FileInputStream is = null;
                        try {
                            baos = new ByteArrayOutputStream();
                            is = new FileInputStream(error);
                            int available = is.available();
                            byte[] data = new byte[available];
                            is.read(data);
                            baos.write(data);
                            baos.flush();
                            if (baos.toByteArray() != null) {
                                byte[] bitmapBytes = baos.toByteArray();
                                // Any exception while reading or decoding is caught, and bitmap
                                // then stays null, so no ad is shown.
                                bitmap = BitmapFactory.decodeByteArray(
                                        bitmapBytes, 0, bitmapBytes.length);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }

                                if (baos != null) {
                                    baos.close();
                                }
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                        }
                        if (bitmap != null) {
                            // The height keeps the aspect ratio at full screen width. For example,
                            // a 720x1280 image on a 1080-wide screen gives h =
                            // round(1280*1080/720) = 1920.
                            int h = Math.round(bitmap.getHeight() * point.x * 1.0F
                                    / bitmap.getWidth());
                            final Bitmap scaled = Bitmap.createScaledBitmap(
                                    bitmap, point.x, h, false);

                            // The view is laid out while still hidden, so it has a measured height.
                            view.setVisibility(View.INVISIBLE);
                            // Cropping waits for the pre-draw pass because only then does the view
                            // have a measured height to crop to.
                            view.getViewTreeObserver().addOnPreDrawListener(
                                    new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            // Once scaled has been recycled on a first pass, this
                                            // check makes later pre-draw calls do nothing.
                                            if (!scaled.isRecycled()) {
                                                int heights = view.getMeasuredHeight();

                                                // Half of the extra height is cut from the top and
                                                // half from the bottom. With h=1920 and a view 1700
                                                // tall, offset = 110 and the crop is 1920-220 = 1700
                                                // rows. An image shorter than the view gets offset 0
                                                // and is used whole.
                                                int offset = (scaled.getHeight() - heights) / 2;
                                                if (offset <= 0) {
                                                    offset = 0;
                                                }

                                                Bitmap scaledSplash=null;
                                                try {
                                                    scaledSplash = Bitmap
                                                            .createBitmap(scaled, 0, offset, scaled.getWidth(),
                                                                    scaled.getHeight() - 2 * offset);
                                                }catch (IllegalArgumentException e){
                                                    e.printStackTrace();
                                                }

                                                if (scaledSplash != null) {
                                                    // scaled is recycled only when the crop produced a
                                                    // separate bitmap; recycling the same object that
                                                    // becomes the background would leave nothing to
                                                    // draw.
                                                    if (!scaledSplash.equals(scaled)) {
                                                        scaled.recycle();
                                                        System.gc();
                                                    }

                                                    // View.setBackground exists only from API 16, so on
                                                    // older versions the ad stays invisible.
                                                    if (Build.VERSION.SDK_INT >= 16) {
                                                        adImageView.setVisibility(View.VISIBLE);
                                                        view.setBackground(new BitmapDrawable(context.getResources(), scaledSplash));
                                                    }
                                                }
                                            }
                                            return true;
                                        }
                                    });

                        }
                    }
                }
            }
        }
    }
}
