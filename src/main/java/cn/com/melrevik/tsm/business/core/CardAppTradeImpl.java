/*
 * Carries out card application trades against two back ends: a remote platform reached through
 * tagged IMessage requests, and the card itself reached through a CardManager and an ApduHandler.
 * Most platform operations follow one sequence: check businessBasic and its message handler, read
 * a key by a numeric config id, call ensureSession, build and serialize a request, send it with
 * transmitApdu, treat the first two reply bytes as the status, parse the rest, then call
 * resetApdu. Card reads get a CardManager for the app type, attach and open the shared APDU
 * handler, and close it in a finally block. The two script flows loop while the platform answers
 * CONTINUE, running each batch of card commands and returning the results in a 9001 message.
 */
package cn.com.melrevik.tsm.business.core;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.communication.message.IMessage;
import cn.com.melrevik.communication.message.IMessageHandler;
import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.script.ApduHandler;
import cn.com.melrevik.script.bean.ApduReponseList;
import cn.com.melrevik.script.bean.ApduRequest;
import cn.com.melrevik.script.bean.ApduRequestList;
import cn.com.melrevik.script.exception.FMScriptHandleException;
import cn.com.melrevik.tsm.business.CardAppTrade;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppInfo;
import cn.com.melrevik.tsm.business.bean.LoginInfo;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.bean.PreDepositInfo;
import cn.com.melrevik.tsm.business.bean.UserInfo;
import cn.com.melrevik.tsm.business.card.CardManagerFactory;
import cn.com.melrevik.tsm.business.card.base.CardManager;
import cn.com.melrevik.tsm.business.constants.Constants;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumCardIoType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumOrderType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.FM_Shorts;
import cn.com.melrevik.util.FM_Utils;
import cn.com.melrevik.util.Util4Java;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardAppTradeImpl implements CardAppTrade {
	/**
	 * Not final: each public method fetches it again from LogFactory when it is null, and the log
	 * calls check it for null, so a missing logger only silences logging and never stops an
	 * operation.
	 */
	FMLog logger = null;
	/**
	 * Passed as the source name to the log calls.
	 */
	private final String className = CardAppTradeImpl.class.getName();
	/**
	 * Written by login only when the platform answers with a bare two-byte SUCCESS status; a reply
	 * that also carries a body leaves it unchanged.
	 */
	private String userAccount;
	/**
	 * Supplies everything outside this class: config strings, the Configration object, sessions,
	 * the message, APDU and script handlers, transmission and failure reporting. Most public
	 * methods reject a null value with BUSINESS_BASIC_MISSING, but getCardAppInfo, getCardAppCount
	 * and getCardAppList use it without that check, so it must be set before those are called.
	 */
	private CardBusinessBasic businessBasic;

	/**
	 * The logger fetched here may still be null; methods retry the lookup on each call.
	 */
	public CardAppTradeImpl(CardBusinessBasic basic) {
		this.businessBasic = basic;
		logger = LogFactory.getInstance().getLog();
	}

	/**
	 * Ends the platform session rather than counting anything: it closes the APDU handler, reads
	 * the key stored under config id 1022 (the same id login uses) and asks businessBasic to close
	 * that session. Returns 0 when closeSession succeeds; otherwise it closes the whole
	 * communication for that key and returns -1.
	 */
	@Override
	public final int getTradeCount() throws BusinessException {
		if (logger == null)
			logger = LogFactory.getInstance().getLog();
		if (logger != null)
			FM_Bytes.unscrambleBytesText("", 4, 59);

		if (businessBasic == null) {
			if (logger != null)
				logger.warn(className, FM_Long.unscrambleLongText("", 2));
			throw new BusinessException(FM_Int.unscrambleIntText(2, ""),
					BusinessException.ErrorMessage.BUSINESS_BASIC_MISSING);
		}
		// The APDU handler is closed first so no card channel stays open once the session is gone;
		// a null handler is skipped.
		if (businessBasic.getApduHandler() != null) {
			businessBasic.getApduHandler().close();
		}
		String key = businessBasic.getConfigString(1022);
		if (key == null) {
			if (logger != null)
				logger.warn(className, FM_Long.unscrambleLongText("", 1));

			throw new BusinessException(FM_Exception.FM_Exception(4, 42, ""),
					BusinessException.ErrorMessage.KEY_NOT_FOUND);
		}
		
		// closeCommunication is tried only after closeSession reports false, so -1 tells the
		// caller the session was not closed the normal way.
		if (businessBasic.closeSession(key)) {
			return 0;
		} else {
			if (logger != null)
				logger.warn(className, FM_Utils.unscrambleUtilsText(3, 74, ""));
			businessBasic.closeCommunication(key);
			return -1;
		}

	}

	/**
	 * Sends the user's profile to the platform in message 1002 and returns the platform status as
	 * an int: 0 for SUCCESS, otherwise the two status bytes converted by FM_CN.bcdToInt. Bad input
	 * or missing setup throws BusinessException before anything is sent.
	 */
	@Override
	public final int getUserTradeCount(UserInfo user)
			throws BusinessException {
		final String logPrefix = FM_Int.unscrambleIntText(1, "");
		if (this.logger == null)
			this.logger = LogFactory.getInstance().getLog();
		if (this.logger != null)
			FM_Exception.FM_Exception(3, 92, "");

		// user itself must be non-null; name and account must be non-empty.
		if ((user.getName() == null) || (user.getName().length() <= 0)) {
			if (this.logger != null)
				this.logger.warn(this.className, Util4Java.xorTransform("", 3, 74));
			throw new BusinessException(FM_Int.unscrambleIntText(3, ""),
					BusinessException.ErrorMessage.PARAMETER_ERROR);
		}
		if ((user.getAccount() == null) || (user.getAccount().length() <= 0)) {
			if (this.logger != null)
				this.logger.warn(this.className, FM_Exception.FM_Exception(2, 52, ""));
			throw new BusinessException(FM_Long.unscrambleLongText("", 2),
					BusinessException.ErrorMessage.PARAMETER_ERROR);
		}
		// The account may hold at most 32 characters; a 33-character account is rejected before
		// businessBasic is even checked.
		if (user.getAccount().length() > 32) {
			throw new BusinessException(BCCUtil.unscrambleBccText("", 1, 72),
					BusinessException.ErrorMessage.PARAMETER_ERROR);
		}
		if (this.businessBasic == null) {
			if (this.logger == null)
				this.logger = LogFactory.getInstance().getLog();
			if (this.logger != null)
				this.logger.warn(this.className, Util4Java.xorTransform("", 1, 37));
			throw new BusinessException(Util4Java.xorTransform("", 5, 62),
					BusinessException.ErrorMessage.BUSINESS_BASIC_MISSING);
		}
		// The order prefix comes from Configration.getPrefix(); a missing config only logs and
		// then falls into the null-prefix check below, so both cases end in PARAMETER_ERROR.
		String strOrderPrefix = null;
		Configration config = businessBasic.getConfig();
		if (config != null) {
			strOrderPrefix = config.getPrefix();
		} else {
			if (logger != null) {
				logger.warn(className, Util4Java.xorTransform("", 4, 25));
			}
		}
		if (strOrderPrefix == null) {
			if (logger != null)
				logger.warn(className, CRCUtil.unscrambleCrcText(1, ""));
			throw new BusinessException(FM_Shorts.unscrambleShortsText(3, 2, ""),
					BusinessException.ErrorMessage.PARAMETER_ERROR);
		}
		IMessageHandler messageHandler = this.businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (this.logger != null)
				this.logger.warn(this.className, FM_Exception.FM_Exception(4, 71, ""));
			throw new BusinessException(FM_CN.unscrambleCnText("", 2),
					BusinessException.ErrorMessage.MESSAGE_HANDLER_MISSING);
		}
		// Config id 1002 matches the message id built below; each platform call in this class
		// pairs its key lookup with a request of the same number.
		String key = this.businessBasic.getConfigString(1002);
		if (key == null) {
			if (this.logger != null)
				this.logger.warn(this.className, logPrefix + BCCUtil.unscrambleBccText("", 4, 61));
			throw new BusinessException(logPrefix + FM_Long.unscrambleLongText("", 2),
					BusinessException.ErrorMessage.KEY_NOT_FOUND);
		}
		// The session has to exist before transmitApdu uses this key; logPrefix only labels the
		// session's messages.
		this.businessBasic.ensureSession(logPrefix, key);
		byte[] command = null;
		// Status, name and account are always sent as tags 1 to 3; the tags after them are
		// optional.
		IMessage requestIMessage = messageHandler.getMessage(1002);
		try {
			ITag localITag = messageHandler.getTag((byte) 1);
			localITag.setIntValue(user.getStatus());
			requestIMessage.addTag(localITag);

			localITag = messageHandler.getTag((byte) 2);
			localITag.setStringValue(user.getName());
			requestIMessage.addTag(localITag);

			localITag = messageHandler.getTag((byte) 3);
			localITag.setStringValue(user.getAccount());
			requestIMessage.addTag(localITag);

			// Optional strings are sent only when longer than one character, so a one-character
			// phone, email, ID number or nickname is dropped as if it were absent.
			if ((user.getPhone() != null) && (user.getPhone().length() > 1)) {
				localITag = messageHandler.getTag((byte) 4);
				localITag.setStringValue(user.getPhone());
				requestIMessage.addTag(localITag);
			}

			if ((user.getEmail() != null) && (user.getEmail().length() > 1)) {
				localITag = messageHandler.getTag((byte) 5);
				localITag.setStringValue(user.getEmail());
				requestIMessage.addTag(localITag);
			}

			if ((user.getIdNumber() != null)
					&& (user.getIdNumber().length() > 1)) {
				localITag = messageHandler.getTag((byte) 6);
				localITag.setStringValue(user.getIdNumber());
				requestIMessage.addTag(localITag);
			}

			// A level of -1 means not set and leaves out tag 7; any other value, 0 included, is
			// sent.
			if (user.getLevel() != -1) {
				localITag = messageHandler.getTag((byte) 7);
				localITag.setIntValue(user.getLevel());
				requestIMessage.addTag(localITag);
			}

			if ((user.getNickname() != null)
					&& (user.getNickname().length() > 1)) {
				localITag = messageHandler.getTag((byte) 8);
				localITag.setStringValue(user.getNickname());
				requestIMessage.addTag(localITag);
			}

			// (byte) -119 is tag 0x89 written as a signed byte; it carries the order prefix here,
			// in login and in the pre-deposit query.
			ITag localITag1 = messageHandler.getTag((byte) -119);
			localITag1.setStringValue(strOrderPrefix);
			requestIMessage.addTag(localITag1);

			command = requestIMessage.toBytes();
		} catch (FMCommunicationMessageException e) {
			if (this.logger != null)
				this.logger.warn(this.className, FM_Utils.unscrambleUtilsText(6, 46, "")
						+ Util4Java.stackTraceToString(e));

			// When serialization fails, command stays null and the error is passed to failWith as
			// MESSAGE_ERROR.
			businessBasic.failWith(FM_Bytes.unscrambleBytesText("", 5, 79),
					BusinessException.ErrorMessage.MESSAGE_ERROR, false);
		}
		// The false argument marks a plain request; only the script loops in executeApduScript and
		// getTradeStatus pass true, and they pair it with resetApdu(true).
		byte[] resp = businessBasic.transmitApdu(command, FM_Int.unscrambleIntText(5, ""), false, key);
		// Arrays.copyOf keeps the first two bytes, the platform status; a reply shorter than two
		// bytes is padded with zero bytes rather than failing.
		byte[] statusCode = Arrays.copyOf(resp, 2);

		// The reset runs before the status is judged, so the channel is reset on success and
		// failure alike.
		businessBasic.resetApdu(false);
		int returnCode;
		// A non-SUCCESS status is returned, not thrown, so callers must check the value
		// themselves.
		if (!Arrays.equals(Constants.RespCodeonse4Platform.SUCCESS, statusCode)) {
			if (this.logger != null)
				this.logger.error(this.className, FM_Int.unscrambleIntText(4, "")
						+ FM_Bytes.toHex(resp));
			returnCode = FM_CN.bcdToInt(statusCode);
		} else {
			returnCode = 0;
		}

		return returnCode;
	}
	
	/**
	 * Tells the platform through message 1171 about an order's new state and returns 0 on SUCCESS
	 * or the status from bcdToInt. Each field is optional: an empty orderNo, a null type, empty
	 * data or a null status just leaves its tag out.
	 */
	@Override
	public final int updateOrderStatus(byte[] orderNo,
			EnumOrderType orderType, byte[] orderData,
			EnumOrderStatus status) throws BusinessException {
		final String logPrefix = CRCUtil.unscrambleCrcText(3, "");
		if (this.logger == null)
			this.logger = LogFactory.getInstance().getLog();

		if (this.logger != null)
			Util4Java.xorTransform("", 2, 100);
		if (this.businessBasic == null) {
			if (this.logger != null)
				this.logger.warn(this.className, FM_Long.unscrambleLongText("", 3));
			throw new BusinessException(FM_CN.unscrambleCnText("", 5),
					BusinessException.ErrorMessage.BUSINESS_BASIC_MISSING);
		}
		IMessageHandler messageHandler = this.businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (this.logger != null)
				this.logger.warn(this.className, Util4Java.xorTransform("", 6, 44));
			throw new BusinessException(FM_Long.unscrambleLongText("", 2),
					BusinessException.ErrorMessage.MESSAGE_HANDLER_MISSING);
		}
		String key = this.businessBasic.getConfigString(1171);
		if (key == null) {
			if (this.logger != null)
				this.logger.warn(this.className, logPrefix + FM_Shorts.unscrambleShortsText(4, 94, ""));
			throw new BusinessException(logPrefix + BCCUtil.unscrambleBccText("", 1, 30),
					BusinessException.ErrorMessage.KEY_NOT_FOUND);
		}
		this.businessBasic.ensureSession(logPrefix, key);
		byte[] command = null;
		IMessage requestIMessage = messageHandler.getMessage(1171);
		try {
			// Tag 71 holds the order number only when it has at least one byte.
			if ((orderNo != null) && (orderNo.length > 0)) {
				ITag localITag = messageHandler.getTag((byte) 71);
				localITag.setBytesValue(orderNo);
				requestIMessage.addTag(localITag);
			}
			// Order data and status sit under this check, so with a null orderType neither is sent
			// even when given.
			if (orderType != null) {
				ITag localITag = messageHandler.getTag((byte) 101);
				localITag.setIntValue(orderType.getId());
				requestIMessage.addTag(localITag);
				if ((orderData != null) && (orderData.length > 0)) {
					// The tag for the order data depends on the type: MAIN uses 105, BUSINESS 17,
					// PAYMENT 106. For example a BUSINESS order with 8 data bytes adds tag 101
					// with the type id, then tag 17 with those 8 bytes.
					if (EnumOrderType.MAIN == orderType) {
						localITag = messageHandler.getTag((byte) 105);
					}
					if (EnumOrderType.BUSINESS == orderType) {
						localITag = messageHandler.getTag((byte) 17);
					}
					if (EnumOrderType.PAYMENT == orderType) {
						localITag = messageHandler.getTag((byte) 106);
					}
					localITag.setBytesValue(orderData);
					requestIMessage.addTag(localITag);
				}
				// Tag 21 carries the status id, added after the order data.
				if (status != null) {
					ITag localITag1 = messageHandler.getTag((byte) 21);
					localITag1.setIntValue(status.getId());
					requestIMessage.addTag(localITag1);
				}
			}
			command = requestIMessage.toBytes();
		} catch (FMCommunicationMessageException e) {
			if (this.logger != null) {
				this.logger.warn(this.className, BCCUtil.unscrambleBccText("", 1, 99)
						+ Util4Java.stackTraceToString(e));
			}
			this.businessBasic.failWith(CRCUtil.unscrambleCrcText(3, ""),
					BusinessException.ErrorMessage.MESSAGE_ERROR, false);
		}

		byte[] resp = this.businessBasic.transmitApdu(command, FM_CN.unscrambleCnText("", 1), false,
				key);
		byte[] statusCode = Arrays.copyOf(resp, 2);

		this.businessBasic.resetApdu(false);
		int returnCode;
		if (!Arrays.equals(Constants.RespCodeonse4Platform.SUCCESS, statusCode)) {
			if (this.logger != null)
				this.logger.error(this.className, Util4Java.xorTransform("", 2, 95)
						+ FM_Bytes.toHex(resp));
			returnCode = FM_CN.bcdToInt(statusCode);
		} else {
			returnCode = 0;
		}

		return returnCode;
	}

	/**
	 * Fetches one business order by id from the platform through queryBusinessOrder and resets the
	 * APDU channel afterwards; orderId is passed through without a check.
	 */
	@Override
	public final BusinessOrder getBusinessOrder(byte[] orderId)
			throws BusinessException {
		final String logPrefix = CRCUtil.unscrambleCrcText(3, "");
		if (logger == null)
			logger = LogFactory.getInstance().getLog();
		if (logger != null)
			new StringBuilder(FM_Shorts.unscrambleShortsText(2, 110, "")).append(FM_Bytes.toHex(orderId))
					.append(FM_Int.unscrambleIntText(2, ""));

		if (businessBasic == null) {
			if (logger != null)
				logger.warn(className, FM_Int.unscrambleIntText(2, ""));
			throw new BusinessException(FM_Bytes.unscrambleBytesText("", 3, 83),
					BusinessException.ErrorMessage.BUSINESS_BASIC_MISSING);
		}
		IMessageHandler messageHandler = businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (logger != null)
				logger.warn(className, FM_Long.unscrambleLongText("", 4));
			throw new BusinessException(
					FM_Utils.unscrambleUtilsText(2, 93, ""),
					BusinessException.ErrorMessage.MESSAGE_HANDLER_MISSING);
		}
		// The session is opened only when the key exists; config id 1122 matches the message
		// queryBusinessOrder builds.
		String key = businessBasic.getConfigString(1122);
		if (key != null) {
			businessBasic.ensureSession(logPrefix, key);
		} else {
			if (logger != null)
				logger.warn(className, logPrefix + Util4Java.xorTransform("", 2, 111));

			throw new BusinessException(logPrefix + BCCUtil.unscrambleBccText("", 3, 88),
					BusinessException.ErrorMessage.KEY_NOT_FOUND);
		}

		BusinessOrder businessOrder = queryBusinessOrder(orderId, messageHandler,
				key);

		businessBasic.resetApdu(false);
		return businessOrder;
	}

	/**
	 * Builds request 1122 with the order id in tag 17 and the BUSINESS order type in tag 101,
	 * sends it, and turns tag 26 of the reply into a BusinessOrder. The caller opens the session
	 * and resets the channel; this method does neither.
	 */
	private BusinessOrder queryBusinessOrder(byte[] orderId,
			IMessageHandler messageHandler, String key)
			throws BusinessException {
		BusinessOrder businessOrder = null;
		byte[] command = null;
		IMessage message = messageHandler.getMessage(1122);
		try {
			// orderId
			ITag tag = messageHandler.getTag((byte) 17);
			tag.setBytesValue(orderId);
			message.addTag(tag);
			// orderType
			tag = messageHandler.getTag((byte) 101);
			tag.setIntValue(EnumOrderType.BUSINESS.getId());
			message.addTag(tag);
			command = message.toBytes();
		} catch (FMCommunicationMessageException e) {
			if (logger != null) {
				logger.warn(className, FM_Exception.FM_Exception(3, 20, "")
						+ Util4Java.stackTraceToString(e));
			}
			businessBasic.failWith(FM_Shorts.unscrambleShortsText(4, 100, ""),
					BusinessException.ErrorMessage.MESSAGE_ERROR, false);
		}

		byte[] resp = businessBasic.transmitApdu(command, FM_Bytes.unscrambleBytesText("", 3, 82), false, key);

		byte[] statusCode = Arrays.copyOf(resp, 2);

		// Here a non-SUCCESS status goes to failWith as PLATFORM_RESPONSE_ERROR with the true flag
		// instead of being returned as a code.
		if (!Arrays.equals(Constants.RespCodeonse4Platform.SUCCESS, statusCode)) {
			if (logger != null)
				logger.error(className, FM_Bytes.unscrambleBytesText("", 2, 37)
						+ FM_Bytes.toHex(resp));
			businessBasic.failWith(CRCUtil.unscrambleCrcText(5, ""),
					BusinessException.ErrorMessage.PLATFORM_RESPONSE_ERROR, true);
		}

		try {
			// The body after the two status bytes is parsed as message 1122; for a 40-byte reply
			// that is bytes 2 to 39, 38 bytes in all.
			ITag tag = messageHandler.getMessage(1122,
					Arrays.copyOfRange(resp, 2, resp.length)).getTag(26);
			if (tag == null) {
				if (logger != null)
					logger.warn(className, FM_Shorts.unscrambleShortsText(3, 85, ""));
				businessBasic.failWith(CRCUtil.unscrambleCrcText(5, ""),
						BusinessException.ErrorMessage.RESPONSE_PARSE_ERROR, false);
			}
			// BusinessOrder.fromTag builds the result from the content of tag 26.
			businessOrder = BusinessOrder.fromTag(tag);
		} catch (FMCommunicationMessageException e) {
			if (logger != null)
				logger.warn(className, Util4Java.xorTransform("", 3, 32)
						+ FM_Bytes.toHex(resp));
			businessBasic.failWith(FM_Shorts.unscrambleShortsText(4, 56, ""),
					BusinessException.ErrorMessage.RESPONSE_PARSE_ERROR, false);
		}

		return businessOrder;
	}

	/**
	 * Reads card details for one app type straight from the card, not from the platform. The
	 * returned CardAppInfo always carries the fixed AID set first; when no CardManager exists for
	 * the type, that AID is all it holds.
	 */
	@Override
	public final CardAppInfo getCardAppInfo(EnumCardAppType cardAppType)
			throws BusinessException {
		if (this.logger == null)
			this.logger = LogFactory.getInstance().getLog();
		if (this.logger != null)
			Util4Java.xorTransform("", 4, 101);

		CardAppInfo localCardAppInfo = new CardAppInfo();

		// The AID is set before the manager lookup so it is present on both paths.
		localCardAppInfo.setAppAid(FM_Utils.unscrambleUtilsText(5, 20, ""));
		
		// A null manager means the factory has no reader for this type; it is logged and the
		// partly filled info is returned without touching the card.
		CardManager localCardManager = CardManagerFactory.getInstance().createManager(cardAppType);
		
		if (localCardManager == null) {
			if (this.logger != null)
				this.logger.warn(this.className, CRCUtil.unscrambleCrcText(1, ""));
		} 
		else 
		{
			ApduHandler localApduHandler = this.businessBasic.getApduHandler();
			
			if (localApduHandler == null) {
				if (this.logger != null)
					this.logger.warn(this.className, FM_Shorts.unscrambleShortsText(1, 94, ""));
				this.businessBasic.failWith(BCCUtil.unscrambleBccText("", 3, 114),
						BusinessException.ErrorMessage.APDU_HANDLER_MISSING, false);
			}
			
			// The handler must not be busy; otherwise it is opened here before the manager sends
			// anything through it.
			if (localApduHandler.isBusy()) {
				if (this.logger != null)
					this.logger.warn(this.className, FM_Utils.unscrambleUtilsText(1, 10, ""));
				this.businessBasic.failWith(FM_Shorts.unscrambleShortsText(5, 98, ""),
						BusinessException.ErrorMessage.APDU_HANDLER_BUSY, false);
			} else {
				localApduHandler.open();
			}
			
			// The manager sends its APDUs through the handler owned by businessBasic.
			localCardManager.setApduHandler(localApduHandler);

			try {
				// Fields are mapped across names: appName gets the serial number, label the card
				// type, appType the balance, enabled the inverse of isLocked, and appData the card
				// id bytes.
				localCardAppInfo.setAppName(localCardManager.getSerialNumber());
				localCardAppInfo.setLabel(localCardManager.getCardType());
				localCardAppInfo.setAppType(Integer.valueOf(localCardManager
						.getBalance()));

				localCardAppInfo.setEnabled(!localCardManager.isLocked());
				localCardAppInfo.setAppData(localCardManager.getCardIdBytes());
			} catch (BusinessException localBusinessException) {
				if (this.logger != null) {
					this.logger.error(this.className, FM_Shorts.unscrambleShortsText(5, 4, ""));
				}
				// A BusinessException from any of these reads is reported as CARD_OPERATION_ERROR
				// with the true flag.
				this.businessBasic.failWith(CRCUtil.unscrambleCrcText(2, ""),
						BusinessException.ErrorMessage.CARD_OPERATION_ERROR, true);
			} finally {
				// The finally block closes the handler whether the reads succeed or fail, so the
				// next caller's isBusy check sees it free.
				localApduHandler.close();
			}

			if (this.logger != null)
				FM_Long.unscrambleLongText("", 2);
		}

		return localCardAppInfo;
	}

	/**
	 * Logs a user in with account and password through message 1022 and returns a LoginInfo whose
	 * loginType holds the outcome: 0 for SUCCESS, or a code taken from the status bytes. Timeout
	 * and flags are filled only when the reply has a body holding tags 36 and 43.
	 */
	@Override
	public final LoginInfo login(String userAccount, String userPwd) throws BusinessException {
		final String logPrefix = CRCUtil.unscrambleCrcText(2, "");
		if (this.logger == null)
			this.logger = LogFactory.getInstance().getLog();
		if (this.logger != null)
			FM_Long.unscrambleLongText("", 3);
		// Empty strings count as missing; both values must be non-null and non-empty.
		if ((userAccount == null) || ("".equals(userAccount))
				|| (userPwd == null) || ("".equals(userPwd))) {
			throw new BusinessException(FM_Utils.unscrambleUtilsText(2, 96, ""),
					BusinessException.ErrorMessage.PARAMETER_ERROR);
		}
		if (this.businessBasic == null) {
			if (this.logger != null)
				this.logger.warn(this.className, Util4Java.xorTransform("", 3, 106));
			throw new BusinessException(FM_Shorts.unscrambleShortsText(3, 39, ""), 
					BusinessException.ErrorMessage.BUSINESS_BASIC_MISSING);
		}
		IMessageHandler messageHandler = this.businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (this.logger != null)
				this.logger.warn(this.className, FM_Shorts.unscrambleShortsText(4, 74, ""));
			throw new BusinessException(Util4Java.xorTransform("", 4, 107), 
					BusinessException.ErrorMessage.MESSAGE_HANDLER_MISSING);
		}
		
		
		String strOrderPrefix = null;
		Configration config = businessBasic.getConfig();
		if (config != null) {
			strOrderPrefix = config.getPrefix();
		} else {
			if (this.logger != null)
				this.logger.warn(className, BCCUtil.unscrambleBccText("", 6, 29));
		}
		// The prefix is required here, as in getUserTradeCount.
		if (strOrderPrefix == null) {
			if (this.logger != null) {
				this.logger.warn(className, CRCUtil.unscrambleCrcText(4, ""));
			}
			throw new BusinessException(FM_CN.unscrambleCnText("", 1),
					BusinessException.ErrorMessage.PARAMETER_ERROR);
		}
		// Config id 1022 is also the key getTradeCount closes, so login and getTradeCount act on
		// the same session.
		String key = this.businessBasic.getConfigString(1022);
		if (key == null) {
			if (this.logger != null)
				this.logger.warn(this.className, logPrefix + FM_Bytes.unscrambleBytesText("", 5, 71));
			throw new BusinessException(logPrefix + CRCUtil.unscrambleCrcText(5, ""), 
					BusinessException.ErrorMessage.KEY_NOT_FOUND);
		}
		this.businessBasic.ensureSession(logPrefix, key);
		byte[] command = null;
		IMessage requestIMessage = messageHandler.getMessage(1022);
		try {
			// Account and password go in tags 2 and 3, followed by the prefix tag.
			ITag localITag = messageHandler.getTag((byte) 2);
			localITag.setStringValue(userAccount);
			requestIMessage.addTag(localITag);
			
			localITag = messageHandler.getTag((byte) 3);
			localITag.setStringValue(userPwd);
			requestIMessage.addTag(localITag);

			ITag localITag1 = messageHandler.getTag((byte) -119);
			localITag1.setStringValue(strOrderPrefix);
			requestIMessage.addTag(localITag1);
			command = requestIMessage.toBytes();
		} catch (FMCommunicationMessageException e) {
			if (this.logger != null)
				this.logger.warn(this.className, FM_Long.unscrambleLongText("", 1)
						+ Util4Java.stackTraceToString(e));
			this.businessBasic.failWith(FM_Int.unscrambleIntText(4, ""), BusinessException.ErrorMessage.MESSAGE_ERROR, false);
		}

		byte[] resp = this.businessBasic.transmitApdu(command, BCCUtil.unscrambleBccText("", 5, 10), false, key);
		// System.arraycopy needs at least two reply bytes; a shorter reply throws
		// IndexOutOfBoundsException.
		byte[] statusCode = new byte[2];
		System.arraycopy(resp, 0, statusCode, 0, 2);

		LoginInfo loginInfo = new LoginInfo();

		// A two-byte reply is status only. On SUCCESS the account is stored in the field and
		// loginType is 0; any other status becomes loginType through bcdToInt.
		if (resp.length == 2) {
			if (Arrays.equals(Constants.RespCodeonse4Platform.SUCCESS, statusCode)) {
				this.userAccount = userAccount;
				loginInfo.setLoginType(0);
			} else {
				loginInfo.setLoginType(FM_CN.bcdToInt(statusCode));
			}
		} else {
			// A longer reply is parsed as message 1021, not 1022; in this branch the account is
			// not stored, even on SUCCESS.
			try {
				IMessage answerIMessage = messageHandler.getMessage(
						1021,
						Arrays.copyOfRange(resp, 2, resp.length));

				// loginType comes from parsing bcdToString of the status; when that text is not a
				// number, 1001 is used instead.
				loginInfo.setLoginType(Util4Java.parseIntOrDefault(FM_CN
                        .bcdToString(statusCode), 1001));
				ITag localITag = answerIMessage.getTag(36);
				if (localITag != null) {
					loginInfo.setLoginTimeout(localITag.getIntValue());
				}
				ITag localITag1 = answerIMessage.getTag(43);
				if (localITag1 != null) {
					loginInfo.setLoginFlags(localITag1.getIntValue());
				}
			} catch (FMCommunicationMessageException e) {
				// A parse failure is only logged: the LoginInfo is returned with whatever was set
				// before the error, and resetApdu still runs.
				if (this.logger != null) {
					this.logger.warn(this.className, FM_Long.unscrambleLongText("", 2)
							+ Util4Java.stackTraceToString(e));
				}
			}
		}
		businessBasic.resetApdu(false);

		return loginInfo;
	}

	/**
	 * Asks the platform through message 1142 to create a main order for a pay-service payload and
	 * a card, and returns the parsed MainOrder, or null when the reply holds none. cardAppType
	 * must be non-null because its id is read without a check.
	 */
	@Override
	public final MainOrder createMainOrder(byte[] payServiceData, EnumCardAppType cardAppType, byte[] userCard)
			throws BusinessException {
		final String logPrefix = FM_Bytes.unscrambleBytesText("", 4, 11);
		if (logger == null)
			logger = LogFactory.getInstance().getLog();
		if (logger != null)
			FM_Utils.unscrambleUtilsText(2, 2, "");

		MainOrder mainOrder = null;

		// Both byte arrays must hold at least one byte.
		if ((payServiceData == null) || (payServiceData.length <= 0)) {
			if (logger != null)
				logger.warn(className, logPrefix + BCCUtil.unscrambleBccText("", 2, 53));
			throw new BusinessException(logPrefix + FM_CN.unscrambleCnText("", 4), BusinessException.ErrorMessage.PARAMETER_ERROR);
		}
		if ((userCard == null) || (userCard.length <= 0)) {
			if (logger != null)
				logger.warn(className, logPrefix + FM_Exception.FM_Exception(5, 41, ""));
			throw new BusinessException(logPrefix + FM_Int.unscrambleIntText(6, ""), BusinessException.ErrorMessage.PARAMETER_ERROR);
		}
		if (businessBasic == null) {
			if (logger != null)
				logger.warn(className, logPrefix + Util4Java.xorTransform("", 1, 109));
			throw new BusinessException(logPrefix + FM_Shorts.unscrambleShortsText(2, 81, ""), BusinessException.ErrorMessage.BUSINESS_BASIC_MISSING);
		}
		IMessageHandler messageHandler = businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (logger != null)
				logger.warn(className, logPrefix + FM_Utils.unscrambleUtilsText(4, 91, ""));
			throw new BusinessException(logPrefix + FM_Int.unscrambleIntText(4, ""), BusinessException.ErrorMessage.MESSAGE_HANDLER_MISSING);
		}
		
		// A missing Configration is rejected here, reported as MESSAGE_HANDLER_MISSING, because
		// the mode is read from it.
		Configration config = businessBasic.getConfig();
		if (config == null) {
			if (logger != null)
				logger.warn(className, logPrefix + Util4Java.xorTransform("", 3, 80));
			throw new BusinessException(logPrefix + Util4Java.xorTransform("", 6, 81), BusinessException.ErrorMessage.MESSAGE_HANDLER_MISSING);
		}
		// Mode 0 is accepted but logged as a warning; the value goes out unchanged in tag 30.
		byte mode = config.getMode();
		if (mode == 0 && logger != null)
			logger.warn(className, logPrefix + FM_Bytes.unscrambleBytesText("", 2, 33));
		String key = businessBasic.getConfigString(1142);
		if (key == null) {
			if (logger != null)
				logger.warn(className, logPrefix + FM_Bytes.unscrambleBytesText("", 3, 37));
			throw new BusinessException(logPrefix + FM_Exception.FM_Exception(5, 22, ""), BusinessException.ErrorMessage.KEY_NOT_FOUND);
		}
		businessBasic.ensureSession(logPrefix, key);
		mainOrder = requestMainOrder(mode, cardAppType.getId(), payServiceData,
				userCard, messageHandler, key);

		businessBasic.resetApdu(false);
		return mainOrder;
	}

	/**
	 * Sends request 1142 with the mode in tag 30, the app type id in tag 14, the payload in tag 71
	 * when non-empty and the card uid in tag -76, then reads the main order from tag 96. Opening
	 * the session and resetting the channel belong to the caller.
	 */
	private MainOrder requestMainOrder(int mode, int busiType, byte[] payServiceData,
			byte[] uid, IMessageHandler messageHandler, String key)
			throws BusinessException {
		MainOrder mainOrder = null;
		final String logPrefix = FM_Int.unscrambleIntText(4, "");
		byte[] command = null;
		IMessage message = messageHandler.getMessage(1142);
		try {
			ITag tag = messageHandler.getTag((byte) 30);
			tag.setIntValue(mode);// mode tag
			message.addTag(tag);
			tag = messageHandler.getTag((byte) 14);
			tag.setIntValue(busiType);// busiType tag
			message.addTag(tag);

			// From createMainOrder the payload is already non-empty, so on that path tag 71 is
			// always added.
			if ((payServiceData != null) && (payServiceData.length > 0)) {
				tag = messageHandler.getTag((byte) 71);
				tag.setBytesValue(payServiceData);
				message.addTag(tag);
			}
			// (byte) -76 is tag 0xB4 as a signed byte; the uid is sent without a check.
			tag = messageHandler.getTag((byte) -76);
			tag.setBytesValue(uid);
			message.addTag(tag);

			command = message.toBytes();
		} catch (FMCommunicationMessageException e) {
			if (logger != null)
				logger.warn(className, logPrefix + FM_Exception.FM_Exception(2, 65, "")
						+ Util4Java.stackTraceToString(e));
			businessBasic.failWith(logPrefix + Util4Java.xorTransform("", 3, 33), BusinessException.ErrorMessage.MESSAGE_ERROR, false);
		}

		byte[] resp = businessBasic.transmitApdu(command, logPrefix, false, key);
		byte[] statusCode = new byte[2];
		System.arraycopy(resp, 0, statusCode, 0, 2);
		// The two status bytes are turned into hex text and passed to ErrorMessage.fromCode, so
		// each platform code can map to its own error.
		if (!Arrays.equals(Constants.RespCodeonse4Platform.SUCCESS, statusCode)) {
			if (logger != null)
				logger.error(className, logPrefix + FM_Utils.unscrambleUtilsText(3, 71, "")
						+ FM_Bytes.toHex(resp));
			businessBasic.failWith(logPrefix + BCCUtil.unscrambleBccText("", 2, 13), BusinessException.ErrorMessage
					.fromCode(FM_Bytes.toHex(statusCode)), false);
		}

		try {
			// The reply body is parsed as message 1112, not 1142; without tag 96 the method
			// returns null instead of failing.
			ITag tag = messageHandler.getMessage(1112,
					Arrays.copyOfRange(resp, 2, resp.length)).getTag(96);

			if (tag != null)
				mainOrder = MainOrder.fromTag(tag);
		} catch (FMCommunicationMessageException e) {
			if (logger != null)
				logger.error(className, logPrefix + FM_Long.unscrambleLongText("", 5)
						+ Util4Java.stackTraceToString(e));
			businessBasic.failWith(logPrefix + BCCUtil.unscrambleBccText("", 5, 64), BusinessException.ErrorMessage.MESSAGE_ERROR, false);
		}

		return mainOrder;
	}

	/**
	 * Lists pre-deposit records for an app type through message 1162: tag 14 carries the type id
	 * and tag -119 the prefix, which may be null when the caller had no config. Returns a list of
	 * PreDepositInfo, empty when the reply holds none.
	 */
	private List queryPreDepositInfos(EnumCardAppType cardAppType,
			String strOrderPrefix, IMessageHandler messageHandler, String key)
			throws BusinessException {
		final String logPrefix = FM_Bytes.unscrambleBytesText("", 4, 36);
		byte[] command = null;
		try {
			IMessage message = messageHandler.getMessage(1162);

			ITag localITag = messageHandler.getTag((byte) 14);
			localITag.setIntValue(cardAppType.getId());
			message.addTag(localITag);

			localITag = messageHandler.getTag((byte) -119);
			localITag.setStringValue(strOrderPrefix);
			message.addTag(localITag);

			command = message.toBytes();
		} catch (FMCommunicationMessageException e) {
			if (this.logger != null)
				this.logger.warn(this.className, logPrefix + FM_Exception.FM_Exception(3, 115, "")
						+ Util4Java.stackTraceToString(e));
			this.businessBasic.failWith(logPrefix + CRCUtil.unscrambleCrcText(2, ""),
					BusinessException.ErrorMessage.MESSAGE_ERROR, false);
		}

		// logPrefix also serves as the label passed to transmitApdu.
		byte[] resp = this.businessBasic.transmitApdu(command, logPrefix, false, key);

		byte[] statusCode = Arrays.copyOf(resp, 2);
		if (!Arrays.equals(Constants.RespCodeonse4Platform.SUCCESS, statusCode)) {
			if (this.logger != null) {
				this.logger.error(this.className, logPrefix + CRCUtil.unscrambleCrcText(5, "")
						+ FM_Bytes.toHex(resp));
			}
			this.businessBasic.failWith(logPrefix + FM_CN.unscrambleCnText("", 4),
					BusinessException.ErrorMessage.fromCode(FM_Bytes
							.toHex(statusCode)), true);
		}
		// The list starts empty, so the paths that reach the return give a list, never null.
		List preDeposits = new ArrayList();
		try {
			IMessage message = messageHandler.getMessage(
					1162,
					Arrays.copyOfRange(resp, 2, resp.length));

			// Tag -105 (0x97 as a signed byte) is a container; each child is one record.
			ITag localITag = message.getTag(-105);
			if (localITag == null) {
				if (this.logger != null)
					new StringBuilder(logPrefix).append(FM_Exception.FM_Exception(2, 117, ""));
			} else {
				ITag[] preDepositInfoTags = localITag.getChildren();

				// A missing container or one with no children leaves the list empty.
				if ((preDepositInfoTags == null)
						|| (preDepositInfoTags.length <= 0)) {
					if (this.logger != null)
						this.logger.warn(this.className,
								logPrefix + FM_Exception.FM_Exception(5, 60, ""));
				} else {
					// Null children and children that PreDepositInfo.fromTag cannot turn into a
					// record are skipped, so three children with one unreadable one give two
					// entries.
					for (ITag preDepositInfoTag : preDepositInfoTags) {
						if (preDepositInfoTag != null) {
							PreDepositInfo preDepositInfo = PreDepositInfo
									.fromTag(preDepositInfoTag);
							if (preDepositInfo != null)
								preDeposits.add(preDepositInfo);
						}
					}
				}

			}

		} catch (FMCommunicationMessageException e) {
			if (this.logger != null)
				this.logger.warn(this.className, logPrefix + Util4Java.xorTransform("", 2, 81)
						+ FM_Bytes.toHex(resp));
			this.businessBasic.failWith(logPrefix + FM_Int.unscrambleIntText(2, ""), BusinessException.ErrorMessage.RESPONSE_PARSE_ERROR, false);
		}

		return preDeposits;
	}

	/**
	 * Queries business orders through message 1134 and returns the BusinessOrder list parsed from
	 * the reply. The status, app type and business type filters are sent only when given, while
	 * the count and the BUSINESS order type are always sent.
	 */
	private List requestBusinessOrders(List orderStatus, int number,
			EnumCardAppType cardAppType, EnumBusinessOrderType businessType,
			IMessageHandler messageHandler, String key) throws BusinessException {
		byte[] command = null;
		
		try {
			IMessage requestIMessage = messageHandler.getMessage(1134);

			if ((orderStatus != null) && (orderStatus.size() > 0)) {
				
				// One byte per status, in list order. Each entry is cast to EnumOrderStatus, so
				// the list must hold only those; a null entry leaves its byte 0, so a list of
				// status, null, status becomes three bytes with the middle one 0.
				byte[] status = new byte[orderStatus.size()];
				
				for (int i = 0; i < orderStatus.size(); i++) {
					EnumOrderStatus orderStatu = (EnumOrderStatus) orderStatus.get(i);
					if (orderStatu != null) {
						status[i] = ((byte) orderStatu.getId());
					}
				}

				ITag localITag = messageHandler.getTag((byte) 92);
				localITag.setBytesValue(status);
				requestIMessage.addTag(localITag);
			}

			// Tag 38 carries the requested count as given, with no range check.
			ITag localITag = messageHandler.getTag((byte) 38);
			localITag.setIntValue(number);
			requestIMessage.addTag(localITag);

			if (cardAppType != null) {
				localITag = messageHandler.getTag((byte) 14);
				localITag.setIntValue(cardAppType.getId());
				requestIMessage.addTag(localITag);
			}
			
			localITag = messageHandler.getTag((byte) 101);
			localITag.setIntValue(EnumOrderType.BUSINESS.getId());
			requestIMessage.addTag(localITag);

			if (businessType != null) {
				localITag = messageHandler.getTag((byte) 72);
				localITag.setIntValue(businessType.getId());
				requestIMessage.addTag(localITag);
			}

			command = requestIMessage.toBytes();
		} catch (FMCommunicationMessageException e) {
			if (this.logger != null) {
				this.logger.warn(this.className, FM_Utils.unscrambleUtilsText(3, 94, "")
						+ Util4Java.stackTraceToString(e));
			}
			this.businessBasic.failWith(FM_Utils.unscrambleUtilsText(2, 119, ""),
					BusinessException.ErrorMessage.MESSAGE_ERROR, false);
			command = null;
		}

		byte[] resp = this.businessBasic.transmitApdu(command, FM_Int.unscrambleIntText(1, ""), false, key);

		byte[] statusCode = Arrays.copyOf(resp, 2);
		if (!Arrays.equals(Constants.RespCodeonse4Platform.SUCCESS, statusCode)) {
			if (this.logger != null) {
				this.logger.error(this.className, FM_Long.unscrambleLongText("", 5)
						+ FM_Bytes.toHex(resp));
			}
			this.businessBasic.failWith(FM_Long.unscrambleLongText("", 3),
					BusinessException.ErrorMessage.fromCode(FM_Bytes
							.toHex(statusCode)), true);
		}
		List orders = new ArrayList();
		try {
			// The reply body is parsed as message 1132, and the orders come from the children of
			// container tag 27.
			IMessage answerIMessage = messageHandler.getMessage(
					1132,
					Arrays.copyOfRange(resp, 2, resp.length));

			ITag localITag = answerIMessage.getTag(27);
			if (localITag == null) {
				if (this.logger != null)
					this.logger.warn(this.className, FM_Exception.FM_Exception(3, 15, ""));
			} else {
				ITag[] businessOrderTags = localITag.getChildren();

				if ((businessOrderTags == null) || (businessOrderTags.length <= 0)) {
					if (this.logger != null)
						this.logger.warn(this.className, FM_CN.unscrambleCnText("", 2));
				} else {
					// As with pre-deposits, null children and null results of
					// BusinessOrder.fromTag are skipped.
					for (ITag businessOrderTag : businessOrderTags) {
						if (businessOrderTag != null) {
							BusinessOrder businessOrder = BusinessOrder
									.fromTag(businessOrderTag);
							if (businessOrder != null)
								orders.add(businessOrder);
						}
					}

				}

			}

		} catch (FMCommunicationMessageException e) {
			if (this.logger != null)
				this.logger.warn(this.className, FM_Exception.FM_Exception(5, 85, "")
						+ FM_Bytes.toHex(resp));
			this.businessBasic.failWith(FM_Long.unscrambleLongText("", 3), BusinessException.ErrorMessage.RESPONSE_PARSE_ERROR, false);
		}

		return orders;
	}
	
	/**
	 * Checks businessBasic and its message handler, opens the session for key 1134, hands over to
	 * requestBusinessOrders and resets the channel. The arguments are not checked here; a null or
	 * empty orderStatus leaves out tag 92.
	 */
	@Override
	public final List queryBusinessOrders(int number,
			EnumCardAppType cardAppType, EnumBusinessOrderType businessType,
			List orderStatus) throws BusinessException {

		if (this.logger == null)
			this.logger = LogFactory.getInstance().getLog();
		if (this.logger != null)
			FM_Shorts.unscrambleShortsText(3, 31, "");
		final String logPrefix = FM_Shorts.unscrambleShortsText(5, 49, "");

		if (this.businessBasic == null) {
			if (this.logger != null)
				this.logger.warn(this.className, FM_Shorts.unscrambleShortsText(5, 25, ""));
			throw new BusinessException(BCCUtil.unscrambleBccText("", 4, 8),
					BusinessException.ErrorMessage.BUSINESS_BASIC_MISSING);
		}
		IMessageHandler messageHandler = this.businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (this.logger != null)
				this.logger
						.warn(this.className, FM_Utils.unscrambleUtilsText(5, 18, ""));
			throw new BusinessException(FM_Utils.unscrambleUtilsText(3, 3, ""),
					BusinessException.ErrorMessage.MESSAGE_HANDLER_MISSING);
		}
		String key = this.businessBasic.getConfigString(1134);
		if (key == null) {
			if (this.logger != null)
				this.logger.warn(this.className, logPrefix + FM_Shorts.unscrambleShortsText(5, 15, ""));
			throw new BusinessException(logPrefix + FM_Shorts.unscrambleShortsText(6, 116, ""),
					BusinessException.ErrorMessage.KEY_NOT_FOUND);
		}
		this.businessBasic.ensureSession(logPrefix, key);

		List orders = requestBusinessOrders(orderStatus, number, cardAppType,
				businessType, messageHandler, key);
		this.businessBasic.resetApdu(false);
		return orders;
	}

	@Override
	public final boolean checkTradeResult(byte[] scriptData, byte[] appAid)
			throws BusinessException {
		final String logPrefix = FM_Shorts.unscrambleShortsText(3, 108, "");
		if (this.logger == null)
			this.logger = LogFactory.getInstance().getLog();
		if (this.logger != null)
			FM_CN.unscrambleCnText("", 3);

		// Both the script and the AID must hold at least one byte.
		if ((scriptData == null) || (scriptData.length <= 0)) {
			if (this.logger != null)
				this.logger.warn(this.className, logPrefix + FM_Long.unscrambleLongText("", 3));
			throw new BusinessException(logPrefix + FM_Long.unscrambleLongText("", 1),
					BusinessException.ErrorMessage.PARAMETER_ERROR);
		}
		if ((appAid == null) || (appAid.length <= 0)) {
			if (this.logger != null)
				this.logger.warn(this.className, logPrefix + FM_Long.unscrambleLongText("", 4));
			throw new BusinessException(logPrefix + FM_Int.unscrambleIntText(5, ""),
					BusinessException.ErrorMessage.PARAMETER_ERROR);
		}
		if (this.businessBasic == null) {
			if (this.logger != null)
				this.logger.warn(this.className, logPrefix + Util4Java.xorTransform("", 5, 69));
			throw new BusinessException(logPrefix + FM_Bytes.unscrambleBytesText("", 3, 14), BusinessException.ErrorMessage.BUSINESS_BASIC_MISSING);
		}
		IMessageHandler messageHandler = this.businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (this.logger != null)
				this.logger
						.warn(this.className, logPrefix + Util4Java.xorTransform("", 1, 5));
			throw new BusinessException(logPrefix + FM_CN.unscrambleCnText("", 5),
					BusinessException.ErrorMessage.MESSAGE_HANDLER_MISSING);
		}

		// The session key comes from config id 3011 and is used for every exchange of the script
		// loop.
		String aid = this.businessBasic.getConfigString(3011);
		if (aid == null) {
			if (this.logger != null)
				this.logger.warn(this.className, logPrefix + FM_Utils.unscrambleUtilsText(2, 112, ""));
			throw new BusinessException(logPrefix + FM_Long.unscrambleLongText("", 5),
					BusinessException.ErrorMessage.KEY_NOT_FOUND);
		}
		// The session is ensured before executeApduScript opens the APDU handler; the method
		// returns true once that call returns.
		this.businessBasic.ensureSession(logPrefix, aid);

		// handle script
		executeApduScript(scriptData, appAid, messageHandler, aid);

		return true;
	}

	/**
	 * Drives the script exchange: opens the APDU handler, sends request 3011 describing the
	 * script, the AID and the card channel, then, while the platform answers CONTINUE, runs each
	 * batch of card commands it sends and returns the results. After the loop the final status is
	 * checked, with one tolerated failure case.
	 */
	private boolean executeApduScript(byte[] scriptData, byte[] appAid,
			IMessageHandler messageHandler, String key)
			throws BusinessException {
		final String logPrefix = FM_Int.unscrambleIntText(2, "");
		// The handler must be present and idle; open() returning false is reported as
		// CARD_OPERATION_ERROR.
		ApduHandler apduHandler = this.businessBasic.getApduHandler();
		if (apduHandler == null) {
			if (this.logger != null)
				this.logger.error(this.className, logPrefix + FM_CN.unscrambleCnText("", 4));
			this.businessBasic.failWith(logPrefix + FM_Shorts.unscrambleShortsText(2, 126, ""), BusinessException.ErrorMessage.APDU_HANDLER_MISSING, false);
		}
		if (apduHandler.isBusy()) {
			if (this.logger != null)
				this.logger.error(this.className, logPrefix + FM_Shorts.unscrambleShortsText(3, 95, ""));
			this.businessBasic.failWith(logPrefix + FM_CN.unscrambleCnText("", 3), BusinessException.ErrorMessage.APDU_HANDLER_BUSY, false);
		} else if (!apduHandler.open()) {
			if (this.logger != null)
				this.logger.error(this.className, logPrefix + FM_Utils.unscrambleUtilsText(5, 111, ""));
			this.businessBasic.failWith(logPrefix + CRCUtil.unscrambleCrcText(4, ""),
					BusinessException.ErrorMessage.CARD_OPERATION_ERROR, true);
		}

		// send script to the service by messageHandler
		IMessage message = messageHandler.getMessage(3011);
		byte[] command = null;
		try {
			ITag tag = messageHandler.getTag((byte) 17);
			tag.setBytesValue(scriptData);
			message.addTag(tag);

			tag = messageHandler.getTag((byte) 15);

			// An empty AID is replaced by eight zero bytes; checkTradeResult already rejects an
			// empty AID before this point.
			if (appAid == null || appAid.length <= 0)
				appAid = new byte[8];
			// The AID is sent as hex text rather than raw bytes.
			tag.setStringValue(FM_Bytes.toHex(appAid));
			message.addTag(tag);

			tag = messageHandler.getTag((byte) 47);

			// Tag 47 tells the platform how the card is reached: NFC and Bluetooth handlers count
			// as EXTERNAL, any other handler type as INTERNAL.
			if (ApduHandler.ApduHandlerType.NFC == apduHandler.getHandlerType())
				tag.setIntValue(EnumCardIoType.EXTERNAL.getId());
			else if (ApduHandler.ApduHandlerType.BLUETOOTH == apduHandler.getHandlerType()) {
				tag.setIntValue(EnumCardIoType.EXTERNAL.getId());
			} else {
				tag.setIntValue(EnumCardIoType.INTERNAL.getId());
			}

			message.addTag(tag);

			command = message.toBytes();
		} catch (FMCommunicationMessageException e) {
			if (this.logger != null) {
				this.logger.warn(this.className, logPrefix
						+ FM_Bytes.unscrambleBytesText("", 3, 105) + Util4Java.stackTraceToString(e));
			}
			this.businessBasic.failWith(logPrefix
					+ CRCUtil.unscrambleCrcText(3, ""), BusinessException.ErrorMessage.MESSAGE_ERROR,
					true);
		}

		// true marks this as a script exchange, paired with resetApdu(true) after the loop.
		byte[] reponse = this.businessBasic.transmitApdu(command, logPrefix, true, key);
		byte[] statusCode = Arrays.copyOf(reponse, 2);

		ApduRequestList apduCommandList = null;
		ITag tag = null;
		ITag tag1 = null;
		ITag tag2 = null;
		// the platform keeps sending script parts until it answers with a final code
		while (Arrays.equals(Constants.RespCodeonse4Platform.CONTINUE,
				statusCode)) {
			try {
				// The whole reply, status bytes included, is handed to getMessage here, unlike the
				// single-shot calls that strip the first two bytes.
				IMessage scriptMessage = messageHandler.getMessage(reponse);
				// Tags -90 and -89 are copied unchanged into the answer, and tag -95 holds the
				// APDU requests to run.
				tag = scriptMessage.getTag(-90);
				tag1 = scriptMessage.getTag(-89);
				tag2 = scriptMessage.getTag(-95);
			} catch (FMCommunicationMessageException e) {
				if (this.logger != null) {
					logger.error(className, CRCUtil.unscrambleCrcText(5, "")
							+ Util4Java.stackTraceToString(e));
				}
				this.businessBasic.failWith(CRCUtil.unscrambleCrcText(4, ""),
						BusinessException.ErrorMessage.MESSAGE_ERROR, true);
			}

			if (tag2 == null) {
				if (this.logger != null) {
					logger.error(className, FM_Long.unscrambleLongText("", 2));
				}
				businessBasic.failWith(FM_Shorts.unscrambleShortsText(4, 112, ""),
						BusinessException.ErrorMessage.MESSAGE_ERROR, true);
			}

			// A new request list each round; only the last round's list is still held after the
			// loop for the tolerance check.
			apduCommandList = new ApduRequestList();
			try {
				apduCommandList.parseTag(tag2);
				// The script handler runs the requests on the card and collects the responses; an
				// empty result is reported as a card failure.
				ApduReponseList apduCommands = this.businessBasic.getScriptHandler()
						.processRequests(apduCommandList);
				if ((apduCommands == null) || (apduCommands.size() <= 0)) {
					if (this.logger != null) {
						logger.error(className, BCCUtil.unscrambleBccText("", 5, 19));
					}
					this.businessBasic.failWith(Util4Java.xorTransform("", 4, 6),
							BusinessException.ErrorMessage.CARD_OPERATION_ERROR, true);
				}

				// Answer 9001 carries the two echoed tags plus the card responses packed into one
				// tag.
				message = messageHandler.getMessage(9001);
				message.addTag(tag);
				message.addTag(tag1);
				message.addTag(apduCommands.toTag());

				command = message.toBytes();
			} catch (FMCommunicationMessageException e) {
				if (this.logger != null) {
					logger.error(className, FM_CN.unscrambleCnText("", 1)
							+ Util4Java.stackTraceToString(e));
				}
				this.businessBasic.failWith(FM_Int.unscrambleIntText(2, ""),
						BusinessException.ErrorMessage.MESSAGE_ERROR, true);
			} catch (FMScriptHandleException e) {
				if (this.logger != null) {
					logger.error(className, FM_Exception.FM_Exception(5, 42, "")
							+ Util4Java.stackTraceToString(e));
				}
				this.businessBasic.failWith(FM_CN.unscrambleCnText("", 3),
						BusinessException.ErrorMessage.CARD_OPERATION_ERROR, true);
			}
			// The next platform reply decides whether the loop runs again.
			reponse = this.businessBasic.transmitApdu(command, CRCUtil.unscrambleCrcText(4, ""), true, key);
			statusCode = Arrays.copyOf(reponse, 2);
		}
		// The reset runs once after the loop, whatever the final status.
		this.businessBasic.resetApdu(true);

		if ((!Arrays.equals(Constants.RespCodeonse4Platform.SUCCESS,
				statusCode))
				&& (!Arrays.equals(
						Constants.RespCodeonse4Platform.CONTINUE,
						statusCode))) {
			// a failure is accepted when the last script contained the tolerated command header
			boolean flag = false;
			// If the tolerated header were four bytes, a request with a three-byte body is skipped
			// and one whose first four bytes match sets flag. When no CONTINUE round happened the
			// list is null, so any non-SUCCESS status is reported.
			if (apduCommandList != null) {
				for (ApduRequest apduCommand : apduCommandList
						.getRequests()) {
					if ((apduCommand != null)
							&& (apduCommand.getData() != null)
							&& (apduCommand.getData().length >= Constants.Command.ERROR_TOLERANT_HEADER.length)) {
						byte[] cmdHeader = Arrays.copyOf(
								apduCommand.getData(),
								Constants.Command.ERROR_TOLERANT_HEADER.length);
						if (Arrays.equals(Constants.Command.ERROR_TOLERANT_HEADER,
								cmdHeader)) {
							flag = true;
						}
					}
				}
			}
			// A tolerated failure falls through to return true, just like SUCCESS.
			if (!flag) {
				if (this.logger != null) {
					this.logger.error(this.className, logPrefix
							+ FM_Int.unscrambleIntText(2, "")
							+ FM_Bytes.toHex(statusCode));
				}
				this.businessBasic.failWith(logPrefix
						+ FM_Long.unscrambleLongText("", 3),
						BusinessException.ErrorMessage.fromCode(FM_Bytes
								.toHex(statusCode)), false);
			}
		}
		return true;
	}

	/**
	 * Asks the platform through message 3021 for a trade's status, running any card scripts it
	 * sends back in a CONTINUE loop like executeApduScript's, and returns 0 for SUCCESS or the
	 * final status via bcdToInt.
	 */
	@Override
	public final int getTradeStatus(byte[] tradeNo) throws BusinessException {
		// This warning comes before the logger lookup below, so it appears only when the field
		// already holds a logger.
		if (this.logger != null)
			this.logger.warn(this.className, FM_Shorts.unscrambleShortsText(2, 80, ""));
		final String logPrefix = FM_Utils.unscrambleUtilsText(2, 15, "");

		if (this.logger == null)
			this.logger = LogFactory.getInstance().getLog();
		if (this.logger != null)
			FM_Exception.FM_Exception(3, 92, "");
		if (this.businessBasic == null) {
			if (this.logger != null)
				this.logger.warn(this.className, FM_CN.unscrambleCnText("", 3));
			throw new BusinessException(FM_Utils.unscrambleUtilsText(3, 29, ""), BusinessException.ErrorMessage.BUSINESS_BASIC_MISSING);
		}

		IMessageHandler messageHandler = this.businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (this.logger != null)
				this.logger
						.warn(this.className, FM_CN.unscrambleCnText("", 1));
			throw new BusinessException(FM_CN.unscrambleCnText("", 5),
					BusinessException.ErrorMessage.MESSAGE_HANDLER_MISSING);
		}

		// Unlike the other platform calls, the APDU handler is checked and opened here, before the
		// key lookup and ensureSession.
		ApduHandler apduHandler = businessBasic.getApduHandler();
		if (apduHandler == null) {
			if (this.logger != null)
				this.logger.warn(this.className, FM_Int.unscrambleIntText(2, ""));
			throw new BusinessException(FM_CN.unscrambleCnText("", 5),
					BusinessException.ErrorMessage.APDU_HANDLER_MISSING);
		}
		if (apduHandler.isBusy()) {
			if (this.logger != null)
				this.logger.error(this.className, FM_CN.unscrambleCnText("", 2));
			businessBasic.failWith(BCCUtil.unscrambleBccText("", 2, 49),
					BusinessException.ErrorMessage.APDU_HANDLER_BUSY, false);
		} else if (!apduHandler.open()) {
			if (this.logger != null)
				this.logger.error(this.className, CRCUtil.unscrambleCrcText(5, ""));
			businessBasic.failWith(FM_Int.unscrambleIntText(3, ""),
					BusinessException.ErrorMessage.CARD_OPERATION_ERROR, true);
		}

		String key = businessBasic.getConfigString(3021);
		if (key == null) {
			if (this.logger != null)
				this.logger.warn(this.className, logPrefix + FM_Shorts.unscrambleShortsText(2, 88, ""));
			throw new BusinessException(logPrefix + FM_Int.unscrambleIntText(2, ""), BusinessException.ErrorMessage.KEY_NOT_FOUND);
		}
		
		businessBasic.ensureSession(logPrefix, key);

		byte[] command = null;
		
		IMessage message = messageHandler.getMessage(3021);

		try {
			// tradeNo goes in tag 17 without a check.
			ITag tag = messageHandler.getTag((byte) 17);
			tag.setBytesValue(tradeNo);
			message.addTag(tag);

			command = message.toBytes();
		} catch (FMCommunicationMessageException e) {
			if (this.logger != null) {
				logger.warn(className, FM_Long.unscrambleLongText("", 2)
						+ Util4Java.stackTraceToString(e));
			}
			businessBasic.failWith(BCCUtil.unscrambleBccText("", 4, 34), BusinessException.ErrorMessage.MESSAGE_ERROR, true);
		}

		byte[] resp = businessBasic.transmitApdu(command, FM_Long.unscrambleLongText("", 6), true, key);
		byte[] statusCode = Arrays.copyOf(resp, 2);

		ApduReponseList apduCommands = null;
		boolean flag = false;
		IMessage message1 = null;
		// Each round parses the full reply again, status bytes included.
		while (Arrays.equals(
				Constants.RespCodeonse4Platform.CONTINUE,
				statusCode)) {
			// A new request list each round, so one round's requests never mix with the next.
			ApduRequestList apduCommandList = new ApduRequestList();
			ITag tag = null;
			ITag tag1 = null;
			
			try {
				IMessage scriptMessage = messageHandler.getMessage(resp);
				// Tags -96 and -95 are two forms of the script; tags -90 and -89 are echoed back
				// in a new 9001 answer built before the script runs.
				tag1 = scriptMessage.getTag(-96);
				tag = scriptMessage.getTag(-95);
				ITag tag2 = scriptMessage.getTag(-90);
				ITag tag3 = scriptMessage.getTag(-89);

				message1 = messageHandler.getMessage(9001);
				message1.addTag(tag2);
				message1.addTag(tag3);
			} catch (FMCommunicationMessageException e) {
				if (logger != null)
					logger.warn(FM_Long.unscrambleLongText("", 4), logPrefix + FM_Shorts.unscrambleShortsText(4, 60, "")
							+ Util4Java.stackTraceToString(e));
				businessBasic.failWith(FM_CN.unscrambleCnText("", 2), BusinessException.ErrorMessage.RESPONSE_PARSE_ERROR, true);
			}

			// the tag -95 script is answered with all results, the tag -96 script with the first one
			if (tag1 != null) {
				flag = false;
			} else {
				tag1 = null;
			}
			// Tag -95 wins when both are present: flag becomes true and its requests are used.
			// When only -96 is present, tag takes its value and flag is false.
			if (tag != null) {
				flag = true;
			} else {
				tag = tag1;
			}

			try {
				apduCommandList.parseTag(tag);
			} catch (FMCommunicationMessageException e) {
				if (logger != null)
					logger.warn(className, FM_Shorts.unscrambleShortsText(4, 91, "")
							+ Util4Java.stackTraceToString(e));
				businessBasic.failWith(FM_CN.unscrambleCnText("", 4), BusinessException.ErrorMessage.SCRIPT_PARSE_ERROR, true);
			} catch (FMScriptHandleException e) {
				if (logger != null)
					logger.warn(className, FM_Utils.unscrambleUtilsText(1, 112, "")
							+ Util4Java.stackTraceToString(e));
				businessBasic.failWith(FM_Shorts.unscrambleShortsText(5, 46, ""), BusinessException.ErrorMessage.SCRIPT_PARSE_ERROR, true);
			}

			try {
				// A card-seek failure gets its own error, CARD_SEEK_FAILED; any other script error
				// becomes CARD_OPERATION_ERROR.
				apduCommands = businessBasic.getScriptHandler().processRequests(
						apduCommandList);
			} catch (FMScriptHandleException e) {
				if (logger != null)
					logger.warn(className, FM_Int.unscrambleIntText(2, ""));
				if (FMScriptHandleException.ScriptHandleExceptionType.SEEK_CARD_FAIL == e
						.getType())
					businessBasic.failWith(CRCUtil.unscrambleCrcText(1, ""),
							BusinessException.ErrorMessage.CARD_SEEK_FAILED, true);
				else
					businessBasic.failWith(FM_Shorts.unscrambleShortsText(3, 4, ""),
							BusinessException.ErrorMessage.CARD_OPERATION_ERROR, true);
			}

			// An empty response list is reported as a card failure, since there would be nothing
			// to send back.
			if ((apduCommands == null) || (apduCommands.size() <= 0)) {
				if (logger != null)
					logger.warn(className, FM_CN.unscrambleCnText("", 3));
				businessBasic.failWith(FM_Shorts.unscrambleShortsText(3, 95, ""),
						BusinessException.ErrorMessage.CARD_OPERATION_ERROR, true);
			}

			byte[] tempCommand = null;
			try {
				// With flag set the answer carries every response through toTag; otherwise only
				// the first through getFirstTag, so a -96 script of three APDUs still answers with
				// one result.
				if (flag)
					message1.addTag(apduCommands.toTag());
				else {
					message1.addTag(apduCommands.getFirstTag());
				}

				tempCommand = message1.toBytes();
			} catch (FMCommunicationMessageException e) {
				if (this.logger != null) {
					this.logger.warn(this.className, FM_CN.unscrambleCnText("", 2));
				}
				this.businessBasic.failWith(FM_CN.unscrambleCnText("", 3),
						BusinessException.ErrorMessage.MESSAGE_ERROR, true);
			}

			if (this.logger != null) {
				new StringBuilder(BCCUtil.unscrambleBccText("", 5, 116))
						.append(FM_Bytes.toHex(tempCommand));
			}
			if (this.logger != null)
				FM_Bytes.unscrambleBytesText("", 5, 51);
			// The answer goes out as a script exchange with the session key; its status decides
			// the next round.
			resp = this.businessBasic.transmitApdu(tempCommand, logPrefix, true, key);

			statusCode = Arrays.copyOf(resp, 2);
		}
		this.businessBasic.resetApdu(true);
		int returnCode;
		// As in getUserTradeCount, a failing final status is returned as a number rather than
		// thrown.
		if (!Arrays.equals(Constants.RespCodeonse4Platform.SUCCESS, statusCode)) {
			if (this.logger != null)
				this.logger.warn(this.className, Util4Java.xorTransform("", 6, 93)
						+ FM_Bytes.toHex(resp));
			returnCode = FM_CN.bcdToInt(statusCode);
		}
		else {
			returnCode = 0;
		}
		return returnCode;
	}

	/**
	 * Reads the balance straight from the card for the app type; returns null when no CardManager
	 * exists for it, without touching the APDU handler.
	 */
	@Override
	public final Integer getCardAppCount(EnumCardAppType cardAppType) throws BusinessException{
		
		if (logger == null)
			logger = LogFactory.getInstance().getLog();
		if (logger != null)
			FM_Bytes.unscrambleBytesText("", 3, 121);
		final String logPrefix = FM_CN.unscrambleCnText("", 6);
		
		CardManagerFactory cardManagerFactory = CardManagerFactory.getInstance();

		CardManager cardApp = cardManagerFactory.createManager(cardAppType);
		Integer n = null;
		if (cardApp == null) {
			if (logger != null)
				logger.warn(className, logPrefix + FM_Int.unscrambleIntText(2, ""));
		} else {
			ApduHandler apduHandler = this.businessBasic.getApduHandler();
			if (apduHandler == null) {
				if (logger != null)
					logger.error(className, logPrefix + FM_Utils.unscrambleUtilsText(4, 1, ""));
				this.businessBasic.failWith(logPrefix + CRCUtil.unscrambleCrcText(1, ""),
						BusinessException.ErrorMessage.APDU_HANDLER_MISSING, false);
			}
			if (apduHandler.isBusy()) {
				if (logger != null)
					logger.error(className, logPrefix + Util4Java.xorTransform("", 2, 18));
				this.businessBasic.failWith(logPrefix + FM_CN.unscrambleCnText("", 5),
						BusinessException.ErrorMessage.APDU_HANDLER_BUSY, false);
			} else if (apduHandler.open()==false) {
				if (logger != null)
					logger.error(className, logPrefix + FM_Exception.FM_Exception(5, 86, ""));
				this.businessBasic.failWith(logPrefix + BCCUtil.unscrambleBccText("", 3, 44), BusinessException.ErrorMessage.CARD_OPERATION_ERROR, true);
			}
			// The manager reads through the handler opened just above; it must be attached before
			// getBalance.
			cardApp.setApduHandler(apduHandler);
			try {
				// A read error becomes CARD_OPERATION_ERROR, and the finally block closes the
				// handler on both paths.
				n=cardApp.getBalance();
			} catch (BusinessException bE) {
				if (logger != null)
					logger.error(className, logPrefix + FM_Long.unscrambleLongText("", 1));
				this.businessBasic.failWith(logPrefix + Util4Java.xorTransform("", 2, 62),
						BusinessException.ErrorMessage.CARD_OPERATION_ERROR, true);
			} finally {
				apduHandler.close();
			}
		}
		
		return n;
	}
	
	/**
	 * Queries the platform, not the card: it returns the pre-deposit records for the app type from
	 * queryPreDepositInfos after opening the session for key 1162.
	 */
	@Override
	public final List getCardAppHistory(EnumCardAppType cardAppType)
			throws BusinessException {
		final String logPrefix = Util4Java.xorTransform("", 6, 75);
		if (logger == null)
			logger = LogFactory.getInstance().getLog();
		if (logger != null)
			FM_Bytes.unscrambleBytesText("", 4, 103);

		if (businessBasic == null) {
			if (logger != null)
				logger.warn(className, logPrefix + FM_CN.unscrambleCnText("", 4));
			throw new BusinessException(logPrefix + FM_Utils.unscrambleUtilsText(5, 66, ""), BusinessException.ErrorMessage.BUSINESS_BASIC_MISSING);
		}
		IMessageHandler messageHandler = businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (logger != null)
				logger.warn(className, logPrefix + FM_Long.unscrambleLongText("", 4));
			throw new BusinessException(logPrefix + Util4Java.xorTransform("", 1, 57), BusinessException.ErrorMessage.MESSAGE_HANDLER_MISSING);
		}

		// The app type is required because its id is sent in tag 14.
		if (cardAppType == null) {
			if (logger != null)
				logger.warn(className, logPrefix + CRCUtil.unscrambleCrcText(1, ""));
			throw new BusinessException(logPrefix + FM_Int.unscrambleIntText(4, ""), BusinessException.ErrorMessage.MESSAGE_HANDLER_MISSING);
		}

		// The prefix is optional here: without config it stays null and is passed on, whereas
		// login and getUserTradeCount reject that case.
		String prefix = null;
		Configration config = businessBasic.getConfig();
		if (config != null) {
			prefix = config.getPrefix();
		} else {
			if (logger != null) {
				logger.warn(className, logPrefix + FM_CN.unscrambleCnText("", 6));
			}
		}

		String key = businessBasic.getConfigString(1162);
		if (key == null) {
			if (logger != null)
				logger.warn(className, logPrefix + FM_Bytes.unscrambleBytesText("", 6, 101));
			throw new BusinessException(logPrefix + CRCUtil.unscrambleCrcText(4, ""), BusinessException.ErrorMessage.KEY_NOT_FOUND);
		}
		businessBasic.ensureSession(logPrefix, key);
		// The channel reset follows the query, as in the other platform calls.
		List preDepositInfo = queryPreDepositInfos(cardAppType, prefix, messageHandler, key);
		businessBasic.resetApdu(false);
		return preDepositInfo;
	}
	
	/**
	 * Turns an order id into an order number: sends the id in tag 105 of message 3062 and returns
	 * the bytes of reply tag 66 as hex text, or null when that tag is absent.
	 */
	@Override
	public final String getOrderNo(byte[] orderId) throws BusinessException {
		if (logger == null)
			logger = LogFactory.getInstance().getLog();
		if (logger != null)
			BCCUtil.unscrambleBccText("", 2, 114);
		final String logPrefix = FM_Shorts.unscrambleShortsText(3, 38, "");

		if ((orderId == null) || (orderId.length <= 0)) {
			if (logger != null)
				logger.warn(className, CRCUtil.unscrambleCrcText(5, ""));
			throw new BusinessException(CRCUtil.unscrambleCrcText(3, ""), BusinessException.ErrorMessage.PARAMETER_ERROR);
		}

		if (businessBasic == null) {
			if (logger != null)
				logger.warn(className, FM_Utils.unscrambleUtilsText(5, 34, ""));
			throw new BusinessException(BCCUtil.unscrambleBccText("", 4, 99), BusinessException.ErrorMessage.BUSINESS_BASIC_MISSING);
		}
		IMessageHandler messageHandler = businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (logger != null)
				logger.warn(className, FM_Int.unscrambleIntText(4, ""));
			throw new BusinessException(FM_Utils.unscrambleUtilsText(3, 77, ""), BusinessException.ErrorMessage.MESSAGE_HANDLER_MISSING);
		}

		String key = businessBasic.getConfigString(3062);
		if (key == null) {
			if (logger != null)
				logger.warn(className, logPrefix + CRCUtil.unscrambleCrcText(5, ""));
			throw new BusinessException(logPrefix + BCCUtil.unscrambleBccText("", 2, 120), BusinessException.ErrorMessage.KEY_NOT_FOUND);
		}
		businessBasic.ensureSession(logPrefix, key);

		byte[] command = null;
		IMessage message1 = messageHandler.getMessage(3062);
		try {
			ITag tag = messageHandler.getTag((byte) 105);
			tag.setBytesValue(orderId);
			message1.addTag(tag);
			command = message1.toBytes();
		} catch (FMCommunicationMessageException e) {
			if (logger != null) {
				logger.warn(className, FM_Utils.unscrambleUtilsText(3, 100, "")
						+ Util4Java.stackTraceToString(e));
			}
			businessBasic.failWith(Util4Java.xorTransform("", 3, 50), BusinessException.ErrorMessage.MESSAGE_ERROR, false);
		}

		byte[] resp = businessBasic.transmitApdu(command, logPrefix, false, key);
		// The one method here that checks the reply length before reading the status; a null or
		// one-byte reply goes to failWith as RESPONSE_PARSE_ERROR.
		if ((resp == null) || (resp.length < 2)) {
			if (logger != null)
				logger.warn(className, FM_Shorts.unscrambleShortsText(3, 5, ""));
			businessBasic.failWith(FM_Shorts.unscrambleShortsText(2, 23, ""), BusinessException.ErrorMessage.RESPONSE_PARSE_ERROR, false);
		}
		byte[] statusCode = new byte[2];
		System.arraycopy(resp, 0, statusCode, 0, 2);
		if (!Arrays.equals(Constants.RespCodeonse4Platform.SUCCESS, statusCode)) {
			if (logger != null)
				logger.warn(className, FM_Int.unscrambleIntText(4, "")
						+ FM_Bytes.toHex(resp));
			businessBasic.failWith(FM_Utils.unscrambleUtilsText(5, 25, ""), BusinessException.ErrorMessage
					.fromCode(FM_Bytes.toHex(statusCode)), false);
		}

		String orderNo = null;
		try {
			ITag tag = messageHandler.getMessage(
					3062,
					Arrays.copyOfRange(resp, 2, resp.length)).getTag(66);
			// A 4-byte tag 66 value, for example, comes back as 8 hex characters.
			if (tag != null) {
				byte[] orderNoTemp = tag.getBytesValue();
				orderNo = FM_Bytes.toHex(orderNoTemp);
			}
		} catch (FMCommunicationMessageException e) {
			if (logger != null)
				logger.warn(className, CRCUtil.unscrambleCrcText(3, "")
						+ FM_Bytes.toHex(resp));
			businessBasic.failWith(FM_Utils.unscrambleUtilsText(4, 31, ""), BusinessException.ErrorMessage.RESPONSE_PARSE_ERROR, false);
		}

		businessBasic.resetApdu(false);
		return orderNo;
	}
	
	/**
	 * Reads the transaction records straight from the card through CardManager.getRecords; returns
	 * null when the app type has no manager. Uses the same busy check, open and finally close as
	 * getCardAppCount.
	 */
	@Override
	public final List getCardAppList(EnumCardAppType cardAppType)
			throws BusinessException {

		List tradingRecords = null;
		if (this.logger == null)
			this.logger = LogFactory.getInstance().getLog();

		if (this.logger != null)
			FM_Exception.FM_Exception(2, 6, "");
		final String logPrefix = CRCUtil.unscrambleCrcText(2, "");

		CardManagerFactory cardManagerFactory = CardManagerFactory.getInstance();

		CardManager cardApp = cardManagerFactory.createManager(cardAppType);
		if (cardApp == null) {
			if (this.logger != null) {
				this.logger.warn(
						this.className,
						logPrefix + FM_Long.unscrambleLongText("", 5));
			}
		} else {
			ApduHandler apduHandler = this.businessBasic.getApduHandler();
			if (apduHandler == null) {
				if (this.logger != null)
					this.logger.error(this.className, logPrefix + FM_Shorts.unscrambleShortsText(2, 2, ""));
				this.businessBasic.failWith(logPrefix + FM_Long.unscrambleLongText("", 2),
						BusinessException.ErrorMessage.APDU_HANDLER_MISSING, false);
			}
			// A busy handler is reported instead of opened, and open() returning false counts as a
			// card failure.
			if (apduHandler.isBusy()) {
				if (this.logger != null)
					this.logger.error(this.className, logPrefix + Util4Java.xorTransform("", 3, 118));
				this.businessBasic.failWith(logPrefix + FM_Bytes.unscrambleBytesText("", 4, 105),
						BusinessException.ErrorMessage.APDU_HANDLER_BUSY, false);
			} else if (!apduHandler.open()) {
				if (this.logger != null)
					this.logger.error(this.className, logPrefix + FM_Bytes.unscrambleBytesText("", 4, 60));
				this.businessBasic.failWith(logPrefix + FM_Shorts.unscrambleShortsText(1, 26, ""),
						BusinessException.ErrorMessage.CARD_OPERATION_ERROR, true);
			}
			cardApp.setApduHandler(apduHandler);
			try {
				tradingRecords = cardApp.getRecords();
			} catch (BusinessException localBusinessException) {
				if (this.logger != null)
					this.logger.error(this.className, logPrefix + FM_Shorts.unscrambleShortsText(2, 29, ""));
				this.businessBasic.failWith(logPrefix + BCCUtil.unscrambleBccText("", 4, 65),
						BusinessException.ErrorMessage.CARD_OPERATION_ERROR, true);
			} finally {
				// Closing in finally frees the handler whether getRecords succeeds or fails.
				apduHandler.close();
			}

		}

		return tradingRecords;
	}
	
}
