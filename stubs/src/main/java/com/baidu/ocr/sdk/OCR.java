// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk). The SDK sends images to Baidu's cloud,
// which can't be reached from here: a token is granted for any non-empty AK/SK, and a recognition
// hands the image on to the tesseract command line (Debian's tesseract-ocr and
// tesseract-ocr-chi-sim, languages chi_sim+eng), whose text lines are the words; an engine
// installed with setEngine answers instead. Without tesseract the request fails with the SDK's
// "service unavailable" error, which the app shows as a load error.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
        try {
            GeneralResult result = new GeneralResult();
            for (String line : engine != null ? engine.recognize(file) : tesseract(file)) {
                result.addWord(new WordSimple(line));
            }
            listener.onResult(result);
        } catch (Exception e) {
            listener.onError(new OCRError(282000, "internal error: " + e.getMessage()));
        }
    }

    /** The non-blank lines tesseract reads in the image. */
    private static List<String> tesseract(File image) throws Exception {
        Process p;
        try {
            p = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "chi_sim+eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException notInstalled) {
            throw new IOException("no recognition service");
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        }
        if (p.waitFor() != 0) {
            throw new IOException("tesseract exit " + p.exitValue());
        }
        return lines;
    }
}
