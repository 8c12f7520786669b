/*
 * A Glide Transformation that returns the given resource as is, shared through one raw INSTANCE.
 */
package app.image.transform;

import androidx.annotation.NonNull;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Transformation;

import java.security.MessageDigest;

/**
 * 恒等于变换，什么都不做，不改变原始 Glide 对象数据
 *
 */
public final class IdentityTransformation<T> implements Transformation<T> {

    public static final IdentityTransformation INSTANCE = new IdentityTransformation<>();

    @NonNull
    @Override
    public final Resource<T> transform(@NonNull Context context, @NonNull Resource<T>
            resource, int outWidth, int outHeight) {
        return resource;
    }

    /**
     * Nothing is written to the digest, so applying this transformation adds no bytes to the disk
     * cache key.
     */
    @Override
    public final void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }
}
