/*
 * Runs a timed staking game in one configured chat room. Each "лидер" or "ставка" message takes a
 * fixed stake from the sender, adds the stake plus a bonus to a shared bank, and makes the sender
 * the leader. When cartridge prizes are on, the previous leader moves to second place. A
 * background thread from start() calls CheckGame about once a second. Because parse and CheckGame
 * are synchronized on the instance, staking and the end-of-game payout or refund cannot
 * interleave. Every stake restarts the game timer, and settings are read from ChatProps each time
 * they are used.
 */
package ru.eldarel.modules.chat;

import ru.eldarel.protocol.IcqProtocol;

public class LeaderGame implements Runnable {
	private ChatServer srv;
	private ChatProps psp;
	private Thread th;
	 /**
	  * Pause in milliseconds between CheckGame polls, so end and status times are acted on up to
	  * about one second late.
	  */
	 private int sleepAmount = 1000;
	 /**
	  * True while a session is running; set by the first "лидер" and cleared by EndGame.
	  */
	 public boolean testStart = false;
	 /**
	  * Becomes true once the stake count reaches gldr.num.start and stays true until EndGame; it
	  * decides payout versus refund when time runs out.
	  */
	 public boolean testStat = false;
	 // Number one
	 public int id_1 = 0;
	 // Number two
	 public int id_2 = 0;
	 // Money for game
	 public int money = 0;
	 // Patrons
	 public int patron = 0;
	 // Time
	 public long time = 0;
	 // Status
	 public long stat = 0;
	 // Users in game
	 public String users = "";
	
	/**
	 * Properties are looked up by the server's name, so each chat server has its own game
	 * settings.
	 */
	LeaderGame(ChatServer s) {
		srv = s;
		psp = ChatProps.getInstance(srv.getName());
	}

    public void start() {
        th = new Thread(this);
        th.setPriority(Thread.NORM_PRIORITY);
        th.start();
    }

    /**
     * Clearing th makes the run loop fail its check after the current sleep, so the thread exits
     * within about one interval.
     */
    public synchronized void stop() {
        th = null;
        notify();
    }
    

    public void run() {
        Thread me = Thread.currentThread();
        // The loop continues only while th still names this thread; stop() or an interrupt ends
        // it.
        while (th == me) {
        	if(testStart) CheckGame();
            try {
                Thread.sleep(sleepAmount);
            } catch (InterruptedException e) {
                break;
            }
        }
        // A stop and a new start within one tick leave th naming the new thread, which keeps running.
        if (th == me) th = null;
    }
	
	public synchronized void parse(IcqProtocol proc, String uin, String msg, int room) {
		// Messages from other rooms and any other text are dropped before the enabled check, so
		// only the two command words get the "disabled" reply.
		if(room!=psp.getIntProperty("gldr.room")) return;
		if(!TestStart(msg) && !TestStavka(msg)) return;
		if(!psp.getBooleanProperty("gldr.on.off")) {
			proc.mq.add(uin, "Игра ''Лидер'' была отключена главным администратором чата.");
			return;
		}//main off
        Users u = srv.us.getUser(uin);
        // The balance check comes before both commands, so a poor user sending "ставка" with no
        // game running gets this message rather than "game not started".
        if(u.ball<psp.getIntProperty("gldr.money")) {
        	proc.mq.add(uin, "Для участия в игре необходимо "+psp.getIntProperty("gldr.money")+psp.getStringProperty("valuta.chat")+" в соответствии с суммой ставки");
        	return;
        }//balance
        if(TestStart(msg)) {
        	if(testStart) {
        		proc.mq.add(uin, "Игра уже запущена!\nЧтобы начать игру заново дождитесь окончания текущей сессии.");
        		return;
        	}
        	// Start game
        	u.ball-=psp.getIntProperty("gldr.money"); 
        	srv.us.updateUser(u);
        	money+=psp.getIntProperty("gldr.money");
        	// The bank grows by stake plus gldr.mon for each stake; with a stake of 100 and a
        	// bonus of 20, three stakes give 360.
        	money+=psp.getIntProperty("gldr.mon");
        	if(psp.getBooleanProperty("gldr.patr.on.off")) {
        		patron += psp.getIntProperty("gldr.patr");
        	}
        	id_1 = u.id;
        	users = users + u.id + ";";
        	// Minutes become milliseconds; with gldr.msg of 5, the next status message is due at
        	// now plus 300000.
        	stat = System.currentTimeMillis() + psp.getIntProperty("gldr.msg") * 1000 * 60;
        	time = System.currentTimeMillis() + psp.getIntProperty("gldr.dlot") * 1000 * 60;
        	// On start this is always 1, and testStat is not checked here, so a game that gets no
        	// "ставка" always ends in a refund.
        	int stav = users.split(";").length;
    		testStart = true;
    		Users leader = srv.us.getUser(id_1);
        	proc.mq.add(uin, "Игра успешно запущена!\nВнесенная ставка: "+psp.getIntProperty("gldr.money")+
        			psp.getStringProperty("valuta.chat")+"\n"+
        			"Ваш баланс: "+u.ball+psp.getStringProperty("valuta.chat"));
        	srv.cq.addMsg("Игра ''Лидер'' запущена!\nКоличество ставок: "+stav+"\n"+
        			"--- Статус\n"+
        			"Сумма в банке: "+money+psp.getStringProperty("valuta.chat")+"\n"+
        			(psp.getBooleanProperty("gldr.patr.on.off") ? "Кол. патронов: "+patron+"\n" : "")+
        			"--- Кандидаты\n"+
        			"#1 место (вручение денег):\n"+
        			leader.localnick+"\n"+
        			(psp.getBooleanProperty("gldr.patr.on.off") ? "#2 место (вручение патронов):\n ~~~ Пусто ~~~ \n" : "")+
        			"\nСумма ставки: "+psp.getIntProperty("gldr.money")+psp.getStringProperty("valuta.chat")+"(+бонус "+psp.getIntProperty("gldr.mon")+
        			psp.getStringProperty("valuta.chat")+")\n"+
        			"Длительность игры: "+psp.getIntProperty("gldr.dlot")+"мин.\n"+
        			"Для ставки отправьте слово ''ставка'' (без кавычек!)",
        			"", psp.getIntProperty("gldr.room") );
        	return;
        }//start
        if(TestStavka(msg)) {
        	if(!testStart) {
        		proc.mq.add(uin, "Игра не запущена!\nДля запуска игры отправьте слово ''лидер'' (без кавычек!)");
        		return;
        	}
        	// Only the current leader is refused, so an overtaken user may stake again and their
        	// id then appears twice in users.
        	if(u.id == id_1) {
        		proc.mq.add(uin, "Ваша ставка уже была внесена!");
        		return;
        	}
        	// The previous leader is read before id_1 is overwritten, because it becomes the
        	// second-place candidate.
        	Users overtaken = srv.us.getUser(id_1);
        	u.ball-=psp.getIntProperty("gldr.money"); 
        	srv.us.updateUser(u);
        	money+=psp.getIntProperty("gldr.money");
        	money+=psp.getIntProperty("gldr.mon");
        	if(psp.getBooleanProperty("gldr.patr.on.off")) {
        		patron += psp.getIntProperty("gldr.patr");
        		// Without cartridge prizes id_2 stays 0, so no second place is ever recorded.
        		id_2 = overtaken.id;
        	}
        	id_1 = u.id;
        	users = users + u.id + ";";
        	stat = System.currentTimeMillis() + psp.getIntProperty("gldr.msg") * 1000 * 60;
        	// Each stake pushes the end time out by the full duration, so the game ends only after
        	// gldr.dlot minutes with no new stake.
        	time = System.currentTimeMillis() + psp.getIntProperty("gldr.dlot") * 1000 * 60;
        	int stav = users.split(";").length;
        	if(!testStat) if(stav>=psp.getIntProperty("gldr.num.start")) testStat = true;
        	Users leader = srv.us.getUser(id_1);
    		Users second = srv.us.getUser(id_2);
        	proc.mq.add(uin, "Ставка успешно принята!\nВнесенная ставка: "+psp.getIntProperty("gldr.money")+
        			psp.getStringProperty("valuta.chat")+"\n"+
        			"Ваш баланс: "+u.ball+psp.getStringProperty("valuta.chat"));
        	srv.cq.addMsg("Внесена ставка!\nКоличество ставок: "+stav+"\n"+
        			"--- Статус\n"+
        			"Сумма в банке: "+money+psp.getStringProperty("valuta.chat")+"\n"+
        			(psp.getBooleanProperty("gldr.patr.on.off") ? "Число патронов: "+patron+"\n" : "")+
        			"--- Кандидаты\n"+
        			"#1 место (вручение денег):\n"+
        			leader.localnick+"\n"+
        			(psp.getBooleanProperty("gldr.patr.on.off") ? "#2 место (вручение патронов):\n"+
        					(second.id != 0 ? second.localnick : " ~~~ Пусто ~~~ ")+"\n":"")+
        			"\nСумма ставки: "+psp.getIntProperty("gldr.money")+psp.getStringProperty("valuta.chat")+"(+бонус "+psp.getIntProperty("gldr.mon")+
        			psp.getStringProperty("valuta.chat")+")\n"+
        			"Длительность игры: "+psp.getIntProperty("gldr.dlot")+"мин.\n"+
        			"Для ставки отправьте слово ''ставка'' (без кавычек!)",
        			"", psp.getIntProperty("gldr.room") );
        	return;
        }//stavka
		
	}
	
	public synchronized void CheckGame() {
		// Order matters: a disabled game is refunded first, then expiry is paid or refunded, and a
		// status message is sent only while the game is still running.
		if(!testStart) return;
		if(!psp.getBooleanProperty("gldr.on.off")) {
			ReturnStakes();
			EndGame();
			srv.cq.addMsg("Сессия игры прервана!\nИгра была отключена главным админстратором чата, все поставленные деньги были возвращены.\n" +
					"Приносим вам свои извинения.", "", psp.getIntProperty("gldr.room"));
			return;
		}// main off
		Users leader = srv.us.getUser(id_1);
		Users second = srv.us.getUser(id_2);
		if (TestTime()) {
			if (!testStat) {
				ReturnStakes();
				EndGame();
				srv.cq.addMsg("Игра окончена, сессия не засчитана!\nВсе поставленные деньги возвращены\n" +
						"Для засчитывания игровой сессии требуется как минимум " + 
						psp.getIntProperty("gldr.num.start") + " сделанн(ой/ых) став(ки/ок)", "",
						psp.getIntProperty("gldr.room"));
				return;
			}
			// The leader gets the whole bank, including all bonuses.
			leader.ball += money;
			srv.us.updateUser(leader);
			if(psp.getBooleanProperty("gldr.patr.on.off")) 
				if(second.id != 0) {
					// The cartridge prize is added to the birthyear field of the second-place
					// user.
					second.birthyear += patron;
					srv.us.updateUser(second);
				}
    		srv.cq.addMsg("Игра окончена, сессия засчитана!\n#1 место: "+leader.localnick+"\n"+
    				"Приз: "+money+psp.getStringProperty("valuta.chat")+"\n" +
    				(psp.getBooleanProperty("gldr.patr.on.off") ? "#2 место: "+(second.id != 0 ? second.localnick : " ~~~ Пусто ~~~ ") + "\n" : "") +
    				(psp.getBooleanProperty("gldr.patr.on.off") ? "Приз: "+patron+"(патроны)"+"\n" : "") +
    				"\nДля запуска игры отправьте слово ''лидер'' (без кавычек!)", "", 
    				psp.getIntProperty("gldr.room") );
			// EndGame runs after the message is built, so the message still shows the final
			// amounts.
			EndGame();
			return;
		}// Окончание игры
		if(TestInform()) {
			// The next status time is set before the broadcast, so one message goes out per
			// gldr.msg period.
			stat = System.currentTimeMillis() + psp.getIntProperty("gldr.msg") * 1000 * 60;
			int stav = users.split(";").length;
        	// Integer division truncates, so 150000 ms remaining shows as 2 minutes.
        	srv.cq.addMsg("Осталось времени: "+(time-System.currentTimeMillis())/(1000*60)+"мин.\n" +
        			"Количество ставок: "+stav+"\n"+
        			"--- Статус\n"+
        			"Сумма в банке: "+money+psp.getStringProperty("valuta.chat")+"\n"+
        			(psp.getBooleanProperty("gldr.patr.on.off") ? "Число патронов: "+patron+"\n" : "")+
        			"--- Кандидаты\n"+
        			"#1 место (вручение денег):\n"+
        			leader.localnick+"\n"+
        			(psp.getBooleanProperty("gldr.patr.on.off") ? "#2 место (вручение патронов):\n"+
        					(second.id != 0 ? second.localnick : " ~~~ Пусто ~~~ ")+"\n":"")+
        			"\nСумма ставки: "+psp.getIntProperty("gldr.money")+psp.getStringProperty("valuta.chat")+"(+бонус "+psp.getIntProperty("gldr.mon")+
        			psp.getStringProperty("valuta.chat")+")\n" +
        			"Для ставки отправьте слово ''ставка'' (без кавычек!)",
        			"", psp.getIntProperty("gldr.room"));
		} // информирование
		
	}
	
	public boolean TestStart(String msg) {
		// The match is exact after trimming and lowercasing: " Лидер " matches, "лидер!" does not.
		if(msg.trim().toLowerCase().equals("лидер")) {
			return true;
		}
		return false;
	}
	
	public boolean TestStavka(String msg) {
		if(msg.trim().toLowerCase().equals("ставка")) {
			return true;
		}
		return false;
	}
	
	public boolean TestTime() {
		// Truncating division makes anything under one whole second count as expired; with 999 ms
		// left, 0 < 1 is true.
		if(((time-System.currentTimeMillis())/1000)<1) {
			 return true;
         } else {
              return false;
         }
	}
	
	public boolean TestInform() {
		if(((stat-System.currentTimeMillis())/1000)<1) {
			return true;
        } else {
        	return false;
        }
	}
	
	public void ReturnStakes() {
		// Needs at least one id, since an empty string would give one blank entry that parseInt
		// rejects; it is only called while a game runs, when users holds at least the starter.
		String[] s = users.split(";");
        for(int i = 0; i < s.length; i++) {
        	int id = Integer.parseInt(s[i]);
            Users u = srv.us.getUser(id);
            // Each entry refunds the current gldr.money, so a user who staked twice is refunded
            // twice, and the bonus part of the bank goes to no one.
            u.ball += psp.getIntProperty("gldr.money");
        	srv.us.updateUser(u);
        } 
	}
	
	/**
	 * Clears all session state so the next "лидер" starts a fresh game. time=0 would read as
	 * expired, but testStart=false stops CheckGame first.
	 */
	public void EndGame() {
		this.id_1 = 0;
		this.id_2 = 0;
		this.money = 0;
		this.patron = 0;
		this.time = 0;
		this.stat = 0;
		this.users = "";
		this.testStart = false;
		this.testStat = false;
	}
	
	
}
