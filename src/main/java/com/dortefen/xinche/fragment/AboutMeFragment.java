/*
 * Shows the about screen. initView sets the title and a fixed version label and registers the two
 * rows for clicks. The about row opens MYURL in BaseWebActivity under the title "声明". The clear
 * row wipes what SPUtils holds and confirms with a centered toast.
 */
package com.dortefen.xinche.fragment;

import android.view.View;
import android.widget.TextView;

import com.dortefen.ercar.utils.SPUtils;
import com.dortefen.guchejia.kt.utils.ToastUtils;
import com.dortefen.xinche.R;
import com.dortefen.xinche.activity.BaseWebActivity;

public class AboutMeFragment extends BaseFragment implements View.OnClickListener {

    public static final String MYURL = "https://appsm.carprice.example/app/agreement.html";
    View rl_about_us;
    View rl_clear_us;
    TextView tv_version;
    TextView tv_title;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_about_me;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        rl_about_us = view.findViewById(R.id.rl_my_about_us);
        rl_clear_us = view.findViewById(R.id.rl_my_clear);
        tv_version = view.findViewById(R.id.tv_version);
        tv_title = view.findViewById(R.id.tv_web_title);
        tv_title.setText("关于示例应用");
        // The version label is a fixed string here, not read from the installed package.
        tv_version.setText("V1.0.0");
        rl_about_us.setOnClickListener(this);
        rl_clear_us.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_my_about_us:

                BaseWebActivity.intentTo(MYURL, "声明", getContext());
                break;
            case R.id.rl_my_clear:
                // 一键清除历史记录
                SPUtils.INSTANCE.clearAll();
                ToastUtils.INSTANCE.showCenToast(getContext(),"清除成功");
                break;
        }
    }


}
