/*
 * Converts server XML into an MSocketMsg and turns a big-endian byte array into a decimal string.
 * Parsing fills id, key, addr, mode and type from the first data element. It then builds one MItem
 * per item element, with fields chosen by mode. Any parse or attribute error is logged and the
 * partly filled message is still returned, so callers get an object rather than an exception.
 */
package bridge;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class ProtocolConverter {
	private static Logger logger = Logger.getLogger("ProtocolConverter");

	/**
	 * 서버로부터 받은 XML 메시지를 소켓통신규약형식의 메시지 객체로 변환한다.
	 * 
	 * @param _xmlStr
	 *            서버로부터 받은 XML 문자열
	 * @return 규격에 맞춰 컨버팅 된 수신용 메시지 객체.
	 */

	public static MSocketMsg msgToSocketProtocol(String _xmlStr) {
		MSocketMsg mSocketMsg = new MSocketMsg();
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document doc = null;
		Node dataNode = null;
		InputSource is = new InputSource();
		try {
			dbf = DocumentBuilderFactory.newInstance();
			// Rejecting DOCTYPE declarations makes any document that contains one fail to parse,
			// which lands in the catch block.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			db = dbf.newDocumentBuilder();
			is = new InputSource();
			_xmlStr.trim();
			is.setCharacterStream(new StringReader(_xmlStr));
			doc = db.parse(is);
			// With no data element, dataNode is null and the attribute read below throws. A
			// missing attribute throws the same way, because getNamedItem returns null.
			dataNode = doc.getElementsByTagName("data").item(0);
			// Item elements are collected from the whole document, not only from inside the data
			// element.
			NodeList nodes = doc.getElementsByTagName("item");
			
			mSocketMsg.id = dataNode.getAttributes().getNamedItem("id").getTextContent();
			mSocketMsg.key = dataNode.getAttributes().getNamedItem("key").getTextContent();
			mSocketMsg.addr = dataNode.getAttributes().getNamedItem("addr").getTextContent();
			
			// Addr "99" marks the message as pcduino; every other address is treated as arduino.
			if(mSocketMsg.addr.equals("99")){
				mSocketMsg.board_type = "pcduino";
			}else{
				mSocketMsg.board_type = "arduino";
			}
			
			mSocketMsg.mode = dataNode.getAttributes().getNamedItem("mode").getTextContent();
			mSocketMsg.type = dataNode.getAttributes().getNamedItem("type").getTextContent();
			// Mode "0" takes count from its attribute. Other modes use the number of items, so
			// three item elements give "3".
			if(mSocketMsg.mode.equals("0")){
				mSocketMsg.count = dataNode.getAttributes().getNamedItem("count").getTextContent(); 
			}else{
				mSocketMsg.count = nodes.getLength() + "";
			}
			
			for(int i=0; i < nodes.getLength(); i++)
			{
				// Mode "0" items need type, no and len attributes, and their text becomes
				// itemCode. Other modes add no items.
				if(mSocketMsg.mode.equals("0")){
					mSocketMsg.item.add(new MItem(nodes.item(i).getAttributes().getNamedItem("type").getTextContent(),
												  nodes.item(i).getAttributes().getNamedItem("no").getTextContent(),
												  nodes.item(i).getTextContent(),
												  nodes.item(i).getAttributes().getNamedItem("len").getTextContent() ));
				}else if(mSocketMsg.mode.equals("1")){
					mSocketMsg.item.add(new MItem(nodes.item(i).getAttributes().getNamedItem("no").getTextContent(),
												  nodes.item(i).getTextContent() ));
				}
			}			
		} catch (Exception e) {
			logger.warn("msgToSocketProtocol parseXml exception: " + e.getMessage());
		}
		
		return mSocketMsg;
	}
	
	
	/**
	 * 바이트 배열을 빅엔디언 부호 없는 정수로 보고 문자열로 변환한다.
	 * 
	 * @param _bytes
	 * @return
	 */
	public static String byteToString(byte[] _bytes) {
		int returnValue = 0;
		// The first byte gets the highest shift. For {0x01, 0x02}: 1<<8 plus 2 is 258, giving
		// "258". The & 0xFF reads 0xFF as 255. An empty array returns "0".
		int shiftValue = 8 * (_bytes.length - 1);
		for (int i = 0; i < _bytes.length; i++) {
			int tempValue = _bytes[i] & 0xFF; // byte to unsigned int
			returnValue = returnValue + (tempValue << shiftValue);
			shiftValue = shiftValue - 8;
		}
		return returnValue + "";
	}

}
