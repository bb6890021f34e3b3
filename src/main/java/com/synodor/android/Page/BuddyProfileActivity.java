/*
 * Shows one buddy's profile from the Buddy passed as the BUDDY_DATA serializable extra and leads
 * on to booking. onCreate fills the name and detail text at once and asks storage for the download
 * URL of images/<id>. On success it loads that URL into the image view and enables the schedule
 * button. The button starts BuddyBookActivity with the same Buddy and the image URL as a string,
 * so it depends on the URL callback having run first.
 */
package com.synodor.android.Page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synodor.android.Database.Buddy;
import com.synodor.android.Other.CircleTransform;
import com.synodor.android.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class BuddyProfileActivity extends AppCompatActivity {
    private ImageView buddyProfile;
    private TextView txtName, txtDetail;
    private Button btnCheckSchedule;
    private TextView txtGender,txtBirthDate, txtEducation;

    private FirebaseStorage firebaseStorage;
    private StorageReference storageReference;

    private Buddy buddy;
    private Uri buddyImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddy_profile);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle("Buddy Profile");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The starting intent must carry this extra, since buddy is used right away for the image
        // path and the text fields.
        buddy = (Buddy)getIntent().getSerializableExtra("BUDDY_DATA");

        firebaseStorage = FirebaseStorage.getInstance();
        storageReference = firebaseStorage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com/");

        buddyProfile = findViewById(R.id.profileImage);
        btnCheckSchedule = findViewById(R.id.buttonCheckSchedule);
        txtName = findViewById(R.id.name);
        txtDetail = findViewById(R.id.detail);

        storageReference.child("images/" + buddy.getId()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // Kept for the schedule button, which passes it on to the booking screen.
                buddyImage = uri;

                // Loading through the application context ties the request to the app rather than
                // this activity; thumbnail(0.5f) shows a half-resolution version first while the
                // full image loads.
                Glide.with(getApplicationContext())
                        .load(uri)
                        .thumbnail(0.5f)
                        .dontAnimate()
                        .bitmapTransform(new CircleTransform(getApplicationContext()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(buddyProfile);

                // The click handler calls buddyImage.toString(), and buddyImage is set only in
                // this callback, so the button is enabled here together with it.
                btnCheckSchedule.setEnabled(true);
                btnCheckSchedule.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {

            }
        });

        txtName.setText(buddy.getName());
        txtDetail.setText(buddy.getDetail());

        btnCheckSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent book = new Intent(BuddyProfileActivity.this, BuddyBookActivity.class);
                book.putExtra("BUDDY_DATA", buddy);
                // Passed as a String, so the booking screen reads BUDDY_IMAGE as text and parses
                // it again if it needs a Uri.
                book.putExtra("BUDDY_IMAGE", buddyImage.toString());
                startActivity(book);
            }
        });
    }
}
