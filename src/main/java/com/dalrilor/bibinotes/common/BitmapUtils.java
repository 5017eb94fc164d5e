/*
 * Loads bitmaps from app assets, resources, files, byte arrays, Base64 text and streams, and fits
 * a bitmap into an ImageView. Each helper is static and none share state. The two asset loaders
 * print and swallow IOException and then return null. The other loaders pass BitmapFactory's
 * result through, which is null when it cannot decode.
 */
package com.dalrilor.bibinotes.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	public static Bitmap getBitmapFromBitmapDrawable(Context mContext, String filepath) {
		Bitmap bitmap = null;
		try {
			BitmapDrawable drawable = new BitmapDrawable(
					mContext.getAssets().open(filepath));
			bitmap = drawable.getBitmap();
			bitmap.getDensity();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap getPageBitmap(String filepath) {
		Bitmap bitmap = null;
		// A null or empty path skips decoding and returns null, so callers need only one null
		// check.
		if (filepath != null && !filepath.equals("")) {
			bitmap = getBitmapFromFile(filepath);
		}
		return bitmap;
	}

	public static Bitmap getPageBitmap(Context mContext, String paperType,
			String paperStyle) {

		// The number from Util.getIntByStr indexes BijiListType.__paper_name. For example, index 1
		// with style "2" opens the asset "Paper_A4L-2.png". An index outside the array throws
		// instead of returning null.
		String filePath = BijiListType.__paper_name[Util
				.getIntByStr(paperType)] + "-" + paperStyle + ".png";
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(mContext.getAssets().open(
					filePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * @param res
	 * @param id
	 * @return Bitmap
	 * @Title: getBitmapFromResource
	 * @Description: 获取图片
	 */
	public static Bitmap getBitmapFromResource(Resources res, int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		return bitmap;
	}

	/**
	 * 从文件路径获取Bitmap图片信息
	 * 
	 * @param filepath
	 * @return
	 */
	public static Bitmap getBitmapFromFile(String filepath) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and has no alpha channel. Dithering
		// softens the colour banding that this lower depth causes.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inDither = true;
		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeFile(filepath, opt);
		return bitmap;
	}

	/**
	 * Description：二进制数组转Bitmap
	 * 
	 * @param b
	 * @return Bitmap
	 */

	public static Bitmap Bytes2Bimap(byte[] b) {
		// An empty array returns null without calling the decoder; a null array throws
		// NullPointerException.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * 将字符串转换为Bitmap类型
	 * 
	 * @param string
	 * @return
	 */
	public static Bitmap stringToBitmap(String string) {

		Bitmap bitmap = null;
		byte[] bitmapArray;
		// Android's Base64.decode throws IllegalArgumentException on malformed input, and that
		// exception is not caught here.
		bitmapArray = Base64.decode(string, Base64.DEFAULT);
		bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
				bitmapArray.length);
		return bitmap;
	}


	/**
	 * 获取bitmap
	 * 
	 * @param is
	 * @return
	 */
	public static Bitmap getBitmapFromStream(InputStream is) {
		Bitmap bitmap = null;
		// decodeStream reads the stream but does not close it, so the caller still owns the
		// stream.
		bitmap = BitmapFactory.decodeStream(is);
		return bitmap;
	}

	/**
	 * 设置页面背景
	 * 
	 * @param bitmap
	 * @param view
	 * @param width
	 * @param height
	 */
	public static void setImageBackground(Bitmap bitmap, ImageView view, int width,
			int height) {

		// The image is scaled to cover the whole view. The larger of the two ratios is used for
		// both axes, then the image is centred, so the side that overflows is cropped evenly. For
		// example, a 100x50 bitmap in a 200x200 view gives ratios 2 and 4. The scale is 4, the
		// image becomes 400x200, and it shifts by (-100, 0).
		float scanW = ((float) width) / ((float) bitmap.getWidth());
		float scanH = ((float) height) / ((float) bitmap.getHeight());

		// 取较大的缩放比例
		if (!(scanW > scanH)) {
			scanW = scanH;
		}
		float movW = 0;
		float movH = 0;
		movW = (width - bitmap.getWidth() * scanW) / 2;
		movH = (height - bitmap.getHeight() * scanW) / 2;
		Matrix matrix = new Matrix();
		// 设置matrix类型
		view.setScaleType(ImageView.ScaleType.MATRIX);
		// 设置图片缩放
		matrix.postScale(scanW, scanW);// 设置缩放比例

		// postTranslate is applied after postScale, so the shift is measured in view pixels of the
		// already scaled image.
		matrix.postTranslate(movW, movH);// 设置图片平移距离
		// 设置matrix
		view.setImageMatrix(matrix);
		view.setImageBitmap(bitmap);
	}
}
