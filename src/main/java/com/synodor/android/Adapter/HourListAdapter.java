/*
 * Lists hour slots from HourListModel. A slot whose status is false is still inflated but is
 * hidden and made non-clickable, so it keeps its place in the list without being shown.
 */
package com.synodor.android.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synodor.android.Model.HourListModel;
import com.synodor.android.R;

import java.util.ArrayList;

public class HourListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Set to -1 at construction and changed only through setSelectedIndex.
     */
    int selectedIndex;
    private LayoutInflater inflater;

    private ArrayList<HourListModel> data;
    public HourListAdapter(Activity activity, ArrayList<HourListModel> data) {
        this.selectedIndex = -1;
        this.activity = activity;
        this.data = data;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedIndex(int ind){
        this.selectedIndex = ind;
    }
    @Override
    public int getCount() {
        if(data!=null){
            return data.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row, so a hidden state never carries over to another
        // position.
        View vi = inflater.inflate(R.layout.hour_list,null);
        String hours = data.get(position).getHour();
        TextView hour = vi.findViewById(R.id.hour);

        hour.setText(hours);
        // INVISIBLE rather than GONE keeps the slot's space, so the visible hours stay at their
        // own positions.
        if(!data.get(position).isStatus()){
            vi.setClickable(false);
            vi.setVisibility(View.INVISIBLE);
        }
        return vi;
    }
}
