/*
 * Shows a list of bookings, each row pairing a user name with an hour label taken straight from
 * its BookingListModel; the list passed in is kept by reference, so changes the caller makes to it
 * appear on the next redraw.
 */
package com.synodor.android.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synodor.android.Model.BookingListModel;
import com.synodor.android.R;

import java.util.ArrayList;

public class BookingListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<BookingListModel> data;

    public BookingListAdapter(Activity activity, ArrayList<BookingListModel> data){
        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the hosting view shows no rows instead of failing on
        // size().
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row from booking_list and fills it, so nothing carries over
        // between positions.
        View vi = inflater.inflate(R.layout.booking_list,null);
        BookingListModel booking = data.get(position);
        TextView userName = vi.findViewById(R.id.bookingName);
        TextView hour = vi.findViewById(R.id.bookingHour);
        userName.setText(booking.getUserName());
        hour.setText(booking.getHour());
        return vi;

    }
}
