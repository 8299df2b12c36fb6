/*
 * Handles text messages sent to the admin service: each message is matched against a table of "!"
 * commands, and the command number picks a handler that replies through the protocol's message
 * queue. parse trims and logs the message, asks the CommandParser for a command number, then
 * parseCmd switches on that number and parses arguments for the handlers that take them. Every
 * command handler except commandabout first calls psp.testAdmin and silently returns for other
 * senders. Services are addressed by a 1-based id mapped to the srv.serviceName<id-1> property,
 * and changes go through Manager and the service's props. The multi-step !новсервис dialogue keeps
 * its progress per sender in comMap, which parse consults before reading a message as a new
 * command.
 */
package ru.eldarel.modules.adminka;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.caffeineim.protocols.icq.integration.OscarInterface;
import ru.eldarel.Manager;
import ru.eldarel.modules.AbstractCommandProcessor;
import ru.eldarel.modules.AbstractServer;
import ru.eldarel.modules.Cmd;
import ru.eldarel.modules.CommandExtend;
import ru.eldarel.modules.CommandParser;
import ru.eldarel.protocol.IcqProtocol;
import ru.eldarel.table.UserPreference;
import ru.eldarel.util.Log;
import ru.eldarel.util.MainProps;

/**
 * Парсер команд и диалогов админ-сервиса
 */
public class AdmCommandProc extends AbstractCommandProcessor {

    /**
     * Server that owns this processor; its name selects the AdmProps instance and the logger, and
     * !стопвсе uses it to skip itself.
     */
    public AdmServer srv;
    private ConcurrentHashMap<String, String> up;
    /**
     * Incremented at the start of every parse call, before the empty-message check, so it counts
     * every message received, including ignored ones.
     */
    public int state = 0;
    /**
     * parse treats a negative parseCommand result as "not a command", and parseCmd expects the
     * numbers given as the third Cmd argument in init. Handlers read the values from parseArgs by
     * position, casting $n to Integer and $s to String.
     */
    private CommandParser parser;
    /**
     * testAdmin(uin) on these settings is the gate every command handler except commandabout
     * checks before doing anything.
     */
    public AdmProps psp;
    /**
     * Per-sender state of an unfinished dialogue, keyed by uin. While an entry exists and has not
     * expired, parse re-parses the stored command instead of the new text, so every message goes
     * to that dialogue's handler; an expired entry is removed on the sender's next message.
     */
    private HashMap<String, CommandExtend> comMap;
    // Список команд
    private HashMap<String, String> spravkaObj = new HashMap<String, String>();
    /**
     * Maps a command keyword to its Cmd; the pattern ($n number, $s text, separated by spaces)
     * sets what parseArgs returns, and the number must match a case in parseCmd.
     */
    private HashMap<String, Cmd> commands = new HashMap<String, Cmd>();
    private String mmsg;

    /**
     * Any exception here is only logged, so fields assigned after the failing step stay null and
     * later calls on them throw. The commands map is filled by init only after the parser has been
     * created with it.
     */
    public AdmCommandProc(AdmServer s) {
        try {
            parser = new CommandParser(commands);

            srv = s;
            psp = AdmProps.getInstance(srv.getName());
            up = new ConcurrentHashMap<String, String>();
            comMap = new HashMap<String, CommandExtend>();
            init();
        } catch (Exception ex) {
            Logger.getLogger(AdmCommandProc.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Two maps are filled side by side: spravkaObj holds the help lines shown by !справка, and
     * commands holds what the parser matches. A new command needs an entry in both, plus a case in
     * parseCmd with the same number.
     */
    private void init() {
        // Добавляем команды и справку
        spravkaObj.put("!справка", "справка");
        spravkaObj.put("!стат", "статистика");
        spravkaObj.put("!настройки", "настроки сервиса <id>");
        spravkaObj.put("!настроить", "настроить сервис <id> <id поля> <текст/ном/вкл откл>");
        spravkaObj.put("!стопбот", "стоп бота");
        spravkaObj.put("!ребут", "рестарт бота");
        spravkaObj.put("!рестарт", "рестарт сервиса <id>");
        spravkaObj.put("!стопвсе", "стоп чат-сервисов");
        spravkaObj.put("!стопсервис", "стоп сервис <id>");
        spravkaObj.put("!запуск", "старт сервис <id>");
        spravkaObj.put("!адм", "админы сервисов");
        spravkaObj.put("!новсервис", "новый сервис");
        spravkaObj.put("!уины", "уины <id>");
        spravkaObj.put("!удалить", "удалить сервис <id>");
        spravkaObj.put("!оботе", "версия бота");
        spravkaObj.put("!новуины", "добавить уины <id> <список uin;pass столбиком> если добавить то + в начало ");
        spravkaObj.put("!удуин", "удалить уины <id>");

        commands.put("!справка", new Cmd("!справка", "", 1));
        commands.put("!стат", new Cmd("!стат", "", 2));
        commands.put("!настройки", new Cmd("!настройки", "$n", 3));
        commands.put("!настроить", new Cmd("!настроить", "$n $n $s", 4));
        commands.put("!стопбот", new Cmd("!стопбот", "", 5));
        commands.put("!ребут", new Cmd("!ребут", "", 6));
        commands.put("!стопвсе", new Cmd("!стопвсе", "", 7));
        commands.put("!стопсервис", new Cmd("!стопсервис", "$n", 8));
        commands.put("!запуск", new Cmd("!запуск", "$n", 9));
        commands.put("!адм", new Cmd("!адм", "", 10));
        commands.put("!новсервис", new Cmd("!новсервис", "", 11));
        commands.put("!удалить", new Cmd("удалить", "$n", 12));
        commands.put("!уины", new Cmd("!уины", "$n", 13));
        commands.put("!оботе", new Cmd("!оботе", "", 14));
        commands.put("!рестарт", new Cmd("!рестарт", "$n", 15));
        commands.put("!новуины", new Cmd("!новуины", "$n $s", 16));
        commands.put("!удуин", new Cmd("!удуин", "$n", 17));
    }
    // Получение списка команд

    public HashMap<String, String> getspravkaObjects() {
        return spravkaObj;
    }

    public HashMap<String, Cmd> getCommands() {
        return commands;
    }
    // Функции для исключительно формирования процессоров

    public boolean addSpr(String name, String comment) {
        // Returns true when the name was already present, in which case the old help text is
        // replaced.
        boolean f = spravkaObj.containsKey(name);
        spravkaObj.put(name, comment);
        return f;
    }

    public boolean addCommand(String name, Cmd c) {
        // Returns true when the name was already present, in which case the old Cmd is replaced.
        boolean f = commands.containsKey(name);
        commands.put(name, c);
        return f;
    }
    // Все остальное

    public CommandParser getParser() {
        return parser;
    }

    @Override
    public AbstractServer getServer() {
        return srv;
    }

    /* 
     * сначала проверяем, есть ли у пользователя начатая диалоговая команда,
     * затем разбираем сообщение как команду
     */
    @Override
    public void parse(IcqProtocol proc, String uin, String mmsg) {
        state++;

        Log.getLogger(srv.getName()).debug("CHAT: parse " + proc.baseUin + ", " + uin + ", " + mmsg);
        String tmsg = mmsg.trim();
        if (tmsg.length() == 0) {
            Log.getLogger(srv.getName()).error("Пустое сообщение в парсере команд: " + uin + ">" + mmsg);
            return;
        }
        // Only logging depends on the leading '!' or '+'; the message is processed further either
        // way.
        if (tmsg.charAt(0) == '!' || tmsg.charAt(0) == '+') {
            Log.getLogger(srv.getName()).info("Команда от: " + uin + ">>" + tmsg);
        }

        try {
            if (tmsg.equals("")) {
                return;
            }
            int tp = 0;

            // Команда уже начата?
            if (comMap.containsKey(uin)) {
                // timeout?
                if (!comMap.get(uin).isExpire()) {
                    // For an active dialogue the stored command text, not the new message, is
                    // parsed, so the dialogue chooses the handler; tmsg and mmsg still carry the
                    // new reply into parseCmd.
                    tp = parser.parseCommand(comMap.get(uin).getCmd());
                } else {
                    // An expired dialogue is dropped and the message is read as a fresh command.
                    tp = parser.parseCommand(tmsg);
                    comMap.remove(uin);
                }
            } else {
                tp = parser.parseCommand(tmsg);
            }
            int tst;
            // Non-commands map to 0, which parseCmd handles in its default branch.
            if (tp < 0) {
                tst = 0; // не команда
            } else {
                tst = tp;
            }
            // tmsg is the trimmed text used for argument parsing; mmsg is the raw message, which
            // only the !новсервис dialogue uses.
            parseCmd(proc, uin, tmsg, mmsg, tst);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Case numbers must match the third Cmd argument in init, e.g. !стат is built with 2 and lands
     * in commandStat. An exception from parseArgs or a handler is printed here, and the sender
     * gets no reply from this method.
     */
    public void parseCmd(IcqProtocol proc, String uin, String tmsg, String mmsg, int tst) {
        try {
            switch (tst) {
                case 1:
                    commandHelp(proc, uin);
                    break;
                case 2:
                    commandStat(proc, uin);
                    break;
                case 3:
                    commandSettings(proc, uin, parser.parseArgs(tmsg));
                    break;
                case 4:
                    commandSets(proc, uin, parser.parseArgs(tmsg));
                    break;
                case 5:
                    commandStop(proc, uin);
                    break;
                case 6:
                    commandRestart(proc, uin);
                    break;
                case 7:
                    commandStopALLSrv(proc, uin);
                    break;
                case 8:
                    commandStopSrv(proc, uin, parser.parseArgs(tmsg));
                    break;
                case 9:
                    commandStartSrv(proc, uin, parser.parseArgs(tmsg));
                    break;
                case 10:
                    commandAdm(proc, uin);
                    break;
                case 11:
                    commandSrv_create(proc, uin, mmsg);
                    break;
                case 12:
                    commandSrv_del(proc, uin, parser.parseArgs(tmsg));
                    break;
                case 13:
                    commandUins(proc, uin, parser.parseArgs(tmsg));
                    break;
                case 14:
                    commandabout(proc, uin);
                    break;
                case 15:
                    commandReStartSrv(proc, uin, parser.parseArgs(tmsg));
                    break;
                case 16:
                    commandEdit_Uins(proc, uin, parser.parseArgs(tmsg));
                    break;
                case 17:
                    commanddel_Uins(proc, uin, parser.parseArgs(tmsg));
                    break;
                default:
                    // Unknown '!' text, or any text while a dialogue entry exists, is answered
                    // with an error for admins only; other senders get nothing.
                    if (tmsg.charAt(0) == '!' || comMap.containsKey(uin)) { // нет такой команды
                        if (psp.testAdmin(uin)) {
                            proc.mq.add(uin, "Неверная команда. Сообщение проигнорировано");
                        }
                        return;
                    }
                    // Plain text from a non-admin is dropped silently; an admin gets the greeting
                    // with a hint to use !справка.
                    if (!psp.testAdmin(uin)) {
                        return;
                    }
                    proc.mq.add(uin, "Добро пожаловать в eldaRel (adm srv)\nДля помощи наберите !справка");
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The bot's start time is the modification time of the file ./state in the working directory.
     * File.lastModified returns 0 when the file is missing, so the start date then shows the epoch
     * and the uptime equals the current time in milliseconds.
     */
    private long getTimeStart() {
        long t = 0;
        try {
            File f = new File("./state");
            t = f.lastModified();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return t;
    }

    private long getUpTime() {
        // Reads the file again on every call, so touching ./state resets the reported uptime.
        return System.currentTimeMillis() - getTimeStart();
    }

    /**
     * Splits long text into several queued messages: characters up to and including index 1000
     * form the first message, then each further 1000 characters up to index 6000, and the rest
     * goes in the last one. For 2500 characters that gives messages of 1001, 1000 and 499
     * characters; text past index 6000 is not split again.
     */
    public void cutsend(IcqProtocol proc, String uin, String s) {
        char[] c = s.toCharArray();
        s = "";
        for (int i = 0; i < c.length; i++) {
            if (i == 1000 || i == 2000 || i == 3000 || i == 4000 || i == 5000 || i == 6000) {
                proc.mq.add(uin, s + c[i]);
                s = "";
            } else {
                s = s + c[i];
            }
        }
        proc.mq.add(uin, s);
    }

    /**
     * Takes a 1-based service id and a block of uin;pass lines, one pair per line.
     */
    public void commandEdit_Uins(IcqProtocol proc, String uin, Vector v) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            int in = (Integer) v.get(0);
            String ms = (String) v.get(1);

            // Ids outside 1..srv.servicesCount are refused; id 3 reads its name from
            // srv.serviceName2.
            if (in > MainProps.getIntProperty("srv.servicesCount") || in <= 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса под номером " + in);
                return;
            }
            String ns = MainProps.getStringProperty("srv.serviceName" + (in - 1));

            // The text must contain at least one ';', otherwise the usage help is sent and nothing
            // changes.
            if (ms.equals("") || ms.indexOf(";") < 0 
            || ms.indexOf("+") >= 0 && ms.indexOf(";") < 0) {
                proc.mq.add(uin, "Некорректный список uin;pass!" +
                        "\nФормат если обновить уины:\nuin;pass\nuin;pass\nuin;pass\n" +
                        "\nФормат если добавить уины:\n+\nuin;pass\nuin;pass\nuin;pass");
                return;
            }
            String uins = "";
            String pass = "";
            int ii = 1;

             String[] baztext = ms.split("\n");
             String[] up = baztext[0].split(";");
             
            // Without '+' on the first line the list replaces the stored one: all uins are deleted
            // first and reading starts with the first line. With '+' that line is a marker and is
            // skipped, and the pairs are appended; for "+\n111;aa\n222;bb" existing uins stay and
            // 111/aa and 222/bb are added.
            if (baztext[0].indexOf("+") < 0) {
                Manager.getInstance().getService(ns).getProps().delAllUin();
                ii = 0;
            }

            // A line without ';' makes up[1] throw; the catch reports the error, while pairs from
            // earlier lines are already added and, in replace mode, the old list is already gone.
            for (int i = ii; i < baztext.length; i++) {
                up = baztext[i].split(";");
                uins = up[0];
                // Stripping \r keeps passwords free of carriage returns when lines end with \r\n.
                pass = up[1].replace("\n", "");
                pass = pass.replace("\r", "");
                Manager.getInstance().getService(ns).getProps().addUin(uins, pass);
            }
            proc.mq.add(uin, "Данные успешно сохранены!");

        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void commandabout(IcqProtocol proc, String uin) {
        try {
            // Sent without the admin check; includes the ICQ library version reported by
            // OscarInterface.
            proc.mq.add(uin, "EldaRel (© mod by ModAuthor and CoAuthor)\n"
                    + "\n(с) BotAuthor, 2006-2010"
                    + "\nicq lib: " + OscarInterface.getVersion()
                    + "\n"
                    + "О проекта: www.project.example"
                    + "\nО моде: www.mod.example");

        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }

    }

    /*
     * Типы UserPreference:
     * 1 - логический
     * 3 - числовой
     * 4 - подзаголовок
     * остальные - строковые
     */
    private String prefTotxt(UserPreference[] p) {
        // Each line shows the array index that !настроить takes as the field id. Type-4
        // subheadings print without an index but still use one, so after a heading at 0 the first
        // field shows as 1. Booleans print as Вкл/Откл, other values via their string form.
        String s = "";
        for (int i = 0; i < p.length; i++) {
            if (p[i].getType() == 4) {
                s = s + "" + p[i].getDisplayedKey() + "\n";
            } else if (p[i].getType() == 1) {
                s = s + i + " | " + p[i].getDisplayedKey() + " | " + ((Boolean) p[i].getValue() ? "Вкл" : "Откл") + "\n";
            } else {
                s = s + i + " | " + p[i].getDisplayedKey() + " | " + p[i].getValue() + "\n";
            }
        }
        return s;
    }

    /**
     * Stores text t according to the field type: "вкл"/"откл" for booleans, an integer for numeric
     * fields, the raw text otherwise. Each stored change updates p[id], sets the service property
     * under p[id].getKey() and saves the props. An id outside the array throws
     * ArrayIndexOutOfBoundsException, which commandSets reports.
     */
    public void save_props(IcqProtocol proc, String uin, String ns, UserPreference[] p, int id, String t) {
        // For a non-boolean field "вкл"/"откл" falls through: a numeric field then fails to parse
        // and gets the error, any other field stores it as text.
        if (t.equals("вкл") || t.equals("откл")) {
            if (p[id].getType() == 1) {
                boolean b = t.equals("вкл");
                p[id].setValue(b);
                Manager.getInstance().getService(ns).getProps().setBooleanProperty(p[id].getKey(), b);
                Manager.getInstance().getService(ns).getProps().save();
                proc.mq.add(uin, "Данные поля:\n[ " + p[id].getDisplayedKey() + " ] " + t + "\nуспешно сохранены!");
                return;
            }
        } else if (p[id].getType() == 1) {
            proc.mq.add(uin, "Ошибка!\nДля этого поля в настройках значения только \"вкл\" или \"откл\"");
            return;
        }

        // "15" on a type-3 field is stored with setIntProperty, "abc" on it is refused; a number
        // sent for a string field falls through and is stored as text.
        try {
            int c = Integer.parseInt(t);
            if (p[id].getType() == 3) {
                p[id].setValue(c);
                Manager.getInstance().getService(ns).getProps().setIntProperty(p[id].getKey(), c);
                Manager.getInstance().getService(ns).getProps().save();
                proc.mq.add(uin, "Данные поля:\n[ " + p[id].getDisplayedKey() + " ] " + c + "\nуспешно сохранены!");
                return;
            }
        } catch (Exception ex) {
            if (p[id].getType() == 3) {
                proc.mq.add(uin, "Ошибка!\nДля этого поля в настройках значения только цифрового формата.");
                return;
            }
        }
        // Subheadings (type 4) store nothing, though the reply still says the data was saved.
        if (p[id].getType() != 4) {
            p[id].setValue(t);
            Manager.getInstance().getService(ns).getProps().setStringProperty(p[id].getKey(), t);
            Manager.getInstance().getService(ns).getProps().save();
            proc.mq.add(uin, "Данные поля:\n[ " + p[id].getDisplayedKey() + " ] " + t + "\nуспешно сохранены!");
        } else {
            proc.mq.add(uin, "Данные сохранены!");
        }
    }

    /**
     * Creates the directory and log settings, registers the service with Manager and in MainProps,
     * copies text files, then saves both configurations. No admin check here; commandSrv_create
     * does it before calling. If a step throws, the error is sent and the steps already run are
     * not undone here.
     */
    public void Srv_create(IcqProtocol proc, String uin, String ns, String type) {
        try {
            MainProps.AddDirectory(ns);
            MainProps.AddLogProperties(ns);

            Manager.getInstance().addService(ns, type);
            Manager.getInstance().getService(ns).getProps().AddXmlConfig(ns);
            MainProps.addService(ns, type);
            MainProps.CopyingTxt(ns);

            MainProps.save();
            Manager.getInstance().getService(ns).getProps().save();

            proc.mq.add(uin, "Сервис " + ns + " успешно создан!");
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    /**
     * Removes the service from Manager first, then from MainProps, and saves MainProps.
     */
    public void Srv_del(IcqProtocol proc, String uin, String ns) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            Manager.getInstance().delService(ns);
            MainProps.delService(ns);

            MainProps.save();

            proc.mq.add(uin, "Сервис " + ns + " удален!");
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void delAllUin(String ns) {
        // Deletes from the last index down, so each delUin call targets an index that still exists
        // whatever happens to the entries after it.
        for (int i = Manager.getInstance().getService(ns).getProps().uinCount() - 1; i >= 0; i--) {
            Manager.getInstance().getService(ns).getProps().delUin(i);
        }
    }

    public void commandHelp(IcqProtocol proc, String uin) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            String text = "Команды сервиса\n";
            // Простой перебор существующих команд

            Set<String> au = getspravkaObjects().keySet();
            // spravkaObj is a HashMap, so help lines come out in hash order, not in the order used
            // in init.
            Map m = getspravkaObjects();

            for (String ss2 : au) {
                text = text + ss2 + " - " + m.get(ss2) + "\n";
            }
            // cutsend splits the text when it exceeds 1000 characters.
            cutsend(proc, uin, text);
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void commandStat(IcqProtocol proc, String uin) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            // This local counter shadows the srv field, so inside this method srv is the number of
            // running services, not the server.
            int srv = 0;
            int num = 0;
            for (String n : Manager.getInstance().getServiceNames()) {
                if (Manager.getInstance().getService(n).isRun) {
                    srv++;
                }
            }
            String text = "";
            String nn = "";
            Date date = new Date(getTimeStart());
            Date tdate = new Date(System.currentTimeMillis() - getTimeStart());
            // Date's deprecated getters return local-time fields; the month is 0-based and the
            // year counts from 1900, hence the +1 and +1900.
            String startDate = date.getDate() + "-" + (1 + date.getMonth()) + "-" + (1900 + date.getYear()) + "г. | " + date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds();
            // Whole days come from uptime in milliseconds divided by 86,400,000. For example,
            // 90,000,000 ms gives 1 day. The rest is taken from the duration itself, not from
            // local-time fields, which would shift the hours by the zone offset.
            String sDate = "" + (getUpTime() / (24 * 60 * 60 * 1000)) + " дн. " + (tdate.getTime() / (60 * 60 * 1000) % 24) + ":" + (tdate.getTime() / (60 * 1000) % 60) + ":" + (tdate.getTime() / 1000 % 60);
            text = text + "Дата запуска бота: " + startDate + "\n";
            text = text + "Время работы бота: " + sDate + "\n";
            text = text + "Всего сервисов: " + Manager.getInstance().getServiceCount() + "\n";
            text = text + "Запущеных сервисов: " + srv + "\n";
            text = text + "------------\n";

            // Rows are numbered from 1 and read names from srv.serviceName0 to
            // srv.serviceName<getServiceCount()-1>, matching the ids the other commands accept.
            for (int i = 0; i < Manager.getInstance().getServiceCount(); i++) {
                nn = MainProps.getStringProperty("srv.serviceName" + i);
                num++;
                text = text + num + "| " + nn;
                if (Manager.getInstance().getService(nn).isRun) {
                    text = text + " | запущен";
                } else {
                    text = text + " | незапущен";
                }
                // <adm> marks services whose instance is an AdmServer.
                if (Manager.getInstance().getService(nn) instanceof AdmServer) {
                    text = text + " <adm>\n";
                } else {
                    text = text + "\n";
                }
            }
            proc.mq.add(uin, text);

        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void commandStop(IcqProtocol proc, String uin) {

        if (!psp.testAdmin(uin)) {
            return;
        }
        try {

            // Exits the whole bot, this admin service included, so success sends no reply.
            Manager.getInstance().exit();
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void commandRestart(IcqProtocol proc, String uin) {

        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            // Restarts the whole bot; only errors are reported back.
            Manager.restart();
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void commandStopALLSrv(IcqProtocol proc, String uin) {
        if (!psp.testAdmin(uin)) {
            return;
        }

        try {
            for (String n : Manager.getInstance().getServiceNames()) {
                // Only the admin service that runs this command is skipped.
                if (!n.equals(srv.getName())) {
                    Manager.getInstance().stop(n);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void commandStopSrv(IcqProtocol proc, String uin, Vector v) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            // The user gives a 1-based id, which becomes the 0-based srv.serviceName index. Error
            // messages report the id as typed.
            int i = ((Integer) v.get(0)) - 1;
            if (i >= MainProps.getIntProperty("srv.servicesCount") || i < 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса под номером " + (i + 1));
                return;
            }

            String ns = "";
            ns = MainProps.getStringProperty("srv.serviceName" + i);
            // Admin services are refused, so the service handling these commands cannot stop
            // itself this way.
            if (Manager.getInstance().getService(ns) instanceof AdmServer) {
                proc.mq.add(uin, "Admin сервис нельзя выключить");
                return;
            }
            // Stops only a running service; a stopped one gets an error reply instead.
            if (Manager.getInstance().getService(MainProps.getStringProperty("srv.serviceName" + i)).isRun) {

                Manager.getInstance().stop(MainProps.getStringProperty("srv.serviceName" + i));

            } else {
                proc.mq.add(uin, "Ошибка! Сервис " + MainProps.getStringProperty("srv.serviceName" + i) + " уже отключен." + i);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
            return;
        }
    }

    public void commandStartSrv(IcqProtocol proc, String uin, Vector v) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {

            // Same 1-based to 0-based conversion as !стопсервис; starting an already running
            // service is refused.
            int i = ((Integer) v.get(0)) - 1;
            if (i >= MainProps.getIntProperty("srv.servicesCount") || i < 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса под номером " + (i + 1));
                return;
            }
            if (!Manager.getInstance().getService(MainProps.getStringProperty("srv.serviceName" + i)).isRun) {
                Manager.getInstance().start(MainProps.getStringProperty("srv.serviceName" + i));
            } else {
                proc.mq.add(uin, "Ошибка! Сервис " + MainProps.getStringProperty("srv.serviceName" + i) + " уже запущен.");
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
            return;
        }
    }

    public void commandReStartSrv(IcqProtocol proc, String uin, Vector v) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            int i = ((Integer) v.get(0)) - 1;
            if (i >= MainProps.getIntProperty("srv.servicesCount") || i < 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса под номером " + (i + 1));
                return;
            }
            // Unlike start and stop, no running check and no AdmServer check are made before the
            // restart.
            Manager.getInstance().restartService(MainProps.getStringProperty("srv.serviceName" + i));

        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void commandSettings(IcqProtocol proc, String uin, Vector v) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            int i = (Integer) v.get(0);
            // Id 0 gets its own message; the range check then refuses ids above srv.servicesCount.
            if (i == 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса " + i);
                return;
            } else if (i > MainProps.getIntProperty("srv.servicesCount") || i < 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса под номером " + i);
                return;
            }
            String text = "Сервис " + MainProps.getStringProperty("srv.serviceName" + (i - 1)) + " ( " + i + " )\n";
            // The listing is sent in pieces via cutsend; the indices shown are those !настроить
            // expects.
            text = text + prefTotxt(Manager.getInstance().getService(MainProps.getStringProperty("srv.serviceName" + (i - 1))).getProps().getUserPreference());
            cutsend(proc, uin, text);
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void commandSets(IcqProtocol proc, String uin, Vector v) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            // Arguments follow the pattern "$n $n $s": 1-based service id, field index from the
            // !настройки list, and the new value text. For example "!настроить 3 5 вкл" switches
            // on field 5 of the service in srv.serviceName2 if that field is boolean.
            int i = (Integer) v.get(0);
            int id = (Integer) v.get(1);
            String s = (String) v.get(2);
            if (i == 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса под номером " + i);
                return;
            } else if (i > MainProps.getIntProperty("srv.servicesCount") || i < 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса под номером " + i);
                return;
            }
            String ns = MainProps.getStringProperty("srv.serviceName" + (i - 1));
            UserPreference[] p = Manager.getInstance().getService(ns).getProps().getUserPreference();
            save_props(proc, uin, ns, p, id, s);
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void commandAdm(IcqProtocol proc, String uin) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            String text = "Список админов на сервисах:\n";
            String ns = "";
            for (int i = 0; i < Manager.getInstance().getServiceCount(); i++) {
                ns = MainProps.getStringProperty("srv.serviceName" + i);
                text = text + (i + 1) + ") " + ns;
                if (Manager.getInstance().getService(ns) instanceof AdmServer) {
                    text = text + " <adm>\n";
                } else {
                    text = text + "\n";
                }
                // Each service's bot.adminUIN value is printed as stored.
                text = text + Manager.getInstance().getService(ns).getProps().getStringProperty("bot.adminUIN");
                text = text + "\n------------\n";
            }
            proc.mq.add(uin, text);
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    /**
     * Runs the three-step new-service dialogue; the step number is kept as text in the message
     * field of the sender's CommandExtend. Step 0 asks for a name, step 1 takes the name, step 2
     * takes the type and creates the service. Example: "!новсервис", then "test", then "1" creates
     * service test of type chat.
     */
    public void commandSrv_create(IcqProtocol proc, String uin, String mmsg) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            int step = 0;
            String cmd = "";
            Vector v = new Vector();
            if (comMap.containsKey(uin)) {
                step = Integer.parseInt(comMap.get(uin).getMsg());
                cmd = comMap.get(uin).getCmd();
                v = comMap.get(uin).getData();
            }
            switch (step) {
                case 0:
                   proc.mq.add(uin, "Напишите название сервиса");
                 // The stored command is the original !новсервис text, so parse keeps routing the
                 // sender's next messages here, even ones that look like other commands, until the
                 // entry expires or is removed.
                 comMap.put(uin, new CommandExtend(uin, mmsg, "1", v, 60000));
                    break;
                case 1:
                    // The name is the raw untrimmed message, so surrounding spaces become part of
                    // it and of the duplicate check. A taken name keeps the dialogue at step 1.
                    if (Manager.getInstance().getServiceNames().contains(mmsg)) {
                        proc.mq.add(uin, "Сервис с таким именем уже существует!\nПопробуйте другое название");
                        comMap.put(uin, new CommandExtend(uin, cmd, "1", v, 60000));
                        break;
                    }
                    // The chosen name goes to index 0 of the data vector carried into step 2.
                    v.add(0,mmsg);
                    proc.mq.add(uin, "Выберете тип  для сервиса " + mmsg + "\n1|chat\n" +
                            "Напиши цифру");
                    comMap.put(uin, new CommandExtend(uin, cmd, "2", v, 60000));
                    break;
                case 2:
                    int i = 0;
                    try{
                        i =  Integer.parseInt(mmsg);
                    }catch(NumberFormatException e){
                        proc.mq.add(uin, " *NO* не так.\n Выберите тип сервиса и напишите цифрой;-)" );
                        comMap.put(uin, new CommandExtend(uin, cmd, "2", v, 60000));
                        break;
                    }
                    // Only 1 is accepted; any other number keeps the dialogue at step 2.
                    if(i != 1){
                        proc.mq.add(uin, " *NO* не так.\n Цифра должна быть 1 " );
                        comMap.put(uin, new CommandExtend(uin, cmd, "2", v, 60000));
                        break;
                    }
                    // A reply of "1" becomes the type string "chat".
                    mmsg = mmsg.replace("1", "chat");
                    String ns = (String)v.get(0);
                    String type = mmsg;
                    
                    Srv_create(proc, uin, ns, type);
                    // Srv_create catches its own errors, so the dialogue ends here even when
                    // creation fails.
                    comMap.remove(uin);
                    
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void commandSrv_del(IcqProtocol proc, String uin, Vector v) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            int i = (Integer) v.get(0);
            if (i == 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса под номером " + i);
                return;
            } else if (i == 2) {
                proc.mq.add(uin, "Ошибка! adm");
                return;
            } else if (i > MainProps.getIntProperty("srv.servicesCount") || i < 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса под номером " + i);
                return;
            }
            String ns = MainProps.getStringProperty("srv.serviceName" + (i - 1));
            // Srv_del repeats the admin check before deleting.
            Srv_del(proc, uin, ns);
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void commandUins(IcqProtocol proc, String uin, Vector v) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            int i = (Integer) v.get(0);
            if (i == 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса под номером " + i);
                return;
            } else if (i > MainProps.getIntProperty("srv.servicesCount") || i < 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса под номером " + i);
                return;
            }
            String ns = MainProps.getStringProperty("srv.serviceName" + (i - 1));
            String text = "Список UIN сервиса " + ns + "\n";
            for (int ii = 0; ii < Manager.getInstance().getService(ns).getProps().uinCount(); ii++) {
                // Pairs print as uin;pass, the same line format !новуины accepts, so the list can
                // be edited and sent back.
                text = text + Manager.getInstance().getService(ns).getProps().getUin(ii) + ";" + Manager.getInstance().getService(ns).getProps().getPass(ii) + "\n";
            }
            proc.mq.add(uin, text);
        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }

    public void commanddel_Uins(IcqProtocol proc, String uin, Vector v) {
        if (!psp.testAdmin(uin)) {
            return;
        }
        try {
            int in = (Integer) v.get(0);

            // As in !новуины, an id of 0 is refused. All uins of the service are deleted with no
            // confirmation step.
            if (in > MainProps.getIntProperty("srv.servicesCount") || in <= 0) {
                proc.mq.add(uin, "Ошибка! Нет сервиса под номером " + in);
                return;
            }
            String ns = MainProps.getStringProperty("srv.serviceName" + (in - 1));

            Manager.getInstance().getService(ns).getProps().delAllUin();
            proc.mq.add(uin, "Данные успешно сохранены!");

        } catch (Exception ex) {
            ex.printStackTrace();
            proc.mq.add(uin, "Ошибка " + ex.getMessage());
        }
    }
}
