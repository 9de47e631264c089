package com.lanvizo.solrito.api;

import ga.x_2;

import java.util.concurrent.TimeUnit;

import m8.i_2;

import wa.f0_2;

import xa.a_2;

public class EinvoiceClient {
	private static String GOV = "https://api.einvoice.nat.gov.tw/";
	private static int TIMEOUT = 30;
	private static f0_2 mRetrofit = null;

	public EinvoiceClient() {
	}

	/**
	 * Built once with 30-second timeouts. Unlike APIClient's clients, it has no auth-retry
	 * interceptor and no TLS 1.2 setup, and its converter uses a default-constructed i_2.
	 */
	public static f0_2 getInstance() {
		if (mRetrofit == null) {
			x_2.a_2 clientBuilder = (new x_2()).d();
			long timeout = (long)TIMEOUT;
			TimeUnit unit = TimeUnit.SECONDS;
			clientBuilder.a(timeout, unit);
			clientBuilder.b((long)TIMEOUT, unit);
			clientBuilder.d((long)TIMEOUT, unit);
			x_2 client = new x_2(clientBuilder);
			f0_2.b_2 builder = new f0_2.b_2();
			builder.b = client;
			builder.a(GOV);
			a_2 converterFactory = a_2.c(new i_2());
			builder.d.add(converterFactory);
			mRetrofit = builder.b();
		}

		return mRetrofit;
	}
}
