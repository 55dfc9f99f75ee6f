/*
 * Runs ConsoleThread directly on in-memory streams and checks the static camera status fields and
 * startCheck flag of TCPClientManager. The no-output case points the restart command at a
 * temporary script that records its first argument.
 */
package bridge;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConsoleThreadTest {
	@Test
	public void aLineRecordsTheCameraAsRunning() {
		TCPClientManager.startCheck = true;
		TCPClientManager.camera1_status = "";
		TCPClientManager.camera2_status = "";
		ConsoleThread camera1 = new ConsoleThread(new ByteArrayInputStream("1234\n".getBytes()), "0");
		// This thread is built but never run, so the later check that camera2_status stays empty
		// shows that construction alone writes no status.
		new ConsoleThread(new ByteArrayInputStream(new byte[0]), "1");
		camera1.run();
		assertEquals("1", TCPClientManager.camera1_status);
		assertEquals("", TCPClientManager.camera2_status);
		assertFalse(TCPClientManager.startCheck);
	}

	@Test
	public void noOutputRecordsTheCameraAsStoppedAndRestartsIt() throws Exception {
		File mark = File.createTempFile("mark", ".txt");
		mark.delete();
		File script = File.createTempFile("start", ".sh");
		Files.write(script.toPath(), ("echo $1 > " + mark).getBytes());
		TCPClientManager.startCheck = true;
		ConsoleThread consoleThread = new ConsoleThread(new ByteArrayInputStream(new byte[0]), "1");
		consoleThread.MJPG_START_PATH = "sh " + script;
		consoleThread.run();
		assertEquals("0", TCPClientManager.camera2_status);
		assertFalse(TCPClientManager.startCheck);
		// The restart may finish after run returns, so this polls for up to 5 seconds for the
		// script's output.
		for (int i = 0; i < 50 && mark.length() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals("1", new String(Files.readAllBytes(mark.toPath())).trim());
		mark.delete();
		script.delete();
	}
}
