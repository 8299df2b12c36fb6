package ru.eldarel.modules.chat;

import ru.eldarel.protocol.IcqProtocol;

/**
 * Рассылка сообщений пользователям чата
 */
public class ChatQueue {
	private ChatServer srv;

	public ChatQueue(ChatServer s) {
		srv = s;
	}

	/**
	 * Отправляет text всем в чате в комнате room, кроме fromUin, с первого бот-уина сервиса
	 */
	public void addMsg(String text, String fromUin, int room) {
		if (srv.protocols.isEmpty()) return;
		IcqProtocol proc = srv.protocols.get(0);
		for (Users u : srv.us.getChatUsers(room)) {
			if (!u.uin.equals(fromUin)) proc.mq.add(u.uin, text);
		}
	}
}
