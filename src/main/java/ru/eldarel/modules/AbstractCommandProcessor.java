package ru.eldarel.modules;

import ru.eldarel.protocol.IcqProtocol;

/**
 * Обработчик входящих сообщений сервиса
 */
public abstract class AbstractCommandProcessor {

    public abstract AbstractServer getServer();

    /**
     * Сообщение msg от uin, пришедшее на бот-уин proc.
     */
    public abstract void parse(IcqProtocol proc, String uin, String msg);
}
