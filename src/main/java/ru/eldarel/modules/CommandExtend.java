/*
 * Holds a user's pending command, its message and data vector, with a deadline set at creation;
 * isExpire reports whether the current time has passed it.
 */
package ru.eldarel.modules;

import java.util.Vector;

public class CommandExtend {
	private String uin;
	private String cmd;
	private String msg;
	private Vector data;
	private long vremia;
	
	public CommandExtend(String _uin, String _cmd, String _msg, Vector _data, long expire) {
		uin = _uin;
		cmd = _cmd;
		msg = _msg;
		data = _data;
		// expire is milliseconds from now, so 60000 means one minute.
		vremia = System.currentTimeMillis() + expire;
	}
	
	public String getMsg() {
		return msg;
	}
	public String getUin() {
		return uin;
	}
	public String getCmd() {
		return cmd;
	}
	public Vector getData() {
		return data;
	}
	
	public boolean isExpire() {
		// Strictly greater, so expire 0 stays unexpired until the clock advances.
		return System.currentTimeMillis() > vremia;
	}
}
