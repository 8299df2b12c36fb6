/*
 * Sends the admin service's commands from the admin uin to the admin bot and checks the replies.
 * The tests cover help and about, statistics for the two services, unknown input, messages from a
 * non-admin uin, chat settings shown and saved to settings.xml, stopping, starting and restarting
 * a service by number, the admin list and a full reboot. All tests share one started bot, so those
 * that switch the chat service or its game off switch them back on.
 */
package ru.eldarel.modules.adminka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.eldarel.Bot.ADMIN;
import static ru.eldarel.Bot.ADMIN_BOT;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.caffeineim.protocols.icq.integration.OscarInterface;
import ru.eldarel.Bot;
import ru.eldarel.Manager;

/** The admin service's commands, each sent by the admin through the ICQ server stand-in. */
class AdmCommandProcTest {
    /**
     * Shared by every test and created only after the bot has started.
     */
    static Bot.Person admin;

    @BeforeAll
    static void start() throws Exception {
        Bot.start();
        admin = new Bot.Person(ADMIN);
    }

    String ask(String text) throws Exception {
        return admin.ask(ADMIN_BOT, text);
    }

    @Test
    void helpAndAbout() throws Exception {
        String help = ask("!справка");
        assertTrue(help.contains("!ребут - рестарт бота\n"), help);
        assertTrue(help.contains("!рестарт - рестарт сервиса <id>\n"), help);
        // The about reply must carry whatever version string OscarInterface reports.
        assertTrue(ask("!оботе").contains("icq lib: " + OscarInterface.getVersion()));
    }

    @Test
    void stat() throws Exception {
        String s = ask("!стат");
        // Two services are configured: chat as number 1 and the admin service as number 2, marked
        // <adm>.
        assertTrue(s.contains("Всего сервисов: 2\nЗапущеных сервисов: 2\n"), s);
        assertTrue(s.endsWith("1| chat | запущен\n2| admin | запущен <adm>\n"), s);
    }

    @Test
    void greetingUnknownAndNonAdmin() throws Exception {
        assertTrue(ask("привет").startsWith("Добро пожаловать"));
        assertEquals("Неверная команда. Сообщение проигнорировано", ask("!нетакой"));
        Bot.Person stranger = new Bot.Person("333444");
        // A uin other than the admin's gets no reply to a command or a greeting, and silent() is
        // expected to find nothing.
        stranger.say(ADMIN_BOT, "!стат");
        stranger.say(ADMIN_BOT, "привет");
        stranger.silent();
    }

    @Test
    void settingsShownSavedAndRefused() throws Exception {
        // the list is long enough to come in two messages
        assertTrue((ask("!настройки 1") + admin.next()).contains("\n3 | Игра включена | Вкл\n"));
        // Setting 3 is a switch that takes вкл or откл, setting 5 is a number and setting 1 is
        // free text, and each saved value lands in services/chat/settings.xml.
        assertTrue(ask("!настроить 1 3 откл").endsWith("успешно сохранены!"));
        assertTrue(ask("!настроить 1 5 25").endsWith("успешно сохранены!"));
        assertTrue(ask("!настроить 1 1 монет").endsWith("успешно сохранены!"));
        String s = ask("!настройки 1") + admin.next();
        assertTrue(s.contains("\n1 | Валюта чата | монет\n--- Игра ''Лидер''\n3 | Игра включена | Откл\n"), s);
        assertTrue(s.contains("\n5 | Сумма ставки | 25\n"), s);
        String xml = Files.readString(Path.of("services/chat/settings.xml"));
        assertTrue(xml.contains("<entry key=\"gldr.on.off\">false</entry>"), xml);
        assertTrue(xml.contains("<entry key=\"gldr.money\">25</entry>"), xml);
        // A value of the wrong kind is answered with a message naming the accepted format.
        assertTrue(ask("!настроить 1 5 abc").endsWith("только цифрового формата."));
        assertTrue(ask("!настроить 1 3 да").endsWith("только \"вкл\" или \"откл\""));
        assertTrue(ask("!настройки 3").startsWith("Ошибка! Нет сервиса"));
        // Turns the game back on so that other tests find it enabled.
        ask("!настроить 1 3 вкл");
    }

    @Test
    void stopStartRestartService() throws Exception {
        // The admin service, number 2, refuses to stop and keeps running.
        assertEquals("Admin сервис нельзя выключить", ask("!стопсервис 2"));
        assertTrue(Manager.getInstance().getService("admin").isRun);
        admin.say(ADMIN_BOT, "!стопсервис 1");
        assertTrue(ask("!стат").contains("1| chat | незапущен"));
        assertEquals("Ошибка! Сервис chat уже отключен.0", ask("!стопсервис 1"));
        admin.say(ADMIN_BOT, "!запуск 1");
        assertTrue(ask("!стат").contains("1| chat | запущен"));
        assertEquals("Ошибка! Сервис chat уже запущен.", ask("!запуск 1"));
        admin.say(ADMIN_BOT, "!рестарт 1");
        assertTrue(ask("!стат").contains("1| chat | запущен"));
        // Numbers 3 and 0 lie outside the two services, and stop, start and restart all give the
        // same error for them.
        assertEquals("Ошибка! Нет сервиса под номером 3", ask("!стопсервис 3"));
        assertEquals("Ошибка! Нет сервиса под номером 3", ask("!запуск 3"));
        assertEquals("Ошибка! Нет сервиса под номером 3", ask("!рестарт 3"));
        assertEquals("Ошибка! Нет сервиса под номером 0", ask("!запуск 0"));
    }

    @Test
    void admins() throws Exception {
        assertEquals("Список админов на сервисах:\n1) chat\n111111\n------------\n2) admin <adm>\n111111\n------------\n",
                ask("!адм"));
    }

    @Test
    void rebootStartsEveryServiceAgain() throws Exception {
        Manager before = Manager.getInstance();
        // After the reboot, the next question goes through askWhileOffline rather than ask.
        admin.say(ADMIN_BOT, "!ребут");
        assertTrue(admin.askWhileOffline(ADMIN_BOT, "!стат").contains("Запущеных сервисов: 2\n"));
        // The reboot installs a new Manager instance, and the old instance is left with its chat
        // service stopped.
        assertNotSame(before, Manager.getInstance());
        assertFalse(before.getService("chat").isRun);
    }
}
