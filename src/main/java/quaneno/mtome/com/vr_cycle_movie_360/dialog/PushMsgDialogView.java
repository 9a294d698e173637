/*
 * Shows a notice on the login screen with a title, a message, an optional link and a checkbox.
 * setMessageDialogShow fills in the texts and shows the dialog. The OK and close buttons store the
 * inverse of the checkbox through setHasFCM, dismiss, and let the login activity continue through
 * startNextThread. Tapping the link opens it in another app and finishes the login activity.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.LoginActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class PushMsgDialogView extends Dialog {

    /**
     * Must be a LoginActivity, because the listener casts it to call startNextThread and finish.
     */
    private Context _Context;
    private DataApplication mAppData;
    //--------------------
    private String mLink;
    /**
     * Checkbox state; it starts false, so closing without touching the box stores true.
     */
    boolean isCheck = false;
    //--------------------
    private ImageView mIvCheckbox;
    private ImageView mIvTopICON;
    private TextView mTvMESSAGE;
    private TextView mTvShowTitle;
    private TextView mTvLink;

    public PushMsgDialogView(@NonNull Context context, DataApplication dataApplication) {
        super(context);
        _Context = context;
        mAppData = dataApplication;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_ps_msg);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Integer math divides first: a 1080-pixel width gives 1080 / 100 = 10, then 10 * 80 =
        // 800, or 80 percent by width and 55 percent by height.
        lp.width = (mAppData.isDeviceWidth() / 100 * 80);
        lp.height = (mAppData.isDeviceHeight() / 100 * 55);
        getWindow().setAttributes(lp);

        mIvTopICON = (ImageView) findViewById(R.id.iv_basic_dialog_icon_view);
        ((Button) findViewById(R.id.btn_ps_dialog_ok)).setOnClickListener(mClick);
        ((ImageButton) findViewById(R.id.ibtn_ps_dialog_cancel)).setOnClickListener(mClick);
        //----------------------------------------------------------------------------------------
        mIvCheckbox = (ImageView) findViewById(R.id.iv_dialog_ps_checkbox);
        mIvCheckbox.setOnClickListener(mClick);
        findViewById(R.id.tv_dialog_ps_checkbox).setOnClickListener(mClick);
        //----------------------------------------------------------------------------------------
        mTvMESSAGE = (TextView) findViewById(R.id.tv_dialog_message);
        mTvShowTitle = (TextView) findViewById(R.id.tv_dialog_ps_message_title);
        mTvLink = (TextView) findViewById(R.id.tv_ps_link);
        mTvLink.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ibtn_ps_dialog_cancel:
                case R.id.btn_ps_dialog_ok:
                    // Unchecked stores setHasFCM(true) and checked stores false; both buttons
                    // share this path.
                    mAppData.setHasFCM(!isCheck);
                    // The isShowing check keeps dismiss from running when the dialog is already
                    // closed before the activity continues.
                    if (isShowing()) {
                        dismiss();
                    }
                    ((LoginActivity) _Context).startNextThread();
                    break;
                case R.id.tv_ps_link:
                    // Opening the link closes the dialog and finishes the login activity. The
                    // checkbox choice is not stored and startNextThread is not called on this path.
                    dismiss();
                    _Context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
                    ((LoginActivity) _Context).finish();
                    break;
                case R.id.iv_dialog_ps_checkbox:
                case R.id.tv_dialog_ps_checkbox:
                    // The image is switched from the old value before it flips, so checked shows
                    // while isCheck becomes true.
                    if (isCheck) {
                        mIvCheckbox.setImageResource(R.drawable.checkbox_normal);
                    } else {
                        mIvCheckbox.setImageResource(R.drawable.checkbox_checked);
                    }
                    isCheck = !isCheck;
                    break;
            }
        }
    };

    /**
     * When hasPS is false the link row is hidden with GONE; otherwise the raw psLink text is what
     * the user taps. The dialog icon is always the positive one, and show is called at the end, so
     * callers need not show it separately.
     */
    public void setMessageDialogShow(boolean hasPS, String title, String showMessage, String psLink) {
        mLink = psLink;
        if (!hasPS) {
            mTvLink.setVisibility(View.GONE);
        } else {
            mTvLink.setText(psLink);
        }
        mIvTopICON.setImageResource(R.drawable.dialog_icon_positive);
        mTvShowTitle.setText(title);
        mTvMESSAGE.setText(showMessage);
        show();
    }
}
