/*
 * Shows a grid of topic pictures. Each position's topic string is compared against eight fixed
 * names, and the name it matches picks the drawable shown in the cell's image; the topic text
 * itself is never displayed.
 */
package com.synodor.android.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synodor.android.R;

import java.util.ArrayList;

public class GridListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Topic names; a null list gives an empty grid through getCount.
     */
    private ArrayList<String> topic;

    /**
     * The list is kept by reference, so its order sets the order of the grid.
     */
    public GridListAdapter(Activity activity, ArrayList<String> topic){
        this.activity = activity;
        this.topic = topic;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if(topic!=null){
            return topic.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return topic.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated for each position, so no image from an earlier position lingers.
        View vi = inflater.inflate(R.layout.grid_topic_list,null);
        ImageView topicImage = vi.findViewById(R.id.grid_item_image);

            // Matching is exact and case-sensitive; a topic outside the eight names, such as
            // books, leaves the image that the grid_topic_list layout sets.
            if(topic.get(position).equals("Books")){
                topicImage.setImageResource(R.drawable.topic1);
            }else if(topic.get(position).equals("Food")){
                topicImage.setImageResource(R.drawable.topic2);
            }else if(topic.get(position).equals("Game")){
                topicImage.setImageResource(R.drawable.topic3);
            }else if(topic.get(position).equals("Learn English")){
                topicImage.setImageResource(R.drawable.topic4);
            }else if(topic.get(position).equals("Movies")){
                topicImage.setImageResource(R.drawable.topic5);
            }else if(topic.get(position).equals("Music")){
                topicImage.setImageResource(R.drawable.topic6);
            }else if(topic.get(position).equals("Politics")){
                topicImage.setImageResource(R.drawable.topic7);
            }else if(topic.get(position).equals("Random")){
                topicImage.setImageResource(R.drawable.topic8);
            }

        return vi;
    }
}
