/*
 * Builds the JSON reply for a chooseImage call and stages the chosen images in the bridge temp
 * directory. The list constructor copies each source path into that directory under the name at
 * the same index in the name list. It scales each image to a width first when one is given, then
 * stamps the album watermarks if any are set. getSelectedIds later reports those names, while the
 * boolean constructor only records a cancel.
 */
package app.bridge.result;

import app.core.CachePaths;
import app.jsbridge.ImageBridge;
import app.util.AppUtils;
import app.util.FileUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseImageResult {
	private boolean cancelled = false;
	
	/**
	 * Names reported as localIds; the list constructor also uses them as file names in the temp
	 * directory, so entry x must match source path x.
	 */
	ArrayList fileNames = new ArrayList();
	
	public ChooseImageResult(boolean flag){
		cancelled = flag;
	}
	

	public String getSelectedIds(){
		String s = "";
		try{
			JSONObject jsonobject = new JSONObject();
			// A cancelled result carries only errMsg, with no localIds key.
			if(cancelled){
				jsonobject.put("errMsg", "chooseImage:cancel");
			} else{
				jsonobject.put("localIds", new JSONArray(fileNames));
				jsonobject.put("errMsg", "chooseImage:ok");
			}
			s = jsonobject.toString();
		}catch (JSONException jsonexception){
			jsonexception.printStackTrace();
		}
		return s;
	}
	
	public ChooseImageResult(ArrayList<String> fns, ArrayList<String> pps, int width){
		
		fileNames = fns;
		
		File file = new File(CachePaths.jsBridgeTmpPath);
		if(!file.exists()){
			file.mkdirs();
		}
		int len = pps.size();
		for(int x = 0; x < len; x++){
			String tmp = pps.get(x);
			File tempfile = new File(tmp);
			if(tempfile.exists()){
				if(width > 0){
					//压缩，拷贝到图片缓冲区
					boolean flag = AppUtils.scaleAndSaveBitmapByWidth(tmp, width, CachePaths.jsBridgeTmpPath + fileNames.get(x), true);
					if(!flag){
						FileUtils.copyFile(tmp, CachePaths.jsBridgeTmpPath + fileNames.get(x));
					}
				}else{
					/*
					 * 把照片复制到缓冲区
					 */
					FileUtils 
					.copyFile(tempfile.getAbsolutePath(), CachePaths.jsBridgeTmpPath + fileNames.get(x));
				}
			}
			
			// 相册水印
			if(null != ImageBridge.albumWatermarks && ImageBridge.albumWatermarks.size() >0){
				// Reads back the staged copy, draws the watermark texts and overwrites the same
				// path at quality 100; when the source was missing no copy exists, decode gives
				// null and the image is skipped.
				String imageTmpPath = CachePaths.jsBridgeTmpPath + fileNames.get(x);
				Bitmap bitmap = BitmapFactory.decodeFile(imageTmpPath);
				if(bitmap != null){
					Bitmap newBitmap = AppUtils.createTextBitmapWithWaterMark(bitmap, ImageBridge.albumWatermarks, !ImageBridge.albumIsAi);
					AppUtils.saveBitmap(newBitmap, 100, imageTmpPath);
					newBitmap.recycle();
				}
			}
			
		}
	}
	
}
