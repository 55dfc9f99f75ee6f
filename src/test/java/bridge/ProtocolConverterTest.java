/*
 * Checks how ProtocolConverter parses the XML data text into an MSocketMsg, builds its serial
 * frame, and reads byte arrays as numbers.
 */
package bridge;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProtocolConverterTest {
	@Test
	public void modeZeroTakesCountAndItemsAndGivesItsSerialFrame() {
		// With mode 0, the count attribute is kept and each item keeps its type, no, text and len.
		MSocketMsg msg = ProtocolConverter.msgToSocketProtocol("<data id=\"dev1\" key=\"1\" addr=\"99\" mode=\"0\" type=\"3\" count=\"10\">"
				+ "<item type=\"5\" no=\"1\" len=\"2\">ab</item><item type=\"7\" no=\"2\" len=\"1\">c</item></data>");
		assertEquals("pcduino", msg.board_type);
		assertEquals("10", msg.count);
		assertEquals(2, msg.item.size());
		MItem first = msg.item.get(0);
		assertEquals("5", first.itemType);
		assertEquals("1", first.itemNo);
		assertEquals("ab", first.itemCode);
		assertEquals("2", first.itemValuesLength);
		// addr 9,9, mode 0, type 3, count 10 as one byte, data is each itemType, sum 43
		assertArrayEquals(new byte[] { 9, 9, 0, 3, 10, 5, 7, 43 }, msg.getSendToSerialMsg());
	}

	@Test
	public void textThatDoesNotParseGivesTheDefaultMessage() {
		// Text that fails to parse still returns a message, with empty fields and no items.
		MSocketMsg msg = ProtocolConverter.msgToSocketProtocol("not xml</data>");
		assertEquals("", msg.id);
		assertEquals("", msg.mode);
		assertTrue(msg.item.isEmpty());
	}

	@Test
	public void byteToStringReadsBigEndianUnsigned() {
		// Bytes 1,2 read as 1*256+2 = 258, and an empty array gives "0".
		assertEquals("258", ProtocolConverter.byteToString(new byte[] { 1, 2 }));
		assertEquals("0", ProtocolConverter.byteToString(new byte[0]));
	}
}
