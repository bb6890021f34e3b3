/*
 * Shows buddies as rows with name, detail, rating and a round avatar. The text fields are filled
 * at once from BuddyListModel. The avatar is fetched asynchronously from cloud storage, under
 * images/ plus the buddy id, and drawn by Glide when its download URL arrives, so a row can appear
 * before its picture does.
 */
package com.synodor.android.Adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synodor.android.Model.BuddyListModel;
import com.synodor.android.Other.CircleTransform;
import com.synodor.android.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;

public class BuddyListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<BuddyListModel> data;
    /**
     * These storage handles are set again on every getView call and shared by all rows; each row
     * only uses them to start its own download.
     */
    private FirebaseStorage firebaseStorage;
    private StorageReference storageReference;

    public BuddyListAdapter(Activity activity, ArrayList<BuddyListModel> data){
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // vi and buddyImage are final because the success callback runs later and must still reach
        // this row's views.
        final View vi = inflater.inflate(R.layout.buddy_list,null);
        final BuddyListModel buddies = data.get(position);
        firebaseStorage = FirebaseStorage.getInstance();
        storageReference = firebaseStorage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com/");
        TextView buddyName = vi.findViewById(R.id.buddyName);
        TextView buddyDetail = vi.findViewById(R.id.buddyDetail);
        TextView buddyRate = vi.findViewById(R.id.buddyRate);
        RelativeLayout rateLayout = vi.findViewById(R.id.rateLayout);
        final ImageView buddyImage = vi.findViewById(R.id.buddyImage);
        // If the URL lookup fails, the callback does nothing and the row keeps whatever image the
        // layout defines.
        storageReference.child("images/"+ buddies.getIdBuddy()).getDownloadUrl()
            .addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    // Glide is given the application context; it shows a half-size thumbnail
                    // first, crops the image into a circle, and caches both the source and the
                    // transformed result on disk.
                    Glide.with(activity.getApplicationContext())
                            .load(uri)
                            .thumbnail(.5f)
                            .dontAnimate()
                            .bitmapTransform(new CircleTransform(vi.getContext()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(buddyImage);
                }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
        buddyName.setText(buddies.getBuddyName());
        buddyDetail.setText(buddies.getBuddyDetail());
        buddyRate.setText(String.valueOf(buddies.getRate()));
        // The rating block is made visible only for a non-empty rate; an empty rate leaves the
        // layout's own visibility in place.
        if(!buddies.getRate().equals("")){
            rateLayout.setVisibility(View.VISIBLE);
        }
        return vi;
    }
}
