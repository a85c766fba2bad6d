/*
 * Decides from the JSON attached to a recognised target which AR object the activity should load,
 * or why the scan fails. doInBackground parses the top-level fields and any options list.
 * onPostExecute then either checks location for a single object or walks the options for the first
 * one whose date, hour range and location all match. It ends by calling onFARGetAroInfo or
 * onCOCOARScanAroFail on the activity. The reference time is fixed once in the constructor from
 * the device clock, corrected by the server time difference stored in UserInfo.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.dalvivo.cocoarsdk.scan.COCOARActivity;
import com.dalvivo.cocoarsdk.util.GPSUtil;
import com.dalvivo.cocoarsdk.util.TimeUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVuforiaJsonTask extends AsyncTask<String, Integer, Boolean>{

    private COCOARActivity activity;
    private String targetId;
    private ArrayList<Option> optionList;
    /**
     * Server-aligned time as "yyyy-MM-dd HH:mm"; isDateOK and isTimeOK read fixed character
     * positions from it.
     */
    private String realTime;
    private final int OK = 3000;
    private final int MSG = 3001;
    private final int WEBON_SDOFF = 3002;
    private final int TIME_WRONG = 3003;
    private final int NO_LOCATION = 3004;

    //一般AR
    private String aroId, markerId, message,llr;
    private String options;
    //ARO-Link
    private String cAroId,optionId,random;
    private String webGPS;


    public GetVuforiaJsonTask(COCOARActivity activity) {
        this.activity = activity;
        realTime = getRealTime();
        optionList = new ArrayList<>();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the target JSON and params[1] the target id; a call with fewer than two
        // arguments throws.
        String targetJSON = params[0];
        targetId = params[1];
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(targetJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            // Returning true sends onPostExecute down the single-object path. With nothing parsed
            // the fields stay null, so gpsResult sees no GPS requirement and returns OK.
            return true;
        } else {
            this.aroId = jsonObject.optString("aro_id");
            this.markerId = jsonObject.optString("marker_id");
            this.webGPS = jsonObject.optString("GPS");
            this.llr = jsonObject.optString("llr");
            this.message = jsonObject.optString("message");
            this.options = jsonObject.optString("options");

            // optString gives an empty string when the key is absent, so a target without options
            // also takes the single-object path.
            if (TextUtils.isEmpty(options)) {
                return true;
            }

            try {
                // A malformed entry ends the loop through the catch, keeping the options already
                // added; the method still returns false.
                JSONArray optionsArray = new JSONArray(options);
                int length = optionsArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = optionsArray.getJSONObject(i);
                    if (object != null) {
                        Option option = new Option();
                        option.dateStart = object.optString("date_start");
                        option.dateEnd = object.optString("date_end");
                        option.timeStart = object.optString("time_start");
                        option.timeEnd = object.optString("time_end");
                        option.gpsWeb = object.optString("GPS");
                        option.llr = object.optString("llr");
                        option.optionId = object.optString("option_id");
                        option.childAroId = object.optString("child_aro_id");
                        option.random = object.optString("random");
                        optionList.add(option);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    @Override
    protected void onPostExecute(Boolean noOptions) {
        super.onPostExecute(noOptions);
        int result;
        // Single-object path: only the target-level GPS rule applies, and the aro id is passed
        // both as the object to load and as the parent id.
        if (noOptions) {
            result = gpsResult(webGPS, llr);
            switch (result) {
                case OK:
                    activity.onFARGetAroInfo(aroId,markerId,targetId,aroId,"");
                    break;
                case MSG:
                    activity.onCOCOARScanAroFail(MSG,message);
                    break;
                case WEBON_SDOFF:
                    activity.onCOCOARScanAroFail(WEBON_SDOFF,null);
                    break;
                // gpsResult never returns TIME_WRONG, so this covers only NO_LOCATION.
                default:
                    activity.onCOCOARScanAroFail(NO_LOCATION,null);
                    break;
            }
        } else {
            result = getPluralAroResult();
            switch (result) {
                case OK:
                    // When the matched option's random is "1", the parent object is loaded with
                    // "_" plus the option id as a suffix, so option 5 gives "_5". Otherwise the
                    // option's child object is loaded.
                    if (TextUtils.equals(random,"1")) {
                        activity.onFARGetAroInfo(aroId,markerId,targetId,aroId,"_" + optionId);
                    } else {
                        activity.onFARGetAroInfo(cAroId,markerId,targetId,aroId,"");
                    }
                    break;
                case MSG:
                    activity.onCOCOARScanAroFail(MSG,message);
                    break;
                case WEBON_SDOFF:
                    activity.onCOCOARScanAroFail(WEBON_SDOFF,null);
                    break;
                case TIME_WRONG:
                    activity.onCOCOARScanAroFail(TIME_WRONG,null);
                    break;
                // Also reached with 0, when no option's date range matched, and that case is
                // reported as NO_LOCATION.
                default:
                    activity.onCOCOARScanAroFail(NO_LOCATION,null);
                    break;
            }
        }
    }


    /**
     * Options are tried in list order. An option outside its date range is skipped, and a failed
     * hour range only records TIME_WRONG. A location miss records MSG and keeps looking, GPS
     * switched off stops with WEBON_SDOFF, and the first full match stops with OK. For example,
     * option 1 out of radius and option 2 inside gives OK with option 2's ids. MSG, WEBON_SDOFF
     * and OK outrank TIME_WRONG, and a NO_LOCATION from gpsResult is ignored.
     */
    private int getPluralAroResult() {
        int result = 0;
        int timeResult = 0;
        int count = optionList.size();
        for (int i = 0; i < count; i++) {
            if (isDateOK(optionList.get(i).dateStart,optionList.get(i).dateEnd)) {
                if (!isTimeOK(optionList.get(i).timeStart,optionList.get(i).timeEnd)) {
                    timeResult = TIME_WRONG;
                } else {
                    int code = gpsResult(optionList.get(i).gpsWeb,optionList.get(i).llr);
                    if (MSG == code) {
                        result = MSG;
                    } else if (WEBON_SDOFF == code) {
                        result = WEBON_SDOFF;
                        break;
                    } else if (OK == code) {
                        cAroId = optionList.get(i).childAroId;
                        random = optionList.get(i).random;
                        optionId = optionList.get(i).optionId;
                        result =  OK;
                        break;
                    }
                }
            }
        }
        if (MSG == result || WEBON_SDOFF == result || OK == result){
            return result;
        } else {
            return timeResult;
        }
    }

    /**
     * Returns OK when gpsOn is anything but "1". Otherwise the device GPS must be on, the position
     * must be in the valid ranges, and llr must hold latitude, longitude and radius separated by
     * commas; a missing or non-numeric part gives NO_LOCATION. For llr "35.0,139.0,500", the
     * distance from GPSUtil is compared with 500 directly, so the radius must use the same unit as
     * that distance.
     */
    private int gpsResult(String gpsOn,String llr) {
        if (TextUtils.equals(gpsOn,"1")) {
            if (COCOARSDK.isMobileGpsOn()) {
                double latNow;
                double lonNow;
                double latLlr;
                double lonLlr;
                double r;
                try {
                    latNow = COCOARSDK.getLatitude();
                    lonNow = COCOARSDK.getLongitude();
                    // A position outside the valid latitude and longitude ranges is taken as having
                    // no fix.
                    if (Math.abs(latNow) > 90 || Math.abs(lonNow) > 180) {
                        return NO_LOCATION;
                    }
                    String[] arr = llr.split(",");
                    latLlr = Double.valueOf(arr[0]);
                    lonLlr = Double.valueOf(arr[1]);
                    r = Double.valueOf(arr[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return NO_LOCATION;
                }
                // GPSUtil takes longitude before latitude for each point.
                double distance = GPSUtil.LantitudeLongitudeDist(lonNow,latNow,lonLlr,latLlr);
                if (distance <= r) {
                    return OK;
                } else {
                    return MSG;
                }
            } else {
                return WEBON_SDOFF;
            }

        } else {
            return OK;
        }
    }

    /**
     * Parsing the formatted current minute drops the seconds, then the stored difference is
     * subtracted. With a difference of 5000 ms, a device reading of 10:00 becomes 09:59. On a
     * parse failure the uncorrected local time is returned.
     */
    private String getRealTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String currentTime = TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm");
        try {
            Date date = dateFormat.parse(currentTime);
            long time = date.getTime() - UserInfo.getInstance().getTimeDifference();
            currentTime = dateFormat.format(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentTime;
    }

    /**
     * 判断date_start和date_end
     */
    private boolean isDateOK(String dateStart,String dateEnd) {
        // A missing bound means the option has no date restriction.
        if (TextUtils.isEmpty(dateStart) || TextUtils.isEmpty(dateEnd)) {
            return true;
        }
        try {
            // Slashes are removed, so a bound written like yyyy/MM/dd becomes a yyyyMMdd number,
            // compared with the server-aligned date. Both ends are inclusive, and unparseable
            // input gives false.
            long dateTimeStart = Long.parseLong(dateStart.replace("/",""));
            long dateTimeEnd = Long.parseLong(dateEnd.replace("/",""));
            long date = Long.parseLong(realTime.substring(0,10).replace("-",""));
            if (date >= dateTimeStart && date <= dateTimeEnd) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Bounds are whole hours: "00" is appended, so start "9" and end "17" become 900 and 1700 and
     * are compared with HHmm of the server-aligned time. The start is exclusive and the end
     * inclusive, so 09:00 fails, 09:01 and 17:00 pass, and 17:01 fails. An empty bound allows any
     * time, and unparseable input gives false.
     */
    private boolean isTimeOK(String timeStart,String timeEnd) {
        if (TextUtils.isEmpty(timeStart) || TextUtils.isEmpty(timeEnd)) {
            return true;
        }
        try {
            long timeLongStart = Long.parseLong(timeStart + "00");
            long timeLongEnd = Long.parseLong(timeEnd + "00");
            long time = Long.parseLong(realTime.substring(11,16).replace(":",""));
            if (time > timeLongStart && time <= timeLongEnd) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * One entry of the target's options array, kept as raw strings; its values are checked only
     * when getPluralAroResult reads them.
     */
    private class Option {
        private String dateStart;
        private String dateEnd;
        private String timeStart;
        private String timeEnd;
        private String gpsWeb;
        private String llr;
        private String optionId;
        private String childAroId;
        private String random;
    }
}
