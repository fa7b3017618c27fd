/*
 * Sends HTTP requests described by LibHttpRequest over HttpURLConnection and turns the responses
 * into streams, byte arrays, text or saved files. prepareConnection opens a connection for the
 * request's method, sets headers and timeouts, writes any form body through writeOutputStream and
 * then reads the status code. getStream builds on it: it follows 301/302 by rewriting the
 * request's URL and unwraps gzip bodies. getByteArray and getContent read that stream in turn, and
 * downloadFile passes the connection to saveToFile. getResultContentWithMultiFormData is a
 * separate multipart POST path that writes text fields and one file between boundary lines. The
 * interceptor and the boundary are static, so every instance shares them.
 */
package com.sdk.libproject.net;

import android.os.Build;
import android.text.TextUtils;

import com.sdk.libproject.util.LibIOUtils;
import com.sdk.libproject.util.LibLogUtil;
import com.sdk.libproject.util.LibStringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Encapsulate the HttpURLConnection class
 */
public class LibHttpConnection {
    private static final String TAG = "AndroidHttpConnection";
    /**
     * Static, so one interceptor serves every instance; setRequestInterceptor assigns it and
     * writeOutputStream consults it before writing a body.
     */
    private static RequestInterceptor mRequestInterceptor;
    /**
     * Returned by getByteArray for a null stream, an empty body and every caught failure, so that
     * method never returns null.
     */
    private static final byte[] EMPTY_ARRAY_LIST = new byte[0];
    public static final String CHARSET_UTF8 = "UTF-8";
    // HTTP 请求的边界标识
    private static String BOUNDARY = UUID.randomUUID().toString();
    private static String PREFIX = "--";// 表明开头的前缀
    private static String LINEND = "\r\n";// 换行符
    private static String MULTIPART_FORM_DATA = "multipart/form-data";// 内容类型
    /**
     * 支持的文件格式
     *
     */
    private static String SUPPORT_FORMAT = "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, " +
            "application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, application/x-quickviewplus, */*";

    public static interface RequestInterceptor {
        public abstract boolean onBeforeRead(HttpURLConnection connection) throws IOException;

        /**
         * Receives the connection and the encoded parameter string before any body bytes are sent;
         * returning true means the interceptor has dealt with the body itself.
         */
        public abstract boolean onBeforeWrite(HttpURLConnection connection, String content) throws IOException;
    }


    /**
     * 添加表单字段值
     */
    private void addFormField(HashMap<String, String> values, DataOutputStream outStream) throws IOException {
        // All text parts are built in one buffer and written once. Each part is a boundary line,
        // disposition, type and transfer-encoding headers, a blank line, then the value, each
        // ended by CRLF. An empty map writes nothing, and a null map throws NullPointerException
        // at entrySet.
        StringBuilder sbTemp = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            sbTemp.append(PREFIX).append(BOUNDARY).append(LINEND);
            sbTemp.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINEND);
            sbTemp.append("Content-Type: text/plain; charset=").append(CHARSET_UTF8).append(LINEND);
            sbTemp.append("Content-Transfer-Encoding: 8bit").append(LINEND);
            sbTemp.append(LINEND);
            sbTemp.append(entry.getValue());
            sbTemp.append(LINEND);
        }
        // Encoding as UTF-8 matches the charset announced in each part's Content-Type header.
        outStream.write(sbTemp.toString().getBytes(CHARSET_UTF8));
    }

    /**
     * 添加图片内容
     */
    private void addImageContent(String filePropName, String filePath, DataOutputStream dos) throws IOException {
        // File.length() is 0 for a missing or empty file, so in both cases the whole part,
        // boundary line included, is skipped and the request carries only the text fields.
        File file = new File(filePath);
        LibLogUtil.v(TAG, "--------> file length = " + file.length());
        if (file.length() > 0) {
            StringBuilder imgTemp = new StringBuilder();
            imgTemp.append(PREFIX).append(BOUNDARY).append(LINEND);
            // Only the last path element goes into filename, e.g. /sdcard/a/b.jpg is sent as
            // b.jpg.
            imgTemp.append("Content-Disposition: form-data; name=\"").append(filePropName).append("\"; filename=\"").append(file.getName()).append("\"")
                    .append(LINEND);
            imgTemp.append("Content-Type: application/octet-stream; charset=").append(CHARSET_UTF8).append(LINEND);
            imgTemp.append(LINEND);
            dos.write(imgTemp.toString().getBytes(CHARSET_UTF8));
            // Copies the file into the request in 1024-byte chunks; the finally closes the file
            // even when a write to the connection fails.
            InputStream is = new FileInputStream(filePath);
            byte[] bytes = new byte[1024];
            int len;
            try {
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
            } finally {
                is.close();
            }
            // The trailing CRLF ends the binary part so the next boundary line starts on its own
            // line.
            dos.writeBytes(LINEND);
        }
    }

    /**
     * Joins entries as key=value with '&', leaving out '=' for a null value, so {a=1, b=null}
     * gives a=1&b. Values go through the one-argument URLEncoder.encode, which uses the platform
     * default charset; keys are appended unencoded. Returns null for a null map and an empty
     * string for an empty one.
     */
    private String urlEncode(Map<String, String> parameters) {
        if (parameters == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (String key : parameters.keySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(key);
            String value = parameters.get(key);
            if (value != null) {
                result.append("=");
                result.append(URLEncoder.encode(value));
            }
        }
        return result.toString();
    }

    /**
     * Download file with the give http request.
     *
     * @param request The request to send.
     * @param file    The file to save.
     * @return True if the file has downloaded, else false;
     */
    public boolean downloadFile(LibHttpRequest request, File file) {
        HttpURLConnection conn = null;
        byte[] buffer = new byte[8192];
        try {
            // prepareConnection has already sent the request and read the status, so saveToFile
            // only checks the code and copies the body. The result is false for a null connection,
            // a non-200 status, a length mismatch or any IOException.
            conn = prepareConnection(request);
            return saveToFile(conn, file);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // After an IOException the error body is read to the end and closed. Its content is
            // discarded, and any failure while doing so is ignored.
            if (conn != null) {
                try {
                    InputStream es = conn.getErrorStream();
                    if (es != null) {
                        while (es.read(buffer) > 0) {
                            ;
                        }
                        es.close();
                    }
                } catch (IOException ex) {
                }
            }
        }
        return false;
    }

    /**
     * Get the response of the request as a byte array.
     *
     * @param request
     * @return
     */
    public byte[] getByteArray(LibHttpRequest request) {
        // Reads the whole stream from getStream into memory. getStream also stores the response
        // Content-Type on the request, which getContent reads next. A null stream, an empty body
        // and every caught exception all give the shared empty array, so a caller cannot tell a
        // failure from an empty 200 response.
        InputStream is = null;
        try {
            is = getStream(request);
            if (is == null) return EMPTY_ARRAY_LIST;
            byte[] result = LibIOUtils.toByteArray(is);
            is.close();
            if (result.length == 0)
                return EMPTY_ARRAY_LIST;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
        return EMPTY_ARRAY_LIST;
    }

    /**
     * Get the response of the request as a string content. Encoding of the result is to be
     * auto detected.
     *
     * @param request
     * @return
     */
    public String getContent(LibHttpRequest request) {
        // Returns an empty string for an empty body, and for any content type without "text" or
        // "json", including null and the request's initial "". Otherwise a charset in the header
        // wins; failing that, the bytes are decoded as UTF-8 and, for HTML or XML, decoded again
        // if the body declares its own charset.
        String content = "";
        byte[] arrays = getByteArray(request);
        if (arrays == null || arrays.length == 0) {
            content = "";
        } else {
            String contentType = request.getRespContentType();
            if (contentType == null || !(contentType.contains("text") || contentType.contains("json"))) {
                content = "";
            } else {
                try {
                    content = "";
                    // The pattern takes the run of word characters and hyphens right after
                    // charset=, e.g. utf-8 from "text/plain; charset=utf-8".
                    String charset = LibStringUtil.findString("(?<=charset=)[\\w-]+", contentType);
                    if (!LibStringUtil.isNullOrEmpty(charset)) {
                        content = new String(arrays, charset);
                    } else {
                        content = new String(arrays, CHARSET_UTF8);
                        if (contentType.contains("html")) {
                            // Looks inside the UTF-8 text for a meta tag such as <meta
                            // charset=ISO-8859-1>; the lookbehind below then extracts ISO-8859-1
                            // from that tag.
                            String contentCharset = LibStringUtil.findString("<meta[^>]*?charset=[a-zA-Z0-9-]+", content);
                            if (!LibStringUtil.isNullOrEmpty(contentCharset)) {
                                charset = LibStringUtil.findString("(?<=charset=)[\\w-]+", contentCharset);
                                if (!LibStringUtil.isNullOrEmpty(charset)) {
                                    // Decodes the body's own bytes again with the declared charset.
                                    content = new String(arrays, charset);
                                }
                            }
                        } else if (contentType.contains("xml")) {
                            // Matches a double-quoted XML declaration, e.g. ISO-8859-1 from
                            // encoding="ISO-8859-1"; a single-quoted encoding does not match, and
                            // the UTF-8 text is kept.
                            charset = LibStringUtil.findString("(?<=encoding=\")[\\w-]+", content);
                            if (!LibStringUtil.isNullOrEmpty(charset)) {
                                content = new String(arrays, charset);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An unknown charset name throws UnsupportedEncodingException. If the header
                    // charset failed, content stays ""; if a body-declared charset failed, the
                    // UTF-8 decoding is kept.
                    e.printStackTrace();
                }
            }
            LibLogUtil.d(TAG, "Response content-- \n" + content);
        }
        return content;
    }

    /**
     * 得到服务器端的返回数据
     *
     * @param url            服务器地址
     * @param textParam      表单内容
     * @param fileInputName  文件字段名
     * @param upLoadFilePath 文件路径
     * @param cookie         cookie
     * @return 返回数据
     */
    public String getResultContentWithMultiFormData(String url, HashMap<String, String> textParam, String fileInputName, String upLoadFilePath, String cookie) {
        // Opens its own POST connection rather than using prepareConnection, so no LibHttpRequest
        // timeouts, proxy, user agent or interceptor apply. Returns the body on 200 and null on
        // any other status, an empty body or an I/O error. readLine drops line breaks, so a
        // multi-line reply comes back joined into one line.
        String result;
        LibLogUtil.d(TAG, "-------->url:\n" + url);
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        try {
            URL requestUrl = new URL(url);
            // 打开这个连接
            conn = (HttpURLConnection) requestUrl.openConnection();
            // 允许输入
            conn.setDoInput(true);
            // 允许输出
            conn.setDoOutput(true);
            // 不使用缓存
            conn.setUseCaches(false);
            // 使用Post方式
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charset", CHARSET_UTF8);
            conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);
            conn.setRequestProperty("Accept", SUPPORT_FORMAT);
            // When the URL contains one of these literal addresses, a Host header naming another
            // host is added; other URLs keep the default Host.
            if (url.contains("203.0.113.10")) {
                conn.addRequestProperty("Host", "user.service-host.example");
            }
            if (url.contains("10.2.26.147") || url.contains("10.2.26.185")) {
                conn.addRequestProperty("Host", "testbbs.service-host.example");
            }
            // cookie
            if (!TextUtils.isEmpty(cookie)) {
                conn.addRequestProperty("Cookie", cookie);
            }

            // All request properties must be set before connect(); HttpURLConnection rejects
            // changes to them once connected.
            conn.connect();
            outStream = new DataOutputStream(conn.getOutputStream());
            // 添加表单内容
            this.addFormField(textParam, outStream);

            /**
             * 当文件不为空，把文件包装并且上传
             */
            if (!TextUtils.isEmpty(upLoadFilePath)) {
                this.addImageContent(fileInputName, upLoadFilePath, outStream);
            }

            // 写上结尾标识
            outStream.writeBytes(PREFIX + BOUNDARY + PREFIX + LINEND);
            outStream.flush();

            // getResponseCode completes the exchange and blocks until the status line arrives.
            int res = conn.getResponseCode();
            LibLogUtil.d(TAG, "-- response code =" + res);
            if (res == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                // InputStreamReader without a charset decodes with the platform default, not the
                // UTF-8 named in the request headers.
                InputStreamReader isr = new InputStreamReader(input);
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                result = sb.toString();
                LibLogUtil.d(TAG, "Response content:\n" + result);
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
            } else {
                return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // 关闭输出
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The finally block runs on every return path, so the connection is disconnected even
            // after the body has been read into result.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Get the response of the give request as InputStream.
     * Don't forget to close the InputStream manually.
     *
     * @param request
     * @return
     */
    public InputStream getStream(LibHttpRequest request) {
        // Returns an open stream only for 200. Any other status gives null, including rc left at 0
        // when prepareConnection throws an IOException. On a 301 or 302 it writes the Location
        // header into the request and calls itself, so the caller's request then holds the new
        // URL.
        HttpURLConnection conn = null;
        /**
         * Get response code
         */
        int rc = 0;
        try {
            conn = prepareConnection(request);
            rc = conn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }

        /**
         * Redirect check
         */
        if (rc == HttpURLConnection.HTTP_OK) {
            // The Content-Type is stored on the request before the body is read so that getContent
            // can choose a charset. Only a Content-Encoding of exactly "gzip" is unwrapped, so
            // callers read plain bytes.
            try {
                /**
                 * Save response type of this request
                 */
                request.setRespContentType(conn.getContentType());
                // check for compression
                String contentEncoding = conn.getContentEncoding();
                InputStream is = null;
                if (!LibStringUtil
                        .isNullOrEmpty(contentEncoding) && contentEncoding.equals("gzip")) {
                    is = new GZIPInputStream(conn.getInputStream());
                } else {
                    is = conn.getInputStream();
                }
                if (is != null) {
                    return is;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (conn != null) {
                    // readErrorStream reads and closes the error body; its text is discarded here.
                    readErrorStream(conn);
                }
            } catch (Error e) {
                // Errors such as OutOfMemoryError from this block are logged instead of thrown,
                // and null is returned.
                e.printStackTrace();
            }
            return null;
        } else if (rc == HttpURLConnection.HTTP_MOVED_TEMP || rc == HttpURLConnection.HTTP_MOVED_PERM) {
            if (request != null) {
                request.setUrl(conn.getHeaderField("location"));
                return getStream(request);
            } else
                return null;
        }
        return null;
    }

    /**
     * 在设置请求头以及请求正文之前初始化
     *
     * @param request
     * @return
     */
    public HttpURLConnection prepareConnection(LibHttpRequest request) throws IOException {
        // Opening the connection here also sends the request. For GET, params go into the query
        // string; for POST and PUT they go into the body; DELETE sends none. The getResponseCode
        // call at the end completes the exchange, so callers get a connection whose status and
        // headers are already available. Returns null only when setRequestMethod throws
        // ProtocolException; an unknown method throws IllegalArgumentException.
        HttpURLConnection conn = null;
        String params = null;
        URL url;
        Proxy proxy = null;
        // The request's proxy is used only on API level 16 and below; on newer levels it is
        // ignored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            proxy = request.getProxy();
        }
        try {
            switch (request.getMethod()) {
                case LibHttpRequest.METHOD_GET:
                    // A non-null map is encoded into the query, e.g. {q=a b} appends ?q=a+b; an
                    // empty map leaves a bare "?".
                    if (request.getParams() != null) {
                        url = new URL(request.getUrl() + "?" + request.encodeParames());
                    } else {
                        url = new URL(request.getUrl());
                    }
                    if (proxy == null) conn = (HttpURLConnection) url.openConnection();
                    else conn = (HttpURLConnection) url.openConnection(proxy);
                    conn.setRequestMethod("GET");
                    break;
                case LibHttpRequest.METHOD_POST:
                    if (proxy == null) {
                        url = new URL(request.getUrl());
                        conn = (HttpURLConnection) url.openConnection();
                    } else {
                        url = new URL(request.getUrl());
                        conn = (HttpURLConnection) url.openConnection(proxy);
                    }
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Every POST body is labelled form-urlencoded UTF-8, even when a custom
                    // ParamEncoder is installed on the request. PUT gets no Content-Type here.
                    conn.setRequestProperty("Content-Type", LibHttpRequest.DEFAULT_URLENCODE);
                    break;
                case LibHttpRequest.METHOD_PUT:
                    if (proxy == null) {
                        url = new URL(request.getUrl());
                        conn = (HttpURLConnection) url.openConnection();
                    } else {
                        url = new URL(request.getUrl());
                        conn = (HttpURLConnection) url.openConnection(proxy);
                    }
                    conn.setRequestMethod("PUT");
                    conn.setDoOutput(true);
                    break;
                case LibHttpRequest.METHOD_DELETE:
                    if (proxy == null) {
                        url = new URL(request.getUrl());
                        conn = (HttpURLConnection) url.openConnection();
                    } else {
                        url = new URL(request.getUrl());
                        conn = (HttpURLConnection) url.openConnection(proxy);
                    }
                    conn.setRequestMethod("DELETE");
                    break;
                default:
                    throw new IllegalArgumentException("Unknown HTTP method");
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            return null;
        }

        /**
         * Initial the connection instance
         */
        if (conn != null) {
            LibLogUtil.d(TAG, "\n\n-- url:" + conn.getRequestMethod() + "\n" + conn.getURL());
            conn.setRequestProperty("User-Agent", LibHttpRequest.DEFAULT_USER_AGENT);
            conn.setConnectTimeout(request.getConnectTimeOut());
            conn.setReadTimeout(request.getReadTimeOut());
            conn.setInstanceFollowRedirects(true);
            // setFollowRedirects is static and changes the default for every HttpURLConnection
            // created afterwards in the process.
            HttpURLConnection.setFollowRedirects(true);
            HashMap<String, String> headerParams = request.getHeaderParams();
            LibLogUtil.d(TAG, "-- Request head");
            if (headerParams != null) {
                // addRequestProperty appends a value, so a key set earlier, such as Content-Type,
                // ends up with two values.
                for (String key : headerParams.keySet()) {
                    String value = headerParams.get(key);
                    conn.addRequestProperty(key, value);
                    LibLogUtil.d(TAG, "--------> " + key + " : " + value);
                }
            }
            if (!LibStringUtil.isNullOrEmpty(request.getReferer())) {
                conn.addRequestProperty("referer", request.getReferer());
            }

            // Only POST and PUT set doOutput, and a null or empty params map writes no body.
            if (conn.getDoOutput() && request.getParams() != null && !request.getParams().isEmpty()) {
                params = request.encodeParames();
                writeOutputStream(conn, params);
            }
            LibLogUtil.d(TAG, "-- Request content：\n" + params);
            // Besides logging, this getResponseCode call completes the request after the body
            // above is written; the loop below only logs the response headers.
            LibLogUtil.d(TAG, "-- responseCode = " + conn.getResponseCode() + "\n");
            Map<String, List<String>> map = conn.getHeaderFields();
            if (map != null && map.size() > 0) {
                for (String keys : map.keySet()) {
                    List<String> list = conn.getHeaderFields().get(keys);
                    for (String values : list) {
                        LibLogUtil.d(TAG, "--------> " + keys + " : " + values);
                    }
                }
            }
            return conn;
        } else {
            return null;
        }
    }

    /**
     * Returns the error body as text, null when the connection has no error stream, and "" if
     * reading fails; the stream is closed whenever it exists.
     */
    protected String readErrorStream(HttpURLConnection conn) {
        String content = null;
        InputStream errorStream = conn.getErrorStream();
        if (errorStream != null) {
            try {
                content = "";
                content = LibIOUtils.toString(errorStream);
            } catch (IOException ioe) {
            } finally {
                if (errorStream != null) {
                    try {
                        errorStream.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }
        return content;
    }

    /**
     * Copies the body only for status 200, creating missing parent directories first. Success
     * means the copied byte count equals Content-Length, or, when the length is unknown (-1), that
     * at least one byte arrived.
     */
    public boolean saveToFile(HttpURLConnection conn, File file) throws IOException {
        if (file == null || conn == null) {
            return false;
        }
        int rc = conn.getResponseCode();
        if (rc == HttpURLConnection.HTTP_OK) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            long expectLength = conn.getContentLength();
            InputStream is = conn.getInputStream();
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                int readSize = LibIOUtils.copy(is, bos);
                bos.flush();
                // E.g. Content-Length 500 with 480 bytes copied returns false, while the 480 bytes
                // remain in the file.
                return expectLength == -1 && readSize > 0 || readSize == expectLength;
            } finally {
                if (bos != null)
                    bos.close();
                if (is != null)
                    is.close();
            }
        }
        return false;
    }

    public void setRequestInterceptor(RequestInterceptor requestInterceptor) {
        // Since the field is static, this replaces the interceptor for every instance; null turns
        // interception off.
        mRequestInterceptor = requestInterceptor;
    }

    // The body is written only when no interceptor is set or the interceptor returns false.
    protected void writeOutputStream(HttpURLConnection conn, String params) {
        // The stream is closed after writing and write failures are only logged, so
        // prepareConnection goes on to read a response code either way.
        OutputStream out = null;
        try {
            if (mRequestInterceptor == null || !mRequestInterceptor.onBeforeWrite(conn, params)) {
                out = conn.getOutputStream();
                out.write(params.getBytes(CHARSET_UTF8));
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
