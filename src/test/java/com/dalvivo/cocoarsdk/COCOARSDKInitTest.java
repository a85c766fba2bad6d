/*
 * Calls COCOARSDK.init three times against a scratch folder. It then checks each reported failure
 * code, the folders the SDK creates and that the SDK stays uninitialised. Age 151 is expected to
 * give 1001 and sex 5 to give 1002. The valid pair, 30 and 1, reaches the licence request and gets
 * 1003. The list must hold the codes in call order.
 */
package com.dalvivo.cocoarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** COCOARSDK.init checks age and sex, sets up its folders and asks the licence server, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class COCOARSDKInitTest {

    private final List<Integer> failures = new ArrayList<>();
    /**
     * A success is recorded as 0, so an unexpected success shows up in the compared list instead
     * of being missed.
     */
    private final COCOARSDK.COCOARSDKInitCallback callback = new COCOARSDK.COCOARSDKInitCallback() {
        @Override public void onFailure(int code) { failures.add(code); }
        @Override public void onSuccess() { failures.add(0); }
    };

    @Test
    public void initRejectsAgeAndSexThenTheLicenceRequestIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = new File(context.getCacheDir(), "sdk");
        root.mkdirs();

        COCOARSDK.init(context, "id", "key", 151, 0, root.getPath(), callback);
        COCOARSDK.init(context, "id", "key", 30, 5, root.getPath(), callback);
        COCOARSDK.init(context, "id", "key", 30, 1, root.getPath(), callback);
        // Callbacks arrive through the main looper, so the looper is idled repeatedly while
        // background work proceeds. After 20 s the loop gives up and the assertion reports
        // whatever arrived.
        for (long end = System.currentTimeMillis() + 20000; failures.size() < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("[1001, 1002, 1003]", failures.toString());
        assertTrue(new File(root, "ARO").isDirectory());
        assertTrue(new File(root, "SNAPSHOT").isDirectory());
        assertTrue(new File(root, "VIDEO").isDirectory());
        assertFalse(COCOARSDK.isInitialized());
    }
}
