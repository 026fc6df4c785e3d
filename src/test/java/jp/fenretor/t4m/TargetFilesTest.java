/*
 * Starts the program with a minimal ini and checks TargetFiles directly: how the shorter side is
 * padded, how a single file is shown, how isSame compares, and how TextCopyCommand edits the
 * second file's text and undoes it. Each test opens fresh files, so they do not depend on one
 * another.
 */
package jp.fenretor.t4m;

import static jp.fenretor.t4m.ProgramFixture.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import jp.fenretor.t4m.action.TextCopyCommand;

import org.junit.BeforeClass;
import org.junit.Test;

/** 表示行の作り方、同じかどうか、コピーコマンドの範囲 */
public class TargetFilesTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        start("port=-1\n");
    }

    @Test
    public void rowsFillTheShorterSideAndShowOneFileAlone() throws Exception {
        // Three lines against one: side 2 gets two filler rows coloured NONE_COLOR, facing
        // DIFFERENT_COLOR1 rows.
        open(file("a.txt", "a", "b", "c"), file("b.txt", "a"));
        assertEquals("[1:a, 2:b, 3:c]", rows(1));
        assertEquals("[1:a, -: , -: ]", rows(2));
        assertEquals(TargetFiles.DIFFERENT_COLOR1, color(1, 2));
        assertEquals(TargetFiles.NONE_COLOR, color(2, 2));
        assertFalse(target().isSame());

        final String alone = file("one.txt", "x", "y").getAbsolutePath();
        onEdt(() -> {
            target().setFilename(0, alone);
            // With no second file, only the first is listed and no row is coloured.
            target().setFilename(1, null);
        });
        assertEquals("[1:x, 2:y]", rows(1));
        assertNull(color(1, 0));
        assertNull(color(1, 1));
    }

    @Test
    public void isSameComparesEveryLine() throws Exception {
        open(file("a.txt", "a", "b"), file("b.txt", "a", "b"));
        assertTrue(target().isSame());
        open(file("a.txt", "a", "b"), file("b.txt", "a", "c"));
        assertFalse(target().isSame());
        // The lines match as far as they go, but the extra line still makes them differ, so length
        // counts too.
        open(file("a.txt", "a", "b"), file("b.txt", "a", "b", "b"));
        assertFalse(target().isSame());
    }

    private static String text2() {
        // Index 1 is the second file here, while rows and list count from 1.
        return Arrays.asList(target().getEditText(1)).toString();
    }

    @Test
    public void copyCommandReplacesInsertsAndDeletesItsRangeAndUndoesIt() throws Exception {
        open(file("a.txt", "z"), file("b.txt", "a", "b", "c"));
        String[][] texts = {{"p", "q"}, {"n"}, {}};
        // Ranges are {start, end} with end exclusive: on [a, b, c], {1, 2} with p, q replaces b
        // and gives [a, p, q, c]; {1, 1} inserts n before b; {0, 2} with no text deletes a and b.
        int[][] ranges = {{1, 2}, {1, 1}, {0, 2}};
        String[] expected = {"[a, p, q, c]", "[a, n, b, c]", "[c]"};
        for (int i = 0; i < texts.length; i++) {
            TextCopyCommand command = new TextCopyCommand(target(), 1, ranges[i], texts[i]);
            assertTrue(command.canRedo());
            // Redo, undo, redo, undo shows that the command can be repeated, and leaves [a, b, c]
            // for the next case.
            onEdt(command::redo);
            assertEquals(expected[i], text2());
            assertTrue(command.canUndo());
            onEdt(command::undo);
            assertEquals("[a, b, c]", text2());
            onEdt(command::redo);
            assertEquals(expected[i], text2());
            onEdt(command::undo);
        }
    }
}
