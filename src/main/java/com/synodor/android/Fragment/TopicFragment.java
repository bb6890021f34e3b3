/*
 * Shows a fixed grid of eight topic names and, on a tap, opens the buddy recommendation screen
 * with the chosen topic. The topics live in arrListTopic, which both the grid adapter and the
 * click handler use, so a tapped position reads back the string at that index.
 */
package com.synodor.android.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.synodor.android.Adapter.GridListAdapter;
import com.synodor.android.Page.RecommendBuddyActivity;
import com.synodor.android.R;

import java.util.ArrayList;

public class TopicFragment extends Fragment {

    private GridView gridView;

    private ArrayList<String> arrListTopic;
    private GridListAdapter adapterGrid;

    public TopicFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.topic_fragment, container, false);

        gridView = v.findViewById(R.id.gridTopicView);

        arrListTopic = new ArrayList<String>();

        adapterGrid = new GridListAdapter(getActivity(), arrListTopic);

        // This order fixes the index of each topic for the click handler; the list is filled
        // before the adapter is attached to the grid.
        arrListTopic.add("Books");
        arrListTopic.add("Food");
        arrListTopic.add("Game");
        arrListTopic.add("Learn English");
        arrListTopic.add("Movies");
        arrListTopic.add("Music");
        arrListTopic.add("Politics");
        arrListTopic.add("Random");

        gridView.setAdapter(adapterGrid);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent(getActivity(), RecommendBuddyActivity.class);
                String topic = arrListTopic.get(position);
                // Passed as a plain string under the key "TOPIC_DATA".
                mIntent.putExtra("TOPIC_DATA", topic.toString());
                startActivity(mIntent);
            }
        });

        return v;
    }
}
