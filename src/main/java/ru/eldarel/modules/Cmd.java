package ru.eldarel.modules;

/**
 * Команда: имя, шаблон аргументов ("$n" число, "$s" строка, через пробел) и код для switch
 */
public class Cmd {

    private String name;
    private String pattern;
    private int code;

    public Cmd(String name, String pattern, int code) {
        this.name = name;
        this.pattern = pattern;
        this.code = code;
    }

    public String getPattern() {
        return pattern;
    }

    public int getCode() {
        return code;
    }
}
