/*
 * Tests the view and application menus of the running program: pane arrangement, the font size and
 * tab width dialogs, the version dialog, ExitMode on window close, help and the manual, and the
 * close action. The ini is rewritten so webbrowser runs a script that logs the address it is
 * given.
 */
package jp.fenretor.t4m;

import static jp.fenretor.t4m.ProgramFixture.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** 表示・T4Merge メニューのジョブ(14〜19) */
public class InfoJobsTest {
    /**
     * The browser script writes the address it receives here; the file is deleted before each
     * check.
     */
    static File browserLog;

    @BeforeClass
    public static void startProgram() throws Exception {
        start("port=-1\n");
        browserLog = new File(root, "browser.log");
        writeIni("port=-1\nwebbrowser=" + script("browser.sh", browserLog) + "\n");
    }

    /** ジョブ14: 左右に並べる、上下に並べる、中央で分割 */
    @Test
    public void arrangesThePanesSideBySideOrAboveAndSplitsAtTheCentre() throws Exception {
        // The split pane is looked up by its name in ObjectCatalog.
        JSplitPane split = (JSplitPane)ObjectCatalog.get("SplitPane");
        click("VIEW_VERTICAL");
        assertEquals(JSplitPane.VERTICAL_SPLIT, split.getOrientation());
        click("VIEW_HORIZONTAL");
        assertEquals(JSplitPane.HORIZONTAL_SPLIT, split.getOrientation());
        onEdt(() -> split.setDividerLocation(30));
        click("CENTER_SPLIT");
        // The centre is (width - divider size) / 2: a width of 800 and a divider of 10 give 395.
        assertEquals((split.getWidth() - split.getDividerSize()) / 2, split.getDividerLocation());
    }

    /** ジョブ15: フォントサイズとタブ幅のダイアログ。範囲に収め、view.fontsize / view.tab に残す */
    @Test
    public void fontSizeAndTabWidthDialogsApplyAndKeepTheirValues() throws Exception {
        open(file("a.txt", "\tx"), file("b.txt", "y"));
        clickLater("VIEW_FONTSIZE");
        // answer types the value into the open input dialog and accepts it.
        answer("20");
        assertEquals(20, list(1).getFont().getSize());
        assertEquals(20, list(2).getFont().getSize());
        clickLater("VIEW_TABBLANK");
        // 50 is above the allowed range and is kept at 20, so the tab expands to 20 spaces and
        // view.tab=20 is stored.
        answer("50");
        assertEquals("[1:                    x]", rows(1));
        String ini = readIni();
        assertTrue(ini, ini.contains("view.fontsize=20\n"));
        assertTrue(ini, ini.contains("view.tab=20\n"));
    }

    /** ジョブ16: バージョン情報(アイコン、版、サイトのアドレスは webbrowser で開く) */
    @Test
    public void versionDialogShowsTheVersionAndOpensTheSite() throws Exception {
        browserLog.delete();
        clickLater("APP_VERSION");
        final JOptionPane pane = (JOptionPane)find(JOptionPane.class);
        Component[] parts = ((JPanel)pane.getMessage()).getComponents();
        assertTrue(((JLabel)parts[0]).getText().startsWith("T4Merge Ver1.0.4"));
        assertEquals(16, pane.getIcon().getIconWidth());
        // The third component of the message panel is the site label; clicking it opens the
        // address through the webbrowser command.
        final JLabel site = (JLabel)parts[2];
        onEdt(() -> {
            site.dispatchEvent(new MouseEvent(site, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
            pane.setValue(JOptionPane.OK_OPTION);
        });
        assertEquals(Arrays.asList("http://tool-site.example/t4merge/"), waitLines(browserLog));
    }

    /** ジョブ19: ウィンドウを閉じると ExitMode に従う(min は最小化、hide は隠して動き続ける) */
    @Test
    public void closingTheWindowFollowsExitMode() throws Exception {
        // The same closing event is sent for both modes.
        final WindowEvent closing = new WindowEvent(frame(), WindowEvent.WINDOW_CLOSING);
        writeIni("port=-1\nExitMode=min\n");
        onEdt(() -> frame().dispatchEvent(closing));
        assertEquals(Frame.ICONIFIED, frame().getState());
        onEdt(() -> frame().setState(Frame.NORMAL));

        writeIni("port=-1\nExitMode=hide\n");
        onEdt(() -> frame().dispatchEvent(closing));
        assertFalse(frame().isShowing());
        onEdt(() -> frame().setVisible(true));
        // The ExitMode entries replaced the whole ini, so the webbrowser entry is written back for
        // the help test.
        writeIni("port=-1\nwebbrowser=" + new File(root, "browser.sh") + "\n");
    }

    /** ジョブ17: ヘルプはマニュアルを webbrowser で開き、マニュアルは全メニューを説明する */
    @Test
    public void helpOpensTheManualThatDescribesEveryMenu() throws Exception {
        browserLog.delete();
        click("APP_HELP");
        // Help passes the absolute path of manual/index.html under the program root.
        assertEquals(Arrays.asList(new File(root, "manual/index.html").getAbsolutePath()), waitLines(browserLog));

        // The manual is read relative to the working directory.
        String manual = text(new File("manual/index.html"));
        JMenuBar bar = frame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            assertTrue(menu.getText(), manual.contains(menu.getText()));
            for (int j = 0; j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                // getItem returns null for a separator.
                if (item == null) {
                    continue;   // セパレータ
                }
                // Drops everything from the first "(", so an item shown as "Open(O)" is looked for
                // as "Open".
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
        // The frame stays displayable, so the program keeps running after close.
        assertTrue(frame().isDisplayable());
        frame().setState(Frame.NORMAL);

        // 閉じたあと片側だけ開いたファイルも、ディスク上の変更で読み込み直す
        final File file2 = file("c.txt", "c");
        // Pane index 1 is the second pane; a file opened in only one pane is still watched for
        // changes.
        onEdt(() -> target().setFilename(1, file2.getAbsolutePath()));
        write(file2, "c2\n");
        for (int i = 0; i < 100 && !rows(2).equals("[1:c2]"); i++) {
            Thread.sleep(100);
        }
        assertEquals("[1:c2]", rows(2));
    }
}
