/*
 * Keeps one service's settings in memory as Properties. They are seeded from the subclass's prefs
 * table and then overlaid by settings.xml in the service folder, if that file exists. Typed
 * getters and setters work on the in-memory copy only, and save writes it back as UTF-8 XML. The
 * same Properties also hold the service's bot uins as a numbered list that addUin and delUin keep
 * without gaps. getUserPreference turns the prefs table into display rows with current typed
 * values.
 */
package ru.eldarel.modules;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;

import ru.eldarel.table.UserPreference;
import ru.eldarel.util.Log;
import ru.eldarel.util.MainProps;

/**
 * Настройки сервиса: XML-файл settings.xml в папке сервиса. Бот-уины хранятся там же
 * (icq.uinCount, icq.uin<i>, icq.pass<i>).
 */
public abstract class AbstractProps {

    private String name;
    private Properties props = new Properties();
    /**
     * {тип, ключ, название, значение по умолчанию} каждой настройки, в порядке !настройки
     */
    private Object[][] prefs;

    protected AbstractProps(String name, Object[][] prefs) {
        this.name = name;
        this.prefs = prefs;
        // Defaults go in first so keys missing from the file keep their default; values read from
        // the file then override them.
        setDefaults();
        File f = getFile();
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                props.loadFromXML(in);
            } catch (IOException ex) {
                Log.getLogger(name).error("Ошибка чтения " + f + ": " + ex.getMessage());
            }
        }
    }

    private File getFile() {
        return new File(MainProps.getServiceDir(name), "settings.xml");
    }

    private void setDefaults() {
        for (Object[] p : prefs) {
            // Type 4 rows are headings with no real key and get no default.
            if ((Integer) p[0] != 4) {
                props.setProperty((String) p[1], (String) p[3]);
            }
        }
    }

    public String getStringProperty(String key) {
        return props.getProperty(key);
    }

    public int getIntProperty(String key) {
        // The key must be set and hold a decimal integer; surrounding blanks are allowed.
        return Integer.parseInt(props.getProperty(key).trim());
    }

    public boolean getBooleanProperty(String key) {
        // Anything but "true" in any letter case, including a missing key, reads as false.
        return Boolean.parseBoolean(props.getProperty(key));
    }

    public void setStringProperty(String key, String value) {
        props.setProperty(key, value);
    }

    public void setIntProperty(String key, int value) {
        props.setProperty(key, "" + value);
    }

    public void setBooleanProperty(String key, boolean value) {
        props.setProperty(key, "" + value);
    }

    public synchronized void save() {
        // Overwrites the whole file with every key in memory, uin entries included.
        try (OutputStream out = new FileOutputStream(getFile())) {
            props.storeToXML(out, name, "UTF-8");
        } catch (IOException ex) {
            Log.getLogger(name).error("Ошибка записи " + getFile() + ": " + ex.getMessage());
        }
    }

    /**
     * Файл настроек нового сервиса со значениями по умолчанию
     */
    public void AddXmlConfig(String name) {
        // Puts every default back over the current values, then saves; the uin keys are not in
        // prefs and stay as they are.
        setDefaults();
        save();
    }

    public UserPreference[] getUserPreference() {
        UserPreference[] p = new UserPreference[prefs.length];
        for (int i = 0; i < prefs.length; i++) {
            int type = (Integer) prefs[i][0];
            String key = (String) prefs[i][1];
            // Type 1 yields a Boolean, 3 an Integer, 4 an empty string for headings, and any other
            // type the raw string.
            Object value = type == 1 ? (Object) getBooleanProperty(key)
                    : type == 3 ? (Object) getIntProperty(key)
                    : type == 4 ? "" : getStringProperty(key);
            p[i] = new UserPreference(type, key, (String) prefs[i][2], value);
        }
        return p;
    }

    public int uinCount() {
        // With no uins stored the count reads as 0.
        return Integer.parseInt(props.getProperty("icq.uinCount", "0"));
    }

    public String getUin(int i) {
        return props.getProperty("icq.uin" + i);
    }

    public String getPass(int i) {
        return props.getProperty("icq.pass" + i);
    }

    public synchronized void addUin(String uin, String pass) {
        // Appends at index n, the current count: with two uins stored the new one becomes icq.uin2
        // and the count becomes 3.
        int n = uinCount();
        props.setProperty("icq.uin" + n, uin);
        props.setProperty("icq.pass" + n, pass);
        props.setProperty("icq.uinCount", "" + (n + 1));
        save();
    }

    public synchronized void delUin(int i) {
        int n = uinCount();
        // Shifts later entries down one place: with three uins, deleting index 0 copies 1 to 0 and
        // 2 to 1, then removes index 2 and sets the count to 2.
        for (int j = i; j < n - 1; j++) {
            props.setProperty("icq.uin" + j, getUin(j + 1));
            props.setProperty("icq.pass" + j, getPass(j + 1));
        }
        props.remove("icq.uin" + (n - 1));
        props.remove("icq.pass" + (n - 1));
        props.setProperty("icq.uinCount", "" + (n - 1));
        save();
    }

    public synchronized void delAllUin() {
        while (uinCount() > 0) {
            // Always deletes the last entry, so no shifting takes place.
            delUin(uinCount() - 1);
        }
    }

    /**
     * bot.adminUIN: уины админов через ";"
     */
    public boolean testAdmin(String uin) {
        // Matches whole entries exactly, without trimming: with "111;222" both 111 and 222 are
        // admins, but with "111; 222" the second entry is " 222" and plain 222 does not match.
        return Arrays.asList(getStringProperty("bot.adminUIN").split(";")).contains(uin);
    }
}
