/*
 * Runs a multiple-choice quiz whose state lives entirely in fields: questions is loaded once from
 * a raw resource, current indexes the question on screen, and score counts right answers.
 * showQuestion rebuilds the choice buttons each time. Each button's listener updates score and
 * current and then calls showQuestion again, so the quiz advances as a chain of taps rather than
 * as a loop. When current reaches the number of questions, the same method shows the final score
 * instead.
 */
package com.dalnovo.free_automobileengineering.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovo.free_automobileengineering.R;
import com.dalnovo.free_automobileengineering.db.DataBaseHelper;
import com.dalnovo.free_automobileengineering.services.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Asks the questions of res/raw/quiz.txt one at a time, each row "question;choice;...;number of
 * the right choice"; a tap on a choice answers and goes on, and the score follows the last one.
 */
public class QuizActivity extends AppCompatActivity {

    TextView questionView;
    LinearLayout choices;
    Tracker mTracker;
    ArrayList<String[]> questions;
    /**
     * Both start at 0 through Java's field defaults. current == questions.size() marks the end of
     * the quiz.
     */
    int current, score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        //Analytics
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getResources().getString(R.string.app_name) + ": " + "Quiz Activity ");
        //Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Test");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        questionView = (TextView) findViewById(R.id.question);
        choices = (LinearLayout) findViewById(R.id.choices);
        // DataBaseHelper.readRows splits each line at ';' and skips blank lines, so every row is
        // one question.
        questions = DataBaseHelper.readRows(this, R.raw.quiz);
        showQuestion();
    }

    private void showQuestion() {
        // Clearing first keeps the previous question's buttons from piling up under the new ones,
        // and it also leaves no buttons on the score screen.
        choices.removeAllViews();
        // With an empty quiz file this is true at once and shows "Score: 0 / 0".
        if (current == questions.size()) {
            questionView.setText("Score: " + score + " / " + questions.size());
            return;
        }
        final String[] question = questions.get(current);
        questionView.setText((current + 1) + ". " + question[0]);
        // Index 0 is the question text and the last index is the answer number, so only the cells
        // in between become buttons. For "Q;A;B;C;2" the buttons are A, B and C, numbered 1 to 3,
        // and B is right.
        for (int i = 1; i < question.length - 1; i++) {
            // Copied into a final local so the anonymous listener captures this button's own
            // 1-based choice number.
            final int choice = i;
            Button button = new Button(this);
            button.setText(question[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (choice == Integer.parseInt(question[question.length - 1]))
                        score++;
                    current++;
                    showQuestion();
                }
            });
            choices.addView(button);
        }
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
