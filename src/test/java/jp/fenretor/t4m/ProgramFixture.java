/*
 * Starts the program under test the way main() does and drives it from the test thread. start
 * makes a fresh temp folder, writes t4merge.ini into it, points the rootpath property at it, calls
 * T4MergeMain.main and waits for the event queue to drain; the static root it sets is used later
 * by writeIni, readIni and script. The other helpers make temp input files, press menu actions by
 * id, find open dialogs and answer them, and read the frame, lists and fields registered in
 * ObjectCatalog. All Swing work runs through onEdt, except clickLater, which is for items that
 * open dialogs.
 */
package jp.fenretor.t4m;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * テスト用の補助クラスです。
 * T4MergeMain を main() と同じように起動し、メニューやダイアログを操作します。
 */
public class ProgramFixture {
    /** rootpath のフォルダ */
    public static File root;

    /**
     * t4merge.ini を書いた一時フォルダを rootpath にして、main() で起動します。
     */
    public static void start(String ini, String... files) throws Exception {
        root = Files.createTempDirectory("t4m").toFile();
        writeIni(ini);
        // By the time main is called, the ini file is already written and the property is set.
        System.setProperty("rootpath", root.getPath());
        T4MergeMain.main(files);
        // idle queues an empty task and waits for it, so anything main posted to the EDT earlier
        // has already run.
        idle();
    }

    /**
     * root must already be set by start; with a null root, new File(null, name) resolves against
     * the working directory.
     */
    public static void writeIni(String ini) throws Exception {
        write(new File(root, "t4merge.ini"), ini);
    }

    public static String readIni() throws Exception {
        return new String(Files.readAllBytes(new File(root, "t4merge.ini").toPath()), StandardCharsets.UTF_8);
    }

    public static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** 各行に改行を付けた一時ファイルを作ります。 */
    public static File file(String name, String... lines) throws Exception {
        // Every file gets its own temp folder, so repeated names such as a.txt in the tests never
        // overwrite each other.
        File dir = Files.createTempDirectory("t4mdata").toFile();
        File file = new File(dir, name);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            // Every line, the last one included, ends in '\n': file("a", "x", "y") writes
            // "x\ny\n".
            sb.append(lines[i]).append('\n');
        }
        write(file, sb.toString());
        return file;
    }

    /** "row N" の100行で、changed の行だけ "changed N" にしたファイルを作ります。 */
    public static File longFile(String name, int... changed) throws Exception {
        String[] lines = new String[100];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "row " + i;
        }
        // Indices must be in 0..99; longFile("x", 90) writes "row 0" to "row 99" with row 90
        // replaced by "changed 90".
        for (int i = 0; i < changed.length; i++) {
            lines[changed[i]] = "changed " + changed[i];
        }
        return file(name, lines);
    }

    /** 引数を1行ずつ log に追記するスクリプトを作ります。 */
    public static File script(String name, File log) throws Exception {
        File file = new File(root, name);
        // The log path is absolute, so the script appends to the same file whatever directory it
        // is run from; each argument becomes one line.
        write(file, "#!/bin/sh\nprintf '%s\\n' \"$@\" >> " + log.getAbsolutePath() + "\n");
        file.setExecutable(true);
        return file;
    }

    /** ファイルが書かれるまで待って、その行を返します。 */
    public static List waitLines(File file) throws Exception {
        // Polls up to 100 times at 100 ms, about ten seconds, for the file to appear.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(100);
        }
        // The extra 200 ms lets the writer finish after the file first appears; if it never
        // appears, readAllLines throws NoSuchFileException.
        Thread.sleep(200);
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    /** EDT で実行して終わるまで待ちます。 */
    public static void onEdt(Runnable r) throws Exception {
        // invokeAndWait throws an Error if called on the EDT itself, so these helpers are for the
        // test thread only.
        SwingUtilities.invokeAndWait(r);
    }

    public static void idle() throws Exception {
        onEdt(() -> { });
    }

    /** メニュー項目をクリックします(無効な項目は何もしません)。 */
    public static void click(String id) throws Exception {
        // Because this waits, a menu item that opens a modal dialog would block here until the
        // dialog closes; use clickLater for those.
        onEdt(clicker(id));
    }

    /** ダイアログを開くメニュー項目を、待たずにクリックします。 */
    public static void clickLater(String id) {
        SwingUtilities.invokeLater(clicker(id));
    }

    private static Runnable clicker(final String id) {
        // doClick(0) presses the item with no hold delay, running its action the same way a user
        // click would.
        return () -> T4MergeMain.getActionManager().getAction(id).getMenuItem().doClick(0);
    }

    public static boolean enabled(String id) {
        return T4MergeMain.getActionManager().getAction(id).isEnabled();
    }

    /** 表示中のウィンドウから指定の型の部品を探します(10秒まで待ちます)。 */
    public static Component find(final Class type) throws Exception {
        // The AtomicReference carries the match from the EDT lambda back to the test thread.
        final AtomicReference found = new AtomicReference();
        // Up to 100 rounds with a 100 ms sleep after each miss; returns null if nothing turns up.
        for (int i = 0; i < 100 && found.get() == null; i++) {
            onEdt(() -> {
                Window[] windows = Window.getWindows();
                for (int w = 0; w < windows.length && found.get() == null; w++) {
                    if (windows[w].isShowing()) {
                        found.set(within(windows[w], type));
                    }
                }
            });
            if (found.get() == null) {
                Thread.sleep(100);
            }
        }
        return (Component)found.get();
    }

    /** 部品の中から指定の型の部品を探します。 */
    public static Component within(Component c, Class type) {
        // Depth-first: the component is checked before its children, so the first match in child
        // order wins.
        if (type.isInstance(c)) {
            return c;
        }
        if (c instanceof Container) {
            Component[] children = ((Container)c).getComponents();
            for (int i = 0; i < children.length; i++) {
                Component f = within(children[i], type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** 表示中のファイルダイアログで file を選び(null ならそのまま)承認して、はじめに選ばれていたファイルを返します。 */
    public static File choose(final File file) throws Exception {
        final JFileChooser chooser = (JFileChooser)find(JFileChooser.class);
        final File[] preset = new File[1];
        onEdt(() -> {
            // The preset is read before setSelectedFile, so the caller sees the file the program
            // itself proposed.
            preset[0] = chooser.getSelectedFile();
            if (file != null) {
                chooser.setSelectedFile(file);
            }
            chooser.approveSelection();
        });
        // idle lets the code that was waiting on the dialog carry on before this returns.
        idle();
        return preset[0];
    }

    /** 表示中の入力ダイアログに value を入れて OK します。 */
    public static void answer(final String value) throws Exception {
        final JOptionPane pane = (JOptionPane)find(JOptionPane.class);
        onEdt(() -> {
            // The input value has to be in place before OK_OPTION is set, because setting the
            // value is what closes the dialog and lets the caller read its input.
            pane.setInputValue(value);
            pane.setValue(JOptionPane.OK_OPTION);
        });
        idle();
    }

    public static TargetFiles target() {
        return (TargetFiles)ObjectCatalog.get("TargetFiles");
    }

    public static T4MergeFrame frame() {
        return (T4MergeFrame)ObjectCatalog.get("T4MergeFrame");
    }

    /** ファイルを開きます(ドロップやサーバーと同じ経路)。 */
    public static void open(final File file1, final File file2) throws Exception {
        onEdt(() -> {
            target().setFilename(0, file1.getAbsolutePath());
            target().setFilename(1, file2.getAbsolutePath());
        });
    }

    public static String field(int no) {
        // no is 1-based here (FileField1, FileField2), while setFilename takes 0 and 1.
        return ((JTextField)ObjectCatalog.get("FileField" + no)).getText();
    }

    public static JList list(int no) {
        return (JList)ObjectCatalog.get("List" + no);
    }

    /** 表示中の行を "番号:テキスト" で返します(番号のない行は "-:")。 */
    public static String rows(int no) {
        ListModel model = list(no).getModel();
        String[] rows = new String[model.getSize()];
        for (int i = 0; i < rows.length; i++) {
            ColorRowItem item = (ColorRowItem)model.getElementAt(i);
            // getNumber is 0-based and shown plus one; a negative number marks a filler row, so
            // number 0 with "line1" gives "1:line1", and a filler with text " " gives "-: ".
            rows[i] = (item.getNumber() >= 0 ? String.valueOf(item.getNumber() + 1) : "-") + ":" + item.getText();
        }
        return Arrays.asList(rows).toString();
    }

    public static Color color(int no, int row) {
        // Returns null for rows with no highlight, which the tests check for equal lines.
        return ((ColorRowItem)list(no).getModel().getElementAt(row)).getColor();
    }

    /** 行をクリックしたときと同じに、一覧の1行を選択します。 */
    public static void select(final int no, final int row) throws Exception {
        // setSelectedIndex fires the list's selection listeners just as a mouse click does.
        onEdt(() -> list(no).setSelectedIndex(row));
    }

    /** 一覧にキーを押します(キーボードフォーカスがあるときと同じ経路)。 */
    public static void key(final int no, final int code, final int modifiers) throws Exception {
        // redispatchEvent delivers the key press straight to the list, so the window does not need
        // real keyboard focus.
        onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(list(no),
                new KeyEvent(list(no), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
    }

    public static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
