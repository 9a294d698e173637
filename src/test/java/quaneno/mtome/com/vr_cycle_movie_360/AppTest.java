package quaneno.mtome.com.vr_cycle_movie_360;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

/**
 * Drives the app on the phone stand-in, as its user does, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static int users;
    protected Phone phone;
    protected String id;
    /** Characters that a form body must encode. */
    protected final String pw = "s&cret+1%";
    protected String email;

    protected View view(String idName) {
        return phone.view(idName);
    }

    protected void click(String idName) {
        phone.view(idName).performClick();
        phone.settle();
    }

    protected void type(String idName, String text) {
        ((EditText) phone.view(idName)).setText(text);
    }

    protected String text(String idName) {
        return ((TextView) phone.view(idName)).getText().toString();
    }

    protected void waitFor(long ms) {
        phone.waitFor(ms);
    }

    /** Waits until the condition holds, as long as a slow machine may need, and fails past that. */
    protected void waitUntil(java.util.function.BooleanSupplier condition) {
        for (int waited = 0; !condition.getAsBoolean(); waited += 100) {
            if (waited > 20000) {
                throw new AssertionError("the app did not get there in time");
            }
            waitFor(100);
        }
    }

    protected boolean showing(String idName) {
        try {
            return phone.view(idName).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    protected String lastToast() {
        List<String> toasts = phone.toasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }

    protected String string(int res) {
        return phone.app.getString(res);
    }

    protected Class<?> screen() {
        return phone.current() == null ? null : phone.current().getClass();
    }

    static String post(String url, String body) throws Exception {
        backend.BackEnd.start();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    static String form(String value) throws Exception {
        return java.net.URLEncoder.encode(value, "UTF-8");
    }

    static String get(String url) throws Exception {
        backend.BackEnd.start();
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    /** An account made on the server, as from another phone, and confirmed through its mail link. */
    protected void newUser() throws Exception {
        id = "u" + (++users) + (System.nanoTime() / 1000 % 10000);
        email = id + "+ride@example.com";
        register();
    }

    /** Signs the user's id up on the server and confirms it through the newest mail link. */
    protected void register() throws Exception {
        post("https://www.vrserver.example:4443/vr_cycle/member_Join", "id=" + id + "&pw=" + form(pw) + "&email=" + form(email) + "&timezone=0&language=en");
        confirmMail();
    }

    protected void confirmMail() throws Exception {
        Matcher link = Pattern.compile("https://[^\"]+email_Verify[^\"]+").matcher(get("https://www.vrserver.example:6443/setting/mail_Box?email=" + email));
        String newest = null;
        while (link.find()) {
            newest = link.group();
        }
        get(newest);
    }

    /** Launches the app: the version check passes and the Bluetooth permissions are allowed. */
    protected void toLoginForm() throws Exception {
        phone = Phone.start();
        waitUntil(() -> showing("btn_basic_dialog_ok"));
        click("btn_basic_dialog_ok");
        phone.answerPermissions(true);
    }

    protected void logIn(String userId, String password) {
        type("user_login_id_input", userId);
        type("user_login_pw_input", password);
        click("ibtn_user_login");
        waitUntil(() -> phone.dialog() == null || !(phone.dialog() instanceof quaneno.mtome.com.vr_cycle_movie_360.dialog.LoadingDialogView));
        waitFor(300);
    }

    /** A new user on the main screen, past the notification question and the tutorial. */
    protected void toMainScreen() throws Exception {
        newUser();
        toLoginForm();
        logIn(id, pw);
        passMainScreenQuestions(true);
    }

    /** A new user who rode the given seconds today at level 1, logged in. */
    protected void logInAfterRiding(int count, int metres, int seconds) throws Exception {
        newUser();
        saveOnServer(count, metres, seconds, "1");
        toLoginForm();
        logIn(id, pw);
    }

    /** Allows notifications, then taps the tutorial away and answers the goggle question. */
    protected void passMainScreenQuestions(boolean goggle) {
        click("btn_basic_dialog_ok");
        phone.answerPermissions(true);
        waitUntil(() -> !text("tv_time_view").isEmpty());
        click("iv_instruction");
        click(goggle ? "btn_goggle_dialog_yes" : "btn_goggle_dialog_no");
    }

    /** Pairs the sensor from the main screen and keeps the offered maximum level. */
    protected void pair() {
        click("ll_module_btn");
        waitUntil(() -> ((android.widget.AbsListView) view("add_list")).getCount() > 0);
        phone.item("add_list", 0).findViewById(R.id.connect).performClick();
        waitUntil(() -> showing("seekbar_lvl_setting"));
        click("ibtn_dialog_view_ok");
    }

    protected int rows(String listIdName) {
        return ((android.widget.AbsListView) view(listIdName)).getCount();
    }

    /** Opens the movie list of a paired user, without music. */
    protected void toMovieList() throws Exception {
        toMainScreen();
        pair();
        click("ibtn_exer_start");
        click("ibtn_without_music");
        waitUntil(() -> showing("lv_movie_list") && rows("lv_movie_list") > 0);
    }

    /** Downloads the first movie of the list in the given quality and waits until it is listed as downloaded. */
    protected void download(int quality) {
        phone.item("lv_movie_list", 0).findViewById(quality).performClick();
        waitUntil(() -> phone.item("lv_movie_list", 0).findViewById(R.id.ll_movie_list_info_2).getVisibility() == View.VISIBLE);
    }

    /** Adds an exercise to the user's today on the server, as a save from another phone. */
    protected void saveOnServer(int count, int metres, int seconds, String level) throws Exception {
        post("https://www.vrserver.example:4443/vr_cycle/exercise_Save_360", "id=" + id + "&ex_count=" + count + "&ex_kcal=" + count / 10
                + "&ex_distance=" + metres + "&ex_time=" + seconds + "&ex_level=" + level + "&language=en&timezone=0");
    }

    protected void drawer(String idName) {
        click("ibtn_drawer_layout");
        click(idName);
    }
}
