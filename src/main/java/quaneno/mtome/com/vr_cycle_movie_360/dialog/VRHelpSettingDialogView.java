/*
 * Builds a help dialog from the VR settings help layout. It is sized at 80% by 65% of the device
 * size kept by the application data, and its close button dismisses it. The caller shows it, and
 * the back key may cancel it.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class VRHelpSettingDialogView extends Dialog {

    private DataApplication mAppData;

    public VRHelpSettingDialogView(Context context, DataApplication application) {
        super(context);
        mAppData = application;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_vr_setting_help);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        // Back cancels the dialog, while taps outside it are ignored.
        setCancelable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = mAppData.isDeviceWidth() / 100 * 80;
        // The height is rounded down in hundredths first. For example, 1920 / 100 = 19, times 65 =
        // 1235 px.
        params.height = mAppData.isDeviceHeight() / 100 * 65;
        getWindow().setAttributes(params);
        ((ImageButton)findViewById(R.id.ibtn_basic_dialog_cancel)).setOnClickListener(mClick);

    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every click dismisses the dialog at this point, before the id is checked.
            if (isShowing()) {
                dismiss();
            }

            switch (v.getId()) {
                case R.id.ibtn_basic_dialog_cancel: {
                    dismiss();
                    break;
                }
                default:
                    break;
            }
        }
    };
}
