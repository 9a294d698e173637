/*
 * Lets an ExerciseActivity user pick the cycle's maximum level with a seek bar, starting from the
 * value stored in DataApplication. As the slider moves, it updates a working value and its label.
 * Nothing is stored until OK, which saves the level, closes the dialog, reloads module info
 * through the activity and shows a success toast. Cancel leaves the stored level untouched.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

/**
 * 레벨 설정을 안내및 설정하는 다이얼로그
 */

public class LvlSettingDialog extends Dialog {
    private Context _Context;
    private TextView tvSettingNumber;
    private DataApplication mAppData;
    /**
     * Working level; the seek bar progress is this value minus one.
     */
    private int lvlProgress;

    public LvlSettingDialog(@NonNull Context context, DataApplication appData) {
        super(context);
        _Context = context;
        mAppData = appData;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_cycle_lvl_setting);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        /** Set dialog size*/
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = mAppData.isDeviceWidth()/100 * 80;
        layoutParams.height = mAppData.isDeviceHeight()/100 * 50;
        getWindow().setAttributes(layoutParams);

        //get max level progress
        lvlProgress = mAppData.getCycleMaxLevel();

        ((TextView)findViewById(R.id.tv_max_setting_value))
                .setText(_Context.getString(R.string.cycle_lvl_setting_cur)+" "+ mAppData.getCycleMaxLevel());

        tvSettingNumber = (TextView) findViewById(R.id.tv_setting_cycle_lvl_value);

        findViewById(R.id.ibtn_dialog_view_cancel).setOnClickListener(mClick);
        findViewById(R.id.ibtn_dialog_view_ok).setOnClickListener(mClick);

        SeekBar settingLvlSeekbar = (SeekBar) findViewById(R.id.seekbar_lvl_setting);
        // The listener is attached after this call, so the -1 here undoes the +1 mapping in
        // onProgressChanged by hand.
        settingLvlSeekbar.setProgress(lvlProgress - 1);
        // For example, a stored level of 5 sets progress 4 and shows 5 here.
        tvSettingNumber.setText(_Context.getString(R.string.setting_value)+lvlProgress);

        settingLvlSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 maps to level 1, so the level is never 0, and the top level is the
                // layout's seek bar max plus one.
                lvlProgress = i+1;
                tvSettingNumber.setText(_Context.getString(R.string.setting_value)+lvlProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }
    /** Button click handling */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ibtn_dialog_view_cancel:
                    dismiss();
                    break;
                case R.id.ibtn_dialog_view_ok:
                    // The cast below requires the dialog to have been built from an
                    // ExerciseActivity, and the reload runs after the new level is stored.
                    mAppData.setCycleMaxLevel(lvlProgress);
                    dismiss();
                    ((ExerciseActivity)_Context).getModuleInfoFromDB();
                    // The toast uses the main activity from DataApplication as its context, not
                    // this dialog's context.
                    Toast.makeText(mAppData.getMainActivity(),_Context.getString(R.string.success_save),Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
