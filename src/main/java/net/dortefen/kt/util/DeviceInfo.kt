/*
 * Produces a device identifier from telephony or Wi-Fi data, falling back to a random UUID, and
 * memoizes the first usable result in the object's field so later calls in the process skip all
 * lookups.
 */
package net.dortefen.kt.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import android.text.TextUtils

import java.util.Locale
import java.util.UUID

object DeviceInfo {

	private var imei = ""

	/**
	 * Strips the four hyphens from a random UUID by copying its five groups, so groups of
	 * 8-4-4-4-12 characters become one 32-character hex string; any failure yields an empty
	 * string.
	 */
	private fun generateUuid(): String {
		return try {
			val uuid = UUID.randomUUID().toString()
			StringBuilder().append(uuid.substring(0, 8))
					.append(uuid.substring(9, 13))
					.append(uuid.substring(14, 18))
					.append(uuid.substring(19, 23))
					.append(uuid.substring(24)).toString()
		} catch (ex: Exception) {
			""
		}
	}

	@SuppressLint("MissingPermission")
	fun getImei(context: Context): String {

		// Lookup order is device ID, then Wi-Fi MAC, then a random UUID; "0" counts as missing,
		// and so does the placeholder MAC that recent Android versions give every app.
		var imei = ""
		if (!TextUtils.isEmpty(DeviceInfo.imei)) {
			imei = DeviceInfo.imei
		} else {

			try {
				imei = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
			} catch (e: Exception) {
				imei = ""
			}

			if (TextUtils.isEmpty(imei) || "0" == imei) {
				try {
					val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
					imei = wm.connectionInfo.macAddress
				} catch (e: Exception) {
					imei = ""
				}

			}

			if (TextUtils.isEmpty(imei) || "0" == imei || "02:00:00:00:00:00" == imei) {
				imei = generateUuid()
				if (TextUtils.isEmpty(imei)) {
					// Returns "0" without caching it, so the next call tries every lookup again.
					return "0"
				}
			}
			imei = imei.toLowerCase(Locale.US)
			DeviceInfo.imei = imei
		}

		return imei
	}
}
