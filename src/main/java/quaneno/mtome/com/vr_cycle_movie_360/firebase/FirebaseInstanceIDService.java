/*
 * Receives push token refreshes and stores each new token in the application data. The login
 * requests read it back from there for their token field.
 */
package quaneno.mtome.com.vr_cycle_movie_360.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(token);
    }

    // Stores the refreshed token in the application data.
    private void sendRegistrationToServer(String token) {
        Log.d("devlog", "token_id? :" + token);
        ((DataApplication)getApplication()).setToken_Id(token);
    }

}
