/*
 * Forwards native-side events to Unity scene objects as one-way string messages through
 * UnityPlayer.UnitySendMessage. Each static method names a target object (CloudRecognition,
 * MessageCenter, ARCamera or ScreenOrientation), a method on that object and a string payload.
 * Most send an empty string or pass the caller's value through unchanged, while
 * onLoadMultipleImage, onLoadVideo and setMagnification build the payload first. The class keeps
 * no state, so calls need no set order; only startRenderARO chains two messages.
 */
package com.dalvivo.cocoarsdk.scan;

import com.unity3d.player.UnityPlayer;

/**
 *  @功能描述 : 用于将在native层获取的特定事件发送给unity线程
 *
 */
public class FARUnityPlayerUtils {

              //摄像头朝向：前置
              private static final String CAMERA_FRONT = "0";
              //摄像头朝向：后置
              private static final String CAMERA_BACK = "1";

              //停止扫描
              public static void stopScan(){
                              // Goes to the CloudRecognition object, not MessageCenter;
                              // restartScan below targets the same object.
                              UnityPlayer.UnitySendMessage("CloudRecognition", "stopScan", "");
              }

              public static void restartScan(){
                              UnityPlayer.UnitySendMessage("CloudRecognition", "restartScan", "");
              }

              public static void takePhoto(){
                              UnityPlayer.UnitySendMessage("MessageCenter", "takePhoto", "");
              }

              public static void onLoadMultipleImage(String aroFolderPath,String imageNames){
                              // The payload is aroFolderPath, then '#', then imageNames. For example,
                              // folder F and names "a.png,b.png" give "F#a.png,b.png".
                              StringBuffer sBuffer = new StringBuffer();
                              sBuffer.append(aroFolderPath);
                              sBuffer.append("#");
                              sBuffer.append(imageNames);
                              UnityPlayer.UnitySendMessage("MessageCenter", "onLoadMultipleImages", sBuffer.toString());
              }

              public static void onLoadPicture(String url){
                              // The url is the whole payload; onLoadGif, onLoadObj, onLoadHvr3D
                              // and onLoad3D below likewise forward their parameter unchanged to
                              // MessageCenter.
                              UnityPlayer.UnitySendMessage("MessageCenter", "onLoadPicture", url);
              }

              public static void onLoadGif(String param){
                              UnityPlayer.UnitySendMessage("MessageCenter", "onLoadGif", param);
              }

              public static void onLoadVideo(String videoPath,int isTransparent,int videoLoop){
            	  StringBuffer sBuffer = new StringBuffer();
            	  // The two ints are appended straight after the path with no separator, so path
            	  // "/a/v.mp4" with isTransparent 1 and videoLoop 0 gives "/a/v.mp410"; the
            	  // receiving side must split the values off the end.
            	  sBuffer.append(videoPath).append(isTransparent).append(videoLoop);
                              UnityPlayer.UnitySendMessage("MessageCenter", "onLoadVideo", sBuffer.toString());
              }

              public static void onLoadObj(String param){
                              UnityPlayer.UnitySendMessage("MessageCenter", "onLoadObj", param);
              }

              public static void onLoadHvr3D(String param){
                              UnityPlayer.UnitySendMessage("MessageCenter", "onLoadHvr3D", param);
              }

              public static void onLoad3D(String param){
                              UnityPlayer.UnitySendMessage("MessageCenter", "onLoad3D", param);
              }

              public static void setConvertCameraFront(){
                              // Direction travels as a string code, CAMERA_FRONT "0" here and
                              // CAMERA_BACK "1" in setConvertCameraBack.
                              UnityPlayer.UnitySendMessage("ARCamera", "ConvertCameraDir", CAMERA_FRONT);
              }

              public static void setConvertCameraBack(){
            	  UnityPlayer.UnitySendMessage("ARCamera", "ConvertCameraDir", CAMERA_BACK);
              }
              
              public static void setMagnification(String value){
            	  String result ="1";
            	  try {
            		  // The input is an integer percentage turned into a scale factor, so "150"
            		  // sends "1.5" and "100" sends "1.0"; input that Integer.parseInt rejects,
            		  // such as "1.5" or null, is caught and the default "1" is sent instead.
            		  float percent = Integer.parseInt(value) / 100f;
            		  result = String.valueOf(percent);
            	  } catch (Exception e) {
            		  e.printStackTrace();
            	  }
            	  UnityPlayer.UnitySendMessage("MessageCenter", "setMagnification", result);
              }
              
              public static void reloadScene(){
            	  UnityPlayer.UnitySendMessage("MessageCenter", "initCloudReco", "");
              }
              
              public static void setAroOrientation(String param){
            	  // Content orientation goes to changeContentOrientation, while
            	  // setScreenOrientation below drives changeScreenOrientation on the same object;
            	  // ScanOrientationEventListener passes names such as "Portrait" here.
            	  UnityPlayer.UnitySendMessage("ScreenOrientation", "changeContentOrientation", param);
              }
              
              public static void startRenderARO(String magnification){
            	  // The magnification message is sent before startRenderARO, so the scale is
            	  // queued ahead of the render request.
            	  setMagnification(magnification);
            	  UnityPlayer.UnitySendMessage("MessageCenter", "startRenderARO", "");
              }
              
              
              public static void setScreenOrientation(String param){
            	  UnityPlayer.UnitySendMessage("ScreenOrientation", "changeScreenOrientation", param);
              }
              
              
              public static void pauseVideo(){
            	  // Pause is "0" and resume is "1"; changeVideoStatus further down sends any
            	  // caller-chosen value to the same Unity method.
            	  UnityPlayer.UnitySendMessage("MessageCenter", "changeVideoStatus", "0");
              }
              
              public static void resumeVideo(){
            	  UnityPlayer.UnitySendMessage("MessageCenter", "changeVideoStatus", "1");
              }

            public static void pause3DAudio() {
                    UnityPlayer.UnitySendMessage("MessageCenter", "pause3DAudio", "");
            }

            public static void play3DAudio() {
                    UnityPlayer.UnitySendMessage("MessageCenter", "play3DAudio", "");
            }
            
			public static void setFocus() {
                    UnityPlayer.UnitySendMessage("MessageCenter", "setFocus", "");
            }

            public static void getVideoCurrentStatus() {
                    UnityPlayer.UnitySendMessage("MessageCenter", "fetchVideoCurrentStatus", "");
            }

            public static void changeVideoStatus(String param) {
                    UnityPlayer.UnitySendMessage("MessageCenter", "changeVideoStatus", param);
            }

            public static void clear() {
                    UnityPlayer.UnitySendMessage("MessageCenter", "clear", "");
            }

}
