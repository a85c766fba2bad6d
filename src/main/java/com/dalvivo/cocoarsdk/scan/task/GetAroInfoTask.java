/*
 * Fetches the AR object description for a scanned target from the web service on a background
 * thread, validates it and reports it through an HttpCallback. doInBackground calls
 * TaskManager.started(), checks the network and downloads with up to three attempts. It then
 * rejects a limit response, unparseable JSON, an unknown type, media without a URL and a web link
 * without an address, each with its own status code. onPostExecute calls completed(), then
 * onSuccess with the AroInfo or onError with that status, unless cancel() has set the flag first.
 * The task is started through executeAction() and, as an AsyncTask, runs once.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.json.AroJson;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.util.JSONLoader;
import com.dalvivo.cocoarsdk.util.LogUtil;
import com.dalvivo.cocoarsdk.util.NetworkUtil;
import com.dalvivo.cocoarsdk.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAroInfoTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {
	private Context mContext;
	/**
	 * Error code handed to onError, set by whichever check in doInBackground fails first; it stays
	 * 0 on success.
	 */
	private int status;
	private String targetId,aroJson,aroId,markerId,optionId,currentDate;
	private AroInfo aroInfo;
	private HttpCallback<AroInfo> aroInfoHttpCallback;
	private JSONLoader jsonLoader;
	/**
	 * Set by cancel() and read between steps; once it is true, onPostExecute invokes no callback.
	 */
	private boolean isCancel;
	private TaskManager taskManager;


	public GetAroInfoTask(Context mContext, String aroId, String markerId, String targetId,
	                      String optionId,String currentDate,TaskManager taskManager,
	                      HttpCallback<AroInfo> aroInfoHttpCallback) {
		this.mContext=mContext;
		this.aroId=aroId;
		this.markerId=markerId;
		this.targetId=targetId;
		this.optionId=optionId;
		this.currentDate=currentDate;
		this.taskManager=taskManager;
		this.aroInfoHttpCallback=aroInfoHttpCallback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
        // Before the network check, so that onPostExecute's completed() always has its started().
        taskManager.started();

		//检测网络连接
        if (!NetworkUtil.isConnected(mContext)) {
            status=4001;
            return false;
        }
        // optionId is appended straight onto markerId, so marker "m1" with option "_5" is sent as
        // markerId=m1_5, and an empty optionId sends the marker unchanged.
        aroJson = getSdkAroJson(aroId, markerId + optionId, targetId,currentDate);
        LogUtil.d(this.getClass().getSimpleName(),aroJson);

		if (TextUtils.isEmpty(aroJson)) {
			status= 4002;
			return false;
		}
		// Checked before parsing, so a limit response is reported as 4003 rather than failing in
		// the type checks.
		if (isScanTimesEnough()) {
			status = 4003;
			return false;
		}
		aroInfo = AroJson.getAroInfo(aroJson);
        if (aroInfo == null) {
			status= 4004;
			return false;
		}

		// Only the nine listed types are accepted; any other value, including a null type, ends
		// with 4002.
		if(!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_STATIC_3D)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_WEB_LINK)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_DYNAMIC_3D)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_3DHVR)){
			status = 4002;
			return  false;
		}

		// The empty branch passes. The else runs only when the type is one of the seven media
		// types and aroURL is empty, so an image without a URL fails with 4002 while text passes
		// with no URL.
		if(!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_STATIC_3D)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_DYNAMIC_3D)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_3DHVR)||
				!TextUtils.isEmpty(aroInfo.aroURL)){
		}else{
			status = 4002;
			return  false;
		}

		// type 9 link的情况，地址没有值时不进行AR显示
		if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_WEB_LINK)&& TextUtils.isEmpty(aroInfo.linkAddress)){
			status = 4002;
			return  false;
		}

		// The scanned marker id is written onto the result, replacing whatever the parsed JSON
		// held.
		aroInfo.markerId = markerId;
        // Sound, text and web link objects get the current local time as their last play time.
        if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)||
                TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT)||
                TextUtils.equals(aroInfo.aroType, FARConstants.ARO_WEB_LINK)){
			aroInfo.lastPlayTime = TimeUtil.getCurrentTime(FARConstants.YMDHMS);
		}
        // A cancel that arrives during the download or parsing is caught here, so the callback
        // never receives a half-checked result.
        if(isCancel){
			status = 4005;
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// completed() runs even after a cancel, which keeps it paired with the started() call at
		// the top of doInBackground.
		taskManager.completed();
		if(isCancel){
			return;
		}
		if (result) {
			aroInfoHttpCallback.onSuccess(aroInfo);
		} else {
			// The message is always empty; callers tell failures apart by the status code.
			aroInfoHttpCallback.onError("",status);
		}
		super.onPostExecute(result);
	}

	@Override
	public void executeAction() {
		execute();
	}

	@Override
	public void cancel() {
		isCancel=true;
		if(jsonLoader!=null){
			jsonLoader.cancel();
		}
		onCancelled();
	}

	/**
	 * 根据AroId或者TargetId获取ARO的JSON
	 */
	private String getSdkAroJson(String aroId, String markerIdPlusOptionId, String targetId,String currentDate) {
		// Stays null if the task is cancelled before the first attempt or if all three attempts
		// return null.
		String result = null;
		// 访问网站
		String urlStr = "https://api.service.example/webservice/getAROWithSDK.htm" + "?appId=" + COCOARSDK.getFARAccessId() + "&appSecretKey="
				+ COCOARSDK.getFARSecretKey() + "&aroId=" + aroId + "&markerId=" + markerIdPlusOptionId + "&targetId="
				+ targetId + "&deviceType=Android&deviceId=" + COCOARSDK.getDeviceId() + "&currentDate="+currentDate+"&version=120";
		// Up to three attempts. Each one stores a new JSONLoader in the field, so cancel() can
		// reach the loader in use.
		for (int i = 0; i < 3; i++) {
			if(isCancel){
				return result;
			}
			jsonLoader = new JSONLoader();
			result = jsonLoader.getJasonString(urlStr);
			if (result != null)
				break;
		}
		// The secret key parameter is removed from the URL before it is logged.
		LogUtil.d("GetSdkAroInfo:", urlStr.replace("&appSecretKey=" + COCOARSDK.getFARSecretKey(), ""));
		return result;
	}

	/**
	 * Returns true only when aroJson parses as a JSON object whose result_code is the string 302;
	 * unparseable JSON counts as not reached.
	 */
	private boolean isScanTimesEnough() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(aroJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		boolean limitReached = false;
		if (jsonObject != null) {
			String resultCode = jsonObject.optString("result_code");
			if (TextUtils.equals(resultCode, "302")) {
				limitReached = true;
			}
		}
		return limitReached;
	}
}
