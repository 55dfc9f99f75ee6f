/*
 * Holds one message item as strings: ProtocolConverter uses the two-argument form for mode "1"
 * items and the four-argument form for mode "0" items.
 */
package bridge;

public class MItem {
	public String itemType     = "";
	public String itemCode     = "";
	public String itemValues   = "";
	public String itemNo       = "";
	public String itemValuesLength       = "";
	
	// UI -> 디바이스
	public MItem(String _itemNo, String _itemCode) {
		itemCode = _itemCode;
		itemNo = _itemNo;
	}

	// 디바이스 -> UI
	public MItem(String _itemType, String _itemNo, String _itemCode, String _itemValuesLenth) {
		itemType = _itemType;
		itemCode = _itemCode;
		itemNo = _itemNo;
		itemValuesLength = _itemValuesLenth;
	}
}
