/*
 * Adapts a list of MovieInfo to rows of movie_info_child, each shown with the downloaded-movie
 * layout: thumbnail, title, running time and a play button. The list is held by reference, so the
 * count and items follow whatever the caller puts in it. Tapping play closes the activity's movie
 * list dialog and then passes that movie's file path to the activity.
 */
package quaneno.mtome.com.vr_cycle_movie_360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.data.MovieInfo;

/**
 * Lists the user's own videos in the movie folder. Its play button plays one, as the play button
 * of a downloaded movie does.
 */
public class UserMovieListAdapter extends BaseAdapter {

    private ExerciseActivity mActivity;
    /**
     * The caller's list, which it clears and refills in place before notifying.
     */
    private ArrayList<MovieInfo> movieInfo;

    public UserMovieListAdapter(ExerciseActivity activity, DataApplication appData, ArrayList<MovieInfo> movieInfo) {
        mActivity = activity;
        this.movieInfo = movieInfo;
    }

    @Override
    public int getCount() {
        return movieInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return movieInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no listener or
        // visibility from an earlier row can carry over.
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.movie_info_child, parent, false);
        final MovieInfo info = movieInfo.get(position);

        // The second info block is the one downloaded movies show; the first is hidden but keeps
        // its space, and the remove button is gone entirely because these files are the user's
        // own.
        v.findViewById(R.id.ll_movie_list_info_1).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.ll_movie_list_info_2).setVisibility(View.VISIBLE);
        v.findViewById(R.id.ibtn_movie_lilst_remove).setVisibility(View.GONE);
        ((ImageView) v.findViewById(R.id.iv_movie_list_thumnail)).setImageBitmap(info.getImage());
        TextView title = (TextView) v.findViewById(R.id.tv_movie_list_tile);
        title.setText(info.getTitle());
        title.setSingleLine();
        // Single line plus the selected state lets a marquee set on the view run. The running time
        // below shows minutes and seconds within the hour: 3725 s gives 3725 % 3600 / 60 = 2 and
        // 3725 % 60 = 5, so "02:05".
        title.setSelected(true);
        ((TextView) v.findViewById(R.id.tv_movie_list_running_time)).setText(
                String.format("%02d:%02d", info.getPlayTime() % 3600 / 60, info.getPlayTime() % 60));

        v.findViewById(R.id.ibtn_movie_list_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the path is handed over, so playback starts with
                // the list already closed.
                mActivity.dismissMovieListDialog();
                mActivity.setMovieFilePath(info.getFilePathString());
            }
        });
        return v;
    }
}
