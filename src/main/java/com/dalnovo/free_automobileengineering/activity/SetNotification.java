/*
 * Lets the user choose a date and time for a reminder about one topic, stores it in the database
 * and schedules a broadcast to Receiver for that moment. The date and time picker listeners both
 * write into the shared myCalendar and refresh their labels. The save handler reads that calendar
 * and builds a request code from the last stored value plus one. It inserts the row and, only if
 * the insert succeeds, registers a wake-up alarm whose PendingIntent carries the topic extras.
 * Cancel only logs an analytics event and closes the screen.
 */
package com.dalnovo.free_automobileengineering.activity;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalnovo.free_automobileengineering.R;
import com.dalnovo.free_automobileengineering.db.DataBaseHelper;
import com.dalnovo.free_automobileengineering.services.MyApplication;
import com.dalnovo.free_automobileengineering.services.Receiver;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SetNotification extends AppCompatActivity {

    private DataBaseHelper alarmdbhelperdatabase = null;
    private String topic_id;
    private String topic_name;
    /**
     * Request code of the alarm being saved; it is also passed to insert, so the stored row and
     * the PendingIntent share the same number.
     */
    private int count;
    private Button cancel, save;
    private AlarmManager alarmManager = null;
    private TextView tvdate;
    private TextView tvtime, tvtname;
    /**
     * The one calendar both pickers edit, so changing the date keeps the chosen time and the
     * reverse. It starts at the moment the screen opened, and its seconds and milliseconds are
     * never reset, so saving without picking schedules for that opening moment.
     */
    private Calendar myCalendar;

    /**
     * Collects each PendingIntent this screen schedules; it lives only as long as the activity
     * instance.
     */
    ArrayList<PendingIntent> intentArray = new ArrayList<PendingIntent>();
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_notification);


        //Analytics
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getResources().getString(R.string.app_name)
                + ": " + "SetAlarm Activity ");
        //Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        myCalendar = Calendar.getInstance();

        tvdate = (TextView) findViewById(R.id.tvsetdate);
        tvtime = (TextView) findViewById(R.id.tvsettime);
        tvtname = (TextView) findViewById(R.id.topic_name);
        save = (Button) findViewById(R.id.btnsave);
        cancel = (Button) findViewById(R.id.btncancel);

        Bundle bundle = getIntent().getExtras();
        // Both extras are read from the launching intent's bundle, so the bundle must be present;
        // topic_id stays a String here and is parsed to int only on save.
        topic_id = bundle.getString("topic_id");
        topic_name = bundle.getString("topic_name");
        tvtname.setText(topic_name);

        final DatePickerDialog.OnDateSetListener mydate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


                myCalendar.set(Calendar.YEAR, year);
                // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                // without adjustment.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateDateLabel();
            }
        };

        final TimePickerDialog.OnTimeSetListener mytime = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                myCalendar.set(Calendar.MINUTE, minute);

                updateTimeLabel();
            }
        };

        tvdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens on the calendar's current fields, so reopening it shows the
                // last pick or today.
                new DatePickerDialog(SetNotification.this, mydate, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        tvtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The true argument selects a 24-hour picker, which matches the HH:mm label
                // format.
                new TimePickerDialog(SetNotification.this, mytime, myCalendar.get(Calendar.HOUR_OF_DAY),
                        myCalendar.get(Calendar.MINUTE), true).show();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Cancel Alarm (SetAlarm Activity)")
                        .build());
                finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Save Alarm (SetAlarm Activity)")
                        .build());
                // finish() only marks the screen to close. The rest of this handler still runs,
                // including the toasts and, once the row is stored, the scheduling.
                finish();
                long time = myCalendar.getTimeInMillis();

                if (alarmdbhelperdatabase == null)
                    alarmdbhelperdatabase = new DataBaseHelper(getApplicationContext());

                // The number from retrievelast() is cast to int and incremented to get a new
                // request code, e.g. 7 becomes 8.
                count = (int) alarmdbhelperdatabase.retrievelast();
                count++;
                // topic_id must parse as an int here or the handler throws before anything is
                // stored.
                long returncode = alarmdbhelperdatabase.insert(topic_name, time, count, Integer.parseInt(topic_id));

                // A return of -1 counts as a failed insert: a toast is shown and the handler
                // returns before any alarm is scheduled.
                if (returncode != -1) {
                } else {
                    Toast.makeText(SetNotification.this, "Alarm not saved", Toast.LENGTH_LONG).show();
                    return;
                }

                alarmManager = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
                Toast.makeText(SetNotification.this,
                        "Alarm set for " + myCalendar.getTime(), Toast.LENGTH_LONG).show();

                Intent intent = new Intent(getBaseContext(), Receiver.class);
                intent.putExtra("topic_id", topic_id);
                intent.putExtra("topic_name", topic_name);
                intent.putExtra("request_code", count);
                // The request code keeps each reminder's PendingIntent distinct;
                // FLAG_CANCEL_CURRENT replaces a matching earlier one with the same code instead
                // of reusing its extras.
                PendingIntent pintent = PendingIntent.getBroadcast(getBaseContext(), count, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; set() lets the
                // system deliver the alarm inexactly on newer Android versions.
                alarmManager.set(AlarmManager.RTC_WAKEUP, myCalendar.getTimeInMillis(), pintent);
                intentArray.add(pintent);

            }
        });


    }

    /**
     * Formats the calendar's date as day-month-year with zero padding, e.g. day 5 of month index 2
     * shows as 05-03 followed by the four-digit year; Locale.US keeps the digits ASCII.
     */
    private void updateDateLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        tvdate.setText(sdf.format(myCalendar.getTime()));
    }


    /**
     * Shows the calendar's time in 24-hour form, e.g. hour 9 and minute 5 become 09:05.
     */
    private void updateTimeLabel() {
        String myFormat = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        tvtime.setText(sdf.format(myCalendar.getTime()));
    }

}
