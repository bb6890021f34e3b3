/*
 * Fills each call row from CallListModel in three ways: the name directly, the avatar through
 * Glide from the model's URI, and the hour label by a one-time database read at hour/<model hour>,
 * whose result lands in the row after getView has returned. Dates stored as dash-separated text
 * are rebuilt, with the middle part turned into a full month name by formatMonth.
 */
package com.synodor.android.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synodor.android.Model.CallListModel;
import com.synodor.android.Other.CircleTransform;
import com.synodor.android.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists booked calls: buddy name, avatar from the model's URI, a formatted date and an hour label
 * looked up in the database.
 */
public class CallListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ImageView callImage;
    /**
     * Starts at -1 and is changed only through setSelectedIndex.
     */
    int selectedIndex;

    private FirebaseDatabase database;
    private ArrayList<CallListModel> data;
    public CallListAdapter(Activity activity, ArrayList<CallListModel> data) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.call_list,null);
        // The database handle is fetched again for each row and kept in a field shared by all
        // rows.
        database = FirebaseDatabase.getInstance();
        final CallListModel model = data.get(position);

        //Setting image
        callImage = vi.findViewById(R.id.callImage);

        //Date
        String date[] = model.getDate().split("-");




        TextView buddyName = vi.findViewById(R.id.callName);
        TextView callDate = vi.findViewById(R.id.callDate);
        // txtHour is final so the database callback can set it once the read completes.
        final TextView txtHour = vi.findViewById(R.id.callHour);

        Glide.with(vi.getContext())
                .load(model.getUri())
                .thumbnail(.5f)
                .dontAnimate()
                .bitmapTransform(new CircleTransform(vi.getContext()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(callImage);



        // A single-value read detaches itself after one answer, so rows that are drawn again leave
        // no listener behind; onCancelled does nothing, so a failed read keeps the layout's
        // default hour text.
        database.getReference().child("hour").child(model.getHour()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                txtHour.setText(dataSnapshot.getValue().toString());

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        buddyName.setText(model.getBuddyName());
        // With 12-03-2020 this shows 12, then formatMonth of 03 (March in an English locale), then
        // 2020; a date with fewer than three dash-separated parts makes the indexing throw.
        callDate.setText(date[0]+" "+formatMonth(date[1])+" "+date[2]);
        return vi;
    }

    /**
     * Parses the two-digit month with pattern MM and prints it again with MMMM, the full month
     * name in the default locale, so 03 becomes March; text that fails to parse is logged and the
     * fixed fallback string is returned.
     */
    private String formatMonth(String month){
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM");
        try {
            Date date = sdf.parse(month);
            return sdf2.format(date);
        }catch (ParseException e){
            e.printStackTrace();
        }

        return "salah";
    }
}
