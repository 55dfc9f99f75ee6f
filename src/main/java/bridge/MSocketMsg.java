package bridge;

import java.util.ArrayList;

public class MSocketMsg {
	public String        id          = "";
	public String        addr        = "";
	public String        mode        = "";
	public String        type        = "";
	public String        count       = "";    //아이템 길이
	public ArrayList<MItem> item        = new ArrayList<MItem>();
	public String        key 		= ""; // 릴레이 아두이노 버전확인 4:V4, 1:V8.
	public String        state 		= ""; // 결과값: 0정상 확인, 0이외 에러코드
	public String        value 		= ""; // 결과값 출력.
	public String        board_type = "";
	
	public MSocketMsg() {
		
	}
	
	// UI -> 디바이스
	public MSocketMsg(String _board_type, String _id, String _addr, String _mode, String _type, String _count, ArrayList<MItem> _item, String _key, String _state, String _value) {
		board_type  = _board_type;	
		id          = _id;
		addr        = _addr;
		mode        = _mode;
		type        = _type;
		count       = _count;
		item        = _item;
		key         = _key;
		state       = _state;
		value       = _value;
	}

	/**
	 * Frame is addr+mode+type+length+data. Each character is shifted down by '0' and a one-byte
	 * sum is appended, so "102" becomes bytes 1,0,2 then 3.
	 */
	public byte[] getSendToSerialMsg() {
		// 아두이노로 메세지 전송 타입.
		// <address><mode><type><length><data>
		String sendMsg =  addr + mode + type;	
		// mode == 0 은 센서값이 실려서 버퍼값을 0으로 고정으로 한다.
		if(mode.equals("0")){
			// Length must be one character. ':' is '0'+10, so it becomes byte 10 after the shift.
			if(count.equals("10"))
			{
				sendMsg += ":";
			}else{
				//디바이스에서 보내는 카운트 길이는 10까지 밖에 받지 못하므로 10을 : 으로 처리해서 맞춘다.				
				sendMsg +=    count;
			}
			
			for(int i=0; i < item.size(); i++){
				// Mode 0 data is each item's itemType in list order.
				sendMsg += item.get(i).itemType;
			}
		}
		else if(mode.equals("1")){
			// 아이템 길이값 
			int relayLenth = Integer.parseInt(item.get(item.size()-1).itemNo);
			// Length is the no of the last item, so items must be sorted by no. Gaps are filled
			// with "0": items no 2 and 4 with code "1" give length 4 and data "0101".
			if(relayLenth == 10)
			{
				//디바이스에서 보내는 카운트 길이는 10까지 밖에 받지 못하므로 10을 : 으로 처리해서 맞춘다.				
				sendMsg += ":";
			}else{
				sendMsg +=    relayLenth;
			}
			
			int countLength = 0;
			for (int i= 0;i<relayLenth;i++ )
			{
				if(Integer.parseInt(item.get(countLength).itemNo)==i+1)
				{
					sendMsg += item.get(countLength).itemCode;
					countLength++;
				}
				else
				{
					sendMsg += "0";
				}
			}
		}
		
		// 각 문자에서 '0'을 빼고 마지막 바이트에 합계(체크값)를 붙인다.
		byte[] datas = sendMsg.getBytes();
		byte[] sendDatas = new byte[datas.length + 1];
		// Sum wraps modulo 256 in a byte.
		byte crcValue = 0;
		for(int i=0;i<datas.length;i++)
		{
			// Maps '0'..'9' to 0..9 and ':' to 10.
			sendDatas[i] = (byte) (datas[i] - 0x30);
			crcValue += sendDatas[i];
		}
		sendDatas[sendDatas.length-1] = crcValue;
		
		return sendDatas;
	}
}
