/*
 * Collects the fields of one analytics event and turns them into a JSON string ending in a
 * newline. The constructor fixes the device and app identity. Callers set the per-event fields and
 * then call makeAdjustJsonStr, which builds the JSON from them and calls clearInfo on the passed
 * object. The next event therefore starts from empty values, while the identity fields stay.
 */
package com.dalvivo.cocoarsdk.entity;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class KinesisInfo {
    public String deviceID;//デバイスID
    public String app_name;
    public String app_id;
    public String env;//環境
    public String time;//ログの生成日時
    public String event_name;//ログの種類
    public String app_version;//アプリＶ
    public String vedioTime;//ビデオの再生時間
    public String aroId;//WorkID or ChildWorkID
    public String parentAroId;//親WorkID
    public String aroName;//Work名or親WorkName
    public String gender;//性別
    public String year;//年齢
    public String allow;//属性使用許可
    public String url;//URL遷移先のURL
    /**
     * Gates for gender, year and allow: each value goes into the JSON only when its flag is true,
     * even if the value itself is set.
     */
    public boolean isSendGender=false;
    public boolean isSendYear=false;
    public boolean isSendAllow=false;


    public KinesisInfo(String deviceID,String app_name,String app_id,String app_version) {
        this.deviceID = deviceID;
        this.app_name = app_name;
        this.app_id = app_id;
        this.app_version = app_version;
    }

    /**
     * Resets the per-event fields to empty strings and the send flags to false. deviceID,
     * app_name, app_id and app_version are kept.
     */
    public void clearInfo() {
        event_name = "";
        vedioTime = "";
        gender = "";
        year = "";
        allow = "";
        url = "";
        env = "";
        time = "";
        aroId="";
        parentAroId="";
        aroName="";
        isSendGender=false;
        isSendYear=false;
        isSendAllow=false;
    }


    /**
     * Works on the info argument, which need not be this object. Event time is the device clock
     * minus the UserInfo time difference in milliseconds, formatted in the default time zone. env
     * is always sent as "jp", whatever the env field holds. An aroId starting with "C" is treated
     * as a child: aroId "C12" with parentAroId "A5" gives aro_id "A5" and sub_aro_id "C12". If a
     * put throws, the keys added so far are still returned.
     */
    public String makeAdjustJsonStr(KinesisInfo info) {
        JSONObject json = new JSONObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long curTime = new Date().getTime() - UserInfo.getInstance().getTimeDifference();
        Date date = new Date(curTime);
        String eventTime = format.format(date);
        try {
            json.put("env","jp");
            json.put("device_id", info.deviceID);
            json.put("time", eventTime);
            json.put("event_name", info.event_name);
            json.put("app_name", info.app_name);
            json.put("app_id", info.app_id);
            json.put("app_version", info.app_version);
            if (!TextUtils.isEmpty(info.aroId)) {
                if (info.aroId.startsWith("C")) {
                    json.put("aro_id", info.parentAroId);
                    json.put("sub_aro_id", info.aroId);
                    json.put("sub_aro_name", info.aroName);
                } else {
                    json.put("aro_id", info.aroId);
                    json.put("aro_name", info.aroName);
                }
            }

            if(info.isSendGender){
                json.put("sex",info.gender);
            }
            if(info.isSendYear){
                json.put("year",info.year);
            }
            if(info.isSendAllow){
                json.put("admit",info.allow);
            }

            if (!TextUtils.isEmpty(info.url)) {
                json.put("link_url", info.url);
            }
            // Empty strings left by clearInfo count as absent, so these keys are omitted unless
            // they were set for this event.
            if (!TextUtils.isEmpty(info.vedioTime)) {
                json.put("play_time", info.vedioTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Because clearing happens after building, the same info object must be refilled before
        // each call.
        info.clearInfo();
        return json.toString() + "\n";
    }
}
