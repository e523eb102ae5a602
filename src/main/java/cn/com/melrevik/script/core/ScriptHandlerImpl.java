/*
 * Runs an APDU script. Starting at the first request, it sends each command to the ApduHandler,
 * records the command with its response, and picks the next request from the response's last two
 * bytes. In CHANNEL mode, commands that match a filter policy go to prepareCommand instead and get
 * a made-up status word. Policies reach the filter through initFilter, which adds to them, and
 * nothing here removes them.
 */
package cn.com.melrevik.script.core;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.script.ApduFilterDataInit;
import cn.com.melrevik.script.ApduHandler;
import cn.com.melrevik.script.ScriptHandler;
import cn.com.melrevik.script.bean.ApduReponseList;
import cn.com.melrevik.script.bean.ApduRequest;
import cn.com.melrevik.script.bean.ApduRequestList;
import cn.com.melrevik.script.bean.ApduResponse;
import cn.com.melrevik.script.exception.FMScriptHandleException;
import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Utils;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.util.Arrays;
import java.util.Iterator;

public class ScriptHandlerImpl implements ScriptHandler {
	private FMLog log = LogFactory.getInstance().getLog();

	private String className = ScriptHandlerImpl.class.getName();
	private ApduHandler handler;
	private boolean stopped;
	private ApduFilter filter;

	public ScriptHandlerImpl(ApduHandler paramApduHandler) {
		this.handler = paramApduHandler;
		this.filter = new ApduFilter();
	}

	private synchronized boolean isStopped() {
		return this.stopped;
	}

	@Override
	public final ApduReponseList processRequests(
			ApduRequestList paramApduRequestList) throws FMScriptHandleException {

		if (this.log == null) {
			this.log = LogFactory.getInstance().getLog();
		}

		// Reset at the start of every run. The loop polls it through isStopped before each request
		// and throws a STOPPED exception once it is set.
		this.stopped = false;

		ApduReponseList localApduReponseList = new ApduReponseList();

		ApduRequest localApduRequest1 = paramApduRequestList.getFirstRequest();
		if (localApduRequest1 != null) {
			ApduRequest localApduRequest2 = null;
			while (true) {
				if (isStopped()) {
					FMScriptHandleException localFMScriptHandleException = new FMScriptHandleException(
							FM_Exception.FM_Exception(5, 82, ""));

					localFMScriptHandleException
							.setType(FMScriptHandleException.ScriptHandleExceptionType.STOPPED);

					throw localFMScriptHandleException;
				}

				byte[] arrayOfByte1 = localApduRequest1.getData();
				byte[] arrayOfByte2;
				// Only CHANNEL handlers consult the filter; other handler types send every command
				// unchanged.
				if (this.handler.getHandlerType() == ApduHandler.ApduHandlerType.CHANNEL) {
					// 命中过滤策略的指令不直接发送，由打开通道的结果生成状态字
					byte[] arrayOfByte3 = this.filter.filter(arrayOfByte1);
					if (arrayOfByte3 != null) {
						// A matched command is answered locally: 90 00, the ISO 7816 success word,
						// when prepareCommand accepts the matched data, and 69 85 otherwise.
						if (this.handler.prepareCommand(arrayOfByte3))
							arrayOfByte2 = new byte[] { -112, 0 };
						else {
							arrayOfByte2 = new byte[] { 105, -123 };
						}
					} else
						arrayOfByte2 = this.handler.process(arrayOfByte1);
				} else {
					arrayOfByte2 = this.handler.process(arrayOfByte1);
				}

				ApduResponse localApduResponse = new ApduResponse();

				localApduResponse.setIndex(localApduRequest1.getIndex());

				localApduResponse.setApdu(localApduRequest1.getData());

				// A missing or one-byte response cannot carry a status word. The entry is recorded
				// with response {01}, and the run ends without an exception.
				if ((arrayOfByte2 == null) || (arrayOfByte2.length < 2)) {
					localApduResponse.setResponse(new byte[] { 1 });
					localApduReponseList.add(localApduResponse);

					if (this.log != null) {
						this.log.error(this.className, new StringBuilder(BCCUtil.unscrambleBccText(
								"", 3, 79)).append(localApduRequest1.getIndex())
								.append(FM_Bytes.unscrambleBytesText("", 2, 57)).toString());
					}
					return localApduReponseList;
				}

				localApduResponse.setResponse(arrayOfByte2);
				localApduReponseList.add(localApduResponse);

				// The status word is the last two bytes; for example, response 6F 10 ... 90 00
				// gives 90 00.
				byte[] arrayOfByte4 = Arrays.copyOfRange(arrayOfByte2,
						arrayOfByte2.length - 2, arrayOfByte2.length);

				// For type 0xA0 (-96), the successor is always the next index. An entry for FF FF
				// accepts any status word; otherwise the actual status word must have an entry, or
				// the run stops with a warning.
				if (localApduRequest1.getType() == -96) {
					int i = localApduRequest1.lookup(new byte[] { -1, -1 });
					if (i != -1)
						localApduRequest2 = paramApduRequestList
								.getRequest(localApduRequest1.getIndex() + 1);
					else {
						i = localApduRequest1.lookup(arrayOfByte4);
						if (i == -1) {
							if (this.log != null) {
								this.log.warn(this.className, new StringBuilder(
										FM_Int.unscrambleIntText(5, "")).append(
										localApduRequest1.getIndex()).append(
										FM_Int.unscrambleIntText(3, "")).append(
										FM_Bytes.toHex(arrayOfByte4)).append(
										FM_Exception.FM_Exception(1, 58, ""))
										.toString());
							}
							return localApduReponseList;
						}
						localApduRequest2 = paramApduRequestList
								.getRequest(localApduRequest1.getIndex() + 1);
					}
				} else if (localApduRequest1.getType() == -92) {
					int j;
					// For type 0xA4 (-92), the lookup result is used as the target index. The
					// actual status word is tried first, then the FF FF entry; 0 means the next
					// index and 255 ends the run.
					if (localApduRequest1.hasEntries()) {
						j = localApduRequest1
								.lookup(arrayOfByte4);
						if (j == -1)
							j = localApduRequest1
									.lookup(new byte[] { -1, -1 });

						// 0 表示顺序执行下一条，255 表示结束
						if (j == 0)
							j = localApduRequest1.getIndex() + 1;
						else if (j == 255)
							return localApduReponseList;
					} else {
						// Without entries, a 0xA4 request simply continues with the next index.
						j = localApduRequest1.getIndex() + 1;
					}

					localApduRequest2 = paramApduRequestList.getRequest(j);
				}

				// A null successor ends the run normally with the responses gathered so far.
				if (localApduRequest2 == null) {
					return localApduReponseList;
				}

				// Indices must strictly increase, so a branch can never revisit a request and the
				// loop cannot cycle. A backward or repeated target throws INDEX_ERROR.
				if (localApduRequest2.getIndex() <= localApduRequest1.getIndex()) {
					FMScriptHandleException localFMScriptHandleException = new FMScriptHandleException(
							FM_CN.unscrambleCnText("", 6));

					localFMScriptHandleException
							.setType(FMScriptHandleException.ScriptHandleExceptionType.INDEX_ERROR);

					throw localFMScriptHandleException;
				}

				localApduRequest1 = localApduRequest2;
			}
		}

		// Reached only when the list has no first request; the run then fails with NO_REQUEST.
		if (this.log != null) {
			this.log.warn(this.className, FM_Utils.unscrambleUtilsText(3, 1, ""));
		}

		FMScriptHandleException localFMScriptHandleException = new FMScriptHandleException(
				FM_Int.unscrambleIntText(1, ""));

		localFMScriptHandleException
				.setType(FMScriptHandleException.ScriptHandleExceptionType.NO_REQUEST);

		throw localFMScriptHandleException;
	}

	@Override
	public final void initFilter(ApduFilterDataInit paramApduFilterDataInit) {
		// Each call adds every policy from the source to the same filter. Earlier policies stay
		// and are checked first.
		Iterator localIterator = paramApduFilterDataInit.getFilters().iterator();

		while (localIterator.hasNext()) {
			FilterPolicy localFilterPolicy = (FilterPolicy) localIterator.next();
			this.filter.addPolicy(localFilterPolicy);
		}
	}

	@Override
	public final void setHandler(ApduHandler paramApduHandler) {
		try {
			this.handler = paramApduHandler;
		} catch (HandlerException localHandlerException) {
		}
	}
}
