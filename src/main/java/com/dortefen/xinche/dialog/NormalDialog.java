/*
 * Wraps a Dialog that shows a message and up to two text buttons, built from the dialog_normal
 * layout. Each setter returns this so calls can be chained before show(). A button given empty
 * text is hidden. Every click goes through onClick, which passes the dialog to the stored listener
 * with BUTTON_NEGATIVE for the left button or BUTTON_POSITIVE for the right, then dismisses.
 */
package com.dortefen.xinche.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.xinche.R;

public class NormalDialog implements View.OnClickListener {

    private Activity mAct;
    private Dialog mDialog;
    private LinearLayout mView;
    private TextView tv_msg;
    private TextView btn_left;
    private TextView btn_right;

    private DialogInterface.OnClickListener mLeftButtonClickListener;
    private DialogInterface.OnClickListener mRightButtonClickListener;

    public NormalDialog(Activity act) {
        mAct = act;
        init();
    }

    private void init() {
        // Runs from the constructor so the views exist before any setter uses them. Tapping
        // outside cancels the dialog unless setCanceledOnTouchOutside changes that.
        mDialog = new Dialog(mAct, R.style.mask_dialog);
        mDialog.setCanceledOnTouchOutside(true);
        mView = (LinearLayout) View.inflate(mAct, R.layout.dialog_normal, null);


        tv_msg = mView.findViewById(R.id.tv_msg);
        btn_left = mView.findViewById(R.id.btn_left);
        btn_right = mView.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        // The inflated layout is sized to fill the dialog window, and the window is centered
        // below.
        mDialog.setContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        mDialog.getWindow().setGravity(Gravity.CENTER);
    }

    public NormalDialog setLeftButtonState(int stringId, DialogInterface.OnClickListener listener) {
        return setLeftButtonState(mAct.getString(stringId), listener);
    }

    public NormalDialog setRightButtonState(int stringId, DialogInterface.OnClickListener listener) {
        return setRightButtonState(mAct.getString(stringId), listener);
    }

    /**
     * Null or empty text hides the button. A null listener keeps any earlier listener, so this
     * call cannot clear one, and a hidden button keeps its old listener.
     */
    public NormalDialog setLeftButtonState(String action, DialogInterface.OnClickListener listener) {

        if (!TextUtils.isEmpty(action)) {
            btn_left.setVisibility(View.VISIBLE);
            btn_left.setText(action);
        } else {
            btn_left.setVisibility(View.GONE);

        }

        if (listener != null)
            mLeftButtonClickListener = listener;
        return this;

    }

    /**
     * Follows the same rules as the left button: empty text hides it, and a null listener leaves
     * the previous one in place.
     */
    public NormalDialog setRightButtonState(String action, DialogInterface.OnClickListener listener) {
        if (!TextUtils.isEmpty(action)) {
            btn_right.setText(action);
            btn_right.setVisibility(View.VISIBLE);
        } else
            btn_right.setVisibility(View.GONE);

        if (listener != null)
            mRightButtonClickListener = listener;
        return this;
    }

    public NormalDialog setMessage(String msg) {
        tv_msg.setText(msg);
        return this;
    }

    public NormalDialog setMessage(int strId) {
        tv_msg.setText(strId);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Dismisses only while showing, which lets onClick call this after every click.
     */
    public void dismiss() {
        if (mDialog.isShowing())
            mDialog.dismiss();
    }

    public NormalDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id, so btn_left and btn_right need distinct ids in the
        // layout.
        if (v.getId() == btn_left.getId() && mLeftButtonClickListener != null) {
            mLeftButtonClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
        } else if (v.getId() == btn_right.getId() && mRightButtonClickListener != null) {
            mRightButtonClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
        }

        // Runs after the listener for either button, even when no listener was set, so every tap
        // closes the dialog.
        dismiss();
    }

    public NormalDialog setCancelable(boolean b) {
        mDialog.setCancelable(b);
        return this;
    }


    /**
     * Affects only the message text, not the buttons.
     */
    public NormalDialog setTextGravity(final int gravity){
        tv_msg.setGravity(gravity);
        return this;
    }
}
