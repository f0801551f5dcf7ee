package com.lanraren.workout.other;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class Utilities {
    /** Class names as the portal writes them in words; a word's index is its number. */
    private static final List<String> NUMBER_WORDS = Arrays.asList("zero", "one", "two", "three",
            "four", "five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve");

    /** Returns the body of a GET of the URL. */
    public static String getJson(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /** Returns the number of a class name written in words ("Nine" gives 9), or -1 for another name. */
    public static int getWordToNumber(String word) {
        return NUMBER_WORDS.indexOf(word.trim().toLowerCase(Locale.ROOT));
    }
}
