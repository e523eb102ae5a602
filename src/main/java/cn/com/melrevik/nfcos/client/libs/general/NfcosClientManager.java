package cn.com.melrevik.nfcos.client.libs.general;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppInfo;
import cn.com.melrevik.tsm.business.bean.LoginInfo;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderType;
import cn.com.melrevik.tsm.business.exception.BusinessException;

import java.util.List;

/**
 * 面向外部设备的接口。
 * 
 * 调用前，需要先实现外部APDU接口ApduExternalHandler的实现类，
 * 并使用setApduHandler(ApduExternalHandler handler)设置APDU接口的实现类。
 * 若不调用该接口的实现类，可能部分功能无法正常使用。
 */
public interface NfcosClientManager {

	/**
	 * 用来获取该APP所使用的秘钥等信息
	 * 
	 * @param code
	 *            授权码
	 * @param cardAppId
	 *            所属集团编号
	 * @return 用户登录信息对象
	 * @throws BusinessException
	 */
	public LoginInfo login(String code, String cardAppId) throws BusinessException;

	/**
	 * 获取交易订单
	 * 
	 * @param cardAppType
	 *            应用类型
	 * @param modelType
	 *            模式
	 * @param customCardAppType
	 *            自定义应用类型。
	 * @param data
	 *            数据
	 * @return 交易订单
	 * @throws BusinessException
	 */
	public MainOrder createMainOrder(EnumCardAppType cardAppType, int modelType, byte[] customCardAppType, byte[] data)
			throws BusinessException;

	/**
	 * 获取交易订单
	 * 
	 * @param cardAppType
	 *            应用类型
	 * @param customCardAppType
	 *            自定义应用类型。
	 * @param ic
	 *            卡号
	 * @param data
	 *            数据
	 * @return MainOrder 交易订单
	 * @throws BusinessException
	 */
	public MainOrder createMainOrderWithData(EnumCardAppType cardAppType, byte[] customCardAppType,
			String ic, byte[] data) throws BusinessException;

	/**
	 * 获取订单信息。
	 * 
	 * @param orderNumber
	 *            订单号。
	 * @return 交易订单对象。
	 * @throws BusinessException
	 */
	public BusinessOrder getOrder(byte[] orderNumber) throws BusinessException;

	/**
	 * 获取订单列表
	 * 
	 * @param batCnt
	 *            返回记录条数
	 * @param cardAppType
	 *            应用类型
	 * @param businessOrderType
	 *            订单类型
	 * @param status
	 *            订单状态
	 * @return 业务订单列表
	 * @throws BusinessException
	 */
	public List queryBusinessOrders(int batCnt, EnumCardAppType cardAppType,
			EnumBusinessOrderType businessOrderType, List status) throws BusinessException;

		
	/**
	 * 统计某种类型的卡应用个数。
	 * 
	 * @param cardAppType
	 *            应用类型。
	 * @return 应用个数。
	 * @throws BusinessException
	 */
	public Integer queryCardCount(EnumCardAppType cardAppType) throws BusinessException;

	/**
	 * 选择并安装卡片应用。
	 * 
	 * @param customCardAppType
	 *            自定义应用类型。
	 * @param cardAppType
	 *            应用类型。
	 * @param cardSystemSN
	 *            卡片序号,MF
	 * @param cardAppId
	 *            管理平台分配的平台唯一ID。
	 * @return 卡应用安装信息。
	 * @throws BusinessException
	 */
	public CardAppInfo selectCardApp(byte[] customCardAppType, EnumCardAppType cardAppType,
			byte[] cardSystemSN, String cardAppId) throws BusinessException;

	/**
	 * 加载卡片应用的安装信息。
	 * 
	 * @param cardAppType
	 *            应用类型。
	 * @return 安装信息。
	 * @throws BusinessException
	 */
	public CardAppInfo loadCardApp(EnumCardAppType cardAppType) throws BusinessException;

	/**
	 * 罗列某一类型下已安装的卡片应用。
	 * 
	 * @param cardAppType
	 *            应用类型。
	 * @return 已安装的卡应用列表。类型为CardAppInfo。
	 * @throws BusinessException
	 */
	public List listCardApps(EnumCardAppType cardAppType) throws BusinessException;

	/**
	 * 罗列某一类型下所有的卡片应用信息。
	 * 
	 * @param cardAppType
	 *            应用类型。
	 * @return 卡应用信息列表。类型为CardAppInfo。
	 * @throws BusinessException
	 */
	public List listCardInfos(EnumCardAppType cardAppType) throws BusinessException;

		
	/**
	 * 获取某个指定的Tag值.
	 * 
	 * @param tag
	 *            需要获取值的Tag
	 * @return Tag值
	 * @throws BusinessException
	 */
	public String readStringValue(byte[] tag) throws BusinessException;

		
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
	public boolean checkIntegrity(byte[] data, byte[] verify) throws BusinessException;

	/**
	 * 查询数量。
	 * 
	 * @return 数量。
	 * @throws BusinessException
	 */
	public int queryCount() throws BusinessException;

	/**
	 * 取消订单
	 * 
	 * @param orderNo
	 *            订单号
	 * @return 处理结果
	 * @throws BusinessException
	 */
	public int cancelOrder(byte[] orderNo) throws BusinessException;

	/**
	 * 注册用户。
	 * 
	 * @param account
	 * @param password
	 * @return 处理结果
	 * @throws BusinessException
	 */
	public int registerUser(String account, String password) throws BusinessException;

	/**
	 * 进行凭据校验
	 * 
	 * @param input
	 * @param inputType
	 * @param sign
	 * @return true 校验成功，false 校验失败
	 * @throws BusinessException
	 */
	public boolean verifyCredential(byte[] input, String inputType, String sign)
			throws BusinessException;

	/**
	 * 进行签名的验证。
	 * 
	 * @param enCodData
	 *            密文。
	 * @param signature
	 *            签名。
	 * @return true：校验成功；false：失败。
	 * @throws BusinessException
	 */
	public boolean verifySignature(byte[] enCodData, byte[] signature) throws BusinessException;

	/**
	 * 设置用于进行APDU通信的类对象。
	 * 
	 * @param handler
	 *            用于进行APDU通信的类对象。
	 */
	public void setApduHandler(ApduExternalHandler handler);

	/**
	 * 处理订单。
	 * 
	 * @param orderStatus
	 *            订单类型。
	 * @param resultCode
	 *            订单结果代码。
	 * @param orderNo
	 *            订单号。
	 * @return
	 * @throws BusinessException
	 */
	public int processOrder(EnumOrderType orderStatus, byte[] resultCode, byte[] orderNo)
			throws BusinessException;

}
