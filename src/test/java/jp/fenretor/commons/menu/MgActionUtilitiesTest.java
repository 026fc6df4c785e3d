/*
 * Tests that createAction builds a toolbar button from the images found for an icon base name and
 * registers it by command. It also tests that toActions accepts rows with or without an icon
 * column and that MgMenuManager puts an item with no menu path straight onto the menu bar.
 */
package jp.fenretor.commons.menu;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import jp.fenretor.commons.swing.MgToolbarButton;

import org.junit.Test;

/** ジョブ25: 状態ごとのアイコンを持つツールバーボタン */
public class MgActionUtilitiesTest {
    @Test
    public void createActionBuildsAToolbarButtonWithItsStateIcons() throws Exception {
        File dir = Files.createTempDirectory("t4micons").toFile();
        // Only two images share the base name "open", so the button gets a normal and a rollover
        // icon but no selected or pressed icon.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "gif", new File(dir, "open-e.gif"));
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "gif", new File(dir, "open-o.gif"));
        Map map = new HashMap();
        final List commands = new ArrayList();
        // The map passed in receives the button under its command string, and the tooltip comes
        // from the second argument.
        AbstractButton button = MgActionUtilities.createAction("OPEN", "開く", "open",
                e -> commands.add(e.getActionCommand()), map, dir.getPath());
        assertTrue(button instanceof MgToolbarButton);
        assertEquals(16, button.getIcon().getIconWidth());
        assertNotNull(button.getRolloverIcon());
        assertNull(button.getSelectedIcon());
        assertNull(button.getPressedIcon());
        assertEquals("開く", button.getToolTipText());
        assertSame(button, map.get("OPEN"));
        // The listener gets the command string as the action command.
        button.doClick();
        assertEquals(Arrays.asList("OPEN"), commands);
    }

    /** アイコンのない行からもアクションを作り、階層のないメニューはメニューバーに直接置く */
    @Test
    public void menusTakeRowsWithoutAnIconOrAHierarchy() {
        MgActionManager manager = new MgActionManager();
        // Each row holds the command, the menu text with '#' between menu and item, the key stroke
        // text and an optional icon; the second row has no icon and no '#'.
        manager.addActions(MgActionUtilities.toActions(new String[][] {
            {"OPEN", "ファイル#開く", "ctrl O", "open-e.gif"},
            {"EXIT", "終了", "ctrl Q"},
        }, "/resource/img"));
        assertEquals(KeyStroke.getKeyStroke("ctrl Q"), manager.getAction("EXIT").getKeyStroke());
        MgMenuManager menus = new MgMenuManager();
        menus.updateItems(manager);
        JMenuBar bar = new JMenuBar();
        menus.setMenuBar(bar);
        // The item with no '#' becomes a JMenuItem placed directly on the bar at index 0, and the
        // "ファイル" menu follows at index 1.
        menus.setMenuOrder(new String[] {"終了"});
        assertEquals("終了", ((JMenuItem)bar.getComponent(0)).getText());
        assertEquals("開く", bar.getMenu(1).getItem(0).getText());
    }
}
