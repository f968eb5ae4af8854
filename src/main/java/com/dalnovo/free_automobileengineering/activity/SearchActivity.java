/*
 * Live topic search: each edit of the text box reruns a LIKE query through
 * DataBaseHelper.searchTopics and replaces the list adapter with the new rows. The results field
 * holds the list currently shown, and the click listener reads the tapped row's id and name from
 * it, so results and the adapter are always replaced together in showResults. A tap logs an
 * analytics event and starts TopicDetail with the topic's id and name under the "job_id" and
 * "job_name" extras that TopicDetail reads.
 */
package com.dalnovo.free_automobileengineering.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalnovo.free_automobileengineering.R;
import com.dalnovo.free_automobileengineering.db.DataBaseHelper;
import com.dalnovo.free_automobileengineering.services.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds stored topics whose names contain the typed text; a result opens TopicDetail.
 */
public class SearchActivity extends AppCompatActivity {

    ListView resultList;
    /**
     * One helper serves the whole screen, and each search asks it for a readable database.
     */
    DataBaseHelper db;
    Tracker mTracker;
    /**
     * This is the same list object the adapter shows, so a list position indexes it directly.
     */
    ArrayList<HashMap<String, String>> results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //Analytics
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getResources().getString(R.string.app_name) + ": " + "Search Activity ");
        //Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Search");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        db = new DataBaseHelper(this);
        resultList = (ListView) findViewById(R.id.search_list);
        EditText searchText = (EditText) findViewById(R.id.search_text);
        // An empty text matches every topic, so the screen opens with the full list; JobsTest
        // expects 20 rows.
        showResults("");

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs a fresh query on every keystroke, on the main thread.
                showResults(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These map keys, spelling included, must match the keys DataBaseHelper passes to
                // query for topics.
                String topicName = results.get(position).get("offineTopicName");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction(topicName + " clicked (Search Activity)")
                        .build());
                Intent intent = new Intent(SearchActivity.this, TopicDetail.class);
                // The id stays a string, as the cursor returned it.
                intent.putExtra("job_id", results.get(position).get("offineTopicId"));
                intent.putExtra("job_name", topicName);
                startActivity(intent);
            }
        });
    }

    private void showResults(String text) {
        results = db.searchTopics(text);
        // A new adapter is built on each call instead of updating the old one. Only the name key
        // is bound to the row's single text view.
        resultList.setAdapter(new SimpleAdapter(this, results, android.R.layout.simple_list_item_1,
                new String[]{"offineTopicName"}, new int[]{android.R.id.text1}));
    }

    /**
     * Any menu item, including home/up, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
