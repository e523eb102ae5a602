/*
 * Reads and writes cached HTTP response bodies in a file cache directory named "response",
 * governed by a cache rule looked up by the request's rule key. readCache finds the rule in the
 * "cacherule" config, builds a key from the URL and selected request params, loads the stored body
 * and judges from the rule's update mode whether it is expired. writeCache stores the handler's
 * response bytes under that same rule and key, so it does nothing unless a readCache call found a
 * rule first. The expired flag and cacheInfo are set during a read and exposed through their
 * getters.
 */
package com.fenvetix.core.http;

import android.text.TextUtils;

import com.fenvetix.core.cache.CacheKey;
import com.fenvetix.core.cache.CacheRule;
import com.fenvetix.core.cache.ExpireDate;
import com.fenvetix.core.cache.FileCache;
import com.fenvetix.core.fileupgrade.ConfigEntity;
import com.fenvetix.core.fileupgrade.FileUpgradeExternalInvoke;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP缓存处理
 */
public class HttpCache {

    /** 请求 */
    private HttpRequest request;

    /** 缓存读取后是否过期 */
    private boolean expired = false;

    /** 请求回调 */
    private HttpResponseHandler handler;

    /** 使用缓存规则的关键字 */
    private String ruleKey;

    /** URL */
    private String url;

    /** 缓存规则信息 */
    private CacheRule cacheRule;

    /** 缓存标识 */
    private CacheKey cacheKey;

    /**
     * Set from the cache only when a cached body is returned.
     */
    private String cacheInfo;
    
    
    public final String getCacheInfo() {
		return cacheInfo;
	}

	/**
	 * Stays false until a cached entry is found; then it holds the verdict of the latest read.
	 */
	public final boolean isExpired() {
		return expired;
	}

	public HttpCache(HttpRequest httpRequest) {
        this.bindRequest(httpRequest);
    }

    /**
     * Copies the URL, handler and rule key when constructed; later changes to the request are not
     * seen here.
     */
    private void bindRequest(HttpRequest httpRequest) {
        request = httpRequest;
        handler = httpRequest.getResponseHandler();
        url = httpRequest.getUrl();
        ruleKey = httpRequest.getCacheRuleKey();
    }

    /**
     * 读取缓存
     *
     * @param cacheRuleKey 缓存规则键值
     */
    public final byte[] readCache(String cacheRuleKey) {
        // The argument only gates the lookup; the rule itself is found with ruleKey taken from the
        // request.
        byte[] body = null;
        if (!StringUtil.isEmpty(cacheRuleKey)) {
        	 // Storing cacheRule and cacheKey here is what lets writeCache run later.
        	 cacheRule = findCacheRule();

             if (cacheRule != null) {
                 // 设置cacheKey
                 cacheKey = buildCacheKey();
                 body = readCachedBody();
             }
        }
        return body;
    }

    /**
     * 缓存写入
     */
    protected final void writeCache() {

    	// Both are set only by a readCache call that found a rule.
    	if (cacheRule != null && cacheKey != null) {

    		byte[] cacheBody = handler.getResponseBytes();
    		// 这里执行数据缓存 - 请在这里修改为使用你们的缓存机制

    		 request.getContext().getApplicationContext();
    		 FileCache cache = new FileCache();
    		 cache.setDirectory("response");
    		 // EveryTime and ByVersion store the rule's version, ByDate and ByVersionAndDate parse
    		 // the rule's expire time, and any other mode, such as Never, is stored with the
    		 // version.
    		 switch (cacheRule.updateMode) {
             case CacheUpdateModeEveryTime:
             case CacheUpdateModeByVersion:
                 cache.writeWithVersion(cacheKey, cacheRule.getVersion(), cacheBody);
                 break;

             case CacheUpdateModeByDate:
                 ExpireDate date = ExpireDate.parse(cacheRule.getExpireTime());
                 cache.writeWithExpireDate(cacheKey, date, cacheBody);
                 break;

             case CacheUpdateModeByVersionAndDate:
                 ExpireDate dateTime = ExpireDate.parse(cacheRule.getExpireTime());
                 cache.writeWithExpireDateAndVersion(cacheKey, dateTime, cacheRule.getVersion(), cacheBody);
                 break;
    		 default:
    			 cache.writeWithVersion(cacheKey, cacheRule.getVersion(), cacheBody);
    			 break;
            }
    	}
    }

    private byte[] readCachedBody() {
    	
    	byte[] body = null;
        request.getContext().getApplicationContext();
        FileCache cache = new FileCache();
        cache.setDirectory("response");
        // A null stream means no entry: body stays null and expired keeps its earlier value.
        InputStream is = cache.read(cacheKey);

        if (is != null) {
            // 判断是否过期，没过期或允许使用过期缓存时加载得到的数据
            expired = false;
            // Never is fresh and EveryTime stale on every read; the other modes ask the cache
            // about the stored version, date or both, and an unlisted mode leaves expired false.
            switch (cacheRule.updateMode) {
                case CacheUpdateModeNever:
                    expired = false;
                    break;

                case CacheUpdateModeEveryTime:
                    expired = true;
                    break;

                case CacheUpdateModeByVersion:
                    expired = cache.isVersionExpired(cacheKey, cacheRule.getVersion());
                    break;

                case CacheUpdateModeByDate:
                    expired = cache.isDateExpired(cacheKey);
                    break;

                case CacheUpdateModeByVersionAndDate:
                    expired = cache.isVersionAndDateExpired(cacheKey, cacheRule.getVersion());
                    break;
            }
            // A stale body is still returned when the rule allows expired cache, and the caller
            // can tell from isExpired.
            if (!expired) {
            	cacheInfo = cache.getInfo(cacheKey);
                body = readStream(is);
            } else if (cacheRule.allowExpiredCache()) {
                cacheInfo = cache.getInfo(cacheKey);
                body = readStream(is);
            }
        }
        return body;
      }

    /**
     * The buffer is sized from available() and filled by one read; an IOException from available
     * gives an empty array, and one from read leaves the buffer's zeros in place.
     */
    private static byte[] readStream(InputStream inputStream) {
        int len = 0;
        try {
            len = inputStream.available();
        } catch (IOException e) {
        }
        byte[] data = new byte[len];
        try {
            inputStream.read(data);
        } catch (IOException e) {
        }
        return data;
    }

    /**
     * The key is the URL plus each listed param whose value is a non-empty String, each followed
     * by '.', in rule order, e.g. keys [city, day] with city=sh and day=1 give "sh.1."; other
     * values are skipped.
     */
    private CacheKey buildCacheKey() {
        List cacheKeys = cacheRule.getKeyParams();
        HttpRequestParams params = request.getParams();
        StringBuilder sb = new StringBuilder();

        if (cacheKeys != null) {
            if (cacheKeys.size() > 0) {
                String key;
                for (Iterator iterator = cacheKeys.iterator(); iterator.hasNext(); ) {
                    key = (String) iterator.next();
                    Object obj = params.get(key);
                    if (obj != null && !"".equals(obj)) {
                        if (obj instanceof String) {
                            sb.append((String) obj);
                            sb.append(".");
                        }
                    }
                }
            }
        }
        return CacheKey.create(url, sb.toString());
    }

    /**
     * 寻找缓存规则
     */
    private CacheRule findCacheRule() {
        // Without a rule key no rule is found, so nothing is read from or written to the cache.
        boolean findCacheRule = StringUtil.isNotEmpty(ruleKey);
        CacheRule cacheRule = null;
        try {
            if (findCacheRule) {
                JSONObject object = getCacheConfig("cacherule");
                if(object != null)
                {
                    // getJSONObject throws when "rules" is missing, which the catch turns into a
                    // null rule; optJSONObject gives null for an unknown rule key.
                    object = object.getJSONObject("rules");
                    JSONObject jsonObject = object.optJSONObject(ruleKey);
                    cacheRule = CacheRule.fromJson(jsonObject);
                }
            }
        } catch (Exception e) {
        	
        }
        return cacheRule;
    }
    
    /**
     * 读取缓存规则配置
     */
    private synchronized JSONObject getCacheConfig(String tag) {
        // Returns null for an empty tag, an empty object when nothing is stored or the text fails
        // to parse, and otherwise the parsed config.
        JSONObject localJSONObject = null;
        if (!TextUtils.isEmpty(tag)) {

            // 获取原始本地配置信息缓存
        	String localJSONString = FileUpgradeExternalInvoke.getInstance((ConfigEntity) null).readConfig(tag);

            if (localJSONString != null) {
                try {
                    localJSONObject = new JSONObject(localJSONString);
                } catch (JSONException e) {
                	e.getMessage();
                	LogUtil.log();
                    localJSONObject = new JSONObject();
                }
            } else {
                localJSONObject = new JSONObject();
            }
        }

        return localJSONObject;
    }
}
