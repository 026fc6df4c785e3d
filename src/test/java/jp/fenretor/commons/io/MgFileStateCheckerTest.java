/*
 * Checks that the checker reports the watched file to every listener only when a run finds it
 * changed since the last recorded state, including when it is deleted.
 */
package jp.fenretor.commons.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** ジョブ26: ファイルが変わったことをリスナに知らせる */
public class MgFileStateCheckerTest {
    @Test
    public void tellsItsListenersOnlyWhenTheFileChanged() throws Exception {
        File file = File.createTempFile("t4m", ".txt");
        final List changed = new ArrayList();
        MgFileStateChecker checker = new MgFileStateChecker();
        checker.addFileStateListener(f -> changed.add(f));
        checker.setFile(file);
        checker.run();
        // The first run right after setFile records the starting state, so nothing is reported.
        assertEquals(0, changed.size());

        Files.write(file.toPath(), "abc".getBytes());
        checker.run();
        // The second run sees no further change, so the one write is reported only once.
        checker.run();
        assertEquals(1, changed.size());
        assertEquals(file, changed.get(0));

        Files.write(file.toPath(), "abcd".getBytes());
        // update() takes the new contents as the current state, so the following run reports
        // nothing.
        checker.update();
        checker.run();
        assertEquals(1, changed.size());

        file.delete();
        checker.run();
        assertEquals(2, changed.size());
    }
}
