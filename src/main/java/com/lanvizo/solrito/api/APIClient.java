package com.lanvizo.solrito.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanvizo.solrito.api.factory.Tls12SocketFactory;
import com.lanvizo.solrito.api.model.BasicModel;

import ga.d0_2;
import ga.i0_2;
import ga.u_2;
import ga.x_2;
import ga.z_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import m8.i_2;
import m8.j_2;

import org.json.JSONException;
import org.json.JSONObject;

import ta.f_2;

import app.solrito.util.AppUtils;

import wa.b_2;
import wa.e0_2;
import wa.f0_2;

import ya.c_2;

/**
 * Holds the Retrofit instances for the main API, wallet, barcode gateway and mall endpoints. All
 * state is static and shared by every caller.
 */
public class APIClient {
    public static String AVATAR_PREFIX = "https://api.retail.example/uploads/";
    private static int OKPAYTIMEOUT = 32;
    public static String SERVER = "https://api.retail.example/";
    private static String TAG = "APIClient";
    private static int TIMEOUT = 30;
    public static String WEBIVEW_DOMAIN = "https://web.retail.example/";
    public static String WSERVER = "https://wallet.retail.example/";
    public static String WSERVERbp = "https://barcode.gateway.example/";
    /**
     * Stays null until setContext is called. While it is null, a refreshed code is kept in memory
     * only.
     */
    private static Context mContext = null;
    /**
     * Retry counts keyed by request path, shared by both interceptors. A path's count is reset to
     * 0 only when a 200 response carries JSON code 200.
     */
    private static HashMap<String, Integer> mMap = new HashMap();
    private static f0_2 mRetrofit = null;
    private static f0_2 mRetrofitPay = null;
    private static f0_2 mGsonRetrofitOkMall = null;
    private static f0_2 mStringRetrofitOkMall = null;

    /**
     * If set before first use, both mall instances use this base URL. Instances already built keep
     * their URL.
     */
    public static String OkMallTestApiUrl = null;

    /**
     * Makes a synchronous call on the interceptor's thread through the main API instance. An IO
     * error or a non-success response leaves the stored code unchanged.
     */
    private static void getAuthenticationToken() {
        b_2<BasicModel> authCall = ((UsersApi)mRetrofit.b(UsersApi.class)).getAuth(AppUtils.getBasicAuthHeader());
        e0_2<BasicModel> response = null;

        try {
            response = authCall.a();
        } catch (IOException e) {
        }

        if (response != null) {
            if (response.a.b()) {
                AuthApiTool.storeCode(mContext, response);
            }
        }

    }

    public static f0_2 getInstance() {
        if (mRetrofit == null || mRetrofit.c.j == WSERVER ) {
            sa.b_2 logging = new sa.b_2();
            logging.b = 4;
            x_2 client = getNewHttpClient();
            j_2 jsonBuilder = new j_2();
            jsonBuilder.j = true;
            i_2 json = jsonBuilder.a();
            f0_2.b_2 builder = new f0_2.b_2();
            builder.c(client);
            builder.a(SERVER);
            xa.a_2 converterFactory = new xa.a_2(json);
            builder.d.add(converterFactory);
            mRetrofit = builder.b();
        }

        return mRetrofit;
    }

    /**
     * Builds a new instance on every call, using the OKPAY timeouts. It overwrites mRetrofitPay,
     * which getInstanceWSbarcode also writes.
     */
    public static f0_2 getInstanceWS() {
        sa.b_2 logging = new sa.b_2();
        logging.b = 4;
        x_2 client = getNewHttpClientOKPAY();
        j_2 jsonBuilder = new j_2();
        jsonBuilder.j = true;
        i_2 json = jsonBuilder.a();
        f0_2.b_2 builder = new f0_2.b_2();
        builder.c(client);
        builder.a(WSERVER);
        xa.a_2 converterFactory = new xa.a_2(json);
        builder.d.add(converterFactory);
        f0_2 retrofit = builder.b();
        mRetrofitPay = retrofit;
        String baseUrl = mRetrofitPay.c.j;
        return mRetrofitPay;
    }

    /**
     * Same as getInstanceWS but for the barcode gateway. Whichever of the two ran last decides
     * what mRetrofitPay holds.
     */
    public static f0_2 getInstanceWSbarcode() {
        sa.b_2 logging = new sa.b_2();
        logging.b = 4;
        x_2 client = getNewHttpClientOKPAY();
        j_2 jsonBuilder = new j_2();
        jsonBuilder.j = true;
        i_2 json = jsonBuilder.a();
        f0_2.b_2 builder = new f0_2.b_2();
        builder.c(client);
        builder.a(WSERVERbp);
        xa.a_2 converterFactory = new xa.a_2(json);
        builder.d.add(converterFactory);
        f0_2 retrofit = builder.b();
        mRetrofitPay = retrofit;
        String baseUrl = mRetrofitPay.c.j;
        return mRetrofitPay;
    }

    /**
     * All three timeouts are TIMEOUT seconds, which is 30.
     */
    private static x_2 getNewHttpClient() {
        x_2.a_2 builder = new x_2.a_2();
        long timeout = (long)TIMEOUT;
        TimeUnit unit = TimeUnit.SECONDS;
        builder.a(timeout, unit);
        builder.b((long)TIMEOUT, unit);
        builder.d((long)TIMEOUT, unit);
        // On a 401 the auth code is refreshed and the request is sent again with it, at most four times per path
        builder.c.add(new u_2() {
            @Override
            public ga.e0_2 intercept(u_2.a_2 chain) throws IOException {
                z_2 request = chain.b();
                z_2.a_2 firstBuilder = new z_2.a_2(request);
                firstBuilder.c(request.d_3);
                firstBuilder.d(request.c, request.e);
                ga.e0_2 response = chain.a(firstBuilder.a());
                String method = request.c;
                // The last segment of a GET is the encrypted payload and is left out of the key.
                // For example, GET [api, member, list, PAYLOAD] gives the key "api/member/list/".
                // Other methods keep all segments.
                int size = request.b.g.size();
                boolean isGet = method.contentEquals("GET");
                String retryUrl = "";
                if (isGet) {
                    size--;
                }

                String path = "";
                for (int i = 0; i < size; i++) {
                    path = path + request.b.g.get(i) + "/";
                }

                int retryCount;
                if (APIClient.mMap.containsKey(path)) {
                    retryCount = APIClient.mMap.get(path);
                } else {
                    retryCount = 0;
                }

                int code = response.d_3;
                // Counts 0 to 3 allow a retry. After four retries with no reset, a further 401 is
                // returned to the caller unchanged.
                if (code == 401 && retryCount < 4) {
                    APIClient.getAuthenticationToken();
                    d0_2 body = request.e;
                    if (method.contentEquals("GET")) {
                        List<String> segments = request.b.g;
                        // A GET retry rebuilds the URL on the main API host, whichever client sent
                        // the request. Its last segment is re-encrypted with the new code.
                        retryUrl = "https://api.retail.example/" + path + APIClient.getEncodeResult(segments.get(segments.size() - 1), AppUtils.userName);
                    } else if (request.e.b().c.contains("json")) {
                        body = APIClient.processApplicationJsonRequestBody(body, AppUtils.userName);
                    }

                    retryCount++;
                    APIClient.mMap.put(path, retryCount);
                    z_2.a_2 retryBuilder = new z_2.a_2(request);
                    retryBuilder.c(request.d_3);
                    retryBuilder.d(request.c, body);
                    if (!TextUtils.isEmpty(retryUrl)) {
                        retryBuilder.f(retryUrl);
                    }

                    // The 401 response is closed before the retry so its connection is released.
                    response.close();
                    response = chain.a(retryBuilder.a());
                } else if (code == 200) {
                    // A transport 200 resets the count only when the body's own code is also 200.
                    // A body that doesn't parse leaves the count as it is.
                    String content = response.e().n();

                    try {
                        if (new JSONObject(content).optInt("code") == 200) {
                            APIClient.mMap.put(path, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return response;
            }
        });
        // Added after the interceptor. It changes anything only below API 22.
        builder = enableTls12OnPreLollipop(builder);
        return new x_2(builder);
    }

    /**
     * Same interceptor as getNewHttpClient, but every timeout is OKPAYTIMEOUT, which is 32
     * seconds.
     */
    private static x_2 getNewHttpClientOKPAY() {
        x_2.a_2 builder = new x_2.a_2();
        long timeout = (long)OKPAYTIMEOUT;
        TimeUnit unit = TimeUnit.SECONDS;
        builder.a(timeout, unit);
        builder.b((long)OKPAYTIMEOUT, unit);
        builder.d((long)OKPAYTIMEOUT, unit);
        // On a 401 the auth code is refreshed and the request is sent again with it, at most four times per path
        builder.c.add(new u_2() {
            @Override
            public ga.e0_2 intercept(u_2.a_2 chain) throws IOException {
                z_2 request = chain.b();
                z_2.a_2 firstBuilder = new z_2.a_2(request);
                firstBuilder.c(request.d_3);
                firstBuilder.d(request.c, request.e);
                ga.e0_2 response = chain.a(firstBuilder.a());
                String method = request.c;
                int size = request.b.g.size();
                boolean isGet = method.contentEquals("GET");
                String retryUrl = "";
                if (isGet) {
                    size--;
                }

                String path = "";
                for (int i = 0; i < size; i++) {
                    path = path + request.b.g.get(i) + "/";
                }

                int retryCount;
                if (APIClient.mMap.containsKey(path)) {
                    retryCount = APIClient.mMap.get(path);
                } else {
                    retryCount = 0;
                }

                int code = response.d_3;
                if (code == 401 && retryCount < 4) {
                    APIClient.getAuthenticationToken();
                    d0_2 body = request.e;
                    if (method.contentEquals("GET")) {
                        List<String> segments = request.b.g;
                        retryUrl = "https://api.retail.example/" + path + APIClient.getEncodeResult(segments.get(segments.size() - 1), AppUtils.userName);
                    } else if (request.e.b().c.contains("json")) {
                        body = APIClient.processApplicationJsonRequestBody(body, AppUtils.userName);
                    }

                    retryCount++;
                    APIClient.mMap.put(path, retryCount);
                    z_2.a_2 retryBuilder = new z_2.a_2(request);
                    retryBuilder.c(request.d_3);
                    retryBuilder.d(request.c, body);
                    if (!TextUtils.isEmpty(retryUrl)) {
                        retryBuilder.f(retryUrl);
                    }

                    response.close();
                    response = chain.a(retryBuilder.a());
                } else if (code == 200) {
                    String content = response.e().n();

                    try {
                        if (new JSONObject(content).optInt("code") == 200) {
                            APIClient.mMap.put(path, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return response;
            }
        });
        builder = enableTls12OnPreLollipop(builder);
        return new x_2(builder);
    }

    /**
     * Built on first call with the JSON converter and reused afterwards.
     */
    public static f0_2 getOkMallGsonInstance() {
        if (mGsonRetrofitOkMall == null) {
            sa.b_2 logging = new sa.b_2();
            logging.b = 4;
            x_2 client = getNewHttpClient();
            j_2 jsonBuilder = new j_2();
            jsonBuilder.j = true;
            i_2 json = jsonBuilder.a();
            String baseUrl;
            if (OkMallTestApiUrl != null) {
                baseUrl = OkMallTestApiUrl;
            } else {
                baseUrl = "https://market.retail.example/api/";
            }

            f0_2.b_2 builder = new f0_2.b_2();
            builder.c(client);
            builder.a(baseUrl);
            xa.a_2 converterFactory = new xa.a_2(json);
            builder.d.add(converterFactory);
            mGsonRetrofitOkMall = builder.b();
        }

        return mGsonRetrofitOkMall;
    }

    /**
     * Built on first call with the c_2 converter and reused afterwards. It follows the same base
     * URL rule as the JSON instance.
     */
    public static f0_2 getOkMallStringInstance() {
        if (mStringRetrofitOkMall == null) {
            sa.b_2 logging = new sa.b_2();
            logging.b = 4;
            x_2 client = getNewHttpClient();
            String baseUrl;
            if (OkMallTestApiUrl != null) {
                baseUrl = OkMallTestApiUrl;
            } else {
                baseUrl = "https://market.retail.example/api/";
            }

            f0_2.b_2 builder = new f0_2.b_2();
            builder.c(client);
            builder.a(baseUrl);
            c_2 converterFactory = new c_2();
            builder.d.add(converterFactory);
            mStringRetrofitOkMall = builder.b();
        }
        return mStringRetrofitOkMall;
    }

    /**
     * A null body gives "". A write failure gives the literal "did not work", which callers then
     * pass on for decryption.
     */
    private static String bodyToString(d0_2 body) {
        String result;
        try {
            f_2 buffer = new f_2();
            if (body == null) {
                return "";
            }

            body.d(buffer);
            result = buffer.i0();
        } catch (IOException e) {
            result = "did not work";
        }

        return result;
    }

    /**
     * Below API 22 this forces a TLS 1.2 socket factory and puts a TLS 1.2 spec ahead of two
     * predefined specs. Any exception is swallowed, and the builder is returned as far as it got.
     */
    public static x_2.a_2 enableTls12OnPreLollipop(x_2.a_2 builder) {
        if (Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                builder.c(new Tls12SocketFactory(sslContext.getSocketFactory()));
                ga.j_2.a_2 specBuilder = new ga.j_2.a_2(ga.j_2.e);
                specBuilder.e(i0_2.TLS_1_2);
                ga.j_2 tlsSpec = specBuilder.a();
                ArrayList specs = new ArrayList();
                specs.add(tlsSpec);
                specs.add(ga.j_2.f);
                specs.add(ga.j_2.g);
                if (!u9.g_2.a(specs, builder.r)) {
                    builder.C = null;
                }

                builder.r = ha.d.w(specs);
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
            // Any existing "code" value in the payload is replaced.
            parsed.put("code", code);
            object = parsed;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return AppUtils.encrypt(object.toString());
    }

    /**
     * Keeps the original content type. Only the content is re-encrypted with the new code.
     */
    private static d0_2 processApplicationJsonRequestBody(d0_2 body, String code) {
        body = d0_2.c(body.b(), getEncodeResult(bodyToString(body), code));
        return body;
    }

    /**
     * Must be called before the first 401 for a refreshed code to be saved to preferences.
     */
    public static void setContext(Context context) {
        mContext = context;
    }
}
