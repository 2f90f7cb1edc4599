/*
 * Builds a character-to-code map once, in the static block, from two parallel tables. parse then
 * upper-cases each character of the text and looks it up.
 */
package com.FenvaTo.flashlight.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns text into International Morse code of '.' and '-', one entry per character and in order,
 * so entry i belongs to character i. A space gives "/", the word gap; a character without a code
 * gives "".
 */
public class MorseParser {

    /**
     * Position i here pairs with CODES[i]; both tables hold 55 entries, and the last, a space,
     * maps to the word gap.
     */
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?'!/()&:;=+-_\"$@ ";
    private static final String[] CODES = (".- -... -.-. -.. . ..-. --. .... .. .--- -.- .-.. -- -. --- .--. --.- .-. ... - "
            + "..- ...- .-- -..- -.-- --.. ----- .---- ..--- ...-- ....- ..... -.... --... ---.. ----. "
            + ".-.-.- --..-- ..--.. .----. -.-.-- -..-. -.--. -.--.- .-... ---... -.-.-. -...- .-.-. -....- "
            + "..--.- .-..-. ...-..- .--.-. /").split(" ");

    private static final Map<Character, String> MORSE = new HashMap<Character, String>();

    static {
        // A CODES table shorter than CHARACTERS would throw here, during class initialisation.
        for (int i = 0; i < CHARACTERS.length(); i++) {
            MORSE.put(CHARACTERS.charAt(i), CODES[i]);
        }
    }

    public static List<String> parse(String text) {
        List<String> codes = new ArrayList<String>(text.length());
        for (int i = 0; i < text.length(); i++) {
            // Example: "sos" gives ["...", "---", "..."], and empty text gives an empty list.
            String code = MORSE.get(Character.toUpperCase(text.charAt(i)));
            codes.add(code == null ? "" : code);
        }
        return codes;
    }
}
