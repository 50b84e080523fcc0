/*
 * Entry point that starts every scheduled task through TaskManager.
 */
package com.server;

/**
 * @Description 银行服务
 */
public class BankServer {

	public static void main(String[] args) {
		TaskManager.start();
	}
	
}
