/*
 * Covers the login screen's paths in a simulated phone: version refusal, Bluetooth permission
 * denial, logging in and automatic login, sign-up after the terms, the account finder and a push
 * message. Tests reach the forms through AppTest's helpers and type into and click views by id
 * name. They judge each result by the toast, the dialog text, the activity shown and direct
 * requests to the test server. A null screen means the app has closed.
 */
package quaneno.mtome.com.vr_cycle_movie_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackEnd;
import phone.Phone;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.LoginActivity;

public class LoginTest extends AppTest {

    @Test
    public void refusedVersionAsksForUpdate() throws Exception {
        // An old build of the app is installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(Phone.PACKAGE).versionName = "1.0.0";
        phone = Phone.start();
        waitUntil(() -> showing("tv_dialog_message"));
        assertEquals(string(R.string.version_not_match), text("tv_dialog_message"));
        click("btn_basic_dialog_ok");
        // OK opens the app's store page outside the app, and the app then closes.
        assertTrue(phone.outside.get(0).contains("play.google.com"));
        assertEquals(null, screen());
    }

    @Test
    public void deniedBluetoothPermissionClosesTheApp() throws Exception {
        phone = Phone.start();
        waitUntil(() -> showing("tv_dialog_message"));
        assertEquals(string(R.string.need_bt_permission), text("tv_dialog_message"));
        click("btn_basic_dialog_ok");
        // Refusing the system request after the explanation leaves the app without Bluetooth, so
        // it warns and closes.
        phone.answerPermissions(false);
        assertEquals(string(R.string.need_permission_warning), lastToast());
        assertEquals(null, screen());
    }

    @Test
    public void logInOpensMainScreenAndTheNextLaunchLogsInByItself() throws Exception {
        newUser();
        toLoginForm();
        assertEquals(View.VISIBLE, view("ll_user_login_layout").getVisibility());
        logIn(id, pw);
        assertEquals(ExerciseActivity.class, screen());
        assertEquals(id, text("tv_user_name"));
        // Logging in registers the phone's Firebase push token with the server under the user's
        // ID.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), BackEnd.start().token(id));

        phone.current().finish();
        // After the main screen is finished and the app launched again, it returns to the main
        // screen without the form, because the login is remembered.
        phone.launch();
        waitUntil(() -> screen() == ExerciseActivity.class);
    }

    @Test
    public void loginErrorsAreToldApart() throws Exception {
        newUser();
        toLoginForm();
        // An unknown ID, a wrong password and a two-letter ID each produce their own toast.
        logIn("x" + id, pw);
        assertEquals(string(R.string.login_id_fail), lastToast());
        logIn(id, "wrong1");
        assertEquals(string(R.string.login_pw_fail), lastToast());
        logIn("ab", pw);
        assertEquals(string(R.string.id_length_not), lastToast());

        // A member who joined directly on the server has not confirmed their e-mail, so login
        // stops at a dialog and stays on the login screen.
        post("https://www.vrserver.example:4443/vr_cycle/member_Join", "id=new" + id + "&pw=" + form(pw) + "&email=new" + form(email) + "&timezone=0&language=en");
        logIn("new" + id, pw);
        assertEquals(string(R.string.login_email_check_fail), text("tv_dialog_message"));
        assertEquals(LoginActivity.class, screen());
    }

    private void toSignUpForm() throws Exception {
        toLoginForm();
        click("ibtn_user_login");
        waitFor(500);
        assertTrue(view("ibtn_user_agree").isEnabled());
        // The agree button is pressed twice with a pause between, after which the account fields
        // must be visible.
        click("ibtn_user_agree");
        waitFor(1500);
        click("ibtn_user_agree");
        assertEquals(View.VISIBLE, view("ll_user_info_input_layout").getVisibility());
    }

    private void fillSignUp(String userId, String mail) {
        type("user_login_id_input", userId);
        type("user_login_pw_input", pw);
        type("user_login_pw_confirm_input", pw);
        type("user_login_email_input", mail);
        click("ibtn_user_signup");
        waitFor(1000);
    }

    @Test
    public void signUpAfterTheTermsThenConfirmAndLogIn() throws Exception {
        toSignUpForm();
        // Builds a short ID that differs per run: for example, nanoTime 123456789012 ns gives
        // 123456789 µs, whose last five digits make s56789.
        id = "s" + System.nanoTime() / 1000 % 100000;
        email = id + "@example.com";
        fillSignUp(id, email);
        assertTrue(text("tv_dialog_email_check_message").contains(email));
        click("ibtn_dialog_email_check_ok");
        // Pressing OK before ticking the confirmation box only warns, and the dialog stays open.
        assertEquals(string(R.string.email_checkbox_warring), lastToast());
        click("iv_dialog_email_check_checkbox");
        click("ibtn_dialog_email_check_ok");
        assertEquals(LoginActivity.class, screen());

        // Login is tried only after the e-mail has been confirmed.
        confirmMail();
        logIn(id, pw);
        assertEquals(ExerciseActivity.class, screen());
        // The server holds the password and e-mail as typed.
        assertTrue(post("https://www.fitserver.example:4443/vr_cycle/member_Login_360", "id=" + id + "&pw=" + form(pw)).contains("SUCCESS"));
    }

    @Test
    public void signUpErrorsAreToldApart() throws Exception {
        newUser();
        toSignUpForm();
        // The ID from newUser already exists, so sign-up is refused even with a new e-mail.
        fillSignUp(id, "other" + email);
        assertEquals(string(R.string.id_duplecate_fail), lastToast());
        // The ID field takes letters and digits only.
        fillSignUp("r-" + id, "other" + email);
        assertEquals("", text("user_login_id_input"));
        assertEquals(string(R.string.id_length_not), lastToast());
        // A fresh ID with a bad address fails on the e-mail alone.
        fillSignUp("other" + id, "not an email");
        assertEquals(string(R.string.email_invalid), lastToast());
    }

    @Test
    public void findAccountByEmailSendsItsDetails() throws Exception {
        newUser();
        toLoginForm();
        click("btn_pw_find");
        // An address with no account gets its own toast; the registered address sends a mail, and
        // the test server's mailbox shows the ID in it.
        type("et_email_input_pw_find", "unknown" + email);
        click("btn_send_mail");
        waitFor(1000);
        assertEquals(string(R.string.email_not_fail), lastToast());
        type("et_email_input_pw_find", email);
        click("btn_send_mail");
        waitFor(1000);
        assertEquals(string(R.string.find_id_success), lastToast());
        assertTrue(get("https://www.vrserver.example:6443/setting/mail_Box?email=" + email).contains("ID: " + id));
    }

    @Test
    public void pushMessageIsNotifiedAndShownAtTheNextLaunch() throws Exception {
        phone = Phone.start();
        waitUntil(() -> showing("tv_dialog_message"));
        // The push arrives while the first dialog is up; it is posted as notification 0 and shown
        // again as a dialog at the next launch.
        phone.push("Ride today", "New routes", "Two new rides were added.", "https://www.vrserver.example:4443/");
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(0));
        phone.current().finish();
        phone.launch();
        waitUntil(() -> showing("tv_dialog_ps_message_title"));
        assertEquals("Ride today", text("tv_dialog_ps_message_title"));
        assertEquals("Two new rides were added.", text("tv_dialog_message"));
        click("iv_dialog_ps_checkbox");
        click("btn_ps_dialog_ok");
        waitFor(3000);
        // The permission question comes next; at its second showing it is the warning.
        assertEquals(string(R.string.need_permission_warning), text("tv_dialog_message"));
    }
}
