/*
 * Lists past calls. The date and hour come from HistoryListModel, while the buddy name is looked
 * up in the database at register/buddy/<buddy id>/name and written into the row when that read
 * returns. Dates are rebuilt from dash-separated text, with the month part spelled out by
 * formatMonth.
 */
package com.synodor.android.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synodor.android.Model.HistoryListModel;
import com.synodor.android.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Fetched again on every getView call and shared across rows.
     */
    private FirebaseDatabase database;
    private ArrayList<HistoryListModel> data;

    public HistoryListAdapter(Activity activity, ArrayList<HistoryListModel> data){
        this.activity = activity;
        this.data = data;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        View vi = inflater.inflate(R.layout.history_list,null);
        HistoryListModel model = data.get(position);
        database = FirebaseDatabase.getInstance();
        // Final so the database callback, which runs after getView returns, can still set this
        // row's name.
        final TextView txtBuddyName = vi.findViewById(R.id.buddyName);
        TextView date = vi.findViewById(R.id.historyDate);
        TextView hour = vi.findViewById(R.id.historyHour);

        // The name is read once per row, so drawing rows again leaves no listener behind.
        database.getReference().child("register").child("buddy").child(model.getIdBuddy()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                txtBuddyName.setText(dataSnapshot.child("name").getValue().toString());
            }

            // A cancelled read is ignored, so the name keeps the layout's default text.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // The stored date needs at least three dash-separated parts; with 05-11-2019 the row reads
        // 05, then the month name for 11 (November in an English locale), then 2019.
        String convDate[] = model.getDate().split("-");
        date.setText(convDate[0]+" "+formatMonth(convDate[1])+" "+convDate[2]);
        hour.setText(model.getHour());
        return vi;
    }

    /**
     * Parses the month text with MM and prints it with MMMM in the default locale; on a
     * ParseException it logs the trace and returns the fixed fallback string instead of a month
     * name.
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
