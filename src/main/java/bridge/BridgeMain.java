package bridge;

/**
 * Starts the bridge. The receiver thread and the alive timer keep the process running.
 */
public class BridgeMain {
	public static void main(String[] args) {
		if (args.length < 5) {
			System.out.println("usage: java -jar bridge.jar <server ip> <port> <device id> <alive ms> <camera count>");
			return;
		}
		IBridgeServer bridgeServer = new TCPClientManager();
		bridgeServer.ConnectServer(args[0], args[1], args[2], Integer.parseInt(args[3]), Integer.parseInt(args[4]));
	}
}
