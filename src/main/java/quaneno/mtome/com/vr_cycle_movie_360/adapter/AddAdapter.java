/*
 * Backs a list of BLE devices, each a name and uuid pair, shown in a picker inside
 * ExerciseActivity. add appends an entry unless its uuid is already listed, clear empties the
 * list, and both refresh the ListView. Tapping a row's connect button first dismisses the BLE
 * dialog, then stops the scan through the application's BLE manager. It then asks the activity to
 * fetch data for that row's name and uuid.
 */
package quaneno.mtome.com.vr_cycle_movie_360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import quaneno.mtome.com.vr_cycle_movie_360.R;
import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.data.AddData;

public class AddAdapter extends BaseAdapter{

    /**
     * Shared by all getView calls; it only holds the holder of the row most recently bound, never
     * per-row state.
     */
    CustomHolder holder = null;
    private DataApplication mAppData;
    private ExerciseActivity mMainActivity;
    private ArrayList<AddData> mAl_AddList;

    public AddAdapter(DataApplication appData, ExerciseActivity mainActivity){
        mAppData = appData;
        mMainActivity = mainActivity;
        mAl_AddList = new ArrayList<>();
        // The list is still empty here, so this notification reports no rows.
        notifyDataSetChanged();
    }

    private class CustomHolder {
        TextView m_Name;
        TextView m_Uuid;
        ImageButton m_Connect;
    }

    @Override
    public int getCount() {
        return mAl_AddList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAl_AddList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift once the list is cleared and refilled.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        Context context = parent.getContext();
        // Only a newly inflated row looks up its child views. A recycled row reuses the holder
        // stored in its tag.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.listview_add_item, parent, false);

            holder = new CustomHolder();
            holder.m_Name = (TextView) v.findViewById(R.id.device_name) ;
            holder.m_Uuid = (TextView) v.findViewById(R.id.uuid) ;
            holder.m_Connect = (ImageButton) v.findViewById(R.id.connect);

            v.setTag(holder);
        }
        else {
            holder = (CustomHolder) v.getTag();
        }
        holder.m_Name.setText(mAl_AddList.get(position).name);
        holder.m_Uuid.setText(mAl_AddList.get(position).uuid);


        // The listener is replaced on every bind, so a recycled row acts on the device now at its
        // position rather than the one it showed before.
        holder.m_Connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.showBLEDialogDismissEvent();
                mAppData.getBLEManager().scanLeDevice(false);
                mMainActivity.getAccDataFromServer(mAl_AddList.get(position).name, mAl_AddList.get(position).uuid);
            }
        });
        return v;
    }

    public void add(String name, String uuid) {
        // Duplicates are detected by uuid alone: a later add with the same uuid but a different
        // name is ignored, so the first name is kept.
        for(int i = 0 ; i<mAl_AddList.size(); i++) {
            if(mAl_AddList.get(i).uuid.equals(uuid)) {
                return;
            }
        }
        mAl_AddList.add(new AddData(name, uuid));
        notifyDataSetChanged();
    }

    public void clear(){
        mAl_AddList.clear();
        notifyDataSetChanged();
    }
}
