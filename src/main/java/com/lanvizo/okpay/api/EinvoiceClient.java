package com.lanvizo.okpay.api;

import ga.x_2;

import java.util.concurrent.TimeUnit;

import m8.i_2;

import wa.f0_2;

import xa.a_2;

public class EinvoiceClient {
    private static f0_2 mRetrofit;
    private static String GOV = "https://api.einvoice.nat.gov.tw/";
    private static int TIMEOUT = 30;

    /**
     * Built once and then cached. This client has 30-second timeouts and none of APIClient's 401
     * retry or TLS adjustment.
     */
    public static f0_2 getInstance() {
        if (mRetrofit == null) {
            x_2.a_2 builder = new x_2()
                    .d();

            builder.a(TIMEOUT, TimeUnit.SECONDS);
            builder.b(TIMEOUT, TimeUnit.SECONDS);
            builder.d(TIMEOUT, TimeUnit.SECONDS);

            x_2 httpClient = new x_2(builder);

            f0_2.b_2 retrofitBuilder = new f0_2.b_2();
            retrofitBuilder.b = httpClient;
            retrofitBuilder.a(GOV);

            i_2 parser = new i_2();
            a_2 factory = a_2.c(parser);
            retrofitBuilder.d.add(factory);

            mRetrofit = retrofitBuilder.b();
        }

        return mRetrofit;
    }
}
