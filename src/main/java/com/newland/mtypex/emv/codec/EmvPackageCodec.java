package com.newland.mtypex.emv.codec;

import com.newland.mtype.module.common.emv.AbstractEmvPackage;

import java.util.Map;

/**
 * emv命令包编解码器
 * 
 */
public interface EmvPackageCodec {
	/**
	 * 对emv命令包进行编码
	 * @param emvPkg emv命令包
	 * @return 编码后的命令数据
	 */
	public byte[] encode(AbstractEmvPackage emvPkg);

	/**
	 * 通过命令类型和命令数据进行解码，并填充emvPkg参数重载的Emv命令包对象
	 * @param bytes
	 *            命令数据体
	 * @param clz
	 *            命令类型
	 * @param emvPkg
	 *            命令包对象，若为null，则由命令解码方法自行new之
	 * @return 命令包对象，命令数据解码后生成的命令包对象
	 */
	public AbstractEmvPackage decode(byte[] bytes, Class clz, AbstractEmvPackage emvPkg);
	
	/**
	 * 获取命令类型Map
	 * @return 命令类型Map
	 */
	public Map getTypeMap();
}
