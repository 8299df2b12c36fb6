package ru.eldarel.modules.chat;

/**
 * Пользователь чата; id 0 у пустого (нет такого)
 */
public class Users {
	public int id = 0;
	public String uin = "";
	public String localnick = "";
	public int ball = 0;
	public int room = 0;
	/** в чате или нет */
	public boolean chat = false;
	public String animal = "";
	public String house = "";
	public String car = "";
	public String clothes = "";
	/** патроны (приз #2 места в игре "Лидер") */
	public int birthyear = 0;
}
