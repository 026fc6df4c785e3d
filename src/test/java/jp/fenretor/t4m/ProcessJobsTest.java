/*
 * Tests the behaviour that needs separate processes: a second start handing its files to the
 * running window, full exit and closing with position saving, and debug traces. The class starts
 * the program on a free port, and run launches a child JVM with the same class path and a chosen
 * rootpath, returning its exit code and output.
 */
package jp.fenretor.t4m;

import static jp.fenretor.t4m.ProgramFixture.*;
import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** 別プロセスが要るジョブ: 2(ひとつのウィンドウ)、19(終了と位置の保存)、20(デバッグ出力) */
public class ProcessJobsTest {
    /**
     * Matches a line starting with a timestamp to the millisecond followed by a space; (?m) lets
     * it match at the start of any output line.
     */
    static final Pattern TRACE = Pattern.compile("(?m)^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3} ");
    static int port;
    static File file1, file2;

    @BeforeClass
    public static void startProgram() throws Exception {
        // Binding port 0 gets a free port, which is released so the program can listen on it.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        file1 = file("a.txt", "a");
        file2 = file("b.txt", "b");
        start("port=" + port + "\n", file1.getPath(), file2.getPath());
    }

    /** java -cp ... で子プロセスを動かし、終了コードと出力を返します。 */
    private static String[] run(File rootpath, String... args) throws Exception {
        // The child uses the running JVM's java binary and class path, with rootpath set to the
        // folder whose ini it reads.
        String[] command = new String[4 + args.length];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = "-Drootpath=" + rootpath;
        System.arraycopy(args, 0, command, 4, args.length);
        File out = File.createTempFile("t4mout", ".txt");
        // Errors are merged into the same output file so traces written to either stream are
        // caught.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        // The test fails if the child has not exited within 30 seconds; the exit code and output
        // are returned as strings.
        assertTrue("exited", process.waitFor(30, TimeUnit.SECONDS));
        return new String[] {String.valueOf(process.exitValue()), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8)};
    }

    /** ジョブ2: 2回目の起動は、動いているウィンドウにファイルを渡して終わる */
    @Test
    public void secondStartHandsItsFilesToTheRunningWindow() throws Exception {
        // Waits until the files given at start are open.
        for (int i = 0; i < 100 && !field(1).equals(file1.getAbsolutePath()); i++) {
            Thread.sleep(100);
        }
        idle();     // 受け取ったファイルは EDT で開く
        assertEquals("[1:a]", rows(1));
        File file3 = file("c.txt", "c");
        File file4 = file("d.txt", "d");
        // The second start exits with 0 after passing its files to the first instance.
        assertEquals("0", run(root, "jp.fenretor.t4m.T4MergeMain", file3.getPath(), file4.getPath())[0]);
        for (int i = 0; i < 100 && !field(2).equals(file4.getAbsolutePath()); i++) {
            Thread.sleep(100);
        }
        idle();
        assertEquals(file3.getAbsolutePath(), field(1));
        assertEquals(file4.getAbsolutePath(), field(2));
        assertEquals("[1:c]", rows(1));
    }

    /** ジョブ19・20: 完全に終了、ExitMode なしで閉じると終了し、位置を保存する。debug=on だけがトレースを出す */
    @Test
    public void exitSavesTheBoundsAndDebugPrintsTraces() throws Exception {
        File dir = Files.createTempDirectory("t4mexit").toFile();
        File ini = new File(dir, "t4merge.ini");
        write(ini, "port=-1\ndebug=on\n");
        // Output is used as the assertion message so a failure shows what the child printed.
        String[] result = run(dir, Child.class.getName(), "menu", file1.getPath(), file2.getPath());
        assertEquals(result[1], "0", result[0]);
        assertTrue(result[1], TRACE.matcher(result[1]).find());
        // Exiting through the menu writes the window bounds to the ini.
        assertTrue(text(ini).contains("pos.x=100\npos.y=100\npos.w=400\npos.h=300\n"));

        write(ini, "port=-1\n");
        // Without debug=on no trace line may appear, and closing the window without ExitMode still
        // exits and saves the bounds.
        result = run(dir, Child.class.getName(), "close", file1.getPath(), file2.getPath());
        assertEquals(result[1], "0", result[0]);
        assertFalse(result[1], TRACE.matcher(result[1]).find());
        assertTrue(text(ini).contains("pos.w=400\n"));
    }

    /** 子プロセス: main() で起動して、完全に終了(menu)するか、ウィンドウを閉じます(close)。 */
    public static class Child {
        public static void main(final String[] args) throws Exception {
            // args[0] picks the way to stop, and the two file paths are passed on to main.
            T4MergeMain.main(new String[] {args[1], args[2]});
            // Queued after main returns, so the frame exists when the menu item is clicked or the
            // closing event is sent; doClick(0) clicks without holding the button down.
            SwingUtilities.invokeLater(() -> {
                if (args[0].equals("menu")) {
                    T4MergeMain.getActionManager().getAction("APP_EXIT").getMenuItem().doClick(0);
                } else {
                    frame().dispatchEvent(new WindowEvent(frame(), WindowEvent.WINDOW_CLOSING));
                }
            });
        }
    }
}
