/*
 * Tests the file chooser's parts: MgFileFilter acceptance, equality and label; the conversion of
 * tree paths to file paths; and the whole dialog. The dialog test builds a folder with two files
 * and a subfolder, reaches it through the history branch and then the storage branch of the tree,
 * and checks the filtered table and the files returned for a selected row.
 */
package jp.fenretor.commons.swing;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import jp.fenretor.t4m.ProgramFixture;

import org.junit.Test;

/** ジョブ21: フォルダのツリーと、種類で絞ったファイルの表から選ぶ */
public class MgFileChooserTest {
    @Test
    public void filterAcceptsFoldersAndItsExtensions() throws Exception {
        // Extensions are compared whatever their case, so "A.TXT" is accepted.
        MgFileFilter text = new MgFileFilter("テキスト", new String[] {".txt", ".ini"});
        assertTrue(text.accept(new File("A.TXT")));
        assertTrue(text.accept(new File("b.ini")));
        assertFalse(text.accept(new File("c.gif")));
        // A directory is accepted although it has none of the listed extensions.
        assertTrue(text.accept(Files.createTempDirectory("t4m").toFile()));
        assertTrue(new MgFileFilter("全て", "*").accept(new File("c.gif")));
        // Equality depends on the description and the extension list: the same description with
        // fewer extensions is not equal.
        assertEquals(text, new MgFileFilter("テキスト", new String[] {".txt", ".ini"}));
        assertNotEquals(text, new MgFileFilter("テキスト", ".txt"));
        // The label lists each extension with a leading '*', joined by "; ".
        assertEquals("テキスト (*.txt; *.ini)", text.toString());
    }

    @Test
    public void treePathsBecomeFilePaths() {
        Object folder = new DefaultMutableTreeNode("フォルダ");
        Object all = new DefaultMutableTreeNode(MgFileTree.STORAGE_FOLDER);
        Object history = new DefaultMutableTreeNode(MgFileTree.HISTORY_FOLDER);
        // Under the storage branch the node names after the root "/" are joined with '/' and a
        // trailing separator is added: "/" + "tmp/" + "x/" gives "/tmp/x/". Under the history
        // branch the single child already holds a full path and is returned unchanged.
        assertEquals("/tmp/x/", MgFileTree.toFilePath(new TreePath(new Object[] {
            folder, all, new DefaultMutableTreeNode("/"), new DefaultMutableTreeNode("tmp"), new DefaultMutableTreeNode("x")})));
        assertEquals("/data/log", MgFileTree.toFilePath(new TreePath(new Object[] {
            folder, history, new DefaultMutableTreeNode("/data/log")})));
    }

    /**
     * Reads column 0 of each row and sorts the names, so the assertions do not depend on row
     * order.
     */
    private static List names(MgFileChooser chooser) {
        List names = new ArrayList();
        for (int i = 0; i < chooser.getTable().getRowCount(); i++) {
            names.add(chooser.getTable().getValueAt(i, 0));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void choosesAFileOfTheChosenTypeFromARecentOrAnyFolder() throws Exception {
        File dir = Files.createTempDirectory("t4mchooser").toFile();
        File txt = new File(dir, "a.txt");
        txt.createNewFile();
        // Sets a fixed afternoon time so the hour shows whether the table uses 24-hour format.
        txt.setLastModified(new GregorianCalendar(2024, 0, 2, 15, 4, 5).getTimeInMillis());
        new File(dir, "b.gif").createNewFile();
        // The subfolder never appears in the expected name lists.
        new File(dir, "sub").mkdir();

        MgFileChooser chooser = new MgFileChooser(null);
        assertTrue(chooser.isModal());
        MgFileFilter all = new MgFileFilter("全て", "*");
        // The first filter added is in effect when a folder is first shown, since only a.txt is
        // listed.
        chooser.addChoosableFileFilter(new MgFileFilter("テキスト", ".txt"));
        chooser.addChoosableFileFilter(all);
        chooser.setHistoryDirectories(new String[] {dir.getPath()});
        MgFileTree tree = chooser.getTree();
        // Selecting the first history entry fills the table with that folder's files.
        tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)tree.getHistoryTree().getChildAt(0)).getPath()));
        assertEquals(Arrays.asList("a.txt"), names(chooser));
        // Column 1 shows the modification time as "yyyy/MM/dd HH:mm:ss"; the hour appears as 15,
        // not 03.
        assertEquals("2024/01/02 15:04:05", chooser.getTable().getValueAt(0, 1));   // 午後は 24 時間表記
        ((JComboBox)ProgramFixture.within(chooser, JComboBox.class)).setSelectedItem(all);
        // Choosing the "all" filter in the dialog's combo box refilters the current folder without
        // reselecting it.
        assertEquals(Arrays.asList("a.txt", "b.gif"), names(chooser));

        // 全フォルダからルートを開いていく
        TreePath path = new TreePath(tree.getStorage().getPath());
        // The segments are the root, then each name in the folder's path, matching the node names
        // one level at a time below the storage node.
        List segments = new ArrayList();
        segments.add(dir.toPath().getRoot().toString());
        for (Path part : dir.toPath()) {
            segments.add(part.toString());
        }
        for (int i = 0; i < segments.size(); i++) {
            // Each node is expanded before its children are searched; if no child matches a
            // segment, the path stays where it is.
            tree.expandPath(path);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            for (int c = 0; c < node.getChildCount(); c++) {
                if (((DefaultMutableTreeNode)node.getChildAt(c)).getUserObject().equals(segments.get(i))) {
                    path = path.pathByAddingChild(node.getChildAt(c));
                }
            }
        }
        tree.setSelectionPath(path);
        assertEquals(Arrays.asList("a.txt", "b.gif"), names(chooser));
        // Row order is not fixed, so the test looks for the row holding a.txt.
        int row = chooser.getTable().getValueAt(0, 0).equals("a.txt") ? 0 : 1;
        chooser.getTable().setRowSelectionInterval(row, row);
        // The selected row comes back as a File for that name in the shown folder.
        assertArrayEquals(new File[] {txt}, chooser.getSelectedFiles());
    }
}
