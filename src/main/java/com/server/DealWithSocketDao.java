/*
 * Runs a blocking TCP server that serves one connection at a time. The constructor binds the port
 * and loops on accept. For each connection, getMsg reads one XML message up to its closing </szlr>
 * tag, hander parses it with dom4j and builds a fixed reply for the transaction code, and getMsg
 * writes that reply back and closes the connection. Any exception ends the loop and the finally
 * block closes the server socket; IOExceptions are printed rather than rethrown.
 */
package com.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/** 
 * <p>Description 处理socket接收和发送任务
 */
public class DealWithSocketDao extends ServerSocket {
	/**
	 * Never returns normally: the accept loop keeps the caller's thread until an exception ends
	 * it.
	 */
	public DealWithSocketDao(int port) throws Exception {
		super(port);
		try {
			System.out.println("......................." + port);
			while (true) {
				Socket socket = accept();	
				getMsg(socket);		
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
	}
	
	public void getMsg(Socket client) throws Exception {
		InputStream ins = null;
		String resultStr = null;
		String tempStr = null;
		try {
			ins = client.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(ins));
			// Reading stops at end of stream or as soon as the text read so far ends with </szlr>,
			// so a reply can be sent without waiting for the client to close its side.
			int read_rst = br.read();
			StringBuffer buffer = new StringBuffer();
			// 逐字符读取，直到报文结束标签 </szlr>
			while(-1 != read_rst){
				char ch = (char)read_rst;
				buffer.append(ch);
				tempStr = buffer.toString();
				if(!tempStr.endsWith("</szlr>")){
					read_rst = br.read();
				}else{
					break;
				}
			}
			resultStr = buffer.toString();
			String msg = hander(resultStr);
			PrintWriter pout = new PrintWriter(client.getOutputStream(), true);
			pout.print(msg);
			// print does not trigger the PrintWriter's autoflush, which only acts on println,
			// printf and format, so this flush is what sends the reply.
			pout.flush();
			client.close();
			br.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Echoes everything before the first <output> and appends a fixed success output. For example,
	 * trxcode 10001 gets an <accno> holding the current epoch milliseconds. An unlisted trxcode
	 * returns an empty string. Text with no <output>, or a document with no <input>, throws and
	 * returns the invalid-message text.
	 */
	public String hander(String xml) {
		System.out.println("==========================================================");
		System.out.println("收到交易系统传来的xml：");
		System.out.println(" ");
		System.out.println(xml);
		System.out.println(" ");
		System.out.println("==========================================================");
		String result = "";
		try {
			SAXReader reader = new SAXReader();
			// These three settings stop the parser from loading external entities and external
			// DTDs.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = reader.read(new StringReader(xml));
			Element root = doc.getRootElement();
			String trxcode = root.element("input").elementText("trxcode");
			String organ = root.element("input").elementText("orgno");
			if("10001".equals(trxcode)){
				result = xml.substring(0,xml.indexOf("<output>")) + "<output><status>00</status><retcode>0000</retcode><retmsg>成功</retmsg><accno>" + getChildNo(organ) + "</accno><commseq>Dk1234567</commseq></output></szlr>";
			}else if("10003".equals(trxcode)){
				// Like 10001 but with a fixed amount instead of an account number; 10004 to 10007
				// below all get the same reply.
				result = xml.substring(0,xml.indexOf("<output>"))+"<output><status>00</status><retcode>0000</retcode><amount>11111</amount><retmsg>成功</retmsg><commseq>Dk1234567</commseq></output></szlr>";
			}else if("10004".equals(trxcode)){
				result = xml.substring(0,xml.indexOf("<output>"))+"<output><status>00</status><retcode>0000</retcode><retmsg>成功</retmsg><commseq>Dk1234567</commseq></output></szlr>";
			}else if("10005".equals(trxcode)){
				result = xml.substring(0,xml.indexOf("<output>"))+"<output><status>00</status><retcode>0000</retcode><retmsg>成功</retmsg><commseq>Dk1234567</commseq></output></szlr>";
			}else if("10006".equals(trxcode)){
				result = xml.substring(0,xml.indexOf("<output>"))+"<output><status>00</status><retcode>0000</retcode><retmsg>成功</retmsg><commseq>Dk1234567</commseq></output></szlr>";
			}else if("10007".equals(trxcode)){
				result = xml.substring(0,xml.indexOf("<output>"))+"<output><status>00</status><retcode>0000</retcode><retmsg>成功</retmsg><commseq>Dk1234567</commseq></output></szlr>";
			}
			System.out.println("**********************************************************");
			System.out.println("回执交易系统的xml：");
			System.out.println(result);
			System.out.println("**********************************************************");
		} catch (Exception ex) {
			result = "报文不合法！！！";
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Ignores organ; calls in the same millisecond return the same number.
	 */
	public String getChildNo(String organ) throws Exception {
		return String.valueOf(new Date().getTime());
	} 
}
