/*
 * Turns raw sensor angles into one of four screen orientations, measured from the device's
 * portrait angle, and pushes each change to Unity and to an optional listener.
 * onOrientationChanged rotates the reading, matches it against four 40-degree windows, and calls
 * notifyOrientationChanged only when the window's orientation differs from the stored one.
 * Readings in the gaps between windows change nothing, and after each change further readings are
 * dropped for 200 ms. notifyOrientationChanged maps the orientation to a Unity orientation name
 * and a toDegrees value.
 */
package com.dalvivo.cocoarsdk.scan;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.dalvivo.cocoarsdk.util.DeviceUtil;

/**
* @Title: ScanOrientationEventListener.java
* @Description: Use to listener COCORSDK content orientation 
*/
public class ScanOrientationEventListener extends OrientationEventListener  {
	
	/**
	 * Screen orientation value:
	 * 0:landscape left
	 * 1:portrait
	 * 8:landscape right
	 * 9:upside down portrait
	 * */
	public int orientation = -1;
	/**
	 * Starts at 0 so the first reading always passes the 200 ms check, and is updated only when
	 * the orientation actually changes.
	 */
	private long lastChangedTimeMills;
	private Context context;
	@Deprecated
	public float toDegrees;
	
	public ScanOrientationEventListener( Context context) {
		super(context);
		this.context = context;
	}
	
    public ScanOrientationEventListener( Context context , int rate) {
    	super(context, rate);
    	this.context = context;
	}

	@Override
    public void onOrientationChanged(int degrees)
    {
		if(degrees == OrientationEventListener.ORIENTATION_UNKNOWN){
			return ;
		}
		// Readings within 200 ms of the last change are dropped, e.g. a change at t=1000 ignores a
		// reading at t=1150 but handles one at t=1200.
		long intervalTimeMills = System.currentTimeMillis() - lastChangedTimeMills;
		if(intervalTimeMills < 200){
			return;
		}
        // If getPortraitDegree returns 90, trans is 270 and a reading of 95 becomes (95 + 270) %
        // 360 = 5, which lands in the portrait window.
        int trans = 360 - DeviceUtil.getPortraitDegree(context) ;
        degrees = (degrees + trans) % 360;
        
        // Windows are [340,20) portrait, [160,200) reverse portrait, [70,110) reverse landscape
        // and [250,290) landscape; a reading of 45 matches none and keeps the current orientation.
        if( (degrees >= 0 && degrees < 20) || (degrees >= 340)){
        	//We think it's portrait
        	if(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT!=orientation){
        		orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        		notifyOrientationChanged();
        		lastChangedTimeMills = System.currentTimeMillis();
        	}
        }else if(degrees >= 160 && degrees < 200){
        	//upside down portrait
        	if(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT!=orientation){
        		orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        		notifyOrientationChanged();
        		lastChangedTimeMills = System.currentTimeMillis();
        	}
        }else if(degrees >= 70 && degrees < 110){
        	//landscape right
        	if(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE!=orientation){
        		orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        		notifyOrientationChanged();
        		lastChangedTimeMills = System.currentTimeMillis();
        	}
        }else if(degrees >= 250 && degrees < 290){
        	//landscape left
        	if(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE!=orientation){
        		orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        		notifyOrientationChanged();
        		lastChangedTimeMills = System.currentTimeMillis();
        	}
        }
    }
    
    /**
     * The default branch runs only when orientation matches none of the four constants, such as
     * the initial -1, and sends "devicePortrait"; the toDegrees values 0, 90, -90 and 180 are the
     * degrees RecordService.startRecord turns into orientation hints.
     */
    public void notifyOrientationChanged(){
        //Notify and change content's orientation.
 		switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            	toDegrees = 0f;
             	//call unity method
     			FARUnityPlayerUtils.setAroOrientation("Portrait");
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            	toDegrees = 90f;
                //call unity method
              	FARUnityPlayerUtils.setAroOrientation("LandscapeLeft");
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            	toDegrees = -90f;
               //call unity method
             	 FARUnityPlayerUtils.setAroOrientation("LandscapeRight");
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            	toDegrees = 180f;
               //call unity method
             	FARUnityPlayerUtils.setAroOrientation("PortraitUpsideDown");
                break;
            default:
            	toDegrees = 0f;
               //call unity method
              	FARUnityPlayerUtils.setAroOrientation("devicePortrait");
                break;
            }
 		if(onOrientationChangedListener != null)onOrientationChangedListener.OnOrientationChanged(orientation);
    }
    
    /**
     * @Description: Orientation change to inform.
    **/
    public interface OnOrientationChangedListener{
    	/**
    	 * @Description: Orientation change
    	 * @see ActivityInfo#SCREEN_ORIENTATION_PORTRAIT
    	 * @see ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE
    	 * @see ActivityInfo#SCREEN_ORIENTATION_REVERSE_LANDSCAPE
    	 * @see ActivityInfo#SCREEN_ORIENTATION_REVERSE_PORTRAIT
    	 * @param orientation New orientation
    	**/
    	void OnOrientationChanged(int orientation);
    }
    
    private OnOrientationChangedListener onOrientationChangedListener; 
    
    public void setOnOrientationChangedListener(OnOrientationChangedListener onOrientationChangedListener){
    	this.onOrientationChangedListener = onOrientationChangedListener;
    	
    }
}
