/*
 * Holds what LibHttpConnection needs for one request: URL, method, params, headers, referer,
 * timeouts, an optional proxy, and a slot for the response Content-Type. A pluggable ParamEncoder
 * turns params into a query or form body; the default skips empty values. The constructor asks
 * LibNetworkUtil for a mobile APN proxy. The object is changed during a request: getStream
 * overwrites the URL on redirects and stores the response type.
 */
package com.sdk.libproject.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.sdk.libproject.util.LibStringUtil;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Http request with {@value LibHttpRequest#METHOD_GET}, {@value LibHttpRequest#METHOD_POST}
 * ,{@value LibHttpRequest#METHOD_PUT},{@value LibHttpRequest#METHOD_DELETE};
 *
 *
 */
public class LibHttpRequest {
    /**
     * Default encoding string of http request
     */
    public static final String DEFAULT_ENCODE = "UTF-8";

    /**
     * prepareConnection sends this as the Content-Type of every POST.
     */
    public static final String DEFAULT_URLENCODE = "application/x-www-form-urlencoded" +
            ";charset=" + DEFAULT_ENCODE;
    /**
     * Default user agent ,"IE8"
     */
    public static final String DEFAULT_USER_AGENT = "Mozilla/4.0 (compatible; MSIE 8.0; Windows"
            + " NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3"
            + ".0.30729; .NET4.0C; .NET4.0E)";

    /**
     * In milliseconds; prepareConnection passes these to setConnectTimeout and setReadTimeout
     * unless the setters change them.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 25000;

    public static final int DEFAULT_READ_TIMEOUT = 25000;

    /**
     * Produces the string used both as the GET query and as the POST/PUT body.
     */
    public static interface ParamEncoder {
        public String encodeParames(Map<String, String> params);
    }

    private static ParamEncoder DEFAULT_ENCODER = new ParamEncoder() {
        // Drops null or empty values, joins the rest as key=value&, then deletes the trailing '&'.
        // E.g. {a=1, b=, c=x y} gives a=1&c=x+y in the map's iteration order. If every value is
        // empty the result is "". Keys are not encoded.
        public String encodeParames(Map<String, String> params) {
            if (params == null)
                return null;
            StringBuilder sb = new StringBuilder();
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (LibStringUtil.isNullOrEmpty(value))
                    continue;
                sb.append(key).append("=").append(URLEncoder.encode(value)).append("&");
            }
            if (sb.length() > 1)
                sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
    };

    /**
     * Request method
     */
    public static final short METHOD_GET = 0, METHOD_POST = 1, METHOD_PUT = 2,
            METHOD_DELETE = 3;
    private String url, encode = DEFAULT_ENCODE;

    private short method;
    private int connectTimeOut = DEFAULT_CONNECT_TIMEOUT;
    private int readTimeOut = DEFAULT_READ_TIMEOUT;

    private String referer;

    private String urlEncode = DEFAULT_URLENCODE;
    private String userAgent = DEFAULT_USER_AGENT;
    /**
     * Starts empty; getStream fills it on a 200 response, and getContent treats "" as a non-text
     * type.
     */
    private String respContentType = "";
    private Map<String, String> params;
    private HashMap<String, String> headerParams;
    private Proxy proxy;
    private ParamEncoder paramEncoder = DEFAULT_ENCODER;

    /**
     * An APN proxy is taken only on a mobile network and at API level 16 or below.
     * prepareConnection ignores the proxy on newer levels.
     */
    public LibHttpRequest(Context context, String url, short method, Map<String, String> params) {
        // params may be null; GET then adds no query, and POST and PUT send no body.
        this.url = url;
        this.method = method;
        this.params = params;

        LibNetworkUtil networkUtil = LibNetworkUtil.getInstance(context);
        if (networkUtil.getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                InetSocketAddress addr = networkUtil.getAPNProxy();
                if (addr != null) proxy = new Proxy(Proxy.Type.HTTP, addr);
            }
        }
    }

    public String encodeParames() {
        // Delegates to whatever encoder setParamEncoder last installed; the default returns null
        // for a null map.
        return paramEncoder.encodeParames(params);
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public String getEncode() {
        return encode;
    }

    public HashMap<String, String> getHeaderParams() {
        return headerParams;
    }

    public short getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public String getReferer() {
        return referer;
    }

    public String getRespContentType() {
        return respContentType;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlEncode() {
        return urlEncode;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public void setHeaderParams(HashMap<String, String> headerParams) {
        this.headerParams = headerParams;
    }

    /**
     * A new encoder changes both the GET query and the POST body, but prepareConnection keeps the
     * form-urlencoded Content-Type.
     */
    public void setParamEncoder(ParamEncoder paramEncoder) {
        this.paramEncoder = paramEncoder;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setRespContentType(String respContentType) {
        this.respContentType = respContentType;
    }

    /**
     * getStream also calls this with a redirect's Location header.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlEncode(String urlEncode) {
        this.urlEncode = urlEncode;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

}
