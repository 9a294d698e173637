package quaneno.mtome.com.vr_cycle_movie_360.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import quaneno.mtome.com.vr_cycle_movie_360.activity.LoginActivity;

/**
 * Sends the installed versionName to the version-check endpoint and reports the outcome to the
 * login activity.
 */
public class HttpVersionCheckPostThread extends Thread{

    private LoginActivity mActivity;

    public HttpVersionCheckPostThread(LoginActivity mActivity){
        this.mActivity = mActivity;
    }

    public void run(){

        try{
            String currentVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
            URL url = new URL("https://www.vr-fitness.example:4443"+"/vr_cycle/api_Version_Check_360");
            HttpURLConnection con = (HttpURLConnection) url.openConnection(); // 서버 접속
            con.setDoOutput(true); // 쓰기모드 지정
            con.setRequestMethod("POST"); // 전송방식 -> POST

            String data = "version=" + currentVersion;
            Log.e("quaneno", "HttpVersionCheckThread data : " + data);

            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(data); // 데이터 저장

            wr.flush(); // 버퍼 비우기

            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
            String line = null ;
            while((line = reader.readLine()) != null){
                Log.e("quaneno", "HttpVersionCheckPostThread line : " + line);

                // SUCCESS is tested first, so a line that contains both tokens counts as success.
                if(line.contains("SUCCESS")){
                    mActivity.successVersion();
                }else if(line.contains("FAIL")){ //버전 확인 실패
                    // Only the reason Service_err_005 leads to versionNotMatch. Other reasons end
                    // in versionCheckFailed, as do a missing "reason" key or a non-JSON line
                    // through the catch.
                    JSONObject jsonObj = new JSONObject(line);
                    if(jsonObj.getString("reason").equals("Service_err_005")){  // 버전이 일치하지 않는 상태
                        mActivity.versionNotMatch();
                    } else {
                        mActivity.versionCheckFailed();
                    }
                }
            }

        }catch( Exception e ){
            // This also catches a failed package lookup, not only network errors.
            e.printStackTrace();

            //네트워크 불가 상태
            mActivity.versionCheckFailed();
        }
    }

}
