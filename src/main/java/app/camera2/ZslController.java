package app.camera2;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.SessionConfig;

/**
 * Interface defining the contract for ZSL (Zero Shutter Lag) control
 */
interface ZslController {
    /**
     * Check if ZSL is disabled by user case configuration
     * @return true if ZSL is disabled by user case config
     */
    boolean isZslDisabledByUserCaseConfig();
    
    /**
     * Set whether ZSL is disabled by user case configuration
     * @param disabled true to disable ZSL
     */
    void setZslDisabledByUserCaseConfig(boolean disabled);
    
    /**
     * Check if ZSL is disabled by flash mode
     * @return true if ZSL is disabled by flash mode
     */
    boolean isZslDisabledByFlashMode();
    
    /**
     * Set whether ZSL is disabled by flash mode
     * @param disabled true to disable ZSL
     */
    void setZslDisabledByFlashMode(boolean disabled);
    
    /**
     * Add ZSL configuration to builder
     * @param config session config builder
     */
    void addZslConfig(SessionConfig.Builder config);
    
    /**
     * Dequeue an image from the ZSL buffer
     * @return the dequeued image
     */
    ImageProxy dequeueImageFromBuffer();
    
    /**
     * Enqueue an image to the image writer
     * @param imageProxy Image to enqueue
     * @return whether the image was enqueued
     */
    boolean enqueueImageToImageWriter(ImageProxy imageProxy);
}
