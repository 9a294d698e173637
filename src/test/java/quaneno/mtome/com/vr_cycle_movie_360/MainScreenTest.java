/*
 * Checks the main exercise screen after login: the day's record, goal percent and stars, month
 * navigation and the level choice. It also covers the drawer's dialogs and settings, the two-press
 * exit, account deletion by holding a button, and the web pages and outside links the screen
 * opens. Most tests start from toMainScreen or logInAfterRiding and read results from view texts,
 * DataApplication's stored settings, and Robolectric shadows of images, web views and toasts. Some
 * steps reach into the activity directly, replacing its private calendar by reflection or calling
 * its drawer handler, to set up a chosen day or open a drawer item.
 */
package quaneno.mtome.com.vr_cycle_movie_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.annotation.Config;

import quaneno.mtome.com.vr_cycle_movie_360.activity.ExInfoSettingActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.LoginActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.VRFitRankingViewActivity;
import quaneno.mtome.com.vr_cycle_movie_360.activity.VRFitRecordViewActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.data.RecordData;

public class MainScreenTest extends AppTest {

    private DataApplication app() {
        return (DataApplication) phone.app;
    }

    @Test
    public void recordsShowAchievementPointsTodayAndTheMonthGraph() throws Exception {
        logInAfterRiding(300, 2500, 900);
        // 900 s reach level 1's goal of 600 s: one achieved day, 15 minutes and 10 points for it.
        assertEquals("1", text("tv_days_achived"));
        assertEquals("25", text("tv_user_point"));
        // 900 s is 15 minutes.
        assertEquals("15", text("tv_time_view"));
        // The ride's 2500 is shown divided by 1000 with two decimals.
        assertEquals("2.50", text("tv_record_total_distance"));
        assertEquals("+100%", text("tv_percent_text"));
        // The first entry of the month list is today, keyed by day of month and holding the
        // minutes ridden.
        RecordData today = ((ExerciseActivity) phone.current()).getMonthData().get(0);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), today.getKey());
        assertEquals(15, today.getTime());
    }

    @Test
    public void monthNavigationStopsAtTheCurrentMonth() throws Exception {
        toMainScreen();
        String thisMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Stepping back and then forward returns to the current month; a further step forward is
        // refused with a toast and the month stays.
        click("ibtn_before_month");
        waitFor(1000);
        assertEquals(new SimpleDateFormat("yyyy-MM").format(last.getTime()), text("tv_month"));
        click("ibtn_next_month");
        waitFor(1000);
        assertEquals(thisMonth, text("tv_month"));
        click("ibtn_next_month");
        assertEquals(string(R.string.last_month), lastToast());
        assertEquals(thisMonth, text("tv_month"));
        // On a 31st the month before is still the one before.
        Calendar endOfOctober = Calendar.getInstance();
        endOfOctober.set(2026, Calendar.OCTOBER, 31);
        // The activity's private calendar is replaced by reflection, so the next step back starts
        // from the last day of a 31-day month whose previous month has 30 days; it must show
        // exactly the previous month, neither the same one nor one further back.
        java.lang.reflect.Field calendar = ExerciseActivity.class.getDeclaredField("mCalendar");
        calendar.setAccessible(true);
        calendar.set(phone.current(), endOfOctober);
        click("ibtn_before_month");
        waitFor(1000);
        assertEquals("2026-09", text("tv_month"));
        // A failed month request closes its loading dialog too.
        post("https://www.vrserver.example:6443/setting/member_Withdrawal", "id=" + id + "&pw=" + form(pw));
        click("ibtn_before_month");
        waitFor(1000);
        assertFalse(phone.dialog() instanceof quaneno.mtome.com.vr_cycle_movie_360.dialog.LoadingDialogView);
    }

    @Test
    public void goalLevelChoiceSetsPercentAndStars() throws Exception {
        // 7 minutes today: 70% of level 1's 10 minutes, three stars.
        logInAfterRiding(200, 1500, 420);
        assertEquals("70%", text("tv_percent_text"));
        assertEquals(R.drawable.target_percent_star_p, shadowOf(((ImageView) view("iv_star_3")).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_empty, shadowOf(((ImageView) view("iv_star_4")).getDrawable()).getCreatedFromResId());
        passMainScreenQuestions(false);
        click("ll_exer_level_btn");
        assertEquals("Goal 20 min a day", text("tv_level_two_info"));
        click("tv_select_lvl_2");
        assertEquals(string(R.string.change_level2), text("tv_dialog_message"));
        // Level 2's goal is 20 minutes, so the same 7 minutes is 7 / 20 = 35%; this shows in the
        // text and on the progress bar, and the new level is stored.
        assertEquals("2", text("tv_exer_level"));
        assertEquals("35%", text("tv_percent_text"));
        assertEquals(35, ((ProgressBar) view("progress_goal_percent")).getProgress());
        assertEquals("2", app().getUserExerciseLevel());
    }

    @Test
    public void drawerShowsTutorialVersionAndGoggleQuestion() throws Exception {
        toMainScreen();
        // The goggle setting is on at the main screen; answering no to the tutorial's question
        // turns it off, and the drawer's question turns it back on.
        assertTrue(app().get360Goggle());
        drawer("version_btn");
        assertEquals("Version 1.11.1", text("tv_dialog_message"));
        click("btn_basic_dialog_ok");
        drawer("tutorial_btn");
        assertEquals(View.VISIBLE, view("iv_instruction").getVisibility());
        click("iv_instruction");
        click("btn_goggle_dialog_no");
        assertFalse(app().get360Goggle());
        drawer("vr_goggle_btn");
        click("btn_goggle_dialog_yes");
        assertTrue(app().get360Goggle());
    }

    @Test
    public void exInfoSettingSlidersAreSaved() throws Exception {
        toMainScreen();
        drawer("vr_top_gear_btn");
        assertEquals(ExInfoSettingActivity.class, screen());
        ((SeekBar) view("seekbar_lvl_setting")).setProgress(4);
        ((SeekBar) view("seekbar_distant_setting")).setProgress(30);
        ((SeekBar) view("seekbar_power_setting")).setProgress(0);
        // The level slider shows its progress plus one, so progress 4 reads 5.
        assertEquals(string(R.string.setting_value) + 5, text("tv_sb_lvl_value"));
        click("ibtn_setting_ok");
        assertEquals(ExerciseActivity.class, screen());
        // Saved values are level 5 from progress 4, distance 10 from progress 30 and power -20
        // from progress 0; both adjustments are the progress less 20.
        assertEquals(5, app().getCycleMaxLevel());
        assertEquals(10, app().getAdjustment_Distant());
        assertEquals(-20, app().getAdjustment_Power());

        // OK leaves sensor setting mode as cancel does, and keeps a -20% that the slider starts at.
        app().setSensorSettingMode(true);
        drawer("vr_top_gear_btn");
        click("ibtn_setting_ok");
        assertFalse(app().getSensorSettingMode());
        assertEquals(-20, app().getAdjustment_Power());

        drawer("vr_top_gear_btn");
        ((SeekBar) view("seekbar_lvl_setting")).setProgress(0);
        // Cancel discards the slider moved to 0, so the level stays 5.
        click("ibtn_setting_cancel");
        assertEquals(5, app().getCycleMaxLevel());
    }

    @Test
    public void backTwiceExitsTheApp() throws Exception {
        toMainScreen();
        phone.current().onBackPressed();
        phone.settle();
        assertEquals(string(R.string.back_press_push_message), lastToast());
        assertEquals(ExerciseActivity.class, screen());
        phone.current().onBackPressed();
        phone.settle();
        assertEquals(null, screen());
    }

    @Test
    public void holdingDeleteRemovesTheAccount() throws Exception {
        toMainScreen();
        drawer("del_acc_btn");
        type("et_user_pw_input", "wrong1");
        // With a wrong password, a press held for over 3 s submits the deletion, and the server
        // refuses the password.
        phone.touch("ibtn_dialog_del", MotionEvent.ACTION_DOWN);
        waitFor(3200);
        waitFor(1000);
        assertEquals(string(R.string.login_pw_fail), lastToast());

        drawer("del_acc_btn");
        type("et_user_pw_input", pw);
        phone.touch("ibtn_dialog_del", MotionEvent.ACTION_DOWN);
        waitFor(1000);
        // Releasing after 1 s does not delete: the main screen stays, and the same dialog takes
        // the next hold without reopening the drawer.
        phone.touch("ibtn_dialog_del", MotionEvent.ACTION_UP);
        waitFor(3000);
        assertEquals(ExerciseActivity.class, screen());

        phone.touch("ibtn_dialog_del", MotionEvent.ACTION_DOWN);
        waitFor(3200);
        waitFor(1000);
        assertEquals(string(R.string.remove_acc_success), lastToast());
        assertEquals(LoginActivity.class, screen());
        // The server no longer knows the account and answers a login with service_err_001.
        assertTrue(post("https://www.fitserver.example:4443/vr_cycle/member_Login_360", "id=" + id + "&pw=" + form(pw)).contains("service_err_001"));
    }

    /** The page the screen's web view loaded. */
    private String page() {
        return shadowOf((WebView) view("wv_record_month")).getLastLoadedUrl();
    }

    @Test
    @Config(qualifiers = "ko")
    public void recordRankingPointsAndShopPages() throws Exception {
        toMainScreen();
        drawer("record_btn");
        assertEquals(VRFitRecordViewActivity.class, screen());
        assertEquals("https://www.fitness-server.example:6443/setting/MainContent/webView.jsp?id=" + id + "&language=ko", page());
        // The record pages show a web back button, while the shop page hides it.
        assertEquals(View.VISIBLE, view("ibtn_web_back").getVisibility());
        phone.current().onBackPressed();
        phone.settle();
        drawer("ranking_btn");
        assertEquals(VRFitRankingViewActivity.class, screen());
        assertEquals("https://www.fitness-server.example:4443/vr_cycle/MainContent/rankingList.jsp?id=" + id + "&language=ko", page());
        phone.current().onBackPressed();
        phone.settle();
        click("ll_point");
        assertEquals(VRFitRecordViewActivity.class, screen());
        assertEquals("https://www.fitness-server.example:6443/setting/MainContent/exrecise_get_point.jsp?language=ko", page());
        phone.current().onBackPressed();
        phone.settle();
        drawer("buy_btn");
        assertEquals(VRFitRecordViewActivity.class, screen());
        assertEquals("http://shop-server.example/", page());
        assertEquals(View.INVISIBLE, view("ibtn_web_back").getVisibility());
    }

    @Test
    public void sensorManualOpensThePdf() throws Exception {
        toMainScreen();
        ((ExerciseActivity) phone.current()).viewClickDrawer(10);
        phone.settle();
        String url = "https://www.server.example:4000/MSensor/360sensor_EN.pdf";
        // The manual opens outside the app; the newest entry of phone.outside is checked, and the
        // whole list is the failure message.
        assertTrue(phone.outside.toString(), phone.outside.get(phone.outside.size() - 1).startsWith(url));
    }
}
