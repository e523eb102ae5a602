/*
 * Keeps cookies in memory for the life of the process, grouped first by host:port and then by
 * path. setCookies parses a cookie header, takes out its Path (default "/") and merges the
 * remaining name/value pairs into the map for that host and path. getCookieHeader gathers the maps
 * of every stored path of the URL's host that appears in the URL and joins them as name=value;
 * text. Reads and writes of both maps lock on pathsByHost, and clear empties both under that lock.
 */
package com.fenvetix.core.http;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 *   Cookie管理
 *
 *   Cookie存储在内存中，保存整个应用活动期间
 */
public class CookieManager {

	private static CookieManager instance;

	/**
	 * Protected so a subclass can create one; getInstance keeps a single shared instance.
	 */
	protected CookieManager() {
        pathsByHost = new HashMap<String, List<String>>();
		cookiesByKey = new HashMap();
	}

    public static synchronized CookieManager getInstance() {

        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

	/**
	 * Maps a host:port key to the paths stored for that host, each listed once.
	 */
	private Map pathsByHost;
	/**
	 * Maps host:port plus path, e.g. "h:-1/", to the cookies stored under that path.
	 */
	private Map cookiesByKey;
	
	public final void setCookies(String url, String cookieValue){
		String hostKey = buildHostKey(url);
		if(hostKey.isEmpty()) return;
		
		Map cookies = parseCookieHeader(cookieValue);
		if(cookies.isEmpty()) return;
		
		// Path is removed so it is not sent back as a cookie; "Path" is checked before "path", and
		// only these two names are removed.
		String path = (String)cookies.remove("Path");
		if(path == null)
			path = (String)cookies.remove("path");
		if(path == null)
			path = "/";
		
		 synchronized(pathsByHost){
	            List paths = (List)pathsByHost.get(hostKey);
	            if(paths == null)
	            {
	                paths = new ArrayList();
	                pathsByHost.put(hostKey, paths);
	            }
	            // A path is listed once per host however often it is set.
	            if(!paths.contains(path))
	                paths.add(path);
	            String pathKey = (new StringBuilder(String.valueOf(hostKey))).append(path).toString();
	            Map cookiesUnderPath = (Map)cookiesByKey.get(pathKey);
	            if(cookiesUnderPath == null)
	            {
	                cookiesUnderPath = new HashMap();
	                cookiesByKey.put(pathKey, cookiesUnderPath);
	            }
	            // Later values replace earlier ones of the same name under this path; other names
	            // are kept.
	            cookiesUnderPath.putAll(cookies);
	        }
	}
	
	/**
	 * Builds a new map, so the caller can use it after the lock is released.
	 */
	private Map getCookiesForUrl(String url){
		Map cookies = new HashMap();
		
		String hostKey = buildHostKey(url);
		if(hostKey.isEmpty()) return cookies;
		
		synchronized(pathsByHost){     
            List paths = (List)pathsByHost.get(hostKey);
            if(paths == null || paths.isEmpty())
                return cookies;
            ArrayList matchedPaths = new ArrayList();
            Iterator iter = paths.iterator();
            do
            {
                if(!iter.hasNext())
                    break;
                String path = (String)iter.next();
                // A path matches when it appears anywhere in the URL string, e.g. "/a" matches a
                // URL containing "/a/b", and "/" matches any URL that has a slash.
                if(url.indexOf(path) >= 0)
                    matchedPaths.add(path);
            } while(true);
            // Longest path first, so putAll lets a shorter path's cookie overwrite a longer path's
            // cookie of the same name, e.g. x under "/" replaces x under "/a".
            Collections.sort(matchedPaths, new Comparator<String>() {

                public int compare(String p1, String p2)
                {
                    return p2.length() - p1.length();
                }
		
        	});
			for (Iterator iterator = matchedPaths.iterator(); iterator.hasNext();) {
				String path = (String) iterator.next();
				String pathKey = (new StringBuilder(String.valueOf(hostKey)))
						.append(path).toString();
				Map map = (Map) cookiesByKey.get(pathKey);
				if (map == null || map.isEmpty())
					continue;
				cookies.putAll(map);
			} 
		}
		return cookies;
	}
	
	/**
	 * Returns null when no cookie applies, else each pair followed by ';', e.g. "a=1;b=2;", in
	 * HashMap iteration order.
	 */
	public final String getCookieHeader(String url){
		String result = null;
	    Map<String, String> cookies = getCookiesForUrl(url);
	    if(!cookies.isEmpty())
	    {
	        Set<Map.Entry<String, String>> entries = cookies.entrySet();
	        StringBuffer buffer = new StringBuffer();
	        for(Iterator iterator = entries.iterator(); iterator.hasNext();)
	        {
	            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
	            buffer.append((String)entry.getKey()).append("=").append((String)entry.getValue()).append(";");
	        }

	        result = buffer.toString();
	    }
	    return result;
	}
	
	/**
	 * Both maps are emptied under the same lock readers take, so a reader never sees one cleared
	 * and the other not.
	 */
	public final void clear(){
		synchronized (pathsByHost) {
            pathsByHost.clear();
            cookiesByKey.clear();
        }
	}
	
	   /**
	    * Builds "host:port"; URI.getPort gives -1 when no port is written, so "h" alone gives
	    * "h:-1", and a URL that fails to parse gives ":".
	    */
	   private static String buildHostKey(String url)
	   {
	        String host = "";
	        String port = "";
	        try
	        {
	            URI urlRequest = new URI(url);
	            host = urlRequest.getHost();
	            port = String.valueOf(urlRequest.getPort());
	        }
	        catch(URISyntaxException e) { }
	        return String.format("%s:%s", new Object[] {
	            host, port
	        });
	    }

	    /**
	     * Splits on ';' and keeps only parts with '=' and a non-empty name.
	     */
	    private static Map parseCookieHeader(String input)
	    {
	        Map cookies = new HashMap();
	        if(input == null || input.length() == 0)
	            return cookies;
	        
	        for (String s : input.split(";")) {
        		if(s == null || s.length() == 0)
        			continue;
        		// Everything after the first '=' is kept as the value, so a value may contain '='.
        		// Spaces around the whole pair are dropped.
        		String[] split = s.trim().split("=", 2);
        		if(split == null || split.length < 2 || split[0] == null || split[0].length() == 0)
        			continue;
        		cookies.put(split[0], split[1]);
			}
	        return cookies;
	    }
}
