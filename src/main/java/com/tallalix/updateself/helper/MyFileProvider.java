/*
 * A FileProvider that registers an ActivityLifecycleTracker on the Application when it is
 * attached. Providers are attached before Application.onCreate, so the tracker sees activities
 * from app start.
 */
package com.tallalix.updateself.helper;

import android.app.Application;
import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.lifecycle.ActivityLifecycleTracker;

public class MyFileProvider extends FileProvider {
    @Override
    public final void attachInfo(@NonNull Context context, @NonNull ProviderInfo info) {
        super.attachInfo(context, info);
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }
}
