package jp.fenretor.t4m;

import static jp.fenretor.t4m.ProgramFixture.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.Test;

/** ファイルメニューのジョブ(3〜7) */
public class FileJobsTest {
    @BeforeClass
    public static void startProgram() throws Exception {
        start("port=-1\n");
    }

    /** 保存ダイアログに出るファイル名を確かめて、そのまま保存させます。 */
    private static File approveSave(String expectedName) throws Exception {
        final JFileChooser chooser = (JFileChooser)find(JFileChooser.class);
        final File[] selected = new File[1];
        onEdt(new Runnable() {
            public void run() {
                selected[0] = chooser.getSelectedFile();
                chooser.approveSelection();
            }
        });
        idle();
        assertEquals(expectedName, selected[0].getName());
        return selected[0];
    }

    /** ジョブ7: 差異をテキストと XML に出力する */
    @Test
    public void exportsTheDifferencesAsTextAndXml() throws Exception {
        File file1 = file("a.txt", "same", "one <1>", "end");
        File file2 = file("b.txt", "same", "two & 2", "end");
        open(file1, file2);
        String p1 = file1.getAbsolutePath(), p2 = file2.getAbsolutePath();

        clickLater("FILE_EXPORT_TXT");
        File txt = approveSave("diff.txt");
        assertEquals(file1.getParentFile(), txt.getParentFile());
        assertEquals("------------------------------------------------------------\n"
                + "[" + p1 + "]\n2  one <1>\n[" + p2 + "]\n2  two & 2\n\n", text(txt));

        clickLater("FILE_EXPORT_XML");
        File xml = approveSave("diff.xml");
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
        assertEquals("[1:x, 2:, 3:, 4:y]", rows(2));
        assertFalse(enabled("FILE_SAVE_1"));
        click("COPY_TO_1_ALL");
        assertTrue(enabled("FILE_SAVE_1"));
        click("FILE_SAVE_1");
        assertEquals("x\n\n\ny\n", text(file1));
        assertFalse(enabled("FILE_SAVE_1"));
    }
}
