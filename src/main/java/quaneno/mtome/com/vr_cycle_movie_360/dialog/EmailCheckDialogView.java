/*
 * Shows the sign-up email-verification notice and keeps it on screen until the user ticks an
 * acknowledgement box and presses OK. The caller must construct it with a SignupActivity and then
 * call setMessageDialogShow, which fills in the address and shows the dialog. OK with the box
 * ticked closes both the dialog and the activity; otherwise the activity is asked to show a
 * warning toast.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.SignupActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

/**
 * 회원가입 절차 중 이메일 인증 안내 다이얼로그
 */

public class EmailCheckDialogView extends Dialog {
    private Context _Context;
    private TextView mTvShowMessage;
    private DataApplication mAppData;
    private ImageView mIvCheckbox;
    /**
     * Starts unticked on every new dialog and flips on each tap of the box image or its label.
     */
    boolean isCheck = false;

    /** 생성자 */
    public EmailCheckDialogView(@NonNull Context context, DataApplication appData) {
        super(context);
        mAppData = appData;
        this._Context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_email_check);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps are both disabled, so the OK path is the only way this code closes
        // the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        mTvShowMessage = (TextView) findViewById(R.id.tv_dialog_email_check_message);
        View btnOk = findViewById(R.id.ibtn_dialog_email_check_ok);
        btnOk.setOnClickListener(mClick);

        mIvCheckbox = (ImageView)findViewById(R.id.iv_dialog_email_check_checkbox);
        mIvCheckbox.setOnClickListener(mClick);

        View tvCheckbox = findViewById(R.id.tv_dialog_email_check_checkbox);
        tvCheckbox.setOnClickListener(mClick);

        /** 사이즈 고정 */
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // Orientation is read once here: portrait uses 90% by 65% of the display, landscape 70% by
        // 85%, each computed with integer division first, so the size does not follow a later
        // rotation.
        if(_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            layoutParams.width = mAppData.setDeviceDisplayWidth(this)/100*90;
            layoutParams.height = mAppData.setDeviceDisplayHeight(this)/100*65;
        }else {
            layoutParams.width = mAppData.setDeviceDisplayWidth(this)/100*70;
            layoutParams.height = mAppData.setDeviceDisplayHeight(this)/100*85;
        }
        window.setAttributes(layoutParams);
    }

    /** 버튼 클릭 처리 */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ibtn_dialog_email_check_ok:
                    // The context is cast to SignupActivity only at click time, so a different
                    // context fails here rather than at construction.
                    if (isCheck) {
                        dismiss();
                        ((SignupActivity)_Context).finish();
                    } else {
                        ((SignupActivity)_Context).showEmailWarringToast();
                    }
                    break;
                case R.id.iv_dialog_email_check_checkbox:
                case R.id.tv_dialog_email_check_checkbox:
                    if (isCheck) {
                        // The image is picked from the old state before the flip below, so an
                        // unticked box shows the checked image and then becomes ticked.
                        mIvCheckbox.setImageResource(R.drawable.checkbox_normal);
                    } else {
                        mIvCheckbox.setImageResource(R.drawable.checkbox_checked);
                    }
                    isCheck = !isCheck;
                    break;
            }
        }
    };
    /** 안내 메세지 설정 */
    public void setMessageDialogShow(String email) {
        // The address is placed between the two string resources with no added spacing, so any
        // spaces must come from the resources themselves.
        mTvShowMessage.setText(
                _Context.getString(R.string.email_check_info_1)+email+
                _Context.getString(R.string.email_check_info_2));
        show();
    }
}
