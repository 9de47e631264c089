/*
 * Provides a Retrofit for the fixed GOV base URL, built on the first call and reused afterwards.
 */
package com.lanvizo.okpay.api;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class EinvoiceClient {
    private static Retrofit mRetrofit;
    private static String GOV = "https://api.einvoice.nat.gov.tw/";
    private static int TIMEOUT = 30;

    /**
     * Unlike APIClient's clients, this one has only 30-second timeouts: no 401 interceptor and no
     * TLS 1.2 setup. It uses a default, non-lenient Gson.
     */
    public static Retrofit getInstance() {
        if (mRetrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient()
                    .newBuilder();

            builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(TIMEOUT, TimeUnit.SECONDS);
            builder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);

            OkHttpClient httpClient = builder.build();

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.client(httpClient);
            retrofitBuilder.baseUrl(GOV);

            Gson parser = new Gson();
            GsonConverterFactory factory = GsonConverterFactory.create(parser);
            retrofitBuilder.addConverterFactory(factory);

            mRetrofit = retrofitBuilder.build();
        }

        return mRetrofit;
    }
}
