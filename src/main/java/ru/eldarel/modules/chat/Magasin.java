/*
 * Runs a text shop inside the chat bot: a user picks a section, then an item, and pays for it from
 * the ball balance on their user record. parseShop is the entry point. It recognises the shop
 * command, or, while the user has an unexpired entry in MagCom, treats any reply as a continuation
 * and routes it to commandShop. commandShop and the four section methods use MagCom as a per-user
 * state machine: the top-level entry sends the next number to a section, and a section entry
 * carries that section's number so the following number reaches the section as an item choice.
 * Each purchase method compares the balance with a price from ChatProps, overwrites one slot of
 * the user record (animal, house, car or clothes), subtracts the price and passes the record to
 * srv.us.updateUser.
 */
package ru.eldarel.modules.chat;

import java.util.HashMap;
import java.util.Vector;

import ru.eldarel.modules.Cmd;
import ru.eldarel.modules.CommandExtend;
import ru.eldarel.modules.CommandParser;
import ru.eldarel.protocol.IcqProtocol;

/**
 * Holds shop state for every user at once; MagCom is keyed by uin, so each user moves through the
 * menus on a separate entry.
 */
public class Magasin {
	/**
	 * Command table handed to the parser at construction; init seeds it with !магазин, whose code
	 * 1 is the only code parseShop dispatches.
	 */
	private HashMap<String, Cmd> commands = new HashMap<String, Cmd>();
	private CommandParser parser = new CommandParser(commands);
	private ChatServer srv;
	private ChatProps psp;
	/**
	 * Pending menu step per uin. Each user has at most one entry, since put replaces it. An entry
	 * leaves the map when a numeric choice is consumed or when parseShop finds it expired, so an
	 * abandoned menu stays until that user's next message.
	 */
	private HashMap<String, CommandExtend> MagCom;
	
	/**
	 * MagCom is created and the table seeded here, before any handler can run.
	 */
	public Magasin(ChatServer srv, ChatProps psp) {
		this.srv = srv;
		this.psp = psp;
		MagCom = new HashMap<String, CommandExtend>();
		init();

	}
	
	/**
	 * Инициализация массива с командами для парсинга
	 */
	
	private void init() {
		// The 1 here is the value that case 1 of parseShop's switch handles.
		commands.put("!магазин", new Cmd("!магазин","",1));
		}

	/**
	 * Добавление новой команды
	 * @param command
	 * @param cmd
	 * @return true, если замена была
	 */
	public boolean addCommand(String command, Cmd cmd) {
		// containsKey is read before put so the return value reports whether an earlier Cmd for
		// this word was overwritten; a word added here still leads only to case 1 of parseShop,
		// and any other code makes it return false.
		boolean f = commands.containsKey(command);
		commands.put(command, cmd);
		return f;
	}

	/**
	 * Обработчик команд
	 * @param proc
	 * @param uin
	 * @param mmsg
	 * @return true, если команда обработана
	 */
	public boolean parseShop(IcqProtocol proc, String uin, String mmsg) {
		// The trimmed text is used for recognition and argument parsing, while the untrimmed mmsg
		// is what commandShop and the sections later parse as a number.
		String tmsg = mmsg.trim();
		
		// Распознаем команду
		int tp = parser.parseCommand(tmsg);
		// An unexpired entry overrides the message: recognition runs on the stored command
		// instead, so a bare reply such as "2", which is not a command itself, still reaches case
		// 1. An expired entry is dropped and the message is judged on its own.
		if(MagCom.containsKey(uin)) {
			if(!MagCom.get(uin).isExpire()) {
				tp = parser.parseCommand(MagCom.get(uin).getCmd());
			} else {
				tp = parser.parseCommand(tmsg);
				MagCom.remove(uin);
			}
		} else {
			tp = parser.parseCommand(tmsg);
		}
		// Negative results from parseCommand are folded into 0, which has no case, so text that is
		// not recognised makes the method return false.
		int tst = 0;
		if(tp < 0) tst = 0; else tst = tp;
		
		boolean f = true;
		switch(tst) {
		case 1:
			// Arguments are parsed from the trimmed text even when recognition used the stored
			// command.
			commandShop(proc, uin, parser.parseArgs(tmsg),mmsg);
			break;	
		default:
			f = false;
		}
		return f;
	}

	/**
	 * Магазин: выбор раздела.
	 * 
	 * @param proc
	 * @param uin
	 * @param v
	 * @param mmsg
	 */
	public void commandShop(IcqProtocol proc, String uin, Vector v, String mmsg) {
		// Two-step section menu. Without a pending entry it lists the sections and records one;
		// with an entry, mmsg must be a section number, or, when the entry names a section, that
		// section's item number. Users who are neither in the chat nor admins get no reply at all.
		if(!((ChatCommandProc)srv.cmd).isChat(proc, uin) && !psp.testAdmin(uin)) return;
		srv.us.getUser(uin);
		int i = 0, itwo;
		boolean twoPart = false;
		if(MagCom.containsKey(uin)) {
			// A section's pending entry keeps the section number in msg; the reply goes on to that
			// section, which reads it as the item number.
			String section = MagCom.get(uin).getMsg();
			try {
				// Example: a top-level entry has msg "", so a reply of "3" gives itwo 3 and
				// commandCar runs. A section entry with msg "3" and a reply of "7" also gives itwo
				// 3, and commandCar receives "7" as mmsg and reads it as the item.
				itwo = Integer.parseInt(section.equals("") ? mmsg : section);
			} catch (NumberFormatException e) {
				// The entry is kept on this path, so the user can answer again with a number until
				// it expires.
				proc.mq.add(uin,"Укажите номер для перехода в магазин\nДля выхода выберите |0|");
				return;
			}
			twoPart = true;
			i = itwo;
			// A section number's entry is removed before dispatch, so the chosen section finds no
			// pending entry and shows its own list.
			if (section.equals("")) MagCom.remove(uin);
		}
		
		// The list is sent before the entry is stored. The entry's command text is this message,
		// which parseShop recognises again on the next reply, and its empty msg marks it as the
		// top level.
		if (!twoPart) {
			list(proc, uin);
			//Запоминаем, что следующая команда для бота будет либо видом магазина(1 цифра) либо покупкой в имеющемся(вторая цифра)
			MagCom.put(uin, new CommandExtend(uin, mmsg, "", v, 1000 * 60 * 2));
			return;
		} else {
			// Choices outside 0–4 match no case; the top-level entry has already been removed, so
			// such a number ends the dialogue without a reply.
			switch(i) {
			case 0: 
				Exit(proc, uin);
				break;
			// Each section receives the reply parsed into arguments together with the raw mmsg,
			// which it reads as the item number when its own entry is pending.
			case 1:
				commandAnimal(proc, uin, parser.parseArgs(mmsg), mmsg);
				break;
			case 2:
				commandHouse(proc, uin, parser.parseArgs(mmsg), mmsg);
				break;
			case 3:
				commandCar(proc, uin, parser.parseArgs(mmsg), mmsg);
				break;
			case 4:
				commandClothes(proc, uin, parser.parseArgs(mmsg), mmsg);
				break;
			default:
			}
		}
	}
	
	/**
	 * Fixed menu text; its numbers must stay in step with the cases in commandShop.
	 */
	private void list(IcqProtocol proc, String uin) {
		String mg="";
		mg += "Доступные магазины:\n";
		mg += "\n|1| ~ Зоомагазин";					
		mg += "\n|2| ~ Магазин недвижимости";	
		mg += "\n|3| ~ Автосалон";						
		mg += "\n|4| ~ Бутик или Барахолка";		          			
		mg += "\nВыберете цифру для перехода";			
		mg += "\nДля выхода выберете |0|";
		proc.mq.add(uin,mg);
}
	

	/**
	 * Only sends the farewell; every caller has already removed the user's entry, so no menu step
	 * remains afterwards.
	 */
	public void Exit(IcqProtocol proc, String uin) {
		proc.mq.add(uin,"Вы вышли*BYE*");
	}
//====================================Зоомагазин=========================================	
	public void commandAnimal(IcqProtocol proc, String uin, Vector v, String mmsg) {
		// Same presence check as commandShop; a user who fails it gets no reply and keeps any
		// pending entry untouched.
		if(!((ChatCommandProc)srv.cmd).isChat(proc, uin) && !psp.testAdmin(uin)) return;
		
		int i = 0, itwo;
		boolean twoPart = false;
		// With an entry present, mmsg is the item number. The range 0–8 matches listGiv, and both
		// rejection paths keep the entry so the user can answer again.
		if(MagCom.containsKey(uin)) {
			try {
				itwo = Integer.parseInt(mmsg);
			} catch (NumberFormatException e) {
				proc.mq.add(uin,"Укажите номер для покупки животного\nДля выхода выберите |0|");
				return;
			}
			if (itwo < 0 || itwo > 8) {
				proc.mq.add(uin,"Номер введен не верно!");
				return;
			}
			
			twoPart = true;
			i = itwo;
			// The entry is removed before the purchase, so after any valid choice, including 0,
			// the next message starts from scratch.
			MagCom.remove(uin);
		}
		
		// Reached on the first visit, because commandShop has already dropped the top-level entry;
		// the list is shown and a section entry is stored.
		if (!twoPart) {
			listGiv(proc, uin);
			// The stored command routes the next reply through the shop; msg keeps this section's
			// number (mmsg in this call).
			MagCom.put(uin, new CommandExtend(uin, "!магазин", mmsg, v, 1000 * 60 * 2));
			return;
		} else {
			switch(i) {
				case 0: 
					Exit(proc, uin);
					break;
				case 1:
					Dvor(proc, uin);
					break;
				case 2:
					Kot(proc, uin);
					break;
				case 3:
					Cobra(proc, uin);
					break;
				case 4:
					Ovch(proc, uin);
					break;
				case 5:
					Sova(proc, uin);
					break;
				case 6:
					Pop(proc, uin);
					break;
				case 7:
					Pit(proc, uin);
					break;
				case 8:
					Korov(proc, uin);
					break;
				default:
			}
		}
	}
	
	/**
	 * Prices are read from the properties on every listing, so a changed mag.* value shows in the
	 * next menu; the item numbers match the cases in commandAnimal.
	 */
	private void listGiv(IcqProtocol proc, String uin) {
	String mg="";
	mg += "Id|Товар|Цена:\n";
	mg += "|1| ~ Дворняжка - "+psp.getIntProperty("mag.dvor")+"\n";
	mg += "|2| ~ Кот/Кошка - "+psp.getIntProperty("mag.kot")+"\n";
	mg += "|3| ~ Кобра - "+psp.getIntProperty("mag.cobra")+"\n";
	mg += "|4| ~ Немецкая овчарка - "+psp.getIntProperty("mag.ovch")+"\n";
	mg += "|5| ~ Сова - "+psp.getIntProperty("mag.sova")+"\n";
	mg += "|6| ~ Попугай - "+psp.getIntProperty("mag.pop")+"\n";
	mg += "|7| ~ Питбуль - "+psp.getIntProperty("mag.pit")+"\n";
	mg += "|8| ~ Корова - "+psp.getIntProperty("mag.korov")+"\n";
	mg += "\nВыберете цифру для перехода";
	mg += "\nДля выхода выберете |0|";
	proc.mq.add(uin,mg);
	
	}
	
	/**
	 * The two-part test amounts to ball < price, so a balance equal to the price still buys. With
	 * a price of 300, a balance of 300 succeeds and leaves 0, while 299 gets the refusal. A
	 * purchase overwrites any earlier animal.
	 */
	private void Dvor(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.dvor") && us.ball != psp.getIntProperty("mag.dvor")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Дворняжка";
		us.animal = gg;
		us.ball -= psp.getIntProperty("mag.dvor");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
	}
	
	/**
	 * Same rule as Dvor with the mag.kot price; the price is looked up again for the deduction
	 * after the check.
	 */
	private void Kot(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.kot") && us.ball != psp.getIntProperty("mag.kot")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Кот/Кошка";
		us.animal = gg;
		us.ball -= psp.getIntProperty("mag.kot");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
	}
	
	/**
	 * Priced by mag.cobra; on refusal nothing on the record changes and updateUser is not called.
	 */
	private void Cobra(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.cobra") && us.ball != psp.getIntProperty("mag.cobra")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Кобра";
		us.animal = gg;
		us.ball -= psp.getIntProperty("mag.cobra");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
	}
	
	/**
	 * Priced by mag.ovch; the name stored in animal is the same literal shown in the success
	 * reply.
	 */
	private void Ovch(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.ovch") && us.ball != psp.getIntProperty("mag.ovch")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Немецкая овчарка";
		us.animal = gg;
		us.ball -= psp.getIntProperty("mag.ovch");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.sova; for example, a balance of 1000 and a price of 250 leave 750 after the
	 * sale.
	 */
	private void Sova(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.sova") && us.ball != psp.getIntProperty("mag.sova")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Сова";
		us.animal = gg;
		us.ball -= psp.getIntProperty("mag.sova");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.pop and otherwise identical to Dvor, replacing the animal slot.
	 */
	private void Pop(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.pop") && us.ball != psp.getIntProperty("mag.pop")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Попугай";
		us.animal = gg;
		us.ball -= psp.getIntProperty("mag.pop");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.pit; the sale needs ball >= price, so a balance of 80 against a price of 80
	 * ends at 0.
	 */
	private void Pit(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.pit") && us.ball != psp.getIntProperty("mag.pit")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Питбуль";
		us.animal = gg;
		us.ball -= psp.getIntProperty("mag.pit");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.korov; item 8 is the upper bound that commandAnimal checks.
	 */
	private void Korov(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.korov") && us.ball != psp.getIntProperty("mag.korov")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Корова";
		us.animal = gg;
		us.ball -= psp.getIntProperty("mag.korov");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	
//==================================Магазин недвижимости=======================================	
	public void commandHouse(IcqProtocol proc, String uin, Vector v, String mmsg) {
		// House section, same two-step flow as commandAnimal with choices 0–10 from listDom;
		// purchases write the house slot.
		if(!((ChatCommandProc)srv.cmd).isChat(proc, uin) && !psp.testAdmin(uin)) return;
		
		int i = 0, itwo;
		boolean twoPart = false;
		if(MagCom.containsKey(uin)) {
			try {
				itwo = Integer.parseInt(mmsg);
			} catch (NumberFormatException e) {
				proc.mq.add(uin,"Укажите номер для покупки жилища\nДля выхода выберите |0|");
				return;
			}
			// The bounds follow the ten entries of listDom, plus 0 for exit.
			if (itwo < 0 || itwo > 10) {
				proc.mq.add(uin,"Номер введен не верно!");
				return;
			}
			
			twoPart = true;
			i = itwo;
			MagCom.remove(uin);
		}
		
		if (!twoPart) {
			listDom(proc, uin);
			// msg keeps this section's number, so the next reply comes back here through
			// commandShop as an item choice.
			MagCom.put(uin, new CommandExtend(uin, "!магазин", mmsg, v, 1000 * 60 * 2));
			return;
		} else {
			switch(i) {
				case 0: 
					Exit(proc, uin);
					break;
				case 1:
					Lig(proc, uin);
					break;
				case 2:
					Sha(proc, uin);
					break;
				case 3:
					Razv(proc, uin);
					break;
				case 4:
					Obch(proc, uin);
					break;
				case 5:
					Domik(proc, uin);
					break;
				case 6:
					Dom(proc, uin);
					break;
				case 7:
					Kva(proc, uin);
					break;
				case 8:
					Kat(proc, uin);
					break;
				case 9:
					Pent(proc, uin);
					break;
				case 10:
					Dvorez(proc, uin);
					break;
				default:
			}
		}
	}
	
	/**
	 * Item numbers 1–10 map one to one to the cases in commandHouse; item 4 reads mag.obsh, the
	 * same key Obch deducts.
	 */
	private void listDom(IcqProtocol proc, String uin) {
		String mg="";
		mg += "Id|Товар|Цена:\n";
		mg += "|1| ~ Лавка и Газета - "+psp.getIntProperty("mag.lig")+"\n";
		mg += "|2| ~ Шалаш - "+psp.getIntProperty("mag.sha")+"\n";
		mg += "|3| ~ Развалины - "+psp.getIntProperty("mag.razv")+"\n";
		mg += "|4| ~ Комната в общаге - "+psp.getIntProperty("mag.obsh")+"\n";
		mg += "|5| ~ Маленький дом - "+psp.getIntProperty("mag.houseik")+"\n";
		mg += "|6| ~ Дом - "+psp.getIntProperty("mag.house")+"\n";
		mg += "|7| ~ Квартира - "+psp.getIntProperty("mag.kva")+"\n";
		mg += "|8| ~ Коттедж - "+psp.getIntProperty("mag.kat")+"\n";
		mg += "|9| ~ Пентхаус - "+psp.getIntProperty("mag.pent")+"\n";
		mg += "|10| ~ Дворец - "+psp.getIntProperty("mag.dvorez")+"\n";
		mg += "\nВыберете цифру для покупки";
		mg += "\nДля выхода выберете |0|";
		proc.mq.add(uin,mg);
		}
	
	/**
	 * Replaces the house slot when ball is at least mag.lig, as in Dvor.
	 */
	private void Lig(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.lig") && us.ball != psp.getIntProperty("mag.lig")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Лавка и Газета";
		us.house = gg;
		us.ball -= psp.getIntProperty("mag.lig");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.sha; a refusal sends the nickname with the refusal text and leaves the balance
	 * as it was.
	 */
	private void Sha(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.sha") && us.ball != psp.getIntProperty("mag.sha")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Шалаш";
		us.house = gg;
		us.ball -= psp.getIntProperty("mag.sha");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.razv and writes the house slot.
	 */
	private void Razv(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.razv") && us.ball != psp.getIntProperty("mag.razv")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Развалины";
		us.house = gg;
		us.ball -= psp.getIntProperty("mag.razv");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.obsh, the key shown for item 4 in listDom.
	 */
	private void Obch(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.obsh") && us.ball != psp.getIntProperty("mag.obsh")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Комната в общаге";
		us.house = gg;
		us.ball -= psp.getIntProperty("mag.obsh");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.houseik; any house bought earlier is overwritten, not kept.
	 */
	private void Domik(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.houseik") && us.ball != psp.getIntProperty("mag.houseik")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Маленький дом";
		us.house = gg;
		us.ball -= psp.getIntProperty("mag.houseik");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.house; for a balance of 5000 and a price of 2000, 3000 remains.
	 */
	private void Dom(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.house") && us.ball != psp.getIntProperty("mag.house")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Дом";
		us.house = gg;
		us.ball -= psp.getIntProperty("mag.house");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.kva and writes the house slot.
	 */
	private void Kva(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.kva") && us.ball != psp.getIntProperty("mag.kva")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Квартира";
		us.house = gg;
		us.ball -= psp.getIntProperty("mag.kva");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.kat, the key listed for item 8.
	 */
	private void Kat(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.kat") && us.ball != psp.getIntProperty("mag.kat")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Коттедж";
		us.house = gg;
		us.ball -= psp.getIntProperty("mag.kat");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.pent; the price is read separately for the check and for the deduction.
	 */
	private void Pent(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.pent") && us.ball != psp.getIntProperty("mag.pent")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Пентхаус";
		us.house = gg;
		us.ball -= psp.getIntProperty("mag.pent");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.dvorez, item 10 and the upper bound of commandHouse.
	 */
	private void Dvorez(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.dvorez") && us.ball != psp.getIntProperty("mag.dvorez")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Дворец";
		us.house = gg;
		us.ball -= psp.getIntProperty("mag.dvorez");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
//===============================Автосалон==========================================
public void commandCar(IcqProtocol proc, String uin, Vector v, String mmsg) {
		// Car section. Unlike the other sections it has no range test, so a number outside 0–10
		// still removes the entry, matches no case and gets no reply.
		if(!((ChatCommandProc)srv.cmd).isChat(proc, uin) && !psp.testAdmin(uin)) return;
		
		int i = 0, itwo;
		boolean twoPart = false;
		if(MagCom.containsKey(uin)) {
			try {
				itwo = Integer.parseInt(mmsg);
			} catch (NumberFormatException e) {
				proc.mq.add(uin,"Укажите номер для покупки Машины\nДля выхода выберите |0|");
				return;
			}
			
			twoPart = true;
			i = itwo;
			MagCom.remove(uin);
		}
		
		if (!twoPart) {
			listAuto(proc, uin);
			// msg keeps this section's number for the item choice that commandShop will forward.
			MagCom.put(uin, new CommandExtend(uin, "!магазин", mmsg, v, 1000 * 60 * 2));
			return;
		} else {
			switch(i) {
				case 0: 
					Exit(proc, uin);
					break;
				case 1:
					Vel(proc, uin);
					break;
				case 2:
					Kon(proc, uin);
					break;
				case 3:
					Zapor(proc, uin);
					break;
				case 4:
					Giguli(proc, uin);
					break;
				case 5:
					Uaz(proc, uin);
					break;
				case 6:
					Furg(proc, uin);
					break;
				case 7:
					Mitlan(proc, uin);
					break;
				case 8:
					Bmw(proc, uin);
					break;
				case 9:
					Porsh(proc, uin);
					break;
				case 10:
					Slugi(proc, uin);
					break;
				default:
			}
		}
	}
	
	/**
	 * Item numbers 1–10 match the cases in commandCar; prices come from the mag.* properties on
	 * each call.
	 */
	private void listAuto(IcqProtocol proc, String uin) {
		String mg = "";
		mg += "Id|Товар|Цена:\n";
		mg += "|1| ~ Велосипед - "+psp.getIntProperty("mag.vel")+"\n";
		mg += "|2| ~ Конь/Лошадь - "+psp.getIntProperty("mag.kon")+"\n";
		mg += "|3| ~ Запорожец - "+psp.getIntProperty("mag.zapor")+"\n";
		mg += "|4| ~ Автомобиль 'Жигули' - "+psp.getIntProperty("mag.gigul")+"\n";
		mg += "|5| ~ Автомобиль 'УАЗ' - "+psp.getIntProperty("mag.uaz")+"\n";
		mg += "|6| ~ Фургон - "+psp.getIntProperty("mag.furg")+"\n";
		mg += "|7| ~ Mitsubishi Lancer - "+psp.getIntProperty("mag.mitlan")+"\n";
		mg += "|8| ~ BMW X5 - "+psp.getIntProperty("mag.bmwx5")+"\n";
		mg += "|9| ~ Porsche Schuppan 962CR - "+psp.getIntProperty("mag.porsh")+"\n";
		mg += "|10| ~ Вертолет - "+psp.getIntProperty("mag.slugi")+"\n";
		mg += "\nВыберете цифру для покупки";
		mg += "\nДля выхода выберете |0|";
		proc.mq.add(uin, mg);
	}
	
	
	/**
	 * Priced by mag.vel and writes the car slot, replacing any earlier vehicle.
	 */
	private void Vel(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.vel") && us.ball != psp.getIntProperty("mag.vel")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Велосипед";
		us.car = gg;
		us.ball -= psp.getIntProperty("mag.vel");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.kon; a balance equal to the price is enough.
	 */
	private void Kon(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.kon") && us.ball != psp.getIntProperty("mag.kon")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Конь/Лошадь";
		us.car = gg;
		us.ball -= psp.getIntProperty("mag.kon");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.zapor and writes the car slot.
	 */
	private void Zapor(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.zapor") && us.ball != psp.getIntProperty("mag.zapor")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Запорожец";
		us.car = gg;
		us.ball -= psp.getIntProperty("mag.zapor");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.gigul; the stored name is the longer form, not the text of the list line.
	 */
	private void Giguli(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.gigul") && us.ball != psp.getIntProperty("mag.gigul")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Автомобиль марки 'Жигули'";
		us.car = gg;
		us.ball -= psp.getIntProperty("mag.gigul");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.uaz; the stored name is likewise the longer form.
	 */
	private void Uaz(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.uaz") && us.ball != psp.getIntProperty("mag.uaz")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Автомобиль марки 'УАЗ'";
		us.car = gg;
		us.ball -= psp.getIntProperty("mag.uaz");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.furg; a balance of 1200 against a price of 1000 leaves 200.
	 */
	private void Furg(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.furg") && us.ball != psp.getIntProperty("mag.furg")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Фургон";
		us.car = gg;
		us.ball -= psp.getIntProperty("mag.furg");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.mitlan and writes the car slot.
	 */
	private void Mitlan(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.mitlan") && us.ball != psp.getIntProperty("mag.mitlan")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Mitsubishi Lancer";
		us.car = gg;
		us.ball -= psp.getIntProperty("mag.mitlan");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.bmwx5, the key read for item 8 in listAuto.
	 */
	private void Bmw(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.bmwx5") && us.ball != psp.getIntProperty("mag.bmwx5")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "BMW X5";
		us.car = gg;
		us.ball -= psp.getIntProperty("mag.bmwx5");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
	
	/**
	 * Priced by mag.porsh; a refusal leaves the record unchanged.
	 */
	private void Porsh(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.porsh") && us.ball != psp.getIntProperty("mag.porsh")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Porsche Schuppan 962CR";
		us.car = gg;
		us.ball -= psp.getIntProperty("mag.porsh");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}

	/**
	 * Priced by mag.slugi, item 10 in listAuto.
	 */
	private void Slugi(IcqProtocol proc, String uin) {
		Users us = srv.us.getUser(uin);
		if (us.ball <= psp.getIntProperty("mag.slugi") && us.ball != psp.getIntProperty("mag.slugi")) proc.mq.add(uin,us.localnick + " Обломись!");
		else {
		String gg = "Вертолет";
		us.car = gg;
		us.ball -= psp.getIntProperty("mag.slugi");
		srv.us.updateUser(us);
		
		proc.mq.add(uin,"Вы купили "+gg);
		}
		}
//========================================Аутфиттер===========================================		
	public void commandClothes(IcqProtocol proc, String uin, Vector v, String mmsg) {
			// Clothes section, same flow as commandAnimal with choices 0–9 from listOdg; purchases
			// write the clothes slot.
			if(!((ChatCommandProc)srv.cmd).isChat(proc, uin) && !psp.testAdmin(uin)) return;
			
			int i = 0, itwo;
			boolean twoPart = false;
			if(MagCom.containsKey(uin)) {
				try {
					itwo = Integer.parseInt(mmsg);
				} catch (NumberFormatException e) {
					proc.mq.add(uin,"Укажите номер для покупки одежды\nДля выхода выберите |0|");
					return;
				}
				// The bounds follow the nine entries of listOdg, plus 0 for exit.
				if (itwo < 0 || itwo > 9) {
					proc.mq.add(uin,"Номер введен не верно!");
					return;
				}
				
				twoPart = true;
				i = itwo;
				MagCom.remove(uin);
			}
			
			if (!twoPart) {
				listOdg(proc, uin);
				MagCom.put(uin, new CommandExtend(uin, "!магазин", mmsg, v, 1000 * 60 * 2));
				return;
			} else {
				switch(i) {
				case 0: 
					Exit(proc, uin);
					break;
				case 1:
					Sem(proc, uin);
					break;
				case 2:
					Shif(proc, uin);
					break;
				case 3:
					Sportp(proc, uin);
					break;
				case 4:
					Sportd(proc, uin);
					break;
				case 5:
					Ofp(proc, uin);
					break;
				case 6:
					Ofd(proc, uin);
					break;
				case 7:
					Bik(proc, uin);
					break;
				case 8:
					Tis(proc, uin);
					break;
				case 9:
					Kloun(proc, uin);
					break;
				default:
				}
			}
		}
	/**
	 * Item numbers 1–9 match the cases in commandClothes.
	 */
	private void listOdg(IcqProtocol proc, String uin) {
		String mg="";
		mg += "Id|Товар|Цена:\n";
		mg += "|1| ~ Семейники - "+psp.getIntProperty("mag.sem")+"\n";
		mg += "|2| ~ Шорты и Футболка - "+psp.getIntProperty("mag.shif")+"\n";
		mg += "|3| ~ Спортивный костюм (подделка) - "+psp.getIntProperty("mag.sportp")+"\n";
		mg += "|4| ~ Спортивный костюм (качественный) - "+psp.getIntProperty("mag.sportd")+"\n";
		mg += "|5| ~ Официальный костюм (подделка) - "+psp.getIntProperty("mag.ofp")+"\n";
		mg += "|6| ~ Официальный костюм (качественный) - "+psp.getIntProperty("mag.ofd")+"\n";
		mg += "|7| ~ Бикини- "+psp.getIntProperty("mag.bik")+"\n";
		mg += "|8| ~ Трусы и Тапочки - "+psp.getIntProperty("mag.tis")+"\n";
		mg += "|9| ~ Костюм клоуна - "+psp.getIntProperty("mag.kloun")+"\n";
		mg += "\nВыберете цифру для перехода";
		mg += "\nДля выхода выберете |0|";
		proc.mq.add(uin,mg);
		}
		
		/**
		 * Priced by mag.sem; any earlier clothes are overwritten by this purchase.
		 */
		private void Sem(IcqProtocol proc, String uin) {
			Users us = srv.us.getUser(uin);
			if (us.ball <= psp.getIntProperty("mag.sem") && us.ball != psp.getIntProperty("mag.sem")) proc.mq.add(uin,us.localnick + " Обломись!");
			else {
			String gg = "Семейники";
			us.clothes = gg;
			us.ball -= psp.getIntProperty("mag.sem");
			srv.us.updateUser(us);
			
			proc.mq.add(uin,"Вы купили "+gg);
			}
			}
		
		/**
		 * Priced by mag.shif and writes the clothes slot.
		 */
		private void Shif(IcqProtocol proc, String uin) {
			Users us = srv.us.getUser(uin);
			if (us.ball <= psp.getIntProperty("mag.shif") && us.ball != psp.getIntProperty("mag.shif")) proc.mq.add(uin,us.localnick + " Обломись!");
			else {
			String gg = "Шорты и Футболка";
			us.clothes = gg;
			us.ball -= psp.getIntProperty("mag.shif");
			srv.us.updateUser(us);
			
			proc.mq.add(uin,"Вы купили "+gg);
			}
			}
		
		/**
		 * Priced by mag.sportp; a balance of 150 against a price of 150 buys and leaves 0.
		 */
		private void Sportp(IcqProtocol proc, String uin) {
			Users us = srv.us.getUser(uin);
			if (us.ball <= psp.getIntProperty("mag.sportp") && us.ball != psp.getIntProperty("mag.sportp")) proc.mq.add(uin,us.localnick + " Обломись!");
			else {
			String gg = "Спортивный костюм (подделка)";
			us.clothes = gg;
			us.ball -= psp.getIntProperty("mag.sportp");
			srv.us.updateUser(us);
			
			proc.mq.add(uin,"Вы купили "+gg);
			}
			}
		
		/**
		 * Priced by mag.sportd and writes the clothes slot.
		 */
		private void Sportd(IcqProtocol proc, String uin) {
			Users us = srv.us.getUser(uin);
			if (us.ball <= psp.getIntProperty("mag.sportd") && us.ball != psp.getIntProperty("mag.sportd")) proc.mq.add(uin,us.localnick + " Обломись!");
			else {
			String gg = "Спортивный костюм (качественный)";
			us.clothes = gg;
			us.ball -= psp.getIntProperty("mag.sportd");
			srv.us.updateUser(us);
			
			proc.mq.add(uin,"Вы купили "+gg);
			}
			}
		
		/**
		 * Priced by mag.ofp; a refusal leaves the balance unchanged.
		 */
		private void Ofp(IcqProtocol proc, String uin) {
			Users us = srv.us.getUser(uin);
			if (us.ball <= psp.getIntProperty("mag.ofp") && us.ball != psp.getIntProperty("mag.ofp")) proc.mq.add(uin,us.localnick + " Обломись!");
			else {
			String gg = "Официальный костюм (подделка)";
			us.clothes = gg;
			us.ball -= psp.getIntProperty("mag.ofp");
			srv.us.updateUser(us);
			
			proc.mq.add(uin,"Вы купили "+gg);
			}
			}
		
		/**
		 * Priced by mag.ofd; the stored name is this literal, which the success reply repeats.
		 */
		private void Ofd(IcqProtocol proc, String uin) {
			Users us = srv.us.getUser(uin);
			if (us.ball <= psp.getIntProperty("mag.ofd") && us.ball != psp.getIntProperty("mag.ofd")) proc.mq.add(uin,us.localnick + " Обломись!");
			else {
			String gg = "Официальный костюм (дорогой)";
			us.clothes = gg;
			us.ball -= psp.getIntProperty("mag.ofd");
			srv.us.updateUser(us);
			
			proc.mq.add(uin,"Вы купили "+gg);
			}
			}
		
		/**
		 * Priced by mag.bik and writes the clothes slot.
		 */
		private void Bik(IcqProtocol proc, String uin) {
			Users us = srv.us.getUser(uin);
			if (us.ball <= psp.getIntProperty("mag.bik") && us.ball != psp.getIntProperty("mag.bik")) proc.mq.add(uin,us.localnick + " Обломись!");
			else {
			String gg = "Бикини";
			us.clothes = gg;
			us.ball -= psp.getIntProperty("mag.bik");
			srv.us.updateUser(us);
			
			proc.mq.add(uin,"Вы купили "+gg);
			}
			}
		
		/**
		 * Priced by mag.tis; the stored name is this literal rather than the list text.
		 */
		private void Tis(IcqProtocol proc, String uin) {
			Users us = srv.us.getUser(uin);
			if (us.ball <= psp.getIntProperty("mag.tis") && us.ball != psp.getIntProperty("mag.tis")) proc.mq.add(uin,us.localnick + " Обломись!");
			else {
			String gg = "Тапочки и Сеймейники";
			us.clothes = gg;
			us.ball -= psp.getIntProperty("mag.tis");
			srv.us.updateUser(us);
			
			proc.mq.add(uin,"Вы купили "+gg);
			}
			}
		
		/**
		 * Priced by mag.kloun, item 9 and the upper bound of commandClothes.
		 */
		private void Kloun(IcqProtocol proc, String uin) {
			Users us = srv.us.getUser(uin);
			if (us.ball <= psp.getIntProperty("mag.kloun") && us.ball != psp.getIntProperty("mag.kloun")) proc.mq.add(uin,us.localnick + " Обломись!");
			else {
			String gg = "Костюм клоуна";
			us.clothes = gg;
			us.ball -= psp.getIntProperty("mag.kloun");
			srv.us.updateUser(us);
			
			proc.mq.add(uin,"Вы купили "+gg);
			}
			}
		
}
