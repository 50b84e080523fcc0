/*
 * A TimerTask that holds an interval value and passes each run() call to the subclass's taskRun();
 * run() itself never reads the interval.
 */
package com.server;

import java.util.TimerTask;

/**
 * @Description 定时任务基类，保存执行间隔，run() 时调用子类的 taskRun()
 */
public abstract class BaseTimerTask extends TimerTask {

	private long interval;

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	@Override
	public void run() {
		taskRun();
	}

	/**
	 * 任务的具体内容，由子类实现
	 */
	public abstract void taskRun();
}
