/*
 * Lets the user adjust the cycle's maximum level and the distance and power adjustments with three
 * seek bars. The chosen values are held in fields until OK writes them to the shared
 * DataApplication, while back and cancel discard them. Each of the three buttons turns off sensor
 * setting mode and clears the setting activity registered in DataApplication before finishing.
 * init must run after setContentView, since it looks up the layout's views, and it fills each
 * control from the stored values before the sliders take over.
 */
package quaneno.mtome.com.vr_cycle_movie_360.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

// 내부 정보 세팅 클래스.
public class ExInfoSettingActivity extends Activity {

    /**
     * Application-wide state that init reads the settings from and OK writes them back to.
     */
    private DataApplication mAppData;

    private TextView tvNewLvlValue;
    private TextView tvNewDistantValue;
    private TextView tvNewPowerValue;

    /**
     * Pending values shown by the sliders; they reach mAppData only when OK is pressed.
     */
    private int lvlProgress;
    private int newDistantValue;
    private int newPowerValue;


    // 레벨 seekbar 리스너.
    private SeekBar.OnSeekBarChangeListener
            lvlSBlistener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Progress starts at 0 but levels start at 1, so progress 4 means level 5; init
            // subtracts 1 to invert this.
            lvlProgress = progress+1;

            tvNewLvlValue.setText(getString(R.string.setting_value) + lvlProgress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    // 거리  seekbar 리스너.
    private SeekBar.OnSeekBarChangeListener
            distantSBlistener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Shifting by 20 lets the bar express negative percentages: progress 0 gives -20%,
            // progress 20 gives 0%, progress 35 gives 15%.
            newDistantValue = progress-20;

            tvNewDistantValue.setText(getString(R.string.setting_value) + newDistantValue + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    // 파워 seekbar 리스너.
    private SeekBar.OnSeekBarChangeListener
            powerSBlistener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Same mapping as the distance bar, inverted by the +20 in init.
            newPowerValue = progress-20;

            tvNewPowerValue.setText(getString(R.string.setting_value) + newPowerValue + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    // 클릭 처리.
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                // Back and cancel share this path, dropping the slider values and leaving the
                // stored settings untouched.
                case R.id.ibtn_back:
                case R.id.ibtn_setting_cancel:
                    mAppData.setSensorSettingMode(false);

                    mAppData.setSettingActivity(null);
                    finish();
                    break;

                case R.id.ibtn_setting_ok:
                    // OK stores the slider values, then leaves sensor setting mode and clears the
                    // registered activity as cancel does.
                    mAppData.setAdjustment_Distant(newDistantValue);
                    mAppData.setAdjustment_Power(newPowerValue);
                    mAppData.setCycleMaxLevel(lvlProgress);
                    mAppData.setSensorSettingMode(false);

                    mAppData.setSettingActivity(null);

                    finish();

                    break;
            }
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ex_info_setting);

        init();
    }

    // 초기화.
    private void init()
    {
        // The cast throws unless the manifest declares DataApplication as the application class.
        mAppData = (DataApplication) getApplication();

        ((ImageButton)findViewById(R.id.ibtn_back)).setOnClickListener(mClick);

        ((ImageView)findViewById(R.id.ibtn_setting_cancel)).setOnClickListener(mClick);
        ((ImageView)findViewById(R.id.ibtn_setting_ok)).setOnClickListener(mClick);

        ((TextView)findViewById(R.id.tv_lvl_value)).setText(getString(R.string.cycle_lvl_setting_cur) + mAppData.getCycleMaxLevel());
        ((TextView)findViewById(R.id.tv_distant_value)).setText(getString(R.string.cycle_lvl_setting_cur) + mAppData.getAdjustment_Distant() + "%");
        ((TextView)findViewById(R.id.tv_power_value)).setText(getString(R.string.cycle_lvl_setting_cur) + mAppData.getAdjustment_Power() + "%");

        // Seeded from the stored values in case setProgress below does not call the listeners.
        lvlProgress = mAppData.getCycleMaxLevel();
        newDistantValue = mAppData.getAdjustment_Distant();
        newPowerValue = mAppData.getAdjustment_Power();

        // These labels are assigned before the listeners are attached and setProgress runs,
        // because onProgressChanged writes to them and would fail on null.
        tvNewLvlValue = ((TextView)findViewById(R.id.tv_sb_lvl_value));
        tvNewDistantValue = ((TextView)findViewById(R.id.tv_sb_distant_value));
        tvNewPowerValue = ((TextView)findViewById(R.id.tv_sb_power_value));

        tvNewLvlValue.setText(getString(R.string.cycle_lvl_setting_cur) + mAppData.getCycleMaxLevel());
        tvNewDistantValue.setText(getString(R.string.cycle_lvl_setting_cur) + mAppData.getAdjustment_Distant() + "%");
        tvNewPowerValue.setText(getString(R.string.cycle_lvl_setting_cur) + mAppData.getAdjustment_Power() + "%");


        SeekBar lvlSeekBar =  ((SeekBar)findViewById(R.id.seekbar_lvl_setting));
        SeekBar distantSeekBar =  ((SeekBar)findViewById(R.id.seekbar_distant_setting));
        SeekBar powerSeekBar =  ((SeekBar)findViewById(R.id.seekbar_power_setting));

        // Listeners are attached before the setProgress calls so any change those calls make
        // updates the pending fields and labels; a stored distance of -5 becomes progress 15,
        // which the listener maps back to -5.
        lvlSeekBar.setOnSeekBarChangeListener(lvlSBlistener);
        distantSeekBar.setOnSeekBarChangeListener(distantSBlistener);
        powerSeekBar.setOnSeekBarChangeListener(powerSBlistener);

        distantSeekBar.setProgress(mAppData.getAdjustment_Distant()+20);
        powerSeekBar.setProgress(mAppData.getAdjustment_Power()+20);

        // Subtracting 1 inverts the listener's +1, so a stored level of 5 puts the bar at 4.
        lvlSeekBar.setProgress(mAppData.getCycleMaxLevel()-1);
    }
}
