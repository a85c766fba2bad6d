/*
 * Fetches a token in the background and builds a stamp URL from it for the given link, reporting
 * the result on the main thread through the check callback. onPreExecute prepares the loader and
 * the token endpoint. doInBackground reads the token and, when the SDK has no end-user id yet,
 * stores the one from the response. onPostExecute assembles the URL. Cancelling the task also
 * cancels the loader.
 */
package com.dalvivo.cocoarsdk.scan.task.stanlly;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.scan.task.callback.checkCallBack;

import org.json.JSONObject;

public class StanllyOpenTask extends AsyncTask<Void, Void, String>{
    public String linkAddress;
    private checkCallBack callBack;
    private String tokenUrl;
    private StanllyJsonLoader stanllyJsonLoader;
    private String end_user_uuid;
    public StanllyOpenTask(String linkAddress, checkCallBack callBack){
        this.linkAddress = linkAddress;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();

        stanllyJsonLoader = new StanllyJsonLoader();
        tokenUrl = "https://api.provider.example/api/getToken";
    }

    @Override
    protected String doInBackground(Void... params){

            String jsonString = stanllyJsonLoader.getJasonString(tokenUrl);
            String token = "";
            end_user_uuid =  COCOARSDK.getEnd_user_uuid();

            // Any parse failure leaves token empty, which onPostExecute turns into onFailed.
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                token = jsonObject.optString("token");
                if(TextUtils.isEmpty(end_user_uuid)){
                    end_user_uuid = jsonObject.optString("end_user_uuid");
                    COCOARSDK.setEnd_user_uuid(end_user_uuid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return token;
    }

    @Override
    protected void onPostExecute(String token){
        super.onPostExecute(token);
        // A missing or unreadable token response fails the check, on the main thread.
        if(TextUtils.isEmpty(token)){
            callBack.onFailed();
            return;
        }

        // linkAddress must contain a '?'; only the text between the first '?' and any second one
        // is used, so "x?id=5" yields a URL ending in "/stamp_url/id=5".
        String stampUrl = "https://api.provider.example/api/getStamp/token/" + token + "/stamp_url/" + linkAddress.split("\\?")[1];
        if(!TextUtils.isEmpty(end_user_uuid))
            stampUrl += "?end_user_uuid=" + end_user_uuid;
        callBack.onSuccess(stampUrl);
    }

    @Override
    protected void onCancelled(){
        if(stanllyJsonLoader != null)
            stanllyJsonLoader.cancel();
        super.onCancelled();
    }
}
