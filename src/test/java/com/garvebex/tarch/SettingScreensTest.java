/*
 * Robolectric tests of the settings screens. Each screen is built alone through start(), and the
 * intent it started is read back. The tests cover where the phone menu's entries lead, what the
 * brightness bar writes to Settings.System and the window, the brightness screens dropping their
 * content observer, the profile switch's location requirement, and the xlarge PadSettingActivity
 * swapping panes in item_detail_container. Choices are read from the default shared preferences
 * and the UserInfo singleton. The profile entry goes through its intro until isToInstruction is
 * stored false.
 */
package com.garvebex.tarch;

import static com.garvebex.tarch.Screens.idle;
import static com.garvebex.tarch.Screens.next;
import static com.garvebex.tarch.Screens.swipe;
import static com.garvebex.tarch.Screens.tap;
import static com.garvebex.tarch.Screens.tapBottomBar;
import static com.garvebex.tarch.Screens.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.garvebex.tarch.setting.UserInfoInstructionActivity;
import com.garvebex.tarch.setting.mobile.BrightnessActivity;
import com.garvebex.tarch.setting.mobile.MobileSettingActivity;
import com.garvebex.tarch.setting.mobile.UserInfoActivity;
import com.garvebex.tarch.setting.pad.BrightnessFragment;
import com.garvebex.tarch.setting.pad.PadSettingActivity;
import com.garvebex.tarch.setting.pad.UserInfoFragment;
import com.garvebex.tarch.setting.pad.UserInfoInstructionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The phone settings screens and the pad settings screen with its panes. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ContentResolver resolver = app.getContentResolver();

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static Intent click(Activity activity, int id) {
        // Returns only the next started intent, or null if the click started nothing.
        activity.findViewById(id).performClick();
        return next(activity);
    }

    @Test
    public void phoneMenuOpensBrightnessProfileThroughItsIntroAndHelp() throws Exception {
        assertEquals(BrightnessActivity.class.getName(),
                target(click(start(MobileSettingActivity.class), R.id.brightness)));
        assertEquals(UserInfoInstructionActivity.class.getName(),
                target(click(start(MobileSettingActivity.class), R.id.info_set)));
        // Only after isToInstruction is stored false does the profile entry skip the intro, and
        // then the menu finishes itself.
        prefs.edit().putBoolean("isToInstruction", false).commit();
        MobileSettingActivity menu = start(MobileSettingActivity.class);
        assertEquals(UserInfoActivity.class.getName(), target(click(menu, R.id.info_set)));
        assertTrue(menu.isFinishing());

        menu = start(MobileSettingActivity.class);
        // Help is an implicit VIEW intent for help_url, and the menu stays open behind it.
        Intent help = click(menu, R.id.help);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(app.getString(R.string.help_url), help.getDataString());
        assertFalse(menu.isFinishing());
        // The bottom bar's scan button closes the menu. tapBottomBar first waits 500 ms of wall
        // time so the tap is not dropped.
        tapBottomBar(menu, R.id.scan_bottom_btn);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void brightnessBarSetsSystemAndWindowBrightness() throws Exception {
        BrightnessActivity screen = start(BrightnessActivity.class);
        SeekBar bar = screen.findViewById(R.id.sb_brightness);
        // Dragging from 10% to 50% of the bar's width leaves the progress strictly between 0 and
        // max.
        swipe(bar, 0.1f, 0.5f);

        // The bar covers only the top of the 0 to 255 range. With a max of 200 and progress of
        // 100, for example, the level is 100 + 255 - 200 = 155.
        int level = bar.getProgress() + 255 - bar.getMax();
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());
        assertEquals(level, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // The window brightness is the same level as a fraction of 255, such as 155 / 255 ≈ 0.608.
        assertEquals(level / 255f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void brightnessScreensLetGoOfTheSettingObserver() {
        Uri brightness = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        // Pausing and resuming on top of setup shows that resume does not add a second observer:
        // exactly one is registered.
        ActivityController<BrightnessActivity> phone =
                Robolectric.buildActivity(BrightnessActivity.class).setup().pause().resume();
        assertEquals(1, shadowOf(resolver).getContentObservers(brightness).size());
        phone.pause().stop().destroy();
        // The pad screen, with its brightness pane, also goes through its whole lifecycle.
        // Afterwards neither screen leaves an observer on SCREEN_BRIGHTNESS.
        Robolectric.buildActivity(PadSettingActivity.class).setup().pause().stop().destroy();
        assertTrue(shadowOf(resolver).getContentObservers(brightness).isEmpty());
    }

    @Test
    public void brightnessWithoutWriteSettingsLeadsToTheSystemScreen() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for WRITE_SETTINGS denies this app the right to write system settings.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        BrightnessActivity screen = start(BrightnessActivity.class);
        SeekBar bar = screen.findViewById(R.id.sb_brightness);
        int before = bar.getProgress();
        swipe(bar, 0.1f, 0.5f);

        // Without that right, the drag leaves the bar's progress unchanged and a dialog offers the
        // system screen instead.
        assertEquals(before, bar.getProgress());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.system_setting), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent system = next(screen);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, system.getAction());
        // The system screen is opened for this app through a package: URI built from its package
        // name.
        assertEquals("package:" + app.getPackageName(), system.getDataString());
    }

    @Test
    public void consentSwitchIsBlockedWhileLocationIsOffThenStoresTheConsent() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, location counts as disabled, and the profile's choices start
        // disabled.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        UserInfoActivity screen = start(UserInfoActivity.class);
        Switch consent = screen.findViewById(R.id.allow_switch);
        assertFalse(screen.findViewById(R.id.rl_male).isEnabled());

        tap(consent);
        // While location is off, the tap leaves the switch unchecked and shows a dialog whose OK
        // opens the location settings.
        assertFalse(consent.isChecked());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(screen).getAction());

        // GPS alone being on is enough for the switch to accept the tap.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(consent);
        assertTrue(consent.isChecked());
        assertTrue(prefs.getBoolean("isUserInfoAllow", false));
        assertTrue(UserInfo.getInstance().isAllowUserInfo());
        screen.findViewById(R.id.rl_female).performClick();
        // Female is stored as "1", beside the profile form's "0" for male.
        assertEquals("1", prefs.getString("sex", null));
        assertEquals(1, UserInfo.getInstance().getSex());
    }

    @Test
    public void settingsProfileIntroLeadsToTheProfileOrBackToTheMenu() {
        UserInfoInstructionActivity intro = start(UserInfoInstructionActivity.class);
        // Opening the settings intro alone stores isToInstruction false. The default of true makes
        // a missing key fail the check.
        assertFalse(prefs.getBoolean("isToInstruction", true));
        assertEquals(UserInfoActivity.class.getName(), target(click(intro, R.id.tv_user_info)));
        assertTrue(intro.isFinishing());
        // Back from the intro returns to the phone menu.
        assertEquals(MobileSettingActivity.class.getName(),
                target(click(start(UserInfoInstructionActivity.class), R.id.rl_back)));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void padSettingsShowBrightnessThenTheProfileThroughItsIntro() {
        PadSettingActivity pad = start(PadSettingActivity.class);
        // The idle lets the first pane's fragment transaction commit before pane() looks it up.
        idle();
        SeekBar bar = pad.findViewById(R.id.sb_brightness);
        assertTrue(pane(pad) instanceof BrightnessFragment);
        swipe(bar, 0.1f, 0.5f);
        int level = bar.getProgress() + 255 - bar.getMax();
        // Uses the same level formula as the phone screen. The default of -1 makes an unwritten
        // setting fail the check.
        assertEquals(level, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(level / 255f, pad.getWindow().getAttributes().screenBrightness, 0.001f);

        pad.findViewById(R.id.tv_info_set).performClick();
        // Each pane change is a fragment transaction, so the looper is idled before pane() reads
        // the container.
        idle();
        assertTrue(pane(pad) instanceof UserInfoInstructionFragment);
        pane(pad).getView().findViewById(R.id.tv_user_info).performClick();
        idle();
        assertTrue(pane(pad) instanceof UserInfoFragment);
        assertFalse(prefs.getBoolean("isToInstruction", true));
        tap(pane(pad).getView().findViewById(R.id.allow_switch));
        assertTrue(prefs.getBoolean("isUserInfoAllow", false));
        // The birth year, grey while the consent was off, takes its colour back.
        assertNotEquals(Color.GRAY, ((TextView) pane(pad).getView().findViewById(R.id.tv_year_select)).getCurrentTextColor());
    }

    /**
     * Returns whichever fragment currently fills item_detail_container, or null if it holds none.
     */
    private static Fragment pane(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
    }
}
