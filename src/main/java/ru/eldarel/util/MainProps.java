/*
 * Holds the bot's main settings in one static Properties, read from ./main.properties as UTF-8
 * when the class loads and again on each load. The service list is a numbered set of name and type
 * keys plus a count. addService and delService change that list only in memory, and save writes it
 * back. The other helpers prepare a new service's folder, its log appender and its starting text
 * files.
 */
package ru.eldarel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Главные настройки бота: ./main.properties. Сервисы: srv.servicesCount, srv.serviceName<i> и
 * srv.serviceType<i> (chat или admin) с 0; сервер ICQ: icq.host, icq.port. Папка сервиса:
 * ./services/<имя>, тексты нового сервиса берутся из ./txt.
 */
public class MainProps {

    private static final String FILE = "./main.properties";
    private static Properties props = new Properties();

    static {
        load();
    }

    public static synchronized void load() {
        // Cleared first so keys removed from the file do not linger after a reload; if reading
        // fails the settings stay empty.
        props.clear();
        try (Reader in = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            props.load(in);
        } catch (IOException ex) {
            Log.getLogger("main").error("Ошибка чтения " + FILE + ": " + ex.getMessage());
        }
    }

    public static String getStringProperty(String key) {
        return props.getProperty(key);
    }

    public static int getIntProperty(String key) {
        // The key must be set and hold a decimal integer.
        return Integer.parseInt(getStringProperty(key).trim());
    }

    public static File getServiceDir(String name) {
        return new File("./services", name);
    }

    public static synchronized void addService(String name, String type) {
        // Appends at index n: with a count of 2 the new service becomes srv.serviceName2 and the
        // count becomes 3.
        int n = getIntProperty("srv.servicesCount");
        props.setProperty("srv.serviceName" + n, name);
        props.setProperty("srv.serviceType" + n, type);
        props.setProperty("srv.servicesCount", "" + (n + 1));
    }

    public static synchronized void delService(String name) {
        int n = getIntProperty("srv.servicesCount");
        int i = 0;
        // Finds the first service with this name; an unknown name leaves the settings unchanged.
        while (i < n && !name.equals(getStringProperty("srv.serviceName" + i))) {
            i++;
        }
        if (i == n) {
            return;
        }
        // Shifts later entries down: with three services, deleting index 1 copies 2 to 1, removes
        // index 2 and sets the count to 2.
        for (; i < n - 1; i++) {
            props.setProperty("srv.serviceName" + i, getStringProperty("srv.serviceName" + (i + 1)));
            props.setProperty("srv.serviceType" + i, getStringProperty("srv.serviceType" + (i + 1)));
        }
        props.remove("srv.serviceName" + (n - 1));
        props.remove("srv.serviceType" + (n - 1));
        props.setProperty("srv.servicesCount", "" + (n - 1));
    }

    public static void AddDirectory(String name) {
        getServiceDir(name).mkdirs();
    }

    /**
     * Свой лог сервиса: ./services/<имя>/service.log
     */
    public static void AddLogProperties(String name) throws IOException {
        Properties p = new Properties();
        File f = new File(Log.FILE);
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        }
        String a = "log4j.appender." + name;
        // Sends the logger with the service's name, at DEBUG and up, to that service's own
        // appender, keeping any settings already in the file.
        p.setProperty("log4j.logger." + name, "DEBUG, " + name);
        p.setProperty(a, "org.apache.log4j.FileAppender");
        p.setProperty(a + ".File", new File(getServiceDir(name), "service.log").getPath());
        p.setProperty(a + ".layout", "org.apache.log4j.PatternLayout");
        p.setProperty(a + ".layout.ConversionPattern", "%d %-5p %m%n");
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        }
        // log4j rereads the rewritten file, so the new appender takes effect without a restart.
        Log.configure();
    }

    /**
     * Текстовые файлы, с которыми начинает новый сервис: копии файлов из ./txt
     */
    public static void CopyingTxt(String name) throws IOException {
        for (File f : new File("./txt").listFiles()) {
            File to = new File(getServiceDir(name), f.getName());
            // Files already in the service folder are kept, so running this again does not
            // overwrite a service's edited texts.
            if (!to.exists()) {
                Files.copy(f.toPath(), to.toPath());
            }
        }
    }

    public static synchronized void save() throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            props.store(out, null);
        }
    }
}
