/*
 * Configures Glide at app level, adding FirebaseUI's loader so a StorageReference can be passed to
 * Glide and read as an InputStream.
 */
package com.privotra.android.sunshine.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * The app's Glide module, from which Glide generates GlideApp: lets Glide load a StorageReference.
 */
@GlideModule
public class SunshineGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
                                   @NonNull Registry registry) {
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // False: Glide reads no modules from the manifest, so only annotated modules such as this
        // one configure it.
        return false;
    }
}
