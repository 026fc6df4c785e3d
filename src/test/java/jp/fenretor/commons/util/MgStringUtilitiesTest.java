/*
 * Tests splitting delimited text into strings, ints and doubles, and listing the distinct folders
 * of file names.
 */
package jp.fenretor.commons.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** ジョブ24: 文字列の分割と、ファイル名のフォルダ */
public class MgStringUtilitiesTest {
    @Test
    public void splitsToStringsIntsAndDoubles() {
        // Empty pieces are dropped while spaces inside pieces are kept; null gives an empty array.
        assertArrayEquals(new String[] {"a", " b", "c"}, MgStringUtilities.toStringArray("a, b,,c", ","));
        assertArrayEquals(new String[0], MgStringUtilities.toStringArray(null, ","));
        // Pieces are trimmed before parsing, and a piece that does not parse becomes 0.
        assertArrayEquals(new int[] {1, 0, 3}, MgStringUtilities.toIntArray("1, x ,3", ","));
        assertArrayEquals(new double[] {1.5, 0}, MgStringUtilities.toDoubleArray(" 1.5;y", ";"), 1e-9);
    }

    @Test
    public void listsTheDistinctFoldersOfFileNames() {
        // Folders keep the order in which they first appear and each is listed once; a name
        // without a separator is returned as it is.
        assertArrayEquals(new String[] {"/a", "/b", "name"},
                MgStringUtilities.getUniqueDirectory(new String[] {"/a/x", "/b/z", "/a/y", "name"}));
    }
}
