package com.lanvizo.okpay.api;

import android.content.Context;
import android.os.Build;
import android.support.v4.media.d;
import android.text.TextUtils;

import com.lanvizo.okpay.api.factory.Tls12SocketFactory;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.utils.OkpayUtils;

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

import s.g_2;

import ta.f_2;

import wa.b_2;
import wa.e0_2;
import wa.f0_2;

/**
 * Holds the base URLs and the shared client instances. getInstance caches its instance, while the
 * two WS builders make a new one on every call and overwrite mRetrofitPay.
 */
public class APIClient {
    public static String SERVER = "https://api.shop-net.example/";
    public static String AVATAR_PREFIX = "https://app.shop-net.example/public/upload/";
    public static String WEBIVEW_DOMAIN = "https://app.shop-net.example/";
    public static String WSERVER = "https://wallet.store-mart.example/";
    public static String WSERVERbp = "https://pay.payment-partner.example/";

    private static f0_2 mRetrofit;
    private static f0_2 mRetrofitPay;
    private static String TAG = APIClient.class.getSimpleName();
    private static HashMap<String, Integer> mMap = new HashMap<>();
    private static Context mContext;
    private static int TIMEOUT = 30;
    private static int OKPAYTIMEOUT = 32;

    /**
     * Runs synchronously on the calling thread, so OkpayUtils.mCode is updated before the
     * interceptor rebuilds the request. Errors are swallowed and leave the previous code in place.
     */
    private static void getAuthenticationToken() {
        b_2<BasicModel> call = mRetrofit
                .b(UsersApi.class)
                .getAuth(OkpayUtils.getAuthHeader());
        try {
            e0_2<BasicModel> latestResponse = call.a();
            if(latestResponse.a.b()) {
                AuthApiTool.storeCode(mContext, latestResponse);
            }
        } catch (IOException e) {
        }
    }

    public static f0_2 getInstance() {
        // Rebuilt when there is no instance yet, or when c.j is the same object as WSERVER.
        // Otherwise the cached instance is reused, so a later change to SERVER takes effect only
        // after a rebuild.
        if(mRetrofit == null || mRetrofit.c.j == WSERVER) {
            new sa.b_2().b = 4;

            x_2 httpClient = getNewHttpClient();

            j_2 gson = new j_2();
            gson.j = true;
            i_2 parser = gson.a();

            f0_2.b_2 builder =
                    new f0_2.b_2()
                            .c(httpClient)
                            .a(SERVER);
            xa.a_2 factory = new xa.a_2(parser);
            // The parser factory must be added before b() builds the instance, or responses would
            // not be converted with this parser.
            builder.d.add(factory);

            mRetrofit = builder.b();
        }

        return mRetrofit;
    }

    /**
     * Builds a new instance on each call, using the 32-second client against WSERVER. It shares
     * the mRetrofitPay field with getInstanceWSbarcode, so the most recent call wins.
     */
    public static f0_2 getInstanceWS() {
        new sa.b_2().b = 4;

        x_2 httpClient = getNewHttpClientOKPAY();

        j_2 gson = new j_2();
        gson.j = true;
        i_2 parser = gson.a();

        f0_2.b_2 builder =
                new f0_2.b_2()
                        .c(httpClient)
                        .a(WSERVER);
        xa.a_2 factory = new xa.a_2(parser);
        builder.d.add(factory);

        mRetrofitPay = builder.b();

        return mRetrofitPay;
    }

    /**
     * Same as getInstanceWS but against WSERVERbp, and it overwrites the same mRetrofitPay field.
     */
    public static f0_2 getInstanceWSbarcode() {
        new sa.b_2().b = 4;

        x_2 httpClient = getNewHttpClientOKPAY();

        j_2 gson = new j_2();
        gson.j = true;
        i_2 parser = gson.a();

        f0_2.b_2 builder =
                new f0_2.b_2()
                        .c(httpClient)
                        .a(WSERVERbp);
        xa.a_2 factory = new xa.a_2(parser);
        builder.d.add(factory);

        mRetrofitPay = builder.b();

        return mRetrofitPay;
    }

    /**
     * Client with 30-second timeouts, the 401 retry interceptor and the pre-API-22 TLS adjustment.
     */
    private static x_2 getNewHttpClient() {
        x_2.a_2 builder = new x_2.a_2();

        builder.a(TIMEOUT, TimeUnit.SECONDS);
        builder.b(TIMEOUT, TimeUnit.SECONDS);
        builder.d(TIMEOUT, TimeUnit.SECONDS);

        // On 401 the auth code is refreshed and the request retried with it, at most 4 times per path
        u_2 header = new u_2() {
            @Override
            public ga.e0_2 intercept(u_2.a_2 chain) {
                z_2 original = chain.b();

                original = new z_2.a_2(original)
                        .c(original.d_3)
                        .d(original.c, original.e)
                        .a();

                ga.e0_2 response = chain.a(original);

                // The retry key is built from the path segments. For GET the last segment is left
                // out because it carries the encoded parameters that are rewritten below.
                int seg_size = original.b.g.size();
                String key = "";

                if (original.c.contentEquals("GET")) {
                    seg_size--;
                }

                for (int i = 0; i < seg_size; i++) {
                    key = g_2.b(d.a(key), original.b.g.get(i), "/");
                }

                // mMap is static, so both clients and all requests share the retry counters for a
                // given key.
                int failure_count = 0;
                if (mMap.containsKey(key)) {
                    failure_count = mMap.get(key);
                }
                // A retry happens only while fewer than 4 retries are recorded for this key. With
                // counts 0 to 3 the request is retried; at 4, every later 401 on that path is
                // returned unretried until a 200 resets the count.
                if(response.d_3 == 401 && failure_count < 4) {
                    getAuthenticationToken();

                    String encoded_url;

                    d0_2 request_body = original.e;

                    if (original.c.contentEquals("GET")) {
                        List<String> list = original.b.g;

                        // The last segment is decoded, its "code" is replaced with the fresh one
                        // and it is re-encoded. The retried GET always targets this fixed host,
                        // whichever client sent the request.
                        encoded_url = "https://api.shop-net.example/" + key + getEncodeResult(list.get(list.size() - 1), OkpayUtils.mCode);
                    } else {
                        encoded_url = "";

                        // Only bodies whose type string contains "json" get the new code. Any
                        // other body is resent unchanged.
                        if(original.e.b().c.contains("json")) {
                            request_body = processApplicationJsonRequestBody(original.e, OkpayUtils.mCode);
                        }
                    }

                    // The count rises before the retry is sent, so every retry counts toward the
                    // limit whatever its outcome.
                    failure_count++;

                    mMap.put(key, failure_count);

                    original = new z_2.a_2(original)
                        .c(original.d_3)
                        .d(original.c, request_body)
                        .a();
                    if(!TextUtils.isEmpty(encoded_url)) {
                        original = new z_2.a_2(original)
                                .f(encoded_url)
                                .a();
                    }

                    // The 401 response is closed before the second call so that its resources are
                    // released.
                    response.close();

                    // The retried response is returned as it is. A second 401 is not retried
                    // within this same call.
                    response = chain.a(original);
                } else if (response.d_3 == 200){
                    String result = response.e().n();

                    try {
                        JSONObject obj = new JSONObject(result);

                        // optInt yields 0 when "code" is absent. Only an inner code of 200 resets
                        // the counter, so a 200 with any other inner code leaves it unchanged.
                        int inner_code = obj.optInt("code");
                        if(inner_code == 200) {
                            mMap.put(key, 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return response;
            }
        };

        builder.c.add(header);

        x_2.a_2 builder_copy = enableTls12OnPreLollipop(builder);

        return new x_2(builder_copy);
    }

    /**
     * Identical to getNewHttpClient except for the 32-second timeouts. Retried GETs still go to
     * the fixed API host.
     */
    private static x_2 getNewHttpClientOKPAY() {
        x_2.a_2 builder = new x_2.a_2();

        builder.a(OKPAYTIMEOUT, TimeUnit.SECONDS);
        builder.b(OKPAYTIMEOUT, TimeUnit.SECONDS);
        builder.d(OKPAYTIMEOUT, TimeUnit.SECONDS);

        // On 401 the auth code is refreshed and the request retried with it, at most 4 times per path
        u_2 header = new u_2() {
            @Override
            public ga.e0_2 intercept(u_2.a_2 chain) {
                z_2 original = chain.b();

                original = new z_2.a_2(original)
                        .c(original.d_3)
                        .d(original.c, original.e)
                        .a();

                ga.e0_2 response = chain.a(original);

                int seg_size = original.b.g.size();
                String key = "";

                if (original.c.contentEquals("GET")) {
                    seg_size--;
                }

                for (int i = 0; i < seg_size; i++) {
                    key = g_2.b(d.a(key), original.b.g.get(i), "/");
                }

                int failure_count = 0;
                if (mMap.containsKey(key)) {
                    failure_count = mMap.get(key);
                }
                if(response.d_3 == 401 && failure_count < 4) {
                    getAuthenticationToken();

                    String encoded_url;

                    d0_2 request_body = original.e;

                    if (original.c.contentEquals("GET")) {
                        List<String> list = original.b.g;

                        encoded_url = "https://api.shop-net.example/" + key + getEncodeResult(list.get(list.size() - 1), OkpayUtils.mCode);
                    } else {
                        encoded_url = "";

                        if(original.e.b().c.contains("json")) {
                            request_body = processApplicationJsonRequestBody(original.e, OkpayUtils.mCode);
                        }
                    }

                    failure_count++;

                    mMap.put(key, failure_count);

                    original = new z_2.a_2(original)
                            .c(original.d_3)
                            .d(original.c, request_body)
                            .a();
                    if(!TextUtils.isEmpty(encoded_url)) {
                        original = new z_2.a_2(original)
                                .f(encoded_url)
                                .a();
                    }

                    response.close();

                    response = chain.a(original);
                } else if (response.d_3 == 200){
                    String result = response.e().n();

                    try {
                        JSONObject obj = new JSONObject(result);

                        int inner_code = obj.optInt("code");
                        if(inner_code == 200) {
                            mMap.put(key, 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return response;
            }
        };

        builder.c.add(header);

        x_2.a_2 builder_copy = enableTls12OnPreLollipop(builder);

        return new x_2(builder_copy);
    }

    /**
     * Writes the body into a buffer and returns its text. A null body gives "", and a write
     * failure gives "did not work", which is then passed to the decoder.
     */
    private static String bodyToString(final d0_2 request){
        try {
            // keeps the IOException catch valid; the body writer does not declare it
            if (false) {
                throw (IOException) null;
            }
            final f_2 buffer = new f_2();
            if(request != null)
                request.d(buffer);
            else
                return "";
            return buffer.i0();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Enables TLS v1.2 when creating SSLSockets on devices below API 22.
     */
    public static x_2.a_2 enableTls12OnPreLollipop(x_2.a_2 client) {
        // Applies only below API 22. Any exception leaves the builder as it was.
        if (Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.c(new Tls12SocketFactory(sc.getSocketFactory()));

                // The spec list is a TLS 1.2-only copy of ga.j_2.e, followed by ga.j_2.f and
                // ga.j_2.g.
                ga.j_2.a_2 cs = new ga.j_2.a_2(ga.j_2.e)
                        .e(i0_2.TLS_1_2);

                ga.j_2 cs1 = cs.a();

                List<ga.j_2> specs = new ArrayList<>();
                specs.add(cs1);
                specs.add(ga.j_2.f);
                specs.add(ga.j_2.g);

                if (!u9.g_2.a(specs, client.r)) {
                    client.C = null;
                }

                client.r = ha.d.w(specs);
            } catch (Exception exc) {
            }
        }

        return client;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Decodes the value, sets or replaces its "code" field, then encodes it again.
     */
    private static String getEncodeResult(String url, String code) {
        String decodeResult = OkpayUtils.decodeApiresult(url);

        JSONObject obj = null;
        try {
            obj = new JSONObject(decodeResult);
            obj.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        decodeResult = OkpayUtils.encodeParameters(obj.toString());

        return decodeResult;
    }

    /**
     * The rebuilt body keeps the original body's type and carries the re-encoded text.
     */
    private static d0_2 processApplicationJsonRequestBody(d0_2 request, String code) {
        String result = bodyToString(request);

        result = getEncodeResult(result, code);

        request = d0_2.c(request.b(), result);

        return request;
    }
}
