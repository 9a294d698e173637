/*
 * Builds the full-screen movie picker that sits over ExerciseActivity. Image buttons choose among
 * three categories: 360 movies, 2D movies and the user's own videos. Two checkbox rows control
 * goggle viewing and 360 playback of user videos. The constructor inflates the layout, attaches
 * the two adapters it is given, wires the clicks and sets the checkbox images from the activity's
 * current state; the listeners then push each change to the activity through setViewType,
 * setShowMode, makeMovieList, refreshAdapter and scanUserVideo. While the movie adapter reports a
 * download, category switching is refused with a toast, and dialogShow picks the starting category
 * from the saved goggle setting before showing.
 */
package quaneno.mtome.com.vr_cycle_movie_360.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.adapter.MovieListAdapter;
import quaneno.mtome.com.vr_cycle_movie_360.adapter.UserMovieListAdapter;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;

/**
 * <br> description  : 影片選擇Dialog.
 */
public class MovieSelectDialogView extends Dialog {

    /**
     * Typed as ExerciseActivity, not a plain Context, because the listeners read and change its
     * view type and show mode.
     */
    private ExerciseActivity mActivity;
    private DataApplication mAppData;
    /**
     * Shared with the activity; its isdownloading flag gates every category switch in mSelect.
     */
    private MovieListAdapter mMovieListAdapter;
    /**
     * Attached to mLvUserMovieList, the list shown for the user's own videos.
     */
    private UserMovieListAdapter mUserMovieListAdapterNew;

    //---- Button ----
    private ImageView mBtnCancel;
    private ImageButton m360;
    private ImageButton m2D_Short;
    private ImageButton m2D_Long;
    private ImageButton mMyContent_1;
    private ImageButton mMyContent_2;

    //---- list && Layout ----
    private LinearLayout mLLuserUserVideoInfo;
    private LinearLayout mLLdefaultSetView;
    private LinearLayout mLLuserVideoParent;
    private LinearLayout mLLuserVideo360goggleParent;
    private ListView mLvMovieList;
    private ListView mLvUserMovieList;
    private ImageView mIVdefault_360goggle;
    private ImageView mIVuser360goggle;
    private ImageView mIVuserPlay360;

    /**
     * The dialog does not copy the adapters; it attaches the instances it is given to the two
     * lists, so changes the activity makes to them appear here.
     */
    public MovieSelectDialogView(@NonNull ExerciseActivity context, DataApplication appData, MovieListAdapter movieListAdapter, UserMovieListAdapter userMovieListAdapter) {
        super(context);
        mActivity = context;
        mAppData = appData;
        mMovieListAdapter = movieListAdapter;
        mUserMovieListAdapterNew = userMovieListAdapter;

        // Android requires window features to be requested before setContentView, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_select_movie);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both flags off, neither an outside tap nor the back key closes the dialog; only the
        // two close icons do, through mClick.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width and height are the whole device size from DataApplication, so the picker covers
        // the screen.
        lp.width = mAppData.isDeviceWidth();
        lp.height = mAppData.isDeviceHeight();
        getWindow().setAttributes(lp);

        //---- LISTENER ----
        setGoggleState();
        // These lookups must stay ahead of setGoggleCheckBox and set360Type below, because both
        // read the image and layout fields set here.
        mLLdefaultSetView = (LinearLayout) findViewById(R.id.ll_default_content_parent);
        mLLuserVideoParent = (LinearLayout) findViewById(R.id.ll_my_content_parent);
        mLLuserUserVideoInfo = (LinearLayout) findViewById(R.id.ll_my_content_parent_empty);
        mLLuserVideo360goggleParent = (LinearLayout) findViewById(R.id.ll_user_video_360goggle_parent);
        mLvMovieList = (ListView) findViewById(R.id.lv_movie_list);
        mLvMovieList.setAdapter(mMovieListAdapter);
        mLvUserMovieList = (ListView) findViewById(R.id.lv_user_movie_list);
        mLvUserMovieList.setAdapter(mUserMovieListAdapterNew);
        mIVdefault_360goggle = (ImageView) findViewById(R.id.iv_default_360goggle);
        mIVuser360goggle = (ImageView) findViewById(R.id.iv_user_video_360goggle);
        mIVuserPlay360 = (ImageView) findViewById(R.id.iv_user_play_360);
        // Each checkbox icon and its text label or parent row share one handler, so tapping either
        // one toggles the same setting.
        mIVdefault_360goggle.setOnClickListener(mClick);
        mIVuser360goggle.setOnClickListener(mClick);
        mIVuserPlay360.setOnClickListener(mClick);
        findViewById(R.id.tv_default_360goggle).setOnClickListener(mClick);
        findViewById(R.id.ll_user_video_360goggle_parent).setOnClickListener(mClick);
        findViewById(R.id.tv_user_play_360).setOnClickListener(mClick);
        // Syncs both checkbox rows with the activity's current state once, so the dialog opens
        // matching whatever mode the activity already holds.
        setGoggleCheckBox();
        set360Type();

        //---- button ----
        mBtnCancel = (ImageView) findViewById(R.id.iv_movie_select_close_1);
        mBtnCancel.setOnClickListener(mClick);
        mBtnCancel = (ImageView) findViewById(R.id.iv_movie_select_close_2);
        mBtnCancel.setOnClickListener(mClick);
        // The five category buttons go to mSelect, not mClick, so each of them passes through the
        // download guard.
        m360 = (ImageButton) findViewById(R.id.ibtn_360);
        m360.setOnClickListener(mSelect);
        m2D_Short = (ImageButton) findViewById(R.id.ibtn_2d_short);
        m2D_Short.setOnClickListener(mSelect);
        m2D_Long = (ImageButton) findViewById(R.id.ibtn_2d_long);
        m2D_Long.setOnClickListener(mSelect);
        mMyContent_1 = (ImageButton) findViewById(R.id.ibtn_my_content_1);
        mMyContent_1.setOnClickListener(mSelect);
        mMyContent_2 = (ImageButton) findViewById(R.id.ibtn_my_content_2);
        mMyContent_2.setOnClickListener(mSelect);

        // Marks 360 as the initial selection; dialogShow later performs a real click that may
        // select another category.
        m360.setSelected(true);
    }

    //------- Dialog Listener -------
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Close, goggle and 360-play clicks are told apart by view id; the icon and text ids
            // in each pair fall through to the same branch.
            switch (view.getId()) {
                case R.id.iv_movie_select_close_1:
                case R.id.iv_movie_select_close_2:
                    // Closing goes through the activity's onBackPressed instead of dismiss, so
                    // whatever the activity does on back also runs here.
                    mActivity.onBackPressed();
                    break;
                //----------------------------------------------------------------------------------
                case R.id.iv_user_video_360goggle:
                case R.id.ll_user_video_360goggle_parent:
                    // Reads the current goggle flag from the activity, flips it and shows the new
                    // value. Only the user-row checkbox changes here; the default-row image
                    // catches up when setGoggleCheckBox runs on the next 360 or user-video switch.
                    if (mActivity.isOn360View()) {
                        mActivity.setViewType(false);
                        mIVuser360goggle.setImageDrawable(mActivity.getDrawable(R.drawable.checkbox_white_normal));
                    } else {
                        mActivity.setViewType(true);
                        mIVuser360goggle.setImageDrawable(mActivity.getDrawable(R.drawable.checkbox_white_checked));
                    }
                    break;
                //----------------------------------------------------------------------------------
                case R.id.iv_user_play_360:
                case R.id.tv_user_play_360:
                    // A show type of 1 counts as 360 playback on. Tapping switches the mode to 3,
                    // unchecks the box and hides the goggle row; otherwise it sets mode 1, checks
                    // the box and shows the row. The goggle option is therefore offered for user
                    // videos only while type 1 is active.
                    if (mActivity.getShowMovieType() == 1) {
                        mActivity.setShowMode(3);
                        mIVuserPlay360.setImageDrawable(mActivity.getDrawable(R.drawable.checkbox_white_normal));
                        mLLuserVideo360goggleParent.setVisibility(View.GONE);
                    } else {
                        mActivity.setShowMode(1);
                        mIVuserPlay360.setImageDrawable(mActivity.getDrawable(R.drawable.checkbox_white_checked));
                        mLLuserVideo360goggleParent.setVisibility(View.VISIBLE);
                    }

                    break;
                //----------------------------------------------------------------------------------
                case R.id.iv_default_360goggle:
                // Same toggle as the user-row goggle checkbox, applied to the default-list
                // checkbox.
                case R.id.tv_default_360goggle:
                    if (mActivity.isOn360View()) {
                        mActivity.setViewType(false);
                        mIVdefault_360goggle.setImageDrawable(mActivity.getDrawable(R.drawable.checkbox_white_normal));
                    } else {
                        mActivity.setViewType(true);
                        mIVdefault_360goggle.setImageDrawable(mActivity.getDrawable(R.drawable.checkbox_white_checked));
                    }
                    break;
            }

        }
    };

    private View.OnClickListener mSelect = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // While the adapter is downloading, no category change happens at all; only the toast
            // at the end shows.
            if (!mMovieListAdapter.isdownloading()) {
                // Each switch hides the empty-user-video notice first; showUserVideoInfo is what
                // makes it visible again.
                mLLuserUserVideoInfo.setVisibility(View.INVISIBLE);
                switch (view.getId()) {
                    // 360 category: shows the default list and its goggle row, switches the
                    // adapter to type 1 and sets the activity's show mode to 1 before
                    // makeMovieList and refreshAdapter rebuild the list.
                    case R.id.ibtn_360:
                        mLLuserVideoParent.setVisibility(View.INVISIBLE);
                        mLvMovieList.setVisibility(View.VISIBLE);
                        mLLdefaultSetView.setVisibility(View.VISIBLE);
                        mMovieListAdapter.changeMovieType(1);
                        m360.setSelected(true);
                        m2D_Short.setSelected(false);
                        mMyContent_1.setSelected(false);
                        mMyContent_2.setSelected(false);
                        mActivity.setShowMode(1);
                        mActivity.makeMovieList();
                        mActivity.refreshAdapter();
                        setGoggleCheckBox();
                        break;
                    case R.id.ibtn_2d_short:
                    // Both 2D buttons stand for one category, so both are marked selected. The
                    // default goggle row is removed with GONE because the goggle option is not
                    // offered for 2D.
                    case R.id.ibtn_2d_long:
                        mLLuserVideoParent.setVisibility(View.INVISIBLE);
                        mLvMovieList.setVisibility(View.VISIBLE);
                        mLLdefaultSetView.setVisibility(View.GONE);
                        mMovieListAdapter.changeMovieType(2);
                        m2D_Short.setSelected(true);
                        m2D_Long.setSelected(true);
                        m360.setSelected(false);
                        mMyContent_1.setSelected(false);
                        mMyContent_2.setSelected(false);
                        mActivity.setShowMode(2);
                        mActivity.makeMovieList();
                        mActivity.refreshAdapter();
                        break;
                    case R.id.ibtn_my_content_1:
                    // User-video category: hides the default list, shows the user area and asks
                    // the activity to scan for videos. Both checkbox rows are then resynced, since
                    // either setting may have changed while another category was open.
                    case R.id.ibtn_my_content_2:
                        mLLdefaultSetView.setVisibility(View.GONE);
                        mLvMovieList.setVisibility(View.INVISIBLE);
                        mLLuserVideoParent.setVisibility(View.VISIBLE);
                        mActivity.scanUserVideo();
                        m2D_Short.setSelected(false);
                        m2D_Long.setSelected(false);
                        m360.setSelected(false);
                        mMyContent_1.setSelected(true);
                        mMyContent_2.setSelected(true);
                        mActivity.setShowMode(3);
                        setGoggleCheckBox();
                        set360Type();
                        break;
                }
            } else {
                // Only the toast appears; the current category and all selection states stay
                // unchanged.
                Toast.makeText(mActivity, mActivity.getString(R.string.video_downloading), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Both goggle checkboxes show the single isOn360View value from the activity, so they always
     * agree after this call.
     */
    private void setGoggleCheckBox() {
        if (mActivity.isOn360View()) {
            mIVdefault_360goggle.setImageDrawable(mActivity.getDrawable(R.drawable.checkbox_white_checked));
            mIVuser360goggle.setImageDrawable(mActivity.getDrawable(R.drawable.checkbox_white_checked));
        } else {
            mIVdefault_360goggle.setImageDrawable(mActivity.getDrawable(R.drawable.checkbox_white_normal));
            mIVuser360goggle.setImageDrawable(mActivity.getDrawable(R.drawable.checkbox_white_normal));
        }
    }

    /**
     * Sets the same state that the 360-play branch of mClick toggles: type 1 means checked and the
     * goggle row visible, any other type means unchecked and the row GONE.
     */
    private void set360Type() {
        if (mActivity.getShowMovieType() == 1) {
            mIVuserPlay360.setImageDrawable(mActivity.getDrawable(R.drawable.checkbox_white_checked));
            mLLuserVideo360goggleParent.setVisibility(View.VISIBLE);
        } else {
            mIVuserPlay360.setImageDrawable(mActivity.getDrawable(R.drawable.checkbox_white_normal));
            mLLuserVideo360goggleParent.setVisibility(View.GONE);
        }
    }

    public void dismissMovieList() {
        dismiss();
    }

    /**
     * performClick runs mSelect exactly like a tap, so the category, adapter type and show mode
     * are all set before show. For example, when get360Goggle is false the 2D category and mode 2
     * are applied. If a download is running, only the toast appears and the previous category
     * stays.
     */
    public void dialogShow() {
        if (!mAppData.get360Goggle()) {
            findViewById(R.id.ibtn_2d_long).performClick();
        } else {
            findViewById(R.id.ibtn_360).performClick();
        }
        show();
    }

    /**
     * Exposes the adapter's download flag so callers can apply the same guard mSelect uses.
     */
    public boolean isDownloading() {
        return mMovieListAdapter.isdownloading();
    }

    /**
     * Chooses between two list layouts by the saved goggle setting. The hidden one is made
     * INVISIBLE rather than GONE, so it still takes up its space.
     */
    public void setGoggleState() {
        if (mAppData.get360Goggle()) {
            findViewById(R.id.ll_movie_list_parent_1).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_movie_list_parent_2).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.ll_movie_list_parent_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_movie_list_parent_2).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the user-video area with an info text. Devices above API level Q, that is Android
     * 11 and newer, get the first message and older ones get the second.
     */
    public void showUserVideoInfo() {
        mLLuserVideoParent.setVisibility(View.INVISIBLE);
        mLLuserUserVideoInfo.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            ((TextView) findViewById(R.id.tv_view_select_movie_user_movie_info)).setText(R.string.view_user_video_info_1);
        } else {
            ((TextView) findViewById(R.id.tv_view_select_movie_user_movie_info)).setText(R.string.view_user_video_info_2);
        }
    }
}
