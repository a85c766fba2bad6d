/*
 * Asks the web service, on a background thread, to delete one ARO for this device. The query
 * carries the SDK access id, secret key, device id and the aroId given as the first parameter, and
 * the response is read and then dropped.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.os.AsyncTask;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.util.JSONLoader;

public class DeleteDeviceAroTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        String aroId = params[0];
        String url = "https://api.example/webservice/deleteAROWithSDK.htm?appId=" + COCOARSDK.getFARAccessId()
                + "&appSecretKey=" + COCOARSDK.getFARSecretKey() + "&version=120"
                + "&deviceId=" + COCOARSDK.getDeviceId()
                + "&aroId=" + aroId;
        JSONLoader jsonLoader = new JSONLoader();
        jsonLoader.getJasonString(url);
        return null;
    }
}
