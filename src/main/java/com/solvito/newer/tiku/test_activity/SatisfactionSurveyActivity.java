/*
 * Shows a single TextView built from the intent extras, with no layout file; a missing currentId
 * prints as null and a missing surveyType as 0.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Satisfaction survey for one class: started with the extras currentId and surveyType.
 */
public class SatisfactionSurveyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String currentId = getIntent().getStringExtra("currentId");
        int surveyType = getIntent().getIntExtra("surveyType", 0);
        TextView title = new TextView(this);
        title.setText("满意度调查 " + currentId + "（类型 " + surveyType + "）");
        setContentView(title);
    }
}
