/*
 * Builds a bottom-anchored dialog that lists Bluetooth LE devices found during a scan, for
 * ExerciseActivity. The constructor builds the whole dialog once, so showDialog and dismissDialog
 * only toggle it and can be called any number of times. Scan results reach the list through
 * bleListAdd into an AddAdapter, and getDetectedSensorCnt reads that adapter's row count.
 * invisibleListView swaps the list for a not-detected panel. The cancel button stops the scan on
 * the application's BLE manager before closing.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.adapter.AddAdapter;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class BLEConnectDialogView {
    private ExerciseActivity mMainActivity;
    private Dialog mBLEConnectDialogView;
    private AddAdapter mAddAdapter;
    private ListView mLvBLEList;
    private DataApplication mAppData;

    public BLEConnectDialogView(ExerciseActivity context, DataApplication appData){
        this.mMainActivity = context;
        this.mAppData = appData;

        dialogProduce();
    }

    /**
     * The isShowing checks make show and dismiss no-ops when the dialog is already in that state.
     */
    public void showDialog(){
        if(!mBLEConnectDialogView.isShowing()) mBLEConnectDialogView.show();
    }

    public void dismissDialog(){
        if(mBLEConnectDialogView.isShowing()) mBLEConnectDialogView.dismiss();
    }

    private void dialogProduce(){

        View view = LayoutInflater.from(mMainActivity).inflate(R.layout.view_dialog_ble_connect, null);
        mBLEConnectDialogView = new Dialog(mMainActivity, R.style.CustomDialog);

        mBLEConnectDialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBLEConnectDialogView.setContentView(view);
        mBLEConnectDialogView.setCanceledOnTouchOutside(false);
        // Neither an outside touch nor the back key closes the dialog. The only ways out are the
        // cancel button, which also stops the scan, and dismissDialog.
        mBLEConnectDialogView.setCancelable(false);

        WindowManager.LayoutParams layoutParams = mBLEConnectDialogView.getWindow().getAttributes();
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        Window window = mBLEConnectDialogView.getWindow();
        layoutParams.copyFrom(window.getAttributes());

        Button btnCancel = (Button)mBLEConnectDialogView.findViewById(R.id.btn_ble_dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan is stopped before dismissing, so the BLE manager does not keep scanning
                // once the list is gone.
                mAppData.getBLEManager().scanLeDevice(false); // Stop to Scan
                mBLEConnectDialogView.dismiss();
            }
        });

        // bleListAdd appends rows to this adapter and getDetectedSensorCnt reads its count, so
        // both rely on dialogProduce having run, which the constructor ensures.
        mAddAdapter = new AddAdapter(mAppData, mMainActivity);

        mLvBLEList = (ListView)mBLEConnectDialogView.findViewById(R.id.add_list);
        mLvBLEList.setAdapter(mAddAdapter);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The integer division runs first, so the height drops to whole percents. A 1920 pixel
        // screen gives 1920 / 100 = 19, times 85 = 1615 pixels rather than 1632.
        layoutParams.height = screenHeight / 100 * 85; // 화면의 85% 정도까지 올라오게...
        // Assigning flags replaces all existing window flags with FLAG_DIM_BEHIND alone. With
        // dimAmount at 0, the content behind is not darkened.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND ;
        layoutParams.dimAmount = 0.0f;
        window.setAttributes(layoutParams);

        mBLEConnectDialogView.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        mBLEConnectDialogView.getWindow().setGravity(Gravity.BOTTOM);
        mBLEConnectDialogView.getWindow().setAttributes(layoutParams);
    }

    public void bleListAdd(String device_name, String device_address){
        mAddAdapter.add(device_name, device_address);
    }

    /**
     * Returns the adapter's row count, so how a repeated scan result is counted depends on how
     * AddAdapter.add treats duplicates.
     */
    public int getDetectedSensorCnt(){
        return mAddAdapter.getCount();
    }

    /**
     * When isNotDetected is true, the "not detected" panel replaces the list. INVISIBLE keeps both
     * views' space in the layout, so the dialog size does not change.
     */
    public void invisibleListView(boolean isNotDetected){
        if(isNotDetected){
            mLvBLEList.setVisibility(View.INVISIBLE);
            LinearLayout notDetectedInfo = (LinearLayout)mBLEConnectDialogView.findViewById(R.id.ll_sensor_not_detected_info);
            notDetectedInfo.setVisibility(View.VISIBLE);

        } else {
            mLvBLEList.setVisibility(View.VISIBLE);
            LinearLayout notDetectedInfo = (LinearLayout)mBLEConnectDialogView.findViewById(R.id.ll_sensor_not_detected_info);
            notDetectedInfo.setVisibility(View.INVISIBLE);
        }
    }
}
