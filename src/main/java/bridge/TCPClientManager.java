package bridge;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * All state is static, so every instance shares one socket, queue, timer and set of camera
 * statuses.
 */
public class TCPClientManager implements IBridgeServer {
	private Logger logger = Logger.getLogger(getClass());
	static Socket 						skClient    	= null;         // 클라이언트측 소켓
	static RecvThread  					rThread   		= null;         // 서버로부터의 메시지 수신 쓰레드
	static DataOutputStream 			outToServer  	= null;         // 서버로 메시지 전송 
	static DataInputStream 				inFromServer 	= null;         // 서버로부터 메시지 수신
	static String                       srv_addr       	= "127.0.0.1";  // 접속할 서버 주소
	static int                          socket_port			= 0;                  // 접속할 서버 포트번호
	public static String 				device_id			= "";              // 디바이스 아이디(고유번호) 
	public static Queue<MSocketMsg> queueServerMSG 		= new ConcurrentLinkedQueue<MSocketMsg>();
	public static MSocketMsg		currentSocketValue 	= new MSocketMsg();
	
	
	// ALIVE 타이머 설정
	public static Timer aliveTimer = null;
	public static AliveTask aliveTask = null;
	/**
	 * Default in milliseconds. ConnectServer replaces it.
	 */
	public static int aliveTime = 30 * 1000; //30Sec.
	static int cameraCount = 0;
	
	public static boolean startCheck = false;
	public static String camera1_status = "";
	public static String camera2_status = "";
	
	/**
	 * The port must be a decimal string. OnConnect blocks until a connection succeeds.
	 */
	public void ConnectServer(String _ip, String _port, String _device_id, int _aliveTime, int _cameraCount) {
		srv_addr            = _ip;
		socket_port         = Integer.parseInt(_port);
		device_id			= _device_id;
		aliveTime			= _aliveTime; 
		cameraCount		= _cameraCount;
		OnConnect();
	}
	
	/**
	 * 서버로부터 받은 데이터 Queue 값을 가져온다.
	 * @return
	 */
	public Queue<MSocketMsg> getServerMessageQueue() {
		return queueServerMSG;
	}

	/**
	 * 소켓 접속해제. The address is cleared first, so the receiver thread's OnConnect returns
	 * without reconnecting. A later ConnectServer sets it again.
	 */
	public void DisConnectServer() {
		try {
			srv_addr = "";
			skClient.close();
		} catch (IOException e) {
			logger.warn("DisConnectServer exception!!! " + e.getMessage());
		}
	}
 
	/**
	 * 메세지를 서버로 쓴다.
	 * @param _msgs
	 */
	public void msgWrite(byte[] _msgs) {
		try {
			outToServer.write(_msgs);
		} catch (IOException e) {
			logger.warn("msgWrite exception!!! " + e.getMessage());
		}
	}

	/**
	 * Sends the error as state="N", where N is the ordinal plus one: ARDUINO_UNAVAILABLE 1,
	 * PARSINGEXCEPTION 2, ETC_EXCEPTION 3.
	 */
	public void errorWrite(ErrorCodeDef _errorCode) {
		msgWrite(("<data id=\"" + device_id + "\" state=\"" + (_errorCode.ordinal() + 1) + "\"/>").getBytes());
	}
	
	public MSocketMsg getCurrentSocketValue() {
		return currentSocketValue;
	}


	
	// 소켓 접속.
	public void OnConnect() 
	{ 
		// A failed attempt waits 5 seconds and tries again in this loop until the socket opens.
		while (true) try 
		{
			// An empty address returns without connecting or retrying.
			if (srv_addr == null || srv_addr.isEmpty()) {
				return;
			}
         	skClient = new Socket(srv_addr, socket_port);
         	outToServer = new DataOutputStream(skClient.getOutputStream());
         	inFromServer = new DataInputStream(skClient.getInputStream());
         	
         	rThread = new RecvThread(this);
         	rThread.start();
			logger.info("connected!");
			
			// The first alive tick fires aliveTime ms after connecting.
			aliveTask = new AliveTask();
			aliveTimer = new Timer();
			aliveTimer.schedule(aliveTask, aliveTime);
			// The id message goes out one second after the receiver thread starts.
			Thread.sleep(1000);
        	outToServer.write(("<data id=\"" + device_id + "\"/>").getBytes());
        	return;
        }
        catch (Exception e) 
        {
        	logger.warn("OnConnect exception!!! "+e.getMessage());
			logger.warn("connection failed!");   
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	static class RecvThread extends Thread{
		private Logger logger = Logger.getLogger(getClass());
		public byte[] buf = new byte[65535];
		
		TCPClientManager tcpClientManager;
		
		public RecvThread(TCPClientManager _tcpClientManager){
			tcpClientManager = _tcpClientManager;
		}
		
		// 서버로부터 메시지를 받아서 처리하는 부분
		public void run() 
		{
			byte c = 0;
			String readValue = "";
				
			try
			{
				while(true) 
				{	
					// Bytes accumulate until the text contains "</data>". The buffer is cleared
					// after each message.
					c = inFromServer.readByte();
					readValue+= new String(new byte[]{ c });
					
					if(readValue.contains("</data>"))
					{
						System.out.println("receive: " + readValue.trim());
						
						MSocketMsg receiveMsg = ProtocolConverter.msgToSocketProtocol(readValue.trim());
						// Holds the last message received, even one that failed to parse fully.
						currentSocketValue = receiveMsg;
	                	queueServerMSG.add(receiveMsg);
	                	System.out.println("Add queue");
	                	readValue = "";
					}
				}
			}
			catch(Exception e) 
			{
				// Any read error, including the server closing the stream, cancels the alive timer,
				// closes the socket and reconnects from this thread, which starts a fresh receiver.
				// After DisConnectServer the address is empty, so OnConnect returns at once.
				logger.warn("TCPClientManager "
								+ "RecvThread run Exception!!! " + e.getMessage());
				try {
					aliveTimer.cancel();
					skClient.close();
				} catch (Exception e2) {
					logger.warn("TCPClientManager "
							+ "RecvThread cancel timer Exception!!! " + e.getMessage());
				}
				tcpClientManager.OnConnect();
			}
		}
	}
	
	 
	public class AliveTask extends TimerTask 
	{
		public void run(){
			// If the write throws, the rest is skipped and no further tick is scheduled.
			try {
				// The alive message is sent only while startCheck is false. This task sets it true
				// when a check will run, and ConsoleThread sets it false once the check has
				// recorded a camera status.
				if(startCheck == false){
					String aliveMsg = "<alive id=\"" + device_id + "\" camera1=\"" + camera1_status + "\" camera2=\"" + camera2_status + "\" />";
					
					System.out.println("alive msg: " +aliveMsg);
					
					outToServer.write(aliveMsg.getBytes());
				}
				
				// Statuses are cleared so the next alive message reports only what this check
				// sets: "1" means output was seen, "0" means the streamer was restarted.
				startCheck = cameraCount > 0;
				camera1_status = "";
				camera2_status = "";
				System.out.println("cameraCount: " + cameraCount);
				new StreamerCheck(cameraCount);
				// The next tick is scheduled after the check returns. With 30 000 ms and one
				// camera, ticks come about 31 s apart.
				aliveTask = new AliveTask();
				aliveTimer.cancel();
				aliveTimer = new Timer();
				aliveTimer.schedule(aliveTask, aliveTime);
			} catch(IOException e) {
				System.out.println("AliveTask Exception!!! " + e.getMessage());
			}
		}
	}
}
