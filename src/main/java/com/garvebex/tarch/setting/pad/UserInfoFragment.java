/*
 * Lets the user view and edit an optional sex and birth year stored through UserInfo, and turn
 * their sharing on or off, inside a PadSettingActivity host. onCreateView wires everything in a
 * fixed order: fetch the host, UserInfo and LocationManager, find the views, show the stored
 * values, then attach the listeners. Each tap saves straight to UserInfo. The single dialog field
 * is shared by the year picker and the location prompt, and every way of closing either one clears
 * it. When sharing is on but no GPS or network location provider is enabled, the user is pointed
 * to the system location settings.
 */
package com.garvebex.tarch.setting.pad;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garvebex.tarch.R;
import com.garvebex.tarch.entity.UserInfo;
import com.garvebex.tarch.util.FirebaseUtils;
import com.dalvivo.cocoarsdk.util.DialogUtil;

import java.util.Calendar;

public class UserInfoFragment extends Fragment {
    private RelativeLayout sexNotSelectRL;
    private RadioButton sexNotSelectRB;
    private RelativeLayout yearRL;
    private RelativeLayout allowSwitchMask;
    private RelativeLayout maleRL;
    private RadioButton maleRB;
    private RelativeLayout femaleRL;
    private RadioButton femaleRB;
    private Switch allowSwitch;
    private TextView yearTV;
    private UserInfo userInfo;
    private LocationManager locationManager;
    private NumberPicker yearSelect;
    private Dialog dialog;
    /**
     * Cast from getActivity() in initParams, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    private PadSettingActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setViews must run before initEventListners: the setChecked calls there fire no listener
        // yet, so showing the stored state does not write it back or re-run the enable logic.
        View view = inflater.inflate(R.layout.user_info_fragment, container, false);
        initParams();
        initViews(view);
        setViews();
        initEventListners();
        FirebaseUtils.initFireBase(getActivity());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen's label through FirebaseUtils each time the fragment becomes
        // visible, after initFireBase has run in onCreateView.
        FirebaseUtils.sendFireBase(getActivity(), "TabletInputInfoActivity");
    }

    private void initParams() {
        activity = (PadSettingActivity) getActivity();
        userInfo = new UserInfo(activity);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private void initViews(View view) {
        sexNotSelectRL = view.findViewById(R.id.rl_sex_not_select);
        sexNotSelectRB = view.findViewById(R.id.rb_sex_not_select);
        yearRL = view.findViewById(R.id.rl_year);
        maleRL = view.findViewById(R.id.rl_male);
        maleRB = view.findViewById(R.id.rb_male);
        femaleRL = view.findViewById(R.id.rl_female);
        femaleRB = view.findViewById(R.id.rb_female);
        allowSwitch = view.findViewById(R.id.allow_switch);
        yearTV = view.findViewById(R.id.tv_year_select);
        allowSwitchMask = view.findViewById(R.id.info_allow_mask);
    }

    private void setViews() {
        // Sex is stored as a code: "0" checks male, "1" checks female, and any other value,
        // including the empty string, checks not-selected.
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
        // An empty stored birth shows the not-selected label rather than a blank field.
        if (TextUtils.equals(userInfo.getBirth(), "")) {
            yearTV.setText(getString(R.string.not_select));
        } else {
            yearTV.setText(userInfo.getBirth());
        }
        // The switch state also drives whether the sex rows and the year row accept taps.
        if (userInfo.isUserInfoAllow()) {
            allowSwitch.setChecked(true);
            setInfoEnable();
        } else {
            allowSwitch.setChecked(false);
            setInfoDisable();
        }
        // Sharing was left on, but neither location provider is active, so the user is prompted on
        // entry.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && userInfo.isUserInfoAllow()) {
            showSystemLocationSetting();
        }
    }

    private void initEventListners() {
        yearRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearSelectDialog();
            }
        });
        // The same listener is set on both the row and its radio button, so a tap on either one
        // updates the checks and saves. All three buttons are set each time, so exactly one stays
        // checked.
        View.OnClickListener sexNotSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexNotSelectRB.setChecked(true);
                maleRB.setChecked(false);
                femaleRB.setChecked(false);
                userInfo.saveSex("");
            }
        };
        sexNotSelectRL.setOnClickListener(sexNotSelectListener);
        sexNotSelectRB.setOnClickListener(sexNotSelectListener);
        View.OnClickListener maleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleRB.setChecked(true);
                femaleRB.setChecked(false);
                sexNotSelectRB.setChecked(false);
                userInfo.saveSex("0");
            }
        };
        maleRL.setOnClickListener(maleListener);
        maleRB.setOnClickListener(maleListener);
        View.OnClickListener femaleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                femaleRB.setChecked(true);
                maleRB.setChecked(false);
                sexNotSelectRB.setChecked(false);
                userInfo.saveSex("1");
            }
        };
        femaleRL.setOnClickListener(femaleListener);
        femaleRB.setOnClickListener(femaleListener);
        // While no location provider is enabled and sharing is off, a touch on the mask is
        // consumed and opens the location prompt, so sharing cannot be turned on from here.
        // Otherwise the touch is not consumed here.
        allowSwitchMask.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !userInfo.isUserInfoAllow()) {
                    showSystemLocationSetting();
                    return true;
                }
                return false;
            }
        });
        // Saves the new allowed flag before updating the rows, so UserInfo matches the switch even
        // if the user leaves at once.
        allowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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

    /**
     * Disabling the rows stops their click listeners from firing, so neither the sex nor the year
     * can be changed while sharing is off. The year text is greyed to match.
     */
    private void setInfoDisable() {
        sexNotSelectRL.setEnabled(false);
        sexNotSelectRB.setEnabled(false);
        femaleRL.setEnabled(false);
        femaleRB.setEnabled(false);
        maleRB.setEnabled(false);
        maleRL.setEnabled(false);
        yearRL.setEnabled(false);
        yearTV.setTextColor(Color.GRAY);
    }

    private void setInfoEnable() {
        sexNotSelectRL.setEnabled(true);
        sexNotSelectRB.setEnabled(true);
        femaleRL.setEnabled(true);
        femaleRB.setEnabled(true);
        maleRB.setEnabled(true);
        maleRL.setEnabled(true);
        yearRL.setEnabled(true);
        // Restores the year text colour from the male radio button's highlight colour.
        yearTV.setTextColor(maleRB.getHighlightColor());
    }

    /**
     * Builds a picker whose index 0 means not selected and whose index i means year 1929 + i. It
     * runs from 1930 up to the current year, so a current year Y gives Y - 1930 + 2 entries.
     */
    public void showYearSelectDialog() {
        View yearSelectView = activity.getLayoutInflater().inflate(R.layout.year_select_dialog, (ViewGroup) activity.findViewById(R.id.dialog));
        yearSelect = yearSelectView.findViewById(R.id.year_select);
        // Blocks focus from the picker's text field, so the year can only be scrolled, not typed.
        yearSelect.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        String[] year = new String[currentYear - 1930 + 2];
        year[0] = getString(R.string.not_select);
        for (int i = 1; i <= currentYear - 1930 + 1; i++) {
            year[i] = String.valueOf(i - 1 + 1930);
        }
        yearSelect.setDisplayedValues(year);
        yearSelect.setMinValue(0);
        yearSelect.setMaxValue(year.length - 1);
        if (TextUtils.equals(userInfo.getBirth(), "")) {
            yearSelect.setValue(0);
        } else {
            // Inverse of the index mapping: a stored 1930 gives index 1, and 1931 gives index 2.
            yearSelect.setValue(Integer.parseInt(userInfo.getBirth()) - 1929);
        }
        // The wheel stops at not-selected and at the current year instead of wrapping between
        // them.
        yearSelect.setWrapSelectorWheel(false);
        dialog = DialogUtil.createViewDialog(activity, getString(R.string.user_info_set_year), getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (UserInfoFragment.this.dialog != null) {
                    UserInfoFragment.this.dialog.dismiss();
                    UserInfoFragment.this.dialog = null;
                }
                // OK saves the picked index turned back into a year, or the empty string for index
                // 0, and shows the same value in the row.
                if (yearSelect.getValue() == 0) {
                    yearTV.setText(getString(R.string.not_select));
                    userInfo.saveBirth("");
                } else {
                    yearTV.setText(String.valueOf(yearSelect.getValue() - 1 + 1930));
                    userInfo.saveBirth(String.valueOf(yearSelect.getValue() - 1 + 1930));
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (UserInfoFragment.this.dialog != null) {
                    UserInfoFragment.this.dialog.dismiss();
                    UserInfoFragment.this.dialog = null;
                }
            }
        }, yearSelectView, -1);
        // Back is consumed after dismissing, so closing by Back also clears the shared dialog
        // field.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (UserInfoFragment.this.dialog != null) {
                        UserInfoFragment.this.dialog.dismiss();
                        UserInfoFragment.this.dialog = null;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // With outside taps disabled, the only ways out are the two buttons and Back, and each of
        // them nulls the field.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Does nothing while any dialog held in the field is still showing, so the prompt never stacks
     * on top of the year picker or on itself.
     */
    private void showSystemLocationSetting() {
        if (dialog != null) {
            return;
        }
        dialog = DialogUtil.createConfirmDialog(activity, null, getString(R.string.location_setting_text), getString(R.string.to_location_setting), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (UserInfoFragment.this.dialog != null) {
                    // Opens the system screen where location sources can be enabled. This fragment
                    // does not re-check the providers when the user comes back.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    UserInfoFragment.this.dialog.dismiss();
                    UserInfoFragment.this.dialog = null;
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (UserInfoFragment.this.dialog != null) {
                    UserInfoFragment.this.dialog.dismiss();
                    UserInfoFragment.this.dialog = null;
                }
            }
        }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (UserInfoFragment.this.dialog != null) {
                        UserInfoFragment.this.dialog.dismiss();
                        UserInfoFragment.this.dialog = null;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
