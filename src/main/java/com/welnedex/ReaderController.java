/*
 * Drives a card reader through one ICCardConnector: connecting, switching the RF and SAM module,
 * reading an ID card once or in a loop, reading an R card, and running a photo decrypt service
 * exchange. Most operations start a worker thread and report back to the callback Handler as a
 * Message. The Message's what is one of the MESSAGE_ constants. A failure puts the connector
 * RESULT ordinal in arg1 and sometimes a step index in arg2. Continuous reading uses two flags:
 * m_continuousReadStoped prevents a second loop from starting, and m_stopContinuousRead asks the
 * running loop to end.
 */
package com.welnedex;

import adtl.android.ICCardConnector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ReaderController
{
	// 读取二代证信息发生异常而终止
	public final static int MESSAGE_IDCARD_READ_TERMINATE = 9;
	// 读取二代证成功
	public final static int MESSAGE_IDCARD_READ_SUCCESS = 3;
	// 读取二代证信息失败
	public final static int MESSAGE_IDCARD_READ_FAILED = 4;

	/**
	 * Sent with the ordinal of the failing connect RESULT in arg1.
	 */
	public final static int MESSAGE_CONNECT_FIALED = 1;

	public static final int MESSAGE_CONNECT_CUCCESS = 0;

	/**
	 * Sent by the watcher thread when the device state becomes DISCONNECTED or the watcher is
	 * interrupted.
	 */
	public static final int MESSAGE_DISCONNECTED = 2;

	// 载入RF卡和SAM卡成功
	public static final int MESSAGE_RF_SAM_OPEN_SUCCESS = 5;
	// 载入RF卡和SAM卡失败
	public static final int MESSAGE_RF_SAM_OPEN_FAILED = 6;

	// 下载RF卡和SAM卡成功
	public static final int MESSAGE_RF_SAM_CLOSE_SUCCESS = 7;
	// 下载RF卡和SAM卡失败
	public static final int MESSAGE_RF_SAM_CLOSE_FAILED = 8;

	// 读Ｒ证成功
	public static final int MESSAGE_RCARD_READ_SUCCESS = 10;
	// 读R证出错
	public static final int MESSAGE_RCARD_READ_FAILED = 11;
	// 同步操作锁
	private final Object m_deviceLock = new Object();
	
	/**
	 * True while no continuous read loop runs; startReadingIDCard starts a loop only when it is
	 * set, and the loop sets it again on success or exit.
	 */
	private boolean m_continuousReadStoped = true;
	/**
	 * Volatile so the loop thread sees a stop request set from stopReadingIDCard or
	 * disconnectDevice.
	 */
	private volatile boolean m_stopContinuousRead;
	
	/**
	 * activePhotoDecryptService reads its 8-byte input from this file.
	 */
	private final String m_photoDecryptServiceInDataFileName = "/sdcard/tmp1.dat";
	/**
	 * activePhotoDecryptService writes the 8-byte hardware-encrypted result to this file.
	 */
	private final String m_photoDecryptServiceOutDataFileName = "/sdcard/tmp2.dat";
	
	// 通用二代证信息
	public static class IDCardInfo
	{
		/**
		 * Filled field by field from ICCardConnector.IDCardInfo after a successful read; photo is
		 * assigned by reference, so it is the same Bitmap the connector produced.
		 */
		public String name;
		public String sex;
		public String nation;
		public String cardNumber;
		public String birthday;
		public String address;
		public String policeStation;
		public String validDate;
		public Bitmap photo;
	};
	
	// iDCard控制器对象
	private final ICCardConnector m_iccardConnector;
	// 回调Handler
	private final Handler m_callbackHandler;
	
	/**
	 * Every result message of this controller goes to callbackHandler, so results are handled on
	 * that Handler's thread.
	 */
	public ReaderController(Handler callbackHandler)
	{
		m_iccardConnector = new ICCardConnector("YOUR_ICCARD_CONNECTOR_KEY");
		m_callbackHandler = callbackHandler;
	}
	// 打开设备
	public void connectDevice(final String macAddress)
	{
		// The connect runs off the caller's thread but holds m_deviceLock for the whole attempt,
		// so other locked calls wait until it finishes.
		Thread connectThread = new Thread() {
			@Override
			public void run()
			{
				synchronized (m_deviceLock)
				{
					// When already connected it reports success again without reconnecting and
					// without starting another watcher.
					if (m_iccardConnector.getDeviceState() == ICCardConnector.STATE.CONNECTED)
					{
						m_callbackHandler.obtainMessage(MESSAGE_CONNECT_CUCCESS).sendToTarget();

					}
					else
					{
						ICCardConnector.RESULT result = m_iccardConnector.connectDevice(macAddress);
						if (result == ICCardConnector.RESULT.SUCCESS)
						{
							m_callbackHandler.obtainMessage(MESSAGE_CONNECT_CUCCESS).sendToTarget();
							// Watcher polls the state every 5 ms until it reads DISCONNECTED; it
							// is started only after a fresh successful connect, one per connect.
							new Thread()
							{
								public void run()
								{
									try
									{
										while (m_iccardConnector.getDeviceState() != ICCardConnector.STATE.DISCONNECTED)
										{
											Thread.sleep(5);
										}
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
									finally
									{
										// In finally so MESSAGE_DISCONNECTED is sent even when the
										// sleep is interrupted.
										m_callbackHandler.obtainMessage(MESSAGE_DISCONNECTED).sendToTarget();
									}
								}
							}.start();
						}
						else
						{
							m_callbackHandler.obtainMessage(MESSAGE_CONNECT_FIALED, result.ordinal(), 0)
									.sendToTarget();
						}
					}
				}
			}
		};
		connectThread.start();
	}

	// 关闭设备
	public void disconnectDevice()
	{
		synchronized (m_deviceLock)
		{
			// The stop flag is set first, so a continuous read loop ends at its next check; the
			// controlRFandSAM result is not checked here.
			m_stopContinuousRead = true;
			m_iccardConnector.controlRFandSAM(false);
			m_iccardConnector.disconnectDevice();
		}
	}

	// 打开R证读卡器和SAM模块
	public void openRFandSAM()
	{
		synchronized (m_deviceLock)
		{
			// The lock covers only creating and starting the thread, not the controlRFandSAM call
			// that the thread makes.
			Thread thread1 = new Thread() {
				public void run()
				{
					ICCardConnector.RESULT result = m_iccardConnector.controlRFandSAM(true);
					// Success here is SUCCESS_READER_STATUS, not SUCCESS; any other result is
					// reported as a failure with its ordinal in arg1.
					if (result == ICCardConnector.RESULT.SUCCESS_READER_STATUS)
					{
						m_callbackHandler.obtainMessage(MESSAGE_RF_SAM_OPEN_SUCCESS).sendToTarget();
					}
					else
					{
						m_callbackHandler.obtainMessage(MESSAGE_RF_SAM_OPEN_FAILED, result.ordinal(), 0).sendToTarget();
					}
				}
			};
			thread1.start();
		}
	}

	// 关闭R证读卡器和SAM模块
	public void closeRFandSAM()
	{
		synchronized (m_deviceLock)
		{
			Thread thread1 = new Thread() {
				@Override
				public void run()
				{
					// Same success rule as opening: only SUCCESS_READER_STATUS counts.
					ICCardConnector.RESULT result = m_iccardConnector.controlRFandSAM(false);
					if (result == ICCardConnector.RESULT.SUCCESS_READER_STATUS)
					{
						m_callbackHandler.obtainMessage(MESSAGE_RF_SAM_CLOSE_SUCCESS).sendToTarget();
					}
					else
					{
						m_callbackHandler.obtainMessage(MESSAGE_RF_SAM_CLOSE_FAILED, result.ordinal(), 0)
								.sendToTarget();
					}
				}
			};
			thread1.start();
		}
	}
	
	/**
	 * Returns 0 on success, -2 if restarting the service throws, -1 if the input file cannot be
	 * read, or -3 if the output cannot be written. A non-SUCCESS hardwareEncrypt result returns
	 * that RESULT's ordinal instead. It runs on the caller's thread and holds the lock throughout,
	 * including the 200 ms sleep.
	 */
	public int activePhotoDecryptService(Context activityContext) {
		synchronized (m_deviceLock)
		{
			// 开启本地服务解密强规定图像服务
			int result = 0;
			Intent serviceIntent = new Intent("android.intent.action.idservicet");
			byte[] bufin = new byte[8];
			byte[] bufout;
			
			try {
				// Stopping before starting makes this a restart whether or not the service was
				// already running.
				activityContext.stopService(serviceIntent);
				activityContext.startService(serviceIntent);
				Thread.sleep(200);
			} catch (Exception e) {
				result = -2;
				return result;
			}

			// 本地文件读入要加密的缓冲数据
			try {
				// 读取文件缓冲
				FileInputStream fs = new FileInputStream(m_photoDecryptServiceInDataFileName);
				// Reads up to 8 bytes; the count is not checked, so a shorter file leaves the
				// remaining bytes of bufin at zero.
				fs.read(bufin, 0, 8);
				fs.close();
			} catch (Exception ex) {
				result = -1;
				return result;
			}

			// 将缓冲数据加密后保存缓冲
			bufout = new byte[8];
			// Encrypts the 8 input bytes into the 8-byte bufout; the output file is written only
			// after SUCCESS.
			ICCardConnector.RESULT ret = m_iccardConnector.hardwareEncrypt(bufin, bufout);
			if (ret != ICCardConnector.RESULT.SUCCESS)
			{
				result = ret.ordinal();
				return result;
			}

			// 将密钥结果写入到本地文件
			try {
				// 写入文件缓冲
				FileOutputStream fs2 = new FileOutputStream(m_photoDecryptServiceOutDataFileName);
				fs2.write(bufout);
				fs2.close();
			} catch (Exception ex) {
				result = -3;
				return result;
			}
			//在重新启动一次服务
			activityContext.stopService(serviceIntent);
			activityContext.startService(serviceIntent);
			return result;
		}
	}

	// 获取二代证信息
	// activityContext用于启动照片解码服务
	public void readIDCard(final Context activityContext)
	{
		synchronized (m_deviceLock)
		{
			Thread readIDCardThread = new Thread() {
				@Override
				public void run()
				{
					ICCardConnector.RESULT ret;
					// 找到卡时需要先选卡
					if (m_iccardConnector.findIDCard() == ICCardConnector.RESULT.SUCCESS_FIND_CARD)
					{
						ret = m_iccardConnector.selectIDCard();
						if (ret != ICCardConnector.RESULT.SUCCESS_SELECT_CARD)
						{
							m_callbackHandler.obtainMessage(MESSAGE_IDCARD_READ_FAILED, ret.ordinal(), 0)
									.sendToTarget();
							return;
						}
					}

					// 获取二代证信息
					ICCardConnector.IDCardInfo idcardInfo = new ICCardConnector.IDCardInfo();
					ret = m_iccardConnector.readIDCard(idcardInfo, activityContext);
					if (ret == ICCardConnector.RESULT.SUCCESS)
					{
						// 将 ICCardConnector.IDCardInfo 转为 ReaderController.IDCardInfo
						ReaderController.IDCardInfo retIdcard = new ReaderController.IDCardInfo();
						retIdcard.name = idcardInfo.name;
						retIdcard.sex = idcardInfo.sex;
						retIdcard.nation = idcardInfo.nation;
						retIdcard.cardNumber = idcardInfo.cardNumber;
						retIdcard.birthday = idcardInfo.birthday;
						retIdcard.policeStation = idcardInfo.policeStation;
						retIdcard.validDate = idcardInfo.validDate;
						retIdcard.address = idcardInfo.address;
						retIdcard.photo = idcardInfo.photo;

						m_callbackHandler.obtainMessage(MESSAGE_IDCARD_READ_SUCCESS, retIdcard).sendToTarget();
					}
					else
					{
						// arg2 is 1 for a readIDCard failure and 0 for a select failure, so the
						// handler can tell the two steps apart.
						m_callbackHandler.obtainMessage(MESSAGE_IDCARD_READ_FAILED, ret.ordinal(), 1)
								.sendToTarget();
					}
				}
			};
			readIDCardThread.start();
		}
	}
	
	// 启动连续读二代证
	public void startReadingIDCard(final Context activityContext)
	{
		synchronized (m_deviceLock)
		{
			// A call while a loop is already running does nothing.
			if (m_continuousReadStoped)
			{
				m_continuousReadStoped = false;
				m_stopContinuousRead = false;
				
				Thread readIDCardThread = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							while (!m_stopContinuousRead)
							{

								// A found card whose select fails restarts the loop at once
								// without the 100 ms sleep; with no card found it still tries
								// readIDCard.
								if ((m_iccardConnector.findIDCard() == ICCardConnector.RESULT.SUCCESS_FIND_CARD)
										&& (m_iccardConnector.selectIDCard() != ICCardConnector.RESULT.SUCCESS_SELECT_CARD))
								{
									continue;
								}
								// 获取二代证信息
								ICCardConnector.IDCardInfo idcardInfo = new ICCardConnector.IDCardInfo();
								if (m_iccardConnector.readIDCard(idcardInfo, activityContext) == ICCardConnector.RESULT.SUCCESS)
								{
									// 将 ICCardConnector.IDCardInfo 转为 ReaderController.IDCardInfo
									ReaderController.IDCardInfo retIdcard = new ReaderController.IDCardInfo();
									retIdcard.name = idcardInfo.name;
									retIdcard.sex = idcardInfo.sex;
									retIdcard.nation = idcardInfo.nation;
									retIdcard.cardNumber = idcardInfo.cardNumber;
									retIdcard.birthday = idcardInfo.birthday;
									retIdcard.policeStation = idcardInfo.policeStation;
									retIdcard.validDate = idcardInfo.validDate;
									retIdcard.address = idcardInfo.address;
									retIdcard.photo = idcardInfo.photo;

									// The flag is set before the message is sent, so a new
									// startReadingIDCard is accepted; this path returns without
									// sending MESSAGE_IDCARD_READ_TERMINATE.
									m_continuousReadStoped = true;

									m_callbackHandler.obtainMessage(MESSAGE_IDCARD_READ_SUCCESS, retIdcard)
											.sendToTarget();

									return;
								}
								// Waits 100 ms after each read that did not succeed.
								Thread.sleep(100);
							}
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						//由于异常原因退出
						m_continuousReadStoped = true;
						m_callbackHandler.obtainMessage(MESSAGE_IDCARD_READ_TERMINATE).sendToTarget();
					}
				};
				readIDCardThread.start();
			}
		}
	}
	
	public void stopReadingIDCard()
	{
		synchronized (m_deviceLock)
		{
			// Only requests the stop; a read already in progress can still finish and report
			// MESSAGE_IDCARD_READ_SUCCESS.
			m_stopContinuousRead = true;
		}
	}

	// 读R证信息
	public void readRCard(final String psamPIN)
	{
		synchronized (m_deviceLock)
		{
			Thread readRCardThread = new Thread() {
				public void run()
				{
					final int fchn = 0;
					final byte r_up_para = (byte) 0x10;
					final byte r_down_para = (byte) 0x10;

					// 读R证并选中文件 位置
					ICCardConnector.ATR atr = new ICCardConnector.ATR(0);

					// The steps run in order: power up, activate, exchange one APDU, power down.
					// The first failure sends MESSAGE_RCARD_READ_FAILED with the ordinal in arg1
					// and the step index 0 to 3 in arg2, and the thread stops there.
					ICCardConnector.RESULT result = m_iccardConnector.cardPowerUp(fchn, r_up_para, atr);
					if (result != ICCardConnector.RESULT.SUCCESS)
					{
						m_callbackHandler.obtainMessage(MESSAGE_RCARD_READ_FAILED, result.ordinal(), 0).sendToTarget();
						return;
					}
					
					ICCardConnector.ACTIVE_INFO activeInfo = new ICCardConnector.ACTIVE_INFO((byte)0,0,0);
					result = m_iccardConnector.activeICCard(fchn,
							activeInfo);
					if (result != ICCardConnector.RESULT.SUCCESS)
					{
						m_callbackHandler.obtainMessage(MESSAGE_RCARD_READ_FAILED, result.ordinal(), 1).sendToTarget();
						return;
					}
					
					ICCardConnector.APDU icapdu = new ICCardConnector.APDU(0,0);
					// A 5-byte command; bytes 0, 2 and 3 stay zero from array allocation.
					icapdu.capdu = new byte[5];
					icapdu.capdu[1] = (byte) 0x84;
					icapdu.capdu[4] = (byte)4;
					result = m_iccardConnector.exchangeAPDU(255,
							icapdu);
					
					if (result != ICCardConnector.RESULT.SUCCESS)
					{
						m_callbackHandler.obtainMessage(MESSAGE_RCARD_READ_FAILED, result.ordinal(), 2).sendToTarget();
						return;
					}
					
					result = m_iccardConnector.cardPowerDown(r_down_para);
					if (result != ICCardConnector.RESULT.SUCCESS)
					{
						m_callbackHandler.obtainMessage(MESSAGE_RCARD_READ_FAILED, result.ordinal(), 3).sendToTarget();
						return;
					}
					
					// The success message carries no data.
					m_callbackHandler.obtainMessage(MESSAGE_RCARD_READ_SUCCESS).sendToTarget();
				}
			};
			readRCardThread.start();
		}
	}
}
