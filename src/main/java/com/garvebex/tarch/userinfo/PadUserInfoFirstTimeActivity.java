/*
 * Collects an optional sex and birth year on first run, prefilled from UserInfo; on confirm it
 * stores them, passes an age and an SDK sex code to COCOARSDK, and opens ArActivity. onCreate runs
 * initParams, initViews, setViews and initEventListeners in that order, because setViews needs the
 * loaded UserInfo and location manager, and the listeners need the bound views. The birthday field
 * holds the pending year between the year dialog and the confirm button, and nothing is saved
 * before confirm. The year picker and the location prompt share one dialog field, and each of
 * their close handlers resets it to null.
 */
package com.garvebex.tarch.userinfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvebex.tarch.ArActivity;
import com.garvebex.tarch.R;
import com.garvebex.tarch.activity.BaseActivity;
import com.garvebex.tarch.activity.manager.AppActivityManager;
import com.garvebex.tarch.entity.AppInfo;
import com.garvebex.tarch.entity.SettingInfo;
import com.garvebex.tarch.entity.UserInfo;
import com.garvebex.tarch.util.FirebaseUtils;
import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.util.DialogUtil;

import java.util.Calendar;

public class PadUserInfoFirstTimeActivity extends BaseActivity {

    private RelativeLayout sexNotSelectRL;
    private RadioButton sexNotSelectRB;

    private RelativeLayout yearRL;

    private RelativeLayout maleRL;
    private RadioButton maleRB;
    private RelativeLayout femaleRL;
    private RadioButton femaleRB;

    private RelativeLayout backRL;
    private TextView confirmTV;

    private UserInfo userInfo;
    private AppInfo appInfo;

    private TextView yearTV;

    /**
     * Pending birth year as a year string such as "1930", or empty for none. It is loaded from
     * UserInfo at start, changed only by the year dialog's OK button, and saved only on confirm.
     */
    private String birthday;

    /**
     * Holds the dialog currently shown, or null. showSystemLocationSetting treats a non-null value
     * as a reason not to open a second dialog.
     */
    private Dialog dialog;

    private NumberPicker yearSelect;

    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pad_user_info_first);

        initParams();
        initViews();
        setViews();
        initEventListeners();

        FirebaseUtils.initFireBase(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUtils.sendFireBase(this,"TabletInputInfoActivity");
    }

    private void initParams() {
        userInfo = new UserInfo(this);
        appInfo = new AppInfo(this);

        birthday = userInfo.getBirth();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    private void initViews() {
        sexNotSelectRL = (RelativeLayout) findViewById(R.id.rl_sex_not_select);
        sexNotSelectRB = (RadioButton) findViewById(R.id.rb_sex_not_select);

        yearRL = (RelativeLayout) findViewById(R.id.rl_year);

        maleRL = (RelativeLayout) findViewById(R.id.rl_male);
        maleRB = (RadioButton) findViewById(R.id.rb_male);
        femaleRL = (RelativeLayout) findViewById(R.id.rl_female);
        femaleRB = (RadioButton) findViewById(R.id.rb_female);

        yearTV = (TextView) findViewById(R.id.tv_year_select);

        backRL = (RelativeLayout) findViewById(R.id.rl_back);

        confirmTV = (TextView) findViewById(R.id.ib_confirm);
    }

    @SuppressLint("NewApi")
    private void setViews() {
        // A stored sex of "0" checks male and "1" checks female. Any other value, including empty,
        // checks the not-selected button, so exactly one of the three buttons ends up checked.
        if (TextUtils.equals("0", userInfo.getSex())) {
            maleRB.setChecked(true);
            femaleRB.setChecked(false);
            sexNotSelectRB.setChecked(false);
        }
        else if (TextUtils.equals("1", userInfo.getSex())) {
            maleRB.setChecked(false);
            femaleRB.setChecked(true);
            sexNotSelectRB.setChecked(false);
        }else {
            sexNotSelectRB.setChecked(true);
            maleRB.setChecked(false);
            femaleRB.setChecked(false);
        }

        yearTV.setTextColor(maleRB.getHighlightColor());
        // An empty stored birthday shows the not-selected label instead of blank text.
        if (TextUtils.equals(birthday, "")) {
            yearTV.setText(getString(R.string.not_select));
        }else {
            yearTV.setText(birthday);
        }

        //show location setting
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showSystemLocationSetting();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the instruction flag before going back to the instruction screen, as the top-bar
        // back button also does; confirm clears the flag instead.
        appInfo.setToInstruction(true);
        Intent intent = new Intent();
        intent.setClass(PadUserInfoFirstTimeActivity.this, UserInfoInstructionActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    private void initEventListeners() {

        //top bar back
        backRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInfo.setToInstruction(true);
                Intent intent = new Intent();
                intent.setClass(PadUserInfoFirstTimeActivity.this, UserInfoInstructionActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //select year dialog
        yearRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearSelectDialog();
            }
        });

        //select sex
        View.OnClickListener btnSexNotSelectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexNotSelectRB.setChecked(true);
                maleRB.setChecked(false);
                femaleRB.setChecked(false);
            }
        };
        sexNotSelectRL.setOnClickListener(btnSexNotSelectClickListener);
        sexNotSelectRB.setOnClickListener(btnSexNotSelectClickListener);

        View.OnClickListener btnMaleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleRB.setChecked(true);
                femaleRB.setChecked(false);
                sexNotSelectRB.setChecked(false);
            }
        };
        maleRL.setOnClickListener(btnMaleClickListener);
        maleRB.setOnClickListener(btnMaleClickListener);

        View.OnClickListener btnFemaleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                femaleRB.setChecked(true);
                maleRB.setChecked(false);
                sexNotSelectRB.setChecked(false);
            }
        };
        femaleRL.setOnClickListener(btnFemaleClickListener);
        femaleRB.setOnClickListener(btnFemaleClickListener);

        //confirm button
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "0" for male, "1" for female and an empty string otherwise, the same
                // codes setViews reads back.
                if (maleRB.isChecked()) {
                    userInfo.saveSex("0");
                } else if (femaleRB.isChecked()) {
                    userInfo.saveSex("1");
                } else {
                    userInfo.saveSex("");
                }
                userInfo.setUserInfoAllow(true);
                // Saves the value chosen in the year dialog, or the value loaded at start if the
                // dialog was never confirmed.
                userInfo.saveBirth(birthday);
                appInfo.setToInstruction(false);

                int age = 0;
                int sex = 0;
                try {
                    // Age is a plain difference of years: a birth year of 1930 gives the current
                    // year minus 1930, with no check of month or day.
                    age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday);
                }catch (Exception e) {
                    // no birth year selected: age stays 0
                }

                // SDK sex codes: 0 male, 1 female, 9 unknown
                if (maleRB.isChecked())
                    sex = 0;
                else if (femaleRB.isChecked())
                    sex = 1;
                else
                    sex = 9;

                COCOARSDK.setUserInfo(age, sex);

                SettingInfo settingInfo = new SettingInfo(mContext);
                settingInfo.setFormFirstDB(true);
                // Clears the activities AppActivityManager tracks before starting ArActivity, so
                // this form and the instruction screen are not left underneath it.
                AppActivityManager.getInstance().finishAllActivity();
                startActivity(new Intent(mContext, ArActivity.class));

            }
        });
    }

    /**
     * Show year select dialog
     */
    public void showYearSelectDialog() {

        View view = getLayoutInflater().inflate(R.layout.year_select_dialog,
                (ViewGroup) findViewById(R.id.dialog));
        yearSelect = (NumberPicker)view.findViewById(R.id.year_select);

        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value changes only by scrolling the wheel.
        yearSelect.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //creating String array data to fill number picker's range
        int now = Calendar.getInstance().get(Calendar.YEAR);
        // Index 0 holds the not-selected label and index i holds year i+1929, so index 1 is 1930
        // and the last index, now-1929, is the current year. A length of now-1928 covers both
        // ends.
        String[] nums = new String[now-1930+2];
        nums[0] = getString(R.string.not_select);
        for(int i=1;i<nums.length;i++)
            nums[i] = String.valueOf(i+1930-1);

        yearSelect.setDisplayedValues(nums);
        yearSelect.setMinValue(0);
        yearSelect.setMaxValue(nums.length-1);
        // The picker starts at the pending choice, which confirm has not stored yet.
        if (TextUtils.equals(birthday, "")) {
            yearSelect.setValue(0);
        }else {
            // Reverses the index mapping; for example, "1930" gives index 1930-1929 = 1.
            yearSelect.setValue(Integer.parseInt(birthday) - 1929);
        }
        // Stops the wheel from wrapping between the not-selected entry and the newest year.
        yearSelect.setWrapSelectorWheel(false);


        //show select year dialog
        dialog = DialogUtil.createViewDialog(this, getString(R.string.user_info_set_year), getString(R.string.ok),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the shared field after dismissing, so that
                        // showSystemLocationSetting can open its prompt later.
                        if (PadUserInfoFirstTimeActivity.this.dialog != null) {
                            PadUserInfoFirstTimeActivity.this.dialog.dismiss();
                            PadUserInfoFirstTimeActivity.this.dialog = null;
                        }
                        // Index 0 maps back to an empty birthday. Any other index gives year
                        // index+1929, which is shown and kept pending until confirm.
                        if (yearSelect.getValue() == 0) {
                            yearTV.setText(getString(R.string.not_select));
                            birthday = "";
                        }else {
                            yearTV.setText(String.valueOf(yearSelect.getValue()+1930-1));
                            birthday = String.valueOf(yearSelect.getValue()+1930-1);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (PadUserInfoFirstTimeActivity.this.dialog != null) {
                            PadUserInfoFirstTimeActivity.this.dialog.dismiss();
                            PadUserInfoFirstTimeActivity.this.dialog = null;
                        }
                    }
                }, view, -1);
        // The back key is consumed after dismissing and clearing the field, so the dialog never
        // closes through the default cancel path, which would leave the field set.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (PadUserInfoFirstTimeActivity.this.dialog != null) {
                        PadUserInfoFirstTimeActivity.this.dialog.dismiss();
                        PadUserInfoFirstTimeActivity.this.dialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
        // Touch outside is turned off for the same reason: every way of closing goes through a
        // handler that resets the field.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showSystemLocationSetting() {
        // Returns early while any dialog is shown, including the year picker, so the prompt never
        // opens on top of another dialog.
        if (dialog != null)
            return;
        dialog = DialogUtil.createConfirmDialog(this, null, getString(R.string.location_setting_text),
                getString(R.string.to_location_setting), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (PadUserInfoFirstTimeActivity.this.dialog != null) {
                            // Opens the system location settings screen, then dismisses the prompt
                            // and clears the field.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            PadUserInfoFirstTimeActivity.this.dialog.dismiss();
                            PadUserInfoFirstTimeActivity.this.dialog = null;
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (PadUserInfoFirstTimeActivity.this.dialog != null) {
                            PadUserInfoFirstTimeActivity.this.dialog.dismiss();
                            PadUserInfoFirstTimeActivity.this.dialog = null;
                        }
                    }
                }, -1);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (PadUserInfoFirstTimeActivity.this.dialog != null) {
                        PadUserInfoFirstTimeActivity.this.dialog.dismiss();
                        PadUserInfoFirstTimeActivity.this.dialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
