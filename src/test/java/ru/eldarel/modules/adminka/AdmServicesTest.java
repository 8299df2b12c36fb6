/*
 * Walks one new service through its whole life in the admin bot. JUnit runs the tests in @Order
 * sequence because each depends on the state the previous one left: the dialog creates admin2 as
 * service 3, its uins are set, it is started and answers a user, stopall stops it, and then its
 * uins and the service itself are deleted. Each step is checked both in the bot's replies and in
 * main.properties, the service's settings.xml, users.txt and log.properties.
 */
package ru.eldarel.modules.adminka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.eldarel.Bot.ADMIN;
import static ru.eldarel.Bot.ADMIN_BOT;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.eldarel.Bot;
import ru.eldarel.util.MainProps;

/** A service's life through the admin: created by the dialog, given uins, started, stopped, deleted. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdmServicesTest {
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
    @Order(1)
    void newServiceDialog() throws Exception {
        // The creation dialog asks for a name and refuses an existing one, then asks for a type
        // number, where only 1 is offered and any other number is refused.
        assertEquals("Напишите название сервиса", ask("!новсервис"));
        assertTrue(ask("chat").startsWith("Сервис с таким именем уже существует!"));
        assertTrue(ask("admin2").startsWith("Выберете тип  для сервиса admin2"));
        assertTrue(ask("2").endsWith("Цифра должна быть 1 "));
        assertEquals("Сервис admin2 успешно создан!", ask("1"));
        // The new service gets the next number, 3, and is not started.
        assertTrue(ask("!стат").endsWith("3| admin2 | незапущен\n"));
        // For service number 3 the property suffix is 2, and type 1 is stored as chat.
        assertEquals("admin2", MainProps.getStringProperty("srv.serviceName2"));
        assertTrue(Files.readString(Path.of("main.properties")).contains("srv.serviceType2=chat"));
        // The new service's settings file already holds the shop key mag.cobra.
        assertTrue(Files.readString(Path.of("services/admin2/settings.xml")).contains("\"mag.cobra\""));
        assertTrue(Files.exists(Path.of("services/admin2/users.txt")));
        assertTrue(Files.readString(Path.of("log.properties")).contains("log4j.logger.admin2"));
        // Once the dialog has finished, an unknown command is refused again, so no dialog is left
        // pending.
        assertEquals("Неверная команда. Сообщение проигнорировано", ask("!нетакой"));
    }

    @Test
    @Order(2)
    void uinsReplacedAppendedAndRefused() throws Exception {
        // Without "+" the list replaces the stored uins, and both LF and CRLF separate its lines;
        // a leading "+" line appends instead. The three remaining uins sit at indexes 0 to 2, so
        // the last one is icq.uin2.
        assertEquals("Данные успешно сохранены!", ask("!новуины 3 333331;p1\n333332;p2"));
        assertEquals("Данные успешно сохранены!", ask("!новуины 3 333333;p3\r\n333334;p4"));
        assertEquals("Данные успешно сохранены!", ask("!новуины 3 +\n333335;p5"));
        assertEquals("Список UIN сервиса admin2\n333333;p3\n333334;p4\n333335;p5\n", ask("!уины 3"));
        assertTrue(Files.readString(Path.of("services/admin2/settings.xml")).contains("<entry key=\"icq.uin2\">333335</entry>"));
        // An entry without ";password" is refused.
        assertTrue(ask("!новуины 3 333336").startsWith("Некорректный список uin;pass!"));
        // Numbers 0 and 4 lie outside services 1 to 3.
        assertEquals("Ошибка! Нет сервиса под номером 0", ask("!новуины 0 1;2"));
        assertEquals("Ошибка! Нет сервиса под номером 4", ask("!новуины 4 1;2"));
        // Leaves the single uin 333336, which the next test's user writes to.
        assertEquals("Данные успешно сохранены!", ask("!новуины 3 333336;p6"));
    }

    @Test
    @Order(3)
    void newServiceStartsAndAnswers() throws Exception {
        admin.say(ADMIN_BOT, "!запуск 3");
        assertTrue(ask("!стат").endsWith("3| admin2 | запущен\n"));
        // A user's message to 333336 gets a chat reply, which shows that admin2 is logged in with
        // that uin.
        assertEquals("Вы вошли в чат как Гость", new Bot.Person("400009").ask("333336", "!чат Гость"));
    }

    @Test
    @Order(4)
    void stopAllLeavesOnlyTheAdminService() throws Exception {
        admin.say(ADMIN_BOT, "!стопвсе");
        // stopall stops every service except the admin one.
        assertTrue(ask("!стат").endsWith("1| chat | незапущен\n2| admin | запущен <adm>\n3| admin2 | незапущен\n"));
    }

    @Test
    @Order(5)
    void uinsDeletedAndServiceDeleted() throws Exception {
        // Deleting the uins leaves an empty list.
        assertEquals("Данные успешно сохранены!", ask("!удуин 3"));
        assertEquals("Список UIN сервиса admin2\n", ask("!уины 3"));
        // The admin service cannot be deleted.
        assertEquals("Ошибка! adm", ask("!удалить 2"));
        assertEquals("Сервис admin2 удален!", ask("!удалить 3"));
        assertTrue(ask("!стат").contains("Всего сервисов: 2\n"));
        // After deletion, main.properties no longer mentions admin2 anywhere.
        assertFalse(Files.readString(Path.of("main.properties")).contains("admin2"));
    }
}
