/*
 * Starts LoginActivity with the package's launcher intent and checks that the intro logo is
 * visible and that the id field, password field and login button exist.
 */
package quaneno.mtome.com.vr_cycle_movie_360.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quaneno.mtome.com.vr_cycle_movie_360.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentShowsIntroLogoAndLoginForm() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("quaneno.mtome.com.vr_cycle_movie_360");
        // setup() runs create, start and resume before the views are checked.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_intro_logo).getVisibility());
        assertNotNull(activity.findViewById(R.id.user_login_id_input));
        assertNotNull(activity.findViewById(R.id.user_login_pw_input));
        assertNotNull(activity.findViewById(R.id.ibtn_user_login));
    }
}
