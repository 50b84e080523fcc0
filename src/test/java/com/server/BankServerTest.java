package com.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.Charset;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * @Description 以交易系统的身份，通过 127.0.0.1:7359 测试银行服务的各个交易
 */
public class BankServerTest {

	private static final Charset CS = Charset.defaultCharset();

	@BeforeClass
	public static void startServer() {
		BankServer.main(new String[0]);
	}

	/**
	 * 组装交易报文
	 */
	private static String request(String trxcode) {
		return "<szlr><input><bankid>01</bankid><trxcode>" + trxcode + "</trxcode><orgno>0001</orgno></input><output></output></szlr>";
	}

	/**
	 * 发送报文并读取回执直到连接关闭；服务开始监听前连接被拒绝，此时重试
	 */
	private static String send(String xml) throws Exception {
		return send(xml, 50);
	}

	private static String send(String xml, int retries) throws Exception {
		// Only a refused connection is retried, after a 100 ms pause; with the default 50 retries
		// that is up to 51 attempts, about five seconds, before the exception is rethrown.
		for (int i = 0;; i++) {
			try (Socket socket = new Socket("127.0.0.1", 7359)) {
				socket.getOutputStream().write(xml.getBytes(CS));
				socket.getOutputStream().flush();
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				// The reply is complete only when read returns -1, so the server must close the
				// socket after answering.
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				return new String(out.toByteArray(), CS);
			} catch (ConnectException e) {
				if (i >= retries) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private static void assertSuccess(String reply) {
		assertTrue(reply, reply.contains("<status>00</status><retcode>0000</retcode>"));
	}

	@Test
	public void openAccountReturnsAccno() throws Exception {
		String xml = request("10001");
		String reply = send(xml);
		// The reply must repeat the request exactly up to and including the opening output tag.
		assertTrue(reply, reply.startsWith(xml.substring(0, xml.indexOf("<output>")) + "<output>"));
		assertSuccess(reply);
		assertTrue(reply, reply.matches(".*<accno>\\d+</accno>.*"));
	}

	@Test
	public void requestsSentBackToBackAreAllServed() throws Exception {
		send(request("10001"));
		for (String trxcode : new String[] { "10003", "10004", "10005" }) {
			// With zero retries, once the first request has connected, a refused connection on any
			// later one fails the test at once.
			assertSuccess(send(request(trxcode), 0));
		}
	}

	@Test
	public void balanceReturnsAmount() throws Exception {
		String reply = send(request("10003"));
		assertSuccess(reply);
		assertTrue(reply, reply.contains("<amount>11111</amount>"));
	}

	@Test
	public void acknowledgementsEchoTheirTrxcode() throws Exception {
		for (String trxcode : new String[] { "10004", "10005", "10006", "10007" }) {
			String reply = send(request(trxcode));
			assertSuccess(reply);
			assertTrue(reply, reply.contains("<trxcode>" + trxcode + "</trxcode>"));
		}
	}

	@Test
	public void messageThatDoesNotParseIsRejected() throws Exception {
		// The expected text goes through the default charset the same way send decodes the reply,
		// so both sides compare equal.
		assertEquals(new String("报文不合法！！！".getBytes(CS), CS), send("hello</szlr>"));
	}

	@Test
	public void unknownTrxcodeGetsEmptyReply() throws Exception {
		assertEquals("", send(request("10002")));
	}
}
