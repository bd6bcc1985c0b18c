/*
 * Wraps a Dialog built from dialog_download: the constructor inflates it and wires the button to
 * dismiss, callers set the message, call show and feed setProgress with byte counts, and showBtn
 * reveals the button so the user can close it.
 */
package com.dortefen.xinche.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortefen.xinche.R;

/**
 * Shows the update download: a message, its progress and, once it fails, a button that closes it.
 */
public class DownLoadDialog implements View.OnClickListener {

    private Activity mAct;
    private Dialog mDialog;
    private TextView tv_msg;
    private ProgressBar pb_download;
    private TextView btn_download;

    public DownLoadDialog(Activity act) {
        mAct = act;
        mDialog = new Dialog(mAct, R.style.mask_dialog);
        View view = View.inflate(mAct, R.layout.dialog_download, null);
        tv_msg = view.findViewById(R.id.tv_download_msg);
        pb_download = view.findViewById(R.id.pb_download);
        btn_download = view.findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);
        // MATCH_PARENT both ways lets the content fill the dialog's window.
        mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Activity getActivity() {
        return mAct;
    }

    public DownLoadDialog setMessage(String msg) {
        tv_msg.setText(msg);
        return this;
    }

    public void setProgress(long loaded, long total) {
        // Scales to 0 to 100, so total must be above zero (zero throws ArithmeticException); 512
        // of 2048 bytes gives 51200 / 2048 = 25.
        pb_download.setProgress((int) (loaded * 100 / total));
    }

    public void showBtn() {
        btn_download.setVisibility(View.VISIBLE);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        // Checked so that a second close, or one before show, does nothing.
        if (mDialog.isShowing())
            mDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
