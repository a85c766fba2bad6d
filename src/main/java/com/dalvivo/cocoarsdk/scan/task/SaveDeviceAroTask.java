/*
 * Sends the aro id from params[0] to the web service for this device and app in the background,
 * ignoring whatever getJasonString returns.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.os.AsyncTask;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.util.JSONLoader;

public class SaveDeviceAroTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		String aroId = params[0];
		String url = "https://api.service.example/webservice/saveDeviceAROWithSDK.htm" + "?appId=" + COCOARSDK.getFARAccessId() + "&appSecretKey="
				+ COCOARSDK.getFARSecretKey() + "&version=120&deviceId=" + COCOARSDK.getDeviceId() + "&aroId=" + aroId;
		JSONLoader loader = new JSONLoader();
		loader.getJasonString(url);
		return null;
	}
}
