/*
 * Pins IDCardValidate.validate_effective, StringUtils.strToMD5 and the StringUtils mobile and
 * email checks to fixed samples.
 */
package com.bradevex.credit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bradevex.base.utils.StringUtils;

import org.junit.Test;

/**
 * The input checks that registration, login, reports and appraisals rest on.
 */
public class ValidationRulesTest {

    @Test
    public void idCardPassesOnlyWithRealBirthDateAndCheckDigit() {
        // validate_effective returns the number itself only when it passes, so each case compares
        // the result with its input.
        assertEquals("110101199003071233", IDCardValidate.validate_effective("110101199003071233"));
        // A lowercase x is accepted as the check character.
        assertEquals("11010519491231002x", IDCardValidate.validate_effective("11010519491231002x"));
        // The 15-digit form without a check digit also passes.
        assertEquals("110101900307123", IDCardValidate.validate_effective("110101900307123"));
        // Changing only the last digit breaks the check digit.
        assertNotEquals("110101199003071234", IDCardValidate.validate_effective("110101199003071234"));
        // A 30 February birth date is refused although the length and digits are well formed.
        assertNotEquals("110101199002301233", IDCardValidate.validate_effective("110101199002301233"));
        // Sixteen digits match neither accepted length.
        assertNotEquals("1101011990030712", IDCardValidate.validate_effective("1101011990030712"));
        // A birth year of 2099 lies in the future and is refused.
        assertNotEquals("110101209901011233", IDCardValidate.validate_effective("110101209901011233"));
    }

    @Test
    public void passwordHashIsLowercaseHexMd5() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtils.strToMD5("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtils.strToMD5(""));
    }

    @Test
    public void mobileAndEmailChecks() {
        assertTrue(StringUtils.is11Number("13800000001"));
        // Ten digits are too few.
        assertFalse(StringUtils.is11Number("1380000000"));
        // The number must begin with 1.
        assertFalse(StringUtils.is11Number("23800000001"));
        // Every character must be a digit.
        assertFalse(StringUtils.is11Number("1380000000a"));
        assertTrue(StringUtils.isEmail("hr@xingchen.example"));
        assertFalse(StringUtils.isEmail("hr@xingchen"));
        assertFalse(StringUtils.isEmail("hr xingchen.example"));
    }
}
