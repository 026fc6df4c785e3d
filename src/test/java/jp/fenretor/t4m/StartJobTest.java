/*
 * Starts the program once for the whole class with two short files and an ini that sets font size,
 * tab width and window bounds, then checks the first screen: title, separator counts per menu,
 * path fields, aligned rows and colours, and a toolbar that must match the toolbar_ entries of
 * system.conf. One test opens two 100-line files to check the scroll-bar band and linked
 * scrolling. It then reopens the startup files, because every test shares the same running program
 * and JUnit does not fix their order.
 */
package jp.fenretor.t4m;

import static jp.fenretor.t4m.ProgramFixture.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import jp.fenretor.commons.menu.MgAction;

import org.junit.BeforeClass;
import org.junit.Test;

/** ジョブ1: 起動して2つのファイルを比較する */
public class StartJobTest {
    static File file1, file2;

    @BeforeClass
    public static void startProgram() throws Exception {
        file1 = file("a.txt", "line1", "line2", "common", "only1", "end");
        file2 = file("b.txt", "line1", "LINE2", "common", "end", "extra");
        start("port=-1\nview.fontsize=14\nview.tab=2\npos.x=50\npos.y=60\npos.w=700\npos.h=500\n",
              file1.getPath(), file2.getPath());
    }

    @Test
    public void startShowsBothFilesComparedWithMenusAndToolbar() throws Exception {
        assertEquals("T4Merge", frame().getTitle());
        assertTrue(frame().isShowing());
        JMenuBar bar = frame().getJMenuBar();
        String menus = "";
        for (int i = 0; i < bar.getMenuCount(); i++) {
            Component[] items = bar.getMenu(i).getMenuComponents();
            int separators = 0;
            for (int j = 0; j < items.length; j++) {
                separators += items[j] instanceof JSeparator ? 1 : 0;
            }
            // Each menu adds its text, its separator count and a space, e.g. "ファイル2 " for a menu
            // with two separators.
            menus += bar.getMenu(i).getText() + separators + " ";
        }
        assertEquals("ファイル2 編集4 表示2 T4Merge1 ", menus);

        assertEquals(file1.getAbsolutePath(), field(1));
        assertEquals(file2.getAbsolutePath(), field(2));
        // only1 gets a filler opposite it on side 2 and extra gets one on side 1, so both lists
        // have six rows and stay aligned.
        assertEquals("[1:line1, 2:line2, 3:common, 4:only1, 5:end, -: ]", rows(1));
        assertEquals("[1:line1, 2:LINE2, 3:common, -: , 4:end, 5:extra]", rows(2));
        // Equal rows have no colour; a changed row uses DIFFERENT_COLOR1/2 on each side, and a
        // filler facing a real line gets NONE_COLOR.
        assertNull(color(1, 0));
        assertEquals(TargetFiles.DIFFERENT_COLOR1, color(1, 1));
        assertEquals(TargetFiles.DIFFERENT_COLOR2, color(2, 1));
        assertEquals(TargetFiles.DIFFERENT_COLOR1, color(1, 3));
        assertEquals(TargetFiles.NONE_COLOR, color(2, 3));
        assertEquals(TargetFiles.NONE_COLOR, color(1, 5));
        assertEquals(TargetFiles.DIFFERENT_COLOR2, color(2, 5));

        // system.conf の toolbar_N が、その順にアイコン付きのボタンになる
        List expected = new ArrayList();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/resource/text/system.conf"), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            // Entries whose value is "-" are left out; the action id is the text after the first
            // '='.
            if (line.startsWith("toolbar_") && !line.endsWith("=-")) {
                expected.add(line.substring(line.indexOf('=') + 1));
            }
        }
        assertTrue(expected.size() > 0);
        List actual = new ArrayList();
        // Only AbstractButton children are compared, in order, so other toolbar components are
        // ignored; each button's action must be an MgAction with a 16-pixel-wide icon.
        Component[] items = ((JToolBar)find(JToolBar.class)).getComponents();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof AbstractButton) {
                AbstractButton button = (AbstractButton)items[i];
                actual.add(((MgAction)button.getAction()).getID());
                assertEquals(16, button.getIcon().getIconWidth());
            }
        }
        assertEquals(expected, actual);
    }

    @Test
    public void longFilesShowBandsInTheScrollBarAndScrollTogether() throws Exception {
        // The two files differ only at row 90, which is far enough down that the band must come
        // from the scroll bar's own painting.
        open(longFile("long1.txt"), longFile("long2.txt", 90));
        try {
            scrollBandsAndTogether();
        } finally {
            // The restore runs even if an assertion fails, so the other tests still see file1 and
            // file2.
            open(file1, file2);   // 起動時のファイルに戻す
        }
    }

    private static void scrollBandsAndTogether() throws Exception {
        final JScrollPane pane1 = (JScrollPane)ObjectCatalog.get("ScrollPane1");
        final JScrollPane pane2 = (JScrollPane)ObjectCatalog.get("ScrollPane2");
        final boolean[] band = new boolean[1];
        onEdt(() -> {
            JScrollBar bar = pane1.getVerticalScrollBar();
            // Paints the scroll bar offscreen and scans its middle column for a pixel exactly
            // equal to DIFFERENT_COLOR1; one hit is enough.
            BufferedImage img = new BufferedImage(bar.getWidth(), bar.getHeight(), BufferedImage.TYPE_INT_RGB);
            bar.paint(img.getGraphics());
            for (int y = 0; y < img.getHeight(); y++) {
                band[0] |= img.getRGB(bar.getWidth() / 2, y) == TargetFiles.DIFFERENT_COLOR1.getRGB();
            }
            // Only pane1 is scrolled; the assertion that pane2 is also at y 300 shows that the two
            // views scroll together.
            pane1.getViewport().setViewPosition(new Point(0, 300));
        });
        assertTrue(band[0]);
        assertEquals(300, pane2.getViewport().getViewPosition().y);
    }

    /** ジョブ15・19: 保存されたフォントサイズ、タブ幅、ウィンドウ位置を起動時に使う */
    @Test
    public void startUsesSavedViewSettingsAndBounds() throws Exception {
        // These match the ini given to start: fontsize 14, tab 2, and pos 50, 60, 700, 500.
        assertEquals(14, list(1).getFont().getSize());
        assertEquals(14, list(2).getFont().getSize());
        assertEquals(2, ColorRowItem.getTabBlank());
        assertEquals(new java.awt.Rectangle(50, 60, 700, 500), frame().getBounds());
    }
}
