/*
 * Loads an AR object by its id from the link web service in the background for an activity and
 * reports it through an optional HttpCallback. It pairs started() and completed() with TaskManager
 * in the same way as the marker-based lookup. It also stops with 4005 when the activity reports
 * that it is paused, once before the download and again after validation. A parse failure gives
 * 4002 here, and the set of accepted types is narrower.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.COCOARActivity;
import com.dalvivo.cocoarsdk.scan.json.AroJson;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.util.JSONLoader;
import com.dalvivo.cocoarsdk.util.LogUtil;
import com.dalvivo.cocoarsdk.util.NetworkUtil;

public class GetCameraOnAroInfoTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController{
	private String aroJson;
	private int status;
	/**
	 * Used both as the Context for the network check and as the source of the isOnPause flag.
	 */
	private COCOARActivity activity;
	private HttpCallback<AroInfo> aroInfoHttpCallback;
	private JSONLoader jsonLoader;
	private boolean isCancel;
	private AroInfo aroInfo;
	private TaskManager taskManager;


	public String aroId;
	public String markerId;

	public GetCameraOnAroInfoTask(String aroId,String markerId,TaskManager taskManager, COCOARActivity activity,
	                              HttpCallback<AroInfo> aroInfoHttpCallback) {
		this.taskManager=taskManager;
		this.aroId=aroId;
		this.markerId=markerId;
        this.activity=activity;
		this.aroInfoHttpCallback=aroInfoHttpCallback;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		taskManager.started();
		// 检测网络连接
		if (!NetworkUtil.isConnected(activity)) {
			status = 4001;
			return false;
		}
		// The download is skipped entirely while the activity is paused.
		if(activity.isOnPause){
			status =4005;
			return false;
		}
		aroJson = getAroJson(aroId);
		if (TextUtils.isEmpty(aroJson)) {
			status =  4002;
			return false;
		}

		aroInfo = AroJson.getAroInfo(aroJson);
		if (aroInfo == null) {
			status =  4002;
			return false;
		}
        // Replaces any marker id from the parsed JSON with the one given to the constructor.
        aroInfo.markerId = markerId;

		// Allowed types are video, image, static 3D, sound, text, web link, GIF and 3DHVR.
		// Anything else, including dynamic 3D, ends with 4002.
		if(!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_STATIC_3D)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_WEB_LINK)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_3DHVR)){
			status = 4002;
			return  false;
		}

		// The else runs, failing with 4002, only when the type is one of those listed here and
		// aroURL is empty; text and web link pass without a URL.
		if(!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_STATIC_3D)&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)&&
				!TextUtils.equals(aroInfo.aroType, "ARO_LINK")&&
				!TextUtils.equals(aroInfo.aroType, FARConstants.ARO_3DHVR)||
				!TextUtils.isEmpty(aroInfo.aroURL)){
		}else{
			status = 4002;
			return  false;
		}
        if(isCancel){
			status =  4005;
			return false;
		}
		// Checked again because the activity may have paused during the download.
		if(activity.isOnPause){
			status =4005;
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		taskManager.completed();
		if(isCancel){
			return;
		}
		// A null callback is allowed, and the result is then dropped.
		if (result&&aroInfoHttpCallback!=null) {
		    aroInfoHttpCallback.onSuccess(aroInfo);
		} else if (aroInfoHttpCallback!=null) {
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

	private String getAroJson(String aroId) {
		String result = null;
		// 访问网站
		String urlStr = "https://api.service.example/webservice/getAROByLinkWithSDK.htm" + "?aroId=" + aroId + "&deviceId=" + COCOARSDK.getDeviceId()
				+ "&appId=" + COCOARSDK.getFARAccessId() + "&appSecretKey=" + COCOARSDK.getFARSecretKey()
				+ "&deviceType=android&currentDate=&version=120";
		// Logged once before the loop, with the secret key parameter removed.
		LogUtil.d(urlStr.replace("&appSecretKey=" + COCOARSDK.getFARSecretKey(), ""));
		// Up to three attempts, stopping at the first non-null response or as soon as cancel()
		// sets the flag.
		for (int i = 0; i < 3; i++) {
			if(isCancel){
				return result;
			}
			jsonLoader = new JSONLoader();

			result = jsonLoader.getJasonString(urlStr);
			if (result != null)
				break;
		}
		LogUtil.d(result);
		return result;
	}
}
