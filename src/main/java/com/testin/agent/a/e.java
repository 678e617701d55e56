package com.testin.agent.a;

class e extends Thread {
	final d d_2;
	final int a_4;
	final String b;
	final String c;

	e(d owner, int type,
			String message, String extra) {
		super();
		this.d_2 = owner;
		this.a_4 = type;
		this.b = message;
		this.c = extra;
	}

	@Override
	public void run() {
		boolean built = false;
		com.testin.agent.b.a record;
		try {
			record = com.testin.agent.e.a.a(d_2.d_2, this.a_4, 10, "",
					this.b, this.c);
			built = true;
		} finally {
			if (!built) {
				d_2.e = true;
			}
		}
		// Mode 0 uploads and mode 1 only saves. Any other value sets d.e, so a caller
		// waiting in d.a(int, ...) stops waiting.
		switch (com.testin.agent.e.d.b(d_2.d_2)) {
		case 0:
			d_2.a(record);
			break;
		// 保存到本地
		case 1:
			try {
				com.testin.agent.e.a.a(d_2.d_2, record);
			} catch (Exception ex) {
				d.a(ex);
			} finally {
				d_2.e = true;
			}
			break;
		default:
			d_2.e = true;
			break;
		}
		super.run();
	}
}
