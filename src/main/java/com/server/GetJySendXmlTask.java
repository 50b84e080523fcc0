/*
 * Timer task whose run starts the listener on port 7359 and blocks while it accepts; startup
 * failures are only printed.
 */
package com.server;

public class GetJySendXmlTask extends BaseTimerTask {
	public GetJySendXmlTask(long interval) {
		setInterval(interval);
	}

	@Override
	public void taskRun() {
		try {
			System.out.println("启动服务监控socket.......7359");
			new DealWithSocketDao(7359);
		} catch (Exception e) {
			System.out.println("启动socket失败.......");
			e.printStackTrace();
		}
	}

}
