/*
 * Sends blocking HTTP GET and POST requests through Apache HttpClient and returns the response
 * body as text, with a 401 status turned into the string "401". A Curl instance builds its client
 * from the first URL it sees and keeps it for later calls. Headers travel as "name:value" strings
 * joined by "---", and post splits them apart again. The asynchronous POST path queues each
 * request on a static serial executor, so requests run one at a time over a shared thread pool.
 * The reply's errorNum then goes through ErrorCodeConstants and reaches the callback as a
 * Gson-parsed object or an error code.
 */
package com.meltera.ssosublibrary.net;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meltera.ssosublibrary.log.StatLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * curl 工具类，用于发送网络 http / https 请求
 */
public class Curl {

    /**
     * Log tag passed to StatLog when a POST reply is logged.
     */
    static final String TAG = Curl.class.getSimpleName();

    /**
     * toStr returns this in place of a body when the status is 401, and PostAsyncTask maps it to
     * TokenError.
     */
    public static final String LOGIN_TIMEOUT_ERROR = "401";

    /**
     * JSON key read from each POST reply to pick the ErrorCodeConstants entry.
     */
    public static final String ERROR_NUM_KEY = "errorNum";

    /**
     * 连接超时设置
     */
    private final static int CON_TIMEOUT = 5000;
    /**
     * Read timeout in milliseconds; together with CON_TIMEOUT it is set on both the http and the
     * https clients.
     */
    private static final int SOCKET_TIMEOUT = 10000;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and, through MAXIMUM_POOL_SIZE, at most 9
     * threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * Seconds that a thread beyond the core count may sit idle before it ends.
     */
    private static final int KEEP_ALIVE = 1;
    /***
     * 线程池最大数量
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Static, so queued POSTs from every Curl instance run strictly one after another.
     */
    private static final Executor CURL_SERIAL_EXECUTOR = new CurlSerialExecutor();
    /**
     * Names pool threads "AsyncTask #1", "AsyncTask #2" and so on, with one counter for the whole
     * process starting at 1.
     */
    private static final ThreadFactory mThreadFactory = new ThreadFactory() {

        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * Holds up to 128 waiting tasks. ThreadPoolExecutor adds threads past the core count only once
     * this queue is full, and it rejects tasks when both the queue and the maximum are used up.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<>(128);
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, mThreadFactory);
    private static final String HEADER_SEPARATOR = "---";

    /* 默认的http客户端 */
    private HttpClient mHttpClient;
    /**
     * Default JSON headers in the "---" joined form, sent by every postInSeparateThread overload.
     */
    private static final String NORMAL_HEADER = "Content-Type:Application/json---Accept:Application/json";

    /**
     * Uses the given client for every request; the no-argument constructor leaves it null, so the
     * first request builds a client from its URL.
     */
    public Curl(HttpClient client) {
        this.mHttpClient = client;
    }

    public Curl() {
    }

    /**
     * 创建 https 请求客户端
     */
    private static HttpClient createHttpsClient() {
        // Only the https scheme is registered, on port 443, with the library's browser-compatible
        // hostname check.
        X509HostnameVerifier verifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        sf.setHostnameVerifier(verifier);
        supportedSchemes.register(new Scheme("https", sf, 443));
        BasicHttpParams params = new BasicHttpParams();
        // 设置连接超时时间
        HttpConnectionParams.setConnectionTimeout(params, CON_TIMEOUT);
        // 设置读取超时时间
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        // This first client only supplies its params, which hold the timeouts, to the connection
        // manager and to the client returned below.
        HttpClient client = new DefaultHttpClient(params);
        SingleClientConnManager ccm = new SingleClientConnManager(
                client.getParams(), supportedSchemes);
        return new DefaultHttpClient(ccm, client.getParams());
    }

    /**
     * Turns each entry into "name:value---", so {"Authorization":"bearer t"} becomes
     * "Authorization:bearer t---". The order follows the map's key iteration, and the result
     * always ends in the separator, which split drops.
     */
    private String encodeHeaders(Map<String, String> requestHeaders) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String header : requestHeaders.keySet()) {
            stringBuilder.append(header).append(":").append(requestHeaders.get(header)).append(HEADER_SEPARATOR);
        }
        return stringBuilder.toString();
    }

    /**
     * Builds one JSON object from the map and returns its text; a JSONException becomes an
     * unchecked RuntimeException. In org.json a null value removes its key, so that key is left
     * out of the body.
     */
    private String encodeParameters(Map<String, Object> postParams) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : postParams.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            stringBuilder.append(jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException("Json Exception ", e);
        }
        return stringBuilder.toString();
    }

    /**
     * Chooses by a case-insensitive "https" prefix; any other URL gets a plain client with the
     * same 5 s connect and 10 s read timeouts.
     */
    private static HttpClient getClient(String url) {
        HttpClient httpClient;
        if (url.toLowerCase().startsWith("https")) {
            httpClient = createHttpsClient();
        } else {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, CON_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
            httpClient = new DefaultHttpClient(params);
        }
        return httpClient;
    }

    /**
     * Status 401 returns LOGIN_TIMEOUT_ERROR without reading the body. Otherwise the body is read
     * line by line and every line, the last one included, ends with "\n", so a body "ok" becomes
     * "ok\n". Any failure while reading yields null.
     */
    public static String toStr(HttpResponse response) {
        if (response.getStatusLine().getStatusCode() == 401) {
            return LOGIN_TIMEOUT_ERROR;
        } else {
            String result = null;
            try {
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                inputStream.close();
                result = stringBuilder.toString();
            } catch (Exception e) {
            }
            return result;
        }
    }

    /**
     * Get 方式_取值
     *
     * @param url 请求地址
     * @return String
     */
    public String get(String url) {
        return get(url, null);
    }

    /**
     * The client is built from the first URL and then kept. Later calls reuse it whatever their
     * scheme. Each header is split at its first ":", so "Host:a:80" sends "a:80".
     */
    public String get(String url, String[] headers) {
        String returnValue = null;
        try {
            if (mHttpClient == null) {
                mHttpClient = getClient(url);
            }
            HttpGet httpGet = new HttpGet(url);
            try {
                if (headers != null) {
                    for (String header : headers) {
                        // A header with no ":" leaves vs with one element, so vs[1] throws; the
                        // catch prints the error and get returns null.
                        String[] vs = header.split(":", 2);
                        httpGet.addHeader(vs[0], vs[1]);
                    }
                }
                HttpResponse response = mHttpClient.execute(httpGet);

                returnValue = toStr(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Runs get on an AsyncTask and polls every millisecond until it finishes, so the caller blocks
     * just as it would with a direct get call.
     */
    public String getInSeparateThread(String url) {
        GetAsyncTask task = new GetAsyncTask();
        // execute uses AsyncTask's default executor, not CURL_SERIAL_EXECUTOR.
        task.execute(url);

        // 等待后台请求完成
        while (!task.isDone()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // An interrupt is printed and the polling goes on.
                e.printStackTrace();
            }
        }
        return task.getResult();
    }

    /**
     * Splits the joined string on "---". String.split drops trailing empty parts, so
     * "A:1---B:2---" gives two headers. A null headers string throws here, before the try in the
     * overload below.
     */
    public String post(String url, String headers, String postData) {
        return post(url, headers.split(HEADER_SEPARATOR), postData);

    }

    /**
     * Uses the same lazily built client as get. Any exception, such as a header without ":" or a
     * failed connection, makes the result null instead of being thrown.
     */
    public String post(String url, String[] headersParams, String postData) {
        String returnValue = null;
        try {
            if (mHttpClient == null) {
                mHttpClient = getClient(url);
            }

            HttpPost httpPost = new HttpPost(url);

            if (headersParams != null) {
                for (String header : headersParams) {
                    String[] vs = header.split(":", 2);
                    httpPost.addHeader(vs[0], vs[1]);
                }
            }

            httpPost.setEntity(new StringEntity(postData, "UTF-8"));
            HttpResponse response = mHttpClient.execute(httpPost);
            returnValue = toStr(response);
        } catch (Exception e) {
            return null;
        }
        return returnValue;
    }

    /**
     * Returns at once. The request runs on CURL_SERIAL_EXECUTOR, and the outcome reaches the
     * callback on the main thread through onPostExecute. valueType is the class Gson builds from a
     * successful reply.
     */
    public void postInSeparateThread(String url, String headers, String postData, Curl.ExecuteResultCallback callback, Class valueType) {
        new PostAsyncTask(callback, valueType).executeOnExecutor(CURL_SERIAL_EXECUTOR, url, headers, postData);
    }

    public void postInSeparateThread(String url, Map<String, Object> postParams, Curl.ExecuteResultCallback callback, Class valueType) {
        // The body becomes the map's JSON text, and the headers are just the JSON defaults.
        postInSeparateThread(url, NORMAL_HEADER, encodeParameters(postParams), callback, valueType);
    }

    public void postInSeparateThread(String url, Map<String, String> headers, String postData, Curl.ExecuteResultCallback callback, Class valueType) {
        // Custom headers go after the defaults: {"X":"1"} yields
        // "Content-Type:Application/json---Accept:Application/json---X:1---".
        postInSeparateThread(url, NORMAL_HEADER + HEADER_SEPARATOR + encodeHeaders(headers), postData, callback, valueType);
    }

    public void postInSeparateThread(String url, Map<String, String> headers, Map<String, Object> postParams, Curl.ExecuteResultCallback callback, Class valueType) {
        postInSeparateThread(url, NORMAL_HEADER + HEADER_SEPARATOR + encodeHeaders(headers), encodeParameters(postParams), callback, valueType);
    }

    /**
     * onResult receives the Gson-parsed reply; onError receives an ErrorCodeConstants errorCode
     * value, not the server's errorNum.
     */
    public interface ExecuteResultCallback {
        void onResult(Object result);

        void onError(int errorCode);
    }

    /**
     * Wraps each task so that when it ends, normally or by exception, the next queued task is
     * handed to THREAD_POOL_EXECUTOR. Only one task from this queue runs at a time.
     */
    static class CurlSerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        Runnable mActive;

        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // mActive is null only when nothing from this queue is running, so the first task
            // starts at once and later ones wait their turn in the chain.
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // An empty queue sets mActive to null, which lets the next execute call restart the
            // chain.
            if ((mActive = mTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }

    class GetAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * volatile, so the thread polling in getInSeparateThread sees values written on the worker
         * thread.
         */
        private volatile String result = null;
        private volatile boolean done = false;

        @Override
        protected String doInBackground(String... params) {
            result = Curl.this.get(params[0]);
            // Set here and not only in onPostExecute, because onPostExecute runs on the main
            // thread; a caller polling on that thread would otherwise never see it change.
            done = true;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            this.result = result;
            done = true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        public String getResult() {
            return result;
        }

        public boolean isDone() {
            return done;
        }
    }

    class PostAsyncTask extends AsyncTask<String, Integer, String> {
        private ExecuteResultCallback callback;
        private Class clazz;

        public PostAsyncTask(ExecuteResultCallback callback, Class clazz) {
            this.callback = callback;
            this.clazz = clazz;
        }

        @Override
        protected String doInBackground(String... params) {
            // params holds the URL, the joined header string and the body, in the order passed to
            // executeOnExecutor.
            return post(params[0], params[1], params[2]);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String response) {
            // With no callback the reply is dropped.
            if (callback != null) {
                // A null or empty reply, which is what post returns on any failure, maps to
                // NetworkError, code 111.
                if (TextUtils.isEmpty(response)) {
                    callback.onError(ErrorCodeConstants.NetworkError.errorCode);
                } else {
                    // Only a 401 status matches here, because toStr ends each body line with "\n".
                    // A body of 401 reads as "401\n" and goes on to JSON parsing.
                    if (LOGIN_TIMEOUT_ERROR.equals(response)) {
                        callback.onError(ErrorCodeConstants.TokenError.errorCode);
                        return;
                    }
                    try {
                        StatLog.printLog(Curl.TAG, response);
                        // errorNum picks the constant: 0 gives Success, 302 gives
                        // RpUserNotBelongHost and so onError(103), and an unlisted 500 gives
                        // UnknownError and so onError(111).
                        int errorNum = new JSONObject(response).getInt(ERROR_NUM_KEY);
                        ErrorCodeConstants errorCodeConstants = ErrorCodeConstants.getValue(errorNum);
                        if (errorCodeConstants == ErrorCodeConstants.Success) {
                            Gson gson = new Gson();
                            // Gson parses the full reply, errorNum included, into clazz.
                            callback.onResult(gson.fromJson(response, clazz));
                        } else {
                            callback.onError(errorCodeConstants.errorCode);
                        }
                    } catch (Exception e) {
                        // Non-JSON text, a missing errorNum or a Gson failure all end here as
                        // ServerError, code 104. An exception thrown by onResult is caught here
                        // too, so onError then follows onResult.
                        callback.onError(ErrorCodeConstants.ServerError.errorCode);
                    }
                }
            }
        }
    }
}
