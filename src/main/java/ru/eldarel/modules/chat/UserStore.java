/*
 * Keeps chat users in users.txt in the service folder, one semicolon-separated line each under a
 * header line. Every lookup rereads the whole file and every update rewrites it, so the file is
 * the only state. All public methods are synchronized on the store so each read-modify-write runs
 * whole. A lookup that finds nothing returns a blank Users rather than null.
 */
package ru.eldarel.modules.chat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import ru.eldarel.util.Log;
import ru.eldarel.util.MainProps;

/**
 * Пользователи чата: текстовый файл users.txt в папке сервиса, строка на пользователя. Читается
 * при каждом запросе, так что правка файла оператором (например, баллы) действует сразу.
 */
public class UserStore {
	private static final String HEADER = "# id;uin;ball;room;chat;birthyear;animal;house;car;clothes;nick";
	private File file;
	private String service;

	public UserStore(String service) {
		this.service = service;
		file = new File(MainProps.getServiceDir(service), "users.txt");
	}

	public synchronized Users getUser(String uin) {
		for (Users u : load()) {
			if (u.uin.equals(uin)) return u;
		}
		// Not saved: the uin is set and id stays 0 until updateUser stores it.
		Users u = new Users();
		u.uin = uin;
		return u;
	}

	public synchronized Users getUser(int id) {
		for (Users u : load()) {
			if (u.id == id) return u;
		}
		return new Users();
	}

	/**
	 * Сохраняет пользователя; новый (id 0) получает следующий id.
	 */
	public synchronized void updateUser(Users u) {
		Vector<Users> all = load();
		// With stored ids 1, 2 and 5, a new user gets id 6.
		int max = 0;
		for (int i = 0; i < all.size(); i++) {
			max = Math.max(max, all.get(i).id);
			// A stored line with the same id is replaced in place, keeping file order.
			if (all.get(i).id == u.id) all.set(i, u);
		}
		if (u.id == 0) {
			u.id = max + 1;
			all.add(u);
		}
		// The header and all users are written back, with the nick last so it may contain ';'.
		StringBuilder s = new StringBuilder(HEADER + "\n");
		for (Users x : all) {
			s.append(x.id + ";" + x.uin + ";" + x.ball + ";" + x.room + ";" + x.chat + ";" + x.birthyear + ";"
					+ x.animal + ";" + x.house + ";" + x.car + ";" + x.clothes + ";" + x.localnick + "\n");
		}
		try {
			Files.writeString(file.toPath(), s, StandardCharsets.UTF_8);
		} catch (IOException ex) {
			Log.getLogger(service).error("Ошибка записи " + file + ": " + ex.getMessage());
		}
	}

	/**
	 * Пользователи в чате в комнате room
	 */
	public synchronized Vector<Users> getChatUsers(int room) {
		Vector<Users> v = new Vector<Users>();
		for (Users u : load()) {
			if (u.chat && u.room == room) v.add(u);
		}
		return v;
	}

	private Vector<Users> load() {
		Vector<Users> v = new Vector<Users>();
		try {
			if (!file.exists()) return v;
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() == 0 || line.startsWith("#")) continue;
				// A limit of 11 keeps any ';' inside the nick in the last field.
				String[] f = line.split(";", 11);
				Users u = new Users();
				u.id = Integer.parseInt(f[0].trim());
				u.uin = f[1].trim();
				u.ball = Integer.parseInt(f[2].trim());
				u.room = Integer.parseInt(f[3].trim());
				u.chat = Boolean.parseBoolean(f[4].trim());
				u.birthyear = Integer.parseInt(f[5].trim());
				u.animal = f[6];
				u.house = f[7];
				u.car = f[8];
				u.clothes = f[9];
				u.localnick = f[10];
				v.add(u);
			}
		} catch (Exception ex) {
			Log.getLogger(service).error("Ошибка чтения " + file + ": " + ex.getMessage());
		}
		return v;
	}
}
