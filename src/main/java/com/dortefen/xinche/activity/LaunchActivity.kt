/*
 * Splash screen that, after a permission request, either shows a cached launch ad with a
 * three-second countdown or pauses briefly, then opens MainActivity and finishes. initView binds
 * the splash views from a ViewStub and asks for permissions, and the permission callback calls
 * start, which reads the cached ad list from SPUtils and picks one entry at random. The countdown,
 * the skip area, a tap on the ad and the delayed handler posts all end in goHome or goLaunchWeb,
 * which start MainActivity (the latter with the ad's url) and finish this activity.
 */
package com.dortefen.xinche.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dortefen.ercar.utils.SPUtils
import com.dortefen.xinche.R
import com.dortefen.xinche.bean.CidBean
import com.dortefen.xinche.bean.LauchBean
import com.dortefen.xinche.net.WubaCheApi
import com.dortefen.xinche.utils.GlideUtils
import com.dortefen.xinche.utils.LocationUtils
import com.dortefen.xinche.utils.PermissionUtils
import com.dortefen.xinche.utils.WuBaLog
import net.dortefen.kt.client.ServiceCache
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Random

class LaunchActivity : BaseActivity() {

    private lateinit var tickTv: TextView
    private lateinit var tvJump: TextView
    private lateinit var ivPicture: ImageView
    private var isSuccess = false
    private var count = 3
    /**
     * Runs 3000 ms with a tick every 1000 ms; onTick shows the whole seconds left plus one, so
     * 2400 ms left reads 3 and 400 ms reads 1, and onFinish goes home unless the skip area or
     * goLaunchWeb cancelled it first.
     */
    private val timer = object : CountDownTimer(3000, 1000) {
        override fun onFinish() {
            goHome()
        }

        override fun onTick(millisUntilFinished: Long) {
            tickTv.text = (millisUntilFinished / 1000 + 1).toString()
        }

    }

    /**
     * True when SPUtils holds no HAS_COME_APP flag, as computed at the top of start.
     */
    private var mIsFirst = false

    /**
     * Created on the UI thread, so the two-second delayed posts run there; onDestroy drops all of
     * them by passing null.
     */
    private val handler = Handler()

    override fun getLayoutId(): Int {
        return R.layout.activity_launch
    }

    override fun initView() {
        super.initView()

        val mainIntent = intent
        val action = mainIntent.action
        if (!isTaskRoot && mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action
                == Intent.ACTION_MAIN) {
            // 已有任务在运行时从桌面再次启动，直接结束
            finish()
            return
        }
        // The views below are bound only once initView reaches this point; all of them start
        // hidden until start chooses between the ad and the plain pause.
        val splashStub: ViewStub = findViewById(R.id.splash_stub)
        val splashView = splashStub.inflate()
        tickTv = splashView.findViewById(R.id.tv_time_text)
        tvJump = splashView.findViewById(R.id.tv_jump)
        rlView = splashView.findViewById(R.id.rl_jump)
        ivPicture = splashView.findViewById(R.id.iv_picture)
        rlView.visibility = View.GONE
        tvJump.visibility = View.GONE
        tickTv.visibility = View.GONE
        ivPicture.visibility = View.GONE
        // The countdown is cancelled before going home so that onFinish cannot open MainActivity a
        // second time.
        rlView.setOnClickListener {
            timer.cancel()
            goHome()
        }
        // Must come after the view binding, because start is reached from the permission callback
        // and reads tickTv, tvJump, ivPicture and rlView, which are lateinit and throw if unset.
        initPermission()
    }

    private fun start() {
        mIsFirst = !SPUtils.getBoolean(SPUtils.HAS_COME_APP)
        // An empty or absent cached ad string leads straight to the plain two-second pause.
        if (TextUtils.isEmpty(SPUtils.getString(SPUtils.launch_pictrue))) {
            showDefault()
        } else {
            var json = SPUtils.getString(SPUtils.launch_pictrue)
            var launchList = ArrayList<LauchBean>()
            if (null != json) {
                // The cache holds a JSON array of LauchBean entries, parsed with fastjson.
                var parsedList = JSON.parseArray(json, LauchBean::class.java)
                launchList.addAll(parsedList)
            }
            if (launchList.isEmpty()) {
                // An empty cached list, as the server sends when it has no ad, takes the plain pause.
                showDefault()
                return
            }
            // One ad is picked uniformly; for a cached list of 3, nextInt(3) yields 0, 1 or 2, and
            // that same index supplies both the picture and the link.
            val index = Random().nextInt(launchList.size)
            // Only an entry whose picture and link both differ from the empty string is shown with
            // the countdown; any other entry takes the plain pause.
            if (launchList[index].pic != "" && launchList[index].url != "") {
                tvJump.visibility = View.VISIBLE
                tickTv.visibility = View.VISIBLE
                ivPicture.visibility = View.VISIBLE
                rlView.visibility = View.VISIBLE
                timer.start()
                var imageUrl = launchList[index].pic
                GlideUtils.loadImage(this, imageUrl, ivPicture, GlideUtils.GlideEnum.LaunchImg)
                // A tap opens MainActivity with this entry's url through goLaunchWeb, which also
                // stops the countdown.
                ivPicture.setOnClickListener {
                    var url = launchList[index].url
                    goLaunchWeb(url)
                }
            } else {
                showDefault()
            }
        }
    }

    /**
     * Takes a location from LocationUtils and, when one is returned, asks the server for a city id
     * at those coordinates, storing it under the "Cid" key that the ad requests append; a failed
     * call stores "1", and no location leaves the key as it was.
     */
    fun getCityId() {
        var location = LocationUtils.getBestLocation(this@LaunchActivity, null)
        if (location != null) {
            var mBodyApi = ServiceCache.getService(WubaCheApi::class.java)
            val url = "https://m.carsite.example/index.php?c=ajax_City&lng=" + location.longitude.toString() + "&lat=" + location.latitude.toString() + "&nocallback=1"
            mBodyApi.getCID(url).enqueue(object : Callback<CidBean> {
                override fun onResponse(call: Call<CidBean>, response: Response<CidBean>?) {
                    if (response != null) {
                        SPUtils.putString("Cid", response.body()!!.listid)
                    }
                }

                override fun onFailure(call: Call<CidBean>, t: Throwable) {
                    SPUtils.putString("Cid", "1")
                }
            })
        }
    }

    /**
     * Binds the splash views from the stub, shows them and requests the ad list for the stored
     * "Cid". A non-empty reply shows a random entry's picture, and tapping it opens that entry's
     * url. An empty reply hides the views and goes home after 2000 ms, a failure takes
     * showDefault, and a null body changes nothing.
     */
    fun getPictrue() {
        var splashStub: ViewStub = findViewById(R.id.splash_stub)
        var splashView = splashStub.inflate()
        tickTv = splashView.findViewById(R.id.tv_time_text)
        tvJump = splashView.findViewById(R.id.tv_jump)
        rlView = splashView.findViewById(R.id.rl_jump)
        ivPicture = splashView.findViewById(R.id.iv_picture)
        rlView.setOnClickListener {
            goHome()
        }
        tvJump.visibility = View.VISIBLE
        tickTv.visibility = View.VISIBLE
        ivPicture.visibility = View.VISIBLE
        var mBodyApi = ServiceCache.getService(WubaCheApi::class.java)
        mBodyApi.getLauch("https://service.carsite.example/appAd/index/cid=" + SPUtils.getString("Cid")).enqueue(object : Callback<ArrayList<LauchBean>> {
            override fun onResponse(call: Call<ArrayList<LauchBean>>, response: Response<ArrayList<LauchBean>>?) {
                Log.e("test_body", response?.body().toString())
                if (response != null) {
                    var listbody = response.body()
                    if (listbody != null) {
                        if (listbody.size > 0) {
                            ivPicture.visibility = View.VISIBLE
                            val index = Random().nextInt(listbody.size)
                            GlideUtils.loadImage(this@LaunchActivity, listbody[index].pic, ivPicture, GlideUtils.GlideEnum.LaunchImg)
                            var urls = listbody[index].url
                            if (null != urls) {
                                ivPicture.setOnClickListener {
                                    goLaunchWeb(urls)
                                }
                            }
                        } else {
                            tvJump.visibility = View.GONE
                            tickTv.visibility = View.GONE
                            ivPicture.visibility = View.GONE
                            handler.postDelayed({
                                goHome()
                            }, 2000)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ArrayList<LauchBean>>, t: Throwable) {
                showDefault()
            }
        })
    }

    /**
     * Starts the plain two-second pause first, so MainActivity opens after 2000 ms whatever the ad
     * request returns; a non-empty reply only hides the countdown views and makes a tap on the
     * picture open a randomly chosen entry's url.
     */
    fun getFirstPictrue() {
        showDefault()
        var mBodyApi = ServiceCache.getService(WubaCheApi::class.java)
        mBodyApi.getLauch("https://service.carsite.example/appAd/index/cid=" + SPUtils.getString("Cid")).enqueue(object : Callback<ArrayList<LauchBean>> {
            override fun onResponse(call: Call<ArrayList<LauchBean>>, response: Response<ArrayList<LauchBean>>?) {
                Log.e("test_body", response?.body().toString())
                if (response != null) {
                    var listbody = response.body()
                    if (listbody != null && listbody.size > 0) {
                        tvJump.visibility = View.GONE
                        tickTv.visibility = View.GONE
                        ivPicture.visibility = View.GONE
                        for (i in 1..listbody.size - 1) {
                            val element = listbody[i].pic
                        }
                        val index = Random().nextInt(listbody.size)
                        var urls = listbody[index].url
                        if (null != urls) {
                            ivPicture.setOnClickListener {
                                goLaunchWeb(urls)
                            }
                        }
                        isSuccess = false
                    }

                }
            }

            override fun onFailure(call: Call<ArrayList<LauchBean>>, t: Throwable) {
                isSuccess = false

            }
        })
    }

    private fun initPermission() {
        // The order matters to the callback, which reads results by index: 0 is fine location, 2
        // is phone state and 3 is external-storage write.
        var permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        PermissionUtils.getInstance().requestPermission(this,
                permissions, 1, object : PermissionUtils.PermissionCallBack {
            override fun onPermissionResult(permissions: Array<out String>, grantResults: IntArray) {
                // Results are only logged; start runs whether or not anything was granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WuBaLog.i("定位授权成功")
                }
                if (grantResults.size >= 3 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    WuBaLog.i("读取手机授权成功")
                }
                if (grantResults.size >= 4 && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    WuBaLog.i("读取手机内存卡授权成功")
                }
                start()
            }

        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, which the platform delivers when the request is interrupted, is
        // not forwarded, so neither the PermissionUtils callback nor start is reached for it.
        if (grantResults.size != 0) {
            PermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Skip area around the countdown, assigned in initView and bound again in getPictrue; start
     * and showDefault read it.
     */
    private lateinit var rlView: View


    /**
     * Plain pause: hides every splash view and opens MainActivity after 2000 ms through the shared
     * handler, so onDestroy can still drop the post.
     */
    fun showDefault() {
        rlView.visibility = View.GONE
        tvJump.visibility = View.GONE
        tickTv.visibility = View.GONE
        ivPicture.visibility = View.GONE
        handler.postDelayed({
            goHome()
            finish()
        }, 2000)
    }

    /**
     * Cancels the countdown so onFinish does not open a second MainActivity, and passes the ad
     * link on as the "url" extra.
     */
    fun goLaunchWeb(url: String) {
        timer.cancel()
        val intent = Intent(this@LaunchActivity, MainActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
        finish()
    }


    /**
     * Finishing here keeps the splash screen off the back stack once MainActivity is shown.
     */
    fun goHome() {
        val intent = Intent(this@LaunchActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks writing to tickTv, and onFinish or the plain pause starting
        // MainActivity, after this activity is destroyed.
        timer.cancel()
        handler.removeCallbacksAndMessages(null)

    }
}
