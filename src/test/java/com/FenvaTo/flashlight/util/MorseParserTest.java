/*
 * Checks MorseParser.parse on letters in either case, digits, a space (given as /), punctuation,
 * characters without a code and empty text, with one entry per character.
 */
package com.FenvaTo.flashlight.util;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class MorseParserTest {

    @Test
    public void givesOneCodePerCharacterInOrder() {
        assertEquals(Arrays.asList("...", "---", "..."), MorseParser.parse("SOS"));
        assertEquals(MorseParser.parse("SOS"), MorseParser.parse("sOs"));
        assertEquals(Arrays.asList("-----", ".----", "----."), MorseParser.parse("019"));
        assertEquals(Arrays.asList(".-", "/", "-..."), MorseParser.parse("a b"));
        assertEquals(Arrays.asList(".-.-.-", "..--..", ".--.-.", "-.--.-"), MorseParser.parse(".?@)"));
        // Characters without a code keep their place, so entry i stays character i.
        assertEquals(Arrays.asList("", "-", "", "."), MorseParser.parse("#t\u00e9e"));
        // Empty text gives an empty list, not a single empty entry.
        assertEquals(Arrays.asList(), MorseParser.parse(""));
    }
}
