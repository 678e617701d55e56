/*
 * Process-wide uncaught-exception handler that turns a crash into a record, has a worker thread
 * upload or store it, and then passes control on. uncaughtException calls a(int, String, String),
 * which starts an e thread and spins on the volatile flag e until a report attempt ends, so the
 * crashing thread waits for it. The crash then goes to a_4.bugoutUncaughtException when a_4 is
 * set, and otherwise to the default handler captured at construction. An uncaught exception
 * arriving after e is set kills the process instead.
 */
package com.testin.agent.a;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.BugoutUncaughtExceptionHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class d implements Thread.UncaughtExceptionHandler {
	Context d_2;
	/**
	 * Set true when a report attempt ends, on every branch of a(record) and e.run. It is volatile
	 * because the waiting thread reads it.
	 */
	volatile boolean e = false;
	/**
	 * When true, b(...) does nothing; nothing in this class sets it.
	 */
	boolean f = false;
	public static BugoutUncaughtExceptionHandler a_4;
	private static d b;

	/**
	 * The default handler at construction time; crashes are forwarded to it when a_4 is null.
	 */
	private Thread.UncaughtExceptionHandler c_3;

	private d(Context context) {
		this.d_2 = context;
		c_3 = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Creates one shared instance on first use; later calls return it and ignore their context.
	 */
	public static d a(Context context) {
		if (b == null) {
			b = new d(context);
		}
		return b;
	}

	@SuppressWarnings("incomplete-switch")
	void a(com.testin.agent.b.a record) {
		com.testin.agent.c.m payload = new com.testin.agent.c.m();
		com.testin.agent.b.c lc = new com.testin.agent.b.c(d_2);
		com.testin.agent.c.m lastpayload = lc.b();
		if (com.testin.agent.e.c.a(d_2) == true) {
			if(com.testin.agent.e.g.h() || !h.a.isReportOnlyWifi()){
				// Type 10 fills payload with "submit" and type 11 with "exception"; any other
				// value sends it unfilled.
				switch (Integer.valueOf(record.c())) {
				// 请求上报crash报文
				case 10: {
					payload.a("submit");
					payload.b(com.testin.agent.e.a.a(record));
				}
					break;
				// 请求上报exception报文
				case 11: {
					payload.a("exception");
					payload.b(com.testin.agent.e.a.b(record));
				}
					break;
				}
	
				JSONArray array = new JSONArray();
				// The new record goes first, followed by lc.b()'s payload when there is one, so
				// both travel in one request.
				array.put(payload.a());
				if (lastpayload != null) {
					array.put(lastpayload.a());
				}
	
				try {
					com.testin.agent.e.g.a((Long) null);
					int timeout = com.testin.agent.e.d.f(d_2);
					String result = k.a(com.testin.agent.e.c.a("/cpi/crash"),
							array.toString(), "submore", timeout);
					// An empty reply is handled like a failure.
					if (TextUtils.isEmpty(result)) {
						com.testin.agent.e.a.a(d_2, record);
					} else {
						JSONObject object = new JSONObject(result);
						// An "en" of 0 means success; any other code, like an empty reply or an
						// exception, passes record to e.a.a(d_2, record).
						switch (object.getInt("en")) {
						case 0:
							// success
							if (lastpayload != null) {
								lc.a(-1);
							}
							break;
						default:
							// failed
							com.testin.agent.e.a.a(d_2, record);
							if (lastpayload != null) {
								lc.b(-1);
							}
							break;
						}
					}
				} catch (Exception ex) {
					com.testin.agent.e.a.a(d_2, record);
					a(ex);
				} finally {
					// Runs on every outcome, so a(int, ...) stops waiting.
					e = true;
				}
			}else{
				com.testin.agent.e.a.a(d_2, record);
				e = true;
			}
		} else {
			com.testin.agent.e.a.a(d_2, record);
			e = true;
		}
	}

	/**
	 * Sends a description of ex tagged "sdkcatch" with a 30-second timeout; any Exception this
	 * raises is swallowed.
	 */
	public static void a(Exception ex) {
		try {
			if(com.testin.agent.e.g.h() || !h.a.isReportOnlyWifi()){
				JSONObject object = new JSONObject();
				object.put("et", com.testin.agent.e.g.a(ex));
				String content = object.toString();
				if (com.testin.agent.e.c.a(h.b)) {
					k.a(com.testin.agent.e.c.a("/cpi/crash"),
							content, "sdkcatch", 30 * 1000);
				}
			}
		} catch (Exception e) {
		}
	}

	public void a(int type, String title, String content) {
		if (d_2 == null) {
			a(new Exception("mContext is null"));
			return;
		}
		com.testin.agent.e.g.a((Long) null);
		Thread thread = new e(this, type, title, content);
		thread.start();

		// Blocks the caller, polling every 1 ms, until the worker thread has set e.
		while (!e) {
			try {
				Thread.sleep(1);
			} catch (Exception ex) {
				a(ex);
			}
		}
	}

	/**
	 * Works like a(int, ...) but starts an f thread and returns at once; it is skipped when f is
	 * true.
	 */
	public void b(int type, String title, String content) {
		if (d_2 == null || f) {
			return;
		}
		com.testin.agent.e.g.a((Long) null);
		Thread thread = new f(this, type, title, content);
		thread.start();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// e already true means an earlier report finished, so this later crash ends the process
		// directly.
		if (e) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			a(0, // 0 crash
					com.testin.agent.e.g.a(ex), "");
		}
		if (a_4 != null) {
			try {
				// Waits 2 s before handing over to a_4.
				Thread.sleep(2000);
			} catch (Exception e2) {
				a(e2);
			}
			a_4.bugoutUncaughtException();
		} else if (c_3 != null) {
			c_3.uncaughtException(thread, ex);
		}
	}
}
