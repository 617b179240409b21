/*
 * Puts a unit number into display form, inserting a space at index 4 and a hyphen at index 11 when
 * missing.
 */
package net.talbebex.mobile.eris.service;

public final class UnitnumberFormatter {

    private UnitnumberFormatter() {

    }

    public static String formatUnitnumber(String unitNumber) {

        String formattedNumber = unitNumber.trim();

        if (formattedNumber.charAt(4) != ' ') {
            formattedNumber = formattedNumber.substring(0, 4) + " "
                + formattedNumber.substring(4, formattedNumber.length());
        }

        // Index 11 is checked after the space step: "ABCD1234567" becomes "ABCD 1234567", then
        // "ABCD 123456-7". Shorter input makes charAt throw.
        if (formattedNumber.charAt(11) != '-') {
            formattedNumber = formattedNumber.substring(0, 11) + "-"
                + formattedNumber.substring(11, formattedNumber.length());
        }

        return formattedNumber;
    }
}
