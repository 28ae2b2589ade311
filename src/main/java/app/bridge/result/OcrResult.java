/*
 * Builds the JSON reply of a getOCR call. The text-and-path constructor gives an ok reply with
 * OCR_RESULT. When the image file exists, it also copies the file into the bridge temp directory
 * and lists its name in localIds. The boolean constructor gives a cancel reply.
 */
package app.bridge.result;

import app.core.CachePaths;
import app.util.FileUtils;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrResult {
	private boolean cancelled = false;

	private String ocrResult;

	private String imagePath;

	public OcrResult(String result, String imagePath) {
		this.ocrResult = result;
		this.imagePath = imagePath;
	}

	public String getOCRBack() {
		JSONObject returnjson = new JSONObject();
		try {
			if (cancelled) {
				returnjson.put("errMsg", "getOCR:cancel");
			} else {
				// Null or empty text is sent as an empty string, so OCR_RESULT is present on every
				// ok reply.
				String ocrResult = "";
				if (!TextUtils.isEmpty(this.ocrResult)) {
					ocrResult = this.ocrResult;
				}

				returnjson.put("OCR_RESULT", ocrResult);

				if (!TextUtils.isEmpty(imagePath)) {
					File file = new File(imagePath);
					if (file.exists()) {

						JSONArray imageNames = new JSONArray();
						imageNames.put(file.getName());

						// 把拍摄的照片拷贝到web拍照缓存目录，以供web上显示
						String newCacheDir = CachePaths.jsBridgeTmpPath;
						File f = new File(newCacheDir);
						if (!f.exists()) {// 照片目录不存在，创建
							f.mkdirs();
						}
						// The copy keeps the original file name, the same name placed in localIds.
						FileUtils.copyFile(file.getAbsolutePath(), newCacheDir + file.getName());

						returnjson.put("localIds", imageNames);

					}
				}
				returnjson.put("errMsg", "getOCR:ok");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnjson.toString();
	}

	public OcrResult(boolean cancelled) {
		this.cancelled = cancelled;
	}

}
