// Stand-in for the licensing library: serial number syntax (five groups of five letters or digits).
package com.vmware.o11n.licensing;

import java.util.Locale;
import java.util.regex.Pattern;

public class SerialNumberChecker {
    private static final Pattern SYNTAX = Pattern.compile("[A-Z0-9]{5}(-[A-Z0-9]{5}){4}");

    /** Upper case without spaces or dashes, then dashes between groups of five when 25 characters remain. */
    public String formatSerial(String serial) {
        if (serial == null)
            return null;
        String s = serial.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
        return s.length() == 25 ? String.join("-", s.substring(0, 5), s.substring(5, 10), s.substring(10, 15),
                s.substring(15, 20), s.substring(20)) : s;
    }

    public boolean checkSerialNumberSyntax(String serial) {
        return serial != null && SYNTAX.matcher(serial).matches();
    }

    public void serialDecode(String serial) throws SerialNumException {
        if (!checkSerialNumberSyntax(serial))
            throw new SerialNumException("Cannot decode serial number " + serial + ": five groups of five letters or digits expected");
    }
}
