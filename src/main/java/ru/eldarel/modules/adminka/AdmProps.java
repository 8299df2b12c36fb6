/*
 * Holds the admin service's settings, one shared object per service name, with a single text
 * setting listing admin uins, empty by default.
 */
package ru.eldarel.modules.adminka;

import java.util.HashMap;

import ru.eldarel.modules.AbstractProps;

/**
 * Настройки админ-сервиса
 */
public class AdmProps extends AbstractProps {

    private static HashMap<String, AdmProps> instances = new HashMap<String, AdmProps>();

    public static synchronized AdmProps getInstance(String name) {
        // computeIfAbsent builds a service's settings, reading its file, only on the first request
        // for that name.
        return instances.computeIfAbsent(name, AdmProps::new);
    }

    private AdmProps(String name) {
        super(name, new Object[][] {
            {2, "bot.adminUIN", "Админы (уины через ;)", ""},
        });
    }
}
