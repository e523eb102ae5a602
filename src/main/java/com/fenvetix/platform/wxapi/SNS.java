/*
 * Collects share content through chained setters into one parameter map, then hands that map to
 * ShareSDK for one platform. A caller sets a platform name and content, optionally a callback, and
 * then calls share(). share() looks the platform up, checks ShareCore.canShare unless forcing, and
 * passes it to dispatch(). dispatch() picks a share type from the content present, stores it as
 * "shareType", attaches the callback and calls ShareCore.share. The map, the force flag and the
 * SSO flag belong to the instance and are never cleared, so values from earlier calls carry into
 * later shares on the same object.
 */
package com.fenvetix.platform.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SNS implements PlatformActionListener {
	/**
	 * Raw map keyed by the strings the setters use ("platform", "title", "imageUrl" and so on);
	 * dispatch() later adds "shareType" to this same map.
	 */
	private final HashMap shareParams = new HashMap();
	private boolean forceShare;
	private boolean ssoEnabled;
	private ShareCallback callback;

	public SNS(Context context) {
		// ShareSDK is initialised on every construction, before share() does any platform lookup.
		ShareSDK.initSDK(context);
	}

	public final void share() {
		// Without a "platform" entry share() does nothing, and no error or callback is raised.
		if (shareParams.containsKey("platform")) {
			String platform = String.valueOf(shareParams.get("platform"));
			Platform pf = ShareSDK.getPlatform(platform);

			// forceShare skips the ShareCore.canShare check; once set it stays on for this
			// instance.
			if (forceShare || ShareCore.canShare(platform)) {
				// Single-entry map in the platform-to-params shape that dispatch() expects; the
				// value is the live shareParams map itself.
				HashMap platforms = new HashMap();
				platforms.put(pf, shareParams);
				dispatch(platforms);
			}
		}
	}

	public final SNS setForceShare() {
		forceShare = true;
		return this;
	}

	public final SNS setCallback(ShareCallback callback) {
		this.callback = callback;
		return this;
	}

	public final SNS setTitle(String title) {
		shareParams.put("title", title);
		return this;
	}

	public final SNS setText(String text) {
		shareParams.put("text", text);
		return this;
	}

	public final SNS setImagePath(String imagePath) {
		// A null or empty path is ignored, so any earlier path stays in the map; setImageUrl below
		// behaves the same way.
		if (!TextUtils.isEmpty(imagePath)) {
			shareParams.put("imagePath", imagePath);
		}
		return this;
	}

	public final SNS setImageUrl(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			shareParams.put("imageUrl", imageUrl);
		}
		return this;
	}

	public final SNS setUrl(String url) {
		shareParams.put("url", url);
		return this;
	}

	public final SNS setPlatform(String platform) {
		shareParams.put("platform", platform);
		return this;
	}

	public final SNS setSsoEnabled() {
		ssoEnabled = true;
		return this;
	}

	public final SNS setViewToShare(Bitmap bm) {
		shareParams.put("viewToShare", bm);
		return this;
	}

	private void dispatch(HashMap platforms) {
		for (Map.Entry its : (Set<Map.Entry>) platforms.entrySet()) {
			final Platform platform = (Platform) its.getKey();
			// Applies the instance-wide SSO flag to the platform before sharing.
			platform.SSOSetting(ssoEnabled);
			
			final HashMap params = (HashMap) its.getValue();

			// Pick the share type from the content that is available
			int shareType = Platform.SHARE_TEXT;
			String imagePath = String.valueOf(params.get("imagePath"));

			// The checks run in this order: an existing local image file, then a non-recycled
			// bitmap, then a non-empty image URL; with none of these the type stays SHARE_TEXT.
			// For example, an existing "a.gif" file gives SHARE_EMOJI, while a PNG file with a
			// non-empty "url" gives SHARE_WEBPAGE, or SHARE_MUSIC if "musicUrl" is also non-empty.
			if (imagePath != null && new File(imagePath).exists()) {
				if (imagePath.endsWith(".gif")) {
					shareType = Platform.SHARE_EMOJI;
				} else if (params.containsKey("url") && !TextUtils.isEmpty(params.get("url").toString())) {
					if (params.containsKey("musicUrl") && !TextUtils.isEmpty(params.get("musicUrl").toString())) {
						shareType = Platform.SHARE_MUSIC;
					} else {
						shareType = Platform.SHARE_WEBPAGE;
					}
				} else {
					shareType = Platform.SHARE_IMAGE;
				}
			} else {
				Bitmap viewToShare = (Bitmap) params.get("viewToShare");
				if (viewToShare != null && !viewToShare.isRecycled()) {
					if (params.containsKey("url") && !TextUtils.isEmpty(params.get("url").toString())) {
						if (params.containsKey("musicUrl") && !TextUtils.isEmpty(params.get("musicUrl").toString())) {
							shareType = Platform.SHARE_MUSIC;
						} else {
							shareType = Platform.SHARE_WEBPAGE;
						}
					} else {
						shareType = Platform.SHARE_IMAGE;
					}
				} else {
					Object imageUrl = params.get("imageUrl");
					if (imageUrl != null && !TextUtils.isEmpty(String.valueOf(imageUrl))) {
						if (String.valueOf(imageUrl).endsWith(".gif")) {
							shareType = Platform.SHARE_EMOJI;
						} else if (params.containsKey("url") && !TextUtils.isEmpty(params.get("url").toString())) {
							if (params.containsKey("musicUrl") && !TextUtils.isEmpty(params.get("musicUrl").toString())) {
								shareType = Platform.SHARE_MUSIC;
							} else {
								shareType = Platform.SHARE_WEBPAGE;
							}
						} else {
							shareType = Platform.SHARE_IMAGE;
						}
					}
				}
			}

			// Written into the shared map, so ShareCore receives the chosen type together with the
			// content.
			params.put("shareType", shareType);
			if (callback != null) {
				// When no callback is set, no listener is attached here.
				platform.setPlatformActionListener(callback);
			}
			new ShareCore().share(platform, params);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap res) {
		// Forwards only when a callback is set; onError and onCancel below do the same.
		if (callback != null) {
			callback.onComplete(platform, action, res);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (callback != null) {
			callback.onError(platform, action, t);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (callback != null) {
			callback.onCancel(platform, action);
		}
	}

	/**
	 * Listener with empty callbacks; subclasses override what they need.
	 */
	public static class ShareCallback implements PlatformActionListener {

		@Override
		public void onComplete(Platform platform, int action, HashMap res) {
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}

	}
}
