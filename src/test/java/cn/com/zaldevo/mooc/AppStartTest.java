/*
 * Runs the app start over a small calls file and checks what it prints: each call is echoed after
 * "> ", a call to an undeclared module is skipped with an engine message, and the comment line is
 * never echoed. The window is then dumped and closed. System.out and the settle property are
 * changed only around the run and are restored in the finally block.
 */
package cn.com.zaldevo.mooc;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(AppTestRunner.class)
public class AppStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The start opens the engine window, runs each call of the file (skipping what is not there) and dumps it. */
    @Test
    public void runsCallsFileAndDumpsWindow() throws Exception {
        File calls = tmp.newFile("t.calls");
        Files.write(calls.toPath(), "# comment\nNoSuchKit.open {\"a\":1}\n".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true, "UTF-8");
        // Cleared in finally so that it does not carry over to other tests in the same JVM.
        System.setProperty("settle", "1");
        PrintStream stdout = System.out;
        System.setOut(out);
        try {
            new AppStart().run(calls, out);
        } finally {
            System.setOut(stdout);
            System.clearProperty("settle");
        }
        String text = bytes.toString("UTF-8");
        assertTrue(text, text.contains("> NoSuchKit.open {\"a\":1}\n[engine] skip NoSuchKit: no such module declared"));
        assertTrue(text, !text.contains("comment"));
        assertTrue(text, text.contains("[screen] activity com.uzmap.pkg.uzcore.UZWindowActivity"));
        assertTrue(text, text.contains("android.widget.RelativeLayout #uz_window"));
        assertTrue(text, text.contains("[start] window closed"));
    }
}
