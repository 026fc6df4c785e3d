/*
 * Tests the edit-menu behaviour of the running program through ProgramFixture: block selection,
 * copying with undo and redo, moving between differences, the external editor and keyboard
 * shortcuts. The program is started once for the whole class, and the ini is then rewritten so the
 * editor command runs a script that logs its arguments. Each test opens its own pair of files, so
 * the tests do not depend on one another's order.
 */
package jp.fenretor.t4m;

import static jp.fenretor.t4m.ProgramFixture.*;
import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** 編集メニューのジョブ(8〜13) */
public class EditJobsTest {
    /**
     * The editor script writes its arguments here; the file is deleted before each check so
     * waitLines sees only the new call.
     */
    static File editorLog;

    @BeforeClass
    public static void startProgram() throws Exception {
        start("port=-1\n");
        editorLog = new File(root, "editor.log");
        // With no %P in the command, the path follows the line number that replaces %L.
        writeIni("port=-1\neditor=" + script("editor.sh", editorLog) + " %L\n");
    }

    private static void openBlocks() throws Exception {
        // Lines a and c match in both files, x1,x2 against y1 form one changed block, and d1
        // against d2 another.
        open(file("a.txt", "a", "x1", "x2", "c", "d1"), file("b.txt", "a", "y1", "c", "d2"));
    }

    /** ジョブ8: 色付きの行をクリックすると両方のペインでその差異全体を選び、色のない行は選択を消す */
    @Test
    public void clickingAColouredRowSelectsItsBlockInBothPanes() throws Exception {
        openBlocks();
        assertEquals("[1:a, 2:x1, 3:x2, 4:c, 5:d1]", rows(1));
        // Rows show "number:text"; pane 2 gets a filler row "-: " opposite x2 so both panes stay
        // aligned.
        assertEquals("[1:a, 2:y1, -: , 3:c, 4:d2]", rows(2));
        // Rows are zero-based: row 1 (x1) selects rows 1 and 2 in both panes, filler included.
        select(1, 2);
        assertArrayEquals(new int[] {1, 2}, list(1).getSelectedIndices());
        assertArrayEquals(new int[] {1, 2}, list(2).getSelectedIndices());
        // Row 3 holds the common line c, so the selection is cleared.
        select(2, 3);
        assertEquals(0, list(1).getSelectedIndices().length);
        assertEquals(0, list(2).getSelectedIndices().length);
    }

    /** ジョブ10・11: 全コピーと、その元に戻す/やり直し(できるときだけ有効) */
    @Test
    public void copiesAllAndUndoesAndRedoes() throws Exception {
        openBlocks();
        assertFalse(enabled("EDIT_UNDO"));
        assertFalse(enabled("EDIT_REDO"));
        // Copying the whole left text makes pane 2 equal to pane 1, which enables undo.
        click("COPY_TO_2_ALL");
        assertEquals("[1:a, 2:x1, 3:x2, 4:c, 5:d1]", rows(2));
        assertTrue(enabled("EDIT_UNDO"));
        assertFalse(enabled("EDIT_REDO"));
        click("EDIT_UNDO");
        assertEquals("[1:a, 2:y1, -: , 3:c, 4:d2]", rows(2));
        assertFalse(enabled("EDIT_UNDO"));
        assertTrue(enabled("EDIT_REDO"));
        click("EDIT_REDO");
        assertEquals("[1:a, 2:x1, 3:x2, 4:c, 5:d1]", rows(2));
        assertTrue(enabled("EDIT_UNDO"));
        assertFalse(enabled("EDIT_REDO"));
    }

    /** ジョブ12: 前/次の差異を選んで見える所までスクロールし、同じテキストでは使えない */
    @Test
    public void movesToTheNextAndPreviousDifference() throws Exception {
        File file1 = longFile("long1.txt");
        // The test expects the differences at rows 10 and 90.
        open(file1, longFile("long2.txt", 10, 90));
        select(1, 0);
        click("EDIT_MOVE_NEXT");
        assertArrayEquals(new int[] {10}, list(2).getSelectedIndices());
        click("EDIT_MOVE_NEXT");
        assertArrayEquals(new int[] {90}, list(1).getSelectedIndices());
        // Both lists must have scrolled far enough to show row 90.
        assertTrue(list(1).getLastVisibleIndex() >= 90);
        assertTrue(list(2).getLastVisibleIndex() >= 90);
        click("EDIT_MOVE_PREV");
        assertArrayEquals(new int[] {10}, list(1).getSelectedIndices());

        // The same file in both panes has no differences, so both move actions are disabled.
        open(file1, file1);
        assertFalse(enabled("EDIT_MOVE_NEXT"));
        assertFalse(enabled("EDIT_MOVE_PREV"));
    }

    /** ジョブ13: 外部エディタに行番号(%L)とパスを渡す(Alt+1、行のダブルクリック) */
    @Test
    public void editsInTheExternalEditorAtTheRowsLine() throws Exception {
        File file1 = file("a.txt", "a", "b", "c");
        File file2 = file("b.txt", "a", "x", "c");
        open(file1, file2);
        select(1, 2);
        editorLog.delete();
        click("EDIT_1_BY_EDITOR");
        assertEquals(Arrays.asList("3", file1.getAbsolutePath()), waitLines(editorLog));

        editorLog.delete();
        // Two release events with click count 1, sent one after the other on the EDT, act as the
        // double click on pane 2.
        onEdt(() -> {
            for (int i = 0; i < 2; i++) {
                list(2).dispatchEvent(new MouseEvent(list(2), MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                                                     0, 5, 5, 1, false, MouseEvent.BUTTON1));
            }
        });
        assertEquals(Arrays.asList("3", file2.getAbsolutePath()), waitLines(editorLog));

        // 空白を含むパスも1つの引数で渡す(" で囲んだコマンドと %P)
        File spaced = file("a b.txt", "a", "b", "c");
        open(spaced, file2);
        select(1, 1);
        editorLog.delete();
        // Quoting the command keeps the spaced script path as one argument, %P places the path and
        // "-l%L" becomes "-l2"; the plain editor entry is restored right after the click, before
        // the assertion, so a failure does not leave it changed.
        writeIni("port=-1\neditor=\"" + script("my editor.sh", editorLog) + "\" -l%L %P\n");
        click("EDIT_1_BY_EDITOR");
        writeIni("port=-1\neditor=" + new File(root, "editor.sh") + " %L\n");
        assertEquals(Arrays.asList("-l2", spaced.getAbsolutePath()), waitLines(editorLog));
    }

    /** ジョブ9・5: ペインにフォーカスがあっても、メニューのショートカットが効く。先頭・末尾の差異もコピーできる */
    @Test
    public void shortcutsWorkWithTheFocusInEitherPane() throws Exception {
        File file1 = file("a.txt", "a", "b1", "c");
        File file2 = file("b.txt", "a", "b2", "c");
        open(file1, file2);
        select(1, 1);
        // Ctrl+Right sent to pane 1 copies the selected block to pane 2, and Ctrl+Shift+S saves
        // pane 2.
        key(1, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
        assertEquals("[1:a, 2:b1, 3:c]", rows(2));
        key(1, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertEquals("a\nb1\nc\n", text(file2));

        // Restores file2 and reopens both files so pane 2 can be tested from the same starting
        // text.
        write(file2, "a\nb2\nc\n");
        open(file1, file2);
        select(2, 1);
        key(2, KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK);
        assertEquals("[1:a, 2:b2, 3:c]", rows(1));

        // ファイルの先頭と末尾まで続く差異
        for (int no = 1; no <= 2; no++) {
            open(file("a.txt", "a", "b", "c"), file("b.txt", "x", "y", "a", "b", "c", "t1", "t2"));
            select(no, 0);
            key(no, no == 1 ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK);
            // The row numbers allow for the first copy: for pane 1, pane 2 loses x,y, so the
            // trailing filler starts at row 3; for pane 2, t1 stays at row 5.
            select(no, no == 1 ? 3 : 5);
            key(no, no == 1 ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK);
            // getEditText takes a zero-based pane index, so 2 - no selects the pane that received
            // the copies.
            assertEquals(no == 1 ? "[a, b, c]" : "[x, y, a, b, c, t1, t2]", Arrays.asList(target().getEditText(2 - no)).toString());
        }
    }
}
