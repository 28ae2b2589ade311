/*
 * Static facade over Glide: each method forwards to the Glide method of the same name. The with
 * overloads cast the returned RequestManager to GlideRequests, so callers get the typed request
 * API. Those casts hold only when Glide produces GlideRequests instances; any other type makes
 * them throw ClassCastException.
 */
package com.wellavan.dhcloud.common.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public abstract class GlideHelper {

    /**
     * The equivalent of {@link Glide#enableHardwareBitmaps()}.
     *
     * @see Glide#enableHardwareBitmaps()
     */
    @SuppressLint("VisibleForTests")
    public static void enableHardwareBitmaps() {
        Glide.enableHardwareBitmaps();
    }

    /**
     * The equivalent of {@link Glide#get(android.content.Context)}.
     *
     * @see Glide#get(android.content.Context)
     */
    public static Glide get(@NonNull Context context) {
        // Returns the Glide singleton, building it on first use.
        return Glide.get(context);
    }

    /** @see Glide#getPhotoCacheDir(android.content.Context) */
    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /** @see Glide#getPhotoCacheDir(android.content.Context, java.lang.String) */
    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    @Deprecated
    @SuppressLint("VisibleForTests")
    public static void init(Glide glide) {
        Glide.init(glide);
    }

    /**
     * The equivalent of {@link Glide#init(Context, GlideBuilder)}.
     *
     * @see #get(Context)
     * @see Glide#init(Context, GlideBuilder)
     */
    @SuppressLint("VisibleForTests")
    public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Builds the Glide singleton from the given builder instead of from defaults.
        Glide.init(context, builder);
    }

    /**
     * The equivalent of {@link Glide#isInitialized()}.
     *
     * @see Glide#isInitialized()
     */
    @SuppressLint("VisibleForTests")
    public static void isInitialized() {
        Glide.isInitialized();
    }

    /**
     * The equivalent of {@link Glide#tearDown()}.
     *
     * @see Glide#tearDown()
     */
    @SuppressLint("VisibleForTests")
    public static void tearDown() {
        // Clears the singleton, so the next get or with call builds a new one.
        Glide.tearDown();
    }

    /** @see Glide#with(android.app.Activity) */
    @Deprecated
    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        // Requests follow the activity's lifecycle: they pause when it stops and are cleared when
        // it is destroyed.
        return (GlideRequests) Glide.with(activity);
    }

    /** @see Glide#with(android.content.Context) */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // If the context is an activity, requests follow that activity; an application context
        // gives the application-wide manager.
        return (GlideRequests) Glide.with(context);
    }

    /** @see Glide#with(androidx.fragment.app.FragmentActivity) */
    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /** @see Glide#with(android.app.Fragment) */
    @Deprecated
    @SuppressWarnings("deprecation")
    @NonNull
    public static GlideRequests with(@NonNull android.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /** @see Glide#with(androidx.fragment.app.Fragment) */
    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        // Requests follow this fragment's lifecycle rather than the lifecycle of its activity.
        return (GlideRequests) Glide.with(fragment);
    }

    /** @see Glide#with(android.view.View) */
    @NonNull
    public static GlideRequests with(@NonNull View view) {
        // Glide finds the fragment or activity that hosts the view and ties the requests to it.
        return (GlideRequests) Glide.with(view);
    }
}
