/*
 * Collects the user's sex and birth year on first run, then saves them and opens ArActivity.
 * initParams loads the stored values, setViews shows them and asks for location settings when no
 * provider is on, and the listeners let the user edit a pending choice held in the radio buttons
 * and the birthday field. Only the confirm button writes that choice to UserInfo and passes it to
 * the SDK. One dialog field is shared by the year picker and the location prompt, and each dialog
 * handler dismisses it and sets it back to null.
 */
package com.garvebex.tarch.userinfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

public class MobileUserInfoFirstTimeActivity extends BaseActivity {

	private RelativeLayout sexNotSelectRL;
	private RadioButton sexNotSelectRB;
	private RelativeLayout yearRL;
	private RelativeLayout maleRL;
	private RadioButton maleRB;
	private RelativeLayout femaleRL;
	private RadioButton femaleRB;

	private RelativeLayout backRL;

	private TextView yearTV;
	private TextView confirmTV;

	private UserInfo userInfo;
	private AppInfo appInfo;
	/**
	 * Holds whichever dialog is showing, or null when none is, so the location prompt can tell
	 * that a dialog is already open.
	 */
	private Dialog dialog;
	private NumberPicker yearSelect;

	/**
	 * Pending birth year as a decimal string, with "" meaning not selected. It starts from
	 * UserInfo.getBirth and is changed only by the year dialog until confirm saves it.
	 */
	private String birthday;

	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initParams must run before setViews, which reads userInfo, birthday and locationManager.
		// initViews must run before setViews and the listeners, which use the looked-up views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_user_info_first);
		initParams();
		initViews();
		setViews();
		initEventListeners();
		FirebaseUtils.initFireBase(MobileUserInfoFirstTimeActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen to Firebase under this fixed label each time the activity starts.
		FirebaseUtils.sendFireBase(MobileUserInfoFirstTimeActivity.this,
				"PhoneInputInfoActivity");
	}

	private void initParams() {
		userInfo = new UserInfo(MobileUserInfoFirstTimeActivity.this);
		appInfo = new AppInfo(MobileUserInfoFirstTimeActivity.this);
		birthday = userInfo.getBirth();
		locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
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
		// Stored sex codes are "0" for male and "1" for female. Any other value, including null or
		// "", checks the not-selected button.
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

		// The year label takes the male radio button's highlight color.
		yearTV.setTextColor(maleRB.getHighlightColor());
		if (TextUtils.equals(birthday, "")) {
			yearTV.setText(getString(R.string.not_select));
		} else {
			yearTV.setText(birthday);
		}

		// The prompt appears only when both the GPS and network providers are off. If either one
		// is on, no dialog is shown.
		if (!locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			showSystemLocationSetting();
		}
	}
	@Override
	public void onBackPressed() {
		// Leaving by back sets the instruction flag to true, while confirm sets it to false.
		appInfo.setToInstruction(true);
		Intent intent = new Intent();
		intent.setClass(MobileUserInfoFirstTimeActivity.this,
				UserInfoInstructionActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	private void initEventListeners() {
		backRL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appInfo.setToInstruction(true);
				Intent intent = new Intent();
				intent.setClass(MobileUserInfoFirstTimeActivity.this,
						UserInfoInstructionActivity.class);
				startActivity(intent);
				finish();
			}
		});

		yearRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showYearSelectDialog();
			}
		});

		// The radio buttons are not grouped, so each listener checks one button and clears the
		// other two by hand. Each listener is attached to both the row and its button, so tapping
		// either one behaves the same.
		OnClickListener sexNotSelectListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				sexNotSelectRB.setChecked(true);
				maleRB.setChecked(false);
				femaleRB.setChecked(false);
			}
		};
		sexNotSelectRL.setOnClickListener(sexNotSelectListener);
		sexNotSelectRB.setOnClickListener(sexNotSelectListener);

		OnClickListener maleListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				maleRB.setChecked(true);
				femaleRB.setChecked(false);
				sexNotSelectRB.setChecked(false);
			}
		};
		maleRL.setOnClickListener(maleListener);
		maleRB.setOnClickListener(maleListener);

		OnClickListener femaleListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				femaleRB.setChecked(true);
				maleRB.setChecked(false);
				sexNotSelectRB.setChecked(false);
			}
		};
		femaleRL.setOnClickListener(femaleListener);
		femaleRB.setOnClickListener(femaleListener);

		confirmTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (maleRB.isChecked()) {
					userInfo.saveSex("0");
				} else if (femaleRB.isChecked()) {
					userInfo.saveSex("1");
				} else {
					userInfo.saveSex("");
				}
				// The birthday is saved as it stands, so "" is stored when no year was picked.
				userInfo.setUserInfoAllow(true);
				userInfo.saveBirth(birthday);
				
				appInfo.setToInstruction(false);

				int age = 0;
				int sex = 0;
				// When birthday is "" or not a number, parseInt throws and age stays 0. For a
				// birth year of 1990 and a current year of 2000, age is 10.
				try {
					age = Calendar.getInstance().get(Calendar.YEAR)
							- Integer.parseInt(birthday);
				} catch (Exception e) {
				}
				// The SDK uses the numeric codes 0, 1 and 9 (neither), while UserInfo uses the
				// strings "0", "1" and "".
				if (maleRB.isChecked()) {
					sex = 0;
				} else {
					if (femaleRB.isChecked()) {
						sex = 1;
					} else {
						sex = 9;
					}
				}
				COCOARSDK.setUserInfo(age, sex);
				
				// 更新
				SettingInfo settingInfo = new SettingInfo(mContext);
				settingInfo.setFormFirstDB(true);

				// Finishes the activities tracked by AppActivityManager before ArActivity starts.
				AppActivityManager.getInstance().finishAllActivity();
				startActivity(new Intent(mContext, ArActivity.class));
			}
		});
	}

	public void showYearSelectDialog() {
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.year_select_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		yearSelect = (NumberPicker) view.findViewById(R.id.year_select);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// year is chosen only by scrolling.
		yearSelect.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); 

		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Index 0 is not-selected and index i shows year 1929 + i, up to the current year. With a
		// current year of 2000, yearLength is 70, the array has 72 entries, and index 71 shows
		// "2000".
		int yearLength = year - 1930;
		String[] yearArray = new String[yearLength + 2];
		yearArray[0] = getString(R.string.not_select);
		for (int i = 1; i <= yearLength + 1; i++) {
			yearArray[i] = String.valueOf(i + 1930 - 1);
		}
		yearSelect.setDisplayedValues(yearArray);
		yearSelect.setMinValue(0);
		yearSelect.setMaxValue(yearArray.length - 1);
		// The picker starts at the pending choice, which confirm has not stored yet.
		if (TextUtils.equals(birthday, "")) {
			yearSelect.setValue(0);
		} else {
			// Inverse of the mapping above: 1930 selects index 1. A value that is not a number
			// makes parseInt throw here.
			yearSelect.setValue(Integer.parseInt(birthday) - 1929);
		}
		// Without wrapping, the wheel cannot pass from the current year round to not-selected.
		yearSelect.setWrapSelectorWheel(false);

		// On this brand, the picker's first child is taken to be its EditText and its input type
		// is set to TYPE_NULL. This stops the keyboard from opening on it.
		if (TextUtils.equals(Build.BRAND, "Meizu")) {
			EditText text = (EditText) yearSelect.getChildAt(0);
			text.setInputType(EditorInfo.TYPE_NULL);
		}
		
		dialog = DialogUtil.createViewDialog(MobileUserInfoFirstTimeActivity.this,
				getString(R.string.user_info_set_year),
				getString(R.string.ok), getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the shared field before reading the picker, so a later location
						// prompt is not blocked.
						if (MobileUserInfoFirstTimeActivity.this.dialog != null) {
							MobileUserInfoFirstTimeActivity.this.dialog
									.dismiss();
							MobileUserInfoFirstTimeActivity.this.dialog = null;
						}

						// Turns the index back into a year. For example, index 61 gives "1990".
						// Only the label and the pending birthday change here.
						if (yearSelect.getValue() == 0) {
							yearTV.setText(getString(R.string.not_select));
							birthday = "";
						} else {
							yearTV.setText(String.valueOf(yearSelect.getValue()
									+ 1930 - 1));
							birthday = String.valueOf(yearSelect.getValue()
									+ 1930 - 1);
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (MobileUserInfoFirstTimeActivity.this.dialog != null) {
							MobileUserInfoFirstTimeActivity.this.dialog
									.dismiss();
							MobileUserInfoFirstTimeActivity.this.dialog = null;
						}
					}
				}, view, -1);

		dialog.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes the dialog through the same path as the buttons and returns true to
				// consume the key. Any other key is passed on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (MobileUserInfoFirstTimeActivity.this.dialog != null) {
						MobileUserInfoFirstTimeActivity.this.dialog.dismiss();
						MobileUserInfoFirstTimeActivity.this.dialog = null;
					}
					return true;
				} else {
					return false;
				}
			}
		});

		// With outside touches ignored, the dialog closes only through these handlers, which also
		// clear the shared field.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showSystemLocationSetting() {
		// Returns early so a second prompt is never stacked on a dialog that is already showing.
		if (dialog != null) {
			return;
		}
		dialog = DialogUtil.createConfirmDialog(
				MobileUserInfoFirstTimeActivity.this, null,
				getString(R.string.location_setting_text),
				getString(R.string.to_location_setting),
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system location source settings and then dismisses the prompt.
						// The user comes back to this screen when they leave Settings.
						if (MobileUserInfoFirstTimeActivity.this.dialog != null) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
							MobileUserInfoFirstTimeActivity.this.dialog
									.dismiss();
							MobileUserInfoFirstTimeActivity.this.dialog = null;
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel closes the prompt without checking location again, so it returns
						// only when setViews runs again.
						if (MobileUserInfoFirstTimeActivity.this.dialog != null) {
							MobileUserInfoFirstTimeActivity.this.dialog
									.dismiss();
							MobileUserInfoFirstTimeActivity.this.dialog = null;
						}
					}
				}, -1);

		// Handles back the same way as the year dialog: it dismisses the prompt, clears the field
		// and consumes the key.
		dialog.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (MobileUserInfoFirstTimeActivity.this.dialog != null) {
						MobileUserInfoFirstTimeActivity.this.dialog.dismiss();
						MobileUserInfoFirstTimeActivity.this.dialog = null;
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
