/*
 * Tests line splitting and key=value settings reading, listing and saving in MgTextFile, over a
 * byte stream and over temporary files. A settings file is read, changed with put, saved, then
 * read again with a second instance to check what was written.
 */
package jp.fenretor.commons.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** ジョブ26: 行の読み込みと、設定ファイルとしての読み書き */
public class MgTextFileTest {
    /**
     * Encodes the text as UTF-8 and decodes it through the stream constructor, so only line
     * splitting is under test.
     */
    private static String[] read(String text) {
        return new MgTextFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "UTF-8").getLines();
    }

    @Test
    public void readsLfAndCrlfLinesWithOrWithoutAFinalNewline() {
        assertArrayEquals(new String[] {"a", "", "b"}, read("a\n\nb\n"));
        // Only LF ends a line, so each CR stays at the end of its line: "a\r\n" gives "a\r".
        assertArrayEquals(new String[] {"a\r", "\r", "b\r"}, read("a\r\n\r\nb\r\n"));
        assertArrayEquals(new String[] {"a", "b"}, read("a\nb"));
        // Empty input gives no lines at all, not one empty line.
        assertArrayEquals(new String[0], read(""));
    }

    @Test
    public void readsPutsListsAndSavesSettings() throws Exception {
        File file = File.createTempFile("t4m", ".ini");
        // Mixes CRLF and LF endings and adds a line with no '='.
        Files.write(file.toPath(), "Port=1971\r\nview.tab=x\nflag=true\ncomment\n".getBytes(StandardCharsets.UTF_8));
        MgTextFile settings = new MgTextFile(file.getPath());
        // Keys match whatever their case: "Port" is found as "port" and as "PORT".
        assertEquals("1971", settings.getString("port"));
        assertEquals(1971, settings.getInt("PORT", 0));
        // "x" is not a number, so getInt returns the given default 4.
        assertEquals(4, settings.getInt("view.tab", 4));
        assertEquals("none", settings.getString("nothing", "none"));
        assertTrue(settings.getBoolean("flag", false));
        assertTrue(settings.getBoolean("nothing", true));

        settings.put("view.tab", "8");
        settings.put("pos.x", "10");
        // The prefix also matches whatever its case; "pos.x" is left out because it does not start
        // with it, and the line without '=' still counts as a key.
        assertArrayEquals(new String[] {"view.tab"}, settings.keys("VIEW."));
        assertArrayEquals(new String[] {"comment"}, settings.keys("com"));
        assertTrue(settings.save());
        // The target lies under a regular file, so it cannot be created; save returns false
        // instead of throwing.
        assertFalse(settings.save(new File(file, "x.ini")));   // 書けない場所
        MgTextFile again = new MgTextFile(file.getPath());
        assertEquals(8, again.getInt("view.tab", 0));
        assertEquals("10", again.getString("pos.x"));
        assertEquals("1971", again.getString("port"));
    }

    @Test
    public void savesANewFileInItsOwnEncoding() throws Exception {
        File file = new File(Files.createTempDirectory("t4m").toFile(), "new.txt");
        MgTextFile text = new MgTextFile(file.getPath(), "UTF-16");
        text.setLines(new String[] {"あ"});
        assertTrue(text.save());
        // Each line is written followed by "\n", in the encoding given to the constructor; Java's
        // UTF-16 encoder adds a byte-order mark, so the expected bytes include it.
        assertArrayEquals("あ\n".getBytes(StandardCharsets.UTF_16), Files.readAllBytes(file.toPath()));
    }
}
