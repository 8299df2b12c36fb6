package ru.eldarel.modules.adminka;

import ru.eldarel.modules.AbstractServer;

/**
 * Админ-сервис: управляет бота и его сервисами командами AdmCommandProc
 */
public class AdmServer extends AbstractServer {

    public AdmServer(String name) {
        super(name);
        cmd = new AdmCommandProc(this);
    }

    @Override
    public AdmProps getProps() {
        return AdmProps.getInstance(getName());
    }
}
