/*
 * Carries one settings row for display: its type, key, label and current value.
 */
package ru.eldarel.table;

/**
 * Одна настройка сервиса, как её показывает !настройки. Типы: 1 вкл/откл, 3 число,
 * 4 подзаголовок, остальные текст.
 */
public class UserPreference {

    private int type;
    private String key;
    private String displayedKey;
    private Object value;

    public UserPreference(int type, String key, String displayedKey, Object value) {
        this.type = type;
        this.key = key;
        this.displayedKey = displayedKey;
        // value is a Boolean for type 1, an Integer for type 3, an empty string for headings and a
        // String otherwise, as getUserPreference fills it.
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayedKey() {
        return displayedKey;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
