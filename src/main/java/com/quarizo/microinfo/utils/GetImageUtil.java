/*
 * Builds the Intents for picking a gallery image, taking a photo and cropping. It also stores and
 * decodes images: saveImage writes a Bitmap as a JPEG under the PGK/Camera folder of external
 * storage, readStream gathers a stream into bytes, and getPicFromBytes decodes those bytes.
 * Callers start the Intents for a result and read the image from that result.
 */
package com.quarizo.microinfo.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片获取工具：相册、拍照、裁剪，以及把图片存到 SD 卡 PGK/Camera 目录
 */
public class GetImageUtil {

	/**
	 * 从相册选取图片，结果以 Uri 返回
	 */
	public static Intent doPickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * 调用相机拍照，结果在 "data" 中
	 */
	public static Intent doTakePhoto() {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}

	/**
	 * 裁剪图片，裁剪后的图片以 "data" 返回
	 */
	public static Intent startPhotoCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Asks for a 1:1 aspect and a 96 by 96 output. With return-data set, the cropped Bitmap
		// comes back in the result extras rather than as a file.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 把图片以 JPEG 存到 SD卡/PGK/Camera/fileName
	 * 
	 * @return 保存成功返回 true
	 */
	public static boolean saveImage(String fileName, Bitmap bmp) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/PGK/Camera/");
		// If the folder cannot be made, opening the file below throws FileNotFoundException and
		// false is returned. An existing file of the same name is overwritten.
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取整个输入流
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// read may return fewer bytes than the buffer holds, so only len bytes are copied on each
		// pass. The input stream is not closed here.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * 字节数组转为图片
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}
}
