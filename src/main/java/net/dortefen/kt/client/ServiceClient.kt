/*
 * Builds the shared networking objects lazily. Two Retrofit instances share one logging
 * OkHttpClient and base URL and both return RxJava 2 types, but one parses JSON with Gson and the
 * other hands back bodies as strings. A separate client without logging and with long timeouts is
 * exposed for downloads. Each lazy property is built on first access, so the HTTP client is
 * created when the first Retrofit is.
 */
package net.dortefen.kt.client

import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

import com.dortefen.xinche.net.StringConverterFactory

import net.dortefen.kt.util.Logger

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object ServiceClient {

	private val mRetrofit: Retrofit by lazy {
		resolveRetrofit()
	}

	private val mStrRetrofit: Retrofit by lazy {
		resolveStrRetrofit()
	}

	private val mHttpClient: OkHttpClient by lazy {
		resolveHttpClient()
	}

	private val mDownHttpClient: OkHttpClient by lazy {

		resolveDownHttpClient()
	}

	val downHttpClient: OkHttpClient
		get() = mDownHttpClient

	val retrofit: Retrofit
		get() = mRetrofit

	val strRetrofit: Retrofit
		get() = mStrRetrofit


	private fun resolveRetrofit(): Retrofit {
		return Retrofit.Builder()
			.client(mHttpClient)
			.baseUrl("https://service.carapp.example/")
			.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
			.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
			.build()
	}

	private fun resolveStrRetrofit(): Retrofit {
		return Retrofit.Builder()
			.client(mHttpClient)
			.baseUrl("https://service.carapp.example/")
			.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
			.addConverterFactory(StringConverterFactory())
			.build()
	}

	/**
	 * Both timeouts are 10 × 30000 = 300000 ms, which is five minutes, far longer than the 10000
	 * ms connect timeout of the API client.
	 */
	private fun resolveDownHttpClient(): OkHttpClient {
		return OkHttpClient.Builder()
			.sslSocketFactory(createSslSocketFactory())
			.connectTimeout((10 * 30000).toLong(), TimeUnit.MILLISECONDS)
			.readTimeout((10 * 30000).toLong(), TimeUnit.MILLISECONDS)
			.build()
	}

	private fun resolveHttpClient(): OkHttpClient {
		// Logging at BODY level passes the headers and full bodies of every request and response
		// to Logger.log, which drops them below its level 2.
		val httpLoggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Logger.log(message) })
		httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
		return OkHttpClient.Builder()
			.sslSocketFactory(createSslSocketFactory())
			.addInterceptor(httpLoggingInterceptor)
			.connectTimeout(10000, TimeUnit.MILLISECONDS)
			.build()
	}

	/**
	 * Creates the SSL socket factory used by the HTTP clients,
	 * backed by the platform's default trust managers.
	 */
	private fun createSslSocketFactory(): SSLSocketFactory {
		val sc = SSLContext.getInstance("SSL")
		sc.init(null, null, SecureRandom())
		return sc.socketFactory
	}

}
