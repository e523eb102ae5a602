/*
 * Provides the shared groundwork for card operations: it lazily loads two encrypted resources
 * bundled with the class, parsing one as an XML configuration of links, keys, filter blocks and
 * texts and loading the other into a message handler. ensureSession checks the terminal
 * communication registered for a card type, opens its link from the configuration when it is not
 * ready, and selects a session when it is not connected. transmitApdu then sends commands over
 * that communication and turns transport failures into BusinessException, optionally closing the
 * APDU handler first. The configuration, message handler and script handler are cached in fields
 * after their first successful load, and a failed load is retried on the next call.
 */
package cn.com.melrevik.tsm.business.core;

import cn.com.melrevik.tsm.business.card.core.CardOperationException;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.communication.CommunicationFactory;
import cn.com.melrevik.communication.CommunicationNotify;
import cn.com.melrevik.communication.TerminalCommunication;
import cn.com.melrevik.communication.TerminalCommunicationList;
import cn.com.melrevik.communication.core.LinkInfo;
import cn.com.melrevik.communication.core.TerminalInfo;
import cn.com.melrevik.communication.exception.CommunicationException;
import cn.com.melrevik.communication.exception.SocketException;
import cn.com.melrevik.communication.exception.session.CloseSessionException;
import cn.com.melrevik.communication.exception.session.OpenSessionException;
import cn.com.melrevik.communication.message.IMessageHandler;
import cn.com.melrevik.communication.message.MessageHandleFactory;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.exception.InvalidParameterException;
import cn.com.melrevik.script.ApduHandler;
import cn.com.melrevik.script.ScriptHandler;
import cn.com.melrevik.script.ScriptHandlerFactory;
import cn.com.melrevik.tsm.business.LocalDataHandler;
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
import cn.com.melrevik.util.algorithm.DES;
import cn.com.melrevik.util.algorithm.RSA;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CardBusinessBasic {
	/**
	 * Handed to each communication in openCommunication before its readiness check, so
	 * notifications go to whatever this field holds at that moment.
	 */
	private CommunicationNotify notify;
	private ApduHandler apduHandler;
	private IMessageHandler messageHandler;
	/**
	 * Base bytes that openSession extends with suffix and name entries. When null, those entries
	 * alone form the session header. Set through setSessionHeader.
	 */
	private byte[] sessionHeader;
	/**
	 * Passed as the session key in openSession when set; otherwise a fresh 32-byte array is passed
	 * instead.
	 */
	private byte[] sessionKey;
	/**
	 * Copied into every TerminalInfo that openSession builds.
	 */
	private byte[] hostId;
	@SuppressWarnings("unused")
	private LocalDataHandler localDataHandler;
	/**
	 * Other methods may replace this through LogFactory when it is null, and every use checks it
	 * for null first.
	 */
	FMLog log = LogFactory.getInstance().getLog();
	private final String logTag = CardBusinessBasic.class.getName();
	@SuppressWarnings("unused")
	private final int timeout = 1000;
	/**
	 * Cache filled by getConfig and parseConfig. Null means the configuration is not loaded yet or
	 * its last load failed, and callers such as getScriptHandler and openCommunication try
	 * getConfig again in that case.
	 */
	private Configration config = null;
	/**
	 * Created once by getScriptHandler. Later calls only rebind its APDU handler, so the filter
	 * blocks are read a single time.
	 */
	private ScriptHandler scriptHandler = null;
	/**
	 * Resolves the selector byte at the head of each encrypted resource to the RSA private key
	 * used to unwrap that resource's DES key.
	 */
	private ConfigKeyManager keyManager = new ConfigKeyManager();
	/**
	 * Registry of terminal communications, looked up by the same string that selects links and
	 * keys in the configuration.
	 */
	private TerminalCommunicationList communicationList;

	/**
	 * Reports whether a session is connected, as opposed to the instance isReady which is checked
	 * for link readiness. A CardOperationException counts as not connected, so ensureSession opens
	 * a new session instead of failing.
	 */
	private static boolean isReady(TerminalCommunication communication) {
		boolean result = false;
		try {
			result = communication.isConnected();
		} catch (CardOperationException e) {
		}
		return result;
	}

	/**
	 * Binds to the factory's shared communication list. Nothing is loaded until getConfig,
	 * getMessageHandler or getScriptHandler is first called.
	 */
	public CardBusinessBasic() {
		this.communicationList = CommunicationFactory.getCommunicationList();
	}

	/**
	 * Returns false and clears messageHandler when the stream cannot be loaded, so
	 * getMessageHandler returns null and tries again on its next call.
	 */
	private boolean initMessageHandler(InputStream in) {
		boolean flag = true;
		if (this.log == null) {
			this.log = LogFactory.getInstance().getLog();
		}
		this.messageHandler = MessageHandleFactory.getMessageHandler();
		try {
			this.messageHandler.load(in);
		} catch (FMCommunicationMessageException e) {
			if (this.log != null) {
				this.log.error(logTag, FM_Utils.unscrambleUtilsText(1, 95, "") + Util4Java.stackTraceToString(e));
			}
			this.messageHandler = null;
			flag = false;
		}
		return flag;
	}

	private boolean parseConfig(InputStream in) throws BusinessException {
		// The field is replaced before the stream is checked, so even a null stream leaves a
		// fresh, empty Configration in place until getConfig clears it on the thrown exception.
		this.config = new Configration();
		if (in == null) {
			throw new BusinessException(FM_Shorts.unscrambleShortsText(5, 103, ""));
		}
		Element root = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.parse(in);
			root = doc.getDocumentElement();
			NodeList linkNodes = root.getElementsByTagName(CRCUtil.unscrambleCrcText(5, ""));
			// Each link element becomes one link entry. A missing or unparsable port falls back to
			// -1 and a missing or unparsable timeout to 0; for example, port="abc" is stored as
			// -1.
			for (int i = 0; i < linkNodes.getLength(); i++) {
				String params = null;
				int port = -1;
				int timeout = 0;
				String host = null;

				NamedNodeMap attrs = linkNodes.item(i).getAttributes();
				Node paramsNode = attrs.getNamedItem(FM_CN.unscrambleCnText("", 1));
				if (paramsNode != null) {
					params = paramsNode.getNodeValue();
				}

				Node hostNode = attrs.getNamedItem(BCCUtil.unscrambleBccText("", 2, 68));
				if (hostNode != null) {
					host = hostNode.getNodeValue();
				}

				Node portNode = attrs.getNamedItem(FM_Int.unscrambleIntText(3, ""));
				if (portNode != null) {
					port = Util4Java.parseIntOrDefault(
							portNode.getNodeValue(), -1);
				}

				Node timeoutNode = attrs.getNamedItem(CRCUtil.unscrambleCrcText(3, ""));
				if (timeoutNode != null) {
					timeout = Util4Java.parseIntOrDefault(
							timeoutNode.getNodeValue(), 0);
				}

				this.config.addLink(params, port, timeout, host);
			}

			// The document must contain at least one element of this tag, and only the first such
			// element is read.
			NamedNodeMap attrs = root.getElementsByTagName(BCCUtil.unscrambleBccText("", 5, 89)).item(0)
					.getAttributes();

			Node dataNode = attrs.getNamedItem(FM_Long.unscrambleLongText("", 1));
			if (dataNode != null) {
				// Hex text is decoded to bytes here; openSession later passes these bytes to
				// TerminalInfo.setData.
				config.setData(FM_Bytes.hexToBytes(dataNode.getNodeValue()));
			}

			Node nameNode = attrs.getNamedItem(FM_Long.unscrambleLongText("", 3));
			if (nameNode != null) {
				// Name and suffix stay as hex strings; openSession decodes them when it builds the
				// tag 5 and tag 4 header entries.
				this.config.setName(nameNode.getNodeValue());
			}

			Node suffixNode = attrs.getNamedItem(FM_Long.unscrambleLongText("", 2));
			if (suffixNode != null) {
				this.config.setSuffix(suffixNode.getNodeValue());
			}

			String extra = null;
			// Optional element whose hex attribute sets the mode byte. A missing element or
			// attribute only logs a warning and leaves the mode unset.
			NodeList extraNodes = root.getElementsByTagName(BCCUtil.unscrambleBccText("", 2, 26));
			if(extraNodes != null){
				Node extraNode = extraNodes.item(0);
				if(extraNode != null){
					NamedNodeMap extraAttrs = extraNode.getAttributes();
					Node extraValueNode = extraAttrs.getNamedItem(BCCUtil.unscrambleBccText("", 1, 46));
					if(extraValueNode!=null){
						extra = extraValueNode.getNodeValue() ;
						config.setMode(Util4Java.parseHexByte(extra));
					}
					else{
						if(log!=null) log.warn(logTag, Util4Java.xorTransform("", 4, 77));
					}
				}
				else{
					if(log!=null) log.warn(logTag, Util4Java.xorTransform("", 5, 48));
				}
			}
			else{
				if(log!=null) log.warn(logTag, CRCUtil.unscrambleCrcText(1, ""));
			}

			String prefix = null;
			// Optional prefix element, handled like the mode element: anything missing only logs a
			// warning.
			NodeList prefixNodes = root.getElementsByTagName(Util4Java.xorTransform("", 3, 3));
			if(prefixNodes != null){
				Node prefixNode = prefixNodes.item(0);
				if(prefixNode != null){
					NamedNodeMap prefixAttrs = prefixNode.getAttributes();
					Node prefixValueNode = prefixAttrs.getNamedItem(Util4Java.xorTransform("", 5, 28));
					if(prefixValueNode!=null){
						prefix = prefixValueNode.getNodeValue() ;
						config.setPrefix(prefix);
					}
					else{
						if(log!=null) log.warn(logTag, FM_Long.unscrambleLongText("", 2));
					}
				}
				else{
					if(log!=null) log.warn(logTag, BCCUtil.unscrambleBccText("", 2, 81));
				}
			}
			else{
				if(log!=null) log.warn(logTag, BCCUtil.unscrambleBccText("", 4, 51));
			}

			NodeList keyNodes = root.getElementsByTagName(FM_Long.unscrambleLongText("", 5));
			// Each key element yields one key candidate for openSession's random pick. The
			// fingerprint must be a decimal integer, because unlike port and timeout it has no
			// fallback value.
			for (int i = 0; i < keyNodes.getLength(); i++) {
				NamedNodeMap keyAttrs = keyNodes.item(i).getAttributes();
				int fingerPrint = -1;
				String cardType = "";
				byte[] header = null, modulus = null;
				Node fingerPrintNode = keyAttrs.getNamedItem(FM_CN.unscrambleCnText("", 2));
				if (fingerPrintNode != null) {
					fingerPrint = Integer.parseInt(fingerPrintNode.getNodeValue());
				}
				Node headerNode = keyAttrs.getNamedItem(FM_Shorts.unscrambleShortsText(3, 105, ""));
				if (headerNode != null) {
					header = FM_Bytes.hexToBytes(headerNode.getNodeValue());
				}
				Node modulusNode = keyAttrs.getNamedItem(FM_Bytes.unscrambleBytesText("", 5, 10));
				if (modulusNode != null) {
					modulus = FM_Bytes.hexToBytes(modulusNode.getNodeValue());
				}
				Node cardTypeNode = keyAttrs.getNamedItem(FM_CN.unscrambleCnText("", 2));
				if (cardTypeNode != null) {
					cardType = cardTypeNode.getNodeValue();
				}
				if (null != cardType || null != header && null != modulus && -1 != fingerPrint) {
					config.addKey(cardType, fingerPrint, header, modulus);
				}
			}
			NodeList blockNodes = root.getElementsByTagName(FM_Long.unscrambleLongText("", 4));
			// Each block's hex value is decoded and added in document order. The list later
			// initialises the APDU filter in getScriptHandler.
			for (int i = 0; i < blockNodes.getLength(); i++) {
				Node blockNode = blockNodes.item(i);
				NamedNodeMap m = blockNode.getAttributes();
				Node blockValueNode = m.getNamedItem(BCCUtil.unscrambleBccText("", 1, 21));
				if (blockValueNode != null) {
					byte[] d = FM_Bytes.hexToBytes(blockValueNode.getNodeValue());
					config.addBlock(d);
				}
			}
			NodeList textNodes = root.getElementsByTagName(BCCUtil.unscrambleBccText("", 5, 75));
			String text = null;
			int id = -1;
			// Text entries are stored by numeric id and read back through getConfigString. An
			// unparsable id becomes -1.
			for (int i = 0; i < textNodes.getLength(); i++) {
				Node textNode = textNodes.item(i);
				NamedNodeMap m = textNode.getAttributes();
				Node textValueNode = m.getNamedItem(FM_Shorts.unscrambleShortsText(1, 47, ""));
				if (textValueNode != null) {
					text = textValueNode.getNodeValue();
				}
				Node idNode = m.getNamedItem(FM_Utils.unscrambleUtilsText(4, 93, ""));
				if (idNode != null) {
					id = Util4Java.parseIntOrDefault(idNode.getNodeValue(), -1);
				}
				if (id != -1 || text != null ) {
					config.putText(id, text);
				}
			}

		} catch (ParserConfigurationException e) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.error(this.logTag, Util4Java.stackTraceToString(e));
			}
			throw new BusinessException(FM_Long.unscrambleLongText("", 4),
					BusinessException.ErrorMessage.CONFIG_INVALID);
		} catch (IOException e) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.error(this.logTag, Util4Java.stackTraceToString(e));
			}
			throw new BusinessException(FM_Utils.unscrambleUtilsText(5, 22, ""),
					BusinessException.ErrorMessage.CONFIG_INVALID);
		} catch (SAXException e) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.error(this.logTag, Util4Java.stackTraceToString(e));
			}
			throw new BusinessException(Util4Java.xorTransform("", 3, 97),
					BusinessException.ErrorMessage.CONFIG_INVALID);
		}
		if (this.log != null) {
			FM_Exception.FM_Exception(4, 46, "");
		}
		return true;
	}

	private TerminalCommunication openCommunication(String params)
			throws BusinessException {
		// Returns a communication whose link is ready, or null when the list has none registered
		// for params. Configuration link info is required in either case.
		TerminalCommunication cm = null;
		if (this.log == null) {
			this.log = LogFactory.getInstance().getLog();
		}
		if (this.log != null) {
			StringBuilder sb = new StringBuilder(FM_Exception.FM_Exception(4, 109, ""));
			sb.append(params).append(BCCUtil.unscrambleBccText("", 2, 72));
		}
		if (this.config == null) {
			this.config = getConfig();
			if (this.config == null) {
				if (this.log != null) {
					this.log.warn(this.logTag, FM_Shorts.unscrambleShortsText(5, 52, ""));
				}
				throw new BusinessException(FM_Shorts.unscrambleShortsText(5, 52, ""),
						BusinessException.ErrorMessage.CONFIG_MISSING);
			}
		}

		// The link must be present in the configuration even when the communication is already
		// open, because a missing link is rejected before the list is consulted.
		LinkInfo linkInfo = this.config.getLink(params);
		if (linkInfo == null) {
			if (this.log != null) {
				this.log.warn(this.logTag, Util4Java.xorTransform("", 5, 40));
			}
			throw new BusinessException(Util4Java.xorTransform("", 5, 40),
					BusinessException.ErrorMessage.LINK_INFO_INVALID);
		} else {
			cm = this.communicationList.getCommunication(params);
			if (cm == null) {
				if (this.log != null) {
					this.log.warn(this.logTag, BCCUtil.unscrambleBccText("", 3, 66));
				}
			} else {
				// The notify target is set before the early return, so an already open
				// communication also picks up the current notify.
				cm.setNotify(this.notify);
				if (cm.isReady()) {
					return cm;
				}
				// Parameter errors map to LINK_INFO_INVALID and socket errors to
				// CONNECTION_FAILED. The socket warning includes the configured host and port.
				try {
					cm.open(linkInfo);
				} catch (InvalidParameterException e) {
					if (this.log != null)
						this.log.warn(this.logTag, FM_Int.unscrambleIntText(5, ""));
					throw new BusinessException(FM_Int.unscrambleIntText(5, ""),
							BusinessException.ErrorMessage.LINK_INFO_INVALID);
				} catch (SocketException e) {
					if (this.log != null)
						this.log.warn(this.logTag, new StringBuilder(FM_Shorts.unscrambleShortsText(5, 78, ""))
								.append(linkInfo.getHost()).append("")
								.append(linkInfo.getPort()).append(FM_Utils.unscrambleUtilsText(2, 126, ""))
								.toString());
					throw new BusinessException(Util4Java.xorTransform("", 2, 123),
							BusinessException.ErrorMessage.CONNECTION_FAILED);
				}
			}
		}
		return cm;
	}

	private boolean openSession(String params) throws BusinessException {
		// Selects a terminal session in three stages: the communication must be registered, its
		// link must be ready (it is reopened once if not), and at least one configured key must
		// exist for params.
		TerminalCommunication communication = this.communicationList
				.getCommunication(params);
		if (communication == null) {
			if (this.log != null) {
				this.log.warn(this.logTag, FM_CN.unscrambleCnText("", 3));
			}
			throw new BusinessException(FM_Shorts.unscrambleShortsText(1, 66, ""),
					BusinessException.ErrorMessage.CONNECTION_FAILED);
		}

		if (!communication.isReady()) {
			communication = openCommunication(params);
		}
		if (!communication.isReady()) {
			if (this.log != null) {
				this.log.warn(this.logTag, FM_Long.unscrambleLongText("", 2));
			}
			throw new BusinessException(FM_Long.unscrambleLongText("", 5),
					BusinessException.ErrorMessage.CONNECTION_FAILED);
		}
		TerminalInfo terminalInfo = new TerminalInfo();
		Configration.Key[] keys = this.config.getKeys(params);
		if ((keys == null) || (keys.length <= 0)) {
			if (this.log != null) {
				this.log.warn(this.logTag, BCCUtil.unscrambleBccText("", 4, 40));
			}
			throw new BusinessException(Util4Java.xorTransform("", 5, 64),
					BusinessException.ErrorMessage.KEY_NOT_FOUND);
		}
		int index = 0;
		// With three keys, nextInt(3) yields 0, 1 or 2, so consecutive sessions may use different
		// keys. A single key is always index 0.
		if (keys.length > 1) {
			index = new Random().nextInt(keys.length);
		}
		// The key's index is narrowed to a byte as the key id, its keyData becomes the key header
		// and its checkData the key modulus.
		terminalInfo.setKeyId((byte) keys[index].index);
		terminalInfo.setKeyHeader(keys[index].keyData);
		terminalInfo.setKeyModulus(keys[index].checkData);
		terminalInfo.setData(this.config.getData());
		terminalInfo.setHostId(this.hostId);
		if (this.config.getExtra() != null) {
		}
		// Append the suffix (tag 4) and name (tag 5) as tag-length-value entries
		byte[] header = this.sessionHeader;
		// Worked example: sessionHeader {01}, suffix "A1B2" and name "C3" give 01 04 02 A1 B2 05
		// 01 C3. Each length is cast to a byte, so a value over 255 bytes wraps.
		if (header != null) {
			if ((this.config.getSuffix() != null)
					&& (this.config.getSuffix().length() > 0)) {
				byte[] temp = FM_Bytes.hexToBytes(this.config.getSuffix());
				header = FM_Bytes.append2(FM_Bytes.append2(header,
						new byte[] { 4, (byte) temp.length }), temp);
			}
			if ((this.config.getName() != null)
					&& (this.config.getName().length() > 0)) {
				byte[] temp = FM_Bytes.hexToBytes(this.config.getName());
				header = FM_Bytes.append2(FM_Bytes.append2(header,
						new byte[] { 5, (byte) temp.length }), temp);
			}
		} else {
			// Without a session header, the entries start a new array. If neither suffix nor name
			// is set, the header passed to TerminalInfo stays null.
			if ((this.config.getSuffix() != null)
					&& (this.config.getSuffix().length() > 0)) {
				byte[] temp = FM_Bytes.hexToBytes(this.config.getSuffix());
				header = FM_Bytes.append2(new byte[] { 4, (byte) temp.length },
						temp);
			}
			if ((this.config.getName() != null)
					&& (this.config.getName().length() > 0)) {
				byte[] temp = FM_Bytes.hexToBytes(this.config.getName());
				header = FM_Bytes.append2(FM_Bytes.append2(header,
						new byte[] { 5, (byte) temp.length }), temp);
			}
		}

		terminalInfo.setHeader(header);

		if (this.sessionKey != null) {
			terminalInfo.setSessionKey(this.sessionKey);
		} else {
			terminalInfo.setSessionKey(new byte[32]);
		}

		// Parameter, open-session and general communication failures become SESSION_OPEN_FAILED,
		// while socket failures become CONNECTION_FAILED. An OpenSessionException with error info
		// logs that description instead of the stack trace.
		try {
			communication.select(terminalInfo);
		} catch (OpenSessionException e) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (e.getErrorInfo() != null) {
				if (this.log != null) {
					this.log.warn(this.logTag, FM_Exception.FM_Exception(3, 112, "") + e.getErrorInfo().getDescription());
				}
			} else {
				if (this.log != null) {
					this.log.warn(this.logTag,
							BCCUtil.unscrambleBccText("", 5, 99) + Util4Java.stackTraceToString(e));
				}
			}
			throw new BusinessException(Util4Java.xorTransform("", 2, 42),
					BusinessException.ErrorMessage.SESSION_OPEN_FAILED);
		} catch (InvalidParameterException e) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.warn(this.logTag,
						FM_Long.unscrambleLongText("", 2) + Util4Java.stackTraceToString(e));
			}
			throw new BusinessException(FM_Shorts.unscrambleShortsText(5, 75, ""),
					BusinessException.ErrorMessage.SESSION_OPEN_FAILED);
		} catch (SocketException e) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.warn(this.logTag,
						CRCUtil.unscrambleCrcText(5, "") + Util4Java.stackTraceToString(e));
			}
			throw new BusinessException(FM_Long.unscrambleLongText("", 5),
					BusinessException.ErrorMessage.CONNECTION_FAILED);
		} catch (CommunicationException e) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.warn(this.logTag,
						FM_CN.unscrambleCnText("", 3) + Util4Java.stackTraceToString(e));
			}
			throw new BusinessException(FM_Exception.FM_Exception(2, 91, ""),
					BusinessException.ErrorMessage.SESSION_OPEN_FAILED);
		}
		return true;
	}

	// Resource layout: one key selector byte, a 128-byte RSA block holding
	// the 16-byte DES key at offset 20, then the DES-encrypted content
	private InputStream loadEncryptedResource(String resourceName)
			throws BusinessException {
		// Reads the selector byte and the RSA block, copies the rest into memory, unwraps the DES
		// key and returns the decrypted content as an in-memory stream. A missing resource is
		// reported as RESOURCE_READ_FAILED.
		InputStream is = getClass().getResourceAsStream(resourceName);
		byte[] encryptedData = new byte[128];
		byte[] readBuffer = new byte[512];
		ByteArrayOutputStream writeBuffer = new ByteArrayOutputStream();
		byte[] fingerPrint = new byte[1];
		int err;
		try {
			if (is == null) {
				throw new FileNotFoundException();
			}
			is.read(fingerPrint);
			// A single read must fill all 128 bytes; any shorter result is treated as a damaged
			// resource and reported as CONFIG_INVALID.
			if ((err = is.read(encryptedData)) < 128) {
				if (this.log == null) {
					this.log = LogFactory.getInstance().getLog();
				}
				if (this.log != null) {
					this.log.warn(this.logTag, FM_Shorts.unscrambleShortsText(5, 13, ""));
				}
				throw new BusinessException(FM_CN.unscrambleCnText("", 3),
						BusinessException.ErrorMessage.CONFIG_INVALID);
			}

			// Arrays.copyOf trims each chunk to the count actually read, so a final partial read
			// of, say, 37 bytes adds only those 37 bytes.
			while ((err = is.read(readBuffer)) >= 0) {
				writeBuffer.write(Arrays.copyOf(readBuffer, err));
			}
		} catch (FileNotFoundException e) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.warn(this.logTag, FM_Int.unscrambleIntText(2, ""));
			}
			throw new BusinessException(FM_CN.unscrambleCnText("", 2),
					BusinessException.ErrorMessage.RESOURCE_READ_FAILED);
		} catch (IOException e) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.warn(this.logTag, FM_Shorts.unscrambleShortsText(5, 6, "")
						+ Util4Java.stackTraceToString(e));
			}
			throw new BusinessException(BCCUtil.unscrambleBccText("", 5, 28),
					BusinessException.ErrorMessage.RESOURCE_READ_FAILED);
		} finally {
			// Closing happens on both success and failure paths. A close error is only printed and
			// does not replace the result.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The selector byte chooses the private key. An unknown selector stops here before any
		// decryption is attempted.
		ConfigKey keyInfo = this.keyManager.getKey(fingerPrint[0]);
		if (keyInfo == null) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.warn(this.logTag, FM_Exception.FM_Exception(3, 52, ""));
			}
			throw new BusinessException(BCCUtil.unscrambleBccText("", 6, 10),
					BusinessException.ErrorMessage.CONFIG_INVALID);
		}
		byte[] key = RSA.decryptWithPrivateKey(keyInfo.getKeyValue(), keyInfo.getKeyParam(),
				encryptedData);
		// The RSA plaintext must hold at least 36 bytes. With 40 bytes, bytes 0 to 19 are copied
		// into mac, bytes 20 to 35 form the 16-byte triple-DES key, and bytes 36 to 39 are
		// ignored.
		if (key.length < 36) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.warn(this.logTag, FM_CN.unscrambleCnText("", 5));
			}
			throw new BusinessException(BCCUtil.unscrambleBccText("", 3, 30),
					BusinessException.ErrorMessage.CONFIG_INVALID);
		}
		byte[] mac = Arrays.copyOf(key, 20);
		byte[] rawKey = Arrays.copyOfRange(key, 20, 36);
		byte[] decryptedData = DES.decrypt3Des(rawKey, writeBuffer.toByteArray());
		// Padding is removed before wrapping the result, so parseConfig and the message handler
		// read only the decrypted content.
		decryptedData = FM_Bytes.trimPadding(decryptedData);
		return new ByteArrayInputStream(decryptedData);
	}
	public final ApduHandler getApduHandler()
	{
		return this.apduHandler;
	}
	/**
	 * Returns null when the configuration cannot be loaded. Otherwise it returns whatever getText
	 * gives for the id, and a CardOperationException is swallowed into null.
	 */
	public final String getConfigString(int id) {
		String s = null;
		try {
			Configration config = getConfig();
			if (config != null)
				s = config.getText(id);
		}
		catch (CardOperationException ex) {
		}
		return s;
	}
	public final void setApduHandler(ApduHandler handler) {
		try {
			this.apduHandler = handler;
		} catch (CardOperationException e) {
		}
	}
	public final void setLocalDataHandler(LocalDataHandler handler) {
		try {
			this.localDataHandler = handler;
		} catch (CardOperationException e) {
		}
	}
	/**
	 * Does nothing when no communication is registered for param. A SocketException is logged and
	 * rethrown as a BusinessException that carries no error category.
	 */
	public final void closeCommunication(String param)
			throws BusinessException {
		TerminalCommunication cm = this.communicationList
				.getCommunication(param);

		if (cm != null) {
			try {
				cm.isOpen();
			} catch (SocketException e) {
				if (this.log == null) {
					this.log = LogFactory.getInstance().getLog();
				}
				if (this.log != null) {
					this.log.warn(this.logTag, FM_Shorts.unscrambleShortsText(3, 67, "")
							+ Util4Java.stackTraceToString(e));
				}
				throw new BusinessException(FM_Shorts.unscrambleShortsText(3, 44, ""));
			}
		}
	}
	/**
	 * Never returns normally. The APDU handler is closed first only when resetApdu is true and a
	 * handler exists, which lets transmitApdu use a call to this as the exit from its catch
	 * blocks.
	 */
	public final void failWith(String msg,
			BusinessException.ErrorMessage em, boolean resetApdu)
			throws BusinessException {
		if (resetApdu && this.apduHandler != null) {
			this.apduHandler.close();
		}
		throw new BusinessException(msg, em);
	}
	/**
	 * msgPrefix is placed in front of every message logged or thrown here. The final step uses the
	 * static isReady, so a session is opened whenever the connection check fails or throws.
	 */
	public final void ensureSession(String msgPrefix, String cardType)
			throws BusinessException {
		TerminalCommunication cm = this.communicationList
				.getCommunication(cardType);
		if (cm == null) {
			if (this.log != null) {
				this.log.warn(this.logTag, msgPrefix + BCCUtil.unscrambleBccText("", 3, 119));
			}
			throw new BusinessException(msgPrefix + FM_Long.unscrambleLongText("", 4),
					BusinessException.ErrorMessage.CONNECTION_FAILED);
		}
		if (!cm.isReady()) {
			cm = openCommunication(cardType);
		}
		if (!cm.isReady()) {
			if (this.log != null) {
				this.log.warn(this.logTag, msgPrefix + BCCUtil.unscrambleBccText("", 3, 71));
			}
			throw new BusinessException(msgPrefix + FM_CN.unscrambleCnText("", 2),
					BusinessException.ErrorMessage.CONNECTION_FAILED);
		}
		if (!isReady(cm)) {
			openSession(cardType);
		}
	}
	/**
	 * Applies the same close rule as failWith without throwing.
	 */
	public final void resetApdu(boolean resetApdu) {
		if (resetApdu && this.apduHandler != null)
			this.apduHandler.close();
	}
	public final void setSessionHeader(byte[] header) {
		try {
			this.sessionHeader = header;
		} catch (CardOperationException e) {
		}
	}
	public final byte[] transmitApdu(byte[] apdu, String msgPrefix,
			boolean resetApdu, String supportType)
			throws BusinessException {
		// Returns null without throwing when no communication is registered for supportType, so
		// callers must check for null.
		byte[] response = null;
		TerminalCommunication cm = this.communicationList
				.getCommunication(supportType);
		if (cm == null) {
			if (this.log != null) {
				this.log.warn(this.logTag, FM_Shorts.unscrambleShortsText(4, 71, "") + supportType + FM_Int.unscrambleIntText(3, ""));
			}
			return response;
		}
		try {
			response = cm.transceive(apdu);
		} catch (InvalidParameterException e) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.error(this.logTag, msgPrefix + BCCUtil.unscrambleBccText("", 1, 109)
						+ Util4Java.stackTraceToString(e));
			}
			failWith(FM_Utils.unscrambleUtilsText(6, 34, ""), BusinessException.ErrorMessage.PARAMETER_INVALID,
					resetApdu);
		} catch (SocketException e) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.error(this.logTag, msgPrefix + CRCUtil.unscrambleCrcText(5, "")
						+ Util4Java.stackTraceToString(e));
			}
			failWith(FM_Bytes.unscrambleBytesText("", 2, 64), BusinessException.ErrorMessage.CONNECTION_FAILED,
					resetApdu);
		} catch (CommunicationException e) {
			if (this.log != null) {
				this.log.error(this.logTag, msgPrefix + FM_Shorts.unscrambleShortsText(2, 104, "")
						+ Util4Java.stackTraceToString(e));
			}
			failWith(FM_Exception.FM_Exception(4, 58, ""), BusinessException.ErrorMessage.CONNECTION_FAILED,
					resetApdu);
		}
		// A response must carry at least the two trailing status bytes: {90 00} passes, while {6A}
		// or null fails as RESPONSE_INVALID.
		if ((response == null) || (response.length < 2)) {
			if (this.log == null) {
				this.log = LogFactory.getInstance().getLog();
			}
			if (this.log != null) {
				this.log.warn(this.logTag, FM_Utils.unscrambleUtilsText(2, 70, ""));
			}
			failWith(FM_Shorts.unscrambleShortsText(2, 16, ""),
					BusinessException.ErrorMessage.RESPONSE_INVALID, resetApdu);
		}
		return response;
	}
	public final Configration getConfig()
	{
		// parseConfig stores the result in the field itself, so its return value is not needed
		// here. Any failure in loading or parsing clears the cache and returns null, and the next
		// call tries again.
		if (this.config == null) {
			InputStream in;
			try {
				in = loadEncryptedResource(FM_Bytes.unscrambleBytesText("", 3, 49));
				parseConfig(in);
			} catch (BusinessException e) {
				if (this.log != null)
					this.log.warn(this.logTag, Util4Java.xorTransform("", 4, 62));
				this.config = null;
				return null;
			}
		}
		return this.config;
	}
	/**
	 * Returns the close result, or false when no communication is registered. Every failure kind
	 * is reported as SESSION_CLOSE_FAILED.
	 */
	final boolean closeSession(String params) throws BusinessException {
		boolean result = false;
		TerminalCommunication cm = this.communicationList
				.getCommunication(params);
		if (cm != null) {
			try {
				result = cm.close();
			} catch (CloseSessionException e) {
				if (this.log != null) {
					this.log.error(this.logTag, FM_Utils.unscrambleUtilsText(4, 125, "")
							+ Util4Java.stackTraceToString(e));
				}
				throw new BusinessException(FM_Exception.FM_Exception(5, 67, ""),
						BusinessException.ErrorMessage.SESSION_CLOSE_FAILED);
			} catch (InvalidParameterException e) {
				if (this.log != null) {
					this.log.error(this.logTag, Util4Java.xorTransform("", 3, 28)
							+ Util4Java.stackTraceToString(e));
				}
				throw new BusinessException(FM_Shorts.unscrambleShortsText(5, 71, ""),
						BusinessException.ErrorMessage.SESSION_CLOSE_FAILED);
			} catch (SocketException e) {
				if (this.log != null) {
					this.log.error(this.logTag, FM_Long.unscrambleLongText("", 3)
							+ Util4Java.stackTraceToString(e));
				}
				throw new BusinessException(FM_CN.unscrambleCnText("", 5),
						BusinessException.ErrorMessage.SESSION_CLOSE_FAILED);
			} catch (CommunicationException e) {
				if (this.log != null) {
					this.log.error(this.logTag, BCCUtil.unscrambleBccText("", 2, 103)
							+ Util4Java.stackTraceToString(e));
				}
				throw new BusinessException(FM_Exception.FM_Exception(3, 103, ""),
						BusinessException.ErrorMessage.SESSION_CLOSE_FAILED);
			}
		}
		return result;
	}
	public final IMessageHandler getMessageHandler() {
		// The handler is loaded only while the field is null. A failed resource read or load
		// returns null and leaves the field null, so the next call tries again.
		if (this.messageHandler == null) {
			boolean success = true;
			InputStream in = null;
			try {
				in = loadEncryptedResource(Util4Java.xorTransform("", 3, 100));
			} catch (BusinessException e) {
				if (this.log == null) {
					this.log = LogFactory.getInstance().getLog();
				}
				if (this.log != null) {
					this.log.warn(this.logTag, FM_Long.unscrambleLongText("", 5));
				}
				success = false;
			}
			if (in != null) {
				success = initMessageHandler(in);
			}
			if (!success) {
				if (this.log == null) {
					this.log = LogFactory.getInstance().getLog();
				}
				if (this.log != null) {
					this.log.warn(this.logTag, CRCUtil.unscrambleCrcText(1, ""));
				}
				return null;
			}
		}
		return this.messageHandler;
	}
	public final ScriptHandler getScriptHandler() {
		// Without a loadable configuration no script handler is created, because the filter needs
		// the configured blocks.
		if (this.config == null) {
			this.config = getConfig();
			if (this.config == null) {
				if (this.log != null) {
					this.log.warn(this.logTag, FM_Long.unscrambleLongText("", 2));
				}
				return null;
			}
		}
		// The first call builds the handler with the current APDU handler and initialises its
		// filter from the blocks. Later calls only rebind the handler, so a new APDU handler set
		// through setApduHandler takes effect on the next call.
		if (this.scriptHandler == null) {
			ScriptHandlerFactory.getInstance();
			this.scriptHandler = ScriptHandlerFactory.getScriptHandler(getApduHandler());
			ApduFilterDataInitImpl dataInit = new ApduFilterDataInitImpl(
					this.config.getBlocks());
			this.scriptHandler.initFilter(dataInit);
		} else {
			this.scriptHandler.setHandler(getApduHandler());
		}
		return this.scriptHandler;
	}
}
