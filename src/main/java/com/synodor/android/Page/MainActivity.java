/*
 * Shows the toolbar with a menu and hosts the topic and buddy fragments; menu items open other
 * screens with plain intents.
 */
package com.synodor.android.Page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.synodor.android.Fragment.BuddyFragment;
import com.synodor.android.Fragment.TopicFragment;
import com.synodor.android.R;

/**
 * Start screen: the topic grid and the buddy list, with a menu to the coins, schedule, history and
 * about screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and adding again would put a second copy in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.topicContainer, new TopicFragment())
                    .add(R.id.buddyContainer, new BuddyFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for any item other than the four known ids, which then goes to the default
        // handling and returns its result.
        Class<?> page = null;
        if (item.getItemId() == R.id.menuCoin) {
            page = CoinActivity.class;
        } else if (item.getItemId() == R.id.menuSchedule) {
            page = BuddyCallActivity.class;
        } else if (item.getItemId() == R.id.menuHistory) {
            page = HistoryActivity.class;
        } else if (item.getItemId() == R.id.menuAbout) {
            page = AboutUsActivity.class;
        }
        if (page == null) {
            return super.onOptionsItemSelected(item);
        }
        // The intent carries no extras; returning true below marks the item as handled once the
        // screen is opened.
        startActivity(new Intent(this, page));
        return true;
    }
}
