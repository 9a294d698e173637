package quaneno.mtome.com.vr_cycle_movie_360.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.MusicActivity;
import quaneno.mtome.com.vr_cycle_movie_360.data.MusicData;

/**
 * The download tab's list: server tracks with no file yet. Rows play and stop the preview as on
 * the setting tab, and the row button asks to download the track.
 */
public class MusicAdapter extends HasMusicAdapter {

    private MusicActivity mMusicActivity;

    public MusicAdapter(MusicActivity activity) {
        super(activity);
        mMusicActivity = activity;
    }

    /**
     * Copies the tracks whose name is not among the file names on disk.
     */
    public void refreshAdapter(ArrayList<MusicData> data, ArrayList<String> fileNames) {
        ArrayList<MusicData> notOnDisk = new ArrayList<>();
        for (MusicData musicData : data) {
            if (!fileNames.contains(musicData.getName())) {
                notOnDisk.add(musicData);
            }
        }
        refreshAdapter(notOnDisk);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        final MusicData musicData = (MusicData) getItem(position);

        ImageButton ibtn_music_down = (ImageButton) v.findViewById(R.id.ibtn_music_down);
        ibtn_music_down.setImageResource(R.drawable.btn_down);
        ibtn_music_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMusicActivity.musicDownConfirm(musicData);
            }
        });
        // There is no file to remove yet.
        v.findViewById(R.id.ll_infos_box).setOnLongClickListener(null);
        return v;
    }
}
