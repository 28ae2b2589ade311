/*
 * Sets a new target rotation on a use-case config builder and, when the change is a quarter turn,
 * swaps the width and height of any target resolution so it matches the new orientation. The
 * builder and its config are cast to their ImageOutputConfig types without checks, so callers must
 * pass a builder of that kind.
 */
package app.camera;

import android.util.Size;

import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.impl.UseCaseConfig;

/**
 * 帮助程序类以更新旋转角度和与配置有关的设置
 * Helper class to update rotation and rotation related settings
 */
public abstract class TargetRotationUtil {
    public static void updateTargetRotationAndRelatedConfigs(UseCaseConfig.Builder builder, int rotation){
        ImageOutputConfig config;
        config = (ImageOutputConfig) builder.getUseCaseConfig();
        // Here -1 means no target rotation has been set.
        int previousRotation = config.getTargetRotation(-1);
        // Writes the rotation unless it equals the one already set.
        if (previousRotation == -1 || previousRotation != rotation){
            ((ImageOutputConfig.Builder) builder).setTargetRotation(rotation);
        }
        // Swap only when both the old and new rotations are real; with degrees 0 and 90 the
        // difference is 90, so 640x480 becomes 480x640, while 90 to 270 gives 180 and keeps it.
        if (previousRotation != -1 && rotation != -1 && previousRotation != rotation){
            int previousRotationDegrees = app.orientation.RotationUtils.surfaceRotationToDegrees(previousRotation);
            int newRotationDegrees = app.orientation.RotationUtils.surfaceRotationToDegrees(rotation);
            // A quarter turn swaps width and height of the target resolution
            if (Math.abs(newRotationDegrees - previousRotationDegrees) % 180 == 90){
                // A null result means no target resolution is set, so there is nothing to swap.
                Size resolution = config.getTargetResolution(null);
                if (resolution != null){
                    ((ImageOutputConfig.Builder) builder).setTargetResolution(new Size(resolution.getHeight(),resolution.getWidth()));
                }
            }
        }
    }
}
