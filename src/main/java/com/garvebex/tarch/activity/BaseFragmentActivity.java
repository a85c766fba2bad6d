/*
 * Registers each fragment-holding screen with AppActivityManager on create and drops it on
 * destroy, as BaseActivity does, because a class has only one superclass.
 */
package com.garvebex.tarch.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garvebex.tarch.activity.manager.AppActivityManager;

/**
 * The same as BaseActivity, for the screens that hold support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so a subclass can use mContext as soon as its own
        // onCreate continues.
        mContext = this;
        AppActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getInstance().removeActivity(this);
    }
}
