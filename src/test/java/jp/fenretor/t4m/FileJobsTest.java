/*
 * Tests the file-menu behaviour of the running program: opening from the dialog and by drop,
 * reloading by menu and by itself, saving under another name, exporting the differences, and
 * overwriting an edited file. Actions that open a modal dialog are started with clickLater, and
 * the dialog is then answered with choose or through the found JOptionPane.
 */
package jp.fenretor.t4m;

import static jp.fenretor.t4m.ProgramFixture.*;
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** ファイルメニューのジョブ(3〜7) */
public class FileJobsTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        start("port=-1\n");
    }

    /** ジョブ3: ファイルを開くダイアログと、ペインへのドロップ */
    @Test
    public void opensFilesFromTheDialogAndByDrop() throws Exception {
        open(file("a.txt", "a"), file("b.txt", "b"));
        File other = file("c.txt", "c");
        // clickLater returns while the modal chooser is open, so choose can answer it.
        clickLater("FILE_OPEN_1");
        choose(other);
        assertEquals("[1:c]", rows(1));
        assertEquals(other.getAbsolutePath(), field(1));

        final File dropped = file("d.txt", "d");
        // Offers only the Java file-list flavor, holding the one file to drop.
        final Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
            public boolean isDataFlavorSupported(DataFlavor f) { return f.isFlavorJavaFileListType(); }
            public Object getTransferData(DataFlavor f) { return Arrays.asList(dropped); }
        };
        onEdt(() -> {
            DropTarget target = list(2).getDropTarget();
            // The event subclass supplies the file list directly and makes accept and complete do
            // nothing, so the pane's drop handler runs without a real drag session.
            target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(1, 1),
                                                DnDConstants.ACTION_LINK, DnDConstants.ACTION_LINK) {
                public DataFlavor[] getCurrentDataFlavors() { return files.getTransferDataFlavors(); }
                public Transferable getTransferable() { return files; }
                public void acceptDrop(int action) { }
                public void dropComplete(boolean success) { }
            });
        });
        assertEquals("[1:d]", rows(2));
        assertEquals(dropped.getAbsolutePath(), field(2));
    }

    /** ジョブ4: メニューで再読み込みし、ディスク上の変更は自分で読み込む(reload=off のときを除く) */
    @Test
    public void reloadsByMenuAndByItselfUnlessTurnedOff() throws Exception {
        File file1 = file("a.txt", "a");
        File file2 = file("b.txt", "b");
        open(file1, file2);
        write(file1, "a2\n");
        click("FILE_RELOAD_1");
        assertEquals("[1:a2]", rows(1));

        write(file2, "b2\nb3\n");
        // Polls for up to 100 x 100 ms until the program has reloaded the changed file by itself.
        for (int i = 0; i < 100 && !rows(2).equals("[1:b2, 2:b3]"); i++) {
            Thread.sleep(100);
        }
        assertEquals("[1:b2, 2:b3]", rows(2));

        // With reload=off the write must not be picked up within 4 seconds; the ini is restored
        // before the assertion so later tests run with reload on even if it fails.
        writeIni("port=-1\nreload=off\n");
        write(file2, "b4\n");
        Thread.sleep(4000);
        writeIni("port=-1\n");
        assertEquals("[1:b2, 2:b3]", rows(2));
    }

    /** ジョブ6: 名前を変えて保存すると、ペインは新しいファイルになる */
    @Test
    public void savesUnderAnotherNameAndShowsTheNewFile() throws Exception {
        File file1 = file("a.txt", "a");
        open(file1, file("b.txt", "b"));
        // Copying everything into pane 1 leaves pane 1 with edited, unsaved text.
        click("COPY_TO_1_ALL");
        // 書けない場所なら知らせて、ペインは元のファイルと編集中のテキストのまま
        clickLater("FILE_RENAME_1");
        // The folder "missing" does not exist, so the save fails and an error dialog is shown,
        // which is dismissed with OK.
        choose(new File(file1.getParentFile(), "missing/new.txt"));
        final JOptionPane error = (JOptionPane)find(JOptionPane.class);
        onEdt(() -> error.setValue(JOptionPane.OK_OPTION));
        assertEquals(file1.getAbsolutePath(), field(1));
        assertEquals("[1:b]", rows(1));
        // The text is still edited, so saving stays enabled.
        assertTrue(enabled("FILE_SAVE_1"));

        File saved = new File(file1.getParentFile(), "new.txt");
        clickLater("FILE_RENAME_1");
        choose(saved);
        assertEquals("b\n", text(saved));
        // The original file is left as it was, and the pane now shows the new file with saving
        // disabled.
        assertEquals("a\n", text(file1));
        assertEquals(saved.getAbsolutePath(), field(1));
        assertFalse(enabled("FILE_SAVE_1"));
    }

    /** ジョブ7: 差異をテキストと XML に出力する */
    @Test
    public void exportsTheDifferencesAsTextAndXml() throws Exception {
        File file1 = file("a.txt", "same", "one <1>", "end");
        File file2 = file("b.txt", "same", "two & 2", "end");
        open(file1, file2);
        String p1 = file1.getAbsolutePath(), p2 = file2.getAbsolutePath();

        clickLater("FILE_EXPORT_TXT");
        // choose(null) accepts the suggested file, which is diff.txt in the folder of file1.
        File txt = choose(null);
        assertEquals(new File(file1.getParentFile(), "diff.txt"), txt);
        // The text export writes a dashed line, then for each file its bracketed path and each
        // differing line as number, two spaces and text, then a blank line.
        assertEquals("------------------------------------------------------------\n"
                + "[" + p1 + "]\n2  one <1>\n[" + p2 + "]\n2  two & 2\n\n", text(txt));

        clickLater("FILE_EXPORT_XML");
        File xml = choose(null);
        assertEquals("diff.xml", xml.getName());
        // In the XML export "<", ">" and "&" are escaped as entities, and each pane's lines sit
        // under FILE0 or FILE1 within a SECTION.
        assertEquals("<DIFF>\n<FILE id=\"1\">" + p1 + "</FILE>\n<FILE id=\"2\">" + p2 + "</FILE>\n"
                + "<SECTION>\n<FILE0>\n<TEXTDATA row=\"2\">one &lt;1&gt;</TEXTDATA>\n</FILE0>\n"
                + "<FILE1>\n<TEXTDATA row=\"2\">two &amp; 2</TEXTDATA>\n</FILE1>\n</SECTION>\n</DIFF>\n", text(xml));
    }

    /** ジョブ5: 編集したときだけ上書き保存でき、空行も残る */
    @Test
    public void savesAnEditedFileOverItselfKeepingBlankLines() throws Exception {
        File file1 = file("a.txt", "x", "y");
        File file2 = file("b.txt", "x", "", "", "y");
        open(file1, file2);
        // Empty lines are kept as rows with empty text.
        assertEquals("[1:x, 2:, 3:, 4:y]", rows(2));
        assertFalse(enabled("FILE_SAVE_1"));
        click("COPY_TO_1_ALL");
        assertTrue(enabled("FILE_SAVE_1"));
        click("FILE_SAVE_1");
        // Each line, blank ones included, is written followed by "\n".
        assertEquals("x\n\n\ny\n", text(file1));
        assertFalse(enabled("FILE_SAVE_1"));
    }
}
