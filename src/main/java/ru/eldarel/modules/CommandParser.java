package ru.eldarel.modules;

import java.util.Map;
import java.util.Vector;

/**
 * Разбор команд по карте "первое слово -> Cmd"
 */
public class CommandParser {

    private Map<String, Cmd> commands;

    public CommandParser(Map<String, Cmd> commands) {
        this.commands = commands;
    }

    /**
     * Код команды, которую называет первое слово текста; -1, если такой нет.
     */
    public int parseCommand(String text) {
        Cmd c = commands.get(text.trim().split("\\s+", 2)[0]);
        return c == null ? -1 : c.getCode();
    }

    /**
     * Аргументы по шаблону команды: "$n" даёт Integer, "$s" String, последний "$s" берёт весь
     * остаток текста вместе с переводами строк. Разбор кончается на первом недостающем или
     * нечисловом аргументе, так что вектор может быть короче шаблона.
     */
    public Vector parseArgs(String text) {
        Vector v = new Vector();
        String[] w = text.trim().split("\\s+", 2);
        Cmd c = commands.get(w[0]);
        if (c == null || c.getPattern().length() == 0) {
            return v;
        }
        String rest = w.length > 1 ? w[1] : "";
        String[] pattern = c.getPattern().split(" ");
        for (int i = 0; i < pattern.length && rest.length() > 0; i++) {
            if (pattern[i].equals("$s") && i == pattern.length - 1) {
                v.add(rest);
                break;
            }
            w = rest.split("\\s+", 2);
            if (pattern[i].equals("$n")) {
                try {
                    v.add(Integer.valueOf(w[0]));
                } catch (NumberFormatException e) {
                    break;
                }
            } else {
                v.add(w[0]);
            }
            rest = w.length > 1 ? w[1] : "";
        }
        return v;
    }
}
