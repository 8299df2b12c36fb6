/*
 * Drives the chat service through the chat bot: entering with a nick, buying from the shop with
 * the balls a person holds, and the shop's replies to wrong input, to the admin and to a uin that
 * never entered. Balls are set by editing services/chat/users.txt directly, and purchases are
 * checked in the service's loaded user records, including after a restart of the service.
 */
package ru.eldarel.modules.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.eldarel.Bot.CHAT_BOT;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.eldarel.Bot;
import ru.eldarel.Manager;

/** The chat service: entering, the shop and the "Лидер" game, through the ICQ server stand-in. */
class ChatTest {
    /**
     * One line per person with fields split by ";", where the uin is the second field and the
     * balls the third.
     */
    static final Path USERS = Path.of("services/chat/users.txt");

    @BeforeAll
    static void start() throws Exception {
        Bot.start();
    }

    /**
     * Looks the service up on each call, because a reboot replaces the Manager instance.
     */
    static ChatServer srv() {
        return (ChatServer) Manager.getInstance().getService("chat");
    }

    /** A person who enters the chat with a nick and is given balls as an operator does: in the users file. */
    static Bot.Person enter(String uin, String nick, int ball) throws Exception {
        Bot.Person p = new Bot.Person(uin);
        assertEquals("Вы вошли в чат как " + nick, p.ask(CHAT_BOT, "!чат " + nick));
        // With (?m), ^ matches at each line start, so only this uin's line changes: for example
        // "7;400002;0;" with ball 350 becomes "7;400002;350;".
        Files.writeString(USERS, Files.readString(USERS).replaceFirst("(?m)^(\\d+;" + uin + ";)\\d+;", "$1" + ball + ";"));
        return p;
    }

    @Test
    void enterTheChat() throws Exception {
        Bot.Person p = enter("400001", "Вася Пупкин", 0);
        // A newcomer starts at 0 balls, and the nick is the last field.
        assertTrue(Files.readString(USERS).contains(";400001;0;0;true;0;;;;;Вася Пупкин\n"));
        // "!чат" without a nick is answered with a request for one.
        assertEquals("Укажите ник: !чат <ник>", p.ask(CHAT_BOT, "!чат"));
    }

    @Test
    void buyTheCobraAndKeepItOverARestart() throws Exception {
        Bot.Person p = enter("400002", "Покупатель", 350);
        assertTrue(p.ask(CHAT_BOT, "!магазин").startsWith("Доступные магазины:"));
        assertTrue(p.ask(CHAT_BOT, "1").contains("|3| ~ Кобра - 300"));
        assertEquals("Вы купили Кобра", p.ask(CHAT_BOT, "3"));
        // The checks after the restart show that the purchase outlived it: 350 minus the cobra's
        // 300 leaves 50.
        Manager.getInstance().restartService("chat");
        Users u = srv().us.getUser("400002");
        assertEquals(50, u.ball);
        assertEquals("Кобра", u.animal);
    }

    @Test
    void sectionsBalanceRuleAndAnswers() throws Exception {
        Bot.Person p = enter("400003", "Модник", 199);
        // Each triple is a shop number, an item number and that item's name.
        String[] buy = {"2", "3", "Развалины", "3", "2", "Конь/Лошадь", "4", "4", "Спортивный костюм (качественный)"};
        for (int i = 0; i < buy.length; i += 3) {
            p.ask(CHAT_BOT, "!магазин");
            p.ask(CHAT_BOT, buy[i]);
            // With 199 balls every item is refused and the balance stays unchanged.
            assertEquals("Модник Обломись!", p.ask(CHAT_BOT, buy[i + 1]));
            assertEquals(199, srv().us.getUser("400003").ball);
        }
        // 200 + 300 + 200: the last one bought with a balance equal to its price
        Files.writeString(USERS, Files.readString(USERS).replace(";400003;199;", ";400003;700;"));
        for (int i = 0; i < buy.length; i += 3) {
            p.ask(CHAT_BOT, "!магазин");
            p.ask(CHAT_BOT, buy[i]);
            assertEquals("Вы купили " + buy[i + 2], p.ask(CHAT_BOT, buy[i + 1]));
        }
        Users u = srv().us.getUser("400003");
        // The 700 balls are spent exactly, so the balance reaches 0.
        assertEquals(0, u.ball);
        assertEquals("Развалины|Конь/Лошадь|Спортивный костюм (качественный)", u.house + "|" + u.car + "|" + u.clothes);
        p.ask(CHAT_BOT, "!магазин");
        // Non-numeric input repeats the prompt at both menu levels, an out-of-range number is
        // refused, and 0 leaves the shop from either level.
        assertEquals("Укажите номер для перехода в магазин\nДля выхода выберите |0|", p.ask(CHAT_BOT, "раз"));
        p.ask(CHAT_BOT, "1");
        assertEquals("Укажите номер для покупки животного\nДля выхода выберите |0|", p.ask(CHAT_BOT, "три"));
        assertEquals("Номер введен не верно!", p.ask(CHAT_BOT, "9"));
        assertEquals("Вы вышли*BYE*", p.ask(CHAT_BOT, "0"));
        p.ask(CHAT_BOT, "!магазин");
        assertEquals("Вы вышли*BYE*", p.ask(CHAT_BOT, "0"));
        // The admin uin gets the shop without having entered the chat.
        assertTrue(new Bot.Person(Bot.ADMIN).ask(CHAT_BOT, "!магазин").startsWith("Доступные магазины:"));
        Bot.Person stranger = new Bot.Person("400004");
        // A uin that never entered gets no reply to either shop or game commands.
        stranger.say(CHAT_BOT, "!магазин");
        stranger.say(CHAT_BOT, "лидер");
        stranger.silent();
    }
}
