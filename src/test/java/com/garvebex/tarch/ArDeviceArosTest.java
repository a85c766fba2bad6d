/*
 * Shows one ARO by id through showCameraOnAro and waits for Unity's GIF message. The file lands
 * under the child folder C1012 even though A1012 was requested. The test then polls the server
 * until its device list is exactly A1012, deletes that entry with DeleteDeviceAroTask and polls
 * until the list is empty. Every step after the show is asynchronous, so each result is waited
 * for.
 */
package com.garvebex.tarch;

import static com.garvebex.tarch.ArScreen.deviceAros;
import static com.garvebex.tarch.ArScreen.open;
import static com.garvebex.tarch.ArScreen.sent;
import static com.garvebex.tarch.ArScreen.startServers;
import static com.garvebex.tarch.ArScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.scan.task.DeleteDeviceAroTask;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/**
 * COCOARActivity.showCameraOnAro brings an ARO by its id and shows it; the content
 * server then keeps it as one of the device's AROs (a child "C..." under its parent), and
 * DeleteDeviceAroTask drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArDeviceArosTest {

    @Test
    public void anAroShownByIdIsSavedForTheDeviceUnderItsParentThenDeleted() throws Exception {
        startServers();
        ArActivity ar = open();
        // Cleared after open so the wait below matches only this ARO's GIF message.
        UnityPlayer.clearSentMessages();
        ar.showCameraOnAro("A1012", "M1012");
        waitFor("the GIF handed to Unity", () -> sent("MessageCenter.onLoadGif") != null);
        // Requested as A1012, but the content is stored under the child id C1012.
        String gif = COCOARSDK.getAroPath() + "/C1012/anim.gif";
        assertEquals("MessageCenter.onLoadGif(" + gif + ")", sent("MessageCenter.onLoadGif"));
        assertTrue(new File(gif).isFile());
        // Compared with a one-element set, so any other ARO left on the server for the device
        // fails the wait.
        waitFor("A1012 saved for the device", () -> deviceAros().equals(Collections.singleton("A1012")));

        // The task runs in the background; the empty list is polled for rather than asserted right
        // away.
        new DeleteDeviceAroTask().execute("A1012");
        waitFor("A1012 deleted", () -> deviceAros().isEmpty());
    }
}
