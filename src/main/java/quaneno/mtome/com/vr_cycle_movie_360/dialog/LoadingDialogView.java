/*
 * Shows a non-cancellable, untitled loading dialog whose message the caller sets with setInfo.
 * Back and outside taps are ignored, so the caller must dismiss it.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.TextView;

import quaneno.mtome.com.vr_cycle_movie_360.R;

public class LoadingDialogView extends Dialog {

    private TextView mTvLoadingInfo;

    public LoadingDialogView(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_loading);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        mTvLoadingInfo = (TextView)findViewById(R.id.tv_loading_info);

    }

    /**
     * 로딩 다이얼로그 표시 메세지 설정
     */
    public void setInfo(String msg){
        mTvLoadingInfo.setText(msg);
        // Requests a redraw so a message changed while the dialog is showing appears on screen.
        mTvLoadingInfo.invalidate();
    }
}
