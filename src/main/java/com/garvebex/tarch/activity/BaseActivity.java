package com.garvebex.tarch.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garvebex.tarch.activity.manager.AppActivityManager;

/**
 * Base of the app's screens: mContext is this activity from onCreate on, and the screen stays in
 * AppActivityManager until it is destroyed.
 */
public class BaseActivity extends Activity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().removeActivity(this);
    }
}
