/*
 * Runs the app's home screen for a cycling sensor workout: today's totals, a monthly time graph
 * with goal stars, sensor registration and connection over Bluetooth, lists of server and
 * on-device videos, and the launch of the player activity. The HTTP threads are given this
 * activity, and its public result methods post message codes to mHandler; handlerMessage then
 * updates views, opens dialogs and starts the next request. At startup the server calls form a
 * chain: achievement data, then today's record, then the shown month's record. Starting a workout
 * runs battery and music checks and fetches the movie list. Once a movie is chosen, the paired
 * sensor is searched for under a 15-second timer, and the player opens after counting is
 * confirmed.
 */
package quaneno.mtome.com.vr_cycle_movie_360.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.adapter.MovieListAdapter;
import quaneno.mtome.com.vr_cycle_movie_360.adapter.UserMovieListAdapter;
import quaneno.mtome.com.vr_cycle_movie_360.bluetooth.BLEManager;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.controller.GetJsonResult;
import quaneno.mtome.com.vr_cycle_movie_360.controller.IOnHandlerMessage;
import quaneno.mtome.com.vr_cycle_movie_360.controller.WeakRefHandler;
import quaneno.mtome.com.vr_cycle_movie_360.data.ExerciseData;
import quaneno.mtome.com.vr_cycle_movie_360.data.MovieInfo;
import quaneno.mtome.com.vr_cycle_movie_360.data.RecordData;
import quaneno.mtome.com.vr_cycle_movie_360.db.DataController;
import quaneno.mtome.com.vr_cycle_movie_360.db.MediaScanner;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.BLEConnectDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.BasicDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.DeleteAccDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.DrawerDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.EmptyMusicDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.LoadingDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.LvlSettingDialog;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.MovieSelectDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.QuestionGoggleDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.SensorWarningDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.SensorWarningDialogViewKor;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpExerciseAchivePostThread;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpExerciseMonthRecordPostThread;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpMovieListPostThread;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpPlayMovieCountThread;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpSaveExDataThread;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpSaveReceiveByteThread;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpSendErrMailPostThread;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpServer_RemoveAcc;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpTodayRecordPostThread;
import quaneno.mtome.com.vr_cycle_movie_360.receiver.NetworkChangeReceiver;
import quaneno.mtome.com.vr_cycle_movie_360.service.ManualDownload;
import quaneno.mtome.com.vr_cycle_movie_360.view.RecordGraphView;

/**
 * Implements IOnHandlerMessage so the WeakRefHandler created in onCreate can deliver posted codes
 * to handlerMessage. The fields below are shared between click listeners, handler cases and the
 * threads that call back into the public methods.
 */
public class ExerciseActivity extends Activity implements IOnHandlerMessage {
    /**
     * Request code shared by requestNotiPermission, onRequestPermissionsResult and
     * onActivityResult, so a result can be matched to the notification request.
     */
    public static final int POST_NOTIFICATIONS_CODE = 9999;

    /**
     * Message codes for mHandler. handlerMessage switches on them, so each value must stay
     * distinct. They are private, so only this class posts them by name.
     */
    private static final int USER_TODAY_DATA_FAIL = 88;
    private static final int USER_TODAY_DATA_SUCCESS = 89;
    private static final int USER_MONTH_DATA_FAIL = 78;
    private static final int USER_MONTH_DATA_SUCCESS = 79;
    private static final int DOWNLOAD_PERCENT_PROGRESS = 976;
    private static final int DISMISS_LOADING_DIALOG = 973;
    private static final int SHOW_LOADING_DIALOG = 974;
    private static final int EXERCISE_DATA_SAVE_SUCCESS = 975;
    private static final int CHECK_LOSE_DATA = 988;
    private static final int MODULE_INFO_REFRESH = 977;
    private static final int SUCCESS_REMOVE_MODULE = 978;
    private static final int SUCCESS_ADD_MODULE = 979;
    private static final int UNKNOWN_DB_ERROR = 980;
    private static final int INSERT_DB_ERROR = 981;
    private static final int UNKNOWN_ERROR = 982;
    private static final int NOT_REGI_MODULE = 983;
    private static final int DISCONNECTED_SENSOR = 995;
    private static final int USER_ACHIVE_DATA_FAIL = 98;
    private static final int USER_ACHIVE_DATA_SUCCESS = 99;
    private static final int USER_ACHIVE_DATA_ID_FAIL = 97;
    private static final int SHOW_PROGRESS_DIALOG = 997;
    private static final int HANDLER_DELETE_ACCOUNT = 959;
    private static final int HANDLER_DELETE_ACCOUNT_SUCCESS = 958;
    private static final int HANDLER_DELETE_ACCOUNT_ERROR_1 = 957;
    private static final int HANDLER_DELETE_ACCOUNT_ERROR_2 = 956;
    private static final int HANDLER_MSG_TOP_GEAR_SETTING = 961;
    private static final int HANDLER_MSG_SHOW_USER_VIDEO_INFO = 960;
    private static final int HANDLER_MSG_SHOW_CYCLE_MAX_LVL = 962;
    private static final int HANDLER_MSG_SHOW_LOST_NETWORK_TOAST = 963;
    private static final int HANDLER_MSG_SHOW_MOVIE_LIST_DIALOG = 964;
    private static final int HANDLER_MSG_GET_MOVIE_LIST = 965;
    private static final int HANDLER_MSG_GET_USER_VIDEO_FINISH = 966;
    private static final int HANDLER_MSG_MOVIE_DOWN_FINISH = 967;
    private static final int HANDLER_MSG_SHOW_DIALOG = 968;
    private static final int HANDLER_MSG_GONE_FAKE_VIEW = 969;
    private static final int SENSOR_ACC_FAILED = 970;
    private static final int SENSOR_GYRO_FAILED = 971;
    private static final int SENSOR_TYPE_FAILED = 972;
    private static final int SENSOR_INIT_FAILED = 989;
    private static final int SERVICE_NOT_FOUND = 990;
    private static final int SENSOR_NOT_FOUND = 991;

    /**
     * Stages of connecting to the sensor, stored in CONNECT_STATE through setModuleState. When the
     * 15-second timer from startWaitingForState runs out, the stage still recorded picks the
     * failure code; for example, a stall at CONNECT_STATE_GYRO posts SENSOR_GYRO_FAILED.
     */
    public static final int CONNECT_STATE_SEARCH = 1;
    public static final int CONNECT_STATE_SERVICE = 2;
    public static final int CONNECT_STATE_INIT = 3;
    public static final int CONNECT_STATE_TYPE = 4;
    public static final int CONNECT_STATE_GYRO = 5;
    public static final int CONNECT_STATE_ACC = 6;

    private DataApplication mAppData;
    private BLEManager mBleManager;
    private DataController mDataController;

    private ImageView mIvStar1, mIvStar2, mIvStar3, mIvStar4, mIvStar5;

    /**
     * Background threads and the countdown timer reach handlerMessage through this handler.
     */
    private WeakRefHandler mHandler;

    private LoadingDialogView mLoadingDialogView;
    private LinearLayout mLlSensorMore, mLlExerLevel;
    private TextView mTvSensorName, mTvTodayTime, mTvTodayKcal, mTvTodayDistance, mTvUserID,
            mTvAchiveDay, mTvMonthDate, mTvLevel, mTvPoint;
    private TextView mTvGoalPercent;
    private ProgressBar mPbGaolPercent;
    private RecordGraphView mRGView;
    private ImageButton mIbtnExerciseStart;

    private BLEConnectDialogView mAddModuleDialog;
    private DrawerDialogView mDrawerDialogView;

    private Calendar mCalendar;
    private BasicDialogView mBasicDialogView;
    private EmptyMusicDialogView mEmptyMusicDialogView;
    private DeleteAccDialogView mDeleteAccDialogView;
    private ExecutorService mThreadExecutor;
    private MovieListAdapter newMovieListAdapter;
    private UserMovieListAdapter mUserMovieListAdapter;
    private MovieSelectDialogView mMovieSelectDialog;

    private CountDownTimer mWaitingForState;
    private ProgressDialog mProgressDialog;
    private LinearLayout mLLSensor;

    /**
     * Month shown on the graph, as yyyy-MM. It starts at the current month, is moved by the arrow
     * buttons and is sent with each monthly record request. The next-month button compares it with
     * monthGetDate to stop at the current month.
     */
    private String mDate_Month;
    /**
     * Maps each day of the shown month to minutes of exercise. The monthly response fills it,
     * dividing seconds by 60, and getMonthData reads it in day order. It is cleared before each
     * monthly response is parsed, so a failed request leaves it empty.
     */
    private HashMap<Integer, Integer> mMapMonthTimeData = new HashMap<>();

    /**
     * Current connection stage, one of the CONNECT_STATE_ values. Only the waiting timer's
     * onFinish reads it.
     */
    private int CONNECT_STATE = CONNECT_STATE_SEARCH;

    /**
     * Last sensor row read by getModuleInfoFromDB. When the table is empty it is a placeholder
     * named "Add machine" with a null UUID; MODULE_INFO_REFRESH reads its name.
     */
    private ExerciseData mPairedSensor;

    /**
     * getAccDataFromServer sets mModuleName and mAddingUUID before downloadThread runs, and
     * insertBleModuleData reads them when the calibration result arrives. mErrReason is set by
     * setErrReason and sent in the error mail of HANDLER_MSG_SHOW_DIALOG.
     */
    private String mMoviePlayCountJsonString, mModuleName, mAddingUUID, mErrReason;

    /**
     * countR, kcalR, disR and timeR hold the last run's totals from getExerCountforUnity, resent
     * by getSavePlayMovieThreadData and by the retry dialog. showMovieListType is 1 or 2: it picks
     * which movie types makeMovieListChild keeps and the SCENE extra for a new run.
     */
    private int countR, kcalR, disR, timeR, showMovieListType = 1;
    private boolean is360View = false;

    /**
     * mMovieInfos holds server movies and mUserMovieInfos on-device videos. Both are cleared and
     * refilled in place rather than replaced, and these same objects are handed to the adapters in
     * showMovieListDialog.
     */
    private ArrayList<MovieInfo> mMovieInfos = new ArrayList<>(), mUserMovieInfos = new ArrayList<>();

    /**
     * Totals from the save-exercise reply, shown by EXERCISE_DATA_SAVE_SUCCESS. mPW holds the
     * password typed for account deletion until the delayed HANDLER_DELETE_ACCOUNT sends it.
     */
    private String mKcal;
    private String mDistance;
    private String mCount;
    private String mTime;
    private String mPW;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actvitiy_exercise);
        // Keeps the display on while this screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registers this activity as the app's main activity; HANDLER_MSG_TOP_GEAR_SETTING and
        // startSelectMovieDownLoad reach it again through getMainActivity.
        mAppData = (DataApplication) getApplication();
        mAppData.setMainActivity(this);
        // The handler must exist before initView, which posts SHOW_LOADING_DIALOG and
        // CHECK_LOSE_DATA and starts the first server thread.
        mHandler = new WeakRefHandler(this);
        mDataController = DataController.getDataController(getApplicationContext());

        // initView runs before systemInit, so the sensor row is read from the database before the
        // BLE manager is created. If BLE is unavailable, systemInit finishes the activity after
        // the views are already set up.
        initView();
        systemInit();

        checkNotiPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listens for connectivity changes only while in the foreground. onPause unregisters the
        // same singleton receiver, so the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        compatRegisterReceiver(this, NetworkChangeReceiver.getInstance(), intentFilter, true);
    }

    /**
     * Picks the registerReceiver overload that fits the device. On UPSIDE_DOWN_CAKE or later, with
     * a target of UPSIDE_DOWN_CAKE or later, a dynamic receiver must say whether other apps may
     * send to it, so exported is mapped to RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED. Otherwise
     * the two-argument form is used.
     */
    private void compatRegisterReceiver(Context context, BroadcastReceiver receiver,
                                        IntentFilter receiverFilter, boolean exported) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(receiver, receiverFilter,
                    exported ? RECEIVER_EXPORTED : RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, receiverFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(NetworkChangeReceiver.getInstance());
    }

    @Override
    protected void onDestroy() {
        // Releases the GATT receiver and stops the download and foreground services before the
        // activity is torn down.
        mAppData.unregiGATTReceiver();
        stopApplicationService();
        super.onDestroy();
    }

    /**
     * Binds views and listeners, then starts the first loads: the sensor row from the database,
     * the loading dialog, the achievement request that opens the server chain, and a check one
     * second later for data left by an interrupted run. The tutorial overlay shows only on first
     * launch.
     */
    private void initView() {
        // 드로어 레이아웃 관련
        ImageButton ibtnDrawerLayout = (ImageButton) findViewById(R.id.ibtn_drawer_layout);
        ibtnDrawerLayout.setOnClickListener(mClick);

        // 메인 그래프 뷰 관련
        mRGView = (RecordGraphView) findViewById(R.id.main_graph_view);
        mTvAchiveDay = (TextView) findViewById(R.id.tv_days_achived);
        mTvLevel = (TextView) findViewById(R.id.tv_exer_level);
        mTvPoint = (TextView) findViewById(R.id.tv_user_point);
        mTvUserID = (TextView) findViewById(R.id.tv_user_name);
        mTvMonthDate = (TextView) findViewById(R.id.tv_month);
        mTvTodayTime = (TextView) findViewById(R.id.tv_time_view);
        mTvTodayKcal = (TextView) findViewById(R.id.tv_record_total_kcal);
        mTvTodayDistance = (TextView) findViewById(R.id.tv_record_total_distance);

        mCalendar = Calendar.getInstance();
        findViewById(R.id.ibtn_before_month).setOnClickListener(mGraphListener);
        findViewById(R.id.ibtn_next_month).setOnClickListener(mGraphListener);
        findViewById(R.id.ll_exer_level_btn).setOnClickListener(mClick);
        mLlExerLevel = (LinearLayout) findViewById(R.id.ll_exer_level_layout);
        findViewById(R.id.ll_point).setOnClickListener(mClick);

        mDrawerDialogView = new DrawerDialogView(this, mAppData);

        mIbtnExerciseStart = (ImageButton) findViewById(R.id.ibtn_exer_start);
        mIbtnExerciseStart.setOnClickListener(mClick);
        mTvSensorName = (TextView) findViewById(R.id.tv_sensor_name);
        mLLSensor = (LinearLayout) findViewById(R.id.ll_module_btn);
        mLLSensor.setOnClickListener(mClick);
        mLlSensorMore = (LinearLayout) findViewById(R.id.ll_sensor_setting_btn);
        // Any touch on the sensor menu overlay hides it and consumes the touch, so a tap anywhere
        // closes the menu.
        mLlSensorMore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mLlSensorMore.setVisibility(View.GONE);
                return true;
            }
        });
        findViewById(R.id.ibtn_kcal_setting).setOnClickListener(mClick);
        findViewById(R.id.ibtn_sensor_setting_page).setOnClickListener(mClick);
        findViewById(R.id.ibtn_sensor_delete).setOnClickListener(mClick);

        mIvStar1 = (ImageView) findViewById(R.id.iv_star_1);
        mIvStar2 = (ImageView) findViewById(R.id.iv_star_2);
        mIvStar3 = (ImageView) findViewById(R.id.iv_star_3);
        mIvStar4 = (ImageView) findViewById(R.id.iv_star_4);
        mIvStar5 = (ImageView) findViewById(R.id.iv_star_5);

        mPbGaolPercent = (ProgressBar) findViewById(R.id.progress_goal_percent);
        mTvGoalPercent = (TextView) findViewById(R.id.tv_percent_text);

        // The shown month starts at today's yyyy-MM, and the arrows move from there.
        mDate_Month = monthGetDate();
        mTvMonthDate.setText(mDate_Month);

        getModuleInfoFromDB();

        // Whichever achievement result comes back dismisses the dialog posted here.
        mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);

        new HttpExerciseAchivePostThread(mAppData, this, mAppData.getUserData("user_id")).start();

        // Posted with a one-second delay, so the leftover-data question comes after the screen and
        // the first request have started. Its handler case also dismisses the loading dialog.
        mHandler.sendEmptyMessageDelayed(CHECK_LOSE_DATA, 1000);

        if(mAppData.isFirstRunning()) {
            showTutorial();
        } else {
            findViewById(R.id.iv_instruction).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the instruction overlay. Tapping it hides the overlay and opens the goggle question
     * dialog. Drawer item 6 also reaches this method.
     */
    public void showTutorial() {
        findViewById(R.id.iv_instruction).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_instruction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                new QuestionGoggleDialogView(ExerciseActivity.this, mAppData);
            }
        });
    }

    /**
     * Creates the BLE manager once and shares it through mAppData. finish() only schedules the
     * close, so execution goes on to bindBLEservice in both cases.
     */
    private void systemInit() {
        if(mBleManager == null) {
            mBleManager = new BLEManager(mAppData, this);
            mAppData.setBLEManager(mBleManager);
        }

        if(!mBleManager.checkEnableBLE()) {
            Toast.makeText(this, "BLE is not supported.", Toast.LENGTH_SHORT).show();
            finish();
        }

        mAppData.bindBLEservice();
    }

    /**
     * Only TIRAMISU and later have a runtime notification permission, so older versions skip the
     * check. When the permission is denied, the first time shows the need-permission dialog, which
     * cannot be cancelled; later times show a cancellable warning.
     */
    private void checkNotiPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                if(mAppData.isFirstShowingNotiPermission()) {
                    basicDialogViewSetting("DIALOG_ERROR", false,
                            getString(R.string.need_noti_permission), "OK");
                } else {
                    basicDialogViewSetting("DIALOG_ERROR", true,
                            getString(R.string.need_permission_warning), "OK");
                }
            }
        }
    }

    /**
     * Matches the request made in requestNotiPermission. A first result other than
     * PERMISSION_GRANTED (0) leads to permissionDenied, which exits the app. An empty result
     * array, as when the request is interrupted, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            switch(requestCode) {
                case POST_NOTIFICATIONS_CODE:
                    Log.e("VRFit", "requestCode : POST_NOTIFICATIONS_CODE / grantResults size : " + grantResults.length);
                    if (grantResults.length > 0 && grantResults[0] != 0) {
                        permissionDenied();
                    }
                    break;
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("VRFit", "onActivityResult Called!");
        Log.e("VRFit", "requestCode : " + requestCode + " / resultCode : " + resultCode);
        // A result carrying the notification request code runs the permission check again, so the
        // dialog shows again while the permission is still denied.
        if(requestCode == POST_NOTIFICATIONS_CODE) {
            checkNotiPermission();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the warning, then closes the app through EXITapp, which ends the process.
     */
    public void permissionDenied() {
        Toast.makeText(this, getString(R.string.need_permission_warning), Toast.LENGTH_LONG).show();
        EXITapp();
    }

    public void requestNotiPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                POST_NOTIFICATIONS_CODE
        );
    }

    /**
     * Reads the system battery saver state; checkBatteryState uses it before a workout starts.
     */
    private boolean isPowerSavingMode() {
        PowerManager pMan = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pMan.isPowerSaveMode();
    }

    /**
     * Creates the loading dialog on first use and shows it only when it is hidden. Nothing is
     * shown while the activity is finishing.
     */
    private void showLoadingDialogView() {
        if (mLoadingDialogView == null) {
            mLoadingDialogView = new LoadingDialogView(this);
        }

        if (!mLoadingDialogView.isShowing() && !isFinishing()) {
            mLoadingDialogView.show();
        }
    }

    /**
     * Reuses one BasicDialogView for every message dialog. type is the dialog style, isCalcel
     * whether it can be dismissed, message the text and button the label. dialogReturnDataProcess
     * compares its argument with the same string resources passed as message here.
     */
    private void basicDialogViewSetting(String type, boolean isCalcel, String message, String button) {
        if (mBasicDialogView == null) {
            mBasicDialogView = new BasicDialogView(this, mAppData);
        }
        mBasicDialogView.setMessageDialogShow(type, isCalcel, message, button);
    }

    /**
     * Runs the follow-up for a dialog, chosen by comparing type with the message strings used when
     * the dialogs were opened. The actions are: retry the achievement or today request, close
     * every activity on CANCEL, clear the sensor, resend the last run, go on past a battery
     * warning, upload leftover data, or restart an interrupted run. Unmatched values do nothing.
     */
    public void dialogReturnDataProcess(String type) {
        if (type.equals(getString(R.string.server_fail_error_achive))) {
            mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
            new HttpExerciseAchivePostThread(mAppData, this, mAppData.getUserData("user_id")).start();
        } else if (type.equals("CANCEL")) {
            Toast.makeText(this, getString(R.string.server_fail_app_finish), Toast.LENGTH_SHORT).show();
            // finishAffinity closes this activity and every activity below it in the task.
            ActivityCompat.finishAffinity(this);
        } else if (type.equals(getString(R.string.server_fail_error_today_data))) {
            mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
            new HttpTodayRecordPostThread(mAppData, this, mAppData.getUserData("user_id")).start();
        } else if (type.equals(getString(R.string.sensor_conn_out))) {
            // Answer to the sensor removal dialog that ibtn_sensor_delete opens.
            clearDBModule();
        } else if (type.equals(getString(R.string.server_fail_retry_question))) {
            mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
            // Resends the totals kept by getExerCountforUnity.
            new HttpSaveExDataThread(this, mAppData.getUserData("user_id"), String.valueOf(countR), String.valueOf(kcalR), String.valueOf(disR), String.valueOf(timeR), mAppData).start();
        } else if (type.equals(getString(R.string.power_saving_mode_warning))
                || type.equals(getString(R.string.low_battery_warning))) {
            // After a power-saving or low-battery warning, the start continues with the music
            // check and skips the battery check.
            checkPlayMusic();
        } else if (type.equals(getString(R.string.question_temp_data_content))) {
            // 임시 저장 데이터 형식 : count/kcal/distance/time
            new HttpSaveExDataThread(this, mAppData.getUserData("user_id"),
                    mAppData.getExDataFromTemp().split("/")[0],
                    mAppData.getExDataFromTemp().split("/")[1],
                    mAppData.getExDataFromTemp().split("/")[2],
                    mAppData.getExDataFromTemp().split("/")[3], mAppData).start();
        } else if (type.equals(getString(R.string.question_again_running))) {
            // Restarts the interrupted run. If the recorded close situation is CLOSE_WITHOUT_X,
            // startRunningActivity takes the movie, scene and counts from the saved run; for
            // CLOSE_DISCONNECT_BLE it uses the current selections.
            startEx();
        }
    }

    /**
     * One listener for the main-screen buttons, dispatching on view id.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_drawer_layout:
                    mDrawerDialogView.show();
                    break;
                // A workout starts only with a paired sensor, and then only if the battery check
                // passes. Without a sensor, a warning dialog opens in Korean or in the default
                // form.
                case R.id.ibtn_exer_start:
                    if (mAppData.hasPairedSensor()) {
                        if(checkBatteryState())
                            checkPlayMusic();
                    } else {
                        if(mAppData.getLanguage().equals("ko")) {
                            new SensorWarningDialogViewKor(ExerciseActivity.this, mAppData);
                        } else {
                            new SensorWarningDialogView(ExerciseActivity.this, mAppData);
                        }
                    }
                    break;

                case R.id.ll_module_btn:
                    // With a sensor paired, the button toggles the sensor menu. Without one, it
                    // opens the connect dialog and starts an unfiltered scan (null UUID); its
                    // finds arrive in findedBLEModule.
                    if (mAppData.hasPairedSensor()) {
                        if (mLlSensorMore.getVisibility() == View.VISIBLE) {
                            mLlSensorMore.setVisibility(View.GONE);
                        } else {
                            mLlSensorMore.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(mBleManager.checkBluetooth()) {
                            mAddModuleDialog = new BLEConnectDialogView(ExerciseActivity.this, mAppData);
                            mAddModuleDialog.showDialog();
                            // true marks this scan as adding a new device, unlike the false that
                            // searchModule passes.
                            mBleManager.addBleDeviceStep(true);
                            mBleManager.scanDevice(null);
                        }
                    }
                    break;

                case R.id.ibtn_sensor_setting_page:
                    mLlSensorMore.setVisibility(View.GONE);
                    // Sensor setting mode makes startExCount open SettingActivity instead of
                    // sending the count command.
                    mAppData.setSensorSettingMode(true);

                    searchModule();
                    break;
                case R.id.ibtn_sensor_delete:
                    mLlSensorMore.setVisibility(View.GONE);
                    basicDialogViewSetting("DIALOG_ERROR", true,
                            getString(R.string.sensor_conn_out), "OK");
                    break;
                case R.id.ibtn_kcal_setting:
                    mLlSensorMore.setVisibility(View.GONE);
                    // Opens the calories-per-count dialog defined at the end of this class.
                    new KcalSettingDialogView(ExerciseActivity.this, mAppData, mDataController).show();
                    break;

                case R.id.ll_point:
                    Intent i = new Intent(ExerciseActivity.this, VRFitRecordViewActivity.class);
                    i.putExtra("WHAT", "point");

                    startActivity(i);
                    break;

                // Toggles the level picker, and each opening rebuilds the goal texts and
                // listeners. Level times are stored in seconds and shown in whole minutes; for
                // example, "1800" shows 30.
                case R.id.ll_exer_level_btn:
                    if (mLlExerLevel.getVisibility() != View.VISIBLE) {
                        mLlExerLevel.setVisibility(View.VISIBLE);
                        mLlExerLevel.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                mLlExerLevel.setVisibility(View.GONE);

                                return true;
                            }
                        });

                        ((TextView) findViewById(R.id.tv_level_one_info)).setText(getString(R.string.goal1) + (Integer.parseInt(mAppData.getExerciseLevelTime("1")) / 60) + getString(R.string.goal2));
                        ((TextView) findViewById(R.id.tv_level_two_info)).setText(getString(R.string.goal1) + (Integer.parseInt(mAppData.getExerciseLevelTime("2")) / 60) + getString(R.string.goal2));
                        ((TextView) findViewById(R.id.tv_level_three_info)).setText(getString(R.string.goal1) + (Integer.parseInt(mAppData.getExerciseLevelTime("3")) / 60) + getString(R.string.goal2));
                        ((TextView) findViewById(R.id.tv_level_four_info)).setText(getString(R.string.goal1) + (Integer.parseInt(mAppData.getExerciseLevelTime("4")) / 60) + getString(R.string.goal2));
                        ((TextView) findViewById(R.id.tv_level_five_info)).setText(getString(R.string.goal1) + (Integer.parseInt(mAppData.getExerciseLevelTime("5")) / 60) + getString(R.string.goal2));

                        ((TextView) findViewById(R.id.tv_select_lvl_1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLlExerLevel.setVisibility(View.GONE);

                                // Each level choice stores the level and redraws the goal stars
                                // for the new target. It then posts USER_MONTH_DATA_SUCCESS, which
                                // redraws the graph from the data already held without a new
                                // request.
                                mAppData.setUserExerciseLevel("1");
                                mTvLevel.setText("1");
                                todayProgressBarReflash();
                                mHandler.sendEmptyMessage(USER_MONTH_DATA_SUCCESS);

                                basicDialogViewSetting("DIALOG_POSITIVE", false, getString(R.string.change_level1), "OK");
                            }
                        });
                        ((TextView) findViewById(R.id.tv_select_lvl_2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLlExerLevel.setVisibility(View.GONE);

                                mAppData.setUserExerciseLevel("2");
                                mTvLevel.setText("2");
                                todayProgressBarReflash();
                                mHandler.sendEmptyMessage(USER_MONTH_DATA_SUCCESS);

                                basicDialogViewSetting("DIALOG_POSITIVE", false, getString(R.string.change_level2), "OK");
                            }
                        });
                        ((TextView) findViewById(R.id.tv_select_lvl_3)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLlExerLevel.setVisibility(View.GONE);

                                mAppData.setUserExerciseLevel("3");
                                mTvLevel.setText("3");
                                todayProgressBarReflash();
                                mHandler.sendEmptyMessage(USER_MONTH_DATA_SUCCESS);

                                basicDialogViewSetting("DIALOG_POSITIVE", false, getString(R.string.change_level3), "OK");
                            }
                        });
                        ((TextView) findViewById(R.id.tv_select_lvl_4)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLlExerLevel.setVisibility(View.GONE);

                                mAppData.setUserExerciseLevel("4");
                                mTvLevel.setText("4");
                                todayProgressBarReflash();
                                mHandler.sendEmptyMessage(USER_MONTH_DATA_SUCCESS);

                                basicDialogViewSetting("DIALOG_POSITIVE", false, getString(R.string.change_level4), "OK");
                            }
                        });
                        ((TextView) findViewById(R.id.tv_select_lvl_5)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLlExerLevel.setVisibility(View.GONE);

                                mAppData.setUserExerciseLevel("5");
                                mTvLevel.setText("5");
                                todayProgressBarReflash();
                                mHandler.sendEmptyMessage(USER_MONTH_DATA_SUCCESS);

                                basicDialogViewSetting("DIALOG_POSITIVE", false, getString(R.string.change_level5), "OK");
                            }
                        });
                    } else {
                        mLlExerLevel.setVisibility(View.GONE);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Moves the graph one month back or forward and requests that month's record. mCalendar tracks
     * the shown month, and Calendar's lenient handling rolls month -1 or 12 into the neighbouring
     * year.
     */
    private View.OnClickListener mGraphListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String displayDate;
            switch (v.getId()) {
                case R.id.ibtn_before_month:
                    // 현재 달 받아와서
                    int beforeMonth = mCalendar.get(Calendar.MONTH);
                    // 이전 달로 변환, from the 1st so that a 31st does not overflow into the next
                    // month
                    mCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    // Example: in January MONTH is 0, so -1 becomes December of the year before,
                    // go is 11 and the label shows "12".
                    mCalendar.set(Calendar.MONTH, beforeMonth - 1);
                    // 날짜를 표시할땐 현재 월 + 1을 해줘야됨
                    int go = mCalendar.get(Calendar.MONTH);
                    String monthBgo = "";
                    // Months are zero-based. go from 0 to 8 gives a single digit that gets a
                    // leading zero, so go = 2 shows "03"; go from 9 to 11 shows "10" to "12".
                    if(go >= 0 && go < 9) {
                        monthBgo = "0" + Integer.toString(go + 1);
                    } else {
                        monthBgo = Integer.toString(go + 1);
                    }
                    displayDate = mCalendar.get(Calendar.YEAR) + "-" + monthBgo;
                    mDate_Month = displayDate;
                    mTvMonthDate.setText(displayDate);

                    recordGetMonthDataStart();

                    break;

                case R.id.ibtn_next_month:
                    Log.d("VRFitGraph", "date check : " + monthGetDate() + " // " + mDate_Month);
                    // Forward moves stop at the current month, compared as yyyy-MM strings, so the
                    // graph never reaches a future month.
                    if (monthGetDate().equals(mDate_Month)) {
                        Toast.makeText(ExerciseActivity.this, getString(R.string.last_month), Toast.LENGTH_SHORT).show();
                    } else {
                        // 현재 달 받아와서
                        int nextMonth = mCalendar.get(Calendar.MONTH);
                        // 다음 달로 변환, from the 1st as above
                        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
                        // December (11) + 1 rolls into January of the next year.
                        mCalendar.set(Calendar.MONTH, nextMonth + 1);
                        // 날짜를 표시할땐 현재 월 + 1을 해줘야됨
                        int c = mCalendar.get(Calendar.MONTH);
                        String month = "";
                        if(c >= 0 && c < 9) {
                            month = "0" + Integer.toString(c + 1);
                        } else {
                            month = Integer.toString(mCalendar.get(Calendar.MONTH) + 1);
                        }
                        displayDate =
                                mCalendar.get(Calendar.YEAR) + "-" + month;
                        mDate_Month = displayDate;
                        mTvMonthDate.setText(displayDate);

                        recordGetMonthDataStart();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Fetches calibration values for the sensor being added, using mAddingUUID and the user id,
     * and passes them on as "x/y/z" in HANDLER_MSG_TOP_GEAR_SETTING. Only getAccDataFromServer
     * uses it, by handing it to an executor as a Runnable, so start() is never called on it and it
     * can run again for a later add.
     */
    private Thread downloadThread = new Thread() {
        @Override
        public void run() {
            try {
                JSONObject resultJson;
                URL url = new URL(String.format("https://www.server.example:6443/setting/get_Calibration?uu_id=%s&id=%s", mAddingUUID, mAppData.getUserData("user_id")));
                Log.e("VRFit3", "url DownLoad : " + String.format("https://www.server.example:6443/setting/get_Calibration?uu_id=%s&id=%s", mAddingUUID, mAppData.getUserData("user_id")));
                resultJson = GetJsonResult.getJSONObjectFromURL(url.toString());
                // A result of "S" carries the values. "F" with service_err_001 maps to
                // NOT_REGI_MODULE, and any other reply maps to UNKNOWN_ERROR.
                if (resultJson.get("result").equals("S")) {
                    JSONObject resJson = (JSONObject) resultJson.get("data");

                    Message message = new Message();
                    message.what = HANDLER_MSG_TOP_GEAR_SETTING;
                    // Joined with '/' so the handler can split it back into the three values in
                    // order.
                    message.obj = resJson.get("x").toString() + "/" + resJson.get("y").toString() + "/" + resJson.get("z").toString();
                    mHandler.sendMessage(message);
                } else if (resultJson.get("result").equals("F")) {
                    if (resultJson.get("reason").equals("service_err_001")) {
                        mHandler.sendEmptyMessage(NOT_REGI_MODULE);
                    } else {
                        mHandler.sendEmptyMessage(UNKNOWN_ERROR);
                    }
                } else {
                    mHandler.sendEmptyMessage(UNKNOWN_ERROR);
                }
            } catch (Exception e) {
                // Any network or parse failure posts UNKNOWN_ERROR, stops scanning and closes the
                // add-sensor dialog.
                Log.e("VRFit3", "downloadThread Exception e : " + e);
                mHandler.sendEmptyMessage(UNKNOWN_ERROR);
                mBleManager.scanLeDevice(false);
                showBLEDialogDismissEvent();
            }
        }
    };

    /**
     * Tells the server movie adapter that its list changed. newMovieListAdapter must already have
     * been created by showMovieListDialog.
     */
    public void refreshAdapter() {
        newMovieListAdapter.notifyDataSetChanged();
        newMovieListAdapter.notifyDataSetInvalidated();
    }

    /**
     * Dispatcher for the codes posted to mHandler. Most cases first post DISMISS_LOADING_DIALOG,
     * so the spinner clears before the outcome shows. Several cases start the next request, which
     * forms chains such as achievement, then today, then month.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case USER_ACHIVE_DATA_ID_FAIL:
            case USER_ACHIVE_DATA_FAIL:
                // Both achievement failures show a retry dialog whose message matches the first
                // branch of dialogReturnDataProcess.
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                basicDialogViewSetting("DIALOG_ERROR", false, getString(R.string.server_fail_error_achive),
                        getString(R.string.server_fail_dialog_btn_msg));
                break;
            case USER_ACHIVE_DATA_SUCCESS:
                // Fills the header from the values serverResultDataProcess just stored, then
                // requests today's record as the next step of the startup chain.
                mTvAchiveDay.setText(mAppData.getUserData("user_achivement"));
                mTvPoint.setText(mAppData.getUserData("user_point"));
                mTvUserID.setText(mAppData.getUserData("user_id"));

                mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
                new HttpTodayRecordPostThread(mAppData, this, mAppData.getUserData("user_id")).start();
                break;
            case USER_MONTH_DATA_SUCCESS:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                // postInvalidate makes the graph redraw with the month data now held.
                mRGView.postInvalidate();
                break;
            case USER_MONTH_DATA_FAIL:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                break;
            case USER_TODAY_DATA_SUCCESS:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);

                // serverResultDataProcess stored these values; the time is already in minutes.
                mTvTodayTime.setText(mAppData.getUserData("user_today_time"));
                mTvTodayKcal.setText(mAppData.getUserData("user_today_kcal"));
                mTvTodayDistance.setText(mAppData.getUserData("user_today_distance"));

                todayProgressBarReflash();

                // Last step of the chain: loads the month held in mDate_Month.
                recordGetMonthDataStart();

                break;
            case USER_TODAY_DATA_FAIL:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);

                basicDialogViewSetting("DIALOG_ERROR", false, getString(R.string.server_fail_error_today_data),
                        getString(R.string.server_fail_dialog_btn_msg));
                break;
            case DOWNLOAD_PERCENT_PROGRESS:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                // arg1 carries the first int given to dialogImagePercent.
                newMovieListAdapter.setProgress(msg.arg1);
                break;
            case DISMISS_LOADING_DIALOG:
                dismissLoadingDialog();
                break;
            case SHOW_PROGRESS_DIALOG:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                showDialogProgressDialog((String) msg.obj);
                break;
            case SENSOR_ACC_FAILED:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                // Each timeout stage disconnects with its own code, closes the progress dialog by
                // passing a null message, and shows the matching error.
                mBleManager.disconnectBLE(5);
                showDialogMsg(null);
                basicDialogViewSetting("DIALOG_ERROR", false, getString(R.string.sensor_error_5), "OK");
                break;
            case SENSOR_GYRO_FAILED:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                mBleManager.disconnectBLE(4);
                showDialogMsg(null);
                basicDialogViewSetting("DIALOG_ERROR", false, getString(R.string.sensor_error_4), "OK");
                break;
            case SENSOR_TYPE_FAILED:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                mBleManager.disconnectBLE(3);
                showDialogMsg(null);
                basicDialogViewSetting("DIALOG_ERROR", false, getString(R.string.sensor_error_3), "OK");
                break;
            case SENSOR_INIT_FAILED:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                mBleManager.disconnectBLE(2);
                showDialogMsg(null);
                basicDialogViewSetting("DIALOG_ERROR", false, getString(R.string.connect_with_sensor_failed), "OK");
                break;
            case SERVICE_NOT_FOUND:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                mBleManager.disconnectBLE(1);
                showDialogMsg(null);
                basicDialogViewSetting("DIALOG_ERROR", false, getString(R.string.services_discovered_failed), "OK");
                break;
            case SENSOR_NOT_FOUND:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                showDialogMsg(null);
                // When no sensor was found, the scan is only stopped, since no connection was
                // opened.
                mBleManager.scanLeDevice(false);
                Toast.makeText(this, getString(R.string.sensor_not_found), Toast.LENGTH_LONG).show();
                break;
            case DISCONNECTED_SENSOR:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                // Ending setting mode means the next confirmed connection takes the workout path
                // in startExCount.
                mAppData.setSensorSettingMode(false);
                break;
            case INSERT_DB_ERROR:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                Log.e("VRFit", "INSERT_DB_ERROR");
                break;
            case UNKNOWN_DB_ERROR:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                Log.e("VRFit", "UNKNOWN_DB_ERROR");
                break;
            case SHOW_LOADING_DIALOG:
                showLoadingDialogView();
                break;
            case EXERCISE_DATA_SAVE_SUCCESS:
                // Shows the saved totals, adding a km suffix to the distance. The achievement
                // request that follows reruns the startup chain, refreshing points, today's totals
                // and the graph.
                mTvTodayDistance.setText(mDistance + "km");
                mTvTodayKcal.setText(mKcal);
                mTvTodayTime.setText(mTime);

                mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);

                todayProgressBarReflash();
                new HttpExerciseAchivePostThread(mAppData, this, mAppData.getUserData("user_id")).start();
                break;
            case CHECK_LOSE_DATA:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                // checkTempData decides whether to ask about data left by an earlier run.
                checkTempData();
                break;
            case MODULE_INFO_REFRESH:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                // "MORE" means a sensor is stored, so the label shows its name; any other value
                // ("+ADD") shows the add prompt.
                String moduleName = (String) msg.obj;
                ((TextView) findViewById(R.id.ibtn_sensor_add)).setText(moduleName);
                if (moduleName.equals("MORE")) {
                    mTvSensorName.setText(mPairedSensor.getmExerName());
                } else {
                    mTvSensorName.setText("Add Sensor");
                }
                break;
            case UNKNOWN_ERROR:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                Log.e("VRFit", "UNKNOWN_ERROR");
                break;
            case SUCCESS_REMOVE_MODULE:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                Toast.makeText(this, getString(R.string.success_remove_sensor), Toast.LENGTH_SHORT).show();
                break;
            case SUCCESS_ADD_MODULE:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                Toast.makeText(this, getString(R.string.success_module_regi), Toast.LENGTH_SHORT).show();
                break;
            case NOT_REGI_MODULE:
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
                basicDialogViewSetting("DIALOG_ERROR", false, getString(R.string.undefine_module), "OK");
                break;
            case HANDLER_DELETE_ACCOUNT_ERROR_2:
                // Each account error clears the typed password and closes the dialog before the
                // toast.
                mDeleteAccDialogView.clearEdt();
                mDeleteAccDialogView.dismiss();
                Toast.makeText(this, R.string.login_pw_fail, Toast.LENGTH_LONG).show();
                break;
            case HANDLER_DELETE_ACCOUNT_ERROR_1:
                mDeleteAccDialogView.clearEdt();
                mDeleteAccDialogView.dismiss();
                Toast.makeText(this, R.string.remove_acc_unknown_err, Toast.LENGTH_LONG).show();
                break;
            case HANDLER_DELETE_ACCOUNT_SUCCESS:
                Toast.makeText(this, R.string.remove_acc_success, Toast.LENGTH_LONG).show();
                break;
            case HANDLER_DELETE_ACCOUNT:
                // Reached three seconds after the hold started, as deleteAcc scheduled. A release
                // before then removes this message through deleteAccCancel.
                mDeleteAccDialogView.clearEdt();
                mDeleteAccDialogView.dismiss();
                new HttpServer_RemoveAcc(this, mAppData, mAppData.getUserData("user_id"), mPW).start();
                break;
            case HANDLER_MSG_SHOW_USER_VIDEO_INFO :
                mMovieSelectDialog.showUserVideoInfo();
                break;
            case HANDLER_MSG_TOP_GEAR_SETTING:
                // Splits the "x/y/z" string from downloadThread and stores the new sensor. Only a
                // successful insert goes on to the cycle level dialog.
                if(insertBleModuleData(((String) msg.obj).split("/")[0], ((String) msg.obj).split("/")[1], ((String) msg.obj).split("/")[2])){
                    mAppData.getMainActivity().showCycleMaxLvlDialog();
                }
                break;
            case HANDLER_MSG_SHOW_CYCLE_MAX_LVL :
                new LvlSettingDialog(this, mAppData).show();
                break;
            case HANDLER_MSG_SHOW_LOST_NETWORK_TOAST :
                Toast.makeText(this, getString(R.string.cancel_video_downloading), Toast.LENGTH_LONG).show();
                break;
            case HANDLER_MSG_SHOW_MOVIE_LIST_DIALOG :
                // Opens the movie dialog first, so the adapters exist, then fills mMovieInfos from
                // the stored list JSON.
                showMovieListDialog();
                makeMovieList();
                break;
            case HANDLER_MSG_GET_MOVIE_LIST :
                getMovieListFromServer();
                break;
            case HANDLER_MSG_GET_USER_VIDEO_FINISH :
                // Posted by successRefreshMediaLibrary after a 500 ms delay; rebuilds the
                // on-device list.
                getVideo();
                break;
            case HANDLER_MSG_MOVIE_DOWN_FINISH :
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);

                // Scans the downloaded movies again, so the list knows which ones are on the
                // device, then refreshes the adapter and its position.
                getDefaultVideo();
                refreshAdapter();
                newMovieListAdapter.refreshPosition();

                break;
            case HANDLER_MSG_SHOW_DIALOG :
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);

                // Reports the failure by mail with the reason from setErrReason, closes the movie
                // dialog and shows a new error dialog, separate from the shared mBasicDialogView.
                new HttpSendErrMailPostThread(mAppData, "MovieDownActivity - Server Connect : " + mErrReason).start();
                dismissMovieListDialog();
                new BasicDialogView(this, mAppData).setMessageDialogShow("DIALOG_ERROR", false, getString(R.string.server_response_error), "OK");
                break;
            case HANDLER_MSG_GONE_FAKE_VIEW :
                mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);

                getDefaultVideo();
                // A failed first request leaves no list, and so no adapter, to refresh.
                if (newMovieListAdapter != null)
                    refreshAdapter();

                break;
        }
    }

    /**
     * Builds both adapters once and keeps them for later openings. The dialog itself is created
     * with a back-key handler that stops a running download before closing; when it already
     * exists, only its goggle state is refreshed. dismissMovieListDialog sets it to null, so the
     * next call builds a new dialog around the same adapters.
     */
    private void showMovieListDialog() {
        if(newMovieListAdapter == null)
            newMovieListAdapter = new MovieListAdapter(this, mMovieInfos, mHasMovieList);
        if(mUserMovieListAdapter == null)
            mUserMovieListAdapter = new UserMovieListAdapter(this, mAppData, mUserMovieInfos);

        if (mMovieSelectDialog == null) {
            mMovieSelectDialog = new MovieSelectDialogView(this, mAppData, newMovieListAdapter, mUserMovieListAdapter);
            mMovieSelectDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back stops a download in progress and always closes the dialog; other keys
                    // go on to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mMovieSelectDialog.isDownloading()) {
                            stopMovieDownload();
                        }

                        dialog.dismiss();
                        return true;
                    }

                    return false;
                }
            });
        } else {
            mMovieSelectDialog.setGoggleState();
        }

        mMovieSelectDialog.dialogShow();
    }

    /**
     * Closes the movie dialog if it is showing and drops the reference, so showMovieListDialog
     * builds a new one next time.
     */
    public void dismissMovieListDialog() {
        if(mMovieSelectDialog == null) {
            return;
        } else {
            if(mMovieSelectDialog.isShowing()) {
                mMovieSelectDialog.dismissMovieList();
            }
        }

        mMovieSelectDialog = null;
    }

    public void setErrReason(String reason) {
        this.mErrReason = reason;
    }

    /**
     * Handles a movie-list response. A FAIL with service_err_005 carries a version and list data,
     * which are stored before the list shows. A FAIL with service_err_000 shows the server error,
     * and other FAIL reasons show neither. A non-FAIL result shows the list stored from an earlier
     * response.
     */
    public void serverResultProcess(String response) {
        if(mLoadingDialogView.isShowing())
            mLoadingDialogView.dismiss();

        JSONObject serverData;

        try {
            serverData = new JSONObject(response);
            if(serverData.getString("result").equals("FAIL")) {
                if(serverData.getString("reason").equals("service_err_005")) {
                    mAppData.setMovieListVersion(serverData.getString("version"));
                    mAppData.setMovieListInfoJson(serverData.getString("data"));

                    mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_MOVIE_LIST_DIALOG);
                } else if (serverData.getString("reason").equals("service_err_000")) {
                    mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_DIALOG);
                }
            } else {
                mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_MOVIE_LIST_DIALOG);
            }

            // Posted after the list message on the same handler, so the dialog is open and the
            // list built before getDefaultVideo runs. A reply that is not valid JSON skips it.
            mHandler.sendEmptyMessage(HANDLER_MSG_GONE_FAKE_VIEW);
        } catch (Exception e) {
            Log.e("VRFit", "serverResultProcess Exception e : " + e);
        }
    }

    /**
     * Rebuilds mMovieInfos from the list JSON stored in mAppData.
     */
    public void makeMovieList() {
        makeMovieListChild(mAppData.getMovieListInfoJson());
    }

    /**
     * Each key of info holds one movie as a JSON string. Every movie's aviname is appended to a
     * '/'-joined string whatever its type; names a and b give "/a/b", and getVideo later uses this
     * string to leave server movies out of the user list. Movies are kept by showMovieListType: 2
     * keeps type "3" only, 1 keeps every other type, and other values keep none.
     */
    private void makeMovieListChild(JSONObject info) {
        try {
            JSONObject movieObject;
            String videosNameStr = "";

            mMovieInfos.clear();
            Log.e("VRFit", "mMovieInfos 초기화!");
            Iterator<String> i = info.keys();
            while(i.hasNext()) {
                String key = i.next();
                movieObject = new JSONObject(info.getString(key));

                String mTitle = movieObject.getString("title");
                String mAviName = movieObject.getString("aviname");
                String mDescription = movieObject.getString("description");
                String mImage = movieObject.getString("image");
                String mType = movieObject.getString("type");
                String mPlayTime = movieObject.getString("playtime");
                String mLength = movieObject.getString("length");
                String mLengrh2k = movieObject.getString("length_2k");

                // A slash is put before each name, so splitting the result gives an empty first
                // element.
                videosNameStr += ("/" + mAviName);

                if(showMovieListType == 2) {
                    if (mType.equals("3")) {
                        mMovieInfos.add(new MovieInfo("", mAviName, mTitle, Integer.parseInt(mType), Integer.parseInt(mPlayTime), getBitmapFromString(mImage), mDescription, mLength, mLengrh2k, getString(R.string.movie_low), getString(R.string.movie_high)));
                    }
                } else if(showMovieListType == 1){
                    if (!mType.equals("3")) {
                        mMovieInfos.add(new MovieInfo("", mAviName, mTitle, Integer.parseInt(mType), Integer.parseInt(mPlayTime), getBitmapFromString(mImage), mDescription, mLength, mLengrh2k, getString(R.string.movie_low), getString(R.string.movie_high)));
                    }
                }
            }

            Log.e("VRFit", "videosNameStr : " + videosNameStr);

            // Reached only when every entry parsed. An exception in any entry, including a
            // malformed Base64 image, skips storing the names and leaves mMovieInfos with the
            // movies added so far.
            mAppData.setMtoMeVrVideo(videosNameStr);
        } catch (Exception e) {
            Log.e("VRFit", "makeMovieListChild Exception e : " + e);
        }
    }

    public void getMovieListFromServer() {
        mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
        new HttpMovieListPostThread(mAppData, this, mAppData.getMovieListVersion()).start();
    }

    /**
     * Chooses which movie types the list shows and the SCENE extra for a new run.
     */
    public void setShowMode(int mode) {
        this.showMovieListType = mode;
    }

    public int getShowMovieType() {
        return this.showMovieListType;
    }

    /**
     * Whether the goggle view was chosen; sent as USER_GOGGLE when a new run starts.
     */
    public void setViewType(boolean is360View) {
        this.is360View = is360View;
    }

    public boolean isOn360View() {
        return this.is360View;
    }

    /**
     * Decodes a Base64 image from the movie list JSON. BitmapFactory returns null for bytes it
     * cannot decode, and Base64.decode throws IllegalArgumentException on malformed text.
     */
    public Bitmap getBitmapFromString(String jsonString) {
        byte[] encodeByte = Base64.decode(jsonString, android.util.Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        return bitmap;
    }

    /**
     * Rebuilds the user video list from every media-store video outside the app's movie folder
     * with a .mp4, .mov, .webm or .wmv extension. For each one it reads the duration in whole
     * seconds and a thumbnail, cached in the database by file name so later scans skip making it.
     * Only landscape thumbnails, wider than tall, are kept.
     */
    public void getAllMedia() {
        mUserMovieInfos.clear();
        Cursor videoCursor;
        String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME };
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        videoCursor = getContentResolver().query(videoUri, proj, null, null, null);

        try {
            if (videoCursor.getCount() == 0) {
                Log.e("VRFit", "Data Null!!");
            } else {
                videoCursor.moveToFirst();

                Log.e("VRFit", "videos str : " + mAppData.getMtoMeVrVideos());

                do {
                    String fileFullPath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    Log.e("VRFit", "fileFullPath : " + fileFullPath);
                    // continue in a do-while jumps to the moveToNext test, so skipped rows still
                    // advance the cursor.
                    if (fileFullPath.contains("360VRFit_Cycle1_MOVIE")) {
                        continue;
                    } else {
                        // A path with no dot makes lastIndexOf return -1 and substring throw,
                        // which ends the whole scan in the outer catch.
                        String extension = fileFullPath.substring(fileFullPath.lastIndexOf("."));
                        if (extension.equals(".mp4") || extension.equals(".mov") || extension.equals(".webm") || extension.equals(".wmv")) {
                            String name = fileFullPath.substring(fileFullPath.lastIndexOf("/") + 1);
                            Log.e("VRFit", "name : " + name);

                            Uri videoNameUri = Uri.parse(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                            MediaMetadataRetriever mm = new MediaMetadataRetriever();
                            mm.setDataSource(this, videoNameUri);
                            int thumbnailLength = Integer.parseInt(mm.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            mm.release();
                            // Duration metadata is in milliseconds, so 95,400 ms becomes 95 s;
                            // integer division drops the remainder.
                            int movie_duration = thumbnailLength / 1000;


                            Bitmap bitmap = null;
                            // On first sight of a file, a mini thumbnail is made and stored as PNG
                            // under the file name; later scans decode the stored bytes instead.
                            if(!mDataController.hasMovieThumbnail(name)) {
                                try {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bitmap = createThumbnailFromPath(fileFullPath, MediaStore.Images.Thumbnails.MINI_KIND);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    byte[] movie_bytes = stream.toByteArray();

                                    Log.e("VRFit", "insert result : " + mDataController.insertMovieThumbnail(name, movie_bytes));
                                } catch(Exception e) {
                                    Log.e("VRFit", "Thumbnail Exception e : " + e);
                                }
                            } else {
                                bitmap = BitmapFactory.decodeByteArray(mDataController.getMovieThumbnail(name), 0, mDataController.getMovieThumbnail(name).length);
                            }

                            try {
                                // Portrait thumbnails are left out. A null bitmap, when no
                                // thumbnail could be made, throws here, and the catch adds the
                                // video anyway without an image.
                                if (bitmap.getWidth() > bitmap.getHeight()) {
                                    mUserMovieInfos.add(new MovieInfo(fileFullPath, "", name, 0, movie_duration, bitmap, "", "", "", "", ""));
                                }
                            } catch (Exception e) {
                                Log.e("VRFit", "Exception!! Get Information from bitmap!! : " + e);
                                mUserMovieInfos.add(new MovieInfo(fileFullPath, "", name, 0, movie_duration, bitmap, "", "", "", "", ""));
                            }
                        }
                    }
                } while (videoCursor.moveToNext());
            }

            // The adapter is notified after the whole cursor has been walked. An exception before
            // this point skips the notify; the cursor is closed after the catch.
            mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
            mUserMovieListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The close sits after the try, so the cursor is released even when the scan stops early.
        videoCursor.close();
    }

    /**
     * Builds the user list from the other side of the same split: only videos inside the app's
     * movie folder, minus those whose name matches a server movie listed by makeMovieListChild.
     * When nothing qualifies, HANDLER_MSG_SHOW_USER_VIDEO_INFO asks the dialog to show its
     * empty-list info.
     */
    public void getVideo() {
        mUserMovieInfos.clear();
        Cursor videoCursor;
        String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME };
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        videoCursor = getContentResolver().query(videoUri, proj, null, null, null);

        try {
            if (videoCursor.getCount() == 0) {
                Log.e("VRFit", "Data Null!!");
            } else {
                videoCursor.moveToFirst();

                // From "/a/b" this gives "", "a" and "b", so a file named a.mp4 counts as a server
                // movie.
                String[] videosArray = mAppData.getMtoMeVrVideos().split("/");

                do {
                    String fileFullPath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    if (fileFullPath.contains("360VRFit_Cycle1_MOVIE")) {
                        String extension = fileFullPath.substring(fileFullPath.lastIndexOf("."));
                        if (extension.equals(".mp4") || extension.equals(".mov") || extension.equals(".webm") || extension.equals(".wmv")) {
                            String name = fileFullPath.substring(fileFullPath.lastIndexOf("/") + 1);
                            Log.e("VRFit", "name : " + name);

                            // 서버 목록에 있는 기본 영상은 제외
                            boolean isServerMovie = false;
                            for(int q = 0; q < videosArray.length; q++) {
                                // Only the .mp4 form of a server name matches, so a.mov with the
                                // same base name stays in the user list.
                                if((videosArray[q] + ".mp4").equals(name)) {
                                    isServerMovie = true;
                                    break;
                                }
                            }

                            if(!isServerMovie) {
                                Uri videoNameUri = Uri.parse(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                                MediaMetadataRetriever mm = new MediaMetadataRetriever();
                                mm.setDataSource(this, videoNameUri);
                                int thumbnailLength = Integer.parseInt(mm.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                mm.release();
                                int movie_duration = thumbnailLength / 1000;

                                Bitmap bitmap = null;

                                if(!mDataController.hasMovieThumbnail(name)) {
                                    try {
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        bitmap = createThumbnailFromPath(fileFullPath, MediaStore.Images.Thumbnails.MINI_KIND);
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                        byte[] movie_bytes = stream.toByteArray();

                                        Log.e("VRFit", "insert result : " + mDataController.insertMovieThumbnail(name, movie_bytes));
                                    } catch(Exception e) {
                                        Log.e("VRFit", "Thumbnail Exception e : " + e);
                                    }
                                } else {
                                    bitmap = BitmapFactory.decodeByteArray(mDataController.getMovieThumbnail(name), 0, mDataController.getMovieThumbnail(name).length);
                                }


                                try {
                                    if (bitmap.getWidth() > bitmap.getHeight()) {
                                        mUserMovieInfos.add(new MovieInfo(fileFullPath, "", name, 0, movie_duration, bitmap, "", "", "", "", ""));
                                    }
                                } catch (Exception e) {
                                    Log.e("VRFit", "Exception!! Get Information from bitmap!! : " + e);
                                    mUserMovieInfos.add(new MovieInfo(fileFullPath, "", name, 0, movie_duration, bitmap, "", "", "", "", ""));
                                }

                                continue;
                            }
                        }
                    } else {
                        continue;
                    }
                } while (videoCursor.moveToNext());
            }

            mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);
            if(mUserMovieInfos.size() == 0)
                mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_USER_VIDEO_INFO);
            mUserMovieListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoCursor.close();
    }

    /**
     * Routes a server response by the request URL in name. Each branch checks that the text
     * contains SUCCESS, parses its data object, stores values in mAppData or mMapMonthTimeData and
     * posts the matching success code; a parse error or any other reply posts the failure code.
     * The achievement branch posts USER_ACHIVE_DATA_ID_FAIL when the reply contains
     * service_err_001, and the handler treats it like the other failure.
     */
    public void serverResultDataProcess(String name, String response) {
        if (name.equals("https://www.fitserver.example:4443/vr_cycle/exercise_Achivement")) {
            if (response.contains("SUCCESS")) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data_json = new JSONObject(json.getString("data"));

                    mAppData.setUserData("user_point", data_json.getString("point"));
                    mAppData.setUserData("user_achivement", data_json.getString("achivement"));

                    mHandler.sendEmptyMessage(USER_ACHIVE_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(USER_ACHIVE_DATA_FAIL);
                }
            } else {
                if(response.contains("service_err_001")) {
                    mHandler.sendEmptyMessage(USER_ACHIVE_DATA_ID_FAIL);
                } else {
                    mHandler.sendEmptyMessage(USER_ACHIVE_DATA_FAIL);
                }
            }
        } else if (name.equals("https://www.vr-fitness.example:4443/vr_cycle/today_Exercise_Record_360")) {
            if (response.contains("SUCCESS")) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data_json = new JSONObject(json.getString("data"));

                    mAppData.setUserData("user_today_count", data_json.getString("ex_count"));
                    // ex_time arrives in seconds and is stored as whole minutes, so "1830" becomes
                    // "30".
                    mAppData.setUserData("user_today_time", Integer.toString(Integer.parseInt(data_json.getString("ex_time")) / 60));
                    mAppData.setUserData("user_today_kcal", data_json.getString("ex_kcal"));
                    mAppData.setUserData("user_today_distance", data_json.getString("ex_distance"));

                    JSONObject goal_json = new JSONObject(json.getString("goal_data"));
                    // Each goal_data key is a level, and its ex_count is saved as that level's
                    // time. The level picker and todayProgressBarReflash divide that time by 60.
                    Iterator<String> i = goal_json.keys();
                    while(i.hasNext()) {
                        String key = i.next();
                        JSONObject jsonInfo1 = new JSONObject(goal_json.getString(key));
                        mAppData.setExerciseLevelTime(key, jsonInfo1.getString("ex_count"));
                    }

                    mHandler.sendEmptyMessage(USER_TODAY_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(USER_TODAY_DATA_FAIL);
                }
            } else {
                mHandler.sendEmptyMessage(USER_TODAY_DATA_FAIL);
            }
        } else if (name.equals("https://www.fitserver.example:4443/vr_cycle/exercise_Monthly_Record_360")) {
            // Cleared before the reply is checked, so no data from the previously shown month
            // survives a failure.
            mMapMonthTimeData.clear();
            if (response.contains("SUCCESS")) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject info = new JSONObject(json.getString("data"));

                    Iterator<String> i = info.keys();
                    JSONObject jsonInfo;

                    while (i.hasNext()) {
                        String key = i.next();
                        jsonInfo = new JSONObject(info.getString(key));

                        // Keys are day numbers, and ex_time in seconds becomes minutes; day "7"
                        // with 3600 is stored as 7 → 60.
                        mMapMonthTimeData.put(Integer.valueOf(key), (Integer.parseInt(jsonInfo.getString("ex_time")) / 60));
                    }

                    mHandler.sendEmptyMessage(USER_MONTH_DATA_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();

                    mHandler.sendEmptyMessage(USER_MONTH_DATA_FAIL);
                }
            } else {
                // exercise_Monthly_Record 실패
                mHandler.sendEmptyMessage(USER_MONTH_DATA_FAIL);
            }
        }
    }

    /**
     * Stores a finished run's totals for getSavePlayMovieThreadData and the retry dialog to send.
     */
    public void getExerCountforUnity(int countR, int kcalR, int disR, int timeR) {
        this.countR = countR;
        this.kcalR = kcalR;
        this.disR = disR;
        this.timeR = timeR;
    }

    /**
     * Handles the save-exercise reply. On SUCCESS the day's totals are kept and
     * EXERCISE_DATA_SAVE_SUCCESS refreshes the screen. If parsing fails the same code is still
     * posted, and fields not read keep their earlier values. Other replies show a dialog on the UI
     * thread: a Wi-Fi failure message, or a cancellable retry whose answer resends the totals.
     */
    public void getSaveExThreadData(final String result) {
        if (result.contains("SUCCESS")) {
            try {
                JSONObject json = new JSONObject(result);
                JSONObject data_json = new JSONObject(json.getString("data"));
                mKcal = data_json.getString("ex_kcal");
                mDistance = data_json.getString("ex_distance");
                mCount = data_json.getString("ex_count");
                mTime = data_json.getString("ex_time");

                mHandler.sendEmptyMessage(EXERCISE_DATA_SAVE_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(EXERCISE_DATA_SAVE_SUCCESS);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(result.contains("WIFI_FAIL")) {
                        basicDialogViewSetting("DIALOG_ERROR", false, getString(R.string.wifi_fail), "OK");
                    } else {
                        basicDialogViewSetting("DIALOG_ERROR", true, getString(R.string.server_fail_retry_question), "OK");
                    }
                }
            });
        }
    }

    /**
     * Stops the download service by its action, limited to this package, then the foreground
     * service kept by mAppData. A failure to stop the first is logged, and the foreground stop
     * still runs.
     */
    public void stopApplicationService() {
        try{
            Intent intent = new Intent("quaneno.mtome.com.vr_cycle_movie_360.download.service");
            intent.setPackage("quaneno.mtome.com.vr_cycle_movie_360");
            stopService(intent);
        } catch (Exception e) {
            Log.e("VRFit", "stopApplicationService Exception e : " + e);
        }

        mAppData.stopForegroundService();
    }

    /**
     * Runs one second after start. Leftover data is offered for upload when the last run closed
     * with CLOSE_WITH_X. A restart is offered for CLOSE_WITHOUT_X or CLOSE_DISCONNECT_BLE, and
     * other close situations ask nothing.
     */
    private void checkTempData() {
        if (mAppData.hasTempData()) {
            if (mAppData.getCloseUnitySituation() == DataApplication.CLOSE_WITH_X) {
                showHasTempDataDialog();
            } else if (mAppData.getCloseUnitySituation() == DataApplication.CLOSE_WITHOUT_X) {
                basicDialogViewSetting("DIALOG_ERROR", true, getString(R.string.question_again_running), "YES");
            } else if (mAppData.getCloseUnitySituation() == DataApplication.CLOSE_DISCONNECT_BLE) {
                basicDialogViewSetting("DIALOG_ERROR", true, getString(R.string.question_again_running), "YES");
            }
        }
    }

    public void showHasTempDataDialog() {
        basicDialogViewSetting("DIALOG_POSITIVE",  true, getString(R.string.question_temp_data_content), "YES");
    }

    /**
     * Closes the app fully: it stops the services, sends the task back, finishes it and removes it
     * from recents, then kills the process, so code after a call to this method cannot be relied
     * on to run.
     */
    public void EXITapp() {
        try{
            stopApplicationService();
        } catch (Exception e) {
            Log.e("VRFit", "Not Started NotiService e : " + e);
        }

        moveTaskToBack(true);
        finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Two back presses within 2000 ms exit the app.
     */
    private final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Starts at 0, so the first press always falls outside the window.
     */
    private long backPressedTime = 0;

    /**
     * Back first closes the movie dialog, stopping any download. Only when no movie dialog is
     * showing does it go on to backPress.
     */
    @Override
    public void onBackPressed() {
        // MovieList 뜬 상태.
        if (mMovieSelectDialog != null) {
            if (mMovieSelectDialog.isShowing()) {
                // 다운로딩중
                if (mMovieSelectDialog.isDownloading()) {
                    stopMovieDownload();
                }

                mMovieSelectDialog.dismissMovieList();
            } else {
                backPress();
            }
        } else {
            backPress();
        }
    }

    /**
     * Hides the level picker if it is open. Otherwise the first press shows a toast and records
     * the time, and a second press within 2000 ms exits. Example: presses at t and t + 1500 ms
     * give an interval of 1500, so the app exits; a second press at t + 2500 shows the toast again
     * and restarts the window.
     */
    private void backPress() {
        findViewById(R.id.ll_exer_level_layout).performClick();
        if(mLlExerLevel.getVisibility() == View.VISIBLE) {
            mLlExerLevel.setVisibility(View.GONE);
        } else {
            long tempTime = System.currentTimeMillis();
            long intervalTime = tempTime - backPressedTime;

            // The lower bound of 0 also rejects a negative interval if the clock moved backwards.
            if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
                EXITapp();
            } else {
                backPressedTime = tempTime;
                Toast.makeText(getApplicationContext(),
                        getString(R.string.back_press_push_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts DISCONNECTED_SENSOR, which ends sensor setting mode.
     */
    public void sensorDisconnected() {
        mHandler.sendEmptyMessage(DISCONNECTED_SENSOR);
    }

    /**
     * After a download, reports the downloaded byte count when a connection is available.
     * Otherwise it waits three seconds and posts HANDLER_MSG_MOVIE_DOWN_FINISH, the same delayed
     * step that sendByteFinished posts.
     */
    public void dismissDownloadDialog(final long downloadVolume) {
        mHandler.sendEmptyMessage(DISMISS_LOADING_DIALOG);

        if (mAppData.wifiDataConnect(this)) {
            new HttpSaveReceiveByteThread(this, Long.toString(downloadVolume), mAppData).start();
        } else {
            // 3초 쉰다.
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_MOVIE_DOWN_FINISH, 3000);
        }
    }

    public void sendByteFinished() {
        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_MOVIE_DOWN_FINISH, 3000);
    }

    /**
     * A null message closes the progress dialog, and text opens or updates it. The call is posted,
     * so callers on other threads can use it.
     */
    public void showDialogMsg(@Nullable String msg) {
        Message message = new Message();
        message.what = SHOW_PROGRESS_DIALOG;
        message.obj = msg;

        mHandler.sendMessage(message);
    }

    /**
     * On first use with text, creates the dialog as indeterminate and not cancellable, then
     * updates the message and shows the dialog if hidden. A null msg only dismisses a dialog that
     * is showing. Exceptions are logged.
     */
    public void showDialogProgressDialog(@Nullable String msg) {
        try {
            if (msg == null) {
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            } else {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                }

                mProgressDialog.setMessage(msg);

                if (!mProgressDialog.isShowing())
                    mProgressDialog.show();
            }
        } catch (Exception e) {
            Log.d("VRFit2", "showWaitingDialog: " + e.toString());
        }
    }

    /**
     * Packs type into arg1 and percent into arg2 of DOWNLOAD_PERCENT_PROGRESS.
     */
    public void dialogImagePercent(int type, int percent) {
        Message message = mHandler.obtainMessage(DOWNLOAD_PERCENT_PROGRESS, type, percent);
        mHandler.sendMessage(message);
    }

    /**
     * Clears the stored sensor list, reports the removal, then reads the sensor rows again so the
     * button follows what is left.
     */
    public void clearDBModule() {
        mDataController.clearList();
        mHandler.sendEmptyMessage(SUCCESS_REMOVE_MODULE);

        getModuleInfoFromDB();
    }

    /**
     * Simulates a tap on the sensor button, which runs the same toggle-or-connect branch.
     */
    public void sensorAddperformClick() {
        findViewById(R.id.ll_module_btn).performClick();
    }

    /**
     * Filters scan results for the add-sensor dialog. Only devices whose upper-cased name contains
     * one of the two markers are listed, and unnamed devices are skipped.
     */
    public void findedBLEModule(BluetoothDevice bluetoothDevice) {
        if ((bluetoothDevice.getName() != null && bluetoothDevice.getName().toUpperCase().contains("M2ME"))
                || (bluetoothDevice.getName() != null && bluetoothDevice.getName().toUpperCase().contains("VRFIT"))) {
            mAddModuleDialog.bleListAdd(bluetoothDevice.getName(), bluetoothDevice.getAddress());
        }
    }

    public void showBLEDialogDismissEvent() {
        mAddModuleDialog.dismissDialog();
    }

    public BLEConnectDialogView getAddModuleDialog() {
        return this.mAddModuleDialog;
    }

    /**
     * Stores the sensor chosen in getAccDataFromServer with its calibration values. A UUID already
     * in the database posts UNKNOWN_DB_ERROR and returns false, and a failed insert posts
     * INSERT_DB_ERROR. On success the sensor row is read again before SUCCESS_ADD_MODULE, so the
     * button shows the new name.
     */
    private boolean insertBleModuleData(final String xStr, final String yStr, final String zStr) {
        if (!mDataController.hasUUID(mAddingUUID)) {
            boolean isInsertSuccess = mDataController.insertDBList(mModuleName, mAddingUUID, 1, 10, xStr, yStr, zStr);
            if (isInsertSuccess) {
                getModuleInfoFromDB();

                mHandler.sendEmptyMessage(SUCCESS_ADD_MODULE);
                return isInsertSuccess;
            } else {
                mHandler.sendEmptyMessage(INSERT_DB_ERROR);
                return false;
            }
        } else {
            mHandler.sendEmptyMessage(UNKNOWN_DB_ERROR);
            return false;
        }
    }

    /**
     * Saves the chosen name and UUID for downloadThread and insertBleModuleData. It then runs
     * downloadThread on a single-thread executor created on first use, so repeated adds run one at
     * a time. Without a connection it only shows a toast.
     */
    public void getAccDataFromServer(String moduleName, String uuid) {
        mModuleName = moduleName;
        mAddingUUID = uuid;

        if(mAppData.wifiDataConnect(this)) {
            if(mThreadExecutor == null)
                mThreadExecutor = Executors.newSingleThreadExecutor();

            mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
            mThreadExecutor.execute(downloadThread);
        } else {
            Toast.makeText(this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the stored sensors, records whether one is paired and builds mPairedSensor; with
     * several rows, the last one read wins. It then posts MODULE_INFO_REFRESH with "MORE" or
     * "+ADD", so the button and label match.
     */
    public void getModuleInfoFromDB() {
        Cursor cursor = mDataController.getSensorInfo();

        if (cursor.getCount() > 0) {
            mAppData.setPairedSensorState(true);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex("MODULE_NAME"));
                String uuid = cursor.getString(cursor.getColumnIndex("MODULE_UUID"));
                int type = cursor.getInt(cursor.getColumnIndex("MODULE_TYPE"));
                int kpc = cursor.getInt(cursor.getColumnIndex("KCAL_PER_COUNT"));
                String gyroX = cursor.getString(cursor.getColumnIndex("GYRO_X"));
                String gyroY = cursor.getString(cursor.getColumnIndex("GYRO_Y"));
                String gyroZ = cursor.getString(cursor.getColumnIndex("GYRO_Z"));

                String accX = cursor.getString(cursor.getColumnIndex("MAGNET_X"));
                String accY = cursor.getString(cursor.getColumnIndex("MAGNET_Y"));
                String accZ = cursor.getString(cursor.getColumnIndex("MAGNET_Z"));
                mPairedSensor = new ExerciseData(name, uuid, type, kpc, gyroX, gyroY, gyroZ, accX, accY, accZ);

                mAppData.setPairedSensorData(mPairedSensor);

                cursor.moveToNext();
            }

        } else {
            mAppData.setPairedSensorState(false);
            // In this branch mAppData's paired sensor data is not replaced; only the paired state
            // and the local placeholder change.
            mPairedSensor = new ExerciseData("Add machine", null, 0, 0, null, null, null, null, null, null);
        }
        cursor.close();

        Message msg = new Message();
        msg.what = MODULE_INFO_REFRESH;
        if (!mPairedSensor.getmExerName().equals("Add machine")) {
            msg.obj = "MORE";
        } else {
            msg.obj = "+ADD";
        }

        mHandler.sendMessage(msg);
    }

    /**
     * Deletes a video file. On success the downloaded-movie scan and adapter refresh run again; on
     * failure only a toast shows.
     */
    public void removeMovie(String moviePath) {
        File file = new File(moviePath);
        Log.e("VRFit", "file.getPath() : " + file.getPath());
        if (file.delete()) {
            Toast.makeText(this, getString(R.string.success_remove), Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
            mHandler.sendEmptyMessage(HANDLER_MSG_MOVIE_DOWN_FINISH);
        } else {
            Toast.makeText(this, getString(R.string.fail_remove), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Battery saver blocks the start with a notice; otherwise the charge must be above 16 percent.
     * Example: level 16 of scale 100 gives 0.16, which is not above 0.16F, so the low-battery
     * dialog shows. dialogReturnDataProcess sends both warning messages on to checkPlayMusic.
     */
    private boolean checkBatteryState() {
        if(isPowerSavingMode()) {
            basicDialogViewSetting("DIALOG_POSITIVE", false, getString(R.string.power_saving_mode_warning), "OK");
            return false;
        } else if (getBatteryInfo() > 0.16F) {
            return true;
        } else {
            basicDialogViewSetting("DIALOG_ERROR", false, getString(R.string.low_battery_warning), "OK");
            return false;
        }
    }

    /**
     * Counts the play-music rows and closes the cursor before branching. With no rows, the movie
     * list is fetched only if mAppData's empty-dialog flag is set; otherwise the empty-music
     * dialog shows. With music, the list is fetched directly.
     */
    private void checkPlayMusic() {
        Cursor playMusic = mDataController.getPlayMusicList();
        int playMusicCount = playMusic.getCount();
        playMusic.close();
        if (playMusicCount == 0) {
            if (mAppData.getEmptyDialogState()) {
                mHandler.sendEmptyMessage(HANDLER_MSG_GET_MOVIE_LIST);
            } else {
                if (mEmptyMusicDialogView == null)
                    mEmptyMusicDialogView = new EmptyMusicDialogView(this, mAppData);
                mEmptyMusicDialogView.setMessageDialogShow();
            }
        } else {
            mHandler.sendEmptyMessage(HANDLER_MSG_GET_MOVIE_LIST);
        }
    }

    /**
     * Records the stage the connection has reached; only the timer's onFinish reads it.
     */
    public void setModuleState(int state) {
        this.CONNECT_STATE = state;
    }

    /**
     * Stops the pending timeout without posting a failure. It does nothing before the timer is
     * first created.
     */
    public void cancelWaitingTimer() {
        if (mWaitingForState != null) {
            mWaitingForState.cancel();
        }
    }

    /**
     * Creates the 15-second timer once and restarts it on each call; cancel then start resets the
     * full 15 seconds. onTick does nothing, and at the end the current stage picks the failure
     * code.
     */
    public void startWaitingForState() {
        if(mWaitingForState == null) {
            mWaitingForState = new CountDownTimer(15000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    switch(CONNECT_STATE) {
                        case CONNECT_STATE_SEARCH:
                            mHandler.sendEmptyMessage(SENSOR_NOT_FOUND);
                            break;
                        case CONNECT_STATE_SERVICE:
                            mHandler.sendEmptyMessage(SERVICE_NOT_FOUND);
                            break;
                        case CONNECT_STATE_INIT:
                            mHandler.sendEmptyMessage(SENSOR_INIT_FAILED);
                            break;
                        case CONNECT_STATE_TYPE:
                            mHandler.sendEmptyMessage(SENSOR_TYPE_FAILED);
                            break;
                        case CONNECT_STATE_GYRO:
                            mHandler.sendEmptyMessage(SENSOR_GYRO_FAILED);
                            break;
                        case CONNECT_STATE_ACC:
                            mHandler.sendEmptyMessage(SENSOR_ACC_FAILED);
                            break;
                    }
                }
            };
        }

        mWaitingForState.cancel();
        mWaitingForState.start();
    }

    /**
     * Looks for the paired sensor by its stored UUID. It resets the stage to searching, stops any
     * scan, shows the progress text, marks the scan as not adding a device, starts the 15-second
     * timer and scans. Nothing happens when checkBluetooth fails.
     */
    public void searchModule() {
        if(mBleManager.checkBluetooth()) {
            // 검색상태로 바꿔줌
            setModuleState(CONNECT_STATE_SEARCH);
            mBleManager.scanLeDevice(false);
            showDialogMsg(getString(R.string.on_module));
            mBleManager.addBleDeviceStep(false);
            // 15초간 못찾으면..는 예외처리 해줌
            startWaitingForState();
            // Uses the sensor data in mAppData, which getModuleInfoFromDB set from the database.
            mBleManager.scanDevice(mAppData.getPairedSensorData().getUUID());
        }
    }

    /**
     * Builds the player intent. When the last run ended as CLOSE_WITHOUT_X, the movie path, scene,
     * goggle flag, count and time come from that saved run so it can resume. Otherwise they come
     * from the current selection, and count and time start at zero. Calories per count, the max
     * level and the adjustments are always current values.
     */
    private void startRunningActivity() {
        mUnityIntent = new Intent();
        mUnityIntent.setClass(ExerciseActivity.this, UnityPlayerActivity.class);
        mUnityIntent.putExtra("MOVIE_PATH", mAppData.getCloseUnitySituation() == DataApplication.CLOSE_WITHOUT_X ? mAppData.getPlayedMoviePath()
                : mSelectFilePathStr);

        mUnityIntent.putExtra("SCENE", mAppData.getCloseUnitySituation() == DataApplication.CLOSE_WITHOUT_X ? mAppData.getPlayedMovieScene()
                : showMovieListType);

        mUnityIntent.putExtra("USER_GOGGLE", mAppData.getCloseUnitySituation() == DataApplication.CLOSE_WITHOUT_X ? mAppData.getPlayedMovieGoggle()
                : is360View);

        mUnityIntent.putExtra("KPC", mAppData.getPairedSensorData().getKpc());
        mUnityIntent.putExtra("CYCLE_MAX_LEVEL", mAppData.getCycleMaxLevel());
        mUnityIntent.putExtra("ADJUSTMENT_DISTANT", mAppData.getAdjustment_Distant());
        mUnityIntent.putExtra("ADJUSTMENT_POWER", mAppData.getAdjustment_Power());


        try {
            // The count is the first field of the count/kcal/distance/time temp string; a value
            // that is not a number falls back to 0.
            mUnityIntent.putExtra("PRE_COUNT", mAppData.getCloseUnitySituation() == DataApplication.CLOSE_WITHOUT_X ? Integer.parseInt(mAppData.getExDataFromTemp().split("/")[0])
                            : 0);
        } catch (NumberFormatException e) {
            mUnityIntent.putExtra("PRE_COUNT", 0);
        }

        mUnityIntent.putExtra("PRE_TIME", mAppData.getCloseUnitySituation() == DataApplication.CLOSE_WITHOUT_X ? mAppData.getPlayedTime()
                : 0);

        // Only ko and en set LANGUAGE, to "1" and "2"; other languages send no such extra.
        switch (mAppData.getLanguage()) {
            case "ko":
                mUnityIntent.putExtra("LANGUAGE", "1");
                break;
            case "en":
                mUnityIntent.putExtra("LANGUAGE", "2");
                break;
        }

        mAppData.startReadyApplication();

        startActivity(mUnityIntent);
    }

    /**
     * In sensor setting mode, opens SettingActivity. Otherwise it sends CMD_COUNT_START, but only
     * when the ready mode is 1, the value startEx sets.
     */
    public void startExCount() {
        if(mAppData.getSensorSettingMode()) {
            startActivity(new Intent(ExerciseActivity.this, SettingActivity.class));
        } else {
            // READY MODE 1일때만 보내주면 된다.
            if (mAppData.getReadyMode() == 1) {
                mBleManager.sendProtocol(BLEManager.CMD_COUNT_START);
            }
        }
    }

    public void rcvSuccessGyroSend() {
        mBleManager.sendProtocol(BLEManager.CMD_ACC_NEED_OR_NOT);
    }

    /**
     * Marks the run as started and opens the player.
     */
    public void rcvSuccessStartCount() {
        mAppData.setRunningState(true);

        startRunningActivity();
    }

    /**
     * Closes the drawer, then acts on the item id: 2 record view, 3 ranking, 10 the manual in the
     * current language, 7 version dialog, 13 account deletion, 9 the record activity with
     * WHAT=buy, 8 music settings, 6 tutorial, 11 exercise info settings, 12 goggle question. Other
     * ids only close the drawer.
     */
    public void viewClickDrawer(int viewId) {
        mDrawerDialogView.dismiss();
        switch(viewId) {
            case 2: {
                // RECORD 띄우기.
                Intent i = new Intent(ExerciseActivity.this, VRFitRecordViewActivity.class);
                i.putExtra("WHAT", "record");

                startActivity(i);
                break;
            }
            case 3:
                startActivity(new Intent(ExerciseActivity.this, VRFitRankingViewActivity.class));
                break;
            case 10:
                if (mAppData.getLanguage().equals("ko")) {
                    new ManualDownload(this, "https://www.server.example:4000/MSensor/360sensor_KR.pdf");
                } else {
                    new ManualDownload(this, "https://www.server.example:4000/MSensor/360sensor_EN.pdf");
                }
                break;
            case 7:
                PackageInfo pi;
                try {
                    pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                    basicDialogViewSetting("DIALOG_POSITIVE", false, "Version " + pi.versionName, "CLOSE");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                if(mDeleteAccDialogView == null)
                    mDeleteAccDialogView = new DeleteAccDialogView(this, mAppData);
                mDeleteAccDialogView.show();
                break;
            case 9: {
                Intent i = new Intent(ExerciseActivity.this, VRFitRecordViewActivity.class);
                i.putExtra("WHAT", "buy");

                startActivity(i);
                break;
            }
            case 8:
                startActivity(new Intent(this, MusicActivity.class));
                break;
            case 6:
                showTutorial();
                break;
            case 11:
                startActivity(new Intent(this, ExInfoSettingActivity.class));
                break;
            case 12:
                new QuestionGoggleDialogView(this, mAppData);
                break;
        }
    }

    /**
     * Opens music settings through the same path as drawer item 8.
     */
    public void startMusicSettingActivity() {
        viewClickDrawer(8);
    }

    /**
     * On SUCCESS clears the stored id and password and returns to login. service_err_001 posts the
     * first error code, and anything else posts the second.
     */
    public void removeAccResult(String response) {
        if (response.contains("SUCCESS")) {
            mHandler.sendEmptyMessage(HANDLER_DELETE_ACCOUNT_SUCCESS);
            mAppData.setUserData("user_id", "");
            mAppData.setUserData("user_pw", "");

            startActivity(new Intent(this,  LoginActivity.class));
            finish();
        } else if (response.contains("service_err_001")){
            mHandler.sendEmptyMessage(HANDLER_DELETE_ACCOUNT_ERROR_1);
        } else {
            mHandler.sendEmptyMessage(HANDLER_DELETE_ACCOUNT_ERROR_2);
        }
    }

    /**
     * Schedules the deletion three seconds after the touch went down. MotionEvent.getDownTime and
     * sendEmptyMessageAtTime both use the uptime clock, so a hold begun at uptime 50,000 ms fires
     * at 53,000 ms unless deleteAccCancel removes the message first.
     */
    public void deleteAcc(MotionEvent motionEvent, String inputPW) {
        mPW = inputPW;

        mHandler.sendEmptyMessageAtTime(HANDLER_DELETE_ACCOUNT, motionEvent.getDownTime() + 3000);
    }

    public void deleteAccCancel() {
        mHandler.removeMessages(HANDLER_DELETE_ACCOUNT);
    }

    /**
     * Posts the lost-network toast and stops the download service.
     */
    public void stopMovieDownload() {
        mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_LOST_NETWORK_TOAST);

        try{
            Intent intent = new Intent("quaneno.mtome.com.vr_cycle_movie_360.download.service");
            intent.setPackage("quaneno.mtome.com.vr_cycle_movie_360");
            stopService(intent);
        } catch (Exception e) {
            Log.e("VRFit", "stopApplicationService Exception e : " + e);
        }
    }

    public void showToastLostNetwork() {
        mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_LOST_NETWORK_TOAST);
    }

    public void showCycleMaxLvlDialog() {
        mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_CYCLE_MAX_LVL);
    }

    public void dismissLoadingDialog() {
        // Does nothing before the loading dialog is first created or while it is hidden.
        if (mLoadingDialogView != null) {
            if (mLoadingDialogView.isShowing())
                mLoadingDialogView.dismiss();
        }
    }

    /**
     * Requests the record of the month in mDate_Month behind the loading spinner.
     */
    public void recordGetMonthDataStart() {
        mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
        new HttpExerciseMonthRecordPostThread(mAppData, this, mAppData.getUserData("user_id"), mDate_Month).start();
    }

    /**
     * Percent of today's goal = today's minutes / (level time in seconds / 60, integer division) *
     * 100. Example: 15 minutes with a level time of "1800" gives 15 / 30 * 100 = 50, so 50% and
     * two stars. Above 100 the text reads "+100%". A level time under 60 makes the divisor 0,
     * which float division turns into Infinity, or NaN when today is 0, rather than an exception.
     */
    private void todayProgressBarReflash() {
        mTvLevel.setText(mAppData.getUserExerciseLevel());

        float percent = (float) Integer.parseInt(mAppData.getUserData("user_today_time")) / (Integer.parseInt(mAppData.getExerciseLevelTime(mAppData.getUserExerciseLevel())) / 60) * 100.0f;

        // ProgressBar clamps values above its maximum.
        mPbGaolPercent.setProgress((int) percent);
        mTvGoalPercent.setText(percent > 100.0f ? "+100%" : (int) percent + "%");

        // Each 20% band fills one more star, starting at 20%, so five stars means 100% or more.
        // The stars are emptied first, so a lower percent shows fewer.
        mIvStar1.setImageResource(R.drawable.star_empty);
        mIvStar2.setImageResource(R.drawable.star_empty);
        mIvStar3.setImageResource(R.drawable.star_empty);
        mIvStar4.setImageResource(R.drawable.star_empty);
        mIvStar5.setImageResource(R.drawable.star_empty);
        if(percent >= 20.0f && percent < 40.0f) {
            mIvStar1.setImageResource(R.drawable.target_percent_star_p);
        } else if (percent >= 40.0f && percent < 60.0f) {
            mIvStar1.setImageResource(R.drawable.target_percent_star_p);
            mIvStar2.setImageResource(R.drawable.target_percent_star_p);
        } else if (percent >= 60.0f && percent < 80.0f) {
            mIvStar1.setImageResource(R.drawable.target_percent_star_p);
            mIvStar2.setImageResource(R.drawable.target_percent_star_p);
            mIvStar3.setImageResource(R.drawable.target_percent_star_p);
        } else if (percent >= 80.0f && percent < 100.0f) {
            mIvStar1.setImageResource(R.drawable.target_percent_star_p);
            mIvStar2.setImageResource(R.drawable.target_percent_star_p);
            mIvStar3.setImageResource(R.drawable.target_percent_star_p);
            mIvStar4.setImageResource(R.drawable.target_percent_star_p);
        } else if (percent >= 100.0f) {
            mIvStar1.setImageResource(R.drawable.target_percent_star_p);
            mIvStar2.setImageResource(R.drawable.target_percent_star_p);
            mIvStar3.setImageResource(R.drawable.target_percent_star_p);
            mIvStar4.setImageResource(R.drawable.target_percent_star_p);
            mIvStar5.setImageResource(R.drawable.target_percent_star_p);
        }
    }

    /**
     * Returns one RecordData per day in ascending day order, from the minutes stored for the
     * month; an empty map gives an empty list.
     */
    public ArrayList<RecordData> getMonthData() {
        ArrayList<RecordData> recordDataList = new ArrayList<RecordData>();
        TreeMap<Integer, Integer> sortedMap = new TreeMap<>(mMapMonthTimeData);
        Set<Integer> indexMap = sortedMap.keySet();

        for(int i : indexMap) {
            recordDataList.add(new RecordData(mMapMonthTimeData.get(i), i));
        }

        return recordDataList;
    }

    /**
     * Current month as yyyy-MM in the default locale and time zone, the same form mDate_Month
     * uses.
     */
    private String monthGetDate() {
        String date;
        long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        date = sdf.format(new Date(now));

        return date;
    }

    /**
     * Keeps the play-count JSON and sends it to the server.
     */
    public void setMovieCountJson(String jsonString) {
        this.mMoviePlayCountJsonString = jsonString;

        new HttpPlayMovieCountThread(this, jsonString, mAppData).start();
    }

    /**
     * Starts the download service for a server movie. quality "low" takes the regular file size,
     * and any other value takes the 2k size. Size, title and quality go both into the intent and
     * into mAppData as the current attempt.
     */
    public void startDownLoadDefaultVRmovie(MovieInfo movieInfo, String quality) {
        String fileName = movieInfo.getTitle();
        long fileLength;

        if(quality.equals("low")) {
            fileLength = Long.parseLong(movieInfo.getFileVolume());
        } else {
            fileLength = Long.parseLong(movieInfo.getFileVolume2k());
        }

        Intent intent = new Intent("quaneno.mtome.com.vr_cycle_movie_360.download.service");
        intent.setPackage("quaneno.mtome.com.vr_cycle_movie_360");
        intent.putExtra("length", fileLength);
        intent.putExtra("name", fileName);
        intent.putExtra("quality", quality);

        mAppData.setTryDownMovieInfo(fileName, fileLength, quality);
        startService(intent);
    }

    /**
     * Goes through the activity registered in mAppData, which onCreate set to this one.
     */
    public void startSelectMovieDownLoad(String qualityStr, MovieInfo movieInfo) {
        mAppData.getMainActivity().startDownLoadDefaultVRmovie(movieInfo, qualityStr);
    }

    /**
     * Ignores response and sends the totals stored by getExerCountforUnity.
     */
    public void getSavePlayMovieThreadData(String response) {
        mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
        new HttpSaveExDataThread(this, mAppData.getUserData("user_id"), String.valueOf(countR), String.valueOf(kcalR), String.valueOf(disR), String.valueOf(timeR), mAppData).start();
    }

    /**
     * Keeps the chosen movie path for startRunningActivity and starts the sensor search.
     */
    public void setMovieFilePath(String filePath) {
        this.mSelectFilePathStr = filePath;
        startEx();
    }

    /**
     * Ready mode 1 is what lets startExCount send the count command.
     */
    private void startEx() {
        mAppData.setReadyMode(1);

        searchModule();
    }

    /**
     * Path of the movie picked in the list, used when an interrupted run is not being resumed.
     */
    private String mSelectFilePathStr;

    private Intent mUnityIntent;

    /**
     * Maps each downloaded server movie's file name to its full path. getDefaultVideo fills it,
     * and it goes to MovieListAdapter; it is cleared and refilled in place, never replaced.
     */
    private HashMap<String, String> mHasMovieList = new HashMap<>();

    /**
     * Fills mHasMovieList with the landscape videos inside the app's movie folder, caching
     * thumbnails as getAllMedia does. A failure on one file is logged and the scan moves on. An
     * empty cursor makes the first read throw, which the outer catch handles, and leaves the map
     * empty.
     */
    private void getDefaultVideo() {
        Log.e("VRFit", "getDefaultVideo() Called!!");
        mHasMovieList.clear();

        Cursor videoCursor;
        String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME };
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        videoCursor = getContentResolver().query(videoUri, proj, null, null, null);

        try {
            videoCursor.moveToFirst();
            Log.e("VRFit", "cursor.getCount() : " + videoCursor.getCount());
            do {
                String fileFullPath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (fileFullPath.contains("360VRFit_Cycle1_MOVIE")) {
                    String extension = fileFullPath.substring(fileFullPath.lastIndexOf("."));
                    if (extension.equals(".mp4") || extension.equals(".mov") || extension.equals(".webm") || extension.equals(".wmv")) {
                        try {
                            String name = fileFullPath.substring(fileFullPath.lastIndexOf("/") + 1);
                            Uri videoNameUri = Uri.parse(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                            MediaMetadataRetriever mm = new MediaMetadataRetriever();
                            mm.setDataSource(this, videoNameUri);
                            int thumbnailLength = Integer.parseInt(mm.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            mm.release();
                            int movie_duration = thumbnailLength / 1000;

                            Bitmap bitmap;
                            Log.e("VRFit", "name : " + name + " / has : " + mDataController.hasMovieThumbnail(name));
                            if(!mDataController.hasMovieThumbnail(name)) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap = createThumbnailFromPath(fileFullPath, MediaStore.Images.Thumbnails.MINI_KIND);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] movie_bytes = stream.toByteArray();

                                mDataController.insertMovieThumbnail(name, movie_bytes);
                            } else {
                                bitmap = BitmapFactory.decodeByteArray(mDataController.getMovieThumbnail(name), 0, mDataController.getMovieThumbnail(name).length);
                            }

                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                mHasMovieList.put(name, fileFullPath);
                                Log.e("VRFit", "add has movie name : " + name);
                            }
                        } catch (Exception e) {
                            Log.e("VRFit", "VRSetting activity - getDefaultMedio() e : " + e);
                        }
                    }
                } else {
                    continue;
                }
            } while (videoCursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        }
        videoCursor.close();
    }

    /**
     * Mini-size frame from the video file; ThumbnailUtils returns null when no frame can be read.
     */
    private Bitmap createThumbnailFromPath(String filePath, int type) {
        return ThumbnailUtils.createVideoThumbnail(filePath, type);
    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver, which only returns the
     * last intent. level / scale gives a value from 0 to 1; for example, 45 of 100 gives 0.45.
     */
    private float getBatteryInfo(){
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = registerReceiver(null, iFilter);

        /*현재 충전 상태 파악하기*/
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        //nPercent 가 현재 잔량 비율(0~1)이다.
        float nPercent = level / (float)scale;
        return nPercent;
    }

    /**
     * Shows the spinner and scans external storage, so new videos enter the media store.
     */
    public void scanUserVideo() {
        mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
        MediaScanner.newInstance(this).mediaScanning(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Waits 500 ms, then rebuilds the on-device list through HANDLER_MSG_GET_USER_VIDEO_FINISH.
     */
    public void successRefreshMediaLibrary() {
        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_GET_USER_VIDEO_FINISH, 500);
    }

    /**
     * Dialog for the paired sensor's calories per count. The seek bar is zero-based while the
     * value starts at 1. OK saves the value under the sensor's UUID and reads the sensor again, so
     * later runs send the new KPC.
     */
    private class KcalSettingDialogView extends Dialog {
        DataApplication mAppData;
        DataController mDataController;
        int kcalProgress;
        TextView tvSettingNumber;

        public KcalSettingDialogView(@NonNull Context context, DataApplication appData, DataController dataController) {
            super(context);
            this.mAppData = appData;
            this.mDataController = dataController;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.view_dialog_kcal_setting);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Only the two buttons close it.
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

            Window window = getWindow();
            WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            windowParams.copyFrom(window.getAttributes());

            // Integer math sizes the window: a 1080-pixel width gives 1080 / 100 = 10, times 85 =
            // 850, and a 1920-pixel height gives 19 * 50 = 950.
            windowParams.width = (this.mAppData.setDeviceDisplayWidth(this) / 100) * 85;
            windowParams.height = (this.mAppData.setDeviceDisplayHeight(this) / 100) * 50;

            window.setAttributes(windowParams);

            kcalProgress = this.mAppData.getPairedSensorData().getKpc();
            ((TextView) findViewById(R.id.tv_setting_kcal)).setText(getString(R.string.kcal_setting_seekbar) + " "  + this.mAppData.getPairedSensorData().getKpc());
            tvSettingNumber = (TextView) findViewById(R.id.tv_setting_kcal_value);
            ((ImageButton) findViewById(R.id.ibtn_dialog_view_cancel)).setOnClickListener(mClick);
            ((ImageButton) findViewById(R.id.ibtn_dialog_view_ok)).setOnClickListener(mClick);

            SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_kcal_setting);
            // The listener is attached after setProgress, so the -1 here undoes the +1 mapping
            // in onProgressChanged by hand.
            seekBar.setProgress(kcalProgress - 1);
            tvSettingNumber.setText(getString(R.string.setting_value) + kcalProgress);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Example: progress 0 means 1 kcal per count, and progress 9 means 10.
                    kcalProgress = progress + 1;
                    tvSettingNumber.setText(getString(R.string.setting_value) + kcalProgress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        private View.OnClickListener mClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.ibtn_dialog_view_cancel:
                        dismiss();
                        break;

                    case R.id.ibtn_dialog_view_ok:
                        Log.e("VRFit2", "uuuuid : " + mAppData.getPairedSensorData().getUUID() + " / mKcalProgress : " + kcalProgress);
                        // Saved before getModuleInfoFromDB, which reads the updated row back into
                        // mPairedSensor and mAppData.
                        mDataController.updateKaclPerCountData(mAppData.getPairedSensorData().getUUID(), kcalProgress);
                        dismiss();
                        getModuleInfoFromDB();
                        mHandler.sendEmptyMessage(77);
                        Toast.makeText(ExerciseActivity.this, getString(R.string.success_save), Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
            }
        };
    }
}
