/*
 * Wires a user store, room broadcaster, game and command processor to one server, and keeps the
 * game running only while the connections are up.
 */
package ru.eldarel.modules.chat;

import ru.eldarel.modules.AbstractServer;

/**
 * Чат-сервис: пользователи, рассылка, магазин и игра "Лидер"
 */
public class ChatServer extends AbstractServer {
	public UserStore us;
	public ChatQueue cq;
	LeaderGame game;

	public ChatServer(String name) {
		super(name);
		us = new UserStore(name);
		cq = new ChatQueue(this);
		game = new LeaderGame(this);
		cmd = new ChatCommandProc(this);
	}

	@Override
	public ChatProps getProps() {
		return ChatProps.getInstance(getName());
	}

	@Override
	public synchronized void start() {
		super.start();
		// The game starts after the connections exist.
		game.start();
	}

	@Override
	public synchronized void stop() {
		// The game stops before the connections close.
		game.stop();
		super.stop();
	}
}
