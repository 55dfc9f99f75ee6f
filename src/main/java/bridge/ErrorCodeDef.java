package bridge;

//1 : 아두이노 접속시 확인 후 에러 코드
//2 : 변환시 에러 처리 후 에러 코드.
public enum ErrorCodeDef {
	/**
	 * Error kinds passed to IBridgeServer.errorWrite. The comments above describe the first two.
	 */
	ARDUINO_UNAVAILABLE, PARSINGEXCEPTION, ETC_EXCEPTION; 
}
