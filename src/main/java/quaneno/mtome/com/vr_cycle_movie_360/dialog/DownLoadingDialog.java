/*
 * Shows a non-cancelable progress dialog, with a job description passed in as mode. The host feeds
 * progress through setPercentage. The cancel button closes the dialog and asks the host activity,
 * found through its toString text, to stop its application service.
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
import android.widget.TextView;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.MusicActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class DownLoadingDialog extends Dialog {

    public DownLoadingDialog(@NonNull Context context, DataApplication appData, String mode) {
        super(context);

        this._Context = context;
        this.mAppData = appData;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_movie_down);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        WindowManager.LayoutParams track_dialog_layoutParams = getWindow().getAttributes();
        // The integer division comes first, so a width of 1080 gives 10 times 80 = 800 pixels; the
        // 55% height is worked out the same way.
        track_dialog_layoutParams.width = mAppData.isDeviceWidth() / 100 * 80;
        track_dialog_layoutParams.height = mAppData.isDeviceHeight() / 100 * 55;
        getWindow().setAttributes(track_dialog_layoutParams);

        mTVPercentage = (TextView)findViewById(R.id.tv_downloading_percentage); // 퍼센테이지 열람
        mTVContent = (TextView)findViewById(R.id.tv_download_dialog_text);

        mTVContent.setText(mode); // 어떠한 작업을 할 것인지.

        findViewById(R.id.btn_download_dialog_cancel).setOnClickListener(mClick);
    }

    private Context _Context;
    private DataApplication mAppData;

    private TextView mTVPercentage;
    private TextView mTVContent;

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isShowing()) dismiss();

            switch(v.getId()){
                case R.id.btn_download_dialog_cancel:
                    // An activity's default toString starts with its class name, which picks the
                    // cast. A host that is neither activity is only dismissed.
                    if(_Context.toString().contains("MusicActivity")) {
                        ((MusicActivity)_Context).stopApplicationService();
                    } else if (_Context.toString().contains("ExerciseActivity")) {
                        ((ExerciseActivity)_Context).stopApplicationService();
                    }
                    break;
            }
        }
    };

    public void setPercentage(String percentage){
        // The value is shown as given with a percent sign appended, so "42" displays as "42%".
        mTVPercentage.setText(percentage + "%"); // 퍼센테이지 표시
    }
}
