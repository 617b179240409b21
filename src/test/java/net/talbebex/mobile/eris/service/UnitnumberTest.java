/*
 * Tests the unit number validator and formatter. The validator accepts eleven characters with
 * spaces, a dash or lowercase around them, and it reports which rule fails. The formatter writes
 * four letters, a space, six digits, a dash and the last digit.
 */
package net.talbebex.mobile.eris.service;

import static org.junit.Assert.assertEquals;

import net.talbebex.mobile.eris.service.UnitnumberValidator.ValidationResult;

import org.junit.Test;

public class UnitnumberTest {

    @Test
    public void validatorChecksLengthLettersDigitsAndCheckDigit() {
        assertEquals(ValidationResult.CORRECT, UnitnumberValidator.verifyUnitnumber("CSQU3054383"));
        assertEquals(ValidationResult.CORRECT, UnitnumberValidator.verifyUnitnumber(" csqu 305438-3 "));
        // its sum is 10 modulo 11, which gives the check digit 0
        assertEquals(ValidationResult.CORRECT, UnitnumberValidator.verifyUnitnumber("TGHU7654320"));
        // Only the last digit differs from the accepted number, so only the check digit fails.
        assertEquals(ValidationResult.WRONG_CHECKSUM, UnitnumberValidator.verifyUnitnumber("CSQU3054384"));
        // A digit among the first four characters gives the letters error.
        assertEquals(ValidationResult.WRONG_AMOUNT_OF_LETTERS, UnitnumberValidator.verifyUnitnumber("CSQ13054383"));
        // A letter in the digit part gives the numbers error.
        assertEquals(ValidationResult.WRONG_AMOUNT_OF_NUMBERS, UnitnumberValidator.verifyUnitnumber("CSQUA054383"));
        // Ten and twelve characters fall on either side of the eleven that are required.
        assertEquals(ValidationResult.INPUT_TOO_SHORT, UnitnumberValidator.verifyUnitnumber("CSQU305438"));
        assertEquals(ValidationResult.INPUT_TOO_LONG, UnitnumberValidator.verifyUnitnumber("CSQU30543830"));
    }

    @Test
    public void formatterInsertsTheSpaceAndTheDashOnce() {
        assertEquals("CSQU 305438-3", UnitnumberFormatter.formatUnitnumber("CSQU3054383"));
        // Input that is already formatted, with a leading space, comes out unchanged, so the space
        // and dash are not doubled.
        assertEquals("CSQU 305438-3", UnitnumberFormatter.formatUnitnumber(" CSQU 305438-3"));
    }
}
