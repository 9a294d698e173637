/*
 * Asks for the account password before deleting the account from ExerciseActivity. A text watcher
 * keeps isClickable true only while the field holds more than three characters. On ACTION_DOWN,
 * the delete button's touch listener reads that flag and either passes the touch event and
 * password to deleteAcc or shows a password-failure toast. Every ACTION_UP goes to
 * deleteAccCancel. The cancel button only dismisses.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class DeleteAccDialogView extends Dialog {
    private ExerciseActivity mContext;
    private DataApplication mAppData;

    private EditText mEdtPWinput;

    private boolean isClickable = false;

    public DeleteAccDialogView(@NonNull ExerciseActivity context, DataApplication appData){
        super(context);
        this.mContext = context;
        this.mAppData = appData;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_remove_acc);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        findViewById(R.id.ibtn_dialog_del).setOnTouchListener(mTouchClick);
        findViewById(R.id.ibtn_dialog_del_cancel).setOnClickListener(mClick);

        mEdtPWinput = (EditText)findViewById(R.id.et_user_pw_input);
        mEdtPWinput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Four or more characters enable deletion: "abc" leaves it off, while "abcd" turns
                // it on.
                if(s.length() > 3){
                    isClickable = true;
                } else {
                    isClickable = false;
                }
            }
        });

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Panning keeps the password field in view when the keyboard opens.
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());

        // The division by 100 comes first, so a width of 1080 gives 10 times 90 = 900 pixels.
        layoutParams.width = (mAppData.setDeviceDisplayWidth(this) / 100) * 90;
        layoutParams.height = (mAppData.setDeviceDisplayHeight(this) / 100) * 55;
        window.setAttributes(layoutParams);
    }

    private View.OnTouchListener mTouchClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Only press and release are handled. The release branch calls deleteAccCancel
                    // after every release, including one that follows an accepted press.
                    if(isClickable) mContext.deleteAcc(event, mEdtPWinput.getText().toString());
                    else Toast.makeText(mContext, R.string.login_pw_fail, Toast.LENGTH_SHORT).show();
                    break;

                case MotionEvent.ACTION_UP:
                    mContext.deleteAccCancel(); // user 취소
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.ibtn_dialog_del_cancel:
                    dismiss();
                    break;
            }
        }
    };

    public void clearEdt(){
        // Clearing the text also fires afterTextChanged, which resets isClickable to false.
        mEdtPWinput.setText("");
    }

}
