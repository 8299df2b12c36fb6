/*
 * Plays the "Лидер" game in the chat service through the chat bot. The tests cover a start with a
 * stake, a second stake, the timed status and the payout, a refund when too few stakes were made,
 * a refund when the admin switches the game off, and the replies to moves outside the rules. Tests
 * end a game early by setting its time field to now, and after each test they wait for the game to
 * clear before the next one starts.
 */
package ru.eldarel.modules.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.eldarel.Bot.CHAT_BOT;
import static ru.eldarel.modules.chat.ChatTest.enter;
import static ru.eldarel.modules.chat.ChatTest.srv;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.eldarel.Bot;
import ru.eldarel.Manager;

/** The "Лидер" game in the chat service's room 0, with its default settings (stake 10, bonus 5, patrons 5, 2 stakes count). */
class LeaderGameTest {

    @BeforeAll
    static void start() throws Exception {
        Bot.start();
    }

    /**
     * Setting the game's time field to the current moment ends a running game, and the end
     * announcements follow.
     */
    static void endNow() {
        srv().game.time = System.currentTimeMillis();
    }

    @AfterEach
    void noGameLeft() throws Exception {
        endNow();
        for (int i = 0; i < 50 && srv().game.testStart; i++) {
            Thread.sleep(100);
        }
    }

    /** p says word; returns p's answer after each of room has had the announcement that follows it. */
    static String play(Bot.Person p, String word, Bot.Person... room) throws Exception {
        String answer = p.ask(CHAT_BOT, word);
        for (Bot.Person r : room) {
            r.next();
        }
        return answer;
    }

    @Test
    void startStakeStatusAndPayout() throws Exception {
        // the game thread keeps running over a restart of the service
        Manager.getInstance().restartService("chat");
        Bot.Person a = enter("500001", "Аня", 100), b = enter("500002", "Борис", 100);
        // The starter's stake of 10 comes off 100, leaving 90.
        assertTrue(a.ask(CHAT_BOT, "лидер").startsWith("Игра успешно запущена!\nВнесенная ставка: 10 баллов\nВаш баланс: 90 баллов"));
        assertTrue(a.next().startsWith("Игра ''Лидер'' запущена!\nКоличество ставок: 1\n"));
        assertTrue(b.next().contains("#1 место (вручение денег):\nАня\n"));
        // The second player's stake puts him first for the money and moves the starter to second
        // place for the patrons.
        assertTrue(b.ask(CHAT_BOT, "ставка").startsWith("Ставка успешно принята!"));
        String s = b.next();
        // Two stakes of 10, each with the bonus of 5, make a bank of 2 × (10 + 5) = 30 and patrons
        // of 2 × 5 = 10.
        assertTrue(s.contains("Сумма в банке: 30 баллов\nЧисло патронов: 10\n"), s);
        assertTrue(s.contains("#1 место (вручение денег):\nБорис\n#2 место (вручение патронов):\nАня\n"), s);
        // Both players receive the same status message.
        assertEquals(s, a.next());
        // Setting stat to now brings the remaining-time message.
        srv().game.stat = System.currentTimeMillis();
        assertTrue(a.next().startsWith("Осталось времени: "));
        endNow();
        b.next();
        assertTrue(a.next().startsWith("Игра окончена, сессия засчитана!\n#1 место: Борис\nПриз: 30 баллов\n#2 место: Аня\nПриз: 10(патроны)"));
        // The winner ends with 100 − 10 + 30 = 120; the second player keeps 90 and is paid the 10
        // patrons in birthyear.
        assertEquals(120, srv().us.getUser("500002").ball);
        assertEquals(90, srv().us.getUser("500001").ball);
        assertEquals(10, srv().us.getUser("500001").birthyear);
    }

    @Test
    void tooFewStakesRefundEachStakeOnce() throws Exception {
        Bot.Person a = enter("500011", "Аня2", 100), b = enter("500012", "Борис2", 100);
        // This game needs four stakes to count, and only three are made, so it ends unscored.
        srv().getProps().setIntProperty("gldr.num.start", 4);
        play(a, "лидер", a, b);
        play(b, "ставка", a, b);
        play(a, "ставка", a, b);
        // The first player holds 80 after her opening stake and second stake, and the refund
        // returns each stake once, bringing both players back to 100.
        assertEquals(80, srv().us.getUser("500011").ball);
        endNow();
        String s = b.next();
        assertTrue(s.startsWith("Игра окончена, сессия не засчитана!\nВсе поставленные деньги возвращены"), s);
        assertEquals(100, srv().us.getUser("500011").ball);
        assertEquals(100, srv().us.getUser("500012").ball);
        srv().getProps().setIntProperty("gldr.num.start", 2);
    }

    @Test
    void switchedOffMidGameRefundsAndRefuses() throws Exception {
        Bot.Person a = enter("500021", "Аня3", 100);
        Bot.Person admin = new Bot.Person(Bot.ADMIN);
        play(a, "лидер", a);
        // Switching setting 3 off through the admin bot interrupts the game and returns the stake.
        admin.ask(Bot.ADMIN_BOT, "!настроить 1 3 откл");
        assertTrue(a.next().startsWith("Сессия игры прервана!"));
        assertEquals(100, srv().us.getUser("500021").ball);
        assertEquals("Игра ''Лидер'' была отключена главным администратором чата.", a.ask(CHAT_BOT, "лидер"));
        // Switched back on for later tests.
        admin.ask(Bot.ADMIN_BOT, "!настроить 1 3 вкл");
    }

    @Test
    void answersOutsideTheRules() throws Exception {
        Bot.Person a = enter("500031", "Аня4", 100), b = enter("500032", "Борис4", 100);
        Bot.Person poor = enter("500033", "Бедный", 9), away = enter("500034", "Далекий", 100);
        // Sets the field after this uin's balls to 1, after which his "ставка" gets no reply at
        // all.
        Files.writeString(ChatTest.USERS, Files.readString(ChatTest.USERS).replace(";500034;100;0;", ";500034;100;1;"));
        // A stake is refused while no game is running.
        assertTrue(a.ask(CHAT_BOT, "ставка").startsWith("Игра не запущена!"));
        // A person with fewer balls than the stake of 10 cannot start the game.
        assertEquals("Для участия в игре необходимо 10 баллов в соответствии с суммой ставки", poor.ask(CHAT_BOT, "лидер"));
        play(a, "лидер", a, b, poor);
        // A second stake from the same player is refused.
        assertEquals("Ваша ставка уже была внесена!", a.ask(CHAT_BOT, "ставка"));
        assertTrue(b.ask(CHAT_BOT, "лидер").startsWith("Игра уже запущена!"));
        away.say(CHAT_BOT, "ставка");
        away.silent();
        endNow();
        // Only one stake was counted, fewer than the 2 needed, so the game ends unscored.
        assertTrue(a.next().startsWith("Игра окончена, сессия не засчитана!"));
    }
}
