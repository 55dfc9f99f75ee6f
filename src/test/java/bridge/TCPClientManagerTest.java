package bridge;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TCPClientManagerTest {
	static final String ID_MSG = "<data id=\"dev1\"/>";
	ServerSocket server;
	IBridgeServer bridge = new TCPClientManager();

	@Before
	public void open() throws Exception {
		server = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(3000);
	}

	@After
	public void close() throws Exception {
		bridge.DisConnectServer();
		TCPClientManager.rThread.join(3000);
		server.close();
	}

	void connect(int aliveTime, int cameraCount) {
		bridge.ConnectServer("127.0.0.1", server.getLocalPort() + "", "dev1", aliveTime, cameraCount);
	}

	static String read(Socket s, int length) throws Exception {
		byte[] b = new byte[length];
		new DataInputStream(s.getInputStream()).readFully(b);
		return new String(b);
	}

	@Test
	public void connectSendsIdAndEmptyIpDoesNotConnect() throws Exception {
		bridge.ConnectServer("", server.getLocalPort() + "", "dev1", 60000, 0);
		server.setSoTimeout(300);
		try {
			server.accept();
			fail("connected with an empty ip");
		} catch (SocketTimeoutException e) {
		}
		connect(60000, 0);
		assertEquals(ID_MSG, read(server.accept(), ID_MSG.length()));
	}
}
