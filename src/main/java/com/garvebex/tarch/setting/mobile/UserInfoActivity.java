/*
 * Shows and edits the user's optional profile (sex and birth year) and whether that data may be
 * shared, all read from and saved straight back to a UserInfo store. onCreate wires the screen in
 * a fixed order: the store and location service, then view lookups, then the initial state drawn
 * from the saved values, then the click and touch listeners. When sharing is on, the sex and year
 * controls are enabled; otherwise they are greyed out. A single shared dialog field holds
 * whichever dialog is open, either the year picker or the location-settings prompt. Every dismiss
 * path sets that field back to null.
 */
package com.garvebex.tarch.setting.mobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garvebex.tarch.R;
import com.garvebex.tarch.activity.BaseActivity;
import com.garvebex.tarch.entity.UserInfo;
import com.garvebex.tarch.ui.BottomBar;
import com.garvebex.tarch.util.FirebaseUtils;
import com.dalvivo.cocoarsdk.util.DialogUtil;

import java.util.Calendar;

// 個人資訊的設定
public class UserInfoActivity extends BaseActivity implements BottomBar.OnBottonBarClickListener {
    // xml元件宣告
    private RadioButton sexNotSelectRB;
    private RadioButton maleRB;
    private RadioButton femaleRB;
    private RelativeLayout sexNotSelectRL;
    private RelativeLayout maleRL;
    private RelativeLayout femaleRL;
    private RelativeLayout yearRL;
    private TextView yearTV;
    private Switch allowSwitch;
    private NumberPicker yearSelect;
    private BottomBar bottomBar;
    private RelativeLayout backRL;
    private RelativeLayout allowSwitchMask;
    /**
     * Holds the one open dialog, or null. showSystemLocationSetting checks it to avoid stacking
     * prompts, and each dismiss path clears it.
     */
    private Dialog dialog;
    // 物件參數宣告
    private UserInfo userInfo;
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        // Order matters: setViews reads userInfo and locationManager and writes to views, so
        // initParams and initViews must run first.
        initParams();
        initViews();
        setViews();
        initEventListeners();
        FirebaseUtils.initFireBase(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen under the label given here, which need not match the class name.
        FirebaseUtils.sendFireBase(this, "PhoneInputInfoActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the bottom bar's settings button is lit again after returning
        // from another screen.
        bottomBar.setSettingBtnLight();
    }

    private void initParams() {
        // 物件宣告
        userInfo = new UserInfo(this);
        // 系統服務
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    // 宣告及將XML中的元件設定給相對應的變數
    private void initViews() {
        sexNotSelectRL = (RelativeLayout) findViewById(R.id.rl_sex_not_select);
        sexNotSelectRB = (RadioButton) findViewById(R.id.rb_sex_not_select);
        yearRL = (RelativeLayout) findViewById(R.id.rl_year);
        maleRL = (RelativeLayout) findViewById(R.id.rl_male);
        maleRB = (RadioButton) findViewById(R.id.rb_male);
        femaleRL = (RelativeLayout) findViewById(R.id.rl_female);
        femaleRB = (RadioButton) findViewById(R.id.rb_female);
        allowSwitch = (Switch) findViewById(R.id.allow_switch);
        yearTV = (TextView) findViewById(R.id.tv_year_select);
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        backRL = (RelativeLayout) findViewById(R.id.rl_back);
        allowSwitchMask = (RelativeLayout) findViewById(R.id.info_allow_mask);
    }

    // 將XML中的元件內容設定
    private void setViews() {
        // The stored sex code is "0" for male, "1" for female and "" for not selected. Any other
        // value, including null, falls into the last branch and shows "not selected".
        bottomBar.onBottonBarClickListener = this;
        // 根據使用者定義的狀態設定哪些項目為哪些狀態
        if (TextUtils.equals("0", userInfo.getSex())) {
            maleRB.setChecked(true);
            femaleRB.setChecked(false);
            sexNotSelectRB.setChecked(false);
        } else if (TextUtils.equals("1", userInfo.getSex())) {
            maleRB.setChecked(false);
            femaleRB.setChecked(true);
            sexNotSelectRB.setChecked(false);
        } else {
            sexNotSelectRB.setChecked(true);
            maleRB.setChecked(false);
            femaleRB.setChecked(false);
        }

        // An empty saved birth year shows the "not selected" text instead of a blank label.
        if (TextUtils.equals(userInfo.getBirth(), "")) {
            yearTV.setText(getString(R.string.not_select));
        } else {
            yearTV.setText(userInfo.getBirth());
        }
        // Syncs the switch to the saved flag before initEventListeners attaches its change
        // listener, so this setChecked does not save anything back.
        if (userInfo.isUserInfoAllow()) {
            allowSwitch.setChecked(true);
            setInfoEnable();
        } else {
            allowSwitch.setChecked(false);
            setInfoDisable();
        }

        // Only when sharing is already allowed but neither the GPS nor the network provider is on,
        // the user is prompted to open the system location settings.
        if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )&&!locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) && userInfo.isUserInfoAllow()) {
            showSystemLocationSetting();
        }
    }

    // 為元件加上監聽
    private void initEventListeners() {
        /************************ year select ************************/
        yearRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearSelectDialog();
            }
        });

        /************************ not select radio button ************************/
        View.OnClickListener sexNotSelectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexNotSelectRB.setChecked(true);
                maleRB.setChecked(false);
                femaleRB.setChecked(false);
                // Each option saves its code at once, with no confirm step. The row and the radio
                // button share one listener, so tapping either has the same effect.
                userInfo.saveSex("");
            }
        };
        sexNotSelectRL.setOnClickListener(sexNotSelectClickListener);
        sexNotSelectRB.setOnClickListener(sexNotSelectClickListener);
        /************************ male radio button ************************/
        View.OnClickListener maleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleRB.setChecked(true);
                femaleRB.setChecked(false);
                sexNotSelectRB.setChecked(false);
                userInfo.saveSex("0");
            }
        };
        maleRL.setOnClickListener(maleClickListener);
        maleRB.setOnClickListener(maleClickListener);
        /************************ female radio button ************************/
        View.OnClickListener femaleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                femaleRB.setChecked(true);
                maleRB.setChecked(false);
                sexNotSelectRB.setChecked(false);
                userInfo.saveSex("1");
            }
        };
        femaleRL.setOnClickListener(femaleClickListener);
        femaleRB.setOnClickListener(femaleClickListener);
        /************************ 返回按鈕 ************************/
        backRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns by starting MobileSettingActivity and finishing this one, with
                // animations turned off. onBackPressed and onClickSettingBtn do the same.
                intent.setClass(UserInfoActivity.this, MobileSettingActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Guards turning sharing on. If both location providers are off and sharing is currently
        // off, the touch is consumed and the settings prompt is shown instead.
        allowSwitchMask.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so normal touch handling goes on
                // whenever location is available or sharing is already on.
                if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER) && !userInfo.isUserInfoAllow()) {
                    showSystemLocationSetting();
                    return true;
                }
                return false;
            }
        });

        // Fires on user toggles after setup. It persists the flag first, then enables or disables
        // the profile controls to match.
        allowSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    userInfo.setUserInfoAllow(true);
                    setInfoEnable();
                } else {
                    userInfo.setUserInfoAllow(false);
                    setInfoDisable();
                }
            }
        });

    }

    // 個基本資料設為不可點選
    private void setInfoDisable() {
        // Disables both the row and the radio button of each option plus the year row, so no tap
        // path can change the data; the year text turns grey.
        sexNotSelectRL.setEnabled(false);
        sexNotSelectRB.setEnabled(false);
        femaleRL.setEnabled(false);
        femaleRB.setEnabled(false);
        maleRB.setEnabled(false);
        maleRL.setEnabled(false);
        yearRL.setEnabled(false);
        yearTV.setTextColor(Color.GRAY);
    }

    // 個基本資料設為可點選
    @SuppressLint("NewApi")
    private void setInfoEnable() {
        sexNotSelectRL.setEnabled(true);
        sexNotSelectRB.setEnabled(true);
        femaleRL.setEnabled(true);
        femaleRB.setEnabled(true);
        maleRB.setEnabled(true);
        maleRL.setEnabled(true);
        yearRL.setEnabled(true);
        // Restores the year text colour from the male radio button's highlight colour instead of a
        // fixed colour.
        yearTV.setTextColor(maleRB.getHighlightColor());
    }

    /**
     * Builds a year picker whose index 0 means "not selected" and whose index i means year i +
     * 1929. Opening it replaces the shared dialog field.
     */
    public void showYearSelectDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogBody = inflater.inflate(R.layout.year_select_dialog, (ViewGroup) findViewById(R.id.dialog));

        yearSelect = (NumberPicker) dialogBody.findViewById(R.id.year_select);
        // Blocks focus on the picker's children, so the number cannot be typed in through the
        // inner text field.
        yearSelect.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Covers 1930 up to the current year Y. The array has Y − 1930 + 2 entries: index 0 for
        // "not selected" and indices 1 through Y − 1929 for the years 1930 through Y.
        int intervalYear = Calendar.getInstance().get(Calendar.YEAR) - 1930;
        String[] yearText = new String[intervalYear + 2];
        yearText[0] = getString(R.string.not_select);
        // For example, i = 1 gives 1930 and i = intervalYear + 1 gives the current year.
        for (int i = 1; i <= intervalYear + 1; i++) {
            yearText[i] = String.valueOf(i + 1930 - 1);
        }
        yearSelect.setDisplayedValues(yearText);
        yearSelect.setMinValue(0);
        // The maximum index equals the last array slot, so every displayed string has a value.
        yearSelect.setMaxValue(yearText.length - 1);
        // 設定年份初始值
        if (TextUtils.equals(userInfo.getBirth(), "")) {
            yearSelect.setValue(0);
        } else {
            // Converts the saved year back to an index. For example, 1990 − 1929 = 61, and index
            // 61 shows 61 + 1929 = 1990.
            yearSelect.setValue(Integer.parseInt(userInfo.getBirth()) - 1929);
        }
        // Turns off wrapping, so scrolling past the current year does not jump back to "not
        // selected".
        yearSelect.setWrapSelectorWheel(false);

        // 魅族機型:禁止年份輸入框的鍵盤輸入
        if (TextUtils.equals(Build.BRAND, "Meizu")) {
            // Assumes the picker's first child is its text field and sets its input type to none
            // so no keyboard opens.
            EditText inputText = (EditText) yearSelect.getChildAt(0);
            inputText.setInputType(InputType.TYPE_NULL);
        }
        // The confirm button saves the chosen year and the cancel button only closes the dialog.
        // The -1 is passed to DialogUtil unchanged.
        dialog = DialogUtil.createViewDialog(
                this,
                getString(R.string.user_info_set_year),
                getString(R.string.ok),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // Index 0 clears the saved year to "". Any other index is turned back into
                        // its year, the inverse of the mapping above.
                        if (yearSelect.getValue() == 0) {
                            yearTV.setText(getString(R.string.not_select));
                            userInfo.saveBirth("");
                        } else {
                            yearTV.setText(String.valueOf(yearSelect.getValue() + 1930 - 1));
                            userInfo.saveBirth(String.valueOf(yearSelect.getValue() + 1930 - 1));
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                },
                dialogBody,
                -1
        );

        // The back key closes the dialog and clears the shared field. Returning true stops the
        // press from also reaching the activity's onBackPressed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (null != dialog) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    return true;
                }
                return false;
            }
        });

        // Touches outside do not close the dialog, so every close goes through a handler that also
        // clears the shared field.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, MobileSettingActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickScanBtn() {
        // The scan button only finishes this screen, unlike the settings button, which starts
        // MobileSettingActivity first.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickSettingBtn() {
        Intent intent = new Intent();
        intent.setClass(this, MobileSettingActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opens a confirm prompt pointing to the system location settings. It returns at once if any
     * dialog is already open, including the year picker, so at most one dialog is ever held in the
     * shared field.
     */
    private void showSystemLocationSetting() {
        /************************ showSystemLocationSetting ************************/
        if (dialog != null) {
            return;
        }
        dialog = DialogUtil.createConfirmDialog(this, null, getString(R.string.location_setting_text), getString(R.string.to_location_setting), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (null != dialog) {
                    // Opens the system location source settings screen before closing the prompt.
                    // The null check keeps a repeated click from firing the intent twice.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    UserInfoActivity.this.startActivity(intent);
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (null != dialog) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }, -1);

        // As with the year picker, the back key closes the prompt and clears the field, and the
        // press is consumed so the activity does not navigate away.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (null != dialog) {
                        dialog.dismiss();
                        dialog = null;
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
