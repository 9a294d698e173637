/*
 * Central constants shared through this interface: complete endpoint strings for member,
 * exercise-record, version, media and settings requests, String.format templates with %s slots, an
 * email pattern, language codes, and string tags for dialog kinds, connection failures, server
 * results and service errors. Interface fields are implicitly public, static and final, so the
 * explicit modifiers change nothing and every value is read without an instance.
 */
package quaneno.mtome.com.vr_cycle_movie_360.controller;

import java.util.regex.Pattern;

/**
 * Comment: URL, PopupType, Server 통신을 위한 변수 값을 가지고 있는 인터페이스
 */

public interface QuaneNoDataInterface {
    static final String QUANENO_HTTP_ADRESS = "https://www.cycle-server.example:9443/vr_cycle2/";
    static final String URL_SEND_ERR_MAIL = "https://www.cycle-server.example:6443/setting/app_error_send_mail";

    /**
     * Each endpoint is a full literal. This group repeats the text of VRFIT_CYCLE_HTTP_DOMAIN
     * rather than being built from it, so editing that base alone moves none of them.
     */
    static final String VRFIT_MEMBER_LOGIN_ADDRESS = "https://www.cycle-server.example:4443/vr_cycle/member_Login_360";
    static final String VRFIT_MEMBER_FIND_ID_ADDRESS = "https://www.cycle-server.example:4443/vr_cycle/find_ID_Password";
    static final String VRFIT_MEMBER_FACEBOOK_LOGIN_ADDRESS = "https://www.cycle-server.example:4443/vr_cycle/facebook_Login_360";
    static final String VRFIT_MEMBER_SIGNUP_ADDRESS = "https://www.cycle-server.example:4443/vr_cycle/member_Join";

    static final String VRFIT_MEMBER_DATA_ACHIVE = "https://www.cycle-server.example:4443/vr_cycle/exercise_Achivement";
    static final String VRFIT_MEMBER_TODAY_RECORD = "https://www.cycle-server.example:4443/vr_cycle/today_Exercise_Record_360";
    static final String VRFIT_MEMBER_MONTH_RECORD = "https://www.cycle-server.example:4443/vr_cycle/exercise_Monthly_Record_360";

    static final String QUANENO_MEMBER_EXER_SAVE = "https://www.cycle-server.example:4443/vr_cycle/exercise_Save_360";
    static final String QUANENO_PLAY_MOVIE_SAVE = "https://www.cycle-server.example:4443/vr_cycle/frequently_Used_Videos";


    static final String VRFIT_VERSION_CHECK = "https://www.cycle-server.example:4443/vr_cycle/api_Version_Check_360";
    static final String VRFIT_SAVE_RECEIVE_BYTE = "https://www.cycle-server.example:4443/vr_cycle/download_Information";
    static final String VRFIT_MOVIE_LIST_VERSION_CHECK = "https://www.cycle-server.example:4443/vr_cycle/avi_Information_360";
    /**
     * These, like the log and error-mail entries, repeat the text of
     * VRFIT_CYCLE_HTTP_DOMAIN_SETTING and must be kept in step with it by hand.
     */
    static final String VRFIT_MUSIC_LIST = "https://www.cycle-server.example:6443/setting/music_Information";
    static final String VRFIT_REMOVE_ACCOUNT = "https://www.cycle-server.example:6443/setting/member_Withdrawal";

    static final String VRFIT_LOG = "https://www.cycle-server.example:6443/setting/log_Save";
    static final String VRFIT_CYCLE_HTTP_DOMAIN = "https://www.cycle-server.example:4443/vr_cycle/";
    static final String VRFIT_CYCLE_HTTP_DOMAIN_SETTING = "https://www.cycle-server.example:6443/setting/";
    /**
     * Template for String.format with two %s slots filled in argument order: the first value
     * becomes uu_id and the second becomes id. Values are inserted as-is, so characters that need
     * query encoding must be encoded before formatting.
     */
    static final String URL_GET_ACC = "https://www.cycle-server.example:6443/setting/get_Calibration?uu_id=%s&id=%s";
    /**
     * This and VRFIT_RECORD take the id first and the language second, so swapping the arguments
     * swaps the query values.
     */
    static final String VRFIT_RANKING = "https://www.cycle-server.example:4443/vr_cycle/MainContent/rankingList.jsp?id=%s&language=%s";
    static final String VRFIT_RECORD = "https://www.cycle-server.example:6443/setting/MainContent/webView.jsp?id=%s&language=%s";
    /**
     * These three templates take a single %s, the language value.
     */
    static final String VRFIT_USER_PERMISSION1 = "https://www.cycle-server.example:7443/vrfit/MainContant/Terms_of_Subscription.jsp?language=%s";
    static final String VRFIT_USER_PERMISSION2 = "https://www.cycle-server.example:7443/vrfit/MainContant/Terms_of_Use.jsp?language=%s";
    static final String VRFIT_POINT_INFO = "https://www.cycle-server.example:6443/setting/MainContent/exrecise_get_point.jsp?language=%s";

    static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    static final String LANGUAGE_ENG = "en";
    static final String LANGUAGE_COR = "ko";
    static final String LANGUAGE_JAP = "jp";
    static final String LANGUAGE_CHI = "cn";

    static final String DIALOG_POSITIVE = "DIALOG_POSITIVE";
    static final String DIALOG_ERROR = "DIALOG_ERROR";
    static final String DIALOG_UNKNOWN = "DIALOG_UNKNOWN ";

    static final String WIFI_FAIL = "WIFI_FAIL";

    static final String EXCEPTION_01 = "EXCEPTION";
    static final String EXCEPTION_02 = "EXCEPTION_SOCKET_TIME_OUT";

    static final String SERVER_SUCCESS = "SUCCESS";
    static final String SERVER_FAIL = "FAIL";

    /**
     * There are nineteen codes, 000 through 018, each made of the same lowercase prefix plus a
     * zero-padded three-digit number.
     */
    static final String SERVICE_ERR_000 = "service_err_000";
    static final String SERVICE_ERR_001 = "service_err_001";
    static final String SERVICE_ERR_002 = "service_err_002";
    static final String SERVICE_ERR_003 = "service_err_003";
    static final String SERVICE_ERR_004 = "service_err_004";
    static final String SERVICE_ERR_005 = "service_err_005";
    static final String SERVICE_ERR_006 = "service_err_006";
    static final String SERVICE_ERR_007 = "service_err_007";
    static final String SERVICE_ERR_008 = "service_err_008";
    static final String SERVICE_ERR_009 = "service_err_009";
    static final String SERVICE_ERR_010 = "service_err_010";
    static final String SERVICE_ERR_011 = "service_err_011";
    static final String SERVICE_ERR_012 = "service_err_012";
    static final String SERVICE_ERR_013 = "service_err_013";
    static final String SERVICE_ERR_014 = "service_err_014";
    static final String SERVICE_ERR_015 = "service_err_015";
    static final String SERVICE_ERR_016 = "service_err_016";
    static final String SERVICE_ERR_017 = "service_err_017";
    static final String SERVICE_ERR_018 = "service_err_018";


}
