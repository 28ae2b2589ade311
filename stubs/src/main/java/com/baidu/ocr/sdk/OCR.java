// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk). The SDK sends images to Baidu's cloud,
// which can't be reached from here, and no OCR engine that runs on this host's JVM is served, so
// this is a plain stand-in: a token is granted for any non-empty AK/SK, and a recognition is
// answered by the engine installed with setEngine (none by default: the request then fails with
// the SDK's "service unavailable" error, which the app shows as a load error).
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.File;
import java.util.List;

public class OCR {
    /** Reads the text lines of an image file. */
    public interface Engine {
        List<String> recognize(File image) throws Exception;
    }

    private static OCR instance;
    private static Engine engine;
    private AccessToken accessToken;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public static void setEngine(Engine e) {
        engine = e;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        if (ak == null || ak.isEmpty() || sk == null || sk.isEmpty()) {
            accessToken = null;
            listener.onError(new OCRError(110, "Access token invalid or no longer valid"));
            return;
        }
        accessToken = new AccessToken(Integer.toHexString((ak + ":" + sk).hashCode()));
        listener.onResult(accessToken);
    }

    public void recognizeAccurateBasic(GeneralParams params, OnResultListener<GeneralResult> listener) {
        if (accessToken == null) {
            listener.onError(new OCRError(110, "Access token invalid or no longer valid"));
            return;
        }
        File file = params.getImageFile();
        if (file == null || !file.isFile() || file.length() == 0) {
            listener.onError(new OCRError(216201, "image format error"));
            return;
        }
        if (engine == null) {
            listener.onError(new OCRError(282000, "internal error: no recognition service"));
            return;
        }
        try {
            GeneralResult result = new GeneralResult();
            for (String line : engine.recognize(file)) {
                result.addWord(new WordSimple(line));
            }
            listener.onResult(result);
        } catch (Exception e) {
            listener.onError(new OCRError(282000, "internal error: " + e.getMessage()));
        }
    }
}
