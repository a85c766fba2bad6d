package com.dalvivo.cocoarsdk.util;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	
	/**
	 * get bitmap from sd card
	 */
	public static Bitmap getLoacalBitmap(String filePathAndFileName) {
		// Returns null if the file is missing, cannot be decoded, or anything throws.
		Bitmap bitmap = null;
		try {
			File file = new File(filePathAndFileName);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(filePathAndFileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * save jpg
	 * 
	 * @param fileName
	 *            : path
	 * @param bitmap
	 *            :bitmap to save
	 */
	public static boolean saveJpegImage(String fileName, Bitmap bitmap) {
		// Any existing file is replaced. Errors are printed, and false tells the caller that
		// nothing was saved.
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * release bitmap memory
	 */
	public static void free(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * scale bitmap 
	 * 
	 * @param width
	 *            : screen width
	 * @param height
	 *            : screen height
	 */
	public static Bitmap getScaledBitmapByScreen(Bitmap bitmap, float width, float height){
		
		float bWidht = bitmap.getWidth();
		float bHeight = bitmap.getHeight();

		// Fits the bitmap inside the box while keeping its aspect ratio. For 400x200 into 300x300,
		// 2 > 1, so height = 300 / 400 * 200 = 150, giving 300x150.
		if(bWidht / bHeight > width/height){
			height = width / bWidht * bHeight;
		}else{
			width = height / bHeight * bWidht;
		}
		
		// The casts truncate, and a side below 1 pixel makes createScaledBitmap throw.
		bitmap = Bitmap.createScaledBitmap(bitmap, (int) width,
				(int) height, true);

		return bitmap;
	}

	/**
	 * scale the image size to fit screen
	 * 
	 * @param widthHeight
	 *            : the size of the original image {x, y}
	 * @param screenWidth
	 *            : screen width
	 * @param screenHeight
	 *            : screen height
	 * @return : {x', y'}
	 */
	public static int[] getScaledSizeByScreen(int[] widthHeight, float screenWidth, float screenHeight){
		
		float bWidht = widthHeight[0];
		float bHeight = widthHeight[1];

		// Uses the same fit rule as getScaledBitmapByScreen, on sizes only. For {100,300} in
		// 300x300, 0.33 < 1, so width = 300 / 300 * 100, giving {100,300}.
		if(bWidht / bHeight > screenWidth / screenHeight){
			screenHeight = screenWidth / bWidht * bHeight;
		}else{
			screenWidth = screenHeight / bHeight * bWidht;
		}

		return new int[]{(int)screenWidth, (int)screenHeight};
	}
	
	/**
	 * rotate bitmap
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		// Rotates around the centre. createBitmap sizes the result to the rotated bounds, so 90
		// degrees swaps width and height.
		matrix.setRotate(degrees, (float) bitmap.getWidth() / 2,
				(float) bitmap.getHeight() / 2);

		// Works on a mutable ARGB_8888 copy, which is freed afterwards. The input bitmap is not
		// recycled.
		Bitmap mutableCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		bitmap = Bitmap.createBitmap(mutableCopy, 0, 0,
				mutableCopy.getWidth(), mutableCopy.getHeight(),
				matrix, true);
		free(mutableCopy);
		
		return bitmap;
	}
	
	/**
	 * Decodes the full image only to test it, then recycles it at once.
	 */
	public static boolean isBitmap(String imgPath) {
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
		if (bitmap == null) {
			return false;
		} else {
			bitmap.recycle();
			return true;
		}
	}

	/**
	 * calculate the power-of-two sample size for the requested dimensions
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
											int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Doubles while both sides of the next step still cover the request. For 4000x3000 with a
		// 1000x1000 request, 1 gives 4000x3000, 2 gives 2000x1500, and it stops at 2, since 4
		// would give 1000x750, below the request.
		if (height > reqHeight || width > reqWidth) {
			while ((height/2/inSampleSize) >= reqHeight && (width/2/inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * vertical mirror
	 */
	public static Bitmap verticalMirror(Bitmap bitmap){
		Matrix matrix = new Matrix();
		// A y scale of -1 flips the image top to bottom.
		matrix.postScale(1, -1);

		Bitmap mutableCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		bitmap = Bitmap.createBitmap(mutableCopy, 0, 0,
				mutableCopy.getWidth(), mutableCopy.getHeight(),
				matrix, true);
		BitmapUtil.free(mutableCopy);

		return bitmap;
	}


	// --------------------------------------------------------------
	// add AR model to background
	// --------------------------------------------------------------

	/**
	 * render model on background
	 */
	public static Bitmap getCombinedBitmap(Bitmap sourceBg, Bitmap model) {
		// model is expected to be non-null. Only a recycled model is rejected.
		if (sourceBg == null) {
			return null;
		}

		if (model.isRecycled()) {
			return null;
		}

		int bgWidth = sourceBg.getWidth();
		int bgHeight = sourceBg.getHeight();
		int mWidth = model.getWidth();
		int mHeight = model.getHeight();

		// Draws into a new bitmap and leaves sourceBg unchanged. The model is centred, e.g. a
		// 200x100 model on a 1000x800 background lands at (400,350).
		Bitmap newBitmap = Bitmap.createBitmap(bgWidth,
				bgHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);

		canvas.drawBitmap(sourceBg, 0, 0, null);

		canvas.drawBitmap(model, (bgWidth - mWidth) / 2, (bgHeight - mHeight) / 2, null);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newBitmap;
	}

	/**
	 * save png
	 *
	 * @param fileName
	 *            : path
	 * @param bitmap
	 *            :bitmap to save
	 */
	public static void savePngImage(String fileName, Bitmap bitmap) {
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike getCombinedBitmap, this draws onto sourceBg itself, so sourceBg must be mutable. The
	 * returned bitmap is the same object.
	 */
	public static Bitmap getAddBitmap(Bitmap sourceBg, Bitmap model) {
		if (sourceBg == null) {
			return null;
		}

		if (model.isRecycled()) {
			return null;
		}

		int bgWidth = sourceBg.getWidth();
		int bgHeight = sourceBg.getHeight();
		int mWidth = model.getWidth();
		int mHeight = model.getHeight();

		Canvas canvas = new Canvas(sourceBg);
		canvas.drawBitmap(model, (bgWidth - mWidth) / 2, (bgHeight - mHeight) / 2, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return sourceBg;
	}

	/**
	 * get rotation angle
	 */
	public static int getRotatedDegree(float value){
		// The comparisons are exact float matches. Any value other than 0, 90, -90 or 180 yields
		// 0.
		int rotatedDegree = 0;
		if(90f == value){
			rotatedDegree = -90;
		}else if(-90f == value){
			rotatedDegree = 90;
		}else if(0f == value){
			// no rotation
		}else if (180f == value){
			rotatedDegree = 180;
		}
		return rotatedDegree;
	}

	/**
	 * Unlisted values yield 0.
	 */
	public static int getRotatedDegreeFromOrientation(int screenOrientation) {
		switch (screenOrientation) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:{
				return -90;
			}
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:{
				return 0;
			}
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:{
				return 90;
			}
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:{
				return 180;
			}
		}
		return 0;
	}
}
