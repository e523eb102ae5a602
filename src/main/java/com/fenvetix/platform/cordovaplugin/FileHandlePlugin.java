/*
 * Exposes file operations to the Cordova JavaScript side: saving a downloaded image to a file,
 * deleting a file, returning a file as a base64 data URL, moving a file, and reading a file as
 * text. execute picks the handler by action name. Handlers pass the local paths they read or write
 * through resolvePath, except copyFile's destination, which is used as given. resolvePath only
 * accepts "resources…" and "images…" paths that stay under the package root, and returns "" to
 * mean rejected. Picasso work starts on the UI thread, file reads run on one-shot background
 * executors, and their results are posted back with runOnUiThread.
 */
package com.fenvetix.platform.cordovaplugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.PackageFileManager;
import com.loopj.android.http.Base64;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件操作相关插件
 */
public class FileHandlePlugin extends CordovaPlugin {
    /**
     * Action names that the JavaScript side passes to execute; each selects one handler below.
     */
    private final String imageDownloadAction = "imageDownload";
    private final String deleteFileAction = "deleteFile";
    private final String fileExistAction = "fileExist";
    private final String copyFileAction = "copyFile";
    private final String readFileAction = "readFile";

    /**
     * Returns true for every known action, even when the handler later returns without calling the
     * callback, such as on null or empty args.
     */
    @Override
    public boolean execute(String currentAction, final JSONArray args, final CallbackContext context) {
        boolean ret = true;

        if (currentAction.equals(imageDownloadAction)) {
            downloadImage(args, context);
        } else if (currentAction.equals(deleteFileAction)) {
            deleteFile(args, context);
        } else if (currentAction.equals(fileExistAction)) {
            checkFileExist(args, context);
        } else if (currentAction.equals(copyFileAction)) {
            copyFile(args, context);
        }else if (currentAction.equals(readFileAction)) {
            readFile(args, context);
        } else {
            // Returning false tells Cordova the action is not handled by this plugin.
            ret = false;
        }

        return ret;
    }

    /**
     * Expects args[0] as the image URL and args[1] as a relative target path. When either is
     * empty, no callback is sent at all.
     */
    private void downloadImage(JSONArray args, final CallbackContext context) {
        if (args != null) {
            final String imageUrl = args.optString(0);
            final String filePath = args.optString(1);
            final Activity activity = this.cordova.getActivity();
            if (StringUtil.isNotEmpty(imageUrl) && StringUtil.isNotEmpty(filePath)) {
                // The Picasso load is started from the UI thread; the Target methods below report
                // the outcome through the callback context.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(activity).load(imageUrl).into(new Target() {
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                context.error("下载失败");
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // The target path is only resolved once the bitmap has arrived, so
                                // a rejected path still costs a download before the empty error is
                                // sent.
                                String path = FileHandlePlugin.resolvePath(filePath);
                                try {
                                    if (StringUtil.isNotEmpty(path) && bitmap != null) {
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        // The bitmap is re-encoded as PNG; PNG is lossless, so the
                                        // quality value has no effect, and the bytes are PNG
                                        // whatever the file extension says.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        byte[] imageData = baos.toByteArray();
                                        // Empty compressed output is reported as an error with an
                                        // empty message instead of writing an empty file.
                                        if (imageData != null && imageData.length == 0) {
                                            context.error("");
                                        } else {
                                            File imageFile = new File(path);
                                            // Any existing file at the path is removed, so a
                                            // repeat download overwrites the previous image.
                                            if (imageFile.exists()) {
                                                imageFile.delete();
                                            }
                                            imageFile.createNewFile();

                                            FileOutputStream fos = new FileOutputStream(imageFile);
                                            fos.write(baos.toByteArray());
                                            baos.close();
                                            fos.close();
                                            context.success();
                                        }
                                    } else {
                                        context.error("");
                                    }
                                } catch (Exception e) {
                                    context.error(e.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * Maps a relative path under the package root, e.g. "images/a.png" becomes root +
     * "/images/a.png" and "resources/app.js" becomes root + "/webapp/resources/app.js". Returns ""
     * for anything else; callers treat "" as failure.
     */
    static String resolvePath(String filePath) {
        String resolvedFilePath = "";
        // A path without any "/" (such as "a.png") is rejected outright. The prefix tests have no
        // trailing slash, so "imagesX/a.png" also maps under root + "/".
        if (StringUtil.isNotEmpty(filePath) && filePath.contains("/")) {
            String basePath = null;
            if (filePath.startsWith("resources"))
                basePath = PackageFileManager.getInstance().getRootPath() + "/webapp/";
            if (filePath.startsWith("images"))
                basePath = PackageFileManager.getInstance().getRootPath() + "/";
            // Rejects paths that canonicalize outside their base, e.g. "images/../../x" yields "".
            if (basePath != null && isInsideBase(basePath, basePath + filePath))
                resolvedFilePath = basePath + filePath;
        }
        return resolvedFilePath;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. Any IOException during canonicalization counts as outside.
     */
    private static boolean isInsideBase(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/root/webapp2/x" from matching base
            // "/root/webapp". It also means the base directory itself never counts as inside.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes the file at the resolved args[0]. A rejected path returns without any callback.
     */
    private static void deleteFile(JSONArray args, CallbackContext context) {
        if (args != null) {
            String filePath = args.optString(0);
            String path = FileHandlePlugin.resolvePath(filePath);
            if (StringUtil.isNotEmpty(path)) {
                try {
                    File file = new File(path);
                    // A file that is already absent still ends in success, so the call acts as
                    // "make sure it is gone".
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.getMessage();
                    LogUtil.log();
                    context.error(e.getMessage());
                    return;
                }
                context.success();
            }
        }
    }

    /**
     * Returns {base64, path} for the file at the resolved args[0], or the error "文件不存在" when it is
     * missing.
     */
    private void checkFileExist(final JSONArray args, final CallbackContext context) {
        if (args != null && args.length() != 0) {
            // A new single-thread executor is created per call so the file read stays off the
            // calling thread.
            ScheduledExecutorService threadExecutor = Executors.newScheduledThreadPool(1);
            threadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String filePath = args.optString(0);
                    String path = FileHandlePlugin.resolvePath(filePath);
                    // A rejected path skips the whole body, so JavaScript gets no callback in that
                    // case.
                    if (StringUtil.isNotEmpty(path))
                        try {
                            File file = new File(path);
                            if (file.exists()) {
                                byte[] bytes = FileUtil.readBytes(file);
                                JSONObject jsonObject = new JSONObject();
                                // The data-URL prefix always says image/jpeg, whatever the file's
                                // real content type.
                                jsonObject.put("base64", "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP));
                                jsonObject.put("path", path);
                                // Results are posted back to the UI thread before the callback is
                                // invoked.
                                cordova.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        context.success(jsonObject);
                                    }
                                });
                            } else {
                                cordova.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        context.error("文件不存在");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.getMessage();
                            LogUtil.log();
                            cordova.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    context.error(e.getMessage());
                                }
                            });
                        }
                }
            });
            // shutdown does not cancel the task already submitted; it lets that task finish and
            // then lets the thread end.
            threadExecutor.shutdown();
        }
    }

    /**
     * Requires exactly two args: args[0] is a source path that goes through resolvePath, and
     * args[1] is a destination used as given. On success it answers with the moved file as a
     * base64 data URL.
     */
    private void copyFile(final JSONArray args, final CallbackContext context) {
        if (args != null&&args.length()==2) {
            final String toFilePath = args.optString(1);
            // Only the source is confined to the package root; the destination string goes to
            // FileUtil.moveFile unchanged.
            final String fromFilePath = FileHandlePlugin.resolvePath(args.optString(0));
            if (StringUtil.isNotEmpty(toFilePath) && StringUtil.isNotEmpty(fromFilePath)) {
                // If either path is empty here, the method returns without any callback.
                ScheduledExecutorService threadExecutor = Executors.newScheduledThreadPool(1);
                threadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (StringUtil.isEmpty(fromFilePath) || StringUtil.isEmpty(toFilePath)) {
                                cordova.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        context.error("参数错误");
                                    }
                                });
                            } else {
                                // A destination with no separator is reported as "参数错误".
                                if (toFilePath.contains(File.separator)) {

                                    File file = null;
                                    if (fromFilePath.lastIndexOf(File.separator) == -1) {
                                        String primFileName = toFilePath.substring(0, toFilePath.lastIndexOf(File.separator));
                                        file = FileUtil.moveFile(toFilePath, primFileName, fromFilePath);
                                    } else {
                                        // Splits the source into directory and file name, e.g.
                                        // root + "/images/a.png" gives root + "/images" and
                                        // "a.png".
                                        String primFileName = fromFilePath.substring(0, fromFilePath.lastIndexOf(File.separator));
                                        String secondFileName = fromFilePath.substring(fromFilePath.lastIndexOf(File.separator) + 1);
                                        file = FileUtil.moveFile(toFilePath, primFileName, secondFileName);
                                    }
                                    // A null result from moveFile is reported as "文件移动失败".
                                    if (file != null) {
                                        // The file returned by moveFile is read back in full and
                                        // encoded as one unwrapped base64 line.
                                        byte[] bytes = FileUtil.readBytes(file);
                                        String base64String = Base64.encodeToString(bytes, Base64.NO_WRAP);
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("base64", "data:image/jpeg;base64," + base64String);
                                        cordova.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                context.success(jsonObject);
                                            }
                                        });
                                    } else {
                                        cordova.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                context.error("文件移动失败");
                                            }
                                        });
                                    }
                                }else {
                                    cordova.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            context.error("参数错误");
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, including a failed read or a JSON error, is reported
                            // with the same "文件移动失败" message.
                            cordova.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    context.error("文件移动失败");
                                }
                            });
                        }
                    }
                });
                threadExecutor.shutdown();
            }
        }
    }
    /**
     * Reads the file at the resolved args[0] as text and answers with the content string; empty
     * args give no callback.
     */
    private void readFile(final JSONArray args, final CallbackContext context) {
        if (args != null && args.length() != 0) {
            ScheduledExecutorService threadExecutor = Executors.newScheduledThreadPool(1);
            threadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String path = FileHandlePlugin.resolvePath(args.optString(0));
                        if (StringUtil.isEmpty(path)) {
                            // A rejected path is thrown as an IOException so it reaches the same
                            // catch and error callback as a failed read.
                            throw new IOException("文件不存在");
                        }
                        // Any IOException from FileUtil.readText reaches the catch below, which
                        // sends its message as the error.
                        final String content = FileUtil.readText(path);
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                context.success(content);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                context.error(e.getMessage());
                            }
                        });
                    }
                }
            });
            // As in checkFileExist, the submitted read still runs to completion after shutdown.
            threadExecutor.shutdown();
        }
    }

}
