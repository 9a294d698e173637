/*
 * Warns that a sensor is needed and offers to add one from ExerciseActivity. The dialog shows
 * itself from its constructor, sized by screen orientation. The yes button dismisses it and calls
 * the activity's sensorAddperformClick, while both cancel buttons only dismiss it.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class SensorWarningDialogView extends Dialog {
    private ExerciseActivity mActivity;
    private DataApplication mAppData;

    public SensorWarningDialogView(ExerciseActivity activity,DataApplication appData) {
        super(activity);
        mAppData = appData;
        mActivity = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_need_sensor);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        findViewById(R.id.ibtn_dialog_need_sensor_yes).setOnClickListener(mClick);
        findViewById(R.id.ibtn_dialog_need_sensor_cancel).setOnClickListener(mClick);
        findViewById(R.id.ibtn_basic_dialog_cancel).setOnClickListener(mClick);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        // Portrait uses 90 percent of the width and 60 percent of the height; landscape uses 70
        // and 85 percent. The sizes come from setDeviceDisplayWidth and setDeviceDisplayHeight
        // with this dialog. For example, a 1080-pixel portrait width gives 1080 / 100 * 90 = 900.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = (mAppData.setDeviceDisplayWidth(this) / 100 * 90);
            lp.height =(mAppData.setDeviceDisplayHeight(this) / 100 * 60);
        } else {
            lp.width = (mAppData.setDeviceDisplayWidth(this) / 100 * 70);
            lp.height =(mAppData.setDeviceDisplayHeight(this) / 100 * 85);
        }
        window.setAttributes(lp);

        // Shown as soon as it is built, so constructing it is what displays the warning.
        show();
    }

    // ----- dialog Listener -----
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismissed first for every button, so yes closes the warning before the activity
            // starts adding a sensor.
            dismiss();
            switch (view.getId()) {
                case R.id.ibtn_dialog_need_sensor_yes:
                    mActivity.sensorAddperformClick();
                    break;
                case R.id.ibtn_dialog_need_sensor_cancel:
                case R.id.ibtn_basic_dialog_cancel:
                    break;
            }
        }
    };
}
