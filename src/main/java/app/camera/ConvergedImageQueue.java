/*
 * A capture queue that admits only images whose capture metadata says focus, exposure and white
 * balance have all settled. Any other image is passed straight to the remove listener instead of
 * being queued. The Object overload casts and delegates, so both entry points apply the same
 * check.
 */
package app.camera;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.CameraCaptureMetaData.AeState;
import androidx.camera.core.impl.CameraCaptureMetaData.AfState;
import androidx.camera.core.impl.CameraCaptureMetaData.AwbState;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.CameraCaptureResults;

public final class ConvergedImageQueue extends CaptureQueue {
    public ConvergedImageQueue(int maxImages, BoundedQueue.RemoveListener removeListener){
        super(maxImages, removeListener);
    }

    /**
     * Passes only if AF is LOCKED_FOCUSED or PASSIVE_FOCUSED and both AE and AWB are CONVERGED;
     * for example, AE in LOCKED fails.
     */
    private boolean hasConvergedState(ImageInfo image){
        CameraCaptureResult info = CameraCaptureResults.retrieveCameraCaptureResult(image);
        if (info.getAfState() != AfState.LOCKED_FOCUSED && info.getAfState() != AfState.PASSIVE_FOCUSED){
            return false;
        }
        if (info.getAeState() != AeState.CONVERGED){
            return false;
        }
        if (info.getAwbState() != AwbState.CONVERGED){
            return false;
        }
        return true;
    }

    public void enqueue(ImageProxy image){
        if (hasConvergedState(image.getImageInfo())){
            super.enqueue(image);
        } else {
            // Rejected images go to the listener rather than being held.
            removeListener.onRemove(image);
        }
    }

    @Override
    public void enqueue(Object item) {
        // An item that is not an ImageProxy throws ClassCastException here.
        enqueue((ImageProxy) item);
    }
}
