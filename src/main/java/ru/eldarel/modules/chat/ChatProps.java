/*
 * Declares the chat service's settings table: admin uins, the chat's currency suffix, the "Leader"
 * game switches and amounts, and shop prices grouped under heading rows. One object is kept per
 * service name and shared by everything that asks for that name.
 */
package ru.eldarel.modules.chat;

import java.util.HashMap;

import ru.eldarel.modules.AbstractProps;

/**
 * Настройки чат-сервиса: магазин (mag.*), игра "Лидер" (gldr.*), валюта чата
 */
public class ChatProps extends AbstractProps {

	/**
	 * Reached only through the synchronized getInstance, since the map is private.
	 */
	private static HashMap<String, ChatProps> instances = new HashMap<String, ChatProps>();

	public static synchronized ChatProps getInstance(String name) {
		return instances.computeIfAbsent(name, ChatProps::new);
	}

	private ChatProps(String name) {
		// Each row is type, key, label, default: 1 on/off, 2 text, 3 number, 4 a heading with an
		// empty key that gets no value. Row order is the order getUserPreference returns them in.
		// Defaults are strings parsed when read, so "10" under gldr.money reads as the int 10, and
		// " баллов" keeps its leading space.
		super(name, new Object[][] {
			{2, "bot.adminUIN", "Админы (уины через ;)", ""},
			{2, "valuta.chat", "Валюта чата", " баллов"},
			{4, "", "--- Игра ''Лидер''", ""},
			{1, "gldr.on.off", "Игра включена", "true"},
			{3, "gldr.room", "Комната игры", "0"},
			{3, "gldr.money", "Сумма ставки", "10"},
			{3, "gldr.mon", "Бонус к банку за ставку", "5"},
			{1, "gldr.patr.on.off", "Патроны за #2 место", "true"},
			{3, "gldr.patr", "Патронов за ставку", "5"},
			{3, "gldr.msg", "Статус игры, раз в мин.", "1"},
			{3, "gldr.dlot", "Длительность игры, мин.", "5"},
			{3, "gldr.num.start", "Ставок для зачёта сессии", "2"},
			{4, "", "--- Зоомагазин", ""},
			{3, "mag.dvor", "Дворняжка", "100"},
			{3, "mag.kot", "Кот/Кошка", "150"},
			{3, "mag.cobra", "Кобра", "300"},
			{3, "mag.ovch", "Немецкая овчарка", "500"},
			{3, "mag.sova", "Сова", "400"},
			{3, "mag.pop", "Попугай", "250"},
			{3, "mag.pit", "Питбуль", "600"},
			{3, "mag.korov", "Корова", "1000"},
			{4, "", "--- Магазин недвижимости", ""},
			{3, "mag.lig", "Лавка и Газета", "50"},
			{3, "mag.sha", "Шалаш", "100"},
			{3, "mag.razv", "Развалины", "200"},
			{3, "mag.obsh", "Комната в общаге", "500"},
			{3, "mag.houseik", "Маленький дом", "1000"},
			{3, "mag.house", "Дом", "2000"},
			{3, "mag.kva", "Квартира", "3000"},
			{3, "mag.kat", "Коттедж", "5000"},
			{3, "mag.pent", "Пентхаус", "8000"},
			{3, "mag.dvorez", "Дворец", "10000"},
			{4, "", "--- Автосалон", ""},
			{3, "mag.vel", "Велосипед", "100"},
			{3, "mag.kon", "Конь/Лошадь", "300"},
			{3, "mag.zapor", "Запорожец", "500"},
			{3, "mag.gigul", "Жигули", "1000"},
			{3, "mag.uaz", "УАЗ", "1500"},
			{3, "mag.furg", "Фургон", "2000"},
			{3, "mag.mitlan", "Mitsubishi Lancer", "4000"},
			{3, "mag.bmwx5", "BMW X5", "6000"},
			{3, "mag.porsh", "Porsche Schuppan 962CR", "9000"},
			{3, "mag.slugi", "Вертолет", "12000"},
			{4, "", "--- Бутик", ""},
			{3, "mag.sem", "Семейники", "20"},
			{3, "mag.shif", "Шорты и Футболка", "50"},
			{3, "mag.sportp", "Спортивный костюм (подделка)", "80"},
			{3, "mag.sportd", "Спортивный костюм (качественный)", "200"},
			{3, "mag.ofp", "Официальный костюм (подделка)", "150"},
			{3, "mag.ofd", "Официальный костюм (качественный)", "400"},
			{3, "mag.bik", "Бикини", "100"},
			{3, "mag.tis", "Трусы и Тапочки", "30"},
			{3, "mag.kloun", "Костюм клоуна", "500"},
		});
	}
}
