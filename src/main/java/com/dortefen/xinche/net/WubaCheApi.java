/*
 * Retrofit endpoints: a CidBean lookup by lng and lat query parameters relative to the base URL,
 * and two calls that fetch a full caller-supplied URL.
 */
package com.dortefen.xinche.net;

import com.dortefen.xinche.bean.CidBean;
import com.dortefen.xinche.bean.LauchBean;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface WubaCheApi {

    @GET(value = "index.php?c=ajax_City")
    Call<CidBean> getCid(@Query(value = "lng")  String lng, @Query(value = "lat")  String lat);

    @GET
    Call<CidBean> getCID(@Url String url);

    @GET
    Call<ArrayList<LauchBean>> getLauch(@Url String url);

}
