/*
 * Builds the Retrofit instances for the app's hosts, each on an OkHttp client with fixed timeouts
 * and, below API 22, a TLS 1.2 setup. Both client builders add the same interceptor: on a 401 it
 * calls getAuthenticationToken, which fetches a new code through mRetrofit and hands it to
 * AuthApiTool.storeCode, then resends the request once with that code written into its encrypted
 * JSON. Retry counts live in mMap, shared by every client and thread and keyed by path.
 * getInstance must have built mRetrofit before any 401 is handled, and setContext lets the
 * refreshed code be saved to preferences.
 */
package com.lanvizo.solrito.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanvizo.solrito.api.factory.Tls12SocketFactory;
import com.lanvizo.solrito.api.model.BasicModel;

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

import app.solrito.util.AppUtils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class APIClient {
    public static String AVATAR_PREFIX = "https://api.retail.example/uploads/";
    /**
     * Timeout in seconds for connect, read and write on the wallet and barcode clients; every
     * other builder here uses TIMEOUT.
     */
    private static int OKPAYTIMEOUT = 32;
    public static String SERVER = "https://api.retail.example/";
    private static String TAG = "APIClient";
    private static int TIMEOUT = 30;
    public static String WEBIVEW_DOMAIN = "https://web.retail.example/";
    public static String WSERVER = "https://wallet.retail.example/";
    public static String WSERVERbp = "https://barcode.gateway.example/";
    /**
     * Passed to AuthApiTool.storeCode on refresh; while it is null the new code is kept only in
     * AppUtils fields, not in preferences.
     */
    private static Context mContext = null;
    /**
     * Retry count per request path, where a path is the URL's segments, each followed by "/",
     * minus the last segment for GET. Access is synchronized on the map itself, because
     * interceptors run on whatever threads OkHttp uses for calls.
     */
    private static HashMap<String, Integer> mMap = new HashMap();
    private static Retrofit mRetrofit = null;
    /**
     * Holds whichever of the wallet or barcode instances was built last; both getters overwrite it
     * on every call.
     */
    private static Retrofit mRetrofitPay = null;
    private static Retrofit mGsonRetrofitOkMall = null;
    private static Retrofit mStringRetrofitOkMall = null;

    /**
     * Replaces the default market base URL when set before the first call to either OkMall getter;
     * it is read only when an instance is built, so a later change has no effect on the cached
     * ones.
     */
    public static String OkMallTestApiUrl = null;

    /**
     * Runs the auth call synchronously on the thread running the interceptor. An IOException or an
     * unsuccessful reply leaves the stored code unchanged, and the interceptor still sends its
     * retry.
     */
    private static void getAuthenticationToken() {
        // Uses mRetrofit directly, so getInstance must have run first; the auth call itself passes
        // through the same intercepting client.
        Call<BasicModel> authCall = mRetrofit.create(UsersApi.class).getAuth(AppUtils.getBasicAuthHeader());
        Response<BasicModel> response = null;

        try {
            response = authCall.execute();
        } catch (IOException e) {
        }

        if (response != null) {
            if (response.isSuccessful()) {
                AuthApiTool.storeCode(mContext, response);
            }
        }

    }

    /**
     * When mRetrofit is null, builds it against SERVER with the auth-retry client and a lenient
     * Gson, which accepts loosely formed JSON.
     */
    public static Retrofit getInstance() {
        if (mRetrofit == null || mRetrofit.baseUrl().toString() == WSERVER ) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = getNewHttpClient();
            GsonBuilder jsonBuilder = new GsonBuilder();
            jsonBuilder.setLenient();
            Gson json = jsonBuilder.create();
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.client(client);
            builder.baseUrl(SERVER);
            GsonConverterFactory converterFactory = GsonConverterFactory.create(json);
            builder.addConverterFactory(converterFactory);
            mRetrofit = builder.build();
        }

        return mRetrofit;
    }

    /**
     * Builds a new instance on every call, against WSERVER with the OKPAYTIMEOUT client.
     */
    public static Retrofit getInstanceWS() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = getNewHttpClientOKPAY();
        GsonBuilder jsonBuilder = new GsonBuilder();
        jsonBuilder.setLenient();
        Gson json = jsonBuilder.create();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.baseUrl(WSERVER);
        GsonConverterFactory converterFactory = GsonConverterFactory.create(json);
        builder.addConverterFactory(converterFactory);
        Retrofit retrofit = builder.build();
        mRetrofitPay = retrofit;
        return mRetrofitPay;
    }

    /**
     * Same as getInstanceWS but against WSERVERbp; the result also replaces mRetrofitPay.
     */
    public static Retrofit getInstanceWSbarcode() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = getNewHttpClientOKPAY();
        GsonBuilder jsonBuilder = new GsonBuilder();
        jsonBuilder.setLenient();
        Gson json = jsonBuilder.create();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(client);
        builder.baseUrl(WSERVERbp);
        GsonConverterFactory converterFactory = GsonConverterFactory.create(json);
        builder.addConverterFactory(converterFactory);
        Retrofit retrofit = builder.build();
        mRetrofitPay = retrofit;
        return mRetrofitPay;
    }

    /**
     * Each call makes a new client with its own interceptor instance, but all of them share mMap.
     */
    private static OkHttpClient getNewHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        long timeout = (long)TIMEOUT;
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(timeout, unit);
        builder.readTimeout((long)TIMEOUT, unit);
        builder.writeTimeout((long)TIMEOUT, unit);
        // On a 401 the auth code is refreshed and the request is sent again with it, at most four times per path
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // The first attempt is the original request rebuilt with the same headers, method
                // and body.
                Request.Builder firstBuilder = request.newBuilder();
                firstBuilder.headers(request.headers());
                firstBuilder.method(request.method(), request.body());
                okhttp3.Response response = chain.proceed(firstBuilder.build());
                String method = request.method();
                // Builds the retry key. Example: GET /api/member/info/X has segments api, member,
                // info and X; the last is dropped, giving "api/member/info/". A POST to
                // api/member/adlottery keeps every segment, giving "api/member/adlottery/".
                int size = request.url().pathSegments().size();
                boolean isGet = method.contentEquals("GET");
                String retryUrl = "";
                if (isGet) {
                    size--;
                }

                String path = "";
                for (int i = 0; i < size; i++) {
                    path = path + request.url().pathSegments().get(i) + "/";
                }

                int retryCount;
                // A path seen for the first time counts as 0.
                synchronized (APIClient.mMap) {
                    if (APIClient.mMap.containsKey(path)) {
                        retryCount = APIClient.mMap.get(path);
                    } else {
                        retryCount = 0;
                    }
                }

                int code = response.code();
                // The count is reset only when a first attempt gets a 200 reply whose JSON code is
                // 200. A successful retry does not reset it, so a path that has used four retries
                // gets none until such a reply.
                if (code == 401 && retryCount < 4) {
                    synchronized (APIClient.mMap) {
                        // Re-reads under the lock because another call on the same path may have
                        // raised the count since the first read; a stored 2 becomes 3.
                        Integer stored = APIClient.mMap.get(path);
                        retryCount = (stored != null ? stored : retryCount) + 1;
                        APIClient.mMap.put(path, retryCount);
                    }
                    // Must run before the URL or body is rebuilt, since both read
                    // AppUtils.userName, which the refresh sets.
                    APIClient.getAuthenticationToken();
                    RequestBody body = request.body();
                    if (method.contentEquals("GET")) {
                        // For GET the last segment is taken to hold the encrypted JSON;
                        // resolve("/") keeps scheme, host and port, then the key path and the
                        // re-encrypted segment are appended.
                        List<String> segments = request.url().pathSegments();
                        // A GET retry rebuilds the URL on the host the request was sent to. Its
                        // last segment is re-encrypted with the new code.
                        retryUrl = request.url().resolve("/").toString() + path + APIClient.getEncodeResult(segments.get(segments.size() - 1), AppUtils.userName);
                    } else if (body != null && body.contentType() != null && body.contentType().toString().contains("json")) {
                        // Only bodies whose media type contains "json" are rewritten; form and
                        // other bodies are resent as they were.
                        body = APIClient.processApplicationJsonRequestBody(body, AppUtils.userName);
                    }

                    Request.Builder retryBuilder = request.newBuilder();
                    retryBuilder.headers(request.headers());
                    retryBuilder.method(request.method(), body);
                    // retryUrl stays empty for non-GET requests, so their URL is unchanged.
                    if (!TextUtils.isEmpty(retryUrl)) {
                        retryBuilder.url(retryUrl);
                    }

                    // Closes the 401 response so its connection is released before the second
                    // attempt; the caller receives the retry's response, whatever its code.
                    response.close();
                    response = chain.proceed(retryBuilder.build());
                } else if (code == 200) {
                    // peekBody reads the body without consuming it, so the caller can still read
                    // the full response.
                    String content = response.peekBody(Long.MAX_VALUE).string();

                    try {
                        // optInt gives 0 when "code" is absent, so only an explicit 200 resets the
                        // count; a body that isn't a JSON object throws and leaves the count as it
                        // was.
                        if (new JSONObject(content).optInt("code") == 200) {
                            synchronized (APIClient.mMap) {
                                APIClient.mMap.put(path, 0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return response;
            }
        });
        builder = enableTls12OnPreLollipop(builder);
        return builder.build();
    }

    /**
     * Same as getNewHttpClient, interceptor included, but with OKPAYTIMEOUT seconds; because mMap
     * is shared, a path counted on one client also counts on the other.
     */
    private static OkHttpClient getNewHttpClientOKPAY() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        long timeout = (long)OKPAYTIMEOUT;
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(timeout, unit);
        builder.readTimeout((long)OKPAYTIMEOUT, unit);
        builder.writeTimeout((long)OKPAYTIMEOUT, unit);
        // On a 401 the auth code is refreshed and the request is sent again with it, at most four times per path
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder firstBuilder = request.newBuilder();
                firstBuilder.headers(request.headers());
                firstBuilder.method(request.method(), request.body());
                okhttp3.Response response = chain.proceed(firstBuilder.build());
                String method = request.method();
                int size = request.url().pathSegments().size();
                boolean isGet = method.contentEquals("GET");
                String retryUrl = "";
                if (isGet) {
                    size--;
                }

                String path = "";
                for (int i = 0; i < size; i++) {
                    path = path + request.url().pathSegments().get(i) + "/";
                }

                int retryCount;
                synchronized (APIClient.mMap) {
                    if (APIClient.mMap.containsKey(path)) {
                        retryCount = APIClient.mMap.get(path);
                    } else {
                        retryCount = 0;
                    }
                }

                int code = response.code();
                if (code == 401 && retryCount < 4) {
                    synchronized (APIClient.mMap) {
                        Integer stored = APIClient.mMap.get(path);
                        retryCount = (stored != null ? stored : retryCount) + 1;
                        APIClient.mMap.put(path, retryCount);
                    }
                    APIClient.getAuthenticationToken();
                    RequestBody body = request.body();
                    if (method.contentEquals("GET")) {
                        List<String> segments = request.url().pathSegments();
                        // Resolves against the wallet or barcode host the request was sent to, not
                        // against SERVER.
                        retryUrl = request.url().resolve("/").toString() + path + APIClient.getEncodeResult(segments.get(segments.size() - 1), AppUtils.userName);
                    } else if (body != null && body.contentType() != null && body.contentType().toString().contains("json")) {
                        body = APIClient.processApplicationJsonRequestBody(body, AppUtils.userName);
                    }

                    Request.Builder retryBuilder = request.newBuilder();
                    retryBuilder.headers(request.headers());
                    retryBuilder.method(request.method(), body);
                    if (!TextUtils.isEmpty(retryUrl)) {
                        retryBuilder.url(retryUrl);
                    }

                    response.close();
                    response = chain.proceed(retryBuilder.build());
                } else if (code == 200) {
                    String content = response.peekBody(Long.MAX_VALUE).string();

                    try {
                        if (new JSONObject(content).optInt("code") == 200) {
                            synchronized (APIClient.mMap) {
                                APIClient.mMap.put(path, 0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return response;
            }
        });
        builder = enableTls12OnPreLollipop(builder);
        return builder.build();
    }

    /**
     * Built once and cached. The base URL is OkMallTestApiUrl when set, otherwise the default
     * market API root, and the client is the same 30-second auth-retry one as getInstance.
     */
    public static Retrofit getOkMallGsonInstance() {
        if (mGsonRetrofitOkMall == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = getNewHttpClient();
            GsonBuilder jsonBuilder = new GsonBuilder();
            jsonBuilder.setLenient();
            Gson json = jsonBuilder.create();
            String baseUrl;
            if (OkMallTestApiUrl != null) {
                baseUrl = OkMallTestApiUrl;
            } else {
                baseUrl = "https://market.retail.example/api/";
            }

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.client(client);
            builder.baseUrl(baseUrl);
            GsonConverterFactory converterFactory = GsonConverterFactory.create(json);
            builder.addConverterFactory(converterFactory);
            mGsonRetrofitOkMall = builder.build();
        }

        return mGsonRetrofitOkMall;
    }

    /**
     * Built on first call with the scalars converter and reused afterwards. It follows the same base
     * URL rule as the JSON instance.
     */
    public static Retrofit getOkMallStringInstance() {
        if (mStringRetrofitOkMall == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = getNewHttpClient();
            String baseUrl;
            if (OkMallTestApiUrl != null) {
                baseUrl = OkMallTestApiUrl;
            } else {
                baseUrl = "https://market.retail.example/api/";
            }

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.client(client);
            builder.baseUrl(baseUrl);
            ScalarsConverterFactory converterFactory = ScalarsConverterFactory.create();
            builder.addConverterFactory(converterFactory);
            mStringRetrofitOkMall = builder.build();
        }
        return mStringRetrofitOkMall;
    }

    /**
     * A null body gives "", and a write failure gives a fixed message text instead of throwing.
     */
    private static String bodyToString(RequestBody body) {
        String result;
        try {
            Buffer buffer = new Buffer();
            if (body == null) {
                return "";
            }

            body.writeTo(buffer);
            result = buffer.readUtf8();
        } catch (IOException e) {
            result = "did not work";
        }

        return result;
    }

    /**
     * Below API 22, installs a TLS 1.2 socket factory and offers, in order, a TLS 1.2 modern spec,
     * the compatible spec and cleartext. Any exception is swallowed, leaving whatever parts were
     * already set; from API 22 the builder is returned untouched.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder builder) {
        if (Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                builder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));
                ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                specBuilder.tlsVersions(TlsVersion.TLS_1_2);
                ConnectionSpec tlsSpec = specBuilder.build();
                ArrayList specs = new ArrayList();
                specs.add(tlsSpec);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                builder.connectionSpecs(specs);
            } catch (Exception e) {
            }

            return builder;
        } else {
            return builder;
        }
    }

    // Decrypts the JSON payload, puts the given code into it and encrypts it again
    private static String getEncodeResult(String encoded, String code) {
        String decoded = AppUtils.decrypt(encoded);
        JSONObject object = null;

        try {
            JSONObject parsed = new JSONObject(decoded);
            // Overwrites any existing "code" entry with the refreshed value.
            parsed.put("code", code);
            object = parsed;
        } catch (JSONException e) {
            e.printStackTrace();
            // If the decrypted text isn't a JSON object, the encrypted input is returned as it
            // was, so the retry resends the old value.
            return encoded;
        }

        return AppUtils.encrypt(object.toString());
    }

    private static RequestBody processApplicationJsonRequestBody(RequestBody body, String code) {
        // Reads the whole body, re-encrypts it with the new code and keeps the original media
        // type.
        body = RequestBody.create(body.contentType(), getEncodeResult(bodyToString(body), code));
        return body;
    }

    public static void setContext(Context context) {
        mContext = context;
    }
}
