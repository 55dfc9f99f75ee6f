/*
 * Runs the streamer status script for camera 0 and, when the count is 2, for camera 1. Each
 * process's output goes to a ConsoleThread that records the camera status. All work happens in the
 * constructor, on the caller's thread.
 */
package bridge;

import java.io.IOException;

import org.apache.log4j.Logger;

public class StreamerCheck {
	private Logger logger = Logger.getLogger(getClass());
	public String STATUS_CHECK_PATH = "sh /home/ubuntu/Mediafarm/MediafarmSetup/ShellScript/MjpgStreamerStats.sh";
	int cameraCount = 1;
	
	public StreamerCheck(int _cameraCount) {
		try {
			Process prc;
			cameraCount = _cameraCount;
			try {
				// A count of 1 or more checks camera 0, and only exactly 2 also checks camera 1. A
				// count of 0 runs nothing.
				if (cameraCount >= 1){
					System.out.println("StreamerCheck cameraCount == 1");
					prc = Runtime.getRuntime().exec(STATUS_CHECK_PATH + " 0");
					new ConsoleThread(prc.getInputStream(), "0").start();
					// 콘솔 결과가 남아서 일시적으로 중지.
					Thread.sleep(1000);
				}
				
				if (cameraCount == 2){
					System.out.println("StreamerCheck cameraCount == 2");
					Process prc2 = Runtime.getRuntime().exec(STATUS_CHECK_PATH + " 1");
					new ConsoleThread(prc2.getInputStream(), "1").start();
				}
			} catch (IOException e) {
				logger.warn("TerminalManager IOException: " + e.getMessage());
			}
		} catch (Exception e) {
			logger.warn("TerminalManager exception: " + e.getMessage());
		}
	}
}
