/*
 * Shows a sensor-needed prompt over the exercise screen that cannot be cancelled, sized as a share
 * of the display that depends on orientation. Constructing it also lays it out and shows it, so
 * callers only create the instance. Every button first dismisses the dialog. The confirm button
 * then asks the exercise activity to run its sensor-add action, the buy button opens the record
 * view activity with a "buy" extra, and the remaining buttons only close it.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.VRFitRecordViewActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class SensorWarningDialogViewKor extends Dialog {

    private DataApplication mAppData;
    private ExerciseActivity mActivity;

    public SensorWarningDialogViewKor(ExerciseActivity activity, DataApplication application) {
        super(activity);
        mAppData = application;
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_need_sensor_kor);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        // With both cancel flags off, the back key and outside taps leave it open, so within this
        // class only the buttons close it.
        setCancelable(false);
        // mClick is a field initializer, and Java runs those before the constructor body, so the
        // listener is already non-null when these buttons receive it.
        findViewById(R.id.ibtn_dialog_need_sensor_yes).setOnClickListener(mClick);
        findViewById(R.id.ibtn_dialog_need_sensor_cancel).setOnClickListener(mClick);
        findViewById(R.id.ibtn_dialog_need_sensor_buy).setOnClickListener(mClick);
        findViewById(R.id.ibtn_basic_dialog_cancel).setOnClickListener(mClick);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The integer division happens before the multiply. A 1080 px width gives 1080 / 100 =
            // 10, times 90 = 900, a little under a true 90%.
            params.width = mAppData.setDeviceDisplayWidth(this) / 100 * 90;
            params.height = mAppData.setDeviceDisplayHeight(this) / 100 * 70;
        } else {
            params.width = mAppData.setDeviceDisplayWidth(this) / 100 * 70;
            params.height = mAppData.setDeviceDisplayHeight(this) / 100 * 85;
        }
        window.setAttributes(params);
        // Calling show() inside the constructor puts the dialog on screen the moment it is
        // created.
        show();
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal comes before the switch, so both cancel ids, which fall to default, still
            // close the dialog.
            dismiss();
            switch (v.getId()) {
                case R.id.ibtn_dialog_need_sensor_yes: {
                    mActivity.sensorAddperformClick();
                    break;
                }
                case R.id.ibtn_dialog_need_sensor_buy: {
                    Intent intent = new Intent(mActivity, VRFitRecordViewActivity.class);
                    intent.putExtra("WHAT", "buy");
                    mActivity.startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };

}
