/*
 * Shows the course units from the local database as a grid with a header row, and routes taps to
 * search, quiz and topic screens. onCreate wires the search button and the two header links. Each
 * of these opens its screen only when InternetConnection reports a connection and otherwise shows
 * an offline dialog. It then loads the chapter maps and hands them to ChapterAdapter. Each grid
 * cell shows the chapter name and an image chosen by position. Tapping a cell opens TopicActivity
 * with the chapter id, name and a 1-based unit number, but only when the database already holds
 * topics.
 */
package com.dalnovo.free_automobileengineering.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalnovo.free_automobileengineering.R;
import com.dalnovo.free_automobileengineering.db.DataBaseHelper;
import com.dalnovo.free_automobileengineering.services.MyApplication;
import com.dalnovo.free_automobileengineering.utilities.InternetConnection;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;

public class SubjectActivity extends AppCompatActivity {
    /**
     * Grid that supports a header view; the inflated grid_header layout becomes its first row.
     */
    GridViewWithHeaderAndFooter listView;
    ChapterAdapter chapterAdapter;
    DataBaseHelper db;
    TextView MostSearch, Test;
    Tracker mTracker;

    /**
     * Rows of chapter data keyed by offineChapterName and offineChapterId, shared with
     * ChapterAdapter.
     */
    ArrayList<HashMap<String, String>> chapterDataList = null;

    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);

        listView = (GridViewWithHeaderAndFooter) findViewById(R.id.subject_list);
        // The header is inflated without a parent and attached to the grid later, before the
        // adapter is set.
        View view = LayoutInflater.from(this).inflate(R.layout.grid_header, null, false);

        MostSearch = (TextView) view.findViewById(R.id.most_search);
        Test = (TextView) view.findViewById(R.id.test);

        //Analytics
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getResources().getString(R.string.app_name) + ": " + "Subject Activity ");
        //Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        pDialog = new ProgressDialog(this);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("search Bar(Subject Activity)")
                        .build());
                // Search needs a connection; offline, the user gets a dialog instead of the search
                // screen.
                if (InternetConnection.checkConnection(SubjectActivity.this)) {
                    Intent intent = new Intent(SubjectActivity.this, SearchActivity.class);
                    startActivity(intent);
                } else
                    showDialog(SubjectActivity.this, "You are offline", "It seems that you are offline");
            }
        });

        MostSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Most Search topics")
                        .build());
                // Opens the same SearchActivity as the floating button; only the analytics action
                // label differs.
                if (InternetConnection.checkConnection(SubjectActivity.this)) {
                    Intent intent = new Intent(SubjectActivity.this, SearchActivity.class);
                    startActivity(intent);
                } else
                    showDialog(SubjectActivity.this, "You are offline", "It seems that you are offline");
            }
        });

        Test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Take Test")
                        .build());
                // The quiz also needs a connection and falls back to the same offline dialog.
                if (InternetConnection.checkConnection(SubjectActivity.this)) {
                    Intent intent = new Intent(SubjectActivity.this, QuizActivity.class);
                    startActivity(intent);
                } else
                    showDialog(SubjectActivity.this, "You are offline", "It seems that you are offline");
            }
        });


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            getSupportActionBar().setSubtitle("Unit List");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Starts as an empty list so that, if the query below throws, the adapter still gets a
        // list and shows no units.
        chapterDataList = new ArrayList<HashMap<String, String>>();

        db = new DataBaseHelper(this);

        try {
            // A CursorIndexOutOfBoundsException from the query is printed and swallowed, leaving
            // the empty list from above in place.
            chapterDataList = db.getAllOffChapter(this);
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // The header is added before setAdapter so it exists when the grid first lays out its
        // rows.
        listView.addHeaderView(view);
        listView.setVisibility(View.VISIBLE);

        // The adapter keeps a reference to this same list, so later changes to it show after
        // notifyDataSetChanged.
        chapterAdapter = new ChapterAdapter(this, chapterDataList);
        listView.setAdapter(chapterAdapter);
        chapterAdapter.notifyDataSetChanged();
    }

    /**
     * Binds one grid cell per chapter map. The chapter name comes from offineChapterName and the
     * image from imageId by position, and each cell gets its own click handler that opens the
     * unit's topics.
     */
    public class ChapterAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater = null;
        private ArrayList<HashMap<String, String>> chapterData;
        HashMap<String, String> topicListMap;
        /**
         * Cell images indexed by grid position: position 0 uses unit6, 1 uses unit7 and 4 uses
         * unit5.
         */
        int imageId[] = {R.drawable.unit6, R.drawable.unit7, R.drawable.unit3, R.drawable.unit9, R.drawable.unit5};


        public ChapterAdapter(Context mContext, ArrayList<HashMap<String, String>> chapterData) {
            // Constructor
            this.mContext = mContext;
            this.chapterData = chapterData;
            inflater = (LayoutInflater) SubjectActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One cell per chapter map; the header row is not part of this count.
            return chapterData.size();
        }

        /**
         * Returns the position, not the chapter map. Callers read chapterData directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they stay stable only while the list order does not change.
            return position;
        }

        class UserHolder {

            TextView headingText;
            LinearLayout ll;
            ImageView UnitImage;

        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public View getView(final int position, View convertView, ViewGroup parent) {
            UserHolder holder = null;
            // A new row_item view is inflated only when the grid has no recycled view to reuse;
            // the tag stores the lookup holder for recycled views.
            if (convertView == null) {
                holder = new UserHolder();
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.row_item, null);

                holder.headingText = (TextView) convertView.findViewById(R.id.grid_text);
                holder.UnitImage = (ImageView) convertView.findViewById(R.id.grid_image);

                convertView.setTag(holder);
            } else {
                holder = (UserHolder) convertView.getTag();
            }
            // The views that are filled in are looked up again on every call by the ll, unit and
            // unit_image ids, so a recycled row is always rebound to this position's data.
            UserHolder v = new UserHolder();
            v.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            v.headingText = (TextView) convertView.findViewById(R.id.unit);
            v.UnitImage = (ImageView) convertView.findViewById(R.id.unit_image);

            v.headingText.setText(chapterData.get(position).get("offineChapterName"));
            // Glide loads the drawable for this position into the cell's image, which also
            // replaces whatever a recycled cell showed.
            Glide.with(mContext)
                    .load(imageId[position])
                    .into(v.UnitImage);


            // The click handler is set on each bind, so a recycled cell always points at the
            // position captured in this call.
            v.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction(chapterData.get(position).get("offineChapterName") + " clicked (Subject Activity)")
                            .build());
                    // Opens the topic list only when the database already holds topics; otherwise
                    // the user is asked to connect so the topics can be fetched.
                    if (db.TopicCount() > 0) {
                        Intent intent = new Intent(SubjectActivity.this, TopicActivity.class);
                        intent.putExtra("subid", chapterData.get(position).get("offineChapterId"));
                        intent.putExtra("topic_name", chapterData.get(position).get("offineChapterName"));
                        // The unit number is 1-based for display, e.g. position 0 is sent as "1".
                        intent.putExtra("unitno", String.valueOf(position + 1));
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Connect to the Internet", Toast.LENGTH_LONG).show();
                    }
                }
            });
            return convertView;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, including the toolbar's up button, closes this screen and returns to the
        // previous one.
        finish();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a simple alert with the given title and message and a single ok button that only
     * dismisses it.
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
}
