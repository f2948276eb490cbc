/*
 * Turns Unix timestamps into display text: a 12-hour clock time, or a localized "time ago" phrase
 * picked by the size of the gap.
 */
package net.cyveto.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;

@SuppressWarnings("WeakerAccess")
public class TimeFormatter {

    public static String formatClock(long timestamp) {
        // Takes seconds and formats in the device's default time zone.
        Date date = new Date(timestamp * 1000);
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
        return format.format(date);
    }

    public static String formatTimeAgo(Long timestamp) {
        // Values under 10^12 count as seconds, so 1700 becomes 1700000 ms; a null argument throws
        // on unboxing.
        if (timestamp < 1000000000000L) // if timestamp given in seconds, convert to millis
            timestamp *= 1000;

        // The millisecond value does not depend on the zone given.
        long now = Calendar.getInstance(TimeZone.getTimeZone("gmt")).getTimeInMillis();

        // Future and non-positive timestamps give null, so callers must handle it.
        if (timestamp > now || timestamp <= 0)
            return null;

        Context context = App.getContext();

        final long diff = (now - timestamp) / 1000;

        if (diff < 60)
            return context.getString(R.string.time_just_now);
        else if (diff < 3600)
            return context.getString(R.string.time_minutes_ago, diff / 60);
        else if (diff < 24 * 3600) {
            long i = diff / 3600;
            if (i == 1)
                return context.getString(R.string.time_hour_ago);
            else
                return context.getString(R.string.time_hours_ago, i);
        } else if (diff < 30 * 24 * 3600) {
            long i = diff / 86400;
            if (i == 1)
                return context.getString(R.string.time_day_ago);
            else
                return context.getString(R.string.time_days_ago, i);
        } else if (diff < 365 * 24 * 3600) {
            // Months count as 30 days and years as 365, so 45 days gives 1 month and 362 days
            // gives 12 months.
            long i = diff / (30 * 86400);
            if (i == 1)
                return context.getString(R.string.time_month_ago);
            else
                return context.getString(R.string.time_months_ago, i);
        } else {
            long i = diff / (365 * 24 * 3600);
            if (i == 1)
                return context.getString(R.string.time_year_ago);
            else
                return context.getString(R.string.time_years_ago, i);
        }
    }
}
