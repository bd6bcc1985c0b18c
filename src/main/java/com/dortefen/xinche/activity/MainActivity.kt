/*
 * Hosts a four-tab screen: three WebFragment pages and an AboutMeFragment, paged by a ViewPager
 * that is driven by a TabLayout. onCreate fills three parallel lists of titles and icons indexed
 * by tab position, then builds the adapter and attaches the tabs. It then applies each tab's icon
 * and title, swapping in the selected icon as tabs change. Two asynchronous requests store a city
 * id and launch-ad data in SPUtils, where other code can read them. Pressing Back first steps back
 * in the current page's WebView history, and otherwise needs a second press within three seconds
 * to exit.
 */
package com.dortefen.xinche.activity

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast
import com.alibaba.fastjson.JSONArray
import com.dortefen.ercar.utils.AppUpdateTool
import com.dortefen.ercar.utils.SPUtils
import com.dortefen.xinche.R
import com.dortefen.xinche.bean.CidBean
import com.dortefen.xinche.bean.LauchBean
import com.dortefen.xinche.fragment.AboutMeFragment
import com.dortefen.xinche.fragment.WebFragment
import com.dortefen.xinche.net.WubaCheApi
import com.dortefen.xinche.utils.ChannelTool
import com.dortefen.xinche.utils.LocationUtils
import com.dortefen.xinche.view.ViewPagerSlide
import kotlinx.android.synthetic.main.activity_main.*
import net.dortefen.kt.client.ServiceCache
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Timer
import java.util.TimerTask

class MainActivity : AppCompatActivity(), TabLayout.OnTabSelectedListener {

    /**
     * mListTitle, mListIcon and mListSelectIcon are read by tab position, so each must hold at
     * least as many entries as fgs has pages.
     */
    var mListTitle: ArrayList<String> = ArrayList()
    var mListIcon: ArrayList<Int> = ArrayList()
    var mListSelectIcon: ArrayList<Int> = ArrayList()

    lateinit var mPagerAdapter: MyFragmentPagerAdapter

    /**
     * The order of this list sets the tab order, and exitBy2Click assumes that only position 3 is
     * not a WebFragment.
     */
    private val fgs = listOf<Fragment>(
            WebFragment(),
            WebFragment(),
            WebFragment(),
            AboutMeFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // Must run before the tab loop below, which indexes the lists this fills.
        init()
        // Runs asynchronously, so getHttpPictrue below sends whatever "Cid" was already stored
        // when it runs.
        getCityId()
        intent.getStringExtra("url")?.run {
            BaseWebActivity.intentTo(this, "", this@MainActivity)
        }

        mPagerAdapter = supportFragmentManager.let {
            MyFragmentPagerAdapter(it, fgs)
        }

        main_viewpager.adapter = mPagerAdapter

        // Creates one tab per adapter page. The adapter supplies no page titles, so the loop below
        // sets every tab's text and icon.
        main_tab.setupWithViewPager(main_viewpager)

        getHttpPictrue()

        for (index in 0 until main_tab.tabCount) {
            main_tab.getTabAt(index)!!.setIcon(mListIcon[index])
            main_tab.getTabAt(index)!!.text = mListTitle[index]
        }

        // Tab 0 starts selected, but that selection does not reach onTabSelected, so its
        // highlighted icon is set here.
        main_tab.getTabAt(0)!!.setIcon(mListSelectIcon[0])
        main_tab.setTabTextColors(Color.GRAY, Color.parseColor("#FF722F"))
        main_tab.setOnTabSelectedListener(this)
        // A limit of 4 is at least the three neighbours of any page, so all four fragments and
        // their WebViews stay alive while switching tabs.
        main_viewpager.offscreenPageLimit = 4

        AppUpdateTool.checkUpdate(this, ChannelTool.channelID, "1.0.0")
    }

    private fun init() {
        mListTitle.add("首页")
        mListTitle.add("找车")
        mListTitle.add("优惠")
        mListTitle.add("关于")

        mListIcon.add(R.mipmap.ic_home_black)
        mListIcon.add(R.mipmap.ic_find_black)
        mListIcon.add(R.mipmap.ic_favorable_black)
        mListIcon.add(R.mipmap.ic_about_black)

        mListSelectIcon.add(R.mipmap.ic_home_red)
        mListSelectIcon.add(R.mipmap.ic_find_red)
        mListSelectIcon.add(R.mipmap.ic_favorable_red)
        mListSelectIcon.add(R.mipmap.ic_about_red)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        main_tab.getTabAt(tab.position)!!.setIcon(mListIcon[tab.position])
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        main_tab.getTabAt(tab.position)?.setIcon(mListSelectIcon[tab.position])
        main_tab.setTabTextColors(Color.GRAY, Color.parseColor("#FF722F"))
        main_viewpager.currentItem = tab.position
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUpdateTool.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }

    private var isExit = false

    /**
     * Position 3 is skipped because that page is not a WebFragment. For the other pages,
     * instantiateItem returns the fragment the FragmentManager already holds, which gives access
     * to its WebView.
     */
    private fun exitBy2Click() {

        val currentPage = main_tab.getSelectedTabPosition()

        if (currentPage != 3) {
            val mCurrentFragment = mPagerAdapter.instantiateItem(main_viewpager, currentPage) as WebFragment
            val webView = mCurrentFragment.getmWebView()

            if (webView!!.canGoBack()) {
                webView.goBack()
                mCurrentFragment.setWebTitle()
                return
            }

        }

        // The first press sets isExit and starts a 3000 ms timer that clears it on the timer's own
        // thread. A second press before then finishes the activity and ends the process.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            val tExit = Timer();
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false;
                }
            }, 3000);
        } else {
            finish();
            System.exit(0);
        }


    }

    /**
     * 通过纬度获取城市ID
     */
    fun getCityId() {
        // With no location, the city id falls back to "1" and no request is made.
        val mLocation = LocationUtils.getBestLocation(this, null)

        if (mLocation == null) {
            SPUtils.putString("Cid", "1")
            return
        }
        // The coordinates go into the query string as Double.toString values, for example
        // lng=116.4&lat=39.9. The response's listid is stored under "Cid".
        ServiceCache.getService(WubaCheApi::class.java)
                .getCID("https://m.autoportal.example/index.php?c=ajax_City&lng=" + mLocation.longitude.toString() + "&lat=" + mLocation.latitude.toString() + "&nocallback=1")
                .enqueue(object : Callback<CidBean> {
                    override fun onFailure(call: Call<CidBean>?, t: Throwable?) {
                        SPUtils.putString("Cid", "1")
                    }

                    override fun onResponse(call: Call<CidBean>?, response: Response<CidBean>?) {
                        val body = response?.body()
                        // error responses carry no body: they fall back to "1" as a failed call does
                        SPUtils.putString("Cid", body?.listid ?: "1")
                    }
                })
    }

    /**
     * 请求服务器为对应的city_id 进行开屏图片的广告下发
     */
    fun getHttpPictrue() {

        // On failure nothing is written, so the launch-ad data from an earlier successful call
        // stays in SPUtils.
        ServiceCache.getService(WubaCheApi::class.java)
                .getLauch("https://service.autoportal.example/appAd/index/?cid=" + SPUtils.getString("Cid"))
                .enqueue(object : Callback<ArrayList<LauchBean>> {
                    override fun onFailure(call: Call<ArrayList<LauchBean>>?, t: Throwable?) {
                    }

                    override fun onResponse(call: Call<ArrayList<LauchBean>>?, response: Response<ArrayList<LauchBean>>?) {
                        Log.e("test_body", response?.body().toString())
                        response?.run {
                            // A null response or body writes nothing. Otherwise the list is copied
                            // into a JSONArray so it can be stored as a single JSON string.
                            body()?.run {
                                var mJSONArray: JSONArray = JSONArray()
                                mJSONArray.addAll(this)
                                SPUtils.putString(SPUtils.launch_pictrue, mJSONArray.toJSONString())
                                Log.e("DEV_TEST_SP", mJSONArray.toJSONString())
                            }

                        }
                    }

                })
    }


    /**
     * The pager asks getItem only for positions whose fragment is not already in the
     * FragmentManager, and the adapter hands back the same instances from the list.
     */
    class MyFragmentPagerAdapter(val fm: FragmentManager, val list: List<Fragment>) : FragmentPagerAdapter(fm) {
        override fun getCount() = list.size

        /**
         * The page position is stored as the "index" argument, which lets each WebFragment tell
         * which tab it belongs to.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = list.get(position)
            val bundle = Bundle()
            bundle.putInt("index", position)
            fragment.arguments = bundle

           return fragment
        }
    }
}
