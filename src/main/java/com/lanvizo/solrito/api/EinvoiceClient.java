package com.lanvizo.solrito.api;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class EinvoiceClient {
	private static String GOV = "https://api.einvoice.nat.gov.tw/";
	private static int TIMEOUT = 30;
	private static Retrofit mRetrofit = null;

	public EinvoiceClient() {
	}

	/**
	 * Built once with 30-second timeouts. Unlike APIClient's clients, it has no auth-retry
	 * interceptor and no TLS 1.2 setup, and its converter uses a default-constructed Gson.
	 */
	public static Retrofit getInstance() {
		if (mRetrofit == null) {
			OkHttpClient.Builder clientBuilder = (new OkHttpClient()).newBuilder();
			long timeout = (long)TIMEOUT;
			TimeUnit unit = TimeUnit.SECONDS;
			clientBuilder.connectTimeout(timeout, unit);
			clientBuilder.readTimeout((long)TIMEOUT, unit);
			clientBuilder.writeTimeout((long)TIMEOUT, unit);
			OkHttpClient client = clientBuilder.build();
			Retrofit.Builder builder = new Retrofit.Builder();
			builder.client(client);
			builder.baseUrl(GOV);
			GsonConverterFactory converterFactory = GsonConverterFactory.create(new Gson());
			builder.addConverterFactory(converterFactory);
			mRetrofit = builder.build();
		}

		return mRetrofit;
	}
}
