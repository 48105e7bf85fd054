package com.elvovia.newvair.sdk.display;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 二维码生成工具类
 * 
 */
public class QrCodeUtil {
	
	/**
	 * Builds a square black-on-white QR bitmap of about length pixels a side. It returns null if
	 * ZXing throws WriterException.
	 */
	public static Bitmap createQrCode(Context context,int length,String content){
		BitMatrix matrix;
		Bitmap bmp=null;
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// H is the highest ZXing error-correction level, so the code holds less data than at
			// lower levels.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			matrix= new MultiFormatWriter().encode(
					content,
					BarcodeFormat.QR_CODE, length, length, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			// (left, top) becomes the column and row of the first dark pixel in a row-by-row scan,
			// which is the code's top-left corner. It stays (0, 0) if no pixel is dark.
			boolean isFirst=false;
			int top=0, left=0;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) { // 注意此出，x、y的位置是反的
						if(isFirst==false){
							top=y;
							left=x;
							isFirst=true;
						}
						// The index is row-major: row y, column x, with a stride of width,
						// matching setPixels below.
						pixels[y * width + x] = 0xFF000000;// 注意，此出和bitMatrix.get(x, y)中x、y的位置是反的
					} else {
						pixels[y * width + x] = 0xFFFFFFFF;
					}
				}
			}
			bmp = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			// The crop below starts 10 px before the first dark pixel and trims the same amount
			// from the far edges. For width 400 and left = 40 it keeps x 30..369, which is 340 px. It
			// is skipped when left <= 10.
			bmp.setPixels(pixels, 0, width, 0, 0, width, height);
			// 裁掉二维码四周多余的空白，保留10像素边距
			if(left>10&&left-10>=0&&top-10>=0)
			bmp=Bitmap.createBitmap(bmp, left-10, top-10, width-(left-10)*2, height-(top-10)*2);

		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bmp;
	}

}
