/*
 * Builds movie picker rows for ExerciseActivity from a list of MovieInfo and a map of local
 * movies, whose keys are matched against each title and whose values are passed on as file paths.
 * A row with a matching key swaps its first info panel for the second; the other rows offer
 * quality download buttons. Starting a download stores that row in mSelectPosition, which blocks
 * play, remove and further downloads until refreshPosition clears it. Meanwhile setProgress writes
 * percentages into that row. Each row's views are kept in maps keyed by position, so setProgress
 * and the click handlers can reach them outside getView.
 */
package quaneno.mtome.com.vr_cycle_movie_360.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.data.MovieInfo;

public class MovieListAdapter extends BaseAdapter {

    /**
     * These maps hold the views from the latest inflation at each position; getView overwrites
     * them on every bind, so they follow the row currently on screen.
     */
    private HashMap<Integer, ProgressBar> mPregressBarMap = new HashMap<Integer, ProgressBar>();
    private HashMap<Integer, LinearLayout> mParent1 = new HashMap<Integer, LinearLayout>();
    private HashMap<Integer, LinearLayout> mParent2 = new HashMap<Integer, LinearLayout>();
    private HashMap<Integer, LinearLayout> mPregressParent = new HashMap<Integer, LinearLayout>();
    private HashMap<Integer, LinearLayout> mMovieChoice_Parent = new HashMap<Integer, LinearLayout>();
    private HashMap<Integer, TextView> mDownPercentage = new HashMap<Integer, TextView>();
    private HashMap<Integer, String> mGoggleState = new HashMap<Integer, String>();
    private ArrayList<MovieInfo> movieInfo;
    /**
     * Looked up only by substring tests on its keys; its values are file paths handed to the
     * activity for playing or removing.
     */
    private HashMap<String, String> mHasMovieList;
    /**
     * Any value other than -1 is the row whose download is running, and isdownloading reports it
     * as busy.
     */
    private int mSelectPosition = -1; // -1이 기본값
    private ExerciseActivity mActivity;
    /**
     * 1 shows both quality options. 2 hides the top option and makes the remaining button download
     * "low". Any other value is laid out like 1.
     */
    private int mShowingMovieType = 1;
    /**
     * The list and map are kept by reference, not copied, so changes the caller makes to them
     * appear on the next bind.
     */
    public MovieListAdapter(ExerciseActivity activity, ArrayList<MovieInfo> movieInfo, HashMap hasMovieList) {
        mActivity = activity;
        this.movieInfo = movieInfo;
        mHasMovieList = hasMovieList;
    }
    @Override
    public int getCount() {
        return movieInfo.size();
    }
    @Override
    public Object getItem(int position) {
        // No item or id is exposed; the row's MovieInfo is available instead as the row view's
        // tag, set at the end of getView.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so the stored maps never
        // point at a view recycled from another position.
        v = vi.inflate(R.layout.movie_info_child, parent, false);
        mParent1.put(position, (LinearLayout)v.findViewById(R.id.ll_movie_list_info_1));
        mParent2.put(position, (LinearLayout)v.findViewById(R.id.ll_movie_list_info_2));
        mPregressParent.put(position, (LinearLayout)v.findViewById(R.id.ll_progress_parent));
        mMovieChoice_Parent.put(position, (LinearLayout)v.findViewById(R.id.ll_down_choice_parent));
        mPregressBarMap.put(position, (ProgressBar)v.findViewById(R.id.prb_movie_down_bar));
        mDownPercentage.put(position, (TextView)v.findViewById(R.id.tv_progress_txt));
        // Stays empty when no key matches or when this is the downloading row, because the search
        // below is skipped there.
        String filepath = "";
        String title_from_movieinfo = movieInfo.get(position).getTitle();
        // A title starting with "vr" or "VR" loses its first three characters, e.g. "VR Park"
        // becomes "Park"; the shortened title is shown and matched.
        if(title_from_movieinfo.startsWith("vr")||title_from_movieinfo.startsWith("VR")){
            title_from_movieinfo = title_from_movieinfo.substring(3);
        }
        // The downloading row skips the local-file search and shows its progress panel instead of
        // the choice panel. Any other row takes the first key containing its shortened title; for
        // example, the title "Park" matches any key that contains "Park". HashMap order is
        // unspecified, so when two keys match, either one may be picked.
        if (mSelectPosition != position) {
            Iterator<String> it = mHasMovieList.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key.contains(title_from_movieinfo)) {
                    mParent1.get(position).setVisibility(View.INVISIBLE);
                    mParent2.get(position).setVisibility(View.VISIBLE);
                    filepath = key;
                    break;
                }
            }
        }
        else{
            mPregressParent.get(mSelectPosition).setVisibility(View.VISIBLE);
            mMovieChoice_Parent.get(mSelectPosition).setVisibility(View.INVISIBLE);
        }

        ImageView movie_list_thumnail = (ImageView) v.findViewById(R.id.iv_movie_list_thumnail);
        TextView movie_list_tile = (TextView) v.findViewById(R.id.tv_movie_list_tile);
        TextView movie_list_running_time = (TextView) v.findViewById(R.id.tv_movie_list_running_time);
        TextView movie_list_q1 = (TextView) v.findViewById(R.id.tv_movie_list_q1);
        TextView movie_list_q2 = (TextView) v.findViewById(R.id.tv_movie_list_q2);
        ImageView movie_list_down_q1 = (ImageView) v.findViewById(R.id.iv_movie_list_down_q1);
        ImageView movie_list_down_q2 = (ImageView) v.findViewById(R.id.iv_movie_list_down_q2);
        movie_list_down_q1.setTag(position);
        movie_list_down_q2.setTag(position);
        ImageButton movie_list_remove = (ImageButton) v.findViewById(R.id.ibtn_movie_lilst_remove);
        LinearLayout ll_top_q_parent = (LinearLayout)v.findViewById(R.id.ll_top_q_parent);
        View iv_ibtn_movie_list_play = v.findViewById(R.id.ibtn_movie_list_play);
        iv_ibtn_movie_list_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isdownloading()) {
                    String filePath = "";
                    for (String key : mHasMovieList.keySet()) {
                        // This match uses the full title, including any "vr" prefix. If no key
                        // contains it, an empty path is still passed on.
                        if (key.contains(movieInfo.get(position).getTitle())) {
                            Log.e("MovieList", "Path? : " + mHasMovieList.get(key));
                            filePath = mHasMovieList.get(key);
                            break;
                        }
                    }
                    // The dialog is dismissed before the path is handed over.
                    mActivity.dismissMovieListDialog();
                    mActivity.setMovieFilePath(filePath);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.video_downloading), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The tag carries the file path from the search above, and removeMovie reads it back from
        // the tag.
        movie_list_remove.setTag(mHasMovieList.get(filepath));
        movie_list_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isdownloading()) {
                    mActivity.removeMovie((String) v.getTag());
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.video_downloading), Toast.LENGTH_SHORT).show();
                }
            }
        });
        movie_list_down_q1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one download runs at a time. The first tap records its row, shows that
                // row's progress panel and starts a "low" download; later taps only show the
                // toast.
                if(mSelectPosition == -1) {
                    // The tag is the Integer position set on this view above, so it unboxes to the
                    // row being tapped.
                    int selectedPosition = (int) v.getTag();
                    mSelectPosition = selectedPosition;
                    mPregressParent.get(selectedPosition).setVisibility(View.VISIBLE);
                    mMovieChoice_Parent.get(selectedPosition).setVisibility(View.INVISIBLE);
                    mActivity.startSelectMovieDownLoad("low", movieInfo.get(position));
                }else{
                    Toast.makeText(mActivity, mActivity.getString(R.string.video_downloading), Toast.LENGTH_SHORT).show();
                }
            }
        });
        movie_list_down_q2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectPosition == -1) {
                    int selectedPosition = (int) v.getTag();
                    mSelectPosition = selectedPosition;
                    mPregressParent.get(selectedPosition).setVisibility(View.VISIBLE);
                    mMovieChoice_Parent.get(selectedPosition).setVisibility(View.INVISIBLE);
                    // In type 2 this is the only download button and it fetches "low"; otherwise
                    // it fetches "middle".
                    mActivity.startSelectMovieDownLoad((mShowingMovieType == 2) ? "low" : "middle", movieInfo.get(position));
                } else{
                    Toast.makeText(mActivity, mActivity.getString(R.string.video_downloading), Toast.LENGTH_SHORT).show();
                }
            }
        });

        movie_list_thumnail.setImageBitmap(movieInfo.get(position).getImage());
        movie_list_tile.setText(title_from_movieinfo);
        movie_list_tile.setSelected(true);
        movie_list_tile.setSingleLine();
        movie_list_running_time.setText(getDurationString(movieInfo.get(position).getPlayTime()));

        if(mShowingMovieType == 2){
            ll_top_q_parent.setVisibility(View.INVISIBLE);
            // File volumes are byte counts held as strings and divided down with integer division;
            // for example, "157286400" becomes 150, shown as "150MB". A value that is not numeric
            // makes parseLong throw.
            movie_list_q2.setText((Long.parseLong(movieInfo.get(position).getFileVolume2k())/1024/1024) + "MB");
        }
        else{
            ll_top_q_parent.setVisibility(View.VISIBLE);
            movie_list_q1.setText(movieInfo.get(position).getLow_q() + " " + Long.parseLong(movieInfo.get(position).getFileVolume()) / 1024 / 1024 + "MB");
            movie_list_q2.setText(movieInfo.get(position).getHigh_q() + " " + Long.parseLong(movieInfo.get(position).getFileVolume2k()) / 1024 / 1024 + "MB");
        }
        v.setTag(movieInfo.get(position));
        return v;
    }
    /**
     * size is a percentage, shown as, for example, "42%". This needs mSelectPosition to be a row
     * that has been bound, because at -1 the maps have no entry and get returns null.
     */
    public void setProgress(int size) {
        mPregressBarMap.get(mSelectPosition).setProgress(size);
        mPregressBarMap.get(mSelectPosition).postInvalidate();
        mDownPercentage.get(mSelectPosition).setText(size + "%");
    }
    /**
     * Minutes and seconds come from the part of the time under one hour; for example, 125 seconds
     * gives "02:05".
     */
    private String getDurationString(int seconds) {
        int hours = seconds / 3600;
        int minutes = ((seconds % 3600) / 60);
        seconds = seconds % 60;
        return twoDigitString(minutes) + ":" + twoDigitString(seconds);
    }
    /**
     * Pads values 0 to 9 with a leading zero (7 becomes "07"); values of 10 or more are returned
     * as they are.
     */
    private String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }
    /**
     * Takes effect on the next getView; the adapter does not notify itself, so rows already shown
     * keep their old layout.
     */
    public void changeMovieType(int what){
        mShowingMovieType = what;
    }
    public boolean isdownloading() {
        return mSelectPosition != -1;
    }
    /**
     * Lifts the download lock. Rows already shown keep the progress panel until getView rebuilds
     * them.
     */
    public void refreshPosition() {
        mSelectPosition = -1;
    }

}
