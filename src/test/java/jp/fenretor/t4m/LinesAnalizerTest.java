/*
 * Tests how LinesAnalizer pairs equal lines of two texts, given as comma-separated lines.
 */
package jp.fenretor.t4m;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** 対応行の決め方 */
public class LinesAnalizerTest {
    /**
     * An empty string stands for no lines; each pair in the result is [index in text1, index in
     * text2].
     */
    private static String link(String lines1, String lines2) {
        String[] text1 = lines1.isEmpty() ? new String[0] : lines1.split(",");
        String[] text2 = lines2.isEmpty() ? new String[0] : lines2.split(",");
        return Arrays.deepToString(new LinesAnalizer().analize(text1, text2));
    }

    @Test
    public void linksTheSameLinesAroundChangedInsertedAndDeletedOnes() {
        // A changed line is left unpaired, and only the lines around it are linked.
        assertEquals("[[0, 0], [2, 2]]", link("a,b,c", "a,x,c"));
        assertEquals("[[0, 0], [1, 2]]", link("a,c", "a,b,c"));
        assertEquals("[[0, 0], [2, 1]]", link("a,b,c", "a,c"));
        // With one side empty there is nothing to pair.
        assertEquals("[]", link("", "a,b"));
    }

    @Test
    public void keepsTheLongerRunOfMovedLinesAndPairsRepeatedOnesInOrder() {
        // Of the moved lines, the longer run b,c,d is kept and the single moved "a" is dropped.
        assertEquals("[[1, 0], [2, 1], [3, 2]]", link("a,b,c,d", "b,c,d,a"));
        // Of a,b,c reversed, only b, which has index 2 on both sides, is kept between the two k
        // lines.
        assertEquals("[[0, 0], [2, 2], [4, 4]]", link("k,a,b,c,k", "k,c,b,a,k"));
        assertEquals("[[0, 0], [1, 1], [3, 3]]", link("x,},y,}", "x,},z,}"));
        // Repeated equal lines are paired in order, first with first.
        assertEquals("[[0, 0], [1, 1], [3, 2]]", link("a,},},b", "a,},b"));
        // The surplus third "p" stays unpaired.
        assertEquals("[[0, 0], [1, 1]]", link("p,p,p", "p,p"));
    }
}
