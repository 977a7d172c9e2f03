package com.selrara.reporter;

import android.app.Application;

import com.selrara.reporter.util.PrefHelper;

/**
 * Named in the manifest, so Android creates it before any screen or service; it hands its
 * Context to PrefHelper.
 */
public class ReporterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefHelper.init(this);
    }
}
