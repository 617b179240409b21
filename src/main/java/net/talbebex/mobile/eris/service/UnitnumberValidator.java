/*
 * Checks whether a unit number has four letters, six digits and a check digit, ignoring hyphens
 * and spaces and folding case. verifyUnitnumber runs its checks in a fixed order and returns the
 * first failure as a ValidationResult. It reaches the checksum only after length and character
 * classes pass.
 */
package net.talbebex.mobile.eris.service;

public final class UnitnumberValidator {

    /**
     * Decode list to get a number out of a ascii character.
     */
    private static final String chars = "0123456789A BCDEFGHIJK LMNOPQRSTU VWXYZ";

    private UnitnumberValidator() {

    }

    public static ValidationResult verifyUnitnumber(final String unitnumber) {

        // Separators are stripped before counting, so "ABCD 123456-7" and "abcd1234567" both reach
        // the length check as eleven characters.
        final String unitnumberToValidate = unitnumber.replaceAll("-", "").replaceAll(" ", "").trim().toUpperCase();

        if (unitnumberToValidate.length() < 11) {
            return ValidationResult.INPUT_TOO_SHORT;
        } else if (unitnumberToValidate.length() > 11) {
            return ValidationResult.INPUT_TOO_LONG;
        } else if (!unitnumberToValidate.substring(0, 4).matches("[A-Z]*")) {
            return ValidationResult.WRONG_AMOUNT_OF_LETTERS;
        } else if (!unitnumberToValidate.substring(4, unitnumberToValidate.length()).matches("[0-9]*")) {
            return ValidationResult.WRONG_AMOUNT_OF_NUMBERS;
        } else if (!isCheckSumCorrect(unitnumberToValidate)) {
            return ValidationResult.WRONG_CHECKSUM;
        } else {
            return ValidationResult.CORRECT;

        }
    }


    private static boolean isCheckSumCorrect(final String unitNumber) {

        // Earlier checks guarantee the last character is a digit, so parseInt cannot fail here.
        final int checkDigit = Integer.parseInt(unitNumber.substring(unitNumber.length() - 1, unitNumber.length()));

        long sum = 0;

        for (int i = 0; i < unitNumber.length() - 1; i++) {
            final char letter = unitNumber.charAt(i);

            // A character's value is its position in chars, where blanks skip some positions: '3'
            // gives 3, 'A' gives 10, 'B' gives 12.
            final int valueOfLetter = chars.indexOf(letter);

            // The first ten characters are weighted by 1, 2, 4 up to 512.
            sum += valueOfLetter * Math.pow(2, i);
        }

        // sum % 11 can be 10, and the extra % 10 turns that into 0, so the checksum is always a
        // single digit.
        final long checksum = sum % 11 % 10;

        if (checkDigit == checksum) {
            return true;
        }

        return false;
    }


    public enum ValidationResult {

        CORRECT, WRONG_CHECKSUM, WRONG_AMOUNT_OF_LETTERS, WRONG_AMOUNT_OF_NUMBERS, INPUT_TOO_SHORT, INPUT_TOO_LONG;

    }
}
