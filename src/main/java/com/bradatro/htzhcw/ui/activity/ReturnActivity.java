/*
 * Shows the activity_return layout and does nothing else: no state, input handling or navigation.
 */
package com.bradatro.htzhcw.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bradatro.htzhcw.R;

public class ReturnActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return);
    }

}
