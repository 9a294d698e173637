/*
 * Shows a sign-up screen in two stages, terms first and then an account form, and submits the form
 * to a server. Agreeing the first time fades the WebView out, loads the second terms page, and
 * fades it back in once it has loaded; only after that fade-in does isLastPage let a second Agree
 * reveal the input form. The Signup button runs local checks on ID, password and email, checks
 * network access, shows a loading dialog and starts HttpSignupPostThread. The server reply comes
 * back through serverResultProcess, which posts a code to the handler, and the handler dismisses
 * the loading dialog and shows a toast or the email-check dialog.
 */
package quaneno.mtome.com.vr_cycle_movie_360.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.EmailCheckDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.dialog.LoadingDialogView;
import quaneno.mtome.com.vr_cycle_movie_360.http.HttpSignupPostThread;

public class SignupActivity extends Activity implements TextView.OnEditorActionListener {

    private WebView mWVinfo;

    /**
     * Becomes true only when the fade-in of the second terms page ends, and it decides what the
     * Agree button does.
     */
    private boolean isLastPage = false;

    private ImageButton mIbtnSignup;
    private ImageButton mIbtnAgree;
    private ImageButton mIbtnDisagree;

    private EditText mEtUserSignupId;
    private EditText mEtUserSignupPw;
    private EditText mEtUserSignupPwC;
    private EditText mEtUserSignupEmail;

    /**
     * The fade-out is chained to loading the second page, and the fade-in is chained to enabling
     * the last Agree.
     */
    private Animation animation;
    private Animation animation2;

    private static final int SHOW_EMAIL_CHECK_WARRING = 92;
    private static final int SIGNUP_ID_INCLUDE_SPECIAL = 93;
    private static final int SIGNUP_INVALID_EMAIL = 94;
    private static final int SIGNUP_ID_DUPLECATE_FAIL = 96;
    private static final int SIGNUP_EMAIL_SEND_FAIL = 97;
    private static final int SIGNUP_FAIL_SERVER = 98;
    private static final int SIGNUP_SUCCESS = 99;

    /**
     * Attached only to the ID field, this filter rejects a whole insertion if any character is not
     * an ASCII letter or digit; for example, pasting "ab_1" inserts nothing, and typing "a" is
     * accepted.
     */
    private InputFilter filter= new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Pattern ps = Pattern.compile("^[a-zA-Z0-9]*$");
        if (!ps.matcher(source).matches()) {
            // Returning an empty string drops the inserted text, while null keeps it unchanged.
            return "";
        }
            return null;
        }
    };

    private LoadingDialogView mLoadingDialogView;
    private DataApplication mAppData;

    /**
     * Kept so the success dialog can show the address that was submitted.
     */
    private String mUserEmail;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every outcome first closes the loading dialog opened before the request.
            if (mLoadingDialogView.isShowing()) {
                mLoadingDialogView.dismiss();
            }

            switch (msg.what) {
                case SHOW_EMAIL_CHECK_WARRING:
                    Toast.makeText(SignupActivity.this, getString(R.string.email_checkbox_warring), Toast.LENGTH_LONG).show();
                    break;

                case SIGNUP_ID_DUPLECATE_FAIL:
                    Toast.makeText(SignupActivity.this, getString(R.string.id_duplecate_fail), Toast.LENGTH_LONG).show();
                    break;

                case SIGNUP_ID_INCLUDE_SPECIAL:
                    Toast.makeText(SignupActivity.this, getString(R.string.id_include_special), Toast.LENGTH_LONG).show();
                    break;

                case SIGNUP_INVALID_EMAIL:
                    Toast.makeText(SignupActivity.this, getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
                    break;

                case SIGNUP_EMAIL_SEND_FAIL:
                    Toast.makeText(SignupActivity.this, getString(R.string.email_send_fail), Toast.LENGTH_LONG).show();
                    break;

                case SIGNUP_FAIL_SERVER:
                    Toast.makeText(SignupActivity.this, getString(R.string.server_fail_error), Toast.LENGTH_LONG).show();
                    break;

                case SIGNUP_SUCCESS:
                    // On success the user sees the email-check dialog for the stored address
                    // instead of a toast.
                    new EmailCheckDialogView(SignupActivity.this, mAppData).setMessageDialogShow(mUserEmail);
                    break;
            }



        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup);
        mAppData = (DataApplication)getApplication();
        initView();
    }

    private void initView() {
        mWVinfo = (WebView) findViewById(R.id.wv_info);
        mWVinfo.setWebViewClient(new WebViewClient());
        mWVinfo.getSettings().setJavaScriptEnabled(true);

        try {
            // Loads the first terms page with the app language as a query parameter; an exception
            // here is swallowed and the page is left blank.
            mWVinfo.loadUrl(new URL(String.format("https://www.service.example:7443/vrfit/MainContant/Terms_of_Subscription.jsp?language=%s", mAppData.getLanguage())).toString());
        } catch (Exception e) {
        }

        // This client replaces the one set just above and adds the check that detects when the
        // second terms page has finished loading.
        mWVinfo.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView ws, String url) {
                try {
                    // Only the second terms page, rebuilt with the same language, starts the
                    // fade-in; the first page's load triggers nothing.
                    if (url.equals(new URL(String.format("https://www.service.example:7443/vrfit/MainContant/Terms_of_Use.jsp?language=%s", mAppData.getLanguage())).toString())) {
                        mWVinfo.startAnimation(animation2);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_out);
        animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_in);

        mEtUserSignupId = (EditText) findViewById(R.id.user_login_id_input);
        mEtUserSignupId.setFilters(new InputFilter[] {filter});

        mEtUserSignupPw = (EditText) findViewById(R.id.user_login_pw_input);
        mEtUserSignupPwC = (EditText) findViewById(R.id.user_login_pw_confirm_input);

        mEtUserSignupEmail = (EditText) findViewById(R.id.user_login_email_input);
        mEtUserSignupEmail.setOnEditorActionListener(this);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                try {
                    // The second page is loaded only after the WebView has faded out.
                    mWVinfo.loadUrl(new URL(String.format("https://www.service.example:7443/vrfit/MainContant/Terms_of_Use.jsp?language=%s", mAppData.getLanguage())).toString());
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isLastPage = true;
                // Re-enables Agree, which was disabled during the transition so repeated taps
                // could not restart it.
                mIbtnAgree.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mIbtnSignup = (ImageButton) findViewById(R.id.ibtn_user_signup);
        mIbtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is reported: ID length 4 to 15,
                // no '&' in the ID, no spaces in ID or password, password at least 4 characters,
                // matching confirmation, then a valid trimmed email.
                if (mEtUserSignupId.getText().toString().length() < 4 || mEtUserSignupId.getText().toString().length() > 15) {
                    Toast.makeText(SignupActivity.this, getString(R.string.id_length_not), Toast.LENGTH_SHORT).show();
                } else if (mEtUserSignupId.getText().toString().contains("&")) {
                    Toast.makeText(SignupActivity.this, getString(R.string.id_include_special), Toast.LENGTH_SHORT).show();
                } else if (mEtUserSignupId.getText().toString().contains(" ") || mEtUserSignupPw.getText().toString().contains(" ")) {
                    Toast.makeText(SignupActivity.this, getString(R.string.id_pw_include_spaces), Toast.LENGTH_SHORT).show();
                } else if (mEtUserSignupPw.getText().toString().length() < 4) {
                    Toast.makeText(SignupActivity.this, getString(R.string.pw_length_not), Toast.LENGTH_SHORT).show();
                } else if (!mEtUserSignupPw.getText().toString().equals(mEtUserSignupPwC.getText().toString())) {
                    Toast.makeText(SignupActivity.this, getString(R.string.pw_confirm_not), Toast.LENGTH_SHORT).show();
                } else if (!DataApplication.validateEmail(mEtUserSignupEmail.getText().toString().trim())) {
                    Toast.makeText(SignupActivity.this, getString(R.string.email_invalid), Toast.LENGTH_SHORT).show();
                } else {
                    // Only after the form passes every check is network access required.
                    if (!mAppData.wifiDataConnect(SignupActivity.this)) {
                        Toast.makeText(SignupActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
                    } else {
                        if (mLoadingDialogView == null) {
                            mLoadingDialogView = new LoadingDialogView(SignupActivity.this);
                        }
                        mLoadingDialogView.show();

                        mUserEmail = mEtUserSignupEmail.getText().toString();

                        // The request runs on its own thread and reports back through
                        // serverResultProcess; the email is sent trimmed.
                        new HttpSignupPostThread(mAppData, SignupActivity.this,
                                mEtUserSignupId.getText().toString(),
                                mEtUserSignupPw.getText().toString(),
                                mEtUserSignupEmail.getText().toString().trim()).start();
                    }
                }
            }
        });

        mIbtnAgree = (ImageButton) findViewById(R.id.ibtn_user_agree);
        mIbtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap starts the page transition; once isLastPage is set, a tap hides
                // the terms and shows the form and Signup button.
                if (!isLastPage) {
                    mWVinfo.startAnimation(animation);
                    mIbtnAgree.setEnabled(false);

                } else {
                    mWVinfo.setVisibility(View.GONE);
                    mIbtnAgree.setVisibility(View.GONE);
                    mIbtnDisagree.setVisibility(View.GONE);

                    findViewById(R.id.ll_user_info_input_layout).setVisibility(View.VISIBLE);
                    mIbtnSignup.setVisibility(View.VISIBLE);
                }
            }
        });

        mIbtnDisagree = (ImageButton) findViewById(R.id.ibtn_user_disagree);
        mIbtnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagreeing leaves the screen through the normal back behavior.
                onBackPressed();
            }
        });
    }

    /**
     * Matches the response text in this order, so "SUCCESS" wins if several markers appear, and
     * any response with no known marker maps to the generic server failure.
     */
    public void serverResultProcess(String str) {
        if (str.contains("SUCCESS")) {
            handler.sendEmptyMessage(SIGNUP_SUCCESS);
        } else if (str.contains("service_err_005")) {
            handler.sendEmptyMessage(SIGNUP_EMAIL_SEND_FAIL);
        } else if (str.contains("service_err_007")) {
            handler.sendEmptyMessage(SIGNUP_ID_DUPLECATE_FAIL);
        } else if(str.contains("service_err_010")) {
            handler.sendEmptyMessage(SIGNUP_ID_INCLUDE_SPECIAL);
        } else if(str.contains("service_err_011")) {
            handler.sendEmptyMessage(SIGNUP_INVALID_EMAIL);
        } else {
            handler.sendEmptyMessage(SIGNUP_FAIL_SERVER);
        }
    }

    public void showEmailWarringToast() {
        handler.sendEmptyMessage(SHOW_EMAIL_CHECK_WARRING);
    }

    /**
     * Pressing Done on the email field acts like tapping Signup.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.user_login_email_input:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mIbtnSignup.performClick();
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the default editor-action handling still
        // runs.
        return false;
    }
}
