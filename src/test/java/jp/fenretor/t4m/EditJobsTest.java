package jp.fenretor.t4m;

import static jp.fenretor.t4m.ProgramFixture.*;
import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** 編集メニューのジョブ(8〜13) */
public class EditJobsTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        start("port=-1\n");
    }

    /** ジョブ9・5: ペインにフォーカスがあっても、メニューのショートカットが効く */
    @Test
    public void shortcutsWorkWithTheFocusInEitherPane() throws Exception {
        File file1 = file("a.txt", "a", "b1", "c");
        File file2 = file("b.txt", "a", "b2", "c");
        open(file1, file2);
        select(1, 1);
        key(1, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
        assertEquals("[1:a, 2:b1, 3:c]", rows(2));
        key(1, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        assertEquals("a\nb1\nc\n", text(file2));

        write(file2, "a\nb2\nc\n");
        open(file1, file2);
        select(2, 1);
        key(2, KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK);
        assertEquals("[1:a, 2:b2, 3:c]", rows(1));
    }
}
