/*
 * Collects an email address in a fixed-size dialog and hands it to LoginActivity, either from the
 * send button or from the keyboard's done action. The dialog stays open after sending; here only
 * the cancel button dismisses it.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.LoginActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class InputTextDialogView extends Dialog implements TextView.OnEditorActionListener {
    private Context _Context;
    private EditText etMailInput;
    /**
     * Declared above the constructor and initialised before its body runs, so the buttons below
     * get a non-null listener.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_send_mail:
                    // The context counts as a login screen when its string form contains that
                    // class name, which an Activity's default toString starts with; for any other
                    // context the text is dropped. This path passes the text untrimmed.
                    if(String.valueOf(_Context).contains("LoginActivity")){
                        ((LoginActivity)_Context).dialogReturnDataProcess(etMailInput.getText().toString());
                    }
                    break;
                case R.id.ibtn_input_dialog_cancel:
                    dismiss();break;
            }
        }
    };

    public InputTextDialogView(@NonNull Context context, DataApplication appData) {
        super(context);
        this._Context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_input_text);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Size is 80% by 65% of the device values, with integer division first and no orientation
        // check; appData is used only here and not kept.
        layoutParams.width = appData.isDeviceWidth()/100*80;
        layoutParams.height = appData.isDeviceHeight()/100*65;

        getWindow().setAttributes(layoutParams);

        etMailInput = (EditText)findViewById(R.id.et_email_input_pw_find);
        etMailInput.setOnEditorActionListener(this);

        Button btnSendMail = (Button)findViewById(R.id.btn_send_mail);
        btnSendMail.setOnClickListener(mClick);
        ImageButton cancel = (ImageButton)findViewById(R.id.ibtn_input_dialog_cancel);
        cancel.setOnClickListener(mClick);
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(v.getId() == R.id.et_email_input_pw_find){
            // The done action sends the trimmed text, unlike the send button.
            if(actionId == EditorInfo.IME_ACTION_DONE){
                if(String.valueOf(_Context).contains("LoginActivity")){
                    ((LoginActivity)_Context).dialogReturnDataProcess(etMailInput.getText().toString().trim());
                }
            }
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
