/*
 * Asks whether the user has a 360 goggle and stores the answer with set360Goggle in
 * DataApplication, which later decides the movie picker's layout and starting category. The dialog
 * shows itself at the end of the constructor, so creating it is enough. Each of the three buttons
 * closes it; yes stores true, while no and the close icon store false.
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
import android.widget.Button;
import android.widget.ImageButton;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class QuestionGoggleDialogView extends Dialog {
    private DataApplication mAppData;

    public QuestionGoggleDialogView(@NonNull Context context, DataApplication appData) {
        super(context);
        mAppData = appData;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_goggle);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The same integer sizing as the notice dialog: 80 percent of the device width and 55
        // percent of its height, each divided by 100 first.
        lp.width = (mAppData.isDeviceWidth() / 100 * 80);
        lp.height = (mAppData.isDeviceHeight() / 100 * 55);
        getWindow().setAttributes(lp);

        ((Button) findViewById(R.id.btn_goggle_dialog_yes)).setOnClickListener(mClick);
        ((Button) findViewById(R.id.btn_goggle_dialog_no)).setOnClickListener(mClick);
        ((ImageButton) findViewById(R.id.ibtn_goggle_dialog_cancel)).setOnClickListener(mClick);

        // Shown from the constructor, so the caller never calls show itself.
        show();
    }

    // --- Dialog Listener ---
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every button closes the dialog before its answer is stored.
            if (isShowing()) {
                dismiss();
            }

            switch (view.getId()) {
                case R.id.btn_goggle_dialog_yes:
                    mAppData.set360Goggle(true);
                    break;
                case R.id.btn_goggle_dialog_no:
                case R.id.ibtn_goggle_dialog_cancel:
                    mAppData.set360Goggle(false);
                    dismiss();
                    break;
            }
        }
    };
}
