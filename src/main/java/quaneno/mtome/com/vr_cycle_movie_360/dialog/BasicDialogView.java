/*
 * Shows a general message dialog shared by several activities and routes each button press by the
 * exact message text. setMessageDialogShow sets the icon, message, OK label and whether cancel is
 * offered, stores the message in msgWhat and shows the dialog. It must run before any press, since
 * it is the only place msgWhat is set. The shared click listener first closes the dialog, then
 * picks an action from msgWhat, compared against string resources, and from the host activity's
 * class, found through the context's toString text. The actions call back into the host
 * activities, the application data holder or an HttpSaveExDataThread.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.widget.Space;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.LoginActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.SignupActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpSaveExDataThread;

public class BasicDialogView extends Dialog {

    public BasicDialogView(@NonNull Context context, DataApplication appData) {
        super(context);

        this._Context = context;
        this.mAppData = appData;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_basic);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        WindowManager.LayoutParams track_dialog_layoutParams = getWindow().getAttributes();
        // The integer division comes first, so sizes drop to whole percents. A width of 1080 gives
        // 1080 / 100 = 10, times 80 = 800 pixels.
        track_dialog_layoutParams.width = mAppData.isDeviceWidth() / 100 * 80;
        track_dialog_layoutParams.height = mAppData.isDeviceHeight() / 100 * 55;
        getWindow().setAttributes(track_dialog_layoutParams);

        mIvTopICON = (ImageView)findViewById(R.id.iv_basic_dialog_icon_view);

        mBtnOK = (Button)findViewById(R.id.btn_basic_dialog_ok);
        // mClick is already set here even though it is declared below, because field initializers
        // run before the constructor body.
        mBtnOK.setOnClickListener(mClick);

        mBtnCancel = (Button)findViewById(R.id.btn_basic_dialog_cancel);
        mBtnCancel.setOnClickListener(mClick);

        ImageButton mIBtnCancel = (ImageButton)findViewById(R.id.ibtn_basic_dialog_cancel);
        mIBtnCancel.setOnClickListener(mClick);

        mGab = (Space) findViewById(R.id.sp_gab);

        mTvMESSAGE = (TextView)findViewById(R.id.tv_dialog_message);
    }

    private Space mGab;
    private Button mBtnOK;
    private Button mBtnCancel;

    private Context _Context;

    private ImageView mIvTopICON;
    private TextView mTvMESSAGE;

    private String msgWhat;

    private DataApplication mAppData;

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every press closes the dialog first, so the later dismiss() calls in some branches
            // find it already closed.
            if(isShowing()) dismiss();

            switch(v.getId()){
                case R.id.ibtn_basic_dialog_cancel:
                case R.id.btn_basic_dialog_cancel:

                    // Messages are matched with equals against resource strings, so an action
                    // fires only when that exact resource text was passed to setMessageDialogShow.
                    if(msgWhat.equals(_Context.getString(R.string.sensor_conn_out))){
                        dismiss();
                    } else if(msgWhat.equals(_Context.getString(R.string.server_fail_retry_question))){
                        mAppData.getMainActivity().dismissLoadingDialog();
                    } else if(msgWhat.equals(_Context.getString(R.string.version_not_match))){
                        ((LoginActivity)_Context).finish();
                    } else if(msgWhat.equals(_Context.getString(R.string.server_fail_app_finish))){
                        ((LoginActivity)_Context).finish();
                    } else if(msgWhat.equals(_Context.getString(R.string.question_temp_data_content))){
                        // Declining the temporary data clears the stored record and marks that no
                        // temporary data is saved.
                        mAppData.saveExDataToTemp("");
                        mAppData.savedTempData(false);
                    } else if(msgWhat.equals(_Context.getString(R.string.question_again_running))){
                        // The stored record holds slash-separated fields, and the first four go to
                        // the thread in order, so "a/b/c/d" sends a, b, c and d. A record with
                        // fewer than four fields makes the indexing into split throw
                        // ArrayIndexOutOfBoundsException.
                        HttpSaveExDataThread mHttpSaveExData = new HttpSaveExDataThread(
                                mAppData.getMainActivity() ,
                                mAppData.getUserData("user_id"),
                                mAppData.getExDataFromTemp().split("/")[0],
                                mAppData.getExDataFromTemp().split("/")[1],
                                mAppData.getExDataFromTemp().split("/")[2],
                                mAppData.getExDataFromTemp().split("/")[3], mAppData);
                        mHttpSaveExData.start();

                        mAppData.setCloseUnitySituation(DataApplication.CLOSE_WITH_X);
                    }

                    // An activity's default toString begins with its fully qualified class name,
                    // so contains identifies the host and backs the cast inside. This check runs
                    // after the message branch above, so one press can trigger both.
                    if(String.valueOf(_Context).contains("ExerciseActivity")){

                        if(msgWhat.equals(_Context.getString(R.string.need_permission_warning)) || msgWhat.equals(_Context.getString(R.string.need_noti_permission))){
                            ((ExerciseActivity)_Context).permissionDenied();
                        }

                    } else if(String.valueOf(_Context).contains("LoginActivity")) {
                        // On the login screen, a declined permission message only shows the
                        // permission-denied toast.
                        if(msgWhat.equals(_Context.getString(R.string.need_permission_warning)) || msgWhat.equals(_Context.getString(R.string.need_bt_permission))) {
                            ((LoginActivity) _Context).showToast_PermissionDeny();
                        }
                    }

                    break;

                case R.id.btn_basic_dialog_ok:

                    // OK actions are chosen by host first, then by message. For the login and
                    // music hosts, a message with no matching branch does nothing beyond the
                    // dismiss at the top.
                    if(String.valueOf(_Context).contains("ExerciseActivity")){

                        if(msgWhat.equals(_Context.getString(R.string.need_noti_permission))){
                            ((ExerciseActivity)_Context).requestNotiPermission();
                        } else if (msgWhat.equals(_Context.getString(R.string.need_permission_warning))){
                            // Opens this app's page in the system settings so permissions can be
                            // granted by hand. The activity gets the result under request code
                            // POST_NOTIFICATIONS_CODE.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", ((ExerciseActivity)_Context).getPackageName(), null));
                            ((ExerciseActivity)_Context).startActivityForResult(intent, ExerciseActivity.POST_NOTIFICATIONS_CODE);
                        } else {
                            // Any other message on the exercise screen is handed back with its
                            // text as the key, so the activity decides what OK means for it.
                            dismiss();
                            ((ExerciseActivity)_Context).dialogReturnDataProcess(msgWhat);
                        }

                    } else if(String.valueOf(_Context).contains("LoginActivity")) {
                        // Each login message maps to one action. For example, version_not_match
                        // closes the login screen and opens the app's store page.
                        if(msgWhat.equals(_Context.getString(R.string.login_email_check_fail))){
                            dismiss();
                        } else if(msgWhat.equals(_Context.getString(R.string.version_not_match))){
                            ((LoginActivity)_Context).finish();
                            ((LoginActivity)_Context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=quaneno.mtome.com.vr_cycle_movie")));
                        } else if(msgWhat.equals(_Context.getString(R.string.version_check_error))) {
                            ((LoginActivity)_Context).finish();
                        } else if(msgWhat.equals(_Context.getString(R.string.need_location_permission))){
                            ((LoginActivity)_Context).startGPSsettingPage();
                        } else if(msgWhat.equals(_Context.getString(R.string.need_bt_permission))) {
                            ((LoginActivity)_Context).checkPermissions(false);
                        } else if(msgWhat.equals(_Context.getString(R.string.need_rw_permission))){
                            ((LoginActivity)_Context).requestRWpermission();
                        } else if (msgWhat.equals(_Context.getString(R.string.need_permission_warning))){
                            // Same settings page, but the login host expects request code
                            // MULTIPLE_PERMISSIONS.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", ((LoginActivity)_Context).getPackageName(), null));
                            ((LoginActivity)_Context).startActivityForResult(intent, LoginActivity.MULTIPLE_PERMISSIONS);
                        }

                    } else if(String.valueOf(_Context).contains("MusicActivity")) {
                        // These branches use contains instead of equals, so a message that
                        // includes the music_down or music_remove text among other words still
                        // matches. music_down is tested first, so a message containing both starts
                        // a download.
                        if(msgWhat.contains(_Context.getString(R.string.music_down))) { // 다운로드
                            mAppData.getMusicActivity().startDownLoadMusic();
                        } else if(msgWhat.contains(_Context.getString(R.string.music_remove))){ // 삭제
                            mAppData.getMusicActivity().removeMusicFile();
                        }
                    } else if(String.valueOf(_Context).contains("SignupActivity")){
                        ((SignupActivity)_Context).finish();
                    }

                    break;
            }
        }
    };

    /**
     * When mode is true both buttons are offered; when false, OK stands alone. str is both the
     * displayed text and the key the click listener matches on.
     */
    public void setMessageDialogShow(String type, boolean mode, String str, String okBtnText){

        if(!mode){
            // GONE, unlike INVISIBLE, frees the space of the spacer and the cancel button as well
            // as hiding them.
            mGab.setVisibility(View.GONE);
            mBtnCancel.setVisibility(View.GONE);
        } else {
            mGab.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.VISIBLE);
        }

        // Any type other than these two literal strings, including a misspelling, gets the unknown
        // icon.
        if(type.equals("DIALOG_POSITIVE")){
            mIvTopICON.setImageResource(R.drawable.dialog_icon_positive);
        } else if(type.equals("DIALOG_ERROR")){
            mIvTopICON.setImageResource(R.drawable.dialog_icon_error);
        } else {
            mIvTopICON.setImageResource(R.drawable.dialog_icon_unknown);
        }

        // msgWhat is stored before show(), so a press always matches against the message currently
        // on screen.
        msgWhat = str;

        mTvMESSAGE.setText(str);
        mBtnOK.setText(okBtnText);

        show();
    }
}
