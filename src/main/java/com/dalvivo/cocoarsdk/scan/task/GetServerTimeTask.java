/*
 * Asks the web service for its current time once and stores how far the device clock is ahead of
 * it in the UserInfo singleton. Any network or parse failure is only printed and leaves the stored
 * difference unchanged.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.dalvivo.cocoarsdk.util.JSONLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 获取服务器时间
 *
 */
public class GetServerTimeTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		// 获取服务器时间
		String urlCurrentTime = "https://api.service.example/webservice/getSystemCurrentTimeWithSDK.htm" + "?appId=" + COCOARSDK.getFARAccessId() + "&appSecretKey="
				+ COCOARSDK.getFARSecretKey() + "&version=120&deviceId=" + COCOARSDK.getDeviceId();
		JSONLoader jsonLoader = new JSONLoader();
		String jason = jsonLoader.getJasonString(urlCurrentTime);
		if (!TextUtils.isEmpty(jason)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				JSONObject jsonObject = new JSONObject(jason);
				String time = jsonObject.getJSONObject("result_data").getString("time");
				// SimpleDateFormat without a time zone parses the server string in the device's
				// default zone.
				Date date = format.parse(time);
				long serverCurrentTimeMS = date.getTime();
				long localCurrentTimeMS = new Date().getTime();
				// 计算时间差值
				long timeDifference = localCurrentTimeMS - serverCurrentTimeMS;
				UserInfo.getInstance().setTimeDifference(timeDifference);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
