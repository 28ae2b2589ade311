/*
 * Stand-in for the Leonids particle library (com.plattysoft.leonids.ParticleSystem), which no
 * registry here serves: a particle renderer is not rebuilt. It keeps the settings the app gives and
 * counts what would be emitted, drawing nothing.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Interpolator;

public class ParticleSystem {
    private final int maxParticles;
    private final long timeToLive;
    private float minScale = 1f;
    private float maxScale = 1f;
    private float minSpeed;
    private float maxSpeed;
    private float minRotationSpeed;
    private float maxRotationSpeed;
    private long fadeOutMillis;
    private int emitted;

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        this.maxParticles = maxParticles;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setFadeOut(long millisecond, Interpolator interpolator) {
        this.fadeOutMillis = millisecond;
        return this;
    }

    /** Emits particlesPerSecond from the emitter's edge for emittingTime ms, up to maxParticles. */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond, int emittingTime) {
        emitted = (int) Math.min(maxParticles, (long) particlesPerSecond * emittingTime / 1000);
    }
}
