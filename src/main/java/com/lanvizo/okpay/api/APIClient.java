/*
 * Builds Retrofit instances for the main API and two payment hosts, each on an OkHttp client with
 * fixed timeouts, a 401-handling interceptor and a TLS 1.2 setup for old devices. On a 401 the
 * interceptor fetches a fresh auth code through mRetrofit with a blocking call, which AuthApiTool
 * stores in OkpayUtils.mCode. It then rewrites the code inside the request and sends it once more.
 * A static map keyed by path prefix counts these refreshes across calls. getInstance must have
 * built mRetrofit before either client meets a 401; without setContext the new code stays only in
 * memory.
 */
package com.lanvizo.okpay.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanvizo.solrito.api.factory.Tls12SocketFactory;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.utils.OkpayUtils;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {
    /**
     * SERVER backs getInstance, WSERVER backs getInstanceWS and WSERVERbp backs
     * getInstanceWSbarcode; WEBIVEW_DOMAIN is the cookie domain that LoginApiTool copies session
     * cookies to.
     */
    public static String SERVER = "https://api.shop-net.example/";
    public static String AVATAR_PREFIX = "https://app.shop-net.example/public/upload/";
    public static String WEBIVEW_DOMAIN = "https://app.shop-net.example/";
    public static String WSERVER = "https://wallet.store-mart.example/";
    public static String WSERVERbp = "https://pay.payment-partner.example/";

    /**
     * Cached by getInstance and reused; getAuthenticationToken also calls through it.
     */
    private static Retrofit mRetrofit;
    /**
     * Overwritten by each call to getInstanceWS or getInstanceWSbarcode, so it holds whichever
     * instance was built last.
     */
    private static Retrofit mRetrofitPay;
    private static String TAG = APIClient.class.getSimpleName();
    /**
     * Refresh counts per path key, shared by both interceptors and kept across all requests; every
     * read and write locks the map because interceptors may run on several threads at once.
     */
    private static HashMap<String, Integer> mMap = new HashMap<>();
    /**
     * May be null, in which case storeCode updates only the in-memory code and skips shared
     * preferences.
     */
    private static Context mContext;
    /**
     * Seconds, used for connect, read and write on the main client.
     */
    private static int TIMEOUT = 30;
    /**
     * Seconds, used for connect, read and write on the two payment clients.
     */
    private static int OKPAYTIMEOUT = 32;

    /**
     * Blocks the current thread, which inside an interceptor is the one running the failing
     * request. Only a successful HTTP response is stored. On an IOException or any other status
     * mCode keeps its old value, so the retry carries the old code. This call itself passes
     * through the getNewHttpClient interceptor.
     */
    private static void getAuthenticationToken() {
        Call<BasicModel> call = mRetrofit
                .create(UsersApi.class)
                .getAuth(OkpayUtils.getAuthHeader());
        try {
            Response<BasicModel> latestResponse = call.execute();
            if(latestResponse.isSuccessful()) {
                AuthApiTool.storeCode(mContext, latestResponse);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Builds the main Retrofit on first use and returns the cached one afterwards; lenient Gson
     * lets slightly malformed JSON still parse.
     */
    public static Retrofit getInstance() {
        if(mRetrofit == null || mRetrofit.baseUrl().toString() == WSERVER) {
            new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient httpClient = getNewHttpClient();

            GsonBuilder gson = new GsonBuilder();
            gson.setLenient();
            Gson parser = gson.create();

            Retrofit.Builder builder =
                    new Retrofit.Builder()
                            .client(httpClient)
                            .baseUrl(SERVER);
            GsonConverterFactory factory = GsonConverterFactory.create(parser);
            builder.addConverterFactory(factory);

            mRetrofit = builder.build();
        }

        return mRetrofit;
    }

    /**
     * Builds a fresh Retrofit against WSERVER on every call, with a new 32-second client and
     * interceptor, so callers that want reuse must keep the result.
     */
    public static Retrofit getInstanceWS() {
        new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient httpClient = getNewHttpClientOKPAY();

        GsonBuilder gson = new GsonBuilder();
        gson.setLenient();
        Gson parser = gson.create();

        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .client(httpClient)
                        .baseUrl(WSERVER);
        GsonConverterFactory factory = GsonConverterFactory.create(parser);
        builder.addConverterFactory(factory);

        mRetrofitPay = builder.build();

        return mRetrofitPay;
    }

    /**
     * Same as getInstanceWS but against WSERVERbp; both store their result in mRetrofitPay.
     */
    public static Retrofit getInstanceWSbarcode() {
        new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient httpClient = getNewHttpClientOKPAY();

        GsonBuilder gson = new GsonBuilder();
        gson.setLenient();
        Gson parser = gson.create();

        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .client(httpClient)
                        .baseUrl(WSERVERbp);
        GsonConverterFactory factory = GsonConverterFactory.create(parser);
        builder.addConverterFactory(factory);

        mRetrofitPay = builder.build();

        return mRetrofitPay;
    }

    /**
     * Builds the main client: 30-second timeouts, the 401 interceptor below, then the pre-22 TLS
     * settings.
     */
    private static OkHttpClient getNewHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);

        // On 401 the auth code is refreshed and the request retried with it, at most 4 times per path
        Interceptor header = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();

                // Rebuilt from its own headers, method and body, so the first send matches the
                // incoming request.
                original = original.newBuilder()
                        .headers(original.headers())
                        .method(original.method(), original.body())
                        .build();

                // Sent before anything else; every branch below depends on this response's status.
                okhttp3.Response response = chain.proceed(original);

                // The key joins path segments, each followed by a slash, and for GET the last
                // segment is left out because it carries the encoded parameters. Example: GET
                // /a/b/X has segments [a, b, X], seg_size 3-1=2, key "a/b/". POST /a/login gives
                // "a/login/".
                int seg_size = original.url().pathSegments().size();
                String key = "";

                if (original.method().contentEquals("GET")) {
                    seg_size--;
                }

                for (int i = 0; i < seg_size; i++) {
                    key = key + original.url().pathSegments().get(i) + "/";
                }

                // A path with no entry counts as zero. Within one intercept at most one retry is
                // sent; the count limits retries across calls.
                int failure_count = 0;
                synchronized (mMap) {
                    if (mMap.containsKey(key)) {
                        failure_count = mMap.get(key);
                    }
                }
                // Once a key reaches 4 without a reset, later 401s on that path go back to the
                // caller untouched.
                if(response.code() == 401 && failure_count < 4) {
                    // The count rises before the code is refreshed and the retry is sent, so every
                    // refresh and retry counts toward the limit whatever its outcome.
                    failure_count++;

                    synchronized (mMap) {
                        mMap.put(key, failure_count);
                    }

                    // Blocks until the refresh returns, so OkpayUtils.mCode below holds the new
                    // code when the refresh succeeded.
                    getAuthenticationToken();

                    String encoded_url;

                    // Stays the original body unless a JSON body is rewritten below.
                    RequestBody request_body = original.body();

                    if (original.method().contentEquals("GET")) {
                        List<String> list = original.url().pathSegments();

                        // The last segment is decoded, its "code" is replaced with the fresh one
                        // and it is re-encoded. The retried GET goes to the host the request was sent
                        // to.
                        encoded_url = original.url().resolve("/") + key + getEncodeResult(list.get(list.size() - 1), OkpayUtils.mCode);
                    } else {
                        // Empty means the URL stays unchanged; only GETs carry the code in the
                        // URL.
                        encoded_url = "";

                        // Only bodies whose content type mentions json are rewritten. Other
                        // bodies, including the application/text bodies LoginApiTool sends, go out
                        // again as they are.
                        if(original.body() != null && original.body().contentType() != null
                                && original.body().contentType().toString().contains("json")) {
                            request_body = processApplicationJsonRequestBody(original.body(), OkpayUtils.mCode);
                        }
                    }

                    // Keeps the method, so a GET keeps its null body while other methods take the
                    // possibly rewritten one.
                    original = original.newBuilder()
                        .headers(original.headers())
                        .method(original.method(), request_body)
                        .build();
                    // Only GETs get a new URL, since other methods left encoded_url empty.
                    if(!TextUtils.isEmpty(encoded_url)) {
                        original = original.newBuilder()
                                .url(encoded_url)
                                .build();
                    }

                    // Closes the 401 response so its connection is released before the retry goes
                    // out.
                    response.close();

                    // The retry's response replaces the 401 and is returned even if it is a 401
                    // again.
                    response = chain.proceed(original);
                } else if (response.code() == 200){
                    // peekBody copies the whole body without consuming it, so Retrofit can still
                    // convert the returned response.
                    String result = response.peekBody(Long.MAX_VALUE).string();

                    try {
                        JSONObject obj = new JSONObject(result);

                        // optInt yields 0 when "code" is missing or not a number, which leaves the
                        // count alone; only an inner 200 resets this path to zero.
                        int inner_code = obj.optInt("code");
                        if(inner_code == 200) {
                            synchronized (mMap) {
                                mMap.put(key, 0);
                            }
                        }

                    } catch (JSONException e) {
                        // A body that is not a JSON object leaves the count unchanged.
                        e.printStackTrace();
                    }
                }

                return response;
            }
        };

        builder.addInterceptor(header);

        // On API 22 and above the same builder comes back untouched.
        OkHttpClient.Builder builder_copy = enableTls12OnPreLollipop(builder);

        return builder_copy.build();
    }

    /**
     * Identical to getNewHttpClient except for the 32-second timeouts. Retried GETs go to the
     * host the request was sent to.
     */
    private static OkHttpClient getNewHttpClientOKPAY() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(OKPAYTIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(OKPAYTIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(OKPAYTIMEOUT, TimeUnit.SECONDS);

        // On 401 the auth code is refreshed and the request retried with it, at most 4 times per path
        Interceptor header = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();

                original = original.newBuilder()
                        .headers(original.headers())
                        .method(original.method(), original.body())
                        .build();

                okhttp3.Response response = chain.proceed(original);

                int seg_size = original.url().pathSegments().size();
                String key = "";

                if (original.method().contentEquals("GET")) {
                    seg_size--;
                }

                for (int i = 0; i < seg_size; i++) {
                    key = key + original.url().pathSegments().get(i) + "/";
                }

                int failure_count = 0;
                synchronized (mMap) {
                    if (mMap.containsKey(key)) {
                        failure_count = mMap.get(key);
                    }
                }
                // Here the refresh and the rewrite happen first, and the count is stored just
                // before the retry is built.
                if(response.code() == 401 && failure_count < 4) {
                    getAuthenticationToken();

                    String encoded_url;

                    RequestBody request_body = original.body();

                    if (original.method().contentEquals("GET")) {
                        List<String> list = original.url().pathSegments();

                        encoded_url = original.url().resolve("/") + key + getEncodeResult(list.get(list.size() - 1), OkpayUtils.mCode);
                    } else {
                        encoded_url = "";

                        if(original.body() != null && original.body().contentType() != null
                                && original.body().contentType().toString().contains("json")) {
                            request_body = processApplicationJsonRequestBody(original.body(), OkpayUtils.mCode);
                        }
                    }

                    // With no entry, the first 401 stores 1; once 4 is stored, the check above
                    // lets later 401s through until a reset.
                    failure_count++;

                    synchronized (mMap) {
                        mMap.put(key, failure_count);
                    }

                    original = original.newBuilder()
                            .headers(original.headers())
                            .method(original.method(), request_body)
                            .build();
                    if(!TextUtils.isEmpty(encoded_url)) {
                        original = original.newBuilder()
                                .url(encoded_url)
                                .build();
                    }

                    response.close();

                    response = chain.proceed(original);
                } else if (response.code() == 200){
                    // Same reset rule as the main client: an inner code of 200 in a 200 response
                    // sets this path's count back to zero.
                    String result = response.peekBody(Long.MAX_VALUE).string();

                    try {
                        JSONObject obj = new JSONObject(result);

                        int inner_code = obj.optInt("code");
                        if(inner_code == 200) {
                            synchronized (mMap) {
                                mMap.put(key, 0);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return response;
            }
        };

        builder.addInterceptor(header);

        OkHttpClient.Builder builder_copy = enableTls12OnPreLollipop(builder);

        return builder_copy.build();
    }

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8. A null body gives an empty
     * string, and a write failure returns the fixed text in the catch block instead of throwing.
     */
    private static String bodyToString(final RequestBody request){
        try {
            final Buffer buffer = new Buffer();
            if(request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Enables TLS v1.2 when creating SSLSockets on devices below API 22.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments make SSLContext use the default key managers, trust managers and
                // random source.
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                // The spec list is a TLS 1.2-only copy of MODERN_TLS, followed by COMPATIBLE_TLS and
                // CLEARTEXT.
                ConnectionSpec.Builder cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2);

                ConnectionSpec cs1 = cs.build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs1);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
            }
        }

        // The same builder object that was passed in; if setup threw, it keeps whatever was set
        // before the failure.
        return client;
    }

    /**
     * Supplies the context that storeCode uses to persist refreshed codes.
     */
    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Passes the string through OkpayUtils.decodeApiresult, parses it as a JSON object, and adds
     * or replaces its "code" field. It then re-encodes the result with
     * OkpayUtils.encodeParameters. If the decoded text is not a JSON object, the input string is
     * returned unchanged.
     */
    private static String getEncodeResult(String url, String code) {
        String decodeResult = OkpayUtils.decodeApiresult(url);

        JSONObject obj = null;
        try {
            obj = new JSONObject(decodeResult);
            obj.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
            return url;
        }

        decodeResult = OkpayUtils.encodeParameters(obj.toString());

        return decodeResult;
    }

    /**
     * Reads the body as text, swaps in the new code and builds a new body with the same content
     * type; the passed body is not changed.
     */
    private static RequestBody processApplicationJsonRequestBody(RequestBody request, String code) {
        String result = bodyToString(request);

        result = getEncodeResult(result, code);

        request = RequestBody.create(request.contentType(), result);

        return request;
    }
}
