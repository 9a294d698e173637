/*
 * Runs the app's entry screen: a logo fades in, a version check starts when the fade ends, and
 * after a short wait the screen checks permissions and then logs in with the saved account or
 * leaves the login form for manual login, signup or account lookup by email. Public methods such
 * as successVersion, versionNotMatch, versionCheckFailed and serverResultProcess are called from
 * outside this class. Most of them only turn results into message codes posted to one Handler,
 * which does the UI work on the main thread and first dismisses the loading dialog. Credentials,
 * language, time zone and pending push data are kept in the shared DataApplication. The happy path
 * is fade end, version check, successVersion, startNextThread, INTRO_CHECK, permission checks,
 * autoLogin, login request, serverResultProcess and finally ExerciseActivity.
 */
package quaneno.mtome.com.vr_cycle_movie_360.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONObject;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.BasicDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.InputTextDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.LoadingDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.PushMsgDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpFindUserAccountPostThread;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpLoginPostThread;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpPrintLogPostThread;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpVersionCheckPostThread;

/**
 * Implements OnEditorActionListener so that the Done key on the password field starts the same
 * login as the button.
 */
public class LoginActivity extends Activity implements TextView.OnEditorActionListener {
    /**
     * Shown before each network request and dismissed at the start of every message the handler
     * processes, so each request's outcome closes the spinner.
     */
    private LoadingDialogView mLoadingDialogView;
    /**
     * Created on the first tap of the find button and then reused; the find-success message
     * dismisses it.
     */
    private InputTextDialogView mInputTextDialogView;

    private EditText mEtUserID, mEtUserPw;
    private DataApplication mAppData;

    /**
     * Used both as the runtime permission request code and as a case in onActivityResult; both
     * paths re-run checkPermissions(true).
     */
    public static final int MULTIPLE_PERMISSIONS = 101;
    /**
     * Request code for the storage request in requestRWpermission; onRequestPermissionsResult maps
     * it back to the storage check.
     */
    private static final int REQUEST_WRITE_RESULT = 2000;
    private static int REQUEST_LOCATION_RESULT = 2000;

    private RelativeLayout mRlIntroLayout;
    private LinearLayout mLlLoginLayout;
    private ImageButton mIbtnLoginOrSignup;

    /**
     * Posted by waitIntroThread 1.5 s after startNextThread, and it starts the permission checks.
     */
    private static final int INTRO_CHECK = 999;

    /**
     * Message codes for server results; they only need to be distinct from each other and from the
     * other codes in the handler switch.
     */
    private static final int SERVER_FIND_ID_ERROR_FAIL = 86;
    private static final int SERVER_FIND_ID_EMAIL_NOT_FAIL = 88;
    private static final int SERVER_FIND_ID_SUCCESS = 89;
    private static final int SERVER_ID_INCLUDE_SPECIAL = 93;
    private static final int SERVER_INVALID_EMAIL = 94;
    private static final int SERVER_LOGIN_ERROR_FAIL = 95;
    private static final int SERVER_LOGIN_EMAIL_FAIL = 96;
    private static final int SERVER_LGOIN_PW_FAIL = 97;
    private static final int SERVER_LOGIN_ID_FAIL = 98;
    private static final int SERVER_LOGIN_SUCCESS = 99;
    private static final int SERVER_ERROR = 997;
    private static final int VERSION_NOT_MATCH = 998;
    private static final int SHOW_PUSH_MSG = 996;


    /**
     * Rejects a whole insertion if any character in it is not an ASCII letter or digit. Returning
     * "" drops the insertion, while null keeps it as typed. Pasting "ab_1" drops all four
     * characters, not just "_". Deletions pass because an empty source matches the "*" pattern.
     */
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]*$");
            if (!ps.matcher(src).matches()) {
                return "";
            }
            return null;
        }
    };

    /**
     * One listener for both buttons: btn_pw_find opens the email dialog, and ibtn_user_login acts
     * as signup or login depending on the ID field.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_pw_find:
                    if (mInputTextDialogView == null) {
                        mInputTextDialogView = new InputTextDialogView(LoginActivity.this, mAppData);
                    }
                    mInputTextDialogView.show();
                    break;
                case R.id.ibtn_user_login:
                    // An empty ID means signup, which matches the signup icon that addTextChanged
                    // shows for an empty field.
                    if (mEtUserID.getText().toString().length() == 0)
                        startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                    else
                        loginThreadConnected();
                    break;
            }
        }
    };


    /**
     * Built during field initialisation on the main thread, so handleMessage runs there. Results
     * from background work are funnelled through it before they touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // initView creates the loading dialog during onCreate, so it exists before any message
            // arrives.
            if (mLoadingDialogView.isShowing())
                mLoadingDialogView.dismiss();

            switch (msg.what) {
                case INTRO_CHECK:
                    // On Android 12 and above only the three new Bluetooth permissions are
                    // checked, and GPS state is not.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        int scanPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.BLUETOOTH_SCAN);
                        int advertisePermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.BLUETOOTH_ADVERTISE);
                        int connectionPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.BLUETOOTH_CONNECT);

                        // checkSelfPermission returns only granted or denied, so "not denied" here
                        // means granted.
                        if (scanPermission != PackageManager.PERMISSION_DENIED && advertisePermission != PackageManager.PERMISSION_DENIED && connectionPermission != PackageManager.PERMISSION_DENIED)
                            autoLogin();
                        else {
                            // Below Android 13 the Bluetooth message is shown. On 13 and above the
                            // flag in mAppData chooses between that message and the generic
                            // permission warning.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow("DIALOG_ERROR", true,
                                        getString(R.string.need_bt_permission), "OK");

                            }
                            else {
                                if (mAppData.isFirstShowingBTPermission())
                                    new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow("DIALOG_ERROR", true,
                                            getString(R.string.need_bt_permission), "OK");
                                else
                                    new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow("DIALOG_ERROR", true,
                                            getString(R.string.need_permission_warning), "OK");
                            }
                        }
                    } else {
                        // Below Android 12 the GPS provider must be switched on before permissions
                        // are even checked; otherwise the location message is shown.
                        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                        boolean isLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        if (isLocationEnabled) {

                            int btPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.BLUETOOTH);
                            int courseLocationPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                            int speciLocationPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

                            if (courseLocationPermission != PackageManager.PERMISSION_DENIED && speciLocationPermission != PackageManager.PERMISSION_DENIED && btPermission != PackageManager.PERMISSION_DENIED) {
                                // Below Android 14, storage read and write must also be granted
                                // before auto login runs.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                    if (checkWritePermission())
                                        autoLogin();
                                    else
                                        new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow("DIALOG_ERROR", false,
                                                getString(R.string.need_rw_permission), "OK");
                                }
                                else
                                    autoLogin();
                            } else {
                                new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow("DIALOG_ERROR", false,
                                        getString(R.string.need_bt_permission), "OK");
                            }
                        } else {
                            new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow("DIALOG_ERROR", false,
                                    getString(R.string.need_location_permission), "OK");
                        }

                    }

                    break;
                case VERSION_NOT_MATCH:
                    new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow("DIALOG_ERROR", true,
                            getString(R.string.version_not_match), "OK");


                    break;

                case SERVER_ERROR:
                    new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow("DIALOG_ERROR", false,
                            getString(R.string.version_check_error), "EXIT");
                    break;

                // finish() removes this screen after starting ExerciseActivity, so Back does not
                // return to login.
                case SERVER_LOGIN_SUCCESS:
                    startActivity(new Intent(LoginActivity.this, ExerciseActivity.class));

                    finish();
                    break;
                // A wrong ID or password only shows a toast, and the form stays filled for another
                // try.
                case SERVER_LOGIN_ID_FAIL:
                    Toast.makeText(LoginActivity.this, getString(R.string.login_id_fail), Toast.LENGTH_SHORT).show();
                    break;
                case SERVER_LGOIN_PW_FAIL:
                    Toast.makeText(LoginActivity.this, getString(R.string.login_pw_fail), Toast.LENGTH_SHORT).show();
                    break;
                case SERVER_LOGIN_EMAIL_FAIL:
                    new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow("DIALOG_ERROR", false,
                            getString(R.string.login_email_check_fail), "OK");
                    break;
                case SERVER_LOGIN_ERROR_FAIL:
                    Toast.makeText(LoginActivity.this,getString(R.string.server_fail_error), Toast.LENGTH_SHORT).show();
                    break;
                // Dismisses the email dialog only on success, so after an error toast the user can
                // correct the address in place.
                case SERVER_FIND_ID_SUCCESS:
                    if (mInputTextDialogView.isShowing())
                        mInputTextDialogView.dismiss();

                    Toast.makeText(LoginActivity.this, getString(R.string.find_id_success), Toast.LENGTH_LONG).show();
                    break;

                case SERVER_FIND_ID_EMAIL_NOT_FAIL:
                    Toast.makeText(LoginActivity.this, getString(R.string.email_not_fail), Toast.LENGTH_LONG).show();
                    break;
                case SERVER_ID_INCLUDE_SPECIAL:
                    Toast.makeText(LoginActivity.this, getString(R.string.id_include_special), Toast.LENGTH_LONG).show();
                    break;
                case SERVER_INVALID_EMAIL:
                    Toast.makeText(LoginActivity.this, getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
                    break;
                case SERVER_FIND_ID_ERROR_FAIL:
                    Toast.makeText(LoginActivity.this,getString(R.string.server_fail_error), Toast.LENGTH_LONG).show();
                    break;

                case SHOW_PUSH_MSG:
                    // Any saved link longer than 4 characters counts as a link. A 4-character
                    // value gives false, and a 5-character one gives true.
                    boolean hasLink = mAppData.getSavedFCM("link").length() > 4;
                    new PushMsgDialogView(LoginActivity.this, mAppData).setMessageDialogShow(hasLink, mAppData.getSavedFCM("title"), mAppData.getSavedFCM("content"), mAppData.getSavedFCM("link"));
                    break;
            }
        }
    };


    /**
     * mAppData must be assigned before checkLanguage, checkTimeZone and initView, because all
     * three read or write it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        mAppData = (DataApplication)getApplication();

        checkLanguage();
        checkTimeZone();
        initView();
        initAnimation();

    }

    /**
     * Korean is kept as is and every other language falls back to English; for example a default
     * of "ja" stores "en".
     */
    private void checkLanguage() {
        String curLang = Locale.getDefault().getLanguage();
        switch (curLang) {
            case "ko":
                mAppData.setLanguage("ko");
                break;
            case "en":
                mAppData.setLanguage("en");
                break;
            default:
                mAppData.setLanguage("en");
                break;
        }
    }


    /**
     * Sends the short zone name to the log endpoint, then derives a whole-hour offset and stores
     * it in mAppData.
     */
    private void checkTimeZone() {

        TimeZone timeZone = TimeZone.getDefault();
        Log.e("app_debug", "time : " + timeZone.getDisplayName(false, TimeZone.SHORT));
        new HttpPrintLogPostThread(mAppData, this, "LoginActivity-checkTimeZone", timeZone.getDisplayName(false, TimeZone.SHORT)).start();

        // Stays 0 when the name is not exactly 9 characters or parsing fails. For "GMT-05:00",
        // substring(3,6) is "-05", which gives -5. For "GMT+05:30" the minutes are dropped and the
        // result is 5.
        int time = 0;
        try {
            // short names look like "GMT+09:00"; the hour offset is taken from them
            if (timeZone.getDisplayName(false, TimeZone.SHORT).length() == 9)
                time = Integer.parseInt(timeZone.getDisplayName(false, TimeZone.SHORT).substring(3, 6));
        } catch (Exception e) {

        }

        mAppData.setTimeZone(time);
    }


    /**
     * Runs only when a user ID was saved. It sends the saved ID and password, so with no saved
     * account the screen just waits on the login form.
     */
    private void autoLogin() {
        if (!mAppData.getUserData("user_id").equals("")) {
            loadingDialogShow();
            new HttpLoginPostThread(mAppData, this, mAppData.getUserData("user_id"), mAppData.getUserData("user_pw")).start();
        }
    }

    /**
     * Prefills both fields from saved data, which is why serverResultProcess can save the field
     * contents after an auto login.
     */
    private void initView() {
        mEtUserID = (EditText) findViewById(R.id.user_login_id_input);
        mEtUserID.setText(mAppData.getUserData("user_id"));
        mEtUserPw = (EditText) findViewById(R.id.user_login_pw_input);
        mEtUserPw.setText(mAppData.getUserData("user_pw"));

        // Only the ID field is limited to letters and digits; the password accepts any characters.
        mEtUserID.setFilters(new InputFilter[]{filter});

        mEtUserPw.setOnEditorActionListener(this);

        // Created here so the handler's isShowing call has a dialog to check.
        if (mLoadingDialogView == null)
            mLoadingDialogView = new LoadingDialogView(LoginActivity.this);

        mRlIntroLayout = findViewById(R.id.rl_intro_layout);
        mLlLoginLayout = findViewById(R.id.ll_user_login_layout);

        mIbtnLoginOrSignup = findViewById(R.id.ibtn_user_login);
        mIbtnLoginOrSignup.setOnClickListener(mClick);
        findViewById(R.id.btn_pw_find).setOnClickListener(mClick);


        // Runs after mIbtnLoginOrSignup is assigned, because the watcher changes that button's
        // image.
        addTextChanged();
    }

    /**
     * Fades the intro logo from transparent to opaque over 1.5 s. The animation runs once the view
     * is drawn, and its end is what starts the version check.
     */
    private void initAnimation() {
        Animation anim_introLogo = new AlphaAnimation(0.0f, 1.0f);
        anim_introLogo.setInterpolator(new DecelerateInterpolator());
        anim_introLogo.setDuration(1500);
        anim_introLogo.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The version check starts only when the fade ends, so every later step waits at
                // least 1.5 s after the screen appears.
                new HttpVersionCheckPostThread(LoginActivity.this).start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AnimationSet aniSet = new AnimationSet(false);
        aniSet.addAnimation(anim_introLogo);
        findViewById(R.id.iv_intro_logo).setAnimation(aniSet);


    }

    /**
     * Lasts 1000 ms in total, and onFinish swaps the intro layout for the login form. onTick does
     * nothing.
     */
    CountDownTimer layoutChange = new CountDownTimer(1000, 2000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            mRlIntroLayout.setVisibility(View.GONE);
            mLlLoginLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * A Thread can be started only once, so startNextThread must not run twice on the same
     * activity instance.
     */
    private Thread waitIntroThread = new Thread() {
        public void run() {
            try {
                // Waits 1500 ms, longer than the 1000 ms timer started beside it, so the login
                // form is already visible when the permission check runs.
                sleep(1500);
                handler.sendEmptyMessage(INTRO_CHECK);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Starts the layout timer and the intro wait together; their different delays set the order of
     * layout swap and permission check.
     */
    public void startNextThread() {
        layoutChange.start();
        waitIntroThread.start();
    }


    /**
     * Posts to the handler instead of showing the dialog directly, so the dialog is built on the
     * main thread.
     */
    public void versionNotMatch() {
        handler.sendEmptyMessage(VERSION_NOT_MATCH);
    }

    public void versionCheckFailed() {
        handler.sendEmptyMessage(SERVER_ERROR);
    }

    private void loadingDialogShow() {
        if (mLoadingDialogView == null)
            mLoadingDialogView = new LoadingDialogView(LoginActivity.this);

        mLoadingDialogView.show();
    }

    /**
     * When a push message is pending, the push dialog is shown and startNextThread is not called
     * here.
     */
    public void successVersion() {
        if (mAppData.hasFCM()) {
            handler.sendEmptyMessage(SHOW_PUSH_MSG);
        } else
            startNextThread();
    }

    /**
     * Chooses the request type by exact comparison of the URL string. Any other URL is ignored and
     * no message is posted, so the loading dialog stays up. "SUCCESS" is tested before the error
     * codes.
     */
    public void serverResultProcess(String result, String dataLoginPostThreadURL) {
        if (dataLoginPostThreadURL.equals("https://www.fitserver.example:4443/vr_cycle/member_Login_360")) {
            if (result.contains("SUCCESS")) {
                try {
                    // If parsing fails, the exception is logged and the success message is still
                    // posted, so login proceeds without the distance and email being updated.
                    JSONObject jobj = new JSONObject(result);
                    JSONObject data = new JSONObject(jobj.getString("data"));

                    // Saves what the fields hold; for auto login these are the saved values that
                    // initView put into them.
                    mAppData.setUserData("user_id", mEtUserID.getText().toString());
                    mAppData.setUserData("user_pw", mEtUserPw.getText().toString());

                    mAppData.setUserData("user_distance", data.getString("distance"));
                    mAppData.setUserData("user_email", data.getString("email"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                handler.sendEmptyMessage(SERVER_LOGIN_SUCCESS);
            } else if (result.contains("service_err_001"))
                handler.sendEmptyMessage(SERVER_LOGIN_ID_FAIL);
            else if (result.contains("service_err_002"))
                handler.sendEmptyMessage(SERVER_LGOIN_PW_FAIL);
            else if (result.contains("service_err_003"))
                handler.sendEmptyMessage(SERVER_LOGIN_EMAIL_FAIL);
            else if (result.contains("service_err_010"))
                handler.sendEmptyMessage(SERVER_ID_INCLUDE_SPECIAL);
            else if (result.contains("service_err_011"))
                handler.sendEmptyMessage(SERVER_INVALID_EMAIL);
            else
                handler.sendEmptyMessage(SERVER_LOGIN_ERROR_FAIL);
        } else if (dataLoginPostThreadURL.equals("https://www.fitserver.example:4443/vr_cycle/find_ID_Password")) {
            if (result.contains("SUCCESS"))
                handler.sendEmptyMessage(SERVER_FIND_ID_SUCCESS);
            else if (result.contains("service_err_004"))
                handler.sendEmptyMessage(SERVER_FIND_ID_EMAIL_NOT_FAIL);
            else
                handler.sendEmptyMessage(SERVER_FIND_ID_ERROR_FAIL);
        }

    }

    /**
     * A valid address starts the account lookup behind the loading dialog. An invalid one shows a
     * toast using the email dialog's context and leaves the dialog open.
     */
    public void dialogReturnDataProcess(String email) {
        if (DataApplication.validateEmail(email)) {
            loadingDialogShow();
            new HttpFindUserAccountPostThread(mAppData, this, email).start();
        } else
            Toast.makeText(mInputTextDialogView.getContext(), getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
    }

    /**
     * Permissions checked below Android 12: legacy Bluetooth plus both location levels.
     */
    private String[] permissions = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Permissions checked on Android 12 and above, where Bluetooth scan, advertise and connect are
     * separate runtime permissions.
     */
    private String[] permissions_above_s = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT};


    /**
     * After the multiple-permission request, checkPermissions(true) runs so that a permission
     * still denied ends the screen instead of asking again. After the storage request, a grant
     * leads to auto login and a denial exits.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("app_debug", "onRequestPermissionsResult Called!!");
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                Log.e("app_debug", "requestCode : MULTIPLE_PERMISSIONS");
                checkPermissions(true);
                break;
            case REQUEST_WRITE_RESULT:
                Log.e("app_debug", "requestCode : REQUEST_WRITE_RESULT");
                if (checkWritePermission())
                    autoLogin();
                else
                    showToast_PermissionDeny();
                break;
        }

    }

    /**
     * Case 77 matches startGPSsettingPage. With GPS still off the screen closes. With GPS on, the
     * Bluetooth and location permissions are rechecked, but only below Android 12; on 12 and above
     * this case does nothing further.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.e("app_debug", "onActivityResult Called!");
        Log.e("app_debug", "requestCode : " + requestCode + " / resultCode : " + resultCode);

        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                checkPermissions(true);
                break;

            // back from the location settings page
            case 77:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (isSwitchOnGPS()) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                int btPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.BLUETOOTH);
                                int courseLocationPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                                int speciLocationPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

                                if (courseLocationPermission != PackageManager.PERMISSION_DENIED && speciLocationPermission != PackageManager.PERMISSION_DENIED && btPermission != PackageManager.PERMISSION_DENIED) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                        if (checkWritePermission())
                                            autoLogin();
                                        else
                                            new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow("DIALOG_ERROR", false,
                                                    getString(R.string.need_rw_permission), "OK");
                                    }
                                    else
                                        autoLogin();
                                } else {
                                    new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow("DIALOG_ERROR", false,
                                            getString(R.string.need_location_permission), "OK");
                                }
                            }


                        } else {
                            showToast_PermissionDeny();
                        }
                    }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lists the missing permissions for the running version. If any is denied, a first pass
     * (isMultiPerReq false) requests them, and a pass after a request shows the warning and
     * finishes. Only when all are granted does it go on to the storage check and auto login.
     */
    public void checkPermissions(boolean isMultiPerReq) {
        List<String> permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (String permission : permissions_above_s) {
                int result = ContextCompat.checkSelfPermission(this, permission);
                Log.e("app_debug", permission + " / result : " + result);
                if (result != PackageManager.PERMISSION_GRANTED)
                    permissionList.add(permission);
            }
        } else {
            for (String permission : permissions) {
                int result = ContextCompat.checkSelfPermission(this, permission);
                Log.e("app_debug", permission + " / result : " + result);

                if (result != PackageManager.PERMISSION_GRANTED)
                    permissionList.add(permission);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            int scanPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
            int advertisePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE);
            int connectionPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);

            if(scanPermission == PackageManager.PERMISSION_DENIED || advertisePermission == PackageManager.PERMISSION_DENIED || connectionPermission == PackageManager.PERMISSION_DENIED){
                if (isMultiPerReq) {
                    this.showToast_PermissionDeny();
                } else {
                    // The list holds exactly the permissions that are not granted, so the request
                    // asks only for those.
                    String[] arrPermissions = permissionList.toArray(new String[permissionList.size()]);
                    requestPermissions(arrPermissions, MULTIPLE_PERMISSIONS);
                }

                return;
            }

        } else {
            int btPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH);
            int courseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int speciLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

            if(courseLocationPermission == PackageManager.PERMISSION_DENIED || speciLocationPermission == PackageManager.PERMISSION_DENIED || btPermission == PackageManager.PERMISSION_DENIED){
                if (isMultiPerReq) {
                    this.showToast_PermissionDeny();
                } else {
                    String[] arrPermissions = permissionList.toArray(new String[permissionList.size()]);
                    requestPermissions(arrPermissions, MULTIPLE_PERMISSIONS);
                }

                return;
            }
        }

        // Below Android 14 storage permission is also required. If it is missing, a dialog is
        // shown and auto login does not run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (checkWritePermission())
                autoLogin();
            else
                new BasicDialogView(LoginActivity.this, mAppData).setMessageDialogShow("DIALOG_ERROR", false,
                    getString(R.string.need_rw_permission), "OK");
        }

        else
            autoLogin();
    }

    /**
     * The result comes back in onRequestPermissionsResult under REQUEST_WRITE_RESULT. The local
     * array hides the permissions field of the same name.
     */
    public void requestRWpermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};


        requestPermissions(permissions, REQUEST_WRITE_RESULT);
    }

    /**
     * Returns true only when both write and read access are granted; one of them alone gives
     * false.
     */
    private boolean checkWritePermission() {
        int wr = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int rd = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        boolean wP = (wr == PackageManager.PERMISSION_GRANTED);
        boolean rP = (rd == PackageManager.PERMISSION_GRANTED);

        Log.e("app_debug", "W P : " + wP + " / R P : " + rP);
        return wP && rP;
    }

    private boolean isSwitchOnGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Request code 77 must match the case in onActivityResult, which handles the return from the
     * location settings page.
     */
    public void startGPSsettingPage() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 77);
    }


    /**
     * Ends the activity after the toast, so a refused permission leaves the entry screen instead
     * of continuing.
     */
    public void showToast_PermissionDeny() {
        Toast.makeText(this, getString(R.string.need_permission_warning), Toast.LENGTH_LONG).show();
        finish();
    }


    /**
     * Switches the button image as the ID is typed: any text gives the login image and an empty
     * field gives the signup image, matching the branch in mClick.
     */
    private void addTextChanged() {
        mEtUserID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().length() > 0)
                    mIbtnLoginOrSignup.setImageResource(R.drawable.login_btn);
                else
                    mIbtnLoginOrSignup.setImageResource(R.drawable.signup_btn);
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

    }


    /**
     * Both fields shorter than 4 characters give the "not input" toast. Otherwise an ID of 4 to 15
     * characters sends the request whatever the password length is. ID "abcd" with an empty
     * password is sent, while ID "abc" with password "secret1", or a 16-character ID, gets the
     * length toast.
     */
    private void loginThreadConnected() {
        if (mEtUserID.getText().toString().length() < 4 && mEtUserPw.getText().toString().length() < 4)
            Toast.makeText(this, getString(R.string.id_pw_not_input), Toast.LENGTH_SHORT).show();
        else if (mEtUserID.getText().toString().length() >= 4 && mEtUserID.getText().toString().length() <= 15) {
            loadingDialogShow();
            new HttpLoginPostThread(mAppData, this, mEtUserID.getText().toString(), mEtUserPw.getText().toString()).start();
        } else
            Toast.makeText(this, getString(R.string.id_length_not), Toast.LENGTH_SHORT).show();

    }


    /**
     * Only Done on the password field triggers login. Returning false leaves the key event
     * unconsumed, so the default editor handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (v.getId() == R.id.user_login_pw_input) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginThreadConnected();
            }
        }

        return false;
    }
}
