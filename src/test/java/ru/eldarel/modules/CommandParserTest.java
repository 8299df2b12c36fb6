/*
 * Checks CommandParser against a map of four commands, each built with a name, an argument pattern
 * and a number. parseCommand returns that number for the first word, or a negative value, and
 * parseArgs returns the arguments the pattern admits, in pattern order. Also checks that a pending
 * CommandExtend entry expires by its lifetime.
 */
package ru.eldarel.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandParserTest {
    HashMap<String, Cmd> commands = new HashMap<String, Cmd>();
    CommandParser parser = new CommandParser(commands);

    CommandParserTest() {
        commands.put("!стат", new Cmd("!стат", "", 2));
        commands.put("!настроить", new Cmd("!настроить", "$n $n $s", 4));
        commands.put("!новуины", new Cmd("!новуины", "$n $s", 16));
        commands.put("!пара", new Cmd("!пара", "$s $n", 20));
    }

    @Test
    void codeOfTheFirstWord() {
        assertEquals(2, parser.parseCommand("!стат"));
        assertEquals(4, parser.parseCommand("  !настроить 1 2 x"));
        assertEquals(16, parser.parseCommand("!новуины\n1;2"));
        assertTrue(parser.parseCommand("!статистика") < 0);
        assertTrue(parser.parseCommand("стат !стат") < 0);
        assertTrue(parser.parseCommand("") < 0);
    }

    @Test
    void argumentsInPatternOrder() {
        // $n takes a number and extra spaces between arguments are skipped, while a trailing $s
        // takes the rest of the text, line breaks included.
        assertEquals(List.of(1, 5, "два слова\nи строка"), parser.parseArgs("!настроить 1  5 два слова\nи строка"));
        assertEquals(List.of(3, "+\n111;a\n222;b"), parser.parseArgs("!новуины 3\n+\n111;a\n222;b"));
        // A $s in the middle of the pattern takes one word, and words beyond the pattern are
        // dropped.
        assertEquals(List.of("слово", 7), parser.parseArgs("!пара слово 7 хвост"));
        // Parsing stops at the first argument that does not fit: "-1" alone gives one number, and
        // "x" where $n is expected keeps only the 1 before it.
        assertEquals(List.of(-1), parser.parseArgs("!настроить -1"));
        assertEquals(List.of(1), parser.parseArgs("!настроить 1 x вкл"));
        assertTrue(parser.parseArgs("!настроить").isEmpty());
        // A command with an empty pattern yields no arguments, and so does text that does not
        // start with a known command.
        assertTrue(parser.parseArgs("!стат 5").isEmpty());
        assertTrue(parser.parseArgs("5").isEmpty());
    }

    @Test
    void pendingEntryExpires() {
        assertFalse(new CommandExtend("1", "!новсервис", "1", null, 60000).isExpire());
        // A lifetime of -1 counts as expired at once, and one of 60000 does not.
        assertTrue(new CommandExtend("1", "!новсервис", "1", null, -1).isExpire());
    }
}
