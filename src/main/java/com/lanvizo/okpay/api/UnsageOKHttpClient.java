/*
 * Builds an OkHttpClient from a fresh builder after passing the builder through
 * APIClient.enableTls12OnPreLollipop, adding no other settings.
 */
package com.lanvizo.okpay.api;

import okhttp3.OkHttpClient;

public class UnsageOKHttpClient {

    public static OkHttpClient getUnsafeOkHttpClient() {

        OkHttpClient.Builder builder = APIClient.enableTls12OnPreLollipop(new OkHttpClient.Builder());
        OkHttpClient okHttpClient = builder.build();

        return okHttpClient;
    }
}
