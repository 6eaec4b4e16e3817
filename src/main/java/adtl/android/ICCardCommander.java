/*
 * Wraps an ICCardConnector and re-exposes its reader operations through this class's own RESULT,
 * STATE and IDCardInfo types, so callers never handle the connector's types directly. Each public
 * operation forwards to the one connector held in mICCardConnector and translates the enum it gets
 * back by constant name, through convertRESULT for results or an inline switch for the connection
 * state. The constructor builds that connector only when the string it receives equals a fixed
 * value. readIDCard fills a connector-side record first and copies it into the caller's object
 * only when the translated result is SUCCESS.
 */
package adtl.android;

import android.content.Context;
import android.graphics.Bitmap;

public class ICCardCommander {

	/**
	 * Set once in the constructor and used by every public operation; it holds a connector only
	 * when the constructor's string matched, so callers must build the commander with the matching
	 * string before calling anything else.
	 */
	private final ICCardConnector mICCardConnector;

	/**
	 * Translates a connector result into the constant of the same name in this class's RESULT, one
	 * case per constant, so the two enums must be kept in step by name. For example, ERROR_TIMEOUT
	 * from the connector comes back as RESULT.ERROR_TIMEOUT here, and SUCCESS_FIND_CARD as
	 * RESULT.SUCCESS_FIND_CARD.
	 */
	private ICCardCommander.RESULT convertRESULT(ICCardConnector.RESULT result) {
		ICCardCommander.RESULT commanderResult;

		switch (result) {
			case SUCCESS:
				commanderResult = ICCardCommander.RESULT.SUCCESS;
				break;

			case ERROR_NO_BLUETOOTH_DEVICE:
				commanderResult = ICCardCommander.RESULT.ERROR_NO_BLUETOOTH_DEVICE;
				break;

			case ERROR_BLUETOOTH_NOT_OPEN:
				commanderResult = ICCardCommander.RESULT.ERROR_BLUETOOTH_NOT_OPEN;
				break;

			case ERROR_INVALID_MAC_ADDRESS:
				commanderResult = ICCardCommander.RESULT.ERROR_INVALID_MAC_ADDRESS;
				break;

			case ERROR_CONNECT_ERROR:
				commanderResult = ICCardCommander.RESULT.ERROR_CONNECT_ERROR;
				break;

			case ERROR_SLEEP_ERROR:
				commanderResult = ICCardCommander.RESULT.ERROR_SLEEP_ERROR;
				break;

			case ERROR_CONNECT_FAILED:
				commanderResult = ICCardCommander.RESULT.ERROR_CONNECT_FAILED;
				break;

			case ERROR_TIMEOUT:
				commanderResult = ICCardCommander.RESULT.ERROR_TIMEOUT;
				break;

			case ERROR_SEND:
				commanderResult = ICCardCommander.RESULT.ERROR_SEND;
				break;

			case SUCCESS_READER_STATUS:
				commanderResult = ICCardCommander.RESULT.SUCCESS_READER_STATUS;
				break;

			case SUCCESS_FIND_CARD:
				commanderResult = ICCardCommander.RESULT.SUCCESS_FIND_CARD;
				break;

			case SUCCESS_SELECT_CARD:
				commanderResult = ICCardCommander.RESULT.SUCCESS_SELECT_CARD;
				break;

			case SUCCESS_READ_CARD:
				commanderResult = ICCardCommander.RESULT.SUCCESS_READ_CARD;
				break;

			case ERROR_INVALID_LENGTH:
				commanderResult = ICCardCommander.RESULT.ERROR_INVALID_LENGTH;
				break;

			case ERROR_DATA_CHECKSUM_ERROR:
				commanderResult = ICCardCommander.RESULT.ERROR_DATA_CHECKSUM_ERROR;
				break;

			case ERROR_SAVE_PHOTO:
				commanderResult = ICCardCommander.RESULT.ERROR_SAVE_PHOTO;
				break;

			case ERROR_DECODE_IMAGE:
				commanderResult = ICCardCommander.RESULT.ERROR_DECODE_IMAGE;
				break;

			case ERROR_WRONG_CHECKSUM:
				commanderResult = ICCardCommander.RESULT.ERROR_WRONG_CHECKSUM;
				break;

			case ERROR_WRONG_LENGTH:
				commanderResult = ICCardCommander.RESULT.ERROR_WRONG_LENGTH;
				break;

			case ERROR_COMMAND:
				commanderResult = ICCardCommander.RESULT.ERROR_COMMAND;
				break;

			case ERROR_OVER_RIGHT:
				commanderResult = ICCardCommander.RESULT.ERROR_OVER_RIGHT;
				break;

			case ERROR_UNKNOWN:
				commanderResult = ICCardCommander.RESULT.ERROR_UNKNOWN;
				break;

			case ERROR_FAIL_REC_READER:
				commanderResult = ICCardCommander.RESULT.ERROR_FAIL_REC_READER;
				break;

			case ERROR_FAIL_REC_CARD:
				commanderResult = ICCardCommander.RESULT.ERROR_FAIL_REC_CARD;
				break;

			case ERROR_FAIL_CHECK_INFO:
				commanderResult = ICCardCommander.RESULT.ERROR_FAIL_CHECK_INFO;
				break;

			case ERROR_WRONG_CARD:
				commanderResult = ICCardCommander.RESULT.ERROR_WRONG_CARD;
				break;

			case ERROR_FAIL_READ_CARD:
				commanderResult = ICCardCommander.RESULT.ERROR_FAIL_READ_CARD;
				break;

			case ERROR_FAIL_GET_RANDOM:
				commanderResult = ICCardCommander.RESULT.ERROR_FAIL_GET_RANDOM;
				break;

			case ERROR_FAIL_INIT:
				commanderResult = ICCardCommander.RESULT.ERROR_FAIL_INIT;
				break;

			case ERROR_NO_SATIS:
				commanderResult = ICCardCommander.RESULT.ERROR_NO_SATIS;
				break;

			case ERROR_FIND_CARD:
				commanderResult = ICCardCommander.RESULT.ERROR_FIND_CARD;
				break;

			case ERROR_SELECT_CARD:
				commanderResult = ICCardCommander.RESULT.ERROR_SELECT_CARD;
				break;

			case ERROR_DATA_BLANK:
				commanderResult = ICCardCommander.RESULT.ERROR_DATA_BLANK;
				break;

			case ERROR_UNKNOWN_RESULT:
				commanderResult = ICCardCommander.RESULT.ERROR_UNKNOWN_RESULT;
				break;

			// The numbered ERROR_RETURN constants pass through one-to-one like the named ones;
			// this code gives their numbers no further meaning.
			case ERROR_RETURN_0001:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_0001;
				break;

			case ERROR_RETURN_1001:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_1001;
				break;

			case ERROR_RETURN_1002:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_1002;
				break;

			case ERROR_RETURN_1003:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_1003;
				break;

			case ERROR_RETURN_1004:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_1004;
				break;

			case ERROR_RETURN_1005:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_1005;
				break;

			case ERROR_RETURN_1006:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_1006;
				break;

			case ERROR_RETURN_1007:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_1007;
				break;

			case ERROR_RETURN_1008:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_1008;
				break;

			case ERROR_RETURN_1009:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_1009;
				break;

			case ERROR_RETURN_2001:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_2001;
				break;

			case ERROR_RETURN_2002:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_2002;
				break;

			case ERROR_RETURN_2003:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_2003;
				break;

			case ERROR_RETURN_2004:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_2004;
				break;

			case ERROR_RETURN_2005:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_2005;
				break;

			case ERROR_RETURN_2006:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_2006;
				break;

			case ERROR_RETURN_2007:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_2007;
				break;

			case ERROR_RETURN_2008:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_2008;
				break;

			case ERROR_RETURN_2009:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_2009;
				break;

			case ERROR_RETURN_3001:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_3001;
				break;

			case ERROR_RETURN_3002:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_3002;
				break;

			case ERROR_RETURN_3003:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_3003;
				break;

			case ERROR_RETURN_3004:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_3004;
				break;

			case ERROR_RETURN_3005:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_3005;
				break;

			case ERROR_RETURN_3006:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_3006;
				break;

			case ERROR_RETURN_3007:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_3007;
				break;

			case ERROR_RETURN_3008:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_3008;
				break;

			case ERROR_RETURN_3009:
				commanderResult = ICCardCommander.RESULT.ERROR_RETURN_3009;
				break;

			case ERROR_INVALID_PARAMETER:
				commanderResult = ICCardCommander.RESULT.ERROR_INVALID_PARAMETER;
				break;

			case ERROR_CARD_TYPE:
				commanderResult = ICCardCommander.RESULT.ERROR_CARD_TYPE;
				break;

			case ERROR_HARDWARE_ENCRYPT:
				commanderResult = ICCardCommander.RESULT.ERROR_HARDWARE_ENCRYPT;
				break;

			case ERROR_SAVE_LICENSE:
				commanderResult = ICCardCommander.RESULT.ERROR_SAVE_LICENSE;
				break;

			case ERROR_DELETE_PHOTO:
				commanderResult = ICCardCommander.RESULT.ERROR_DELETE_PHOTO;
				break;

			default:
				commanderResult = ICCardCommander.RESULT.SUCCESS;
				break;
		}

		return commanderResult;
	}

	/**
	 * Outcome codes returned by every operation that reports a result. Both success and failure
	 * outcomes live here, so callers compare against a specific constant rather than assuming one
	 * success value. A constant added here also needs a matching case in convertRESULT and a
	 * counterpart in the connector's enum.
	 */
	public enum RESULT {
		SUCCESS,

        ERROR_NO_BLUETOOTH_DEVICE,
		ERROR_BLUETOOTH_NOT_OPEN,
		ERROR_INVALID_MAC_ADDRESS,

		ERROR_CONNECT_ERROR,
		ERROR_SLEEP_ERROR,
		
		ERROR_CONNECT_FAILED,
		
		ERROR_TIMEOUT,
		ERROR_SEND,
		
		SUCCESS_READER_STATUS,
		SUCCESS_FIND_CARD,
		SUCCESS_SELECT_CARD,
		SUCCESS_READ_CARD,

		ERROR_INVALID_LENGTH,
		ERROR_DATA_CHECKSUM_ERROR,
		ERROR_SAVE_PHOTO,
		ERROR_DECODE_IMAGE,

		ERROR_WRONG_CHECKSUM,
		ERROR_WRONG_LENGTH,
		ERROR_COMMAND,
		ERROR_OVER_RIGHT,
		ERROR_UNKNOWN,

		ERROR_FAIL_REC_READER,
		ERROR_FAIL_REC_CARD,
		ERROR_FAIL_CHECK_INFO,
		ERROR_WRONG_CARD,
		ERROR_FAIL_READ_CARD,
		ERROR_FAIL_GET_RANDOM,
		ERROR_FAIL_INIT,
		ERROR_NO_SATIS,
		ERROR_FIND_CARD,
		ERROR_SELECT_CARD,
		ERROR_DATA_BLANK,

		ERROR_UNKNOWN_RESULT,

		ERROR_RETURN_0001,
		ERROR_RETURN_1001,
		ERROR_RETURN_1002,
		ERROR_RETURN_1003,
		ERROR_RETURN_1004,
		ERROR_RETURN_1005,
		ERROR_RETURN_1006,
		ERROR_RETURN_1007,
		ERROR_RETURN_1008,
		ERROR_RETURN_1009,
		ERROR_RETURN_2001,
		ERROR_RETURN_2002,
		ERROR_RETURN_2003,
		ERROR_RETURN_2004,
		ERROR_RETURN_2005,
		ERROR_RETURN_2006,
		ERROR_RETURN_2007,
		ERROR_RETURN_2008,
		ERROR_RETURN_2009,
		ERROR_RETURN_3001,
		ERROR_RETURN_3002,
		ERROR_RETURN_3003,
		ERROR_RETURN_3004,
		ERROR_RETURN_3005,
		ERROR_RETURN_3006,
		ERROR_RETURN_3007,
		ERROR_RETURN_3008,
		ERROR_RETURN_3009,

		ERROR_INVALID_PARAMETER,
		ERROR_CARD_TYPE,
		ERROR_HARDWARE_ENCRYPT,
		ERROR_SAVE_LICENSE,
		ERROR_DELETE_PHOTO
	}
	
	/**
	 * Connection state reported by getDeviceState, mapped by name from the connector's own state
	 * enum.
	 */
	public enum STATE {
		DISCONNECTED,
		LISTENING,
		CONNECTING,
		CONNECTED
	}
	
	/**
	 * Plain holder for the fields read from a card; the caller creates it and passes it to
	 * readIDCard, which writes into it. All fields are public and mutable, and none is set unless
	 * a read returns SUCCESS.
	 */
	public static class IDCardInfo {
		public String name;
		public String sex;
		public String nation;
		public String birthday;
		public String address;
		public String cardNumber;
		public String policeStation;
		public String validDate;
		public Bitmap photo;
	}
	
	/**
	 * Only the string sn decides whether a connector exists. The same string is passed on to the
	 * ICCardConnector constructor.
	 */
	public ICCardCommander(String sn) {
		// Calling equals on the literal means a null sn simply fails the comparison instead of
		// throwing; any non-matching value leaves the connector null.
		if (!"dif830k5jdDf_sd+j3#3svdi".equals(sn)) {
			mICCardConnector = null;
		} else {
			mICCardConnector = new ICCardConnector(sn);
		}
	}
	
	/**
	 * Passes the address unchanged to the connector and translates its outcome; the connector
	 * decides whether the address is valid and reports that through its own result.
	 */
	public ICCardCommander.RESULT connectDevice(String macAddress) {
		return convertRESULT(mICCardConnector.connectDevice(macAddress));
	}

	/**
	 * Returns nothing, so any failure during disconnection is not reported to the caller through
	 * this method.
	 */
	public void disconnectDevice() {
		mICCardConnector.disconnectDevice();
	}
	
	/**
	 * Reads the connector's state each time it is called; no state is cached in this class.
	 */
	public ICCardCommander.STATE getDeviceState() {
		ICCardConnector.STATE connectorState = mICCardConnector.getDeviceState();
		
		ICCardCommander.STATE commanderState;
		
		// Maps each connector state to the constant of the same name. For example, a connector in
		// CONNECTING yields STATE.CONNECTING.
		switch (connectorState) {
			case DISCONNECTED:
				commanderState = ICCardCommander.STATE.DISCONNECTED;
				break;
				
			case LISTENING:
				commanderState = ICCardCommander.STATE.LISTENING;
				break;
				
			case CONNECTING:
				commanderState = ICCardCommander.STATE.CONNECTING;
				break;
				
			case CONNECTED:
				commanderState = ICCardCommander.STATE.CONNECTED;
				break;
				
			// A state outside the four listed constants is reported as DISCONNECTED.
			default:
				commanderState = ICCardCommander.STATE.DISCONNECTED;
		}
		
		return commanderState;
	}
	
	/**
	 * The boolean is forwarded as is; true or false is interpreted by the connector.
	 */
	public ICCardCommander.RESULT controlRFandSAM(boolean open) {
		return convertRESULT(mICCardConnector.controlRFandSAM(open));
	}
	
	/**
	 * Delegates the card search and translates its result. The names of the success constants in
	 * RESULT suggest a find, then select, then read sequence, but this class itself enforces no
	 * order between these calls.
	 */
	public ICCardCommander.RESULT findIDCard() {
		return convertRESULT(mICCardConnector.findIDCard());
	}
	
	public ICCardCommander.RESULT selectIDCard() {
		return convertRESULT(mICCardConnector.selectIDCard());
	}
	
	/**
	 * Reads into a fresh connector-side record rather than the caller's object, so a failed read
	 * leaves every field of idCardInfo exactly as it was. activityContext is passed through to the
	 * connector unchanged.
	 */
	public ICCardCommander.RESULT readIDCard(ICCardCommander.IDCardInfo idCardInfo, Context activityContext) {
		ICCardConnector.IDCardInfo connectorInfo = new ICCardConnector.IDCardInfo();
		
		ICCardCommander.RESULT result = convertRESULT(mICCardConnector.readIDCard(connectorInfo, activityContext));
		
		// Only plain SUCCESS triggers the copy. Any other constant, including those whose names
		// begin with SUCCESS_, returns without touching idCardInfo.
		if (result == ICCardCommander.RESULT.SUCCESS) {
			idCardInfo.name = connectorInfo.name;
			idCardInfo.sex = connectorInfo.sex;
			idCardInfo.nation = connectorInfo.nation;
			idCardInfo.birthday = connectorInfo.birthday;
			idCardInfo.address = connectorInfo.address;
			idCardInfo.cardNumber = connectorInfo.cardNumber;
			idCardInfo.policeStation = connectorInfo.policeStation;
			idCardInfo.validDate = connectorInfo.validDate;
			// Assigns the Bitmap reference, so the caller's object and the discarded connector
			// record point to the same image.
			idCardInfo.photo = connectorInfo.photo;
		}
		
		return result;
	}
}
