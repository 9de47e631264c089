package com.lanvizo.okpay.api;

import ga.x_2;

public class UnsageOKHttpClient {

    public static x_2 getUnsafeOkHttpClient() {

        // The builder passes through enableTls12OnPreLollipop before the client is built from it.
        x_2.a_2 builder = APIClient.enableTls12OnPreLollipop(new x_2.a_2());
        x_2 okHttpClient = new x_2(builder);

        return okHttpClient;
    }
}
