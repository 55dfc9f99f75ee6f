/*
 * Drives TCPClientManager against a real loopback ServerSocket, checking the id sent on connect,
 * retries, reconnects, queued server messages, writes and the periodic alive message. Each test
 * connects through ConnectServer and reads from the accepted socket. The teardown disconnects and
 * waits for the static receiver thread, so that one test's connection does not reach the next.
 */
package bridge;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TCPClientManagerTest {
	/**
	 * The bridge sends this text first on every connection for device id dev1.
	 */
	static final String ID_MSG = "<data id=\"dev1\"/>";
	ServerSocket server;
	IBridgeServer bridge = new TCPClientManager();

	@Before
	public void open() throws Exception {
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// A 3 second accept timeout turns a missing connection into a SocketTimeoutException
		// instead of a hang.
		server.setSoTimeout(3000);
	}

	@After
	public void close() throws Exception {
		bridge.DisConnectServer();
		TCPClientManager.rThread.join(3000);
		server.close();
	}

	Socket accept() throws Exception {
		Socket s = server.accept();
		s.setSoTimeout(5000);
		return s;
	}

	Socket connectAndReadId(int aliveTime, int cameraCount) throws Exception {
		bridge.ConnectServer("127.0.0.1", server.getLocalPort() + "", "dev1", aliveTime, cameraCount);
		Socket s = accept();
		assertEquals(ID_MSG, read(s, ID_MSG.length()));
		return s;
	}

	/**
	 * Passes only when no client connects before the accept timeout.
	 */
	void assertNoConnection(String message) throws Exception {
		try {
			accept();
			fail(message);
		} catch (SocketTimeoutException e) {
		}
	}

	static String read(Socket s, int length) throws Exception {
		byte[] b = new byte[length];
		new DataInputStream(s.getInputStream()).readFully(b);
		return new String(b);
	}

	@Test
	public void connectSendsIdAndEmptyIpDoesNotConnect() throws Exception {
		// An empty ip must not connect, and a 300 ms wait is enough to show that.
		bridge.ConnectServer("", server.getLocalPort() + "", "dev1", 60000, 0);
		server.setSoTimeout(300);
		assertNoConnection("connected with an empty ip");
		connectAndReadId(60000, 0);
	}

	@Test
	public void retriesUntilTheServerListensWithoutGrowingTheStack() throws Exception {
		int port = server.getLocalPort();
		server.close();
		Thread connecting = new Thread(() -> bridge.ConnectServer("127.0.0.1", port + "", "dev1", 60000, 0));
		connecting.start();
		// After 5.5 s of retries against a closed port, exactly one OnConnect frame on the stack
		// shows that retries loop instead of recursing.
		Thread.sleep(5500);
		int depth = 0;
		for (StackTraceElement e : connecting.getStackTrace()) {
			depth += e.getMethodName().equals("OnConnect") ? 1 : 0;
		}
		assertEquals(1, depth);
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		// The longer wait gives the next retry time to reach the reopened port.
		server.setSoTimeout(6000);
		assertEquals(ID_MSG, read(accept(), ID_MSG.length()));
		connecting.join(3000);
	}

	@Test
	public void receivedMessageIsQueuedAndKeptAsCurrentValue() throws Exception {
		Socket s = connectAndReadId(60000, 0);
		// The queue is cleared so the poll below only sees the message written here.
		TCPClientManager.queueServerMSG.clear();
		s.getOutputStream().write("<data id=\"dev1\" key=\"4\" addr=\"1\" mode=\"1\" type=\"2\"><item no=\"2\">1</item><item no=\"4\">1</item></data>".getBytes());
		MSocketMsg msg = null;
		for (int i = 0; i < 50 && msg == null; i++) {
			Thread.sleep(100);
			msg = bridge.getServerMessageQueue().poll();
		}
		assertNotNull(msg);
		assertSame(msg, bridge.getCurrentSocketValue());
		assertEquals("4", msg.key);
		assertEquals("arduino", msg.board_type);
		assertEquals("2", msg.count);
		// addr 1, mode 1, type 2, length 4, data 0,1,0,1, sum 10
		assertArrayEquals(new byte[] { 1, 1, 2, 4, 0, 1, 0, 1, 10 }, msg.getSendToSerialMsg());
	}

	@Test
	public void msgWriteAndErrorWriteReachTheServer() throws Exception {
		Socket s = connectAndReadId(60000, 0);
		bridge.msgWrite("hello".getBytes());
		assertEquals("hello", read(s, 5));
		// The error code is sent as a state attribute, and ETC_EXCEPTION appears as state 3.
		bridge.errorWrite(ErrorCodeDef.ETC_EXCEPTION);
		String error = "<data id=\"dev1\" state=\"3\"/>";
		assertEquals(error, read(s, error.length()));
	}

	@Test
	public void disconnectDoesNotReconnect() throws Exception {
		Socket s = connectAndReadId(60000, 0);
		bridge.DisConnectServer();
		// End of stream shows that the bridge closed its side.
		assertEquals(-1, s.getInputStream().read());
		assertNoConnection("reconnected after DisConnectServer");
	}

	@Test
	public void reconnectsWhenTheServerCloses() throws Exception {
		// Closing the accepted socket must make the bridge reconnect and resend its id.
		connectAndReadId(60000, 0).close();
		assertEquals(ID_MSG, read(accept(), ID_MSG.length()));
	}

	@Test
	public void aliveRepeatsWithTheCameraStatusOfTheLastCheck() throws Exception {
		TCPClientManager.camera1_status = "";
		TCPClientManager.camera2_status = "";
		TCPClientManager.startCheck = false;
		Socket s = connectAndReadId(1500, 1);
		String first = "<alive id=\"dev1\" camera1=\"\" camera2=\"\" />";
		assertEquals(first, read(s, first.length()));
		// After a status check, camera1 holds 0 or 1, so the second alive is one character longer.
		// With a camera count of 1, camera2 stays empty.
		assertTrue(read(s, first.length() + 1).matches("<alive id=\"dev1\" camera1=\"[01]\" camera2=\"\" />"));
		// A tick still checking reschedules itself: keep it from writing to a later test's server.
		TCPClientManager.aliveTime = 60000;
	}
}
