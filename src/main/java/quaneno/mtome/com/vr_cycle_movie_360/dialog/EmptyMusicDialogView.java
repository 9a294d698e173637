/*
 * Warns an ExerciseActivity user that no music is set and offers two ways on: open music settings,
 * or start without music, which fetches the movie list from the server. A checkbox lets the user
 * turn the warning off, and each toggle is written straight to the shared DataApplication. The
 * caller shows the dialog through setMessageDialogShow after construction.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

/**
 * 음악이 설정되어 있지 않을 시 알려주는 다이얼로그
 */

public class EmptyMusicDialogView extends Dialog {

    private Context _Context;
    private Fragment mFragment;
    private TextView mTvShowMessage;
    private ImageButton mIbtnMusicSetting, mIbtnWithoutMusic, mIbtnCheckBox;
    private DataApplication mAppData;

    /**
     * Starts false for each new dialog; the constructor does not read the stored setting, so the
     * box opens unticked.
     */
    private boolean isNeverDialog = false;

    public EmptyMusicDialogView(@NonNull Context context, DataApplication appData) {
        super(context);
        mAppData = appData;
        this._Context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_empty_warring);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        // Neither back nor an outside tap closes it, so only the two action buttons dismiss it.
        setCancelable(false);

        mTvShowMessage = (TextView) findViewById(R.id.tv_dialog_basic_text_message);

        mIbtnMusicSetting = (ImageButton) findViewById(R.id.ibtn_move_music_activity);
        mIbtnMusicSetting.setOnClickListener(mClick);

        mIbtnWithoutMusic = (ImageButton) findViewById(R.id.ibtn_without_music);
        mIbtnWithoutMusic.setOnClickListener(mClick);

        mIbtnCheckBox = (ImageButton) findViewById(R.id.iv_checkbox);
        mIbtnCheckBox.setOnClickListener(mClick);

        /** 사이즈 고정 */
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // Portrait takes 90% by 55% of the display and landscape 70% by 85%, decided once at
        // construction. For example, a 1080 px portrait width gives 10 * 90 = 900 px.
        if(_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            layoutParams.width = mAppData.setDeviceDisplayWidth(this)/100*90;
            layoutParams.height = mAppData.setDeviceDisplayHeight(this)/100*55;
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
                case R.id.ibtn_move_music_activity: //음악설정 버튼 클릭시
                    // Both actions dismiss before calling into the activity, and the cast means
                    // the context must be an ExerciseActivity.
                    dismiss();
                    ((ExerciseActivity)_Context).startMusicSettingActivity();
                    break;
                case R.id.ibtn_without_music: //음악없이 운동시작 클릭시
                    dismiss();
                    ((ExerciseActivity)_Context).getMovieListFromServer();
                    break;
                case R.id.iv_checkbox: //안내창 다시보지 않기 클릭시
                    // The flag flips first, so the image and the stored value below both follow
                    // the new state.
                    isNeverDialog = !isNeverDialog;
                    if (isNeverDialog) {
                        mIbtnCheckBox.setImageResource(R.drawable.checkbox_checked);
                    } else {
                        mIbtnCheckBox.setImageResource(R.drawable.checkbox_normal);
                    }
                    // The value is saved on every toggle rather than on closing, so ticking and
                    // then unticking leaves the stored value false again.
                    mAppData.setNeverEmptyDialog(isNeverDialog);
                    break;
            }
        }
    };

    /**안내 다이얼로그 메세지 설정 */
    public void setMessageDialogShow() {
        // Relies on the constructor having found the message view; sets the fixed warning text and
        // shows the dialog in one step.
        mTvShowMessage.setText(_Context.getString(R.string.empty_music_warring));
        show();
    }
}
