package com.torlavia.academy_lib.tools;

import android.content.Context;
import android.text.TextUtils;

public class Utils {

    /**
     * The given language, or the system's when it is empty.
     */
    public static String safeGetLanguage(Context context, String language) {
        if (TextUtils.isEmpty(language))
            return context.getResources().getConfiguration().locale.getLanguage();
        return language;
    }
}
