/*
 * Configures log4j from ./log.properties, or with console defaults if the file is absent, and
 * hands out loggers by service name.
 */
package ru.eldarel.util;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Логи: ./log.properties, у каждого сервиса свой логгер с его именем
 */
public class Log {

    static final String FILE = "./log.properties";

    static {
        // Runs once when the class loads; configure is called again after the file is rewritten.
        configure();
    }

    static void configure() {
        if (new File(FILE).exists()) {
            PropertyConfigurator.configure(FILE);
        } else {
            BasicConfigurator.configure();
        }
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
