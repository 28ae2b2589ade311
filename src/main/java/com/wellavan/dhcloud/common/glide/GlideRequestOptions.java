/*
 * Typed variant of Glide's RequestOptions. Each override calls the inherited method and casts its
 * result, so chained calls keep returning GlideRequestOptions. The cast holds because the
 * inherited modifiers return either this object or a clone of it, and a clone keeps this runtime
 * class. Static factories each return a new, unlocked instance with one setting applied, ready for
 * more chaining. The parameterless transform and animation factories instead build one instance
 * lazily, keep it in a static field and mark it autoClone, so a caller's later change works on a
 * copy and the shared instance stays as it is.
 */
package com.wellavan.dhcloud.common.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Shared instances for the parameterless factories below; each stays null until first
     * requested and is then reused by every caller.
     */
    private static GlideRequestOptions centerCropTransform;
    private static GlideRequestOptions fitCenterTransform;
    private static GlideRequestOptions centerInsideTransform;
    private static GlideRequestOptions circleCropTransform;
    private static GlideRequestOptions noTransform;
    private static GlideRequestOptions noAnimation;

    /**
     * @see RequestOptions#sizeMultiplierOf(float)
     */
    public static GlideRequestOptions sizeMultiplierOf(float multiplier) {
        // Glide accepts multipliers from 0 to 1 and throws IllegalArgumentException outside that
        // range; 0.5 loads at half the target size.
        return new GlideRequestOptions().sizeMultiplier(multiplier);
    }

    /**
     * @see RequestOptions#diskCacheStrategyOf(DiskCacheStrategy)
     */
    public static GlideRequestOptions diskCacheStrategyOf(DiskCacheStrategy strategy) {
        return new GlideRequestOptions().diskCacheStrategy(strategy);
    }

    /**
     * @see RequestOptions#priorityOf(Priority)
     */
    public static GlideRequestOptions priorityOf(Priority priority) {
        // When several requests are queued, higher-priority ones are started first.
        return new GlideRequestOptions().priority(priority);
    }

    /**
     * @see RequestOptions#placeholderOf(Drawable)
     */
    public static GlideRequestOptions placeholderOf(Drawable drawable) {
        return new GlideRequestOptions().placeholder(drawable);
    }

    /**
     * @see RequestOptions#placeholderOf(int)
     */
    public static GlideRequestOptions placeholderOf(int resourceId) {
        return new GlideRequestOptions().placeholder(resourceId);
    }

    /**
     * @see RequestOptions#errorOf(Drawable)
     */
    public static GlideRequestOptions errorOf(Drawable drawable) {
        return new GlideRequestOptions().error(drawable);
    }

    /**
     * @see RequestOptions#errorOf(int)
     */
    public static GlideRequestOptions errorOf(int resourceId) {
        return new GlideRequestOptions().error(resourceId);
    }

    /**
     * @see RequestOptions#skipMemoryCacheOf(boolean)
     */
    public static GlideRequestOptions skipMemoryCacheOf(boolean skip) {
        return new GlideRequestOptions().skipMemoryCache(skip);
    }

    /**
     * @see RequestOptions#overrideOf(int, int)
     */
    public static GlideRequestOptions overrideOf(int width, int height) {
        // A fixed target size in pixels that replaces the view's measured size.
        return new GlideRequestOptions().override(width, height);
    }

    /**
     * @see RequestOptions#overrideOf(int)
     */
    public static GlideRequestOptions overrideOf(int size) {
        // Same as overrideOf(size, size), so 200 gives a 200 by 200 target.
        return new GlideRequestOptions().override(size);
    }

    /**
     * @see RequestOptions#signatureOf(Key)
     */
    public static GlideRequestOptions signatureOf(Key key) {
        // The key becomes part of the cache key, so a different key misses entries cached under
        // the old one.
        return new GlideRequestOptions().signature(key);
    }

    /**
     * @see RequestOptions#frameOf(long)
     */
    public static GlideRequestOptions frameOf(long frameTimeMicros) {
        // Frame time in microseconds, used when a still frame is decoded from a video.
        return new GlideRequestOptions().frame(frameTimeMicros);
    }

    /**
     * @see RequestOptions#downsampleOf(DownsampleStrategy)
     */
    public static GlideRequestOptions downsampleOf(DownsampleStrategy strategy) {
        return new GlideRequestOptions().downsample(strategy);
    }

    /**
     * @see RequestOptions#bitmapTransform(m)
     */
    public static GlideRequestOptions bitmapTransform(Transformation<Bitmap> transformation) {
        return new GlideRequestOptions().transform(transformation);
    }

    /**
     * @see RequestOptions#decodeTypeOf(Class)
     */
    public static GlideRequestOptions decodeTypeOf(Class<?> cls) {
        return new GlideRequestOptions().decode(cls);
    }

    /**
     * @see RequestOptions#formatOf(DecodeFormat)
     */
    public static GlideRequestOptions formatOf(DecodeFormat decodeFormat) {
        return new GlideRequestOptions().format(decodeFormat);
    }

    /**
     * @see RequestOptions#encodeFormatOf(Bitmap.CompressFormat)
     */
    public static GlideRequestOptions encodeFormatOf(Bitmap.CompressFormat compressFormat) {
        return new GlideRequestOptions().encodeFormat(compressFormat);
    }

    /**
     * @see RequestOptions#encodeQualityOf(int)
     */
    public static GlideRequestOptions encodeQualityOf(int quality) {
        return new GlideRequestOptions().encodeQuality(quality);
    }

    /**
     * @see RequestOptions#noTransformation()
     */
    public static GlideRequestOptions noTransformation() {
        // Created once; autoClone also locks it, so later modifier calls on it return a copy and
        // this shared value never changes.
        if (noTransform == null) {
            noTransform =
                    new GlideRequestOptions()
                            .dontTransform()
                            .autoClone();
        }
        return noTransform;
    }

    /**
     * @see RequestOptions#noAnimation()
     */
    public static GlideRequestOptions noAnimation() {
        // Uses the same lazy, shared, autoClone pattern as noTransformation.
        if (noAnimation == null) {
            noAnimation =
                    new GlideRequestOptions()
                            .dontAnimate()
                            .autoClone();
        }
        return noAnimation;
    }

    /**
     * @see RequestOptions#timeoutOf(int)
     */
    public static GlideRequestOptions timeoutOf(int timeoutMs) {
        return new GlideRequestOptions().timeout(timeoutMs);
    }

    /**
     * @see RequestOptions#option(Option, Object)
     */
    public static <T> GlideRequestOptions option(Option<T> option, T value) {
        // Generic in T, so the compiler makes the value's type match the option's type.
        return new GlideRequestOptions().set(option, value);
    }

    /**
     * @see RequestOptions#centerCropTransform()
     */
    public static GlideRequestOptions centerCropTransform() {
        // Example: centerCropTransform().override(100) leaves the cached instance untouched and
        // returns a new copy that has both settings.
        if (centerCropTransform == null) {
            centerCropTransform =
                    new GlideRequestOptions()
                            .centerCrop()
                            .autoClone();
        }
        return centerCropTransform;
    }

    /**
     * @see RequestOptions#centerInsideTransform()
     */
    public static GlideRequestOptions centerInsideTransform() {
        if (centerInsideTransform == null) {
            centerInsideTransform =
                    new GlideRequestOptions()
                            .centerInside()
                            .autoClone();
        }
        return centerInsideTransform;
    }

    /**
     * @see RequestOptions#fitCenterTransform()
     */
    public static GlideRequestOptions fitCenterTransform() {
        if (fitCenterTransform == null) {
            fitCenterTransform = new GlideRequestOptions().fitCenter().autoClone();
        }
        return fitCenterTransform;
    }
    /**
     * @see RequestOptions#circleCropTransform()
     */
    public static GlideRequestOptions circleCropTransform() {
        if (circleCropTransform == null) {
            circleCropTransform =
                    new GlideRequestOptions()
                            .circleCrop()
                            .autoClone();
        }
        return circleCropTransform;
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions sizeMultiplier(float multiplier) {
        // This cast pattern repeats in every override below. The inherited method returns this
        // object, or a clone of it when autoClone is on, and both have this class.
        return (GlideRequestOptions) super.sizeMultiplier(multiplier);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        // With true, a load that is found in neither cache fails instead of fetching the source.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Chooses what is written to and read from the disk cache.
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        // Takes a drawable resource id; setting it clears a placeholder Drawable set earlier, and
        // the Drawable form clears an earlier id in the same way.
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions fallback(@Nullable Drawable drawable) {
        // The fallback is shown when the model given to load is null; without one, Glide shows the
        // error drawable for a null model.
        return (GlideRequestOptions) super.fallback(drawable);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions fallback(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.fallback(resourceId);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions error(@Nullable Drawable drawable) {
        // Shown when the load fails.
        return (GlideRequestOptions) super.error(drawable);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions error(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
        // The theme used to resolve placeholder, error and fallback drawables given as resource
        // ids.
        return (GlideRequestOptions) super.theme(theme);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        // With true, the result is neither read from nor written to the memory cache.
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions override(int size) {
        return (GlideRequestOptions) super.override(size);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions signature(@NonNull Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions timeout(int timeoutMs) {
        // Timeout in milliseconds for fetching remote data.
        return (GlideRequestOptions) super.timeout(timeoutMs);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        // An optional transform is skipped for resource types that have no matching
        // transformation, while transform fails for them.
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public <T> GlideRequestOptions optionalTransform(
            @NonNull Class<T> cls, @NonNull Transformation<T> transformation) {
        return (GlideRequestOptions) super.optionalTransform(cls, transformation);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Replaces earlier transformations and applies this one to bitmaps and to drawables that
        // wrap bitmaps, GIFs included.
        return (GlideRequestOptions) super.transform(transformation);
    }
    @NonNull
    @Override
    @SafeVarargs
    @SuppressWarnings({"unchecked", "varargs"})
    public final GlideRequestOptions transform(Transformation<Bitmap>... transformations) {
        // A single transformation is applied as is; two or more are combined into one
        // MultiTransformation and applied in the order given.
        return (GlideRequestOptions) super.transform(transformations);
    }
    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public <T> GlideRequestOptions transform(
            @NonNull Class<T> cls, @NonNull Transformation<T> transformation) {
        return (GlideRequestOptions) super.transform(cls, transformation);
    }

    @NonNull
    @Override
    @CheckResult
    @Deprecated
    @SafeVarargs
    @SuppressWarnings({"unchecked", "varargs"})
    public final GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Older name for the varargs transform, with the same one-versus-many handling.
        return (GlideRequestOptions) super.transforms(transformations);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions centerCrop() {
        // Scales so the image fills the target, then crops whatever overflows.
        return (GlideRequestOptions) super.centerCrop();
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions centerInside() {
        // Shrinks the image to fit inside the target; an image already smaller is left at its
        // size.
        return (GlideRequestOptions) super.centerInside();
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions fitCenter() {
        // Scales up or down to fit inside the target while keeping the aspect ratio.
        return (GlideRequestOptions) super.fitCenter();
    }
    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions circleCrop() {
        // Center-crops the image, then masks the result to a circle.
        return (GlideRequestOptions) super.circleCrop();
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        // Time in microseconds; it must be zero or more.
        return (GlideRequestOptions) super.frame(frameTimeMicros);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions format(@NonNull DecodeFormat decodeFormat) {
        // Preferred bitmap config for decoding, such as RGB_565 to save memory.
        return (GlideRequestOptions) super.format(decodeFormat);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        // Format used when a transformed bitmap is encoded for the disk cache.
        return (GlideRequestOptions) super.encodeFormat(compressFormat);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions encodeQuality(int quality) {
        // Compression quality for that encoding; it matters only for lossy formats.
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions decode(@NonNull Class<?> cls) {
        // The class the resource is decoded to, for example Bitmap.class or GifDrawable.class.
        return (GlideRequestOptions) super.decode(cls);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        // A later value for the same option key replaces the earlier one.
        return (GlideRequestOptions)
                super.set(option, value);
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions disallowHardwareConfig() {
        // Prevents HARDWARE bitmaps, for code that must read pixels or draw in software.
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions dontTransform() {
        // Removes all transformations, including the default scaling Glide derives from an
        // ImageView's scale type.
        return (GlideRequestOptions) super.dontTransform();
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions dontAnimate() {
        // Turns off playback of animated resources such as GIFs.
        return (GlideRequestOptions) super.dontAnimate();
    }

    @NonNull
    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Copies only the settings that were set on the given options and overrides this object's
        // values for those.
        return (GlideRequestOptions) super.apply(options);
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings({"unchecked", "CheckResult"})
    public GlideRequestOptions lock() {
        // After locking, any modifier call throws IllegalStateException unless autoClone is on.
        return (GlideRequestOptions) super.lock();
    }

    @NonNull
    @Override
    @CheckResult
    @SuppressWarnings({"unchecked", "CheckResult"})
    public GlideRequestOptions autoClone() {
        // Locks the object and makes every modifier return a changed clone. Throws if the object
        // was already locked without autoClone.
        return (GlideRequestOptions) super.autoClone();
    }

    @CheckResult
    @NonNull
    @Override
    @SuppressWarnings({"CheckResult", "unchecked"})
    public GlideRequestOptions clone() {
        // The copy is unlocked, has autoClone off and has its own option and transformation maps,
        // separate from this object's.
        return (GlideRequestOptions) super.clone();
    }
}
