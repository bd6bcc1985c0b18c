/*
 * Creates Retrofit service proxies on first request and reuses them per interface class, keeping
 * Gson-backed and string-backed proxies in separate weak maps keyed by that class.
 */
package net.dortefen.kt.client

import java.util.WeakHashMap

object ServiceCache {
	private val cache = WeakHashMap<Class<*>, Any>()
	private val strCache = WeakHashMap<Class<*>, Any>()

	fun <T> getService(clazz: Class<T>, isStrClient: Boolean = false): T {
		return if (isStrClient) {
			(strCache.takeIf { it.containsKey(clazz) }?.get(clazz) ?: ServiceClient.strRetrofit.create(clazz)
				.apply { strCache.put(clazz, this) }) as T
		} else {
			(cache.takeIf { it.containsKey(clazz) }?.get(clazz) ?: ServiceClient.retrofit.create(clazz)
				.apply { cache.put(clazz, this) }) as T
		}
	}
}
