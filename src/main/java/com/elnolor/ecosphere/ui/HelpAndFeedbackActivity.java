/*
 * Help menu with three tappable entries, all handled in onClick. Feedback opens FeedbackActivity.
 * Common problems and instructions both open WebUrlListActivity and differ only in the "data"
 * extra, a WebViewComActivity constant that chooses which content list is shown.
 */
package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnolor.ecosphere.R;

public class HelpAndFeedbackActivity extends Activity implements View.OnClickListener {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_and_feedback);
        initializes_Ccomponent();
    }

    void initializes_Ccomponent() {
        mContext = this;
        // The activity itself listens on all three views, so onClick tells them apart by view id.
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.common_problems).setOnClickListener(this);
        findViewById(R.id.the_instructions).setOnClickListener(this);
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback:
                startActivity(new Intent(mContext, FeedbackActivity.class));
                break;
            case R.id.common_problems: {
                Intent intent = new Intent(mContext, WebUrlListActivity.class);
                // The list screen reads this "data" extra to choose the FAQ content rather than
                // the instructions.
                intent.putExtra("data", WebViewComActivity.EXTRA_FAQS);
                startActivity(intent);
            }
            break;
            case R.id.the_instructions: {
                Intent intent = new Intent(mContext, WebUrlListActivity.class);
                intent.putExtra("data", WebViewComActivity.EXTRA_INSTRUCTION);
                startActivity(intent);
            }
            break;
        }
    }
}
