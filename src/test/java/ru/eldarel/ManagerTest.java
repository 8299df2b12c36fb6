/*
 * Runs ru.eldarel.Manager as a separate JVM in a prepared directory and drives it through the
 * admin bot. The start date in the statistics reply must match the modification time of the state
 * file, and the stop command must end the process with exit code 0.
 */
package ru.eldarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The program started as a process: it writes ./state, answers, and !стопбот ends it. */
class ManagerTest {

    @Test
    void startWritesStateAndStopBotEndsTheProcess() throws Exception {
        Path dir = Path.of("proc").toAbsolutePath();
        Bot.prepare(dir);
        // The child JVM uses the same java binary and class path as the test, and its output and
        // errors both go to out.txt in that directory.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "ru.eldarel.Manager")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        try {
            Bot.Person admin = new Bot.Person(Bot.ADMIN);
            String stat = admin.askWhileOffline(Bot.ADMIN_BOT, "!стат");
            Date start = new Date(Files.getLastModifiedTime(dir.resolve("state")).toMillis());
            assertTrue(stat.startsWith("Дата запуска бота: " + new SimpleDateFormat("d-M-yyyy'г. | 'H:m:s").format(start)), stat);
            admin.say(Bot.ADMIN_BOT, "!стопбот");
            assertTrue(p.waitFor(15, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
        } finally {
            // This runs on every path, so a process that ignored the stop command cannot outlive
            // the test.
            p.destroyForcibly();
        }
    }
}
