/*
 * Connection contract for the server bridge: connect and disconnect, write raw bytes or error
 * codes, and read received messages from a queue or as the latest value.
 */
package bridge;

import java.util.Queue;

public interface IBridgeServer {
	public Queue<MSocketMsg> getServerMessageQueue();
	public void ConnectServer(String ip, String port, String device_id, int aliveTime, int cameraCount);
	public void DisConnectServer();
	public void msgWrite(byte[] msgs);
	public void errorWrite(ErrorCodeDef errorCode);
	public MSocketMsg getCurrentSocketValue();
}
