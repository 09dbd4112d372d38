package com.ralravo.android.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Timestamps for analytics records: UTC, yyyy-MM-dd'T'HH:mm:ss'Z'. */
public class DateFormatUtils {

    private static final DateFormatUtils INSTANCE = new DateFormatUtils();

    public static DateFormatUtils getInstance() {
        return INSTANCE;
    }

    public String getGMTTime() {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
