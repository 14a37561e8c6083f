/*
 * Formats a Date in the device's default time zone as a 17-character stamp: four-digit year,
 * two-digit month and day, a T, then hours, minutes and seconds separated by colons. The
 * timeZoneMinutes argument is not read.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 *  ISO 8601 datetime converstion method.
 *
 */

final public class DateFormatter {
    /**
     * Writes value as two ASCII digits, for example 7 as "07"; values outside 0 to 99 give wrong
     * characters.
     */
    private static void appendTwoDigits(StringBuffer buf, int value) {
        buf.append((char) ('0'+ value/10));
        buf.append((char) ('0'+ value%10));
    } //appendTwoDigits
    
    public static String formatTimestamp(Date timestamp, int timeZoneMinutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone( TimeZone.getDefault());
        calendar.setTime(timestamp);
        StringBuffer buf = new StringBuffer(17);

        int year = calendar.get(Calendar.YEAR);
        // The year is split into its century and its last two digits so each pair is written by
        // appendTwoDigits.
        appendTwoDigits(buf, year / 100);
        appendTwoDigits(buf, year % 100);
        // Calendar months are zero-based, hence the +1.
        appendTwoDigits(buf, calendar.get(Calendar.MONTH) + 1);
        appendTwoDigits(buf, calendar.get(Calendar.DATE));
        buf.append("T");
        appendTwoDigits(buf, calendar.get(Calendar.HOUR_OF_DAY));
        buf.append(':');
        appendTwoDigits(buf, calendar.get(Calendar.MINUTE));
        buf.append(':');
        appendTwoDigits(buf, calendar.get(Calendar.SECOND));
         return buf.toString();
    } // formatTimestamp
}// DateFormater
