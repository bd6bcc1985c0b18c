/*
 * Declares the update check for Retrofit: each subscription to the returned Observable sends one
 * GET with channel_id and version as query parameters.
 */
package com.dortefen.xinche.net;

import com.dortefen.xinche.bean.UpdateBean;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CheApi {

    /**
     * Relative path, resolved against the Retrofit base URL.
     */
    @GET(value = "app/update")
    Observable<UpdateBean> checkUpdate(@Query(value = "channel_id") String channelId, @Query(value = "version") String version);
}
