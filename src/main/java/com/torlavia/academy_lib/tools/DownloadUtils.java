package com.torlavia.academy_lib.tools;

import android.content.Context;

import java.io.File;

/**
 * The app's folders under its external files dir. Every path ends with a separator, so a file
 * name can be appended directly.
 */
public class DownloadUtils {

    private Context context;

    public DownloadUtils(Context context) {
        this.context = context;
    }

    public String getPathBase() {
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
    }

    public String getPathVideos() {
        return getPathBase() + "videos" + File.separator;
    }

    public String getPathVideos(String fileName) {
        return getPathVideos() + fileName;
    }

    public String getPathImages() {
        return getPathBase() + "images" + File.separator;
    }

    public String getPathImages(String fileName) {
        return getPathImages() + fileName;
    }

    public String getPathResources() {
        return getPathBase() + "resources" + File.separator;
    }

    public String getPathVideosCache() {
        return context.getCacheDir().getAbsolutePath() + File.separator + "videos" + File.separator;
    }
}
