/*
 * Builds an OkHttpClient from a new builder passed through APIClient.enableTls12OnPreLollipop,
 * with no other settings.
 */
package com.lanvizo.solrito.api;

import okhttp3.OkHttpClient;

public class UnsageOKHttpClient {
    public static OkHttpClient getUnsafeOkHttpClient() {
        OkHttpClient.Builder builder = APIClient.enableTls12OnPreLollipop(new OkHttpClient.Builder());
        return builder.build();
    }
}
