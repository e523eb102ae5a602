/*
 * Implements the NFC OS client API by forwarding each call to a BusinessManager, which the
 * constructor sets up with a DBHelper, three bytes of init data and an enabled shared log.
 * Card-app queries first pass an AID to the external APDU handler's prepareCommand, so
 * setApduHandler must run before queryCardCount, loadCardApp or listCardApps. Order creation
 * builds a header of TLV elements with TagUitl. Each wrapper catches IgnoredException and returns
 * its starting value: null, 0 or false.
 */
package cn.com.melrevik.nfcos.client.libs.general.impl;

import cn.com.melrevik.communication.message.tagvalue.IgnoredException;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.nfcos.client.libs.general.db.DBHelper;
import cn.com.melrevik.nfcos.client.libs.general.log.FMLog4Android;
import cn.com.melrevik.nfcos.client.libs.general.util.TagUitl;
import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;
import cn.com.melrevik.tsm.business.BusinessManager;
import cn.com.melrevik.tsm.business.BusinessManagerFactory;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppInfo;
import cn.com.melrevik.tsm.business.bean.LoginInfo;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.bean.UserInfo;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumOrderType;
import cn.com.melrevik.tsm.business.enums.EnumTerminalOpType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.util.List;

/**
 * NFC OS客户端API接口管理器的实现。
 * 
 */
public class NfcosClientManagerImpl implements NfcosClientManager {

	/**
	 * 用于进行APDU通信的类对象。
	 */
	private ApduExternalHandler apduHandler = null;

	/**
	 * 业务管理器对象。
	 */
	private BusinessManager businessManager = null;

	/**
	 * Created and enabled in the constructor, then registered with LogFactory as the shared log.
	 */
	private FMLog logger = null;
	private static final String className = NfcosClientManager.class.getName();

	/**
	 * 默认的卡应用AID。
	 */
	private static final byte[] defaultBytes = new byte[] { (byte) 0xA0, 0x00,
			0x00, 0x00, 0x03, (byte) 0x86, (byte) 0x98, 0x07, 0x01 };

	/**
	 * 空字节数组
	 */
	private static final byte[] emptyBytes = new byte[] {};

	/**
	 * SELECT命令头
	 */
	private static final byte[] paddingBytes = new byte[] { 0x00, (byte) 0xA4,
			0x04, 0x00, 0x09 };

	/**
	 * 16个'*'字节
	 */
	private static final byte[] maskBytes = new byte[] { 0x2A, 0x2A, 0x2A,
			0x2A, 0x2A, 0x2A, 0x2A, 0x2A, 0x2A, 0x2A, 0x2A, 0x2A, 0x2A, 0x2A,
			0x2A, 0x2A };

	private static final byte[] noBytes = new byte[] {};

	/**
	 * 默认的样例数据。
	 */
	private static final byte[] sampleBytes = new byte[] { 0x01, 0x02, 0x03,
			0x04 };

	/**
	 * 获取某个指定的Tag值.
	 * 
	 * @param tag
	 *            需要获取值的Tag
	 * @return Tag值
	 * @throws BusinessException
	 */
	@Override
	public final String readStringValue(byte[] tag) throws BusinessException {
		String value = null;

		try {
			// The tag bytes are passed to the trade component's getOrderNo, and its result is
			// returned as the tag value.
			value = businessManager.getCardAppTrade().getOrderNo(tag);

		} catch (IgnoredException ex) {

		}

		return value;
	}

	private List queryOrdersInternal(int batCnt, EnumCardAppType cardAppType,
			EnumBusinessOrderType busnessOrderType, List list) throws BusinessException {
		List ret = null;

		try {
			ret = businessManager.getCardAppTrade().queryBusinessOrders(batCnt, cardAppType,
					busnessOrderType, list);
		} catch (IgnoredException ex) {

		}

		return ret;
	}

	/**
	 * The init data is three bytes: 0x02, 0x01 and then the GENERAL terminal operation id cast to
	 * a byte.
	 */
	public NfcosClientManagerImpl() {
		businessManager = BusinessManagerFactory.getBusinessManager();
		businessManager.setLocalDataHandler(new DBHelper());
		businessManager.setInitData(new byte[] { 0x02, 0x01,
				(byte) EnumTerminalOpType.GENERAL.getId() });

		logger = new FMLog4Android();
		logger.enable();

		// Registering the logger with the factory makes it available to code that logs through
		// LogFactory.
		LogFactory.getInstance().setLog(logger);

	}

	/**
	 * 校验卡片安全完整性。
	 * 
	 * @param data
	 *            密文数据。
	 * @param verify
	 *            校验码。
	 * @return true：验证通过；false：验证失败。
	 * @throws BusinessException
	 */
	@Override
	public final boolean checkIntegrity(byte[] data, byte[] verify)
			throws BusinessException {
		boolean valid = false;

		try {
			valid = businessManager.getCardAppInstall().verifyCardApp(data, verify);

		} catch (IgnoredException ex) {

		}

		return valid;
	}

	/**
	 * 取消订单。
	 * 
	 * @param orderNo
	 *            订单号。
	 * @return 处理结果。
	 * @throws BusinessException
	 */
	@Override
	public final int cancelOrder(byte[] orderNo) throws BusinessException {
		int ret = 0;

		try {
			// The result is whatever getTradeStatus returns for the given order number, or 0 if
			// IgnoredException is thrown.
			ret = businessManager.getCardAppTrade().getTradeStatus(orderNo);

		} catch (IgnoredException ex) {

		}

		return ret;
	}

	/**
	 * 查询订单信息。
	 * 
	 * @param batCnt
	 *            订单数。
	 * @param cardAppType
	 *            应用类型。
	 * @param orderType
	 *            订单类型。
	 * @param status
	 *            订单状态列表。
	 * @return 订单列表。
	 * @throws BusinessException
	 */
	@Override
	public final List queryBusinessOrders(int batCnt,
			EnumCardAppType cardAppType, EnumBusinessOrderType orderType,
			List status) throws BusinessException {
		List orders = null;

		try {
			// Delegates to queryOrdersInternal, which already catches IgnoredException, so the
			// result is the trade component's list or null.
			orders = queryOrdersInternal(batCnt, cardAppType, orderType, status);
		} catch (IgnoredException ex) {
		}

		return orders;
	}

	// 根据应用类型返回对应的AID字节
	private static byte[] getCardAppBytes(EnumCardAppType eType) {
		byte[] ret = null;
		try {
			// NO_AID maps to a zero-length AID. Any other type, including null, maps to the
			// nine-byte default AID.
			if (eType == EnumCardAppType.NO_AID) {
				// Copies are returned so that prepareCommand cannot change the shared static
				// arrays.
				ret = emptyBytes.clone();
			} else {
				ret = defaultBytes.clone();
			}
		} catch (IgnoredException ex) {

		}

		return ret;
	}

	/**
	 * 根据应用类型，统计对应的卡片应用数量。
	 * 
	 * @param eType
	 *            应用类型。
	 * @return 对应类型的卡片应用数量。
	 * @throws BusinessException
	 */
	@Override
	public final Integer queryCardCount(EnumCardAppType eType)
			throws BusinessException {
		Integer count = null;

		try {
			byte[] appBytes = getCardAppBytes(eType);

			// apduHandler is null until setApduHandler runs, and it is dereferenced here.
			apduHandler.prepareCommand(appBytes);

			count = businessManager.getCardAppTrade().getCardAppCount(eType);

		} catch (IgnoredException ex) {

		}

		return count;
	}

	/**
	 * 用来获取该APP所使用的秘钥等信息
	 * 
	 * @param cardAppId
	 *            授权码
	 * @param merchantCode
	 *            所属集团编号
	 * @return LoginInfo 用户登录信息对象
	 * @throws BusinessException
	 */
	@Override
	public final LoginInfo login(String cardAppId, String merchantCode)
			throws BusinessException {
		LoginInfo login = null;

		try {
			// The two strings are passed on in the same order they were received.
			login = businessManager.getCardAppTrade().login(cardAppId, merchantCode);
		} catch (IgnoredException ex) {

		}

		return login;
	}

	/**
	 * 处理订单。
	 * 
	 * @param orderStatus
	 *            订单类型。
	 * @param resultStatus
	 *            处理的结果代码。
	 * @param orderNo
	 *            订单号。
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public final int processOrder(EnumOrderType orderStatus,
			byte[] resultStatus, byte[] orderNo) throws BusinessException {
		int ret = 0;

		try {
			// The trade component takes the order number first and the order type second, and the
			// status is always set to PROCESSED.
			ret = businessManager.getCardAppTrade().updateOrderStatus(orderNo, orderStatus,
					resultStatus, EnumOrderStatus.PROCESSED);

		} catch (IgnoredException ex) {

		}

		return ret;
	}

	/**
	 * 根据应用类型，加载对应的卡片应用。
	 * 
	 * @param eType
	 *            应用类型。
	 * @return 装载的结果，不为null表示加载成功。
	 * @throws BusinessException
	 */
	@Override
	public final CardAppInfo loadCardApp(EnumCardAppType eType)
			throws BusinessException {
		CardAppInfo info = null;

		try {

			byte[] appBytes = getCardAppBytes(eType);

			// The AID is prepared on the APDU handler before the install info is read, just as in
			// queryCardCount.
			apduHandler.prepareCommand(appBytes);

			info = businessManager.getCardAppTrade().getCardAppInfo(eType);

		} catch (IgnoredException ex) {

		}

		return info;
	}

	/**
	 * 创建交易订单。
	 * 
	 * @param cardAppType
	 *            应用类型。
	 * @param dataType
	 *            数据类型。
	 * @param customCardAppType
	 *            客户自定义的应用类型。
	 * @param data
	 *            订单数据。
	 * @return 订单。
	 * @throws BusinessException
	 */
	@Override
	public final MainOrder createMainOrder(EnumCardAppType cardAppType,
			int dataType, byte[] customCardAppType, byte[] data)
			throws BusinessException {
		MainOrder order = null;

		try {

			// The header is the tag 0x02 element holding dataType as a 4-byte value, followed by
			// the tag 0x03 element holding customCardAppType. For example, dataType 1 becomes the
			// four-byte value given by FM_Bytes.intToBytes(1, 4).
			byte[] headBytes = FM_Bytes.concat(TagUitl.toTlv((byte) 0x02,
					FM_Bytes.intToBytes(dataType, 4)), TagUitl.toTlv((byte) 0x03, customCardAppType));

			// 描述信息构建后未被使用
			new StringBuilder(FM_Exception.FM_Exception(2, 22, ""))
					.append(FM_Bytes.toHex(headBytes));

			// The header is passed separately from the caller's order data, and the trade
			// component decides how the two are combined.
			order = businessManager.getCardAppTrade().createMainOrder(
					data, cardAppType, headBytes);

		} catch (IgnoredException ex) {

		}

		return order;
	}

	/**
	 * 创建交易订单，订单数据中包含自定义应用类型和卡号。
	 * 
	 * @param cardAppType
	 *            应用类型。
	 * @param customCardAppType
	 *            客户自定义的应用类型。
	 * @param ic
	 *            存入的卡号。
	 * @param data
	 *            订单数据。
	 * @return 订单。
	 * @throws BusinessException
	 */
	@Override
	public final MainOrder createMainOrderWithData(EnumCardAppType cardAppType,
			byte[] customCardAppType, String ic, byte[] data)
			throws BusinessException {
		MainOrder order = null;

		try {

			// String.getBytes uses the platform default charset, and a null ic throws before any
			// header is built.
			byte[] cardNo = ic.getBytes();

			// Unlike createMainOrder, the tag 0x02 value is fixed at zero here rather than taken
			// from a parameter.
			byte[] app = TagUitl.toTlv((byte) 0x02,
					FM_Bytes.intToBytes(0, 4));

			byte[] im = TagUitl.toTlv((byte) 0x01,
					FM_Bytes.intToBytes(0, 4));

			byte[] saving = TagUitl.toTlv((byte) 0x03, customCardAppType);

			byte[] card = TagUitl.toTlv((byte) 0x05, cardNo);

			// Elements are placed in the order 0x02, 0x01, 0x03, 0x05, so the card number comes
			// last.
			byte[] headBytes = FM_Bytes.concat(app, im, saving, card);

			StringBuilder info = new StringBuilder(
					FM_CN.unscrambleCnText("", 5));

			info.append(FM_Bytes.toHex(headBytes));

			order = businessManager.getCardAppTrade().createMainOrder(
					data, cardAppType, headBytes);

		} catch (IgnoredException ex) {

		}

		return order;
	}

	/**
	 * 注册用户信息。
	 * 
	 * @param account
	 *            用户账号。
	 * @param name
	 *            用户名称。
	 * @return 处理结果。
	 * @throws BusinessException
	 */

	@Override
	public final int registerUser(String account, String name)
			throws BusinessException {
		int ret = 0;

		try {
			// The interface calls this second argument password, but here it is stored as the
			// user's name.
			UserInfo info = new UserInfo();
			info.setAccount(account);
			info.setName(name);

			info.markVerified();

			// Returns what getUserTradeCount reports for the verified UserInfo, or 0 if
			// IgnoredException is thrown.
			ret = businessManager.getCardAppTrade().getUserTradeCount(info);

		} catch (IgnoredException ex) {

		}

		return ret;
	}

	@Override
	public final boolean verifyCredential(byte[] input, String inputType,
			String sign) throws BusinessException {
		boolean success = false;

		try {
			// The install component takes the signature first, then the input and its type.
			success = businessManager.getCardAppInstall().verifyInstallResult(sign,
					input, inputType);

		} catch (IgnoredException ex) {

		}

		return success;
	}

	@Override
	public final boolean verifySignature(byte[] data, byte[] signature)
			throws BusinessException {
		boolean success = false;

		try {
			// The ciphertext and signature go to the trade component's checkTradeResult, and false
			// is returned if IgnoredException is thrown.
			success = businessManager.getCardAppTrade().checkTradeResult(data, signature);

		} catch (IgnoredException ex) {

		}

		return success;
	}

	/**
	 * 设置外部的APDU处理器。
	 * 
	 * @param external
	 *            外部的APDU处理器。
	 */
	@Override
	public final void setApduHandler(ApduExternalHandler external) {
		try {
			apduHandler = external;

			// The same handler is also given to the business manager, so both layers send APDUs
			// through one object.
			businessManager.setApduHandler(apduHandler);
		} catch (IgnoredException ex1) {
		}
	}

	/**
	 * 根据应用类型，选取某个应用实例，安装相应的卡片应用信息。
	 * 
	 * @param customCardAppType
	 *            自定义的应用类型。
	 * @param cardAppType
	 *            应用类型。
	 * @param cardSystemSN
	 *            卡系统序列号。
	 * @param customId
	 *            管理平台分配的唯一ID。
	 * @return 卡应用安装信息。
	 * @throws BusinessException
	 */
	@Override
	public final CardAppInfo selectCardApp(byte[] customCardAppType,
			EnumCardAppType cardAppType, byte[] cardSystemSN, String customId)
			throws BusinessException {
		CardAppInfo info = null;

		try {
			CRCUtil.unscrambleCrcText(4, "");

			// The four arguments are passed to installCardApp in the same order they were
			// received.
			info = businessManager.getCardAppInstall().installCardApp(customCardAppType,
					cardAppType, cardSystemSN, customId);

		} catch (IgnoredException ex) {

		}

		return info;
	}

	/**
	 * 查询数量。
	 * 
	 * @return 数量。
	 * @throws BusinessException
	 */
	@Override
	public final int queryCount() throws BusinessException {
		int count = 0;

		try {
			// The count comes from the trade component's getTradeCount and stays 0 if
			// IgnoredException is thrown.
			count = businessManager.getCardAppTrade().getTradeCount();

		} catch (IgnoredException ex) {

		}

		return count;
	}

	@Override
	public final List listCardApps(EnumCardAppType eType)
			throws BusinessException {
		List apps = null;

		try {
			byte[] appBytes = getCardAppBytes(eType);

			// The AID must be prepared on the APDU handler before the trade component lists the
			// apps.
			apduHandler.prepareCommand(appBytes);

			apps = businessManager.getCardAppTrade().getCardAppList(eType);

		} catch (IgnoredException ex) {

		}

		return apps;
	}

	@Override
	public final List listCardInfos(EnumCardAppType cardAppType)
			throws BusinessException {
		List info = null;

		try {
			// No AID is prepared here. The history comes straight from the trade component.
			info = businessManager.getCardAppTrade().getCardAppHistory(cardAppType);

		} catch (IgnoredException ex) {

		}

		return info;
	}

	/**
	 * 获取订单信息。
	 * 
	 * @param orderNo
	 *            订单号。
	 * @return 订单。
	 * @throws BusinessException
	 */
	@Override
	public final BusinessOrder getOrder(byte[] orderNo) throws BusinessException {
		BusinessOrder order = null;

		try {
			// The order is looked up by its number through the trade component, and null is
			// returned if it is not found or IgnoredException is thrown.
			order = businessManager.getCardAppTrade().getBusinessOrder(orderNo);

		} catch (IgnoredException ex) {

		}

		return order;
	}


}
