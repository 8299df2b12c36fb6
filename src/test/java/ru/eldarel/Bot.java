package ru.eldarel;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import icqserver.IcqServer;
import ru.caffeineim.protocols.icq.integration.OscarConnection;

/**
 * Test fixture: a fresh copy of the shipped bot/ folder in the scratch working folder, the ICQ
 * server stand-in on a free port, and people who log in to it and talk to the bot's uins.
 */
public class Bot {
    public static final String ADMIN = "111111", CHAT_BOT = "222221", ADMIN_BOT = "222222";
    public static int port;

    /** Lays bot/ into dir, starts the server stand-in and points the settings at it. */
    public static void prepare(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                s.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir)).map(Path::toFile).forEach(File::delete);
            }
        }
        Path home = Path.of(System.getProperty("bot.home"));
        try (Stream<Path> s = Files.walk(home)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path to = dir.resolve(home.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        IcqServer server = new IcqServer(0);
        port = server.getPort();
        new Thread(server).start();
        Path main = dir.resolve("main.properties");
        Files.writeString(main, Files.readString(main).replace("icq.port=5190", "icq.port=" + port));
    }

    /** The program as its main starts it, in the working folder. */
    public static void start() throws IOException {
        prepare(Path.of("").toAbsolutePath());
        Manager.main(new String[0]);
    }

    public static class Person {
        private final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
        private final OscarConnection con;

        public Person(String uin) throws IOException {
            con = new OscarConnection("localhost", port, uin, "x", (from, text) -> got.add(text));
        }

        public void say(String to, String text) {
            con.sendMessage(to, text);
        }

        public String ask(String to, String text) throws InterruptedException {
            say(to, text);
            return next();
        }

        /** Asks again until the bot uin, still logging in, answers; later answers are dropped. */
        public String askWhileOffline(String to, String text) throws InterruptedException {
            for (int i = 0; i < 60 && got.isEmpty(); i++) {
                say(to, text);
                Thread.sleep(250);
            }
            String s = next();
            Thread.sleep(300);
            got.clear();
            return s;
        }

        public String next() throws InterruptedException {
            String s = got.poll(10, TimeUnit.SECONDS);
            assertNotNull(s, "no answer");
            return s;
        }

        public void silent() throws InterruptedException {
            assertNull(got.poll(700, TimeUnit.MILLISECONDS));
        }
    }
}
