/*
 * Lets the user run gyro calibration and a count test on a paired BLE sensor and shows the
 * results. Clicks handled by mClick send commands through BLEManager and show an indeterminate
 * progress dialog, and a countdown timer dismisses that dialog if no reply arrives in time. The
 * public rcv* callbacks and sensorDisconnected store any incoming data in fields and post a
 * message code to mHandler. handlerMessage then dismisses the dialog, updates the count text, the
 * button label and isTesting, saves calibration values through DataController and shows a toast.
 * The activity registers itself with the application object in init and unregisters on back, on
 * disconnect and in onDestroy.
 */
package quaneno.mtome.com.vr_cycle_movie_360.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.bluetooth.BLEManager;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.controller.IOnHandlerMessage;
import quaneno.mtome.com.vr_cycle_movie_360.controller.WeakRefHandler;
import quaneno.mtome.com.vr_cycle_movie_360.db.DataController;

/**
 * <pre>
 * 설정 액티비티
 * </pre>
 */
public class SettingActivity extends Activity implements IOnHandlerMessage {
    private DataApplication mAppData;
    /**
     * Built with this activity as its IOnHandlerMessage target, so every result is turned into a
     * message code here and acted on in handlerMessage.
     */
    private WeakRefHandler mHandler;
    private BLEManager mBleManager;
    private DataController mDataController;

    /**
     * Created lazily on the first non-null text passed to showDialogProgressDialog and reused
     * after that.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Message code whose obj carries the dialog text; a null obj means the dialog is only
     * dismissed.
     */
    private static final int SHOW_PROGRESS_DIALOG = 98;

    private static final int TYPE_SEND_SUCCESS = 97;
    private static final int TYPE_SEND_FAILED = 96;
    private static final int GYRO_CALIBRATION_SUCCESS = 95;
    private static final int GYRO_CALIBRATION_FAILED = 94;

    /**
     * These codes, like the ones above, only need to be distinct from each other within this
     * activity's handler.
     */
    private static final int START_COUNT_FAILED = 933;
    private static final int START_COUNT = 93;
    private static final int STOP_COUNT = 92;
    private static final int COUNT = 91;
    private static final int FINISHED_CALIBRATION = 90;
    private static final int SENSOR_SLEEP = 89;
    private static final int DISCONNECTED_SENSOR = 99;

    private TextView mTvCountSettingView;
    private Button mTestBtn;
    /**
     * Set only when the sensor confirms a start or stop, not when the command is sent, so
     * calibration is blocked only once a start reply has arrived.
     */
    private boolean isTesting = false;
    /**
     * Each timer is created once and restarted per command; when it finishes it posts a null
     * dialog message, which hides a dialog left open when no reply came.
     */
    private CountDownTimer mWaitingResultCDT;
    private CountDownTimer mWaitingStartResultCDT;
    private CountDownTimer mWaitingStopResultCDT;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        init();
    }

    private void init() {
        mAppData = (DataApplication) getApplication();
        mHandler = new WeakRefHandler(this);
        mDataController = DataController.getDataController(getApplicationContext());
        mBleManager = mAppData.getBLEManager();

        // Registers this instance so outside code can reach its public rcv* callbacks; every exit
        // path sets it back to null.
        mAppData.setSettingActivity(SettingActivity.this);

        ((ImageButton) findViewById(R.id.ibtn_back)).setOnClickListener(mClick);

        ((Button) findViewById(R.id.btn_type_1_btn)).setOnClickListener(mClick);
        ((Button) findViewById(R.id.btn_type_2_btn)).setOnClickListener(mClick);
        ((Button) findViewById(R.id.btn_type_3_btn)).setOnClickListener(mClick);
        ((Button) findViewById(R.id.btn_type_4_btn)).setOnClickListener(mClick);

        ((Button) findViewById(R.id.btn_calibration_setting)).setOnClickListener(mClick);

        mTestBtn = ((Button) findViewById(R.id.btn_count_test));
        mTestBtn.setOnClickListener(mClick);

        mTvCountSettingView = ((TextView) findViewById(R.id.tv_count_view));

        // Resets all four type buttons to a white background.
        setTypeSelectedImage();
    }

    private void setTypeSelectedImage() {
        ((Button) findViewById(R.id.btn_type_1_btn)).setBackgroundColor(Color.WHITE);
        ((Button) findViewById(R.id.btn_type_2_btn)).setBackgroundColor(Color.WHITE);
        ((Button) findViewById(R.id.btn_type_3_btn)).setBackgroundColor(Color.WHITE);
        ((Button) findViewById(R.id.btn_type_4_btn)).setBackgroundColor(Color.WHITE);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_back:
                    // Leaving the screen clears sensor setting mode and the registration before
                    // finishing.
                    mAppData.setSensorSettingMode(false);
                    mAppData.setSettingActivity(null);
                    finish();
                    break;

                case R.id.btn_calibration_setting:
                    // Calibration is refused during a count test; the user must stop the test
                    // first.
                    if(isTesting) {
                        Toast.makeText(SettingActivity.this, getString(R.string.need_stop_measurement), Toast.LENGTH_LONG).show();
                    }
                    else {
                        showDialogMsg("try calibration...");
                        mBleManager.sendProtocol(BLEManager.CMD_CALIBRATION_GYRO_START);
                    }
                    break;

                case R.id.btn_count_test:
                    // The button toggles: it sends a stop while a test is running and a start
                    // otherwise, each guarded by its own timeout (5 s for stop, 4 s for start).
                    if(isTesting) {
                        startWaitingForStopResultCDT();
                        showDialogMsg("stop testing...");
                        mBleManager.sendProtocol(BLEManager.CMD_COUNT_STOP);
                    }
                    else {
                        startWaitingForStartResultCDT();
                        showDialogMsg("start testing...");
                        mBleManager.sendProtocol(BLEManager.CMD_COUNT_START);
                    }

            }
        }
    };

    /**
     * Same pattern as the start and stop timers, but with an 8 second wait.
     */
    public void startWaitingCDT() {
        if (mWaitingResultCDT == null) {
            mWaitingResultCDT = new CountDownTimer(8000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    showDialogMsg(null);

                }
            };
        }

        // Cancelling before start restarts the full countdown, so a repeated command gets a fresh
        // timeout instead of the old remaining time.
        mWaitingResultCDT.cancel();
        mWaitingResultCDT.start();
    }

    private void startWaitingForStartResultCDT() {
        if (mWaitingStartResultCDT == null) {
            mWaitingStartResultCDT = new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    showDialogMsg(null);

                }
            };
        }

        mWaitingStartResultCDT.cancel();
        mWaitingStartResultCDT.start();
    }

    private void startWaitingForStopResultCDT() {
        if (mWaitingStopResultCDT == null) {
            mWaitingStopResultCDT = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    showDialogMsg(null);

                }
            };
        }

        mWaitingStopResultCDT.cancel();
        mWaitingStopResultCDT.start();
    }
    /**
     * Posts the disconnect code so that closing the screen happens through handlerMessage.
     */
    public void sensorDisconnected() {
        mHandler.sendEmptyMessage(DISCONNECTED_SENSOR);
    }

    @Override
    public void onDestroy() {
        mAppData.setSensorSettingMode(false);
        // Leaving this screen also tells the BLE manager to disconnect.
        mBleManager.disconnectBLE(6);
        mAppData.setSettingActivity(null);
        super.onDestroy();
    }

    /**
     * Routes dialog changes through the handler so that callers only post a message and the dialog
     * itself is changed inside handlerMessage.
     */
    public void showDialogMsg(@Nullable String str) {
        Message m = new Message();
        m.what = SHOW_PROGRESS_DIALOG;
        m.obj = str;
        mHandler.sendMessage(m);
    }

    /**
     * Any exception thrown while showing or dismissing is caught and logged instead of
     * propagating.
     */
    private void showDialogProgressDialog(@Nullable String str) {
        try {
            if (str == null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } else {
                // The dialog is indeterminate and not cancelable, so it closes only through a null
                // message, a handler reply or a timer finish.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                }
                mProgressDialog.setMessage(str);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        } catch (Exception e) {
            Log.d("mtome2", "showWaitingDialog: " + e.toString());
        }
    }

    /**
     * A start reply maps to START_COUNT on success and to START_COUNT_FAILED otherwise; both
     * cancel the start timer.
     */
    public void rcvStartCount(boolean bFlag) {
        if (bFlag) {
            mHandler.sendEmptyMessage(START_COUNT);
        } else {
            mHandler.sendEmptyMessage(START_COUNT_FAILED);
        }
    }

    public void rcvStopCount() {
        mHandler.sendEmptyMessage(STOP_COUNT);
    }

    public void rcvSuccessTypeChange() {
        mHandler.sendEmptyMessage(TYPE_SEND_SUCCESS);
    }

    public void rcvFailedTypeChange() {
        mHandler.sendEmptyMessage(TYPE_SEND_FAILED);
    }

    public void rcvSuccessCalibration() {
        mHandler.sendEmptyMessage(GYRO_CALIBRATION_SUCCESS);
    }

    public void rcvFailedCalibration() {
        mHandler.sendEmptyMessage(GYRO_CALIBRATION_FAILED);
    }

    public void rcvSleep() {
        mHandler.sendEmptyMessage(SENSOR_SLEEP);
    }

    /**
     * Calibration values are held here between rcvFinishCalibration and the FINISHED_CALIBRATION
     * handling that saves them.
     */
    private String x;
    private String y;
    private String z;

    public void rcvFinishCalibration(String sx, String sy, String sz) {
        x = sx;
        y = sy;
        z = sz;

        mHandler.sendEmptyMessage(FINISHED_CALIBRATION);
    }

    private int mCount = 0;
    /**
     * Keeps the largest of the three readings as mCount and posts COUNT for display; for example,
     * 3, 5 and 4 give mCount 5.
     */
    public void rcvCount(int mSec1, int mSec2, int mSec3) {
        int sum = mSec1 + mSec2 + mSec3;

        // A reading is skipped when the three values sum to 0 or to 65000 or more, and in that
        // case mCount keeps its previous value.
        if(sum == 0 || sum >= 65000) {
            return;
        }
        int[] mSecArr = new int[3];
        mSecArr[0] = mSec1;
        mSecArr[1] = mSec2;
        mSecArr[2] = mSec3;
        mCount = mSecArr[0];
        for (int i = 1; i < mSecArr.length; i++) {
            if (mSecArr[i] >= mCount) {
                mCount = mSecArr[i]; //큰값 저장
            }
        }

        mHandler.sendEmptyMessage(COUNT);
    }

    @Override
    public void handlerMessage(Message msg) {
        // Every message first dismisses the progress dialog, so a reply or timeout always clears a
        // pending "try"/"start"/"stop" dialog.
        showDialogProgressDialog(null);
        String msgStr = "";

        switch (msg.what) {
            case SENSOR_SLEEP:
                mTvCountSettingView.setText("Sleep");
                break;

            case COUNT:
                // Shows half of mCount rounded up: 7 gives 4 and 6 gives 3.
                mTvCountSettingView.setText(Integer.toString(mCount % 2 == 0 ? mCount / 2 : mCount / 2 + 1));
                break;

            // The toast is still shown below even though finish() has been called.
            case DISCONNECTED_SENSOR:
                msgStr = getString(R.string.disconnected_sensor);
                mAppData.setSensorSettingMode(false);
                mAppData.setSettingActivity(null);
                finish();
                break;

            case START_COUNT:
                if (mWaitingStartResultCDT != null) {
                    mWaitingStartResultCDT.cancel();
                }

                // Testing state flips only here and in STOP_COUNT and START_COUNT_FAILED, based on
                // the sensor's reply.
                isTesting = true;

                msgStr = getString(R.string.start_measurement);
                mTvCountSettingView.setText("0");
                mTestBtn.setText("Stop");
                break;

            case START_COUNT_FAILED:
                if (mWaitingStartResultCDT != null) {
                    mWaitingStartResultCDT.cancel();
                }

                isTesting = false;

                msgStr = getString(R.string.fail_start_test);
                break;

            case STOP_COUNT:
                if (mWaitingStopResultCDT != null) {
                    mWaitingStopResultCDT.cancel();
                }

                isTesting = false;

                msgStr = getString(R.string.stop_measurement);
                mTvCountSettingView.setText("Ready");
                mTestBtn.setText("Start");
                break;

            // TYPE_SEND_SUCCESS has no case, so that message only dismisses the dialog.
            case TYPE_SEND_FAILED:
                msgStr = getString(R.string.fail_change_type);
                break;

            // Calibration has started on the sensor: the dialog is reopened with new text and
            // stays up until FINISHED_CALIBRATION or another message dismisses it.
            case GYRO_CALIBRATION_SUCCESS:
                showDialogProgressDialog("Calibrationing...");
                break;

            case GYRO_CALIBRATION_FAILED:
                msgStr = getString(R.string.fail_calibration);
                break;

            case SHOW_PROGRESS_DIALOG:
                showDialogProgressDialog((String) msg.obj);
                break;

            case FINISHED_CALIBRATION:
                msgStr = getString(R.string.success_calibration);
                // Stores the x, y and z strings from rcvFinishCalibration against the paired
                // sensor's UUID.
                mDataController.updateGyroData(mAppData.getPairedSensorData().getUUID(), x, y, z);
                break;


        }

        // Cases that leave msgStr empty show no toast.
        if (msgStr.length() > 0) {
            Toast.makeText(SettingActivity.this, msgStr, Toast.LENGTH_LONG).show();
        }
    }
}
