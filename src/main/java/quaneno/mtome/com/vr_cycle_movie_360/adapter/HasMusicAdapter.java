/*
 * Lists the tracks passed to refreshAdapter, one row each, with name, artist, play time as m:ss
 * and an RPM figure. Rows let the user play or stop a track, pick it through musicSelect, or
 * long-press to ask MusicActivity to confirm removal. Play state lives in two places.
 * playingMusicPosition decides which row gets the stop icon when rows are rebuilt. A map from
 * position to the last play button bound there lets turnoffIbtnImage reset every tracked button
 * before a new track starts. Whether a tap starts or stops playback is decided from the tapped
 * button's current image, not from playingMusicPosition.
 */
package quaneno.mtome.com.vr_cycle_movie_360.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.MusicActivity;
import quaneno.mtome.com.vr_cycle_movie_360.data.MusicData;

public class HasMusicAdapter extends BaseAdapter{

    private MusicActivity mMusicActivity;
    private ArrayList<MusicData> mAl_HasMusic = new ArrayList<>();
    /**
     * -1 means no row is playing. playMusicStep sets and clears it, and initPlayingMusicPosition
     * resets it.
     */
    private int playingMusicPosition = -1;
    /**
     * Maps each position to the play button most recently bound there; entries are overwritten but
     * never removed, so after the list shrinks it can still hold buttons for positions no longer
     * shown.
     */
    private Map<Integer, ImageButton> list = new HashMap<Integer, ImageButton>();

    public HasMusicAdapter(MusicActivity activity){
        mMusicActivity = activity;
    }

    @Override
    public int getCount() {
        return mAl_HasMusic.size();
    }

    @Override
    public Object getItem(int position) {
        return mAl_HasMusic.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a fresh row is inflated on every call, so each bind creates
        // new buttons and registers the new play button in the map.
        v = vi.inflate(R.layout.music_info_child, parent, false);

        LinearLayout ll_infos_box = (LinearLayout)v.findViewById(R.id.ll_infos_box);
        final ImageButton ibtn_music_play = (ImageButton)v.findViewById(R.id.ibtn_music_play);
        final ImageButton ibtn_music_down = (ImageButton)v.findViewById(R.id.ibtn_music_down);
        TextView tv_music_name = (TextView)v.findViewById(R.id.tv_music_name);
        TextView tv_music_artist = (TextView)v.findViewById(R.id.tv_music_artist);
        TextView tv_music_play_time = (TextView)v.findViewById(R.id.tv_music_play_time);
        TextView tv_music_rpm = (TextView)v.findViewById(R.id.tv_music_rpm);

        saveMusicIbtns(position, ibtn_music_play);

        ibtn_music_down.setImageResource(R.drawable.music_empty);
        ll_infos_box.setTag(mAl_HasMusic.get(position));
        ibtn_music_play.setTag(mAl_HasMusic.get(position));
        // The down button carries the whole track list rather than one track, so musicSelect
        // receives the list plus this row's position.
        ibtn_music_down.setTag(mAl_HasMusic);


        tv_music_name.setSingleLine();
        tv_music_artist.setSingleLine();
        tv_music_name.setSelected(true);
        tv_music_artist.setSelected(true);

        // getPlayTime is in seconds; for example 185 gives minute 3 and second 5, shown as "3:05"
        // because the seconds are zero-padded and the minutes are not.
        int minute = mAl_HasMusic.get(position).getPlayTime()/60;
        int second = mAl_HasMusic.get(position).getPlayTime()%60;

        String secondText = String.format("%02d", second);
        String playTime = minute + ":" +  secondText;

        tv_music_name.setText(mAl_HasMusic.get(position).getName());
        tv_music_artist.setText(mAl_HasMusic.get(position).getArtist());
        tv_music_play_time.setText(playTime);
        tv_music_rpm.setText(mAl_HasMusic.get(position).getRPM()+ "RPM");



        ll_infos_box.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                //파일 제거 알림창.
                mMusicActivity.musicRemoveConfirm((MusicData)view.getTag());
                return true;
            }
        });

        ll_infos_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMusicStep(ibtn_music_play, position);
            }
        });

        // Only the row recorded as playing is switched to the stop icon; the others keep the image
        // the freshly inflated layout gives them.
        if(position == playingMusicPosition){
            ibtn_music_play.setImageResource(R.drawable.music_stop_btn);
        }

        ibtn_music_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMusicStep(ibtn_music_play, position);
            }
        });

        ibtn_music_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMusicActivity.musicSelect((ArrayList<MusicData>)view.getTag(), position);
            }
        });

        // A number of 0 keeps the music_empty image set above. Numbers 1 to 20 show a numbered
        // image, and any other value also keeps music_empty, because changeNumberImg has no
        // default case.
        if(mAl_HasMusic.get(position).getNumber() != 0){
            changeNumberImg(ibtn_music_down, mAl_HasMusic.get(position).getNumber());
        }

        return v;
    }

    /**
     * Each value from 1 to 20 selects the drawable with the same number; other values leave the
     * image unchanged.
     */
    private void changeNumberImg(ImageButton ibtn_music_down, int number){
        switch (number){
            case 1 :
                ibtn_music_down.setImageResource(R.drawable.music_1);
                break;
            case 2 :
                ibtn_music_down.setImageResource(R.drawable.music_2);
                break;
            case 3 :
                ibtn_music_down.setImageResource(R.drawable.music_3);
                break;
            case 4 :
                ibtn_music_down.setImageResource(R.drawable.music_4);
                break;
            case 5 :
                ibtn_music_down.setImageResource(R.drawable.music_5);
                break;
            case 6 :
                ibtn_music_down.setImageResource(R.drawable.music_6);
                break;
            case 7 :
                ibtn_music_down.setImageResource(R.drawable.music_7);
                break;
            case 8 :
                ibtn_music_down.setImageResource(R.drawable.music_8);
                break;
            case 9 :
                ibtn_music_down.setImageResource(R.drawable.music_9);
                break;
            case 10 :
                ibtn_music_down.setImageResource(R.drawable.music_10);
                break;
            case 11 :
                ibtn_music_down.setImageResource(R.drawable.music_11);
                break;
            case 12 :
                ibtn_music_down.setImageResource(R.drawable.music_12);
                break;
            case 13 :
                ibtn_music_down.setImageResource(R.drawable.music_13);
                break;
            case 14 :
                ibtn_music_down.setImageResource(R.drawable.music_14);
                break;
            case 15 :
                ibtn_music_down.setImageResource(R.drawable.music_15);
                break;
            case 16 :
                ibtn_music_down.setImageResource(R.drawable.music_16);
                break;
            case 17 :
                ibtn_music_down.setImageResource(R.drawable.music_17);
                break;
            case 18 :
                ibtn_music_down.setImageResource(R.drawable.music_18);
                break;
            case 19 :
                ibtn_music_down.setImageResource(R.drawable.music_19);
                break;
            case 20 :
                ibtn_music_down.setImageResource(R.drawable.music_20);
                break;
        }
    }

    /**
     * Both the button's drawable and music_play_btn must be BitmapDrawables, or the casts throw.
     * When their bitmaps are equal the row counts as idle: the track is started by name, every
     * tracked button is reset to play, and this one then shows stop and becomes
     * playingMusicPosition. Any other image counts as playing, so playback stops and the button
     * returns to play.
     */
    private void playMusicStep(ImageButton ibtn_music_play, int what){
        Drawable drawable = mMusicActivity.getResources().getDrawable(R.drawable.music_play_btn);

        if(((BitmapDrawable) ibtn_music_play.getDrawable()).getBitmap().equals(((BitmapDrawable) drawable).getBitmap())){
            mMusicActivity.startMusic(((MusicData)ibtn_music_play.getTag()).getName());
            // The reset runs before this button is switched to stop; in the reverse order the new
            // stop icon would be overwritten at once.
            turnoffIbtnImage();
            ibtn_music_play.setImageResource(R.drawable.music_stop_btn);
            playingMusicPosition = what;

        }else{
            playingMusicPosition = -1;
            mMusicActivity.stopMusic();
            ibtn_music_play.setImageResource(R.drawable.music_play_btn);
        }
    }

    /**
     * Only clears the marker; button images do not change until rows are rebound or
     * turnoffIbtnImage runs.
     */
    public void initPlayingMusicPosition(){
        playingMusicPosition = -1;
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list do
     * not show; playingMusicPosition and the button map are left as they are.
     */
    public void refreshAdapter(ArrayList<MusicData> data){
        mAl_HasMusic.clear();
        mAl_HasMusic.addAll(data);
        notifyDataSetChanged();
    }

    private void saveMusicIbtns(int position, ImageButton ibtn){
        list.put(position, ibtn);
    }

    /**
     * Resets every button held in the map, at any position, to the play icon; playingMusicPosition
     * is not changed here.
     */
    public void turnoffIbtnImage(){
        for(int what: list.keySet()){
            ImageButton ib = list.get(what);
            ib.setImageResource(R.drawable.music_play_btn);
        }
    }
}
