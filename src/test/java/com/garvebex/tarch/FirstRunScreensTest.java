/*
 * Walks the first-run flow screen by screen with Robolectric. It covers the splash's delayed
 * choice between the tutorial and ArActivity, the tutorial's permission overlay, permission
 * request and network check, and the profile intro with its skip path and its phone and pad forms.
 * Each screen is built on its own, and the intent it started is read through Screens.next and
 * Screens.target rather than followed into a new activity. Stored choices are checked both in the
 * default shared preferences and in the UserInfo singleton, which the screens write on confirm.
 */
package com.garvebex.tarch;

import static com.garvebex.tarch.Screens.idle;
import static com.garvebex.tarch.Screens.next;
import static com.garvebex.tarch.Screens.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.garvebex.tarch.activity.SplashActivity;
import com.garvebex.tarch.tutorial.TutorialActivity;
import com.garvebex.tarch.userinfo.MobileUserInfoFirstTimeActivity;
import com.garvebex.tarch.userinfo.PadUserInfoFirstTimeActivity;
import com.garvebex.tarch.userinfo.UserInfoInstructionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** The first-run screens, from the splash to the AR screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunScreensTest {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void splashOpensTheTutorialAfterOneAndAHalfSecondsOnFirstLaunchElseTheArScreen() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1400 ms of simulated time is just short of the 1.5 s delay, so nothing has started yet;
        // 100 ms more reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(next(first));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(TutorialActivity.class.getName(), target(next(first)));
        assertTrue(first.isFinishing());

        // The AR screen clears the first-install flag; the splash stored the version.
        prefs.edit().putBoolean("isFirsetOpen", false).commit();
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ArActivity.class.getName(), target(next(later)));
        assertTrue(later.isFinishing());
    }

    @Test
    public void splashLeftWithinItsWaitOpensNothingUntilItIsBackThenTheTutorialOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is paused 1000 ms in. The next 1500 ms pass its original deadline, yet
        // nothing starts while it is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(next(splash.get()));

        splash.resume();
        // A full delay after resume opens the tutorial. The second next() returning null shows the
        // tutorial was started only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(TutorialActivity.class.getName(), target(next(splash.get())));
        assertNull(next(splash.get()));
    }

    @Test
    public void tutorialWithEveryPermissionGrantedAsksAtOnceWithoutTheOverlay() {
        // Granted before setup, so the tutorial finds every permission already held.
        shadowOf(app).grantPermissions(PERMISSIONS);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertEquals(View.GONE, tutorial.findViewById(R.id.permissions_dialog).getVisibility());
        // The system answers the request of granted permissions with no prompt.
        assertEquals(1001, shadowOf(tutorial).getLastRequestedPermission().requestCode);
    }

    @Test
    public void tutorialAsksForThePermissionsThenTracksLocationAndOpensTheProfileIntro() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        View overlay = tutorial.findViewById(R.id.permissions_dialog);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // The overlay's submit button requests all five permissions, under request code 1001, in
        // the order of PERMISSIONS.
        tutorial.findViewById(R.id.submit_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(tutorial).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // No location listener is registered before the permission result arrives.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so this reports every
        // permission as granted.
        int[] granted = new int[PERMISSIONS.length];
        // The system callback is called by hand. The shadow grant above makes later permission
        // checks agree with the result.
        tutorial.onRequestPermissionsResult(1001, PERMISSIONS, granted);

        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertEquals(UserInfoInstructionActivity.class.getName(), target(next(tutorial)));
    }

    @Test
    public void tutorialWithoutNetworkShowsTheExitDialog() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the tutorial see no connection during setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(TutorialActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void skippingTheProfileIntroClosesTheFirstRunScreensAndOpensTheArScreen() {
        // The tutorial is built first so it is alive when the intro's skip must finish it too.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        UserInfoInstructionActivity intro =
                Robolectric.buildActivity(UserInfoInstructionActivity.class).setup().get();
        intro.findViewById(R.id.tv_skip).performClick();

        assertTrue(tutorial.isFinishing());
        assertTrue(intro.isFinishing());
        assertEquals(ArActivity.class.getName(), target(next(intro)));
        // Both flags are read with a default of false, so a key the skip did not store fails the
        // check.
        assertTrue(prefs.getBoolean("isToInstruction", false));
        assertTrue(prefs.getBoolean("isformfirstdb", false));
    }

    @Test
    public void phoneProfileFormConfirmStoresTheProfile() {
        confirmProfile(MobileUserInfoFirstTimeActivity.class);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void padProfileFormConfirmStoresTheProfile() {
        confirmProfile(PadUserInfoFirstTimeActivity.class);
    }

    /** Intro -> the form of this device type -> male, 1990 -> confirm -> AR screen. */
    private void confirmProfile(Class<? extends Activity> form) {
        // The form the intro opens depends on screen size, so the xlarge test expects the pad
        // form.
        UserInfoInstructionActivity intro =
                Robolectric.buildActivity(UserInfoInstructionActivity.class).setup().get();
        intro.findViewById(R.id.tv_to_user_info).performClick();
        Intent toForm = next(intro);
        assertEquals(form.getName(), target(toForm));

        // The form is built from the intent the intro started, so whatever that intent carries
        // reaches the form.
        Activity activity = Robolectric.buildActivity(form, toForm).setup().get();
        activity.findViewById(R.id.rl_male).performClick();
        activity.findViewById(R.id.rl_year).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.year_select)).setValue(1990 - 1929);
        // The value set just above, 1990 - 1929 = 61, is an offset that the form turns into a
        // year. OK commits it, and the idle runs what the dialog posted.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Reopened before the confirm, the picker starts at the chosen year, so OK keeps it.
        activity.findViewById(R.id.rl_year).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1990", ((TextView) activity.findViewById(R.id.tv_year_select)).getText().toString());
        activity.findViewById(R.id.ib_confirm).performClick();

        // Male is stored as the string "0" in the preferences and as 0 in UserInfo. The year is
        // stored as the string "1990" in both.
        assertEquals("0", prefs.getString("sex", null));
        assertEquals("1990", prefs.getString("birth", null));
        assertTrue(prefs.getBoolean("isUserInfoAllow", false));
        // Confirming turns isToInstruction off. The default of true makes a missing key fail the
        // check.
        assertFalse(prefs.getBoolean("isToInstruction", true));
        assertEquals(0, UserInfo.getInstance().getSex());
        assertEquals("1990", UserInfo.getInstance().getBirth());
        assertTrue(UserInfo.getInstance().isAllowUserInfo());
        assertTrue(activity.isFinishing());
        // After confirm, the form finishes and starts the AR screen, just as the skip path does.
        assertEquals(ArActivity.class.getName(), target(next(activity)));
    }
}
