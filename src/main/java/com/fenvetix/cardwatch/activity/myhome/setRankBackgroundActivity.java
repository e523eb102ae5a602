/*
 * Lets the user view and replace a cover picture, with the user's avatar shown alongside. On start
 * it shows any cover already cached on disk at the CapturePhoto path. It then asks the server for
 * the cover URL, shows that URL with Picasso and downloads its bytes to the same path, so the next
 * visit starts from that copy. The set-background button starts the GetPhotoNative picker, and
 * onActivityResult shows the picked file and uploads it. onDestroy drops the pending avatar
 * request and cancels the cover query if it is still running.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.common.BottomSelectWindow;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.common.UserPhotoManager;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.CapturePhoto;
import com.fenvetix.platform.common.GetPhotoNative;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.ui.component.CircleImageView;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class setRankBackgroundActivity extends AppBaseActivity implements BottomSelectWindow.OnSelectClickListener{

    ImageView coverView;
    private CircleImageView avatarView;
    private BottomSelectWindow selectWindow;
    private GetPhotoNative photoNative;
    private UserPhotoManager photoManager;
    private UserPhotoManager.UserPhotoInfo photoInfo;
    /**
     * Used here only for its file path, which is the on-disk copy of the cover that initViews
     * reads and downloadImage overwrites.
     */
    CapturePhoto capturePhoto;
    /**
     * Only the cover query is kept in a field, so it is the only request onDestroy can cancel; the
     * download and upload requests are local.
     */
    private BusinessRequest coverRequest;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_set_rank_background);
        initViews();
    }

    private void initViews() {
        this.coverView = findViewById(R.id.icon2);
        this.avatarView = this.findViewById(R.id.rank_other_user_avatar);

        this.setupAvatarView();
        findViewById(R.id.btn_set_background).setOnClickListener(this);
        findViewById(R.id.tl_left_arrow).setOnClickListener(this);

        String memberNo = ApplicationEx.getInstance().getSession().getUser().getMobile();
        this.photoManager = UserPhotoManager.getInstance();
        // The same UserPhotoInfo, bound to the avatar view, is later passed to removePending in
        // onDestroy.
        this.photoInfo = this.photoManager.new UserPhotoInfo(this.avatarView);
        this.photoManager.showPhoto(this, memberNo, this.photoInfo);


        String[] topAreas =  new String[]{"拍照","从相册选取"};

        // The window gets two option labels, but onItemClick, its only wired action, just
        // dismisses it.
        this.selectWindow = new BottomSelectWindow(this,topAreas,null);
        this.selectWindow.setOnSelectClickListener(this);
        this.capturePhoto = new CapturePhoto(this,memberNo+"_RankBackground");
        // Both helpers use the name memberNo + "_RankBackground", which ties the captured and
        // picked files to the same user.
        this.photoNative = new GetPhotoNative(512, 512, 0.75f, memberNo+"_RankBackground");

        // The cached cover, if any, appears at once before the server answers; the bitmap is null
        // when no file exists yet.
        Bitmap bitmap = ImageUtil.loadBitmapFromFile(capturePhoto.getPath());
        if (bitmap!=null){
            coverView.setImageBitmap(bitmap);
        }

        // The server cover is requested after the cache is shown, so a newer image replaces the
        // cached one.
        this.loadCoverImage();
    }

    private void setupAvatarView() {
        // The default head stands until showPhoto puts in the user's photo.
        avatarView.setImageResource(R.drawable.default_head);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);

        if (v.getId() == R.id.btn_set_background){
            // Only the photo picker is started. The bottom select window is built but is only
            // dismissed in onItemClick.
            photoNative.start(this);
        }else if (v.getId() == R.id.tl_left_arrow){
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        if (photoManager!=null){
            this.photoManager.removePending(this.photoInfo);
        }

        if (coverRequest!=null){
            // Only a request that is still running is cancelled.
            if (!coverRequest.isFinished()){
                coverRequest.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public final void onItemClick(int index) {
        if (selectWindow!=null){
            selectWindow.dismiss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without the picker helper nothing is handled, and the method returns before calling
        // super.
        if (this.photoNative == null){
            return;
        }
        // handleResult runs for every result. Only request code 3 with a non-empty map goes on to
        // use the "path" entry.
        HashMap<String, String> datas = this.photoNative.handleResult(this, requestCode, resultCode, data);
        if (requestCode == 3 && datas != null && datas.size() > 0){
            String path = datas.get("path");
            try{
                // The local file is shown before the upload starts. Any exception here is printed
                // and dropped.
                this.coverView.setImageURI(Uri.parse(path));
                this.uploadCover(path);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadCoverImage(){
        // A silent POST with no added parameters; toast and progress are off, so a failure leaves
        // the cached or default cover in place.
        this.coverRequest = BusinessRequest.createSilent(this, "querySportCoverImg.do", HttpRequest.RequestMethod.POST);
        this.coverRequest.setShowToast(false);
        this.coverRequest.setShowProgress(false);
        this.coverRequest.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onFailure(HttpRequest request, BaseException exception) {
                super.onFailure(request, exception);
            }

            @Override
            public void onSuccess(HttpRequest request) {
                super.onSuccess(request);

                JSONObject json = (JSONObject) request.getResponse().getData();
                // optString returns an empty string when the key is missing, so nothing is loaded
                // in that case.
                String url = json.optString("CoverImgUrl");
                if (StringUtil.isNotEmpty(url)){
                    // The placeholder and the error image are the same default drawable.
                    Picasso.with(setRankBackgroundActivity.this).load(url)
                            .placeholder(R.drawable.sport_fragment_background_img_default)
                            .error(R.drawable.sport_fragment_background_img_default)
                            .into(setRankBackgroundActivity.this.coverView);

                    // The same URL is fetched again as raw bytes so the cover can be cached on
                    // disk.
                    setRankBackgroundActivity.this.downloadImage(url);
                }
            }
        });

        this.coverRequest.execute();
    }

    private void downloadImage(String url){
        BusinessRequest downloadImgRequest = BusinessRequest.createSilent(this, url, HttpRequest.RequestMethod.GET);
        downloadImgRequest.setShowToast(false);
        downloadImgRequest.setShowProgress(false);
        // the response body is needed as raw bytes
        downloadImgRequest.setResponseType(2);
        downloadImgRequest.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onFailure(HttpRequest request, BaseException exception) {
                super.onFailure(request, exception);
            }

            @Override
            public void onSuccess(HttpRequest request) {
                super.onSuccess(request);

                byte[] bytes = (byte[]) request.getResponse().getData();

                if (bytes != null){
                    try {
                        // Writes to the capture path, creating the file if missing;
                        // FileOutputStream replaces any earlier content.
                        File file = new File(capturePhoto.getPath());

                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        FileOutputStream fos = new FileOutputStream(file.getPath());
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        bos.write(bytes);
                        bos.flush();
                        bos.close();
                        // The decoded bitmap replaces whatever Picasso set. Exceptions are
                        // swallowed, so a failed write leaves the Picasso image.
                        coverView.setImageBitmap(ImageUtil.bytesToBitmap(bytes));
                    }catch (Exception e){
                    }
                }
            }
        });

        downloadImgRequest.execute();
    }


    private void uploadCover(String path){

        // Unlike the other requests, the upload shows a toast and a progress indicator.
        BusinessRequest pRequest = BusinessRequest.createSilent(this, "updloadSportUserCoverImg.do", HttpRequest.RequestMethod.POST);
        pRequest.setShowToast(true);
        pRequest.setShowProgress(true);

        File picFile = null;
        // With a null path the request is sent without the file parameter.
        if ( path != null){
            picFile = new File(path);
            // getRequestParams().put logs a missing file itself and leaves the parameter out.
            pRequest.getRequestParams().put("FileContent", picFile);
        }

        // Both callbacks only defer to the defaults, since the picked image is already on screen.
        pRequest.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onFailure(final HttpRequest request, final BaseException exception) {
                super.onFailure(request, exception);
            }

            @Override
            public void onSuccess(final HttpRequest request) {
                super.onSuccess(request);


            }
        });

        pRequest.execute();
    }
}
