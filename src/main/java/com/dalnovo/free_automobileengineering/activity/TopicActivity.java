/*
 * Lists the topics of one unit from the local database and opens a tapped topic either online or
 * from a downloaded PDF. onCreate reads the unit id, name and number from the intent. When the
 * database holds topics, it loads this unit's topics into TopicAdapter; otherwise it shows a toast
 * and leaves the list empty. Online, a tap sends an analytics event, records the topic in history
 * through a second DataBaseHelper and opens TopicDetail. Offline, it opens PdfViewer if a matching
 * PDF exists in app storage, or explains that the topic must be downloaded first.
 */
package com.dalnovo.free_automobileengineering.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.dalnovo.free_automobileengineering.R;
import com.dalnovo.free_automobileengineering.db.DataBaseHelper;
import com.dalnovo.free_automobileengineering.services.MyApplication;
import com.dalnovo.free_automobileengineering.utilities.InternetConnection;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TopicActivity extends AppCompatActivity {

    TopicAdapter topicAdapter;
    ListView topicList;
    TextView unitHeading;
    Tracker mTracker;


    /**
     * Used for topic reads; topic_history_db below is a separate helper used only to write history
     * entries.
     */
    private DataBaseHelper db;
    String topicName, UnitNo;
    String unit_id;
    ArrayList<HashMap<String, String>> topicDataList = null;
    private DataBaseHelper topic_history_db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        db = new DataBaseHelper(this);
        topicList = (ListView) findViewById(R.id.notes_list);

        Intent intent = getIntent();
        // subid carries the chapter id as a String and must be numeric, since it is parsed to int
        // before querying topics.
        unit_id = intent.getStringExtra("subid");
        topicName = intent.getStringExtra("topic_name");
        UnitNo = intent.getStringExtra("unitno");

        topic_history_db = new DataBaseHelper(this);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        //Analytics
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getResources().getString(R.string.app_name)
                + ": " + "Topic Activity ");
        //Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        topicDataList = new ArrayList<HashMap<String, String>>();
        if (getSupportActionBar() != null) {
            // The unit number from the launching screen is shown as the title, with the unit name
            // as the subtitle.
            getSupportActionBar().setTitle("Unit : " + UnitNo);
            getSupportActionBar().setSubtitle(topicName);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // With no topics stored at all, the list gets no adapter and only a toast is shown.
        if (db.TopicCount() > 0) {
            try {
                // If the query throws a CursorIndexOutOfBoundsException, the exception is printed
                // and topicDataList stays the empty list created above, so the screen shows no
                // rows.
                topicDataList = db.getAllOffTopics(this, Integer.parseInt(unit_id));
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            topicList.setVisibility(View.VISIBLE);
            topicAdapter = new TopicAdapter(TopicActivity.this, topicDataList);
            topicList.setAdapter(topicAdapter);
            topicAdapter.notifyDataSetChanged();
        } else {

            Toast.makeText(this, "Please connect internet to load chapters first time", Toast.LENGTH_SHORT).show();

        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("search Bar(Topic Activity)")
                        .build());
                // The search screen opens only with a connection; otherwise the offline dialog is
                // shown.
                if (InternetConnection.checkConnection(TopicActivity.this)) {
                    Intent intent = new Intent(TopicActivity.this, SearchActivity.class);
                    startActivity(intent);
                } else
                    showDialog(TopicActivity.this, "You are offline", "It seems that you are offline");            }
        });
    }


    /**
     * Binds each topic map to a card showing a round letter avatar and the name. Each card opens
     * the topic online or from a downloaded PDF, read through the offineTopicId and
     * offineTopicName keys.
     */
    public class TopicAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private ArrayList<HashMap<String, String>> topicData;
        HashMap<String, String> topicListMap;

        public TopicAdapter(Activity topicActivity, ArrayList<HashMap<String, String>> topicData) {
            this.topicData = topicData;
            inflater = (LayoutInflater) TopicActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return topicData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class UserHolder {
            TextView headingText;
            ImageView image;
            CardView topicLayout;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public View getView(final int position, View v, ViewGroup parent) {
            // A new topic_list_row_item view is inflated only when no recycled view is passed in;
            // the child views are looked up again on every call.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) TopicActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.topic_list_row_item, null);
            }
            UserHolder holder = new UserHolder();
            holder.headingText = (TextView) v.findViewById(R.id.topic_list_item);
            ColorGenerator generator = ColorGenerator.MATERIAL;
            // A new random material color is picked on every bind, so a row's avatar color can
            // change when it is rebound while scrolling.
            int color = generator.getRandomColor();
            // The avatar letter is the first character of the topic name, so each name must be
            // non-empty; e.g. "Brakes" gives B.
            String FirstChar = String.valueOf(topicData.get(position).get("offineTopicName").charAt(0));
            TextDrawable drawable = TextDrawable.builder().buildRound(FirstChar, color);
            holder.image = (ImageView) v.findViewById(R.id.image_view);
            holder.image.setImageDrawable(drawable);
            holder.topicLayout = (CardView) v.findViewById(R.id.topic_list_layout);
            topicListMap = topicData.get(position);
            holder.headingText.setText(topicData.get(position).get("offineTopicName"));
            // The card background is reset to white on every bind so a recycled card does not keep
            // another color.
            holder.topicLayout.setBackgroundColor(ContextCompat.getColor(TopicActivity.this, R.color.white));

            holder.topicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Id and name are read from the list when the card is clicked, using the
                    // position captured when the view was bound.
                    String topicId = topicData.get(position).get("offineTopicId");
                    String topicName = topicData.get(position).get("offineTopicName");

                    if (InternetConnection.checkConnection(TopicActivity.this)) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction(topicName + "Clicked(Topic Activity)" )
                                .build());
                        Intent intent = new Intent(TopicActivity.this, TopicDetail.class);
                        intent.putExtra("job_id", topicId);
                        intent.putExtra("job_name", topicName);
                        // The topic id must be numeric; it is parsed before the history insert, so
                        // a history entry is written before TopicDetail opens.
                        int topic_id = Integer.parseInt(topicId);
                        topic_history_db.insertHistory(topicName,topic_id);
                        startActivity(intent);
                    } else {
                        // Offline copies are looked up as the topic name plus .pdf in the app's
                        // private files directory, e.g. topic Brakes maps to Brakes.pdf there.
                        File file = new File(getApplicationContext().getFilesDir(), topicName + ".pdf");
                        if (file.exists()) {
                            Intent intent = new Intent(TopicActivity.this, PdfViewer.class);
                            // Only the bare topic name is passed, without the .pdf extension.
                            intent.putExtra("pdf_name", topicName);
                            startActivity(intent);
                        } else {
                            showDialog(TopicActivity.this, "You are currently offline", "Download the topic when you connect to the internet for offline reading");
                        }
                    }
                }
            });

            return v;
        }
    }


    /**
     * Shows an alert with the given title and message and a single ok button that only dismisses
     * it.
     */
    public void showDialog(Context context, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        AlertDialog alertDialog;

        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setTitle(title);


        alertDialogBuilder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, including the toolbar's up button, closes this screen and returns to the
        // unit list.
        finish();
        return super.onOptionsItemSelected(item);
    }


}
