/*
 * Reads the first line printed by a streamer status-check process and records that camera's status
 * in TCPClientManager's shared static fields. A non-empty line sets the status to "1". An empty or
 * absent line sets it to "0" and runs the streamer start script with the camera index.
 * StreamerCheck starts one of these threads per camera and passes it the process output.
 */
package bridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class ConsoleThread extends Thread {
	private Logger logger = Logger.getLogger(getClass());
	BufferedReader br = null;
	public String MJPG_START_PATH = "sh /home/ubuntu/Mediafarm/MediafarmSetup/ShellScript/MjpgStreamer.sh";
	/**
	 * "0" selects camera1_status and script argument 0; any other value selects camera2_status and
	 * argument 1.
	 */
	public String cameraType = "0";

	public ConsoleThread(InputStream is, String _cameraType) {
		br = new BufferedReader(new InputStreamReader(is));
		cameraType = _cameraType;
	}

	@Override
	public void run() {

		String line = "";
		try {
			// Only the first output line is read, and the reader is closed right after. Trimming
			// makes a whitespace-only line count as no output.
			if ((line = br.readLine()) != null) {
				line = line.trim();
			}
			br.close();

			System.out.println("ConsoleThread line:  " + line);
			// 출력이 없으면 스트리머가 멈춘 것으로 보고 다시 실행한다.
			if (line != null && line.length() > 0) {
				System.out.println("cameraType1:  " + cameraType);
				if (cameraType.equals("0")) {
					TCPClientManager.camera1_status = "1";
				} else {
					TCPClientManager.camera2_status = "1";
				}
			} else {
				System.out.println("cameraType2:  " + cameraType);
				if (cameraType.equals("0")) {
					TCPClientManager.camera1_status = "0";
					Runtime.getRuntime().exec(MJPG_START_PATH + " 0");
				} else {
					TCPClientManager.camera2_status = "0";
					Runtime.getRuntime().exec(MJPG_START_PATH + " 1");
				}
			}
			// The check is done, so the next alive tick sends the status recorded here.
			TCPClientManager.startCheck = false;
		} catch (IOException e) {
			logger.warn("InputStreamFromConsole run IOException: "
					+ e.getMessage());
		} catch (Exception e) {
			logger.warn("InputStreamFromConsole run exception: "
					+ e.getMessage());
		}
	}

	public String getSendToServerMsg(String _value) {
		String sendMsg = "";

		return sendMsg;
	}
}
