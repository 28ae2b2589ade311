package tflite;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import org.tensorflow.lite.Interpreter;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import classify.ClassifyResult;

/**
 * Picture checks with two TensorFlow Lite image classifiers shipped as assets: the recapture model
 * (is this a photo of a screen or a print?) and the scene model (fridge, shelf, pile, single
 * item). Input is a size x size RGB bitmap; output is one confidence per class id, best first.
 * A model that is missing or can't run gives an empty list, which the callers treat as "no
 * verdict".
 */
public class TfClassifier {
    /** Confidence above which class "259" (recaptured from a phone screen) counts as recapture. */
    public static double phoneThreshold = 0.9;
    /** Name part of the background copies kept for a recapture. */
    public static String backgroundKey = "fanpai";

    private static final String RECAPTURE_MODEL = "tf_recapture.tflite";
    private static final String SCENE_MODEL = "tf_scene.tflite";
    private static final int INPUT_SIZE = 224;
    private static final int RECAPTURE_CLASSES = 260;
    private static final int SCENE_CLASSES = 11;

    private static TfClassifier instance;
    private Interpreter recapture;
    private Interpreter scene;

    private TfClassifier(Context context) {
        recapture = load(context, RECAPTURE_MODEL);
        scene = load(context, SCENE_MODEL);
    }

    public static synchronized TfClassifier getInstance(Context context) {
        if (instance == null) {
            instance = new TfClassifier(context.getApplicationContext());
        }
        return instance;
    }

    public int getSize() {
        return INPUT_SIZE;
    }

    public List<ClassifyResult.ClassifyItem> classifyFrame(Bitmap bitmap) {
        return classify(recapture, bitmap, RECAPTURE_CLASSES);
    }

    public List<ClassifyResult.ClassifyItem> classifyFrameFridge(Bitmap bitmap) {
        return classify(scene, bitmap, SCENE_CLASSES);
    }

    public synchronized void closetflite() {
        if (recapture != null) {
            recapture.close();
        }
        if (scene != null) {
            scene.close();
        }
        recapture = null;
        scene = null;
        instance = null;
    }

    private static Interpreter load(Context context, String asset) {
        try (AssetFileDescriptor fd = context.getAssets().openFd(asset);
             FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            MappedByteBuffer model = in.getChannel().map(FileChannel.MapMode.READ_ONLY,
                    fd.getStartOffset(), fd.getDeclaredLength());
            return new Interpreter(model);
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized List<ClassifyResult.ClassifyItem> classify(Interpreter interpreter, Bitmap bitmap, int classes) {
        List<ClassifyResult.ClassifyItem> items = new ArrayList<>();
        if (interpreter == null || bitmap == null) {
            return items;
        }
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, INPUT_SIZE, INPUT_SIZE, true);
            int[] pixels = new int[INPUT_SIZE * INPUT_SIZE];
            scaled.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
            ByteBuffer input = ByteBuffer.allocateDirect(4 * 3 * pixels.length).order(ByteOrder.nativeOrder());
            for (int p : pixels) {
                input.putFloat(((p >> 16) & 0xFF) / 255f);
                input.putFloat(((p >> 8) & 0xFF) / 255f);
                input.putFloat((p & 0xFF) / 255f);
            }
            float[][] output = new float[1][classes];
            interpreter.run(input, output);
            for (int i = 0; i < classes; i++) {
                items.add(new ClassifyResult.ClassifyItem(String.valueOf(i), output[0][i]));
            }
            Collections.sort(items, (a, b) -> Double.compare(b.getConfidence(), a.getConfidence()));
        } catch (Exception e) {
            items.clear();
        }
        return items;
    }
}
