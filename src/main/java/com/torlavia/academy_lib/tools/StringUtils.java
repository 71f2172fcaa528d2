package com.torlavia.academy_lib.tools;

import android.text.TextUtils;

import java.util.ArrayList;

public class StringUtils {

    /**
     * One "column LIKE '%word%'" term for each word of searched, joined by AND, with quotes
     * doubled. No words give "".
     */
    public static String words_query_generator(String searched, String column) {
        ArrayList<String> terms = new ArrayList<String>();
        for (String word : searched.trim().split("\\s+")) {
            if (!word.isEmpty())
                terms.add(column + " LIKE '%" + word.replace("'", "''") + "%'");
        }
        return TextUtils.join(" AND ", terms);
    }
}
