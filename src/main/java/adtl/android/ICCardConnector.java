/*
 * Drives a Bluetooth card reader for two kinds of card, each with its own framing. ID-card frames
 * start with the header AA AA AA 96 69 and carry raw bytes. CPU-card frames run from STX 0x02 to
 * ETX 0x03 and send every byte as two ASCII characters, 0x30 plus one nibble each. Each public
 * command sets m_isIDCard, resets m_commandStatus to 0 and passes a frame to
 * SerialPort.sendBluetoothData. Bytes arriving through the SerialPortCallback method processByte
 * go to the matching per-byte parser, which fills the shared m_dataReadBuffer and m_dataLength.
 * After a successful send, the command reads those fields, so two commands interleaved on one
 * instance would overwrite each other's reply.
 */
package adtl.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 身份证/IC卡读卡器控制器，蓝牙传输
 * 
 */
public class ICCardConnector implements SerialPort.SerialPortCallback {
	/**
	 * Codes returned by the public commands. Connection and transport codes mirror
	 * SerialPort.RESULT through convertRESULT. The SUCCESS_/ERROR_ reply codes come from
	 * checkReturnStatus_IDCard. Each ERROR_RETURN_xxxx is named after the two status bytes of a
	 * CPU-card reply, so 0x10 0x04 gives ERROR_RETURN_1004.
	 */
	public static enum RESULT {
		SUCCESS, 						// 成功 

		// 以下为连接返回值
		ERROR_NO_BLUETOOTH_DEVICE, 		// 没有蓝牙设备 
		ERROR_BLUETOOTH_NOT_OPEN, 		// 蓝牙没有打开 
		ERROR_INVALID_MAC_ADDRESS,		// 非法的蓝牙地址 
		ERROR_CONNECT_ERROR,			// 串口连接错误
		ERROR_SLEEP_ERROR,				// 线程休眠失败
								
		ERROR_CONNECT_FAILED,			// 连接失败
		
		ERROR_TIMEOUT, 					// 发送超时 
		ERROR_SEND, 					// 发送失败

		SUCCESS_READER_STATUS, 			// 读卡器状态正常
		SUCCESS_FIND_CARD, 				// 找卡成功 
		SUCCESS_SELECT_CARD, 			// 选卡成功 
		SUCCESS_READ_CARD, 				// 读卡成功
		ERROR_INVALID_LENGTH, 			// 返回数据长度错误 
		ERROR_DATA_CHECKSUM_ERROR,		// 读卡信息校验和错误
		ERROR_SAVE_PHOTO,				// 照片解码文件写失败
		ERROR_DECODE_IMAGE,				// 照片解码失败
		
		ERROR_WRONG_CHECKSUM, 			// 校验和错误
		ERROR_WRONG_LENGTH, 			// 长度错误 
		ERROR_COMMAND, 					// 命令错误
		ERROR_OVER_RIGHT, 				// 超越权限 
		ERROR_UNKNOWN, 					// 未知错误 
		ERROR_FAIL_REC_READER, 			// 接收读卡器数据失败
		ERROR_FAIL_REC_CARD, 			// 接收卡片信息失败
		ERROR_FAIL_CHECK_INFO, 			// 校验信息失败 
		ERROR_WRONG_CARD, 				// 错误的卡类型
		ERROR_FAIL_READ_CARD, 			// 读卡失败
		ERROR_FAIL_GET_RANDOM,			// 获取随机数失败
		ERROR_FAIL_INIT, 				// 初始化失败 
		ERROR_NO_SATIS, 				// 暂无卡片 
		ERROR_FIND_CARD, 				// 寻卡失败 
		ERROR_SELECT_CARD, 				// 选卡失败 
		ERROR_DATA_BLANK, 				// 数据空白 
		
		ERROR_UNKNOWN_RESULT, 			// 未知返回值 
		ERROR_RETURN_0001, 				// PICC卡已上电
		ERROR_RETURN_1001, 				// 协议错误
		ERROR_RETURN_1002, 				// 超时错误
		ERROR_RETURN_1003, 				// 传输错误
		ERROR_RETURN_1004, 				// 校验错误
		ERROR_RETURN_1005, 				// 复位错误
		ERROR_RETURN_1006, 				// 命令错误
		ERROR_RETURN_1007, 				// 帧错误
		ERROR_RETURN_1008, 				// 加密错误
		ERROR_RETURN_1009, 				// 强制休眠
		ERROR_RETURN_2001, 				// 冲突检测超时
		ERROR_RETURN_2002, 				// 防冲突错误
		ERROR_RETURN_2003, 				// 防碰撞错误
		ERROR_RETURN_2004, 				// 碰撞错误
		ERROR_RETURN_2005, 				// 帧错误
		ERROR_RETURN_2006, 				// 参数错误
		ERROR_RETURN_2007, 				// 寻卡多张
		ERROR_RETURN_2008, 				// 正在休眠
		ERROR_RETURN_2009, 				// 退出
		ERROR_RETURN_3001, 				// 读卡器端口未打开
		ERROR_RETURN_3002, 				// 端口线程启动失败
		ERROR_RETURN_3003, 				// 无效的波特率/停止位/数据位/校验位值
		ERROR_RETURN_3004, 				// 命令超时
		ERROR_RETURN_3005, 				// 无效的控制命令
		ERROR_RETURN_3006, 				// 串口受到干扰,当前设置不可用
		ERROR_RETURN_3007, 				// 波特率错误
		ERROR_RETURN_3008, 				// 停止位错误
		ERROR_RETURN_3009, 				// 数据位错误
		
		ERROR_INVALID_PARAMETER,		// 非法参数
		ERROR_CARD_TYPE,				// 非CPU卡
		ERROR_HARDWARE_ENCRYPT,			// 硬加密失败
		ERROR_SAVE_LICENSE,				// 存储许可文件失败
		ERROR_DELETE_PHOTO				// 删除照片及相关文件失败
	}
	
	/**
	 * Mirrors SerialPort.STATE one to one in getDeviceState, which maps any other value to
	 * DISCONNECTED.
	 */
	public static enum STATE{
		DISCONNECTED,					// 未连接
		LISTENING,						// 正在找主机
		CONNECTING,						// 正在连接
		CONNECTED						// 已连接
	}
	
	// 身份证信息
	public static class IDCardInfo {
		/**
		 * Set only by decodeIDCardData. The text fields are fixed-width slices of the decoded
		 * character block and keep any padding inside their width; photo is whatever bitmap the
		 * external service left on disk.
		 */
		public Bitmap photo;
		public String name;
		public String sex;
		public String nation;
		public String birthday;
		public String address;
		public String cardNumber;
		public String policeStation;
		public String validDate;
	}
	
	// 卡激活信息
	public static class ACTIVE_INFO {
		/**
		 * activeICCard replaces uid and atr with arrays sized from the reply, so the constructor
		 * lengths matter only until a successful activation.
		 */
		public byte type;
		public byte[] uid;
		public byte[] atr;
		public ACTIVE_INFO(byte type, int uidLength, int atrLength) {
			this.type = type;
			atr = new byte[atrLength];
			uid = new byte[uidLength];
		}
	}
	
	// APDU信息
	public static class APDU {
		/**
		 * exchangeAPDU sends every byte of capdu and, on success, replaces rapdu with a new array
		 * holding the reply minus its two status bytes.
		 */
		public byte[] capdu;
		public byte[] rapdu;
		public APDU(int capduLength, int rapduLength){
			capdu = new byte[capduLength];
			rapdu = new byte[rapduLength];
		}
	}
	
	// ATR信息
	public static class ATR {
		/**
		 * cardPowerUp replaces value with an array sized to the reply payload after the two status
		 * bytes.
		 */
		public byte[] value;
		public ATR(int atrLength){
			value = new byte[atrLength];
		}
	}
	
	// 串口
	private final SerialPort m_serialPort;

	// 读卡参数
	private int m_dataReadIndex; // 当前读取数据的索引
	/**
	 * Also identifies the read-card reply: an ID-card payload of exactly this length is treated as
	 * card data, and its checksum is not checked.
	 */
	private final int MAX_DATA_LENGTH = 1287; // 最大读取数据长度
	/**
	 * Current state of whichever parser is active. 0 means hunting for the first frame byte, and
	 * every command resets it to 0 before sending.
	 */
	private int m_commandStatus; // 返回命令状态
	private int m_dataLength; // 返回数据长度
	/**
	 * One slot larger than the longest payload, because the ID-card parser stores the read-card
	 * frame's trailing byte at index 1287 and decodeIDCardData reads it as data.
	 */
	private byte[] m_dataReadBuffer = new byte[MAX_DATA_LENGTH + 1]; // 接收数据缓冲
	private int m_checkSum; // 校验和
	/**
	 * High nibble then low nibble are accumulated here by convertByte while a CPU-card frame is
	 * parsed.
	 */
	private byte m_byte = 0; // 转换后的字节
	/**
	 * Chooses the parser in processByte; it must be set before the frame is sent so the reply is
	 * parsed with the right framing.
	 */
	private boolean m_isIDCard; // 指示返回值是否为身份证指令返回值 
	
	/**
	 * Written from the decoded card data in decodeIDCardData and deleted after the photo is read.
	 */
	private final String m_wltFileName = "/sdcard/test/zp.wlt"; // 照片解码文件
	/**
	 * Expected to be produced by the photo service started in decodeIDCardData; it is read with
	 * BitmapFactory and then deleted.
	 */
	private final String m_bmpFileName = "/sdcard/test/zp.bmp"; // 照片文件
	/**
	 * Written once as license.dat in the same directory as the wlt file, and only when that file
	 * is absent.
	 */
	private final String m_licenseContent = "02d4af991cba9c355b04ea0ae732204cadd1c14a562fd9ab7930d5f70f39975a286bcaa5ddca7396869fc9592d1b474e423cffb2f723db950ea854e4fcdd4a308caf12a71e17e17610ae32bdcbed33d8d7b957d62880cd7e24fa8193d34d082cd1211546d72aff3aee3cf4552b1ef83259506a246a694bf024a349d4e17362ba626a58eaf48773ff63fccf3ca5f704282c65008077e4ddabb5e93dd5fc2514f93bc75ec7a27b3441080973a1c6b12241f2d7250b1d866c74a5ddd86f1f0de46ae4073e679d661c313d8055dd7b8b40d1226023cbdac187f6fe5f37eca47af18b252fe454b3dff1646c521e01bd9536be798ea855e3df7009937205e0167a01dece838f6def44e1bb83ac2927ef4c3fb9fcdcd6779c974b7db38d7c6709c12cb7c21d34037234fe1a52c977f3f30a5ef33c91a3fb76b8ce8026daf00135b463bc36111228405adee5a909b032119936426df59e5adbe2b4b43e0f519144869fe8636db91606301a81e323a14f1e85d50b747faa8c7b2f6299e748901d8f5a4c63dea27d66583a921d77f307067b7d3148497d799da16c8235b4435ad9747fdf432fd05908fa16c7435d40e627e399532005ddbb081d96972cbdea8044af72eccf0e48e59559a1c5b2c449a4c000b33a9066f34e4377a21d146682ccfc3d1aa068a8196e75e1fb041d0c1979a0158d67d7dce8075f74765df6cc9bc183667c65eb47a4236ff3365601c4c0abbebe8bd811c309b1dc221b7eab113c39f18bb30d00583d2fe0bc1803469e965c30642fcd6475eed82ff52a43308162d4967dad94560b12625506708df0ff6f67cf06806ba0e99cc0b679ac6c288b9588c47d97aa5b79df9dd0b87cb8ff22089a8ef027686bfb810c16803de2db90bfec9846fa71668da0faa8f00f9c30cdf07b2ac853a372629f7453a27aaf029785a869ddc8f2402499b8bff107598275bc2d2d462456aded296199a2b37ad8f58d021d1684d8cc3b891869bed17d4dae687acb39de63e3ab1f11d0f60acbcfe45669561aed7e9a0f885193ad6243f9958b8d4d5d93dfd0cf2b614cade8996c3dbb1450387d63f48b8b6735081b5b44fd2b791e5111c9c3ea598b1bafa4d33302495e38c83e73a62a468a6d52bdf7e212a133af565da3133657b1c16712104d229c4fe609cefd8f5eff99c23e778084f4d10af2e4a5663ee82d5c54d969d36e4d07241f9bee2495b41eca2034b78c1ddb15b29787bab6bbc2d74189d26788ec657f6c520b29bc6c29cea3460037f68960f665b50f9daf27f833034808ac1e9024cd9fa8aa2b36c3ef1dcc84274accabf6f68cbef98bdecd79f650fa41a5112bb918cb987ecd6e948c03b61e13cba8c1cad789413b00f781cd8fa1bacda35d9f19a09e7e2c766abcd78629f9114b16df2c1d220316d3e01f49fa46670f3c4e8e96b7dbc5b845c909"; // 许可文件内容
	/**
	 * Wait value passed to sendBluetoothData for APDU exchanges, longer than the 200 to 2000 used
	 * by the other commands.
	 */
	private final int APDU_TIMEOUT = 10 * 1000; // APDU执行超时

	// 真实指令定义
	private final byte[] COMMANDDATA_FINDCARD = {
		(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, // 命令头
		0x20, 0x01, 0x22 }; // 寻卡指令(0x20,0x01,校验位)
	/**
	 * The last byte of each fixed ID-card command is the XOR of bytes 5 to 8, the same rule
	 * addChecksum_IDCard applies: here 0x00^0x03^0x20^0x02 = 0x21.
	 */
	private final byte[] COMMANDDATA_SELECTCARD = 
		{ (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, // 命令头
		0x20, 0x02, 0x21 }; // 选卡指令(0x20,0x02,校验位)
	/**
	 * Checksum by the same rule: 0x00^0x03^0x30^0x01 = 0x32.
	 */
	private final byte[] COMMANDDATA_READCARD = 
		{ (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, // 命令头
		0x30, 0x01, 0x32 }; // 读卡指令(0x30,0x01,校验位)

	// 数据置乱映射表（第一段，96字节）
	private final int[] TABLE_96 = { 
		28, 64, 41, 53, 13, 17, 36, 5, 76, 1, 
		57, 32, 83, 10, 27, 35, 73, 11, 56, 3, 
		18, 65, 70, 21, 55, 71, 50, 23, 16, 7,
		37, 34, 44, 43, 14, 46, 4, 47, 33, 15, 
		75, 69, 89, 87, 29, 93, 9, 95, 67, 31, 
		54, 42, 82, 78, 59, 90, 19, 94, 38, 63,
		12, 85, 68, 60, 22, 84, 39, 92, 77, 30,
		25, 74, 40, 24, 45, 72, 79, 88, 58, 61,
		51, 52, 81, 49, 91, 48, 62, 80, 20, 26,
		6, 8, 66, 2, 86, 0 };
	// 数据置乱映射表（中间四段，每段256字节）
	private final int[] TABLE_256 = { 
		36, 83, 23, 116, 216, 61, 237, 67, 202, 57, 
		89, 245, 106, 103, 249, 254, 182, 88, 208, 22,
		79, 132, 37, 120, 107, 140, 76, 21, 42, 48,
		13, 3, 147, 78, 95, 210, 96, 247, 180, 14,  
		40, 231, 102, 212, 170, 158, 228, 248, 217, 98,
		64, 91, 62, 17, 151, 226, 174, 49, 50, 87,
		171, 195, 55, 15, 77, 58, 126, 72, 130, 220,
		209, 59, 163, 156, 154, 80, 169, 121, 144, 224,
		100, 138, 2, 110, 251, 71, 93, 136, 185, 199,
		203, 94, 173, 12, 223, 63, 54, 235, 250, 34,
		9, 112, 68, 239, 141, 113, 105, 66, 165, 230,
		65, 128, 146, 41, 11, 186, 236, 30, 118, 33,
		229, 28, 44, 122, 181, 51, 124, 255, 219, 172,
		232, 139, 39, 194, 18, 188, 53, 198, 166, 10,
		149, 152, 6, 1, 73, 167, 47, 233, 176, 123,
		218, 135, 148, 115, 179, 234, 213, 207, 242, 252,
		108, 177, 160, 45, 159, 8, 75, 241, 215, 24,
		153, 43, 85, 97, 27, 7, 38, 157, 191, 164,
		193, 238, 104, 29, 81, 206, 205, 168, 84, 60,
		200, 240, 178, 197, 129, 183, 125, 35, 46, 196,
		92, 99, 101, 175, 86, 134, 111, 31, 155, 117, 
		253, 145, 4, 184, 162, 119, 70, 56, 52, 161,
		82, 243, 32, 192, 201, 20, 5, 221, 246, 143,
		187, 16, 114, 142, 150, 189, 90, 25, 190, 127,
		109, 214, 244, 69, 19, 225, 137, 222, 26, 227,
		211, 133, 74, 204, 131, 0 };
	// 数据置乱映射表（最后一段，162字节）
	private final int[] TABLE_162 = { 
		88, 96, 156, 117, 69, 35, 106, 68, 109, 9,
		74, 154, 102, 38, 47, 33, 91, 37, 121, 99,
		97, 82, 51, 63, 153, 13, 104, 53, 78, 21,
		1, 14, 30, 150, 72, 139, 71, 50, 137, 56,
		19, 149, 146, 42, 77, 95, 67, 20, 75, 80,
		36, 32, 2, 103, 127, 144, 27, 46, 107, 157,
		43, 3, 29, 61, 138, 145, 116, 143, 101, 112,
		113, 39, 136, 130, 85, 155, 28, 135, 41, 151,
		161, 73, 65, 5, 44, 92, 126, 55, 93, 52,
		152, 87, 7, 59, 123, 114, 128, 70, 124, 40,
		62, 64, 79, 110, 98, 8, 148, 57, 108, 83,
		140, 160, 147, 131, 11, 89, 22, 90, 111, 24,
		105, 142, 12, 15, 119, 84, 66, 94, 141, 86,
		81, 125, 129, 159, 58, 34, 17, 134, 115, 54,
		4, 118, 158, 132, 100, 23, 16, 45, 18, 60,
		49, 48, 122, 25, 31, 76, 6, 133, 26, 120,
		10, 0 };

	// 读卡信息常量
	private final String[] SEX_TABLE = { "未知 ", "男  ", "女  ", "未说明" }; // 性别表

	/**
	 * Indexed by the two-digit code read from the card, through lookupTable. It holds 57 entries,
	 * and any code outside 0 to 56 yields entry 0.
	 */
	private final String[] NATION_TABLE = {
			"不详  ", "汉   ", "蒙古  ", "回   ", "藏   ", 
			"维吾尔 ", "苗   ", "彝   ", "壮   ", "布依  ", 
			"朝鲜  ", "满   ", "侗   ", "瑶   ", "白   ", 
			"土家  ", "哈尼  ", "哈萨克 ", "傣   ", "黎   ", 
			"傈僳  ", "佤   ", "畲   ", "高山  ", "拉祜  ", 
			"水   ", "东乡  ", "纳西  ", "景颇  ", "柯尔克孜", 
			"土   ", "达斡尔 ", "仫佬  ", "羌   ", "布朗  ", 
			"萨拉  ", "毛南  ", "仡佬  ", "锡伯  ", "阿昌  ", 
			"普米  ", "塔吉克 ", "怒   ", "乌孜别克", "俄罗斯 ", 
			"鄂温克 ", "德昂  ", "保安  ", "裕固  ", "京   ", 
			"塔塔尔 ", "独龙  ", "鄂伦春 ", "赫哲  ", "门巴  ", 
			"珞巴  ", "基诺  " };

	/**
	 * 构造函数
	 * 写入带有验证权限的序列号即表示合法接口调用
	 * @param sn 序列号
	 */
	public ICCardConnector(String sn) {
		// 允许接口调用的验证序号
		String legal = "dif830k5jdDf_sd+j3#3svdi";
		// 若序列号不正确，表示非法，即不进行对应功能
		if (!legal.equals(sn)) {
			// Without an exact match no SerialPort is created, and the final field stays null for
			// the life of this object.
			m_serialPort = null;
			return;
		}
		
		// Registers this object as the port's callback, so received bytes are handed to
		// processByte.
		m_serialPort = new SerialPort(this, sn);
	}

	/**
	 * 处理接收到的SerialPort数据(负责解析身份证数据，身份证专用)
	 * 
	 * @param oneByte 接收到的字节
	 * @return 结束时返回true，接收下一个字节时返回false
	 */
	private boolean processByte_IDCard(byte oneByte) {
		// States 0 to 4 match the five header bytes, and any mismatch returns to 0 so that noise
		// before a frame is skipped. States 5 and 6 read the big-endian length, state 7 collects
		// the payload, and state 8 checks the checksum.
		switch (m_commandStatus) {
		case 0:
			if (oneByte == (byte) 0xAA) { // 第1字节必须为0xAA
				m_commandStatus++;
			} else {
				m_commandStatus = 0;
			}
			break;
		case 1:
			if (oneByte == (byte) 0xAA) { // 第2字节必须为0xAA
				m_commandStatus++;
			} else {
				m_commandStatus = 0;
			}
			break;
		case 2:
			if (oneByte == (byte) 0xAA) { // 第3字节必须为0xAA
				m_commandStatus++;
			} else {
				m_commandStatus = 0;
			}
			break;
		case 3:
			if (oneByte == (byte) 0x96) { // 第4字节必须为0x96
				m_commandStatus++;
			} else {
				m_commandStatus = 0;
			}
			break;
		case 4:
			if (oneByte == (byte) 0x69) { // 第5字节必须为0x69
				// The write index is reset only once a full header has matched, so a frame that
				// restarts mid-stream writes from index 0.
				m_dataReadIndex = 0;
				m_commandStatus++;
			} else {
				m_commandStatus = 0;
			}
			break;
		// High length byte. The checksum is seeded with it because the frame checksum covers both
		// length bytes and the payload.
		case 5: // 读取当前返回数据字节数
			if (oneByte >= 0)
				m_dataLength = oneByte * 256;
			else
				m_dataLength = (oneByte + 256) * 256;
			m_checkSum = oneByte;
			m_commandStatus++;
			break;
		// The length field counts the trailing checksum byte, hence the minus 1. For example 0x00
		// 0x04 gives a 3-byte payload, and the read-card reply 0x05 0x08 (1288) gives 1287.
		case 6: // 读取当前返回数据字节数
			if (oneByte >= 0)
				m_dataLength += oneByte - 1;
			else
				m_dataLength += oneByte + 256 - 1;

			// A longer payload would overrun m_dataReadBuffer, so the frame is dropped and the
			// parser hunts for a new header.
			if (m_dataLength <= MAX_DATA_LENGTH) { // 正常情况
				m_checkSum ^= oneByte;
				m_commandStatus++;
			} else { // 长度错误
				m_commandStatus = 0;
			}
			break;
		case 7: // 读取数据
			m_dataReadBuffer[m_dataReadIndex++] = oneByte;
			// The parser stays in this state until m_dataLength payload bytes are stored.
			if (m_dataReadIndex >= m_dataLength) { // 读取结束
				m_commandStatus++;
			}
			break;
		case 8: // 读取校验和，并校验
			// 此处校验错误也返回错误
			m_commandStatus = 0;

			// The read-card reply is accepted without a checksum test. Its last frame byte is kept
			// at index 1287 because the final decode segment reads that position.
			if (m_dataLength == MAX_DATA_LENGTH) // 读卡数据，立即返回
			{
				m_dataReadBuffer[m_dataReadIndex++] = oneByte;
				return true;
			}

			// XORs the payload into a checksum that already holds both length bytes.
			for (int i = 0; i < m_dataLength; i++) {
				m_checkSum ^= m_dataReadBuffer[i];
			}

			// Also accepts a 3-byte reply whose third byte is 0x92 when the received checksum
			// equals the computed one XOR 0x02. On a mismatch the state is already 0, so the frame
			// is discarded and false keeps the port reading.
			if (((byte) m_checkSum == oneByte)
					|| ((m_dataLength == 3)
							&& (m_dataReadBuffer[2] == (byte) 0x92) && ((byte) m_checkSum ^ (byte) 0x02) == oneByte)) {
				return true;
			}
			break;
		default:
			m_commandStatus = 0;
			break;
		}
		
		return false;
	}

	/**
	 * 检查读卡器返回的解码后的数据是否正确(身份证专用)
	 * @return 返回枚举RESULT.SUCCESS_READER_STATUS,RESULT.SUCCESS_FIND_CARD等成功值或其它错误信息
	 */
	private RESULT checkReturnStatus_IDCard() {
		// The first matching status test wins. The codes 0x92, 0x31, 0x32, 0x40, 0x41, 0x47 and
		// 0x81 are matched on byte 2 alone, while the others also require bytes 0 and 1 to be
		// zero.
		if (m_dataLength < 3) {
			return RESULT.ERROR_INVALID_LENGTH;
		}

		// Tested before every other code, so any reply with 0x92 in byte 2 counts as reader status
		// whatever bytes 0 and 1 hold.
		if ((m_dataReadBuffer[2] == (byte) 0x92)) {
			return RESULT.SUCCESS_READER_STATUS;
		}

		if (m_dataReadBuffer[0] == (byte) 0x00
				&& m_dataReadBuffer[1] == (byte) 0x00
				&& m_dataReadBuffer[2] == (byte) 0x9F) { // 找卡成功
			return RESULT.SUCCESS_FIND_CARD;
		}
		
		if (m_dataReadBuffer[0] == (byte) 0x00
				&& m_dataReadBuffer[1] == (byte) 0x00
				&& m_dataReadBuffer[2] == (byte) 0x90) { // 选卡成功，或读卡成功
			// Status 00 00 90 is shared by select and read, and only the read reply has the full
			// MAX_DATA_LENGTH payload.
			if (m_dataLength != MAX_DATA_LENGTH) { // 选卡返回
				return RESULT.SUCCESS_SELECT_CARD;
			} else { // 读卡返回
				return RESULT.SUCCESS_READ_CARD;
			}
		}
		
		if (m_dataReadBuffer[0] == (byte) 0x00
				&& m_dataReadBuffer[1] == (byte) 0x00
				&& m_dataReadBuffer[2] == (byte) 0x10) { // 校验信息错误
			return RESULT.ERROR_WRONG_CHECKSUM;
		}

		if (m_dataReadBuffer[0] == (byte) 0x00
				&& m_dataReadBuffer[1] == (byte) 0x00
				&& m_dataReadBuffer[2] == (byte) 0x11) { // 数据长度不对
			return RESULT.ERROR_WRONG_LENGTH;
		}

		if (m_dataReadBuffer[0] == (byte) 0x00
				&& m_dataReadBuffer[1] == (byte) 0x00
				&& m_dataReadBuffer[2] == (byte) 0x21) { // 命令错
			return RESULT.ERROR_COMMAND;
		}

		if (m_dataReadBuffer[0] == (byte) 0x00
				&& m_dataReadBuffer[1] == (byte) 0x00
				&& m_dataReadBuffer[2] == (byte) 0x23) { // 超越权限
			return RESULT.ERROR_OVER_RIGHT;
		}

		if (m_dataReadBuffer[0] == (byte) 0x00
				&& m_dataReadBuffer[1] == (byte) 0x00
				&& m_dataReadBuffer[2] == (byte) 0x24) { // 未知错
			return RESULT.ERROR_UNKNOWN;
		}

		if (m_dataReadBuffer[2] == (byte) 0x31) { // 读卡器接收数据失败
			return RESULT.ERROR_FAIL_REC_READER;
		}

		if (m_dataReadBuffer[2] == (byte) 0x32) { // 接收卡片信息失败
			return RESULT.ERROR_FAIL_REC_CARD;
		}

		if (m_dataReadBuffer[0] == (byte) 0x00
				&& m_dataReadBuffer[1] == (byte) 0x00
				&& m_dataReadBuffer[2] == (byte) 0x33) { // 校验信息错
			return RESULT.ERROR_FAIL_CHECK_INFO;
		}

		if (m_dataReadBuffer[2] == (byte) 0x40) { // 错的卡类型
			return RESULT.ERROR_WRONG_CARD;
		}

		if (m_dataReadBuffer[2] == (byte) 0x41) { // 读卡失败
			return RESULT.ERROR_FAIL_READ_CARD;
		}

		if (m_dataReadBuffer[2] == (byte) 0x47) { // 获取随机数失败
			return RESULT.ERROR_FAIL_GET_RANDOM;
		}

		if (m_dataReadBuffer[0] == (byte) 0x00
				&& m_dataReadBuffer[1] == (byte) 0x00
				&& m_dataReadBuffer[2] == (byte) 0x60) { // 初始化失败
			return RESULT.ERROR_FAIL_INIT;
		}

		if (m_dataReadBuffer[0] == (byte) 0x00
				&& m_dataReadBuffer[1] == (byte) 0x00
				&& m_dataReadBuffer[2] == (byte) 0x66) { // 暂无卡片
			return RESULT.ERROR_NO_SATIS;
		}

		if (m_dataReadBuffer[0] == (byte) 0x00
				&& m_dataReadBuffer[1] == (byte) 0x00
				&& m_dataReadBuffer[2] == (byte) 0x80) { // 寻卡失败
			return RESULT.ERROR_FIND_CARD;
		}

		if (m_dataReadBuffer[2] == (byte) 0x81) { // 选卡失败
			return RESULT.ERROR_SELECT_CARD;
		}

		if (m_dataReadBuffer[0] == (byte) 0x00
				&& m_dataReadBuffer[1] == (byte) 0x00
				&& m_dataReadBuffer[2] == (byte) 0x91) { // 无有效数据
			return RESULT.ERROR_DATA_BLANK;
		}

		return RESULT.ERROR_UNKNOWN_RESULT;
	}

	/**
	 * 解码读取到的身份证数据(负责解析身份证数据，身份证专用)
	 */
	private RESULT decodeIDCardData(IDCardInfo idCardInfo, Context activityContext) {
		// Bytes 0 to 2 of the read reply are status and bytes 3 to 5 seed a three-byte XOR key.
		// The 1282 scrambled data bytes start at index 6.
		int s1 = m_dataReadBuffer[3]; 		// 此三字节不能为负值
		int s2 = m_dataReadBuffer[4]; 
		int s3 = m_dataReadBuffer[5];
	
		// 修正符号位
		if (s1 < 0)
			s1 += 256; 
		if (s2 < 0)
			s2 += 256;
		if (s3 < 0)
			s3 += 256;
	
		// 密钥
		byte[] keyChar = new byte[3]; 
	
		// 真正使用的密钥值为下面计算值
		keyChar[0] = (byte) ((byte) (((s1 << 3) & 0xFF) + ((s3 >> 5) & 0x07))); 
		// Each key byte is one seed shifted left 3 within a byte, plus the top three bits of
		// another seed. For example s1 = 0x01 and s3 = 0xE0 give key0 = 0x08 + 0x07 = 0x0F.
		keyChar[1] = (byte) ((byte) (((s2 << 3) & 0xFF) + ((s1 >> 5) & 0x07)));
		keyChar[2] = (byte) ((byte) (((s3 << 3) & 0xFF) + ((s2 >> 5) & 0x07)));
		

		// Counts every decoded byte across all six segments, so the key byte used (keyTag % 3)
		// cycles 0, 1, 2 without restarting; resetting it per segment would misalign the key.
		int keyTag = 0; 				// 密钥索引，密钥索引必须在循环中一致
		// 96 + 4*256 + 162 = 1282 decoded bytes.
		byte[] dec = new byte[1282]; 	// 解码后数据
		
		// 解码第一段
		dec[TABLE_96[95]] = (byte) (m_dataReadBuffer[TABLE_96[0] + 6] ^ keyChar[keyTag++ % 3]);
		// Source positions are read in table order, and each byte is stored at the previous
		// entry's position; +6 skips the status and seed bytes. For example i = 1 reads
		// buffer[64+6] into dec[28], and the first byte (source TABLE_96[0]) wraps to
		// TABLE_96[95].
		for (int i = 1; i < 96; i++) {
			int index = TABLE_96[i - 1]; // 数据存储下标
			int orgData = m_dataReadBuffer[TABLE_96[i] + 6]; // 原始数据
			dec[index] = (byte) (orgData ^ keyChar[keyTag % 3]); // 解码数据
			keyTag++;
		}

		// 解码中间四段
		for (int j = 0; j < 4; j++) {
			dec[j * 256 + 96 + TABLE_256[255]] = (byte) (m_dataReadBuffer[j * 256 + 102 + TABLE_256[0]] ^ keyChar[keyTag++ % 3]);
			for (int i = 1; i < 256; i++) {
				int index = j * 256 + 96 + TABLE_256[i - 1]; // 数据存储下标
				int orgData = m_dataReadBuffer[j * 256 + 102 + TABLE_256[i]]; // 原始数据
				dec[index] = (byte) (orgData ^ keyChar[keyTag % 3]); // 解码数据					
				keyTag++;
			}
		}

		// 解码最后一段
		dec[TABLE_162[161] + 1120] = (byte) (m_dataReadBuffer[TABLE_162[0] + 1126] ^ keyChar[keyTag++ % 3]);
		// Offsets 1120 (96 + 1024) and 1126 (1120 + 6). The largest source index, 161 + 1126 =
		// 1287, is the frame's trailing byte saved by the parser.
		for (int i = 1; i < 162; i++) {
			int index = TABLE_162[i - 1] + 1120; // 数据存储下标
			int orgData = m_dataReadBuffer[TABLE_162[i] + 1126]; // 原始数据
			dec[index] = (byte) (orgData ^ keyChar[keyTag % 3]); // 解码数据						
			keyTag++;
		}

		// 验证解码后的所有数据校验和（包含所有其它数据）
		byte checkSumLast = (byte) 0x98;
		// The XOR of all 1282 decoded bytes, seeded with 0x98, must come out zero; otherwise
		// nothing is written to idCardInfo.
		for (int index = 0; index < 1282; index++) {
			checkSumLast = (byte) (checkSumLast ^ dec[index]);
		}

		if (checkSumLast != 0) { // 若校验和错误，返回错误
			return RESULT.ERROR_DATA_CHECKSUM_ERROR;
		}

		// 校验无误后，转换
		char[] charSet = new char[128]; // 字符集，存放除了照片二进制数据以外的UNICODE字符
		int t1, t2, t;
		// Builds 128 UTF-16 little-endian characters from dec[1] to dec[256], skipping dec[0]. For
		// example dec[1] = 0x20 and dec[2] = 0x4E give U+4E20.
		for (int i = 0; i < 128; i++) {
			t1 = dec[2 * i + 1];
			t2 = dec[2 * i + 2];
			// 由于java中byte类型带符号位，需要加上256，还原数据的正确性
			if (t1 < 0) {
				t1 = t1 + 256;
			}
			if (t2 < 0) {
				t2 = t2 + 256;
			}
			t = (t2 << 8) + t1;
			charSet[i] = (char) t;
		}

		// 转换数据到身份证内容
		idCardInfo.name = new String(charSet, 0, 15); // 姓名
		idCardInfo.sex = lookupTable(SEX_TABLE, new String(charSet, 15, 1)); // 性别
		idCardInfo.nation = lookupTable(NATION_TABLE, new String(charSet, 16, 2)); // 民族
		idCardInfo.birthday = new String(charSet, 18, 8); // 出生日期
		idCardInfo.address = new String(charSet, 26, 35); // 住址
		idCardInfo.cardNumber = new String(charSet, 61, 18); // 身份证号
		idCardInfo.policeStation = new String(charSet, 79, 15); // 签发机关
		idCardInfo.validDate = new String(charSet, 94, 16); // 有效日期

		// 处理license文件
		String licensePath = m_wltFileName.substring(0, m_wltFileName.lastIndexOf("/") + 1);
		File fPath = new File(licensePath);
		if (!fPath.exists())
			fPath.mkdirs();

		String license = licensePath + "license.dat";
		// An existing license.dat is neither checked nor rewritten.
		if (!new File(license).exists()) {
			try {
				FileOutputStream out = new FileOutputStream(license);
				out.write(m_licenseContent.getBytes());
				out.close();
			} catch (Exception e) {
				return RESULT.ERROR_SAVE_LICENSE;
			}
		}

		// 处理照片数据
		int wltLength = 1024;
		
        // 保存照片解码文件
		try {
			FileOutputStream out = new FileOutputStream(m_wltFileName);
			// Writes the 1024 bytes dec[257] to dec[1280] that follow the 256 text bytes;
			// dec[1281] is not written.
			out.write(dec, 257, wltLength);
			out.close();
		} catch (Exception e) {			
			return RESULT.ERROR_SAVE_PHOTO;
		}

    	// 读取照片
		try {
            // The service is stopped and started again after the wlt file is written. The code
            // then waits a fixed second, and if no readable bmp file exists by then, decodeFile
            // gives null and the result is ERROR_DECODE_IMAGE.
            Intent mIntent = new Intent("android.intent.action.idservicet");
            activityContext.stopService(mIntent);
            activityContext.startService(mIntent);
            Thread.sleep(1000);     
            idCardInfo.photo = BitmapFactory.decodeFile(m_bmpFileName);
            if (idCardInfo.photo == null)
                return RESULT.ERROR_DECODE_IMAGE;
		} catch (Exception e) {		
			return RESULT.ERROR_DECODE_IMAGE;
		}
	        
        // 删除照片及相关文件
		try {
            // Removing the bmp keeps a later read from decoding the previous card's photo if the
            // service produces nothing. File.delete reports failure by returning false, so only an
            // exception yields ERROR_DELETE_PHOTO.
            File file = new File(m_bmpFileName);
            if (file.exists()) {
                file.delete();
            }

            File fileZp = new File(m_wltFileName);
            if (fileZp.exists()) {
                fileZp.delete();
            }
            
            // 删除zpppp文件
            File zppppfile = new File(licensePath + "zpppp");
            if (zppppfile.exists()) {
            	zppppfile.delete();
            }
	     } catch (Exception e) {
	    	return RESULT.ERROR_DELETE_PHOTO; 
		 }
		
		// 解码结束
		return RESULT.SUCCESS;
	}

	/**
	 * 按卡片中的代码查表，代码无效时返回表中第一项
	 */
	private String lookupTable(String[] table, String code) {
		// The code is parsed as a decimal number, so "01" selects entry 1; non-numeric text or an
		// out-of-range value such as "9" for SEX_TABLE falls back to entry 0.
		try {
			int index = Integer.parseInt(code);
			if (index >= 0 && index < table.length) {
				return table[index];
			}
		} catch (NumberFormatException e) {
		}
		return table[0];
	}

	/**
	 * 处理接收到的SerialPort数据(负责解析IC卡数据，IC卡专用)
	 * @param oneByte 接收到的字节
	 * @return 结束时返回true，接收下一个字节时返回false
	 */
	private boolean processByte_ICCard(byte oneByte) {
		// States 1 to 4 decode the two length bytes from four ASCII nibbles. States 5 and 6 repeat
		// for each payload byte, states 7 and 8 decode the checksum, and state 9 requires ETX.
		switch (m_commandStatus) {
		case 0: // 1B
			if (oneByte == 0x02) { // 第1字节必须为0x02
				m_commandStatus++;
			} else {
				m_commandStatus = 0;
			}
			break;
		case 1: // 2B
			// A true highByte starts a new m_byte from this nibble, and the following false call
			// adds the low nibble.
			if (convertByte(oneByte, true)) {
				m_commandStatus++;
			} else{
				m_commandStatus = 0;
			}
			break;
		case 2: // 3B 
			if (convertByte(oneByte, false)) { 
				
				if (m_byte >= 0)
					m_dataLength = m_byte * 256;
				else
					m_dataLength = (m_byte + 256) * 256;

				m_commandStatus++;
			} else{
				m_commandStatus = 0;
			}
			break;
		case 3: // 4B
			if (convertByte(oneByte, true)) {
				m_commandStatus++;
			} else{
				m_commandStatus = 0;
			}
			break;
		case 4: // 5B 
			if (convertByte(oneByte, false)) { 
				
				if (m_byte >= 0)
					m_dataLength += m_byte;
				else
					m_dataLength += m_byte + 256;
				
				// The write index is reset only after the length passes the buffer limit.
				if (m_dataLength <= MAX_DATA_LENGTH) {
					m_dataReadIndex = 0;
					m_commandStatus++;
				} else {
					m_commandStatus = 0;
				}
			} else {
				m_commandStatus = 0;
			}
			break;
		case 5: // 6B
			if (convertByte(oneByte, true)) {
				m_commandStatus++;
			} else{
				m_commandStatus = 0;
			}
			break;
		case 6: // 7B
			if (convertByte(oneByte, false)) { 
				
				m_dataReadBuffer[m_dataReadIndex++] = m_byte;
				if (m_dataReadIndex >= m_dataLength) {
					m_commandStatus++;
				} else {
					// Stepping back to state 5 waits for the next byte's high nibble until the
					// payload is complete.
					m_commandStatus--;
				}
			} else {
				m_commandStatus = 0;
			}
			break;
		case 7: // 8B
			if (convertByte(oneByte, true)) {
				m_commandStatus++;
			} else{
				m_commandStatus = 0;
			}
			break;
		case 8: // 9B
			if (convertByte(oneByte, false)) { 
				// 校验和验证
				int checkSum = 0;
				// The reply checksum is a plain XOR of the decoded payload bytes.
				for (int i = 0; i < m_dataLength; i++) {
					checkSum ^= m_dataReadBuffer[i];
				}

				if ((byte) checkSum == m_byte) {
					m_commandStatus++;
				} else {
					m_commandStatus = 0;
				}
			} else{
				m_commandStatus = 0;
			}
			break;
		case 9: // 10B 
			// The state is reset whether or not the final byte is ETX, so a frame without ETX is
			// dropped and the port keeps waiting.
			m_commandStatus = 0;
			return oneByte == 0x03;
		default:
			m_commandStatus = 0;
			break;
		}

		return false;
	}

	/**
	 * 检查读卡器返回的解码后的数据是否正确(IC卡专用)
	 * @return 返回成功值与错误信息，RESULT.SUCCESS，RESULT.ERROR_RETURN_0001等
	 */
	private RESULT checkReturnStatus_ICCard() {
		// The first two payload bytes are status: 00 00 is SUCCESS, and every other known pair
		// maps to ERROR_RETURN named by its hex digits, such as 0x20 0x07 to ERROR_RETURN_2007. 00
		// 01 returns ERROR_RETURN_0001, which callers comparing with SUCCESS treat as a failure.
		if (m_dataLength < 2)
			return RESULT.ERROR_INVALID_LENGTH;

		// 成功
		if ((m_dataReadBuffer[0] == 0x00) && (m_dataReadBuffer[1] == 0x00)) {
			return RESULT.SUCCESS;
		}

		// 成功，且PICC已上电
		if ((m_dataReadBuffer[0] == 0x00) && (m_dataReadBuffer[1] == 0x01)) {
			return RESULT.ERROR_RETURN_0001;
		}

		// 协议错误
		if ((m_dataReadBuffer[0] == 0x10) && (m_dataReadBuffer[1] == 0x01)) {
			return RESULT.ERROR_RETURN_1001;
		}

		// 超时错误
		if ((m_dataReadBuffer[0] == 0x10) && (m_dataReadBuffer[1] == 0x02)) {
			return RESULT.ERROR_RETURN_1002;
		}

		// 传输错误
		if ((m_dataReadBuffer[0] == 0x10) && (m_dataReadBuffer[1] == 0x03)) {
			return RESULT.ERROR_RETURN_1003;
		}

		// 校验错误
		if ((m_dataReadBuffer[0] == 0x10) && (m_dataReadBuffer[1] == 0x04)) {
			return RESULT.ERROR_RETURN_1004;
		}

		// 复位错误
		if ((m_dataReadBuffer[0] == 0x10) && (m_dataReadBuffer[1] == 0x05)) {
			return RESULT.ERROR_RETURN_1005;
		}

		// 命令错误
		if ((m_dataReadBuffer[0] == 0x10) && (m_dataReadBuffer[1] == 0x06)) {
			return RESULT.ERROR_RETURN_1006;
		}

		// 帧错误
		if ((m_dataReadBuffer[0] == 0x10) && (m_dataReadBuffer[1] == 0x07)) {
			return RESULT.ERROR_RETURN_1007;
		}

		// 加密错误
		if ((m_dataReadBuffer[0] == 0x10) && (m_dataReadBuffer[1] == 0x08)) {
			return RESULT.ERROR_RETURN_1008;
		}

		// 强制休眠
		if ((m_dataReadBuffer[0] == 0x10) && (m_dataReadBuffer[1] == 0x09)) {
			return RESULT.ERROR_RETURN_1009;
		}

		// 冲突检测超时
		if ((m_dataReadBuffer[0] == 0x20) && (m_dataReadBuffer[1] == 0x01)) {
			return RESULT.ERROR_RETURN_2001;
		}

		// 防冲突错误
		if ((m_dataReadBuffer[0] == 0x20) && (m_dataReadBuffer[1] == 0x02)) {
			return RESULT.ERROR_RETURN_2002;
		}
		
		// 防碰撞错误
		if ((m_dataReadBuffer[0] == 0x20) && (m_dataReadBuffer[1] == 0x03)) {
			return RESULT.ERROR_RETURN_2003;
		}

		// 碰撞错误
		if ((m_dataReadBuffer[0] == 0x20) && (m_dataReadBuffer[1] == 0x04)) {
			return RESULT.ERROR_RETURN_2004;
		}

		// 帧错误
		if ((m_dataReadBuffer[0] == 0x20) && (m_dataReadBuffer[1] == 0x05)) {
			return RESULT.ERROR_RETURN_2005;
		}

		// 参数错误
		if ((m_dataReadBuffer[0] == 0x20) && (m_dataReadBuffer[1] == 0x06)) {
			return RESULT.ERROR_RETURN_2006;
		}

		// 寻卡多张
		if ((m_dataReadBuffer[0] == 0x20) && (m_dataReadBuffer[1] == 0x07)) {
			return RESULT.ERROR_RETURN_2007;
		}

		// 正在休眠
		if ((m_dataReadBuffer[0] == 0x20) && (m_dataReadBuffer[1] == 0x08)) {
			return RESULT.ERROR_RETURN_2008;
		}

		// 退出
		if ((m_dataReadBuffer[0] == 0x20) && (m_dataReadBuffer[1] == 0x09)) {
			return RESULT.ERROR_RETURN_2009;
		}

		// 读卡器端口未打开
		if ((m_dataReadBuffer[0] == 0x30) && (m_dataReadBuffer[1] == 0x01)) {
			return RESULT.ERROR_RETURN_3001;
		}

		// 端口线程启动失败
		if ((m_dataReadBuffer[0] == 0x30) && (m_dataReadBuffer[1] == 0x02)) {
			return RESULT.ERROR_RETURN_3002;
		}

		// 无效的波特率/停止位/数据位/校验位值
		if ((m_dataReadBuffer[0] == 0x30) && (m_dataReadBuffer[1] == 0x03)) {
			return RESULT.ERROR_RETURN_3003;
		}

		// 命令超时
		if ((m_dataReadBuffer[0] == 0x30) && (m_dataReadBuffer[1] == 0x04)) {
			return RESULT.ERROR_RETURN_3004;
		}

		// 无效的控制命令返回
		if ((m_dataReadBuffer[0] == 0x30) && (m_dataReadBuffer[1] == 0x05)) {
			return RESULT.ERROR_RETURN_3005;
		}

		// 串口收到干扰,当前设置不可用
		if ((m_dataReadBuffer[0] == 0x30) && (m_dataReadBuffer[1] == 0x06)) {
			return RESULT.ERROR_RETURN_3006;
		}

		// 波特率错误
		if ((m_dataReadBuffer[0] == 0x30) && (m_dataReadBuffer[1] == 0x07)) {
			return RESULT.ERROR_RETURN_3007;
		}

		// 停止位错误
		if ((m_dataReadBuffer[0] == 0x30) && (m_dataReadBuffer[1] == 0x08)) {
			return RESULT.ERROR_RETURN_3008;
		}

		// 数据位错误
		if ((m_dataReadBuffer[0] == 0x30) && (m_dataReadBuffer[1] == 0x09)) {
			return RESULT.ERROR_RETURN_3009;
		}

		return RESULT.ERROR_UNKNOWN_RESULT;
	}

	/**
	 * 指令数据的校验和增加(IC卡专用)
	 * @param pData 指令数据，校验和写入倒数第3、第2字节
	 */
	private void addChecksum_ICCard(byte[] pData) {
		// Walks the nibble-character pairs from index 5 (after STX and the four length characters)
		// up to the two checksum slots before ETX, so that span must hold an even count. The high
		// character shifted left 4 and masked to 0xFF keeps only its nibble, so '3','2' (0x33,
		// 0x32) rebuilds 0x32.
		int CheckSum = 0;
		for (int i = 5; i < pData.length - 3; i += 2) {
			int data = pData[i];
			int dataNow = pData[i + 1];

			if (data < 0)
				data = data + 256;

			if (dataNow < 0)
				dataNow = dataNow + 256;

			CheckSum ^= (data << 4 | dataNow & 0x0f) & 0xFF;
		}
		
		// 存储校验和
		pData[pData.length - 3] = (byte) ((CheckSum >> 4) + 48);
		pData[pData.length - 2] = (byte) ((CheckSum & 0x0F) + 48);
	}

	/**
	 * 指令数据的校验和增加(身份证专用)
	 * @param pData 指令数据，校验和写入最后一个字节
	 */
	private void addChecksum_IDCard(byte[] pData) {
		// XOR of every byte from index 5 (the length high byte) up to the checksum slot, matching
		// what the ID-card parser checks on replies.
		int checkSum = 0;
		for (int i = 5; i < pData.length - 1; i++) {
			int data = pData[i];
			if (data < 0)
				data = data + 256;
			checkSum ^= data;
		}
		pData[pData.length - 1] = (byte) checkSum;
	}

	/**
	 * 根据接收到字节的当前状态，转换字节命令(IC卡专用)
	 * @param oneByte 当前状态接收到的字节
	 * @param highByte 指示当前字节是否是第1个字节
	 * @return false：接收到的数据错误  true：可以继续处理数据
	 */
	private boolean convertByte(byte oneByte, boolean highByte) {
		// Only characters 0x30 to 0x3F are accepted. Adding the low nibble to a negative high part
		// still gives the right bits, for example 0x90 (-112) + 0x0B gives 0x9B.
		int tmpByte = oneByte;

		// 符号位修正
		if (tmpByte < 0)
			tmpByte += 256;

		if ((tmpByte & 0xF0) != 0x30)
			return false;

		if (highByte) {
			m_byte = (byte) ((tmpByte & 0x0F) << 4);
		} else {
			m_byte += (byte) (tmpByte & 0x0F);
		}

		return true;
	}

	/**
	 * 转换SerialPort中的返回值到此类中的返回值
	 * @param result SerialPort中的返回值
	 * @return 对应的RESULT值
	 */
	private RESULT convertRESULT(SerialPort.RESULT result) {
		// SerialPort results without their own case, including any added later, come back as
		// SUCCESS.
		RESULT ret;
		switch (result) {
		case SUCCESS:
			ret = RESULT.SUCCESS;
			break;

		case ERROR_NO_BLUETOOTH_DEVICE:
			ret = RESULT.ERROR_NO_BLUETOOTH_DEVICE;
			break;
			
		case ERROR_BLUETOOTH_NOT_OPEN:
			ret = RESULT.ERROR_BLUETOOTH_NOT_OPEN;
			break;
			
		case ERROR_INVALID_MAC_ADDRESS:
			ret = RESULT.ERROR_INVALID_MAC_ADDRESS;
			break;
			
		case ERROR_CONNECT_ERROR:
			ret = RESULT.ERROR_CONNECT_ERROR;
			break;
			
		case ERROR_SLEEP_ERROR:
			ret = RESULT.ERROR_SLEEP_ERROR;
			break;
			
		case ERROR_CONNECT_FAILED:
			ret = RESULT.ERROR_CONNECT_FAILED;
			break;
			
		case ERROR_TIMEOUT:
			ret = RESULT.ERROR_TIMEOUT;
			break; 
			
		case ERROR_SEND:
			ret = RESULT.ERROR_SEND;
			break;
			
		default:
			ret = RESULT.SUCCESS;	
			break;
		}
		
		return ret;
	}
	
	/**
	 * Dispatches on m_isIDCard, which the last command set before sending.
	 */
	@Override
	public boolean processByte(byte oneByte) {
		// 处理IC卡 
		if (!m_isIDCard)
			return processByte_ICCard(oneByte);
		// 处理身份证
		return processByte_IDCard(oneByte);
	}

	/**
	 * 建立与连接读卡器的连接
	 * @param macAddress 读卡器的蓝牙MAC地址
	 * @return 建立成功返回RESULT.SUCCESS 失败返回对应的错误信息
	 */
	public RESULT connectDevice(String macAddress){
		// The MAC address string is passed to SerialPort unchanged, and its result is translated
		// by convertRESULT.
		SerialPort.RESULT result = m_serialPort.openBluetoothSerialPort(macAddress);
		return convertRESULT(result);
	}
	
	/**
	 * 断开连接
	 */
	public void disconnectDevice(){
		m_serialPort.closeBluetoothSerialPort();
	}
	
	/**
	 * 读卡器连接状态
	 * @return 返回DISCONNECTED 未连接
	 * 		  LISTENING 正在找主机
	 * 		  CONNECTING 正在连接
	 * 		  CONNECTED 已连接
	 */
	public STATE getDeviceState(){
		// Values other than the four listed map to DISCONNECTED.
		SerialPort.STATE state = m_serialPort.getBluetoothSerialPortState();
		STATE state_s;
		
		switch(state){
		case DISCONNECTED:
			state_s = STATE.DISCONNECTED;
			break;
			
		case LISTENING:
			state_s = STATE.LISTENING;
			break;
			
		case CONNECTING:
			state_s = STATE.CONNECTING;
			break;
			
		case CONNECTED:
			state_s = STATE.CONNECTED;
			break;
		
		default:
			state_s = STATE.DISCONNECTED;
		}
		
		return state_s;
	}
	
	/************************ 读卡器公共指令 ******************************/
	/**
	 * 控制天线与SAM卡电源(IC卡与身份证通用)
	 * 
	 * @param open  true：开启读卡器内部电源  false：关闭读卡器内部电源
	 * @return 成功返回读卡器状态，失败返回对应的错误信息
	 */
	public RESULT controlRFandSAM(boolean open) {
		// ID-card framing with length 0x0003, command 0x40 and one parameter byte.
		byte[] base = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69,
				0x00, 0x03, 0x40 };
		byte[] data = new byte[10];

		System.arraycopy(base, 0, data, 0, base.length);

		data[8] = open ? (byte) 0x03 : (byte) 0x00;
		// 0x00^0x03^0x40 = 0x43, so the checksum is the parameter XOR 0x43; opening sends 0x03
		// with checksum 0x40.
		data[9] = (byte) (data[8] ^ 0x43); // 根据上下文校验规则，计算得到校验和

		// The reply comes back in ID-card framing even though this command also serves CPU cards.
		m_isIDCard = true;	
		m_commandStatus = 0;

		SerialPort.RESULT result = m_serialPort
				.sendBluetoothData(data, 200);

		
		if (result != SerialPort.RESULT.SUCCESS) {	
			return convertRESULT(result);
		}
		
		// 检测读卡器返回信息是否正确 
		return checkReturnStatus_IDCard();
	}

	//////////////////////////////////////////////////////////////////////
	//////////////////////////// IC读卡器指令 ////////////////////////////
	//////////////////////////////////////////////////////////////////////

	/**
	 * 为CPU卡上电（IC卡专用）
	 * 
	 * @param delayTime 上电延时
	 * @param cardNo 卡片机器号
	 * @param atr 返回atr
	 * @return 成功返回RESULT.SUCCESS 失败返回对应的错误信息
	 */
	public RESULT cardPowerUp(int delayTime, int cardNo, ATR atr) {
		// 指令模板
		byte[] base = {0x02, 0x30, 0x30, 0x30, 0x35, 0x33, 0x32, 0x32, 0x32,
				0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x03};
	 
		// 计算"上电延时"字段，并写入base
		base[9] = (byte) ((delayTime >> 12) + 0x30);
		// delayTime is sent as four nibble characters, so 500 (0x01F4) becomes 0x30, 0x31, 0x3F,
		// 0x34. The length field "0005" counts command bytes 0x32 0x22, two delay bytes and one
		// card byte.
		base[10] = (byte) (((delayTime & 0x0F00) >> 8) + 0x30);
		base[11] = (byte) (((delayTime & 0x00F0) >> 4) + 0x30);
		base[12] = (byte) ((delayTime & 0x000F) + 0x30);

		// 参数检测
		if (cardNo > 31 || cardNo < 0) {
			// Checked before sending, so nothing is sent for a card number outside 0 to 31.
			return RESULT.ERROR_INVALID_PARAMETER;
		}
		// "操作卡片"字段写入base
		base[13] = (byte) ((cardNo >> 4) + 0x30);
		base[14] = (byte) ((cardNo & 0x0F) + 0x30);

		// 计算效验和 
		addChecksum_ICCard(base);

		// 发送数据 
		m_isIDCard = false;
		m_commandStatus = 0;
		SerialPort.RESULT result = m_serialPort
				.sendBluetoothData(base, 500);		
	 
		if (result != SerialPort.RESULT.SUCCESS) {
			return convertRESULT(result);
		}
		
		// 检测读卡器返回信息是否正确 
		RESULT checkResult = checkReturnStatus_ICCard();
		if(checkResult != RESULT.SUCCESS)
			return checkResult;
		
		// 拷贝ATR 
		int len = m_dataLength - 2;
		atr.value = new byte[len];
	
		System.arraycopy(m_dataReadBuffer, 2, atr.value, 0, len);
		return RESULT.SUCCESS;
	} 

	/**
	 * 命令卡下电（IC卡专用）
	 * 
	 * @param cardNo 卡片机器号
	 * @return 成功返回RESULT.SUCCESS 失败返回对应的错误信息
	 */
	public RESULT cardPowerDown(int cardNo) {
		// 指令模板
		byte[] base = { 0x02, 0x30, 0x30, 0x30, 0x33, 0x33, 0x32, 0x32, 0x33, 0x30, 0x30, 0x30, 0x30, 0x03 };

		// 参数检测
		if (cardNo > 31 || cardNo < 0) {
			return RESULT.ERROR_INVALID_PARAMETER;		
		}
		// "操作卡片"字段写入base
		base[9] = (byte) ((cardNo >> 4) + 0x30);
		// Length "0003" counts command bytes 0x32 0x23 and the card byte.
		base[10] = (byte) ((cardNo & 0x0F) + 0x30);

		// 计算效验 
		addChecksum_ICCard(base);
		
		// 发送数据 
		m_isIDCard = false;
		m_commandStatus = 0;
		SerialPort.RESULT result = m_serialPort
				.sendBluetoothData(base, 500);
	
		if (result != SerialPort.RESULT.SUCCESS) {
			return convertRESULT(result);
		}
		
		// 检测读卡器返回信息是否正确 
		RESULT resultCheck = checkReturnStatus_ICCard();
		if (resultCheck != RESULT.SUCCESS)
			return resultCheck;
		// 操作成功 
		return RESULT.SUCCESS;
	}

	/**
	 * 激活ICCard（IC卡专用）
	 * 
	 * @param delayTime 超时时间
	 * @param activeInfo 返回卡激活信息
	 * @return 成功返回RESULT.SUCCESS 失败返回对应的错误信息
	 */
	public RESULT activeICCard(int delayTime, ACTIVE_INFO activeInfo) {
		// 指令模板 
		byte[] base = { 0x02, 0x30, 0x30, 0x30, 0x34, 0x33, 0x32, 0x32, 0x34,
				0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x03 };

		// 计算"上电延时"字段，并写入base 
		base[9] = (byte) ((delayTime >> 12) + 0x30);
		// Length "0004" counts command bytes 0x32 0x24 and the two delay bytes, written the same
		// way as in cardPowerUp.
		base[10] = (byte) (((delayTime & 0x0F00) >> 8) + 0x30);
		base[11] = (byte) (((delayTime & 0x00F0) >> 4) + 0x30);
		base[12] = (byte) ((delayTime & 0x000F) + 0x30);
		
		// 计算效验 
		addChecksum_ICCard(base);

		// 发送数据 
		m_isIDCard = false;
		m_commandStatus = 0;
		SerialPort.RESULT result = m_serialPort
				.sendBluetoothData(base, 2000);
	
		if (result != SerialPort.RESULT.SUCCESS) {	
			return convertRESULT(result);
		}
		
		// 检测读卡器返回信息是否正确
		RESULT resultCheck = checkReturnStatus_ICCard();
		if (resultCheck != RESULT.SUCCESS)
			return resultCheck;
		
		// 返回数据长度必须大于9
		if (m_dataLength <= 9){
			return RESULT.ERROR_INVALID_LENGTH;
		}
		
		// 卡类型不为A CPU卡或B CPU卡
		if (!(m_dataReadBuffer[2] == 0x0A || m_dataReadBuffer[2] == 0x0B)){
			// Byte 2 of the reply is the card type; only 0x0A or 0x0B pass.
			return RESULT.ERROR_CARD_TYPE;
		}

		activeInfo.type = m_dataReadBuffer[2];		

		// 返回数据中PICCSN长度+ATS长度必须与当前数据长度一致
		int picsnLength = m_dataReadBuffer[3];
		// The reply layout is status(2), type, uid length, uid, ATS length, ATS. Signed bytes of
		// 0x80 or more read as negative and are rejected.
		if (picsnLength < 0 || picsnLength + 4 >= m_dataLength){
			return RESULT.ERROR_INVALID_LENGTH;
		}
		int atrLength = m_dataReadBuffer[picsnLength + 4];
		// The lengths must fill the payload exactly. For example a 4-byte uid and a 10-byte ATS
		// need 4 + 10 + 5 = 19 bytes.
		if (atrLength < 0 || (picsnLength + atrLength + 5) != m_dataLength){
			return RESULT.ERROR_INVALID_LENGTH;
		}

		activeInfo.uid = new byte[picsnLength];
		System.arraycopy(m_dataReadBuffer, 4, activeInfo.uid, 0, picsnLength);
		activeInfo.atr = new byte[atrLength];		
		System.arraycopy(m_dataReadBuffer, 4 + picsnLength + 1, activeInfo.atr,
				0, atrLength);

		return RESULT.SUCCESS;
	}

	/**
	 * 进行APDU数据交换（IC卡专用）
	 * 
	 * @param cardNo 卡槽号
	 * @param apdu 交换的数据
	 * @return 成功返回RESULT.SUCCESS 失败返回对应的错误信息
	 */
	public RESULT exchangeAPDU(int cardNo, APDU apdu) {
		// 指令模板
		byte[] base = new byte[14 + apdu.capdu.length * 2];

		base[0] = 0x02; // STX
		// The length counts command bytes 0x32 0x26, the card byte and the APDU. A 5-byte capdu
		// gives 8, sent as "0008" in a 24-byte frame (14 + 2*5).
		base[1] = (byte) (((3 + apdu.capdu.length) >> 12) + 0x30);
		base[2] = (byte) ((((3 + apdu.capdu.length) & 0x0F00) >> 8) + 0x30);
		base[3] = (byte) ((((3 + apdu.capdu.length) & 0x00F0) >> 4) + 0x30);
		base[4] = (byte) (((3 + apdu.capdu.length) & 0x000F) + 0x30);
		base[5] = (byte) 0x33;
		base[6] = (byte) 0x32;
		base[7] = (byte) 0x32;
		base[8] = (byte) 0x36;

		// 参数检测
		if (!((cardNo <= 31 && cardNo >= 0) || cardNo == 0xFF)) {
			return RESULT.ERROR_INVALID_PARAMETER;
		}
		// 计算"操作卡片"字段，并写入base
		base[9] = (byte) ((cardNo >> 4) + 0x30);
		base[10] = (byte) ((cardNo & 0x0F) + 0x30);

		// 计算命令数据，并写入base 
		for (int index = 0; index < apdu.capdu.length; index++) {
			int data = apdu.capdu[index];
			if (data < 0)
				data += 256;
			// Each APDU byte becomes two nibble characters, so 0xA4 becomes 0x3A, 0x34.
			base[11 + index * 2] = (byte) ((data >> 4) + 0x30);
			base[12 + index * 2] = (byte) ((data & 0x0F) + 0x30);
		}
		// ETX occupies the last slot, after the two checksum characters that addChecksum_ICCard
		// fills.
		base[13 + apdu.capdu.length * 2] = (byte) 0x03;

		// 计算效验和
		addChecksum_ICCard(base);	
		
		// 发送数据 
		m_isIDCard = false;
		m_commandStatus = 0;
		SerialPort.RESULT result = m_serialPort
				.sendBluetoothData(base, APDU_TIMEOUT);
	
		if (result != SerialPort.RESULT.SUCCESS) {
			return convertRESULT(result);
		}
		
		// 检测读卡器返回信息是否正确 
		RESULT resultCheck = checkReturnStatus_ICCard();
		if (resultCheck != RESULT.SUCCESS)
			return resultCheck;
		
		// 保存返回数据  
		int len = m_dataLength - 2;
		apdu.rapdu = new byte[len];
		System.arraycopy(m_dataReadBuffer, 2, apdu.rapdu, 0, len);
		return RESULT.SUCCESS;
	}

	/************************ 身份证读卡器指令 ******************************/
	/**
	 * 查找身份证卡（身份证专用）
	 * @return 成功返回RESULT.SUCCESS_FIND_CARD 失败返回对应的错误信息
	 */
	public RESULT findIDCard() {
		// Succeeds only with SUCCESS_FIND_CARD; other values are reply or transport errors.
		m_isIDCard = true;		
		m_commandStatus = 0;
		
		// 发送数据 
		SerialPort.RESULT result = m_serialPort
				.sendBluetoothData(COMMANDDATA_FINDCARD,  200);
		
		if (result != SerialPort.RESULT.SUCCESS) {
			return convertRESULT(result);
		}
		
		// 检测读卡器返回信息是否正确
		return checkReturnStatus_IDCard();
	}

	/**
	 * 选择身份证卡（身份证专用）
	 * @return 成功返回RESULT.SUCCESS_SELECT_CARD 失败返回对应的错误信息
	 */
	public RESULT selectIDCard() {
		// Succeeds only with SUCCESS_SELECT_CARD.
		m_isIDCard = true;		
		m_commandStatus = 0;
		
		// 发送数据  
		SerialPort.RESULT result = m_serialPort
				.sendBluetoothData(COMMANDDATA_SELECTCARD, 200);
		
		if (result != SerialPort.RESULT.SUCCESS) {
			return convertRESULT(result);
		}
		
		// 检测读卡器返回信息是否正确 
		return checkReturnStatus_IDCard();
	}

	/**
	 * 读取身份证卡（身份证专用）
	 * @param idCardInfo 返回身份证信息
	 * @param activityContext 用于启动照片解码服务的上下文
	 * @return 成功返回RESULT.SUCCESS 失败返回对应的错误信息
	 */
	public RESULT readIDCard(IDCardInfo idCardInfo, Context activityContext) {
		m_isIDCard = true;	
		m_commandStatus = 0;
		
		// 发送数据  
		SerialPort.RESULT result = m_serialPort
				.sendBluetoothData(COMMANDDATA_READCARD, 2000);
		
		if (result != SerialPort.RESULT.SUCCESS) {
			return convertRESULT(result);
		}
		
		// 检测读卡器返回信息是否正确
		RESULT resultCheck = checkReturnStatus_IDCard();
		// Decoding runs only for the full-length read reply. Any other status is returned as is,
		// including SUCCESS_SELECT_CARD for a short 00 00 90 reply.
		if(resultCheck == RESULT.SUCCESS_READ_CARD){
			resultCheck = decodeIDCardData(idCardInfo, activityContext);
		}
		return resultCheck;
	}

	/**
	 * 硬加密（身份证专用）
	 * @param inData 输入数据，8字节
	 * @param outData 输出数据，8字节
	 * @return 成功返回RESULT.SUCCESS 失败返回对应的错误信息
	 */
	public RESULT hardwareEncrypt(byte[] inData, byte[] outData){
		// Frame length 0x000B = 11 covers command 0x50 0x01, the 8 input bytes and the checksum.
		// inData and outData each need at least 8 bytes, or System.arraycopy throws.
		byte[] cmd = new byte[18];
		cmd[0] = (byte) 0xAA;
		cmd[1] = (byte) 0xAA;
		cmd[2] = (byte) 0xAA;
		cmd[3] = (byte) 0x96;
		cmd[4] = 0x69;
		cmd[5] = 0x00;
		cmd[6] = 0x0B;
		cmd[7] = 0x50;
		cmd[8] = 0x01;
		
		System.arraycopy(inData, 0, cmd, 9, 8);
		
		addChecksum_IDCard(cmd);
		
		// 发送数据  
		m_isIDCard = true;	
		m_commandStatus = 0;
		SerialPort.RESULT result = m_serialPort
				.sendBluetoothData(cmd, 200);
		
		if (result != SerialPort.RESULT.SUCCESS) {
			return convertRESULT(result);
		}
		
		// The reply is checked here rather than by checkReturnStatus_IDCard: 3 status bytes 00 00
		// 90 followed by at least 8 output bytes.
		if(m_dataLength >= 11 && m_dataReadBuffer[0] == 0x00 && m_dataReadBuffer[1] == 0x00 && m_dataReadBuffer[2] == (byte) 0x90){
			System.arraycopy(m_dataReadBuffer, 3, outData, 0, 8);		
			return RESULT.SUCCESS;
		}
		else{			
			return RESULT.ERROR_HARDWARE_ENCRYPT;
		}
	}

}
