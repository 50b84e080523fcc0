/*
 * Keeps a synchronized list of timer tasks. On start it adds the socket-listener task and gives
 * each listed task its own Timer, running it immediately and then repeating at that task's
 * interval.
 */
package com.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class TaskManager {

	private static List<BaseTimerTask> taskList = Collections.synchronizedList(new ArrayList<BaseTimerTask>());

	/**
	 * 添加服务
	 * 
	 * @param service
	 */
	public static void add(BaseTimerTask service) {
		taskList.add(service);
	}

	/**
	 * 服务启动， 每一个任务的启动是独立的 一个任务出错并不会影响其他任务的执行，任务间无关联。
	 */
	public static void start() {

		// socket 监听任务
		add(new GetJySendXmlTask(1000));

		for (int i = 0; i < taskList.size(); i++) {
			Timer timer = new Timer();
			BaseTimerTask btt = taskList.get(i);

			timer.schedule(btt, 0, btt.getInterval());
		}

	}
}
