/*
 * Installs card applications, verifies an installation and runs install scripts by relaying
 * messages between a platform and a local script handler. Each public method builds a tagged
 * message with the message handler, reads a channel from configuration and hands both to
 * installScript or exchangeApdus. Those two methods send the message through
 * businessBasic.transmitApdu. While the first two reply bytes equal PROCESSING, they parse the
 * APDU request tag, run it through the script handler and send the results back in a 9001 message.
 * After the loop, the final reply is judged either inside installScript or by the caller. The
 * fields cancelled, issueStage and responseData are instance state that each call resets or
 * overwrites.
 */
package cn.com.melrevik.tsm.business.core;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.communication.message.IMessage;
import cn.com.melrevik.communication.message.IMessageHandler;
import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.TLVParse;
import cn.com.melrevik.communication.message.TLVParse.TagEntry;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.script.ApduHandler;
import cn.com.melrevik.script.bean.ApduReponseList;
import cn.com.melrevik.script.bean.ApduRequestList;
import cn.com.melrevik.script.exception.FMScriptHandleException;
import cn.com.melrevik.script.exception.FMScriptHandleException.ScriptHandleExceptionType;
import cn.com.melrevik.tsm.business.CardAppInstall;
import cn.com.melrevik.tsm.business.IssuerProcessHandler;
import cn.com.melrevik.tsm.business.bean.CardAppInfo;
import cn.com.melrevik.tsm.business.constants.Constants;
import cn.com.melrevik.tsm.business.enums.EnumAppManageOperateType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumIssueProcess;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.tsm.business.exception.BusinessException.ErrorMessage;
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

import java.util.Arrays;
import java.util.List;

/**
 * Implements CardAppInstall on top of one CardBusinessBasic, which supplies the message handler,
 * configuration, APDU handler, script handler and transport used by every method here.
 */
public class CardAppInstallImpl implements CardAppInstall {

	// -----------------------------------------------------

	private final int stateIdle = 0;
	/**
	 * Each state constant is one more than the previous one, so stateRunning is 1, statePending is
	 * 2 and stateDone is 3.
	 */
	private final int stateRunning = stateIdle + 1;
	private final int statePending = stateRunning + 1;
	private final int stateDone = statePending + 1;

	/**
	 * 32字节模板，倒数第二个字节为 (byte)0x90，其余为0
	 */
	private final byte defaultTemplate[] = { (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
			(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
			(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
			(byte) 0, (byte) 0, (byte) 0, (byte) 0x90, (byte) 0x00 };

	// -----------------------------------------------------

	/** 取消标志 */
	private boolean cancelled;

	/** 取出从后台返回的数据内容 */
	private byte[] responseData;

	/**
	 * 发卡过程处理器，本类中未赋值
	 */
	private IssuerProcessHandler issuerProcessHandler;

	// -----------------------------------------------------

	private int issueStage = 0;

	/**
	 * 获取日志实例
	 */
	private FMLog logger = null;

	/**
	 * Uses the fully qualified class name as the tag passed to most logger calls in this class.
	 */
	private final String logTag = CardAppInstallImpl.class.getName();

	// ------------------------------------------------------

	private CardBusinessBasic businessBasic = null;

	/**
	 * 构造一个实例
	 * 
	 * @param businessBasic
	 *            基本基类
	 */
	public CardAppInstallImpl(CardBusinessBasic businessBasic) {
		// A null business base is not rejected here; each method checks it before use and throws
		// BUSINESS_NOT_INITIALIZED.
		this.businessBasic = businessBasic;

		// Fetches the logger once; installCardApp and verifyCardApp fetch it again if it is still
		// null, and most logging is guarded against null.
		logger = LogFactory.getInstance().getLog();
	}

	/**
	 * 安装脚本
	 * 
	 * @param script
	 *            脚本
	 * @param data
	 *            数据
	 * 
	 * @param uuid
	 *            日志及错误信息前缀
	 * 
	 * @return 平台返回成功时为true，否则为false
	 * 
	 * @throws BusinessException
	 *             框架内错误
	 */
	private final boolean installScript(byte[] script, byte[] data, String uuid) throws BusinessException {
		// 清除取消标志
		cancelled = false;

		// 脚本结果，在循环中保留上一次的值
		int scriptResult = 0;

		// Stays null if building the outgoing message fails below.
		byte[] requestBytes = null;

		// 获取通信消息处理器
		if (this.businessBasic == null) {
			if (this.logger != null) {
				this.logger.error(this.logTag, uuid + FM_CN.unscrambleCnText("", 3));
			}
			// Throws directly instead of calling failWith, because with no business base there is
			// nothing to report through.
			throw new BusinessException(uuid + FM_Bytes.unscrambleBytesText("", 4, 38), ErrorMessage.BUSINESS_NOT_INITIALIZED);
		}
		// The same handler serializes the request, parses every platform reply in the loop and
		// builds each 9001 reply message.
		IMessageHandler messageHandler = this.businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (this.logger != null) {
				this.logger.error(this.logTag, uuid + FM_CN.unscrambleCnText("", 3));
			}
			throw new BusinessException(uuid + CRCUtil.unscrambleCrcText(4, ""), ErrorMessage.MESSAGE_HANDLER_MISSING);
		}

		// 获取此次发送的数据通道标识
		String chanel = this.businessBasic.getConfigString(8812);
		// Looks up the channel under the same id, 8812, used for the outgoing message; a missing
		// channel aborts before ensureSession opens anything.
		if (chanel == null) {
			if (this.logger != null) {
				this.logger.error(this.logTag, uuid + FM_Long.unscrambleLongText("", 4));
			}
			throw new BusinessException(uuid + Util4Java.xorTransform("", 4, 23), ErrorMessage.CHANNEL_MISSING);
		}

		// 确定Apdu框架已处理
		this.businessBasic.ensureSession(uuid, chanel);

		// Fetches the handler only after ensureSession has run for this uuid and channel.
		ApduHandler apduHandler = this.businessBasic.getApduHandler();
		if (apduHandler == null) {
			if (this.logger != null) {
				this.logger.warn(this.logTag, BCCUtil.unscrambleBccText("", 4, 39));
			}
			// Failures before and at this point pass false as the last failWith argument; failures
			// from message building through the loop pass true.
			this.businessBasic.failWith(BCCUtil.unscrambleBccText("", 2, 73), ErrorMessage.APDU_HANDLER_MISSING, false);
		}

		// 确定当前没有正在传送Apdu
		if (apduHandler.isBusy()) {
			if (this.logger != null) {
				this.logger.warn(this.logTag, Util4Java.xorTransform("", 5, 9));
			}
			// Resets the APDU handler only when it is idle, so a transfer already in progress is
			// reported as APDU_HANDLER_BUSY rather than cleared.
			this.businessBasic.failWith(FM_Int.unscrambleIntText(2, ""), ErrorMessage.APDU_HANDLER_BUSY, false);
		} else {
			// 重置Apdu处理器状态
			apduHandler.reset();
		}

		// 数据为空时发送空数据
		byte[] data2Send = data;
		// Turns null and zero-length data into an empty array, so tag 0xB1 is always present here,
		// unlike installCardApp, which leaves the tag out.
		if (data2Send == null || data2Send.length <= 0) {
			data2Send = new byte[0];
		}

		// Sent as the value of tag 0xB3, so that tag carries zero bytes.
		byte[] scriptTemplate = new byte[0];

		// 生成发送到Apdu框架的消息
		IMessage sendMessage = messageHandler.getMessage(8812);
		// Adds four tags in this order: data 0xB1, mode flag 0xB2 with value 1, template 0xB3 and
		// script 0x11.
		try {
			// 数据
			ITag tag = messageHandler.getTag((byte) 0xB1);
			tag.setBytesValue(data2Send);
			sendMessage.addTag(tag);

			// 模式标志
			tag = messageHandler.getTag((byte) 0xB2);
			tag.setIntValue(1);
			sendMessage.addTag(tag);

			// 空模板
			tag = messageHandler.getTag((byte) 0xB3);
			tag.setBytesValue(scriptTemplate);
			sendMessage.addTag(tag);

			// 脚本
			tag = messageHandler.getTag((byte) 0x11);
			tag.setBytesValue(script);
			sendMessage.addTag(tag);

			// Assigns requestBytes only when serialization succeeds.
			requestBytes = sendMessage.toBytes();
		} catch (FMCommunicationMessageException e) {
			if (this.logger != null) {
				this.logger.error(this.logTag, FM_Utils.unscrambleUtilsText(5, 122, "") + Util4Java.stackTraceToString(e));
			}
			this.businessBasic.failWith(FM_Int.unscrambleIntText(6, ""), ErrorMessage.MESSAGE_PROCESS_ERROR, true);
		}

		// Declared outside the loop; each round replaces it with the script handler's result for
		// that round.
		ApduReponseList responseApduList = null;

		// 获取消息内容
		byte[] responseBytes = this.businessBasic.transmitApdu(requestBytes, uuid, true, chanel);
		// Reports a null or empty reply as NO_RESPONSE before the header is copied from it.
		if (responseBytes == null || responseBytes.length <= 0) {
			if (this.logger != null) {
				this.logger.error(this.logTag, FM_CN.unscrambleCnText("", 1));
			}
			this.businessBasic.failWith(BCCUtil.unscrambleBccText("", 5, 121), ErrorMessage.NO_RESPONSE, true);
		}

		// 初始化脚本处理器发过来的脚本标志
		boolean isHead = false;

		// 复制头部
		byte[] head = Arrays.copyOf(responseBytes, 2);

		// 定义要发给脚本服务器的消息结构
		IMessage sendMessage4Script = null;

		// 逻辑循环
		while (Arrays.equals(Constants.RespCodeonse4Platform.PROCESSING, head)) {
			// The loop runs while the first two reply bytes equal PROCESSING; Arrays.copyOf pads
			// with zero, so a one-byte reply {b} is compared as {b, 0}. Cancellation is checked
			// once per round, before the reply is parsed.
			if (this.cancelled) {
				if (this.logger != null) {
					FM_Utils.unscrambleUtilsText(1, 101, "");
				}
				this.businessBasic.failWith(FM_CN.unscrambleCnText("", 5), ErrorMessage.CANCELED, true);
			}

			// 获取脚本处理器的请求
			ApduRequestList requestApduList = new ApduRequestList();
			ITag appHeadTag = null;
			ITag appHeadTag_v1 = null;

			ITag appCombeTag = null;

			try {
				// Parses the whole reply, status bytes included; only the final non-success reply
				// after the loop is parsed from offset 2.
				IMessage parseMessage = messageHandler.getMessage(responseBytes);

				// The ids -96, -95, -90 and -89 are the signed-byte forms of 0xA0, 0xA1, 0xA6 and
				// 0xA7.
				appHeadTag_v1 = parseMessage.getTag(-96);
				appHeadTag = parseMessage.getTag(-95);
				appCombeTag = parseMessage.getTag(-90);

				// 取得脚本结果
				ITag t89 = parseMessage.getTag(-89);
				if (t89 != null) {
					byte scriptRet[] = t89.getBytesValue();
					// Masks the first byte to 0 to 255, so 0x85 gives 133, not -123. If tag 0xA7
					// is absent, scriptResult keeps the previous round's value.
					scriptResult = scriptRet[0] & 0xff;
				}

				// 生成发往脚本服务器的消息
				sendMessage4Script = messageHandler.getMessage(9001);
				sendMessage4Script.addTag(appCombeTag);
				sendMessage4Script.addTag(t89);
			} catch (FMCommunicationMessageException e) {
				if (this.logger != null) {
					this.logger.error(FM_Utils.unscrambleUtilsText(4, 98, ""),
							uuid + CRCUtil.unscrambleCrcText(3, "") + Util4Java.stackTraceToString(e));
				}
				this.businessBasic.failWith(FM_CN.unscrambleCnText("", 4), ErrorMessage.PLATFORM_MESSAGE_INVALID, true);
			}

			// 取得表头类型，0xA1 优先于 0xA0
			if (appHeadTag_v1 != null) {
				// isHead is true only when an 0xA1 tag is present. If only 0xA0 is present, it
				// becomes false and that tag is parsed. If neither is present, isHead keeps last
				// round's value.
				isHead = false;
			}
			if (appHeadTag != null) {
				isHead = true;
			} else {
				appHeadTag = appHeadTag_v1;
			}

			try {
				// Fills the request list from the chosen header tag; message-format and
				// script-format errors both map to APDU_REQUEST_INVALID.
				requestApduList.parseTag(appHeadTag);
			} catch (FMCommunicationMessageException e1) {
				if (this.logger != null) {
					this.logger.error(this.logTag, FM_Exception.FM_Exception(5, 40, "") + Util4Java.stackTraceToString(e1));
				}
				this.businessBasic.failWith(FM_Shorts.unscrambleShortsText(4, 55, ""), ErrorMessage.APDU_REQUEST_INVALID, true);

			} catch (FMScriptHandleException e) {
				if (this.logger != null) {
					this.logger.error(this.logTag, FM_Exception.FM_Exception(3, 94, "") + Util4Java.stackTraceToString(e));
				}
				this.businessBasic.failWith(CRCUtil.unscrambleCrcText(3, ""), ErrorMessage.APDU_REQUEST_INVALID, true);
			}

			// A CANCELED script exception maps to the CANCELED error; any other type maps to
			// SCRIPT_EXECUTION_FAILED.
			try {
				// 获取脚本结果
				responseApduList = this.businessBasic.getScriptHandler().processRequests(requestApduList);

			} catch (FMScriptHandleException e) {
				if (this.logger != null) {
					this.logger.error(this.logTag, FM_Utils.unscrambleUtilsText(4, 44, "") + Util4Java.stackTraceToString(e));
				}

				// 判断异常类型
				if (ScriptHandleExceptionType.CANCELED == e.getType()) {
					this.businessBasic.failWith(FM_CN.unscrambleCnText("", 2), ErrorMessage.CANCELED, true);
				} else {
					// 其他
					this.businessBasic.failWith(FM_Exception.FM_Exception(4, 13, ""), ErrorMessage.SCRIPT_EXECUTION_FAILED, true);
				}
			}

			// 判断脚本返回值
			if (responseApduList == null || responseApduList.size() <= 0) {
				if (this.logger != null) {
					this.logger.error(this.logTag, BCCUtil.unscrambleBccText("", 2, 71));
				}

				this.businessBasic.failWith(FM_Shorts.unscrambleShortsText(5, 35, ""), ErrorMessage.SCRIPT_EXECUTION_FAILED, true);
			}

			// 处理发卡方执行标志
			if (this.issueStage == 0) {
				EnumIssueProcess emIssueProcess = EnumIssueProcess.fromId(scriptResult);
				if (this.issuerProcessHandler != null && emIssueProcess != null) {
					if (this.logger != null) {
						new StringBuilder(Util4Java.xorTransform("", 3, 103)).append(scriptResult);
					}

				}
			}

			// 再次使用消息框架处理函数生成发卡方消息
			byte data2Ins[] = null;
			try {
				// For an 0xA1 request only the first response tag is returned; otherwise the whole
				// response list is packed into one tag.
				if (!isHead) {
					sendMessage4Script.addTag(responseApduList.toTag());
				} else {
					sendMessage4Script.addTag(responseApduList.getFirstTag());
				}

				// The serialized bytes become the next request to the platform.
				data2Ins = sendMessage4Script.toBytes();
			} catch (FMCommunicationMessageException e) {
				if (this.logger != null) {
					this.logger.error(this.logTag, FM_Int.unscrambleIntText(2, "") + Util4Java.stackTraceToString(e));
				}
				this.businessBasic.failWith(FM_Int.unscrambleIntText(1, ""), ErrorMessage.MESSAGE_PROCESS_ERROR, true);
			}
			if (this.logger != null) {
				new StringBuilder(BCCUtil.unscrambleBccText("", 3, 72)).append(FM_Bytes.toHex(data2Ins));
			}

			// 发送到平台
			if (this.logger != null) {
				FM_Bytes.unscrambleBytesText("", 4, 120);
			}
			// Sends on the same channel and uuid; the new reply is the input to the next round's
			// parse.
			responseBytes = this.businessBasic.transmitApdu(data2Ins, uuid, true, chanel);

			// Recomputes the loop header from the new reply; any code other than PROCESSING ends
			// the loop.
			head = Arrays.copyOf(responseBytes, 2);
		}

		// 保存返回回来的设备返回值
		this.responseData = responseBytes;

		// Resets the APDU state once the loop ends, before the final status is judged, so both
		// success and error replies pass through it.
		this.businessBasic.resetApdu(true);

		// 判定状态码
		if (Arrays.equals(Constants.RespCodeonse4Platform.SUCCESS, head)) {
			// True only when the final header equals SUCCESS; responseData then holds the full
			// final reply, status bytes included.
			return true;
		}

		// A reply of two bytes or fewer is a bare status code; its hex form is looked up through
		// ErrorMessage.fromCode.
		if (responseBytes.length <= 2) {
			// 只有状态码
			if (this.logger != null) {
				this.logger.error(this.logTag,
						uuid
								+ FM_CN.unscrambleCnText("", 1)
								+ FM_Bytes.toHex(responseBytes));
			}
			this.businessBasic.failWith(uuid + FM_CN.unscrambleCnText("", 4), ErrorMessage.fromCode(FM_Bytes.toHex(responseBytes)), false);
		} else {
			// 解析返回的消息
			try {
				ITag tagCard = null;
				// Skips the two status bytes and parses the rest as an 8812 message to find tag
				// 0xB4 (signed -76).
				IMessage msgFromCard = messageHandler.getMessage(8812, Arrays.copyOfRange(responseBytes, 2, responseBytes.length));
				tagCard = msgFromCard.getTag(-76);
				// 更新数据，以使用返回的标签内容数据
				if (tagCard != null) {
					// Replaces the raw reply stored in responseData with the 0xB4 value.
					this.responseData = tagCard.getBytesValue();
					this.logger.error(this.logTag,
							uuid
									+ FM_Int.unscrambleIntText(3, "")
									+ new String(responseData));
				}
			} catch (FMCommunicationMessageException e) {
				if (this.logger != null) {
					this.logger.error(this.logTag, uuid + CRCUtil.unscrambleCrcText(4, "") + Util4Java.stackTraceToString(e));
				}
				this.businessBasic.failWith(uuid + FM_CN.unscrambleCnText("", 4), ErrorMessage.MESSAGE_PROCESS_ERROR, false);
			}

		}

		// Any final header other than SUCCESS ends in false; responseData keeps either the raw
		// reply or the 0xB4 value.
		return false;
	}

	/**
	 * 
	 * 交换Apdu
	 * 
	 * @param requestBytes
	 *            请求数据
	 * 
	 * @param uuid
	 *            日志及错误信息前缀
	 * 
	 * @param messageHandler
	 *            通信消息处理器
	 * 
	 * @param chanel
	 *            此次发送的数据通道标识
	 * 
	 * @return 返回响应数据
	 * 
	 * @throws BusinessException
	 *             框架内错误
	 */
	private final byte[] exchangeApdus(byte[] requestBytes, String uuid, IMessageHandler messageHandler, String chanel)
			throws BusinessException {

		// Runs the same relay loop as installScript, but takes a request that is already
		// serialized and does not judge the final status; the caller does.
		cancelled = false;

		// 脚本结果，在循环中保留上一次的值
		int scriptRet_code = 0;

		// 确定业务基础对象存在
		if (businessBasic == null) {
			if (this.logger != null) {
				this.logger.error(this.logTag, uuid + BCCUtil.unscrambleBccText("", 4, 82));
			}
			// Throws directly because no business base exists to report through.
			throw new BusinessException(uuid + CRCUtil.unscrambleCrcText(4, ""), ErrorMessage.BUSINESS_NOT_INITIALIZED);
		}

		// 确定Apdu框架已处理
		businessBasic.ensureSession(uuid, chanel);

		// Fetches the handler only after ensureSession has run for this uuid and channel.
		ApduHandler apduHandler = businessBasic.getApduHandler();
		if (apduHandler == null) {
			if (this.logger != null) {
				logger.warn(logTag, Util4Java.xorTransform("", 3, 87));
			}
			businessBasic.failWith(FM_Long.unscrambleLongText("", 1), ErrorMessage.APDU_HANDLER_MISSING, false);
		}

		// 确定当前没有正在传送Apdu
		if (apduHandler.isBusy()) {
			if (this.logger != null) {
				logger.warn(logTag, FM_Long.unscrambleLongText("", 5));
			}
			businessBasic.failWith(BCCUtil.unscrambleBccText("", 2, 109), ErrorMessage.APDU_HANDLER_BUSY, false);
		} else {
			// 重置Apdu处理器状态
			apduHandler.reset();
		}

		ApduReponseList responseApduList = null;

		// 获取消息内容
		byte[] responseBytes = businessBasic.transmitApdu(requestBytes, uuid, true, chanel);
		// Reports a null or empty first reply as NO_RESPONSE before its header is copied.
		if (responseBytes == null || responseBytes.length <= 0) {
			if (this.logger != null) {
				this.logger.error(this.logTag, FM_Int.unscrambleIntText(4, ""));
			}
			businessBasic.failWith(FM_Exception.FM_Exception(4, 113, ""), ErrorMessage.NO_RESPONSE, true);
		}

		// 初始化脚本处理器发过来的脚本标志
		boolean isHead = false;

		// 复制头部
		byte[] head = Arrays.copyOf(responseBytes, 2);

		// 定义要发给脚本服务器的消息结构
		IMessage sendMessage4Script = null;

		// 逻辑循环
		while (Arrays.equals(Constants.RespCodeonse4Platform.PROCESSING, head)) {
			// Checked once per round, before parsing; cancelled was cleared on entry to this
			// method.
			if (cancelled) {
				businessBasic.failWith(FM_Long.unscrambleLongText("", 2), ErrorMessage.CANCELED, true);
			}

			// 获取脚本处理器的请求
			ApduRequestList requestApduList = new ApduRequestList();
			ITag appHeadTag = null;
			ITag appHeadTag_v1 = null;

			ITag appCombeTag = null;
			try {
				// Parses the whole reply, status bytes included, like installScript.
				IMessage parseMessage = messageHandler.getMessage(responseBytes);

				appHeadTag_v1 = parseMessage.getTag(-96);
				appHeadTag = parseMessage.getTag(-95);
				appCombeTag = parseMessage.getTag(-90);

				// 取得脚本结果
				ITag t89 = parseMessage.getTag(-89);
				if (t89 != null) {
					byte scriptRet[] = t89.getBytesValue();
					// Decodes the first 0xA7 byte with FM_CN.bcdToInt, while installScript masks
					// the same byte, so one reply can give different codes in the two methods.
					scriptRet_code = FM_CN.bcdToInt(new byte[] { scriptRet[0] });
				}

				// 生成发往脚本服务器的消息
				sendMessage4Script = messageHandler.getMessage(9001);
				sendMessage4Script.addTag(appCombeTag);
				sendMessage4Script.addTag(t89);
			} catch (FMCommunicationMessageException e) {
				if (logger != null) {
					logger.error(FM_Exception.FM_Exception(2, 113, ""), uuid +
							Util4Java.xorTransform("", 2, 18) + Util4Java.stackTraceToString(e));
				}
				businessBasic.failWith(CRCUtil.unscrambleCrcText(5, ""), ErrorMessage.PLATFORM_MESSAGE_INVALID, true);
			}

			// 取得表头类型，0xA1 优先于 0xA0
			if (appHeadTag_v1 != null) {
				// Uses the same header choice as installScript: 0xA1 sets isHead, 0xA0 alone
				// clears it, and neither leaves it unchanged.
				isHead = false;
			}
			if (appHeadTag != null) {
				isHead = true;
			} else {
				appHeadTag = appHeadTag_v1;
			}

			try {
				// Fills the request list from the chosen header tag; both exception types map to
				// APDU_REQUEST_INVALID.
				requestApduList.parseTag(appHeadTag);
			} catch (FMCommunicationMessageException e1) {
				if (this.logger != null) {
					this.logger.error(this.logTag, FM_Long.unscrambleLongText("", 1) + Util4Java.stackTraceToString(e1));
				}
				this.businessBasic.failWith(FM_Long.unscrambleLongText("", 3), ErrorMessage.APDU_REQUEST_INVALID, true);

			} catch (FMScriptHandleException e) {
				if (this.logger != null) {
					this.logger.error(this.logTag, BCCUtil.unscrambleBccText("", 2, 50) + Util4Java.stackTraceToString(e));
				}
				this.businessBasic.failWith(FM_Bytes.unscrambleBytesText("", 3, 126), ErrorMessage.APDU_REQUEST_INVALID, true);
			}

			try {
				// 获取脚本结果
				responseApduList = businessBasic.getScriptHandler().processRequests(requestApduList);
			} catch (FMScriptHandleException e) {
				if (logger != null) {
					logger.error(this.logTag, FM_Utils.unscrambleUtilsText(5, 93, "") + Util4Java.stackTraceToString(e));
				}

				// 判断异常类型
				if (ScriptHandleExceptionType.CANCELED == e.getType()) {
					businessBasic.failWith(BCCUtil.unscrambleBccText("", 6, 78), ErrorMessage.CANCELED, true);
				} else {
					businessBasic.failWith(FM_Int.unscrambleIntText(4, ""), ErrorMessage.SCRIPT_EXECUTION_FAILED, true);
				}
			}

			// 判断脚本返回值
			if (responseApduList == null || responseApduList.size() <= 0) {
				if (logger != null) {
					logger.error(this.logTag, FM_Long.unscrambleLongText("", 5));
				}
				this.businessBasic.failWith(FM_Int.unscrambleIntText(1, ""), ErrorMessage.SCRIPT_EXECUTION_FAILED, true);
			}

			// 处理发卡方执行标志
			if (this.issueStage == 0) {
				EnumIssueProcess emIssueProcess = EnumIssueProcess.fromId(scriptRet_code);

				if ((issuerProcessHandler != null) && (emIssueProcess != null)) {
					if (logger != null) {
						new StringBuilder(BCCUtil.unscrambleBccText("", 1, 105)).append(scriptRet_code);
					}
				}
			}

			// 再次使用消息框架处理函数生成发往发卡方的消息
			byte data2Ins[] = null;
			try {
				// An 0xA1 request receives only the first response tag; an 0xA0 request receives
				// the whole list as one tag.
				if (!isHead) {
					sendMessage4Script.addTag(responseApduList.toTag());
				} else {
					sendMessage4Script.addTag(responseApduList.getFirstTag());
				}
				data2Ins = sendMessage4Script.toBytes();
			} catch (FMCommunicationMessageException e) {
				if (logger != null) {
					logger.error(this.logTag, FM_Shorts.unscrambleShortsText(6, 59, ""));
				}
				this.businessBasic.failWith(FM_CN.unscrambleCnText("", 2), ErrorMessage.MESSAGE_PROCESS_ERROR, true);
			}

			// 显示返回的脚本数据
			if (logger != null) {
				new StringBuilder(FM_Utils.unscrambleUtilsText(4, 42, "")).append(FM_Bytes.toHex(data2Ins));
			}

			// 发送到平台
			if (logger != null) {
				Util4Java.xorTransform("", 2, 14);
			}
			// The reply to this 9001 message drives the next round.
			responseBytes = businessBasic.transmitApdu(data2Ins, uuid, true, chanel);

			head = Arrays.copyOf(responseBytes, 2);
		}

		// Resets the APDU state once after the loop, whatever the final status is.
		businessBasic.resetApdu(true);

		// Returns the final reply unchanged, status bytes included, for installCardApp or
		// verifyInstallResult to judge.
		return responseBytes;
	}

	/**
	 * 卡片应用安装
	 * 
	 * @param appId
	 *            ID
	 * 
	 * @param appType
	 *            类型
	 * 
	 * @param data
	 *            数据
	 * 
	 * @param appProviderId
	 *            应用提供者标识
	 * 
	 * @return 返回卡片应用信息
	 * 
	 * @throws BusinessException
	 *             框架内错误
	 */
	@Override

	public final CardAppInfo installCardApp(byte[] appId, EnumCardAppType appType, byte[] data, String appProviderId)
			throws BusinessException {
		// Serves as the prefix of log and error texts and as the uuid passed to exchangeApdus.
		String logPrefix = FM_Shorts.unscrambleShortsText(6, 124, "");

		// 建立日志实例
		if (logger == null) {
			// Fetches the logger lazily in case the constructor got none.
			logger = LogFactory.getInstance().getLog();
		}
		if (logger != null) {
			CRCUtil.unscrambleCrcText(3, "");
		}

		// 生成返回值
		CardAppInfo cardAppInfo = new CardAppInfo();

		// 获取通信消息处理器
		if (businessBasic == null) {
			if (logger != null) {
				logger.error(logTag, logPrefix + Util4Java.xorTransform("", 3, 8));
			}
			// Throws directly; the empty CardAppInfo created above is returned only on the success
			// paths below.
			throw new BusinessException(logPrefix + CRCUtil.unscrambleCrcText(6, ""), ErrorMessage.BUSINESS_NOT_INITIALIZED);
		}
		IMessageHandler messageHandler = businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (logger != null) {
				logger.error(logTag, logPrefix + FM_Bytes.unscrambleBytesText("", 2, 105));
			}
			throw new BusinessException(logPrefix + FM_Long.unscrambleLongText("", 5), ErrorMessage.MESSAGE_HANDLER_MISSING);
		}

		// 生成指令
		byte[] requestBytes = null;
		// Builds message 8842. Tags 0x47, 0x0E, 0x68 and 0xB1 are added only for non-null,
		// non-empty input, and the operation tag 0xBB is always added.
		IMessage sendMessage = messageHandler.getMessage(8842);
		try {
			// 0x47：应用标识
			if (appId != null && appId.length > 0) {
				ITag tagAid = messageHandler.getTag((byte) 0x47);
				tagAid.setBytesValue(appId);
				sendMessage.addTag(tagAid);
			}

			// 0x0E：应用类型
			if (appType != null) {
				ITag tagAppClass = messageHandler.getTag((byte) 0x0E);
				// Sends the enum's numeric id, not its name.
				tagAppClass.setIntValue(appType.getId());
				sendMessage.addTag(tagAppClass);
			}

			// 0x68：应用提供者标识
			if (appProviderId != null && appProviderId.length() > 0) {
				ITag tagVerNumber = messageHandler.getTag((byte) 0x68);
				tagVerNumber.setStringValue(appProviderId);
				sendMessage.addTag(tagVerNumber);
			}

			// 0xB1：数据
			if (data != null && data.length > 0) {
				ITag tagBf = messageHandler.getTag((byte) 0xB1);
				tagBf.setBytesValue(data);
				sendMessage.addTag(tagBf);
			}

			// 0xBB：操作类型
			ITag tagBB = messageHandler.getTag((byte) 0xBB);
			// Marks the request as an install operation using the INSTALL id.
			tagBB.setIntValue(EnumAppManageOperateType.INSTALL.getId());
			sendMessage.addTag(tagBB);

			requestBytes = sendMessage.toBytes();
		} catch (FMCommunicationMessageException e2) {
			if (logger != null) {
				logger.error(logTag, logPrefix + FM_CN.unscrambleCnText("", 1) + Util4Java.stackTraceToString(e2));
			}
			businessBasic.failWith(logPrefix + FM_Bytes.unscrambleBytesText("", 3, 46), ErrorMessage.MESSAGE_PROCESS_ERROR, false);
		}

		// 获取发送/接收通道标识
		String chanel = businessBasic.getConfigString(8842);
		// The channel is read after the request is built, under the same id 8842.
		if (chanel == null) {
			if (logger != null) {
				logger.error(logTag, FM_Bytes.unscrambleBytesText("", 5, 64));
			}
			throw new BusinessException(BCCUtil.unscrambleBccText("", 1, 100), ErrorMessage.CHANNEL_MISSING);
		}

		// 交换Apdu
		byte[] responseBytes = exchangeApdus(requestBytes, logPrefix, messageHandler, chanel);

		// A reply accepted by FM_Bytes.hasTrailerMarker counts as success. If it is exactly two
		// bytes, there is no body and the empty CardAppInfo is returned.
		if (FM_Bytes.hasTrailerMarker(responseBytes)) {
			if (responseBytes.length == 2) {
				if (logger != null) {
					logger.error(logTag, FM_Long.unscrambleLongText("", 5));
				}
				return cardAppInfo;
			} else {
				try {
					// Parses the whole reply here, while the failure branch below first skips two
					// status bytes.
					IMessage msg = messageHandler.getMessage(responseBytes);

					// 0xB4
					ITag berTag = msg.getTag(-76);

					if ((berTag != null) && (berTag.getBytesValue() != null) && (berTag.getBytesValue().length > 0)) {
						// Reads the 0xB4 value as a TLV list and matches each entry on its first
						// tag byte. A later entry with the same tag overwrites an earlier one.
						List<TagEntry> tagEntries = TLVParse.getInstance().parse(berTag.getBytesValue());
						if (tagEntries.size() > 0) {
							for (TagEntry tagEntry : tagEntries) {
								if (tagEntry != null) {
									// 0x0F
									if (15 == tagEntry.getTag()[0]) {
										cardAppInfo.setAppAid(FM_Bytes.toHex(tagEntry.getValue()));
									}

									// 0x28
									if (40 == tagEntry.getTag()[0]) {
										// Converts the status bytes to an int with
										// FM_Bytes.bytesToInt; the AID and version are stored as
										// hex text.
										cardAppInfo.setStatus(FM_Bytes.bytesToInt(tagEntry.getValue()));
									}

									// 0x5F
									if (95 == tagEntry.getTag()[0]) {
										cardAppInfo.setVersion(FM_Bytes.toHex(tagEntry.getValue()));
									}
								}
							}
						}
					}
					// Returns even when tag 0xB4 is missing or empty, leaving the matching fields
					// unset.
					return cardAppInfo;
				} catch (FMCommunicationMessageException e) {
					if (logger != null) {
						logger.error(logTag, logPrefix + FM_Int.unscrambleIntText(2, "") + Util4Java.stackTraceToString(e));
					}
					businessBasic.failWith(logPrefix + BCCUtil.unscrambleBccText("", 2, 105), ErrorMessage.MESSAGE_PROCESS_ERROR, false);
				}
			}
		} else {
			// Without the trailer marker, a reply of two bytes or fewer is a bare status code
			// mapped through ErrorMessage.fromCode.
			if (responseBytes.length <= 2) {
				if (logger != null) {
					logger.error(logTag, logPrefix + FM_Utils.unscrambleUtilsText(6, 52, "") + FM_Bytes.toHex(responseBytes));
				}
				businessBasic.failWith(logPrefix + FM_CN.unscrambleCnText("", 1), ErrorMessage.fromCode(FM_Bytes.toHex(responseBytes)),
						false);
			} else {
				try {
					// Skips the two status bytes and parses the rest with message id 8812, not
					// 8842, then logs the 0xB4 text.
					IMessage msg = messageHandler.getMessage(8812,
							Arrays.copyOfRange(responseBytes, 2, responseBytes.length));
					ITag t = msg.getTag(-76);
					if (t != null) {
						logger.error(logTag, logPrefix + FM_Bytes.unscrambleBytesText("", 3, 99) + t.getStringValue());
					}
				} catch (FMCommunicationMessageException e) {
					if (logger != null) {
						logger.error(logTag, logPrefix + FM_Shorts.unscrambleShortsText(3, 120, "") + Util4Java.stackTraceToString(e));
					}
					businessBasic.failWith(logPrefix + FM_Utils.unscrambleUtilsText(5, 48, ""), ErrorMessage.MESSAGE_PROCESS_ERROR, false);
				}
			}
		}

		if (logger != null) {
			BCCUtil.unscrambleBccText("", 5, 119);
		}
		// Replies without the trailer marker reach here with no field of cardAppInfo set.
		return cardAppInfo;
	}

	/**
	 * 验证安装结果
	 * 
	 * @param appId
	 *            应用ID
	 * 
	 * @param parameter
	 *            参数
	 * 
	 * @param appProviderId
	 *            应用提供者ID
	 * 
	 * @return 结果
	 * 
	 * @throws BusinessException
	 *             框架内错误
	 */
	@Override

	public final boolean verifyInstallResult(String appId, byte[] parameter, String appProviderId)
			throws BusinessException {
		// Serves as the prefix of log and error texts and as the uuid passed to exchangeApdus.
		String logPrefix = BCCUtil.unscrambleBccText("", 5, 40);

		// 获取通信消息处理器
		if (businessBasic == null) {
			if (logger != null) {
				logger.error(logTag, logPrefix + FM_Int.unscrambleIntText(3, ""));
			}
			throw new BusinessException(logPrefix + FM_Shorts.unscrambleShortsText(3, 44, ""), ErrorMessage.BUSINESS_NOT_INITIALIZED);
		}
		IMessageHandler messageHandler = businessBasic.getMessageHandler();
		if (messageHandler == null) {
			if (logger != null) {
				logger.error(logTag, logPrefix + BCCUtil.unscrambleBccText("", 3, 114));
			}
			throw new BusinessException(logPrefix + FM_CN.unscrambleCnText("", 1), ErrorMessage.MESSAGE_HANDLER_MISSING);
		}

		// 从配置获取标识
		Configration config = businessBasic.getConfig();
		String machCode = null;
		// A null config or a null prefix both leave machCode null and end in CONFIG_MISSING.
		if (config != null) {
			machCode = config.getPrefix();
		} else if (logger != null) {
			logger.error(logTag, logPrefix + FM_Int.unscrambleIntText(5, ""));
		}
		if (machCode == null) {
			if (logger != null) {
				logger.error(logTag, logPrefix + FM_Int.unscrambleIntText(2, ""));
			}
			throw new BusinessException(logPrefix + CRCUtil.unscrambleCrcText(5, ""), ErrorMessage.CONFIG_MISSING);
		}

		// 生成发送给Apdu框架的消息
		byte[] requestBytes = null;
		// Builds message 8852. Tag 0x89 is always added, 0x4F is added for any non-null appId even
		// if it is empty, and 0x68 and 0xB1 require non-empty values.
		IMessage sendMessage = messageHandler.getMessage(8852);
		try {
			// 0x89：配置中的标识
			ITag tag89 = messageHandler.getTag((byte) 0x89);
			tag89.setStringValue(machCode);
			sendMessage.addTag(tag89);

			// 0x4F：应用ID
			if (appId != null) {
				ITag tag4F = messageHandler.getTag((byte) 0x4F);
				tag4F.setStringValue(appId);
				sendMessage.addTag(tag4F);
			}

			// 0x68：应用提供者ID
			if (appProviderId != null && appProviderId.length() > 0) {
				ITag tag68 = messageHandler.getTag((byte) 0x68);
				tag68.setStringValue(appProviderId);
				sendMessage.addTag(tag68);
			}

			// 0xB1：参数
			if (parameter != null && parameter.length > 0) {
				ITag t = messageHandler.getTag((byte) 0xB1);
				t.setBytesValue(parameter);
				sendMessage.addTag(t);
			}

			requestBytes = sendMessage.toBytes();
		} catch (FMCommunicationMessageException e) {
			if (logger != null) {
				logger.error(logTag, logPrefix + FM_Utils.unscrambleUtilsText(5, 42, "") + Util4Java.stackTraceToString(e));
			}
			businessBasic.failWith(logPrefix + FM_Utils.unscrambleUtilsText(5, 54, ""), ErrorMessage.MESSAGE_PROCESS_ERROR, false);
		}

		// 获取发送数据通道
		String chanel = businessBasic.getConfigString(8852);
		// Reads the channel under the same id 8852 as the message.
		if (chanel == null) {
			if (logger != null) {
				logger.error(logTag, logPrefix + BCCUtil.unscrambleBccText("", 5, 58));
			}
			throw new BusinessException(logPrefix + FM_CN.unscrambleCnText("", 5), ErrorMessage.CHANNEL_MISSING);
		}

		// 交换消息
		byte[] responseBytes = exchangeApdus(requestBytes, logPrefix, messageHandler, chanel);

		// Only a reply with the trailer marker sets this to true; its body is not parsed.
		boolean isOk = false;

		if (FM_Bytes.hasTrailerMarker(responseBytes)) {
			isOk = true;
			if (logger != null) {
				FM_Long.unscrambleLongText("", 5);
			}
		} else {
			// A short reply without the marker is a bare status code mapped through
			// ErrorMessage.fromCode.
			if (responseBytes.length <= 2) {
				if (logger != null) {
					logger.error(logTag, logPrefix + FM_Bytes.unscrambleBytesText("", 2, 42) + FM_Bytes.toHex(responseBytes));
				}
				businessBasic.failWith(logPrefix + FM_Int.unscrambleIntText(4, ""), ErrorMessage.fromCode(FM_Bytes.toHex(responseBytes)),
						false);
			} else {
				try {
					// Skips the two status bytes and parses the rest as an 8812 message to log the
					// 0xB4 text.
					IMessage msg = messageHandler.getMessage(8812,
							Arrays.copyOfRange(responseBytes, 2, responseBytes.length));
					ITag t = msg.getTag(-76);
					if (t != null) {
						logger.error(logTag, logPrefix + FM_Shorts.unscrambleShortsText(6, 68, "") + t.getStringValue());
					}
				} catch (FMCommunicationMessageException e) {
					if (logger != null) {
						logger.error(logTag, logPrefix + BCCUtil.unscrambleBccText("", 2, 6) + Util4Java.stackTraceToString(e));
					}
					businessBasic.failWith(logPrefix + FM_Int.unscrambleIntText(6, ""), ErrorMessage.MESSAGE_PROCESS_ERROR, false);
				}
			}
		}

		// False for every reply without the trailer marker.
		return isOk;
	}

	// ---------------------------------------------------

	/**
	 * 执行脚本安装
	 */
	@Override

	public final boolean verifyCardApp(byte[] script, byte[] data) throws BusinessException {
		// 建立日志实例
		if (logger == null) {
			// Fetches the logger lazily in case the constructor got none.
			logger = LogFactory.getInstance().getLog();
		}

		// 日志及错误信息前缀
		String uuid = CRCUtil.unscrambleCrcText(5, "");

		// 设置发卡方执行标志
		this.issueStage = 0;

		// issueStage is set to 0 just before this call, so the issueStage == 0 branch runs in
		// every loop round. Returns installScript's result and leaves responseData holding the
		// final reply or its 0xB4 value.
		return this.installScript(script, data, uuid);
	}
}
