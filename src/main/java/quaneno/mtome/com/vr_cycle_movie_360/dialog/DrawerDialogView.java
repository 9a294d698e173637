/*
 * Builds a left-anchored, drawer-style menu dialog over an ExerciseActivity. The constructor
 * inflates the layout, wires every menu entry to one shared click listener, and sizes the window
 * to 85% of the display width and its full height. Each click closes the dialog. Except for the
 * back button, each click also passes a fixed number to the activity's viewClickDrawer, which
 * decides what happens next. The point-charge entry is shown only when the app language is "ko".
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class DrawerDialogView extends Dialog {
    private ExerciseActivity _ctActivity;
    private DataApplication mAppData;
    public DrawerDialogView(@Nullable Context context, DataApplication appData) {
        super(context);
        mAppData = appData;

        // The cast means the dialog can only be built from an ExerciseActivity; any other context
        // throws ClassCastException here, before the layout is set.
        this._ctActivity = (ExerciseActivity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_drawer);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        ImageButton backButton = (ImageButton)findViewById(R.id.hamburger_back_btn);
        // mClick is declared below the constructor, but as a field initializer it runs before this
        // body, so the listener passed here is already set.
        backButton.setOnClickListener(mClick);
        View appAbout = findViewById(R.id.other_app_btn);
        appAbout.setOnClickListener(mClick);

        View myRecord = findViewById(R.id.record_btn);
        myRecord.setOnClickListener(mClick);

        View ranking = findViewById(R.id.ranking_btn);
        ranking.setOnClickListener(mClick);

        View tutorial = findViewById(R.id.tutorial_btn);
        tutorial.setOnClickListener(mClick);

        View version = findViewById(R.id.version_btn);
        version.setOnClickListener(mClick);

        View vrMusic = findViewById(R.id.vr_music_btn);
        vrMusic.setOnClickListener(mClick);

        View vrTopGear = findViewById(R.id.vr_top_gear_btn);
        vrTopGear.setOnClickListener(mClick);

        View vrGoggle = findViewById(R.id.vr_goggle_btn);
        vrGoggle.setOnClickListener(mClick);

        View delAccount = findViewById(R.id.del_acc_btn);
        delAccount.setOnClickListener(mClick);

        // For any language other than "ko" the buy button is hidden, yet it still receives the
        // shared listener below.
        if (!mAppData.getLanguage().equals("ko")) findViewById(R.id.buy_btn).setVisibility(View.GONE);
        View chargePoint = findViewById(R.id.buy_btn);
        chargePoint.setOnClickListener(mClick);

        /** 좌측 다이얼로그 형 드로워 크기및 위치 설정 */
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());

        // Integer division runs before the multiply, so a 1080 px width gives 1080/100 = 10, times
        // 85 = 850 px rather than 918. The height is likewise rounded down to a multiple of 100,
        // so 1920 becomes 1900.
        layoutParams.width = mAppData.setDeviceDisplayWidth(this)/100*85;
        layoutParams.height = mAppData.setDeviceDisplayHeight(this)/100*100;

        getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
        getWindow().setGravity(Gravity.LEFT);
        // Pushes the size, gravity and animation style to the window; the width and height edits
        // above take effect through this call.
        window.setAttributes(layoutParams);
    }
    //버튼 클릭 설정
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every click dismisses first, so the dialog is closed before the activity acts on the
            // choice, and the back button case needs no further work.
            dismiss();
            switch (view.getId()) { //각 버튼 클릭시 구분
                case R.id.hamburger_back_btn: //뒤로 가기 클릭시
                    dismiss();
                    break;
                case R.id.other_app_btn: //앱 소개 클릭시
                    // The number passed is the only thing the activity receives to tell the menu
                    // entries apart.
                    _ctActivity.viewClickDrawer(2);
                    break;
                case R.id.record_btn: //기록 클릭시
                    _ctActivity.viewClickDrawer(2);
                    break;
                case R.id.ranking_btn: //랭킹 클릭시
                    _ctActivity.viewClickDrawer(3);
                    break;
                case R.id.tutorial_btn: //튜토리얼 클릭시
                    _ctActivity.viewClickDrawer(6);
                    break;
                case R.id.version_btn: //버전 클릭시
                    _ctActivity.viewClickDrawer(7);
                    break;
                case R.id.vr_music_btn: //VR 뮤직 클릭시
                    _ctActivity.viewClickDrawer(8);
                    break;
                case R.id.vr_top_gear_btn: //VR 탑기어 클릭시
                    _ctActivity.viewClickDrawer(11);
                    break;
                case R.id.vr_goggle_btn: //VR 고글 클릭시
                    _ctActivity.viewClickDrawer(12);
                    break;
                case R.id.del_acc_btn: //계정삭제 클릭시
                    _ctActivity.viewClickDrawer(13);
                    break;
                case R.id.buy_btn: //포인트 충전 클릭시
                    _ctActivity.viewClickDrawer(9);
                    break;
            }
        }
    };
}
