/*
 * Builds the bot's services from the main settings and starts, stops and replaces them. A single
 * Manager holds them in a LinkedHashMap keyed by service name. The map is filled in the order of
 * srv.serviceName0, 1 and so on, so startAll and stopAll walk the services in settings order. The
 * static restart stops everything, reloads MainProps and swaps in a fresh Manager built from the
 * new settings.
 */
package ru.eldarel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.eldarel.modules.AbstractServer;
import ru.eldarel.modules.adminka.AdmServer;
import ru.eldarel.modules.chat.ChatServer;
import ru.eldarel.util.MainProps;

/**
 * Старт бота и его сервисы, созданные по главным настройкам
 */
public class Manager {

    /**
     * Set by getInstance on first use and replaced by restart; both are synchronized on the class.
     */
    private static Manager instance;
    private LinkedHashMap<String, AbstractServer> services = new LinkedHashMap<String, AbstractServer>();

    private Manager() {
        // The count is reread on each pass; with srv.servicesCount 2 it builds the services named
        // in srv.serviceName0 and srv.serviceName1.
        for (int i = 0; i < MainProps.getIntProperty("srv.servicesCount"); i++) {
            addService(MainProps.getStringProperty("srv.serviceName" + i), MainProps.getStringProperty("srv.serviceType" + i));
        }
    }

    /**
     * Запуск из рабочей папки бота: ./state отмечает время старта
     */
    public static void main(String[] args) throws IOException {
        // Overwrites ./state with the current time before any service connects.
        Files.writeString(new File("./state").toPath(), new Date() + "\n");
        getInstance().startAll();
    }

    public static synchronized Manager getInstance() {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }

    public AbstractServer getService(String name) {
        return services.get(name);
    }

    public Set<String> getServiceNames() {
        // A copy, so callers may iterate it while services are added or removed.
        return new LinkedHashSet<String>(services.keySet());
    }

    public int getServiceCount() {
        return services.size();
    }

    public void start(String name) {
        services.get(name).start();
    }

    public void stop(String name) {
        services.get(name).stop();
    }

    public void restartService(String name) {
        stop(name);
        start(name);
    }

    /**
     * Создаёт сервис типа chat или admin, не запуская его
     */
    public void addService(String name, String type) {
        // Any type other than exactly "admin", "chat" included, gives a ChatServer; an existing
        // name is replaced in the map.
        services.put(name, type.equals("admin") ? new AdmServer(name) : new ChatServer(name));
    }

    public void delService(String name) {
        services.remove(name).stop();
    }

    public void exit() {
        stopAll();
        System.exit(0);
    }

    /**
     * Останавливает все сервисы и запускает их заново по главным настройкам
     */
    public static synchronized void restart() {
        getInstance().stopAll();
        MainProps.load();
        // The old instance's services are already stopped. The new one is built from the reloaded
        // settings, while the per-name settings objects cached in AdmProps and ChatProps stay as
        // they were.
        instance = new Manager();
        instance.startAll();
    }

    private void startAll() {
        for (AbstractServer s : services.values()) {
            s.start();
        }
    }

    private void stopAll() {
        for (AbstractServer s : services.values()) {
            s.stop();
        }
    }
}
