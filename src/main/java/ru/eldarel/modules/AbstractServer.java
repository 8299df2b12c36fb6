/*
 * Runs one bot service as a set of ICQ connections, one per bot uin in the service's settings.
 * start opens them in uin order, and stop disconnects them and forgets them. cmd is set by the
 * subclass and receives the messages those connections deliver.
 */
package ru.eldarel.modules;

import java.util.Vector;

import ru.eldarel.protocol.IcqProtocol;
import ru.eldarel.util.Log;

/**
 * Сервис бота: при запуске входит в ICQ каждым бот-уином своих настроек
 */
public abstract class AbstractServer {

    public boolean isRun = false;
    public AbstractCommandProcessor cmd;
    /**
     * Соединения запущенного сервиса, по одному на бот-уин
     */
    public Vector<IcqProtocol> protocols = new Vector<IcqProtocol>();
    private String name;

    public AbstractServer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract AbstractProps getProps();

    public synchronized void start() {
        // connect logs a failed login and returns normally, so that uin's entry is still added.
        for (int i = 0; i < getProps().uinCount(); i++) {
            IcqProtocol p = new IcqProtocol(this, getProps().getUin(i), getProps().getPass(i));
            p.connect();
            protocols.add(p);
        }
        isRun = true;
        Log.getLogger(name).info("Сервис " + name + " запущен");
    }

    public synchronized void stop() {
        for (IcqProtocol p : protocols) {
            p.disconnect();
        }
        // Cleared so the next start builds fresh connections rather than adding to old ones.
        protocols.clear();
        isRun = false;
        Log.getLogger(name).info("Сервис " + name + " остановлен");
    }
}
