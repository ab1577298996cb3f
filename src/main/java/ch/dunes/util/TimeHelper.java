/*
 * Strict parsing of dates written as year, month and day.
 */
package ch.dunes.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelper {

    /**
     * Parses a "yyyy-MM-dd" date; returns null when the text is not such a date.
     */
    public static Date dateFromString(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text.trim(), position);
        // The whole trimmed text must be used. Trailing characters stop the index short of the
        // length and give null, non-lenient parsing refuses an impossible day, and a null text
        // throws NullPointerException.
        return position.getIndex() == text.trim().length() ? date : null;
    }
}
