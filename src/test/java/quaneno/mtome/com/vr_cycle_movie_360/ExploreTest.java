package quaneno.mtome.com.vr_cycle_movie_360;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    void p(Phone phone, String tag) {
        System.out.println(tag + " " + phone.current().getClass().getSimpleName() + " dialog=" + phone.dialog() + " perm=" + phone.permissionPending() + phone.toasts() + phone.outside);
    }
    @Test
    public void explore() throws Exception {
        Phone phone = Phone.start();
        phone.waitFor(4000);
        phone.view("btn_basic_dialog_ok").performClick();
        phone.settle();
        phone.answerPermissions(true);
        phone.waitFor(500);
        p(phone, "D");
        phone.view("ibtn_user_login").performClick(); phone.settle();
        p(phone, "E");
        phone.waitFor(500);
        phone.view("ibtn_user_agree").performClick(); phone.waitFor(1500);
        phone.view("ibtn_user_agree").performClick(); phone.waitFor(500);
        ((EditText) phone.view("user_login_id_input")).setText("rider7");
        ((EditText) phone.view("user_login_pw_input")).setText("pass7");
        ((EditText) phone.view("user_login_pw_confirm_input")).setText("pass7");
        ((EditText) phone.view("user_login_email_input")).setText("r7@example.com");
        phone.view("ibtn_user_signup").performClick(); phone.waitFor(1500);
        p(phone, "F");
        System.out.println(((TextView) phone.view("tv_dialog_email_check_message")).getText());
        phone.view("iv_dialog_email_check_checkbox").performClick();
        phone.view("ibtn_dialog_email_check_ok").performClick(); phone.waitFor(300);
        p(phone, "G");
        String link = backend.BackEnd.start().mailBox(java.util.Map.of("email", "r7@example.com")).toString();
        link = link.substring(link.indexOf("https://"), link.indexOf("}", link.indexOf("https://")));
        new java.net.URL(link).openStream().readAllBytes();
        ((EditText) phone.view("user_login_id_input")).setText("rider7");
        ((EditText) phone.view("user_login_pw_input")).setText("pass7");
        phone.view("ibtn_user_login").performClick(); phone.waitFor(3000);
        p(phone, "H");
        System.out.println(((TextView) phone.view("tv_user_name")).getText() + " / " + ((TextView) phone.view("tv_time_view")).getText() + " / " + ((TextView) phone.view("tv_month")).getText());
    }
}
