package jp.fenretor.t4m;

import static jp.fenretor.t4m.ProgramFixture.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** 表示・T4Merge メニューのジョブ(14〜19) */
public class InfoJobsTest {
    static File browserLog;

    @BeforeClass
    public static void startProgram() throws Exception {
        start("port=-1\n");
        browserLog = new File(root, "browser.log");
        writeIni("port=-1\nwebbrowser=" + script("browser.sh", browserLog) + "\n");
    }

    /** ジョブ17: ヘルプはマニュアルを webbrowser で開き、マニュアルは全メニューを説明する */
    @Test
    public void helpOpensTheManualThatDescribesEveryMenu() throws Exception {
        browserLog.delete();
        click("APP_HELP");
        assertEquals(Arrays.asList(new File(root, "manual/index.html").getAbsolutePath()), waitLines(browserLog));

        String manual = text(new File("manual/index.html"));
        JMenuBar bar = frame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            assertTrue(menu.getText(), manual.contains(menu.getText()));
            for (int j = 0; j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                String name = item.getText().replaceAll("\\(.*", "");
                assertTrue(name, manual.contains(name));
            }
        }
    }

    /** ジョブ18: 閉じるは両方のペインを空にして最小化し、プログラムは動き続ける */
    @Test
    public void closeEmptiesBothPanesAndMinimizes() throws Exception {
        open(file("a.txt", "a"), file("b.txt", "b"));
        click("APP_CLOSE");
        assertEquals("[]", rows(1));
        assertEquals("[]", rows(2));
        assertEquals(Frame.ICONIFIED, frame().getState());
        assertTrue(frame().isDisplayable());
        frame().setState(Frame.NORMAL);
    }
}
