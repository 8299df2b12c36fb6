/*
 * Routes each message a chat bot uin receives. The shop sees it first. Then "!чат <nick>" records
 * the nick and puts the sender in the chat in room 0. Any other text from a user already in the
 * chat goes to the "Leader" game along with that user's room. Users are read from and written to
 * the server's UserStore on each call.
 */
package ru.eldarel.modules.chat;

import java.util.HashMap;
import java.util.Vector;

import ru.eldarel.modules.AbstractCommandProcessor;
import ru.eldarel.modules.AbstractServer;
import ru.eldarel.modules.Cmd;
import ru.eldarel.modules.CommandParser;
import ru.eldarel.protocol.IcqProtocol;

/**
 * Парсер сообщений чат-сервиса: сначала магазин, затем вход в чат (!чат <ник>), затем игра
 * "Лидер" для тех, кто в чате
 */
public class ChatCommandProc extends AbstractCommandProcessor {
	private ChatServer srv;
	private Magasin shop;
	private HashMap<String, Cmd> commands = new HashMap<String, Cmd>();
	private CommandParser parser = new CommandParser(commands);

	public ChatCommandProc(ChatServer s) {
		srv = s;
		shop = new Magasin(srv, ChatProps.getInstance(srv.getName()));
		commands.put("!чат", new Cmd("!чат", "$s", 1));
	}

	@Override
	public AbstractServer getServer() {
		return srv;
	}

	/**
	 * Пользователь в чате?
	 */
	public boolean isChat(IcqProtocol proc, String uin) {
		// An unknown uin gets a fresh Users with chat false, so it counts as outside the chat.
		return srv.us.getUser(uin).chat;
	}

	@Override
	public void parse(IcqProtocol proc, String uin, String msg) {
		// Handling ends here whenever the shop reports that it took the text.
		if (shop.parseShop(proc, uin, msg)) return;
		if (parser.parseCommand(msg) == 1) {
			commandChat(proc, uin, parser.parseArgs(msg));
			return;
		}
		Users u = srv.us.getUser(uin);
		if (u.chat) srv.game.parse(proc, uin, msg, u.room);
	}

	/**
	 * Вход в чат с ником, в комнату 0
	 */
	private void commandChat(IcqProtocol proc, String uin, Vector v) {
		if (v.isEmpty()) {
			proc.mq.add(uin, "Укажите ник: !чат <ник>");
			return;
		}
		Users u = srv.us.getUser(uin);
		// Runs of whitespace, newlines included, become one space: "Big\n  Bob" is stored as "Big
		// Bob".
		u.localnick = ((String) v.get(0)).replaceAll("\\s+", " ");
		u.chat = true;
		u.room = 0;
		srv.us.updateUser(u);
		proc.mq.add(uin, "Вы вошли в чат как " + u.localnick);
	}
}
