/*
 * Turns the text of an API response into an AroInfo. It returns null unless the text is non-empty
 * JSON with result_code 1 and an object at result_data.aro_info. Fields are copied one by one from
 * that inner object, some under different names, such as aroPath into aroURL and updTime into
 * updateTime.
 */
package com.dalvivo.cocoarsdk.scan.json;

import android.text.TextUtils;

import com.dalvivo.cocoarsdk.entity.AroInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AroJson {

	/**
	 * AROインフォ情報を取得
	 *
	 * @param result API実行結果
	 * @return aro info
	 */
	public static AroInfo getAroInfo(String result) {
		// 結果が何も無い場合
		if (TextUtils.isEmpty(result)) {
			return null;
		}

		JSONObject json = null;
		try {
			// A parse failure is only printed; json stays null and the next check returns null.
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 何の結果もないばあい
		if (json == null) {
			return null;
		}

		// 結果コード 1 : 正常以外は null を返す
		int statusCode = json.optInt("result_code");
		// optInt yields 0 when result_code is missing or not numeric, so such responses are
		// rejected like any code other than 1.
		if (!(statusCode == 1)) {
			return null;
		}

		// 結果を出力
		JSONObject resultJson = null;
		try {
			// Throws if either level is missing or is not an object; the exception is dropped
			// silently and resultJson stays null.
			resultJson = json.getJSONObject("result_data").getJSONObject("aro_info");
		} catch (JSONException e) {

		}

		// データがない場合
		if (resultJson == null) {
			return null;
		}

		AroInfo aroInfo = new AroInfo();

		// optString gives an empty string and optInt gives 0 for absent keys, so every field is
		// set even when the response omits it, and callers cannot tell a missing value from an
		// empty one.
		aroInfo.aroId = resultJson.optString("aroId");
		aroInfo.aroName = resultJson.optString("aroName");
		aroInfo.aroType = resultJson.optString("aroType");
		aroInfo.aroURL = resultJson.optString("aroPath");
		aroInfo.thumbnailURL = resultJson.optString("coverPlayFile");
		aroInfo.duration = resultJson.optString("duration");
		aroInfo.linkMessage = resultJson.optString("linkMessage");
		aroInfo.linkAddress = resultJson.optString("linkAddress");
		aroInfo.snsMessage = resultJson.optString("snsMessage");
		aroInfo.comment = resultJson.optString("comment");
		aroInfo.releaseTo = resultJson.optString("releaseTo");
		aroInfo.updateTime = resultJson.optString("updTime");
		aroInfo.isPublic = resultJson.optString("isPublic");
		aroInfo.isTransparent = resultJson.optInt("transparent");
		aroInfo.displayText = resultJson.optString("displayText");
		aroInfo.album = resultJson.optString("album");
		aroInfo.artist = resultJson.optString("artist");
		aroInfo.songName = resultJson.optString("songName");
		aroInfo.sendTime = resultJson.optString("sendTime");
		aroInfo.displayText = resultJson.optString("displayText");
		aroInfo.isSaveHistory = resultJson.optString("history");
		aroInfo.openLinkMode = resultJson.optString("linkOpen");
		aroInfo.imageNames = resultJson.optString("aroNames");
		aroInfo.bownow = resultJson.optString("bownow");
		aroInfo.gps = resultJson.optString("gps");
		aroInfo.stanlly = resultJson.optString("stanlly");
		aroInfo.videoLoop = resultJson.optInt("videoLoop");
		aroInfo.magnification = resultJson.optString("magnification");
		aroInfo.linkImage = resultJson.optString("linkImage");
		aroInfo.effectiveStartDate = resultJson.optString("effectiveStartDate");
		aroInfo.effectiveEndDate = resultJson.optString("effectiveEndDate");
		aroInfo.parentAroId = resultJson.optString("parentId");

		return aroInfo;
	}

}
