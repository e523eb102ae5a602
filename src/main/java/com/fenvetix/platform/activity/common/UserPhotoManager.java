/*
 * Shows users' profile photos in image views. Each photo is cached as a file in the app's private
 * "userphoto" directory and fetched from the server when it is missing or stale. A caller passes
 * an image view wrapper to showPhoto, showRoundPhoto or requestPhoto. If no cached file decodes, a
 * placeholder is shown and the wrapper is queued in pendingInfos. fetchPhotoInfo or requestPhoto
 * then asks the server for the photo URL and a CreateTime, and downloadPhoto runs only when that
 * CreateTime differs from the one saved in preferences. When the download finishes, queued views
 * for that user are filled from the new file, and the request callbacks reset the loading flag and
 * the queue so that a later show call can start a new fetch.
 */
package com.fenvetix.platform.activity.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.HttpRequest.RequestMethod;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class UserPhotoManager {
    /**
     * Created on the first getInstance call, so all callers share one queue, one loading flag and
     * one createTime.
     */
    private static UserPhotoManager instance;
    /**
     * CreateTime from the latest query response, held here so downloadPhoto's success callback can
     * save it to preferences under "<username>#CreateTime" once the photo bytes arrive.
     */
    String createTime = "";
    /**
     * Views waiting for a photo. Only entries whose username matches the downloaded user are
     * filled, and the whole list is cleared when a request finishes, so entries for other users
     * keep their placeholder.
     */
    public List<UserPhotoInfo> pendingInfos;
    /**
     * True while a fetch started by showPhoto or showRoundPhoto is outstanding, so those methods
     * queue the view without starting a second fetch. The success and failure branches of the
     * request callbacks set it back to false.
     */
    boolean loading = false;

    private UserPhotoManager() {
        this.pendingInfos = new ArrayList();
    }

    /**
     * Creates the single manager on the first call and returns that same object on every later
     * call.
     */
    public static UserPhotoManager getInstance() {
        if (instance == null) {
            instance = new UserPhotoManager();
        }
        return instance;
    }

    /**
     * Does nothing for a null wrapper, a wrapper without an image view, or one that is not queued.
     * Once a wrapper is removed, a later download no longer sets its image.
     */
    public final void removePending(UserPhotoInfo userPhotoInfo) {
        if (userPhotoInfo != null && userPhotoInfo.imageView != null && this.pendingInfos != null && this.pendingInfos.size() > 0 && this.pendingInfos.contains(userPhotoInfo)) {
            this.pendingInfos.remove(userPhotoInfo);
        }
    }

    /**
     * Shows the cached file when it decodes. Otherwise it shows the default head, queues the
     * wrapper for an unblurred image, and starts fetchPhotoInfo unless a fetch is already in
     * flight. If a fetch for another user is running, this view is not filled by that download and
     * keeps the default head after the queue is cleared.
     */
    public final void showPhoto(final Context context, final String username, final UserPhotoInfo userPhotoInfo) {
        if (!StringUtil.isEmpty(username) && userPhotoInfo != null && userPhotoInfo.imageView != null) {
            Bitmap bitmap = loadBitmap(username);
            if (bitmap != null) {
                userPhotoInfo.imageView.setImageBitmap(bitmap);
                return;
            }
            // Placeholder shown until downloadPhoto's callback replaces it.
            userPhotoInfo.imageView.setImageResource(R.drawable.default_head);
            this.pendingInfos.add(userPhotoInfo);
            // username and blurred are what downloadPhoto checks to decide whether to fill this
            // view and with which image.
            userPhotoInfo.username = username;
            userPhotoInfo.blurred = false;
            if (!this.loading) {
                this.loading = true;
                fetchPhotoInfo(context, username);
            }
        }
    }

    /**
     * Like showPhoto, but the image is the cached file blurred with radius 8 by loadRoundBitmap,
     * and the placeholder is the default background blurred with radius 1. The wrapper and its
     * image view must be non-null, as they are used without a check.
     */
    public final void showRoundPhoto(final Context context, final String username, final UserPhotoInfo userPhotoInfo) {
        if (!StringUtil.isEmpty(username)) {
            Bitmap roundBitmap = loadRoundBitmap(username);
            if (roundBitmap != null) {
                userPhotoInfo.imageView.setImageBitmap(roundBitmap);
                return;
            }
            Bitmap blurredBitmap = blurBitmap(BitmapFactory.decodeResource(ApplicationEx.getInstance().getApplicationContext().getResources(), R.drawable.default_head_bg), 1);
            userPhotoInfo.imageView.setImageBitmap(blurredBitmap);
            this.pendingInfos.add(userPhotoInfo);
            userPhotoInfo.username = username;
            // Marks the view so that the download callback fills it through loadRoundBitmap rather
            // than loadBitmap.
            userPhotoInfo.blurred = true;
            if (!this.loading) {
                this.loading = true;
                fetchPhotoInfo(context, username);
            }
        }
    }

    /**
     * Stack blur of a copy of the bitmap; returns null for a non-positive radius.
     */
    private static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        // The copy is mutable, so setPixels at the end can write into it, and the caller's bitmap
        // is left unchanged.
        Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
        if (radius <= 0) {
            return null;
        }
        int width = copy.getWidth();
        int height = copy.getHeight();
        int[] pixels = new int[width * height];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        int pixelCount = width * height;
        // For radius r the window spans 2r+1 pixels, weighted 1, 2, …, r+1, …, 2, 1. Radius 8
        // gives 17 entries.
        int diameter = radius + radius + 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        int[] edgeIndices = new int[Math.max(width, height)];
        int halfSum = diameter + 1 >> 1;
        // divisor equals (radius+1)², the sum of the window weights. Radius 1 gives halfSum 2,
        // divisor 4 and weights 1, 2, 1; radius 8 gives 81.
        int divisor = halfSum * halfSum;
        // Lookup table in place of division. A weighted sum of channel values up to 255 is at most
        // 255·divisor, which is below divisor·256, so every index stays in range. With radius 1, a
        // sum of 4·200 = 800 maps to 200.
        int[] divideTable = new int[divisor * 256];
        for (int i = 0; i < divisor * 256; i++) {
            divideTable[i] = i / divisor;
        }
        // Ring buffer holding the RGB triples of the 2r+1 pixels currently in the window,
        // addressed relative to stackPointer.
        int[][] stack = (int[][]) Array.newInstance(int.class, diameter, 3);
        // Weight of the centre pixel. A pixel at distance d from the centre weighs radiusPlusOne −
        // d.
        int radiusPlusOne = radius + 1;
        int rowOffset = 0;
        // During the horizontal pass, index walks the pixels in row-major order and rowOffset
        // marks the start of the current row.
        int index = 0;
        // horizontal pass into the per-channel buffers
        for (int y = 0; y < height; y++) {
            // For each row, sum is the weighted window total, outSum is the plain total of the
            // left half including the centre, and inSum is the plain total of the right half.
            int blueInSum = 0;
            int redInSum = 0;
            int blueOutSum = 0;
            int greenOutSum = 0;
            int redOutSum = 0;
            int blueSum = 0;
            int greenSum = 0;
            int redSum = 0;
            int greenInSum = 0;
            for (int offset = -radius; offset <= radius; offset++) {
                // Offsets left of the image clamp to column 0 and offsets past the end clamp to
                // maxX, so edge pixels are repeated to fill the window.
                int pixel = pixels[Math.min(maxX, Math.max(offset, 0)) + index];
                int[] entry = stack[offset + radius];
                entry[0] = (0xff0000 & pixel) >> 16;
                entry[1] = (0xff00 & pixel) >> 8;
                entry[2] = pixel & 0xff;
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += weight * entry[2];
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
            }
            // The pointer starts at the centre entry of the freshly filled window.
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                // The blurred value for this column is written before the window slides one step
                // right.
                reds[index] = divideTable[redSum];
                greens[index] = divideTable[greenSum];
                blues[index] = divideTable[blueSum];
                // Subtracting outSum lowers the weight of each left-half entry by one, which drops
                // the leftmost entry's weight to zero.
                int newRedSum = redSum - redOutSum;
                int newGreenSum = greenSum - greenOutSum;
                int newBlueSum = blueSum - blueOutSum;
                // The leftmost entry leaves the window, and its slot is reused for the pixel
                // entering on the right.
                int[] entry = stack[(stackPointer - radius + diameter) % diameter];
                int newRedOutSum = redOutSum - entry[0];
                int newGreenOutSum = greenOutSum - entry[1];
                int newBlueOutSum = blueOutSum - entry[2];
                // The entering column depends only on x, so it is computed during the first row
                // and reused for every later row.
                if (y == 0) {
                    // The entering pixel is r+1 columns ahead, clamped to the last column. With
                    // width 5 and radius 2, x = 3 gives min(6, 4) = 4.
                    edgeIndices[x] = Math.min(x + radius + 1, maxX);
                }
                int pixel = pixels[edgeIndices[x] + rowOffset];
                entry[0] = (0xff0000 & pixel) >> 16;
                entry[1] = (0xff00 & pixel) >> 8;
                entry[2] = pixel & 0xff;
                int newRedInSum = redInSum + entry[0];
                int newGreenInSum = greenInSum + entry[1];
                int newBlueInSum = blueInSum + entry[2];
                // Adding the new inSum raises the weight of each right-half entry by one, which
                // completes the shift of the weights.
                redSum = newRedSum + newRedInSum;
                greenSum = newGreenSum + newGreenInSum;
                blueSum = newBlueSum + newBlueInSum;
                stackPointer++;
                stackPointer %= diameter;
                // The entry after the new centre moves from the right half to the left half, so it
                // leaves inSum and joins outSum.
                int[] next = stack[stackPointer % diameter];
                redOutSum = newRedOutSum + next[0];
                greenOutSum = newGreenOutSum + next[1];
                blueOutSum = newBlueOutSum + next[2];
                redInSum = newRedInSum - next[0];
                greenInSum = newGreenInSum - next[1];
                blueInSum = newBlueInSum - next[2];
                index++;
            }
            rowOffset += width;
        }
        // vertical pass back into the pixels, keeping alpha
        for (int x = 0; x < width; x++) {
            int blueInSum = 0;
            int redInSum = 0;
            int blueOutSum = 0;
            int greenOutSum = 0;
            int redOutSum = 0;
            int blueSum = 0;
            int greenSum = 0;
            int redSum = 0;
            // rowStart is the pixel offset of the row at the current window offset. It starts r
            // rows above the top and is clamped to 0 when read, so the top row repeats.
            int rowStart = -radius * width;
            int greenInSum = 0;
            for (int offset = -radius; offset <= radius; offset++) {
                int sourceIndex = Math.max(0, rowStart) + x;
                int[] entry = stack[offset + radius];
                entry[0] = reds[sourceIndex];
                entry[1] = greens[sourceIndex];
                entry[2] = blues[sourceIndex];
                int weight = radiusPlusOne - Math.abs(offset);
                redSum = reds[sourceIndex] * weight + redSum;
                greenSum = greens[sourceIndex] * weight + greenSum;
                blueSum = blues[sourceIndex] * weight + blueSum;
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
                // rowStart stops advancing once offset reaches maxY, so for images shorter than
                // the window the bottom row repeats. With height 3 and radius 8, every offset from
                // 2 upward reads row 2.
                if (offset < maxY) {
                    rowStart += width;
                }
            }
            int stackPointer = radius;
            int targetIndex = x;
            for (int y = 0; y < height; y++) {
                // Keeps the original alpha byte and replaces the colour bytes with the blurred
                // channel values.
                pixels[targetIndex] = ~0xffffff & pixels[targetIndex] | divideTable[redSum] << 16 | divideTable[greenSum] << 8 | divideTable[blueSum];
                int newRedSum = redSum - redOutSum;
                int newGreenSum = greenSum - greenOutSum;
                int newBlueSum = blueSum - blueOutSum;
                int[] entry = stack[(stackPointer - radius + diameter) % diameter];
                int newRedOutSum = redOutSum - entry[0];
                int newGreenOutSum = greenOutSum - entry[1];
                int newBlueOutSum = blueOutSum - entry[2];
                // Overwrites the horizontal-pass values while processing column 0. Each value is
                // stored as the pixel offset of the entering row (r+1 rows below, clamped to the
                // last row), so only x has to be added.
                if (x == 0) {
                    edgeIndices[y] = Math.min(y + radiusPlusOne, maxY) * width;
                }
                int sourceIndex = edgeIndices[y] + x;
                entry[0] = reds[sourceIndex];
                entry[1] = greens[sourceIndex];
                entry[2] = blues[sourceIndex];
                int newRedInSum = redInSum + entry[0];
                int newGreenInSum = greenInSum + entry[1];
                int newBlueInSum = blueInSum + entry[2];
                redSum = newRedSum + newRedInSum;
                greenSum = newGreenSum + newGreenInSum;
                blueSum = newBlueSum + newBlueInSum;
                stackPointer++;
                stackPointer %= diameter;
                int[] next = stack[stackPointer];
                redOutSum = newRedOutSum + next[0];
                greenOutSum = newGreenOutSum + next[1];
                blueOutSum = newBlueOutSum + next[2];
                redInSum = newRedInSum - next[0];
                greenInSum = newGreenInSum - next[1];
                blueInSum = newBlueInSum - next[2];
                targetIndex += width;
            }
        }
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    /**
     * Queues the wrapper and queries the server like fetchPhotoInfo, but its success callback sets
     * the captured image view directly. It neither checks nor sets the loading flag; its callbacks
     * only reset the flag and the queue.
     */
    public final void requestPhoto(final Context context, final String username, final UserPhotoInfo userPhotoInfo) {
        if (!StringUtil.isEmpty(username)) {
            this.pendingInfos.add(userPhotoInfo);
            userPhotoInfo.username = username;
            userPhotoInfo.blurred = false;
            final ImageView imageView = userPhotoInfo.imageView;
            BusinessRequest queryAvatar = CommonRequestFactory.queryAvatar(context, username);
            queryAvatar.setShowToast(false);
            queryAvatar.setShowProgress(false);
            queryAvatar.setRequestEvents(new IHttpRequestEvents() {
                @Override
                public final void onSuccess(HttpRequest httpRequest) {
                    super.onSuccess(httpRequest);
                    JSONObject result = (JSONObject) httpRequest.getResponse().getData();
                    String url = result.optString("URL");
                    UserPhotoManager.this.createTime = result.optString("CreateTime");
                    // The photo is downloaded only when the server's CreateTime differs from the
                    // stored one. Stored "A" with response "A" keeps the cached file, while
                    // response "B" with a URL calls downloadPhoto.
                    if (!LklPreferences.getInstance().getString(username + "#CreateTime").equals(UserPhotoManager.this.createTime)) {
                        // With an empty URL there is nothing to download, so the view falls back
                        // to the cached file or the default head.
                        if (!StringUtil.isNotEmpty(url)) {
                            Bitmap bitmap = UserPhotoManager.loadBitmap(username);
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                imageView.setImageResource(R.drawable.default_head);
                            }
                            UserPhotoManager.this.loading = false;
                            UserPhotoManager.this.pendingInfos.clear();
                            return;
                        }
                        // downloadPhoto's callbacks reset the flag and the queue, so this branch
                        // returns without doing so.
                        downloadPhoto(context, username, url);
                        return;
                    }
                    // The cache is current, so the cached file is shown if it decodes; otherwise
                    // the view keeps its current image.
                    Bitmap cachedBitmap = UserPhotoManager.loadBitmap(username);
                    if (cachedBitmap != null) {
                        imageView.setImageBitmap(cachedBitmap);
                    }
                    UserPhotoManager.this.loading = false;
                    UserPhotoManager.this.pendingInfos.clear();
                }

                @Override
                public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                    super.onFailure(httpRequest, baseException);
                    // A failed query leaves the view as it was and frees the manager for the next
                    // fetch.
                    UserPhotoManager.this.loading = false;
                    UserPhotoManager.this.pendingInfos.clear();
                }
            });
            queryAvatar.execute();
        }
    }

    /**
     * Asks the server for the user's photo URL and CreateTime and starts downloadPhoto when the
     * stored CreateTime differs. Unlike requestPhoto it never sets an image itself and leaves the
     * queued views to the download.
     */
    public final void fetchPhotoInfo(final Context context, final String username) {
        if (!StringUtil.isEmpty(username)) {
            BusinessRequest queryUserAvatar = CommonRequestFactory.queryUserAvatar(context, username);
            queryUserAvatar.setShowToast(false);
            queryUserAvatar.setShowProgress(false);
            queryUserAvatar.setRequestEvents(new IHttpRequestEvents() {
                @Override
                public final void onSuccess(HttpRequest httpRequest) {
                    super.onSuccess(httpRequest);
                    JSONObject result = (JSONObject) httpRequest.getResponse().getData();
                    String url = result.optString("URL");
                    UserPhotoManager.this.createTime = result.optString("CreateTime");
                    if (!LklPreferences.getInstance().getString(username + "#CreateTime").equals(UserPhotoManager.this.createTime)) {
                        // The CreateTime changed but there is no URL, so there is nothing to fetch
                        // and the queued views stay on their placeholders.
                        if (!StringUtil.isNotEmpty(url)) {
                            UserPhotoManager.this.loading = false;
                            UserPhotoManager.this.pendingInfos.clear();
                            return;
                        }
                        downloadPhoto(context, username, url);
                        return;
                    }
                    UserPhotoManager.this.loading = false;
                    UserPhotoManager.this.pendingInfos.clear();
                }

                @Override
                public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                    super.onFailure(httpRequest, baseException);
                    // A failed query drops every queued view, which keeps its placeholder.
                    UserPhotoManager.this.loading = false;
                    UserPhotoManager.this.pendingInfos.clear();
                }
            });
            queryUserAvatar.execute();
        }
    }

    /**
     * Fetches the raw photo bytes from the URL with a retry count of 2, writes them over the
     * user's cached file, and records the CreateTime from the latest query.
     */
    private void downloadPhoto(Context context, final String username, String url) {
        BusinessRequest createSilent = BusinessRequest.createSilent(context, url, RequestMethod.GET);
        createSilent.setShowToast(false);
        createSilent.setRetryCount(2);
        // The photo comes back as raw bytes.
        createSilent.setResponseType(2);
        createSilent.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                byte[] data = (byte[]) httpRequest.getResponse().getData();
                if (data != null) {
                    try {
                        String fileName = username + ".png";
                        String dirPath = ApplicationEx.getInstance().getApplicationContext().getFilesDir() + "/userphoto/";
                        File dir = new File(dirPath);
                        // Creates the photo directory when it does not exist yet.
                        if (!dir.exists() && !dir.isDirectory()) {
                            dir.mkdirs();
                        }
                        File photoFile = new File(dirPath, fileName);
                        FileOutputStream fileOutputStream = new FileOutputStream(photoFile.getPath());
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                        bufferedOutputStream.write(data);
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                    } catch (Exception e) {
                    }
                    // Recording the CreateTime makes later queries that return the same value skip
                    // the download.
                    LklPreferences.getInstance().setString(username + "#CreateTime", UserPhotoManager.this.createTime);
                    // Every view still queued for this user gets the new photo. The list is
                    // cleared afterwards.
                    for (UserPhotoInfo userPhotoInfo : UserPhotoManager.this.pendingInfos) {
                        if (!username.equals(userPhotoInfo.username)) {
                            continue;
                        }
                        // Blurred views are refilled with the radius-8 blur and the others with
                        // loadBitmap's result. A file that fails to decode leaves the view
                        // unchanged.
                        Bitmap bitmap = userPhotoInfo.blurred ? UserPhotoManager.loadRoundBitmap(username) : UserPhotoManager.loadBitmap(username);
                        if (bitmap != null) {
                            userPhotoInfo.imageView.setImageBitmap(bitmap);
                        }
                    }
                }
                // Also reached when the response body is null, so a later show call can still
                // start a new fetch.
                UserPhotoManager.this.loading = false;
                UserPhotoManager.this.pendingInfos.clear();
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException baseException) {
                super.onFailure(httpRequest, baseException);
                UserPhotoManager.this.loading = false;
                UserPhotoManager.this.pendingInfos.clear();
            }
        });
        createSilent.execute();
    }

    /**
     * Decodes the user's cached file and returns ImageUtil.toRoundBitmap's result, passing it null
     * when the file does not exist. An empty username returns null without touching the disk.
     */
    public static Bitmap loadBitmap(String username) {
        if (!StringUtil.isEmpty(username)) {
            String fileName = username + ".png";
            String dirPath = ApplicationEx.getInstance().getApplicationContext().getFilesDir() + "/userphoto/";
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            File photoFile = new File(dirPath, fileName);
            Bitmap bitmap = photoFile.exists() ? BitmapFactory.decodeFile(photoFile.getAbsolutePath()) : null;
            return ImageUtil.toRoundBitmap(bitmap);
        }
        return null;
    }

    /**
     * Decodes the user's cached file and returns a copy blurred with radius 8. Returns null when
     * the username is empty or the file is missing or does not decode.
     */
    private static Bitmap loadRoundBitmap(String username) {
        if (!StringUtil.isEmpty(username)) {
            String fileName = username + ".png";
            String dirPath = ApplicationEx.getInstance().getApplicationContext().getFilesDir() + "/userphoto/";
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            File photoFile = new File(dirPath, fileName);
            Bitmap bitmap = photoFile.exists() ? BitmapFactory.decodeFile(photoFile.getAbsolutePath()) : null;
            if (bitmap != null) {
                return blurBitmap(bitmap, 8);
            }
        }
        return null;
    }

    /**
     * Decodes the image at sourcePath and stores it as the user's cached photo, compressed as JPEG
     * at quality 100 under the ".png" file name. Returns true once written, and false for an empty
     * username or when writing throws.
     */
    public static boolean savePhoto(String username, String sourcePath) {
        if (!StringUtil.isEmpty(username)) {
            Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
            String fileName = username + ".png";
            String dirPath = ApplicationEx.getInstance().getApplicationContext().getFilesDir() + "/userphoto/";
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            File photoFile = new File(dirPath, fileName);
            // Any previous file is deleted first so the new image replaces it.
            if (photoFile.exists()) {
                photoFile.delete();
            }
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(photoFile.getPath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * An image view waiting for a user's photo; the manager fills it when the photo is loaded.
     */
    public class UserPhotoInfo {
        public ImageView imageView;
        /**
         * Set when the wrapper is queued. downloadPhoto fills the view only if this equals the
         * downloaded user.
         */
        String username;
        /**
         * When true, downloadPhoto fills the view from loadRoundBitmap's blurred image instead of
         * loadBitmap.
         */
        boolean blurred;

        public UserPhotoInfo(ImageView imageView) {
            this.imageView = imageView;
        }
    }
}
