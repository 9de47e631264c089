package com.lanvizo.solrito.api;

import ga.x_2;

public class UnsageOKHttpClient {
    public static x_2 getUnsafeOkHttpClient() {
        // Applies only APIClient.enableTls12OnPreLollipop to a fresh builder; nothing else is set
        // here.
        x_2.a_2 builder = APIClient.enableTls12OnPreLollipop(new x_2.a_2());
        return new x_2(builder);
    }
}
