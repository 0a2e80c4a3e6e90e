/*
 * Checks that Utilities.parseLines splits on both "\r\n" and "\n" and drops empty lines, including
 * the one after the final line end.
 */
package com.alremex.exercise365;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class UtilitiesTest {

    @Test
    public void parseLinesDropsLineEndsAndEmptyLines() {
        assertEquals(Arrays.asList("squats", "Well begun is half done - Aristotle", "lunges"),
                Utilities.parseLines("squats\r\n\r\nWell begun is half done - Aristotle\n\nlunges\n"));
    }
}
