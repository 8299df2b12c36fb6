/*
 * STAND-IN for the ICQ (OSCAR) library, which no registry serves: only what the bot calls.
 * Its connection speaks the line protocol of the ICQ server stand-in (stubs/icqserver).
 */
package ru.caffeineim.protocols.icq.integration;

public class OscarInterface {

    public static String getVersion() {
        return "stub 1.0 (заглушка)";
    }
}
