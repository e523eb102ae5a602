/*
 * Saves a parameter object to XML and reads it back, keyed to the running handset. The constructor
 * snapshots android.os.Build fields. save() writes one params/commName/phone block whose children
 * come from the object's XCP_get getters. load() and loadFromResource() parse a stream and create
 * the class named in the class attribute. They fill it through matching XCP_set setters only when
 * a phone entry matches this device's model and manufacturer. Parsing and serializing failures are
 * written to a log file through Logger instead of being thrown.
 */
package com.landicorp.bluetooth.comm;

import android.util.Xml;

import com.landicorp.robert.comm.control.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CommParamLoader2
{
	private final  String manufacturer;										// 手机生产厂商
	private final  String model;												// 手机型号
	private String brand;
	private String sdkVersion;
	private String bootloader;
	private String device;
	private String hardware;
	private String product;
	private String buildId;
	/**
	 * Used as the name of the element that carries the class attribute and wraps the phone
	 * entries, so save and load must use the same value.
	 */
	private String commName;											// 通信种类

	public CommParamLoader2(String commName)
	{
		this.manufacturer = android.os.Build.MANUFACTURER;
		this.model = android.os.Build.MODEL;
		this.commName = null;
		this.commName = commName;
		this.brand = android.os.Build.BRAND;
		this.sdkVersion=android.os.Build.VERSION.SDK;
		this.bootloader=android.os.Build.BOOTLOADER;
		this.device=android.os.Build.DEVICE;
		this.hardware=android.os.Build.HARDWARE;
		this.product=android.os.Build.PRODUCT;
		this.buildId=android.os.Build.ID;


		// Only a null commName is rejected; the Build values are stored as they are, null or not.
		if (this.commName == null)
			throw new IllegalArgumentException("CommParamLoader : Invalid Arguments,commName = " + commName);
	}

	/**
	* 保存参数
	* @param filePath xml文件路径
	* @param params 参数数据
	* @return 是否保存成功
	*/
	public boolean save(String filePath, Object params)
	{
		boolean ret = false;

		if (filePath != null)
		{
			File configFile = null;
			FileOutputStream fos = null;



			configFile = new File(filePath);

			if (configFile != null)
			{
				try
				{
					// FileOutputStream truncates an existing file, so each save replaces the whole
					// document with a single phone entry for this device.
					fos = new FileOutputStream(configFile);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();

					fos = null;
				}
			}
			if (fos != null)
			{

				// buildXmlStream returns true even when serialization throws, so ret is false only
				// when filePath is null or the file cannot be opened.
				ret = buildXmlStream(fos, params, manufacturer, model	);



				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	* 读取参数
	*	@param filePath xml文件路径
	*	@return 参数
	*
	*/
	public Object load(String filePath)
	{
		Object param = null;

		if (filePath != null)
		{
			File configFile = null;
			FileInputStream fis = null;

			configFile = new File(filePath);

			if (configFile != null)
			{
				try
				{
					// A missing or unreadable file is logged, and load then returns null.
					fis = new FileInputStream(configFile);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();

					fis = null;
				}
			}
			if (fis != null)
			{

				param = parseXmlStream(fis, manufacturer, model);


				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return param;
	}




	public Object loadFromResource(String resource)
	{
		Object param = null;

		if ( resource != null )
		{
			// The name is resolved by this class's class loader, so it is a classpath resource
			// path rather than a file path; a missing resource yields null.
			InputStream stream = CommParamLoader2.class.getClassLoader().getResourceAsStream(resource);

			if ( stream != null )
			{
				param = parseXmlStream(stream, manufacturer, model);

				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return param;
	}




	protected boolean buildXmlStream(OutputStream stream, Object params, String manufacturer, String model)
	{

		// 构造xml
		XmlSerializer xmlTree = Xml.newSerializer();

		try
		{
			xmlTree.setOutput(stream, "UTF-8");

			// Written layout: params, then commName with a class attribute, then phone with
			// manufacturer, model, brand, bootloader, device, hardware, id, product and sdk
			// attributes, then one child element per qualifying getter.
			xmlTree.startDocument("UTF-8",true);


			xmlTree.startTag(null, "params");


			xmlTree.startTag(null, commName);
			// parseXmlStream later loads this full class name with Class.forName and calls
			// newInstance, so the class needs an accessible no-argument constructor.
			xmlTree.attribute(null, "class", params.getClass().getName());


			xmlTree.startTag(null, "phone");
			xmlTree.attribute(null, "manufacturer", manufacturer);
			xmlTree.attribute(null, "model", model);

			xmlTree.attribute(null, "brand", brand);
			xmlTree.attribute(null, "bootloader", bootloader);
			xmlTree.attribute(null, "device", device);
			xmlTree.attribute(null, "hardware", hardware);
			xmlTree.attribute(null, "id", buildId);
			xmlTree.attribute(null, "product", product);
			xmlTree.attribute(null, "sdk", this.sdkVersion);

			// Parameter elements must sit inside the phone element because readPhoneParams reads
			// only the children of the matched phone entry.
			saveParams(xmlTree, params);

			xmlTree.endTag(null, "phone");


			xmlTree.endTag(null, commName);


			xmlTree.endTag(null, "params");

			xmlTree.endDocument();

			xmlTree.flush();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			Logger.shareInstance().writeLog("I-CommParamLoader.txt", "buildXMLStream : IllegalArgumentException "+e.getMessage());
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			Logger.shareInstance().writeLog("I-CommParamLoader.txt", "buildXMLStream : IllegalStateException "+e.getMessage());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Logger.shareInstance().writeLog("I-CommParamLoader.txt", "buildXMLStream : IOException "+e.getMessage());
		}

		return true;
	}




	protected Object parseXmlStream(InputStream stream, String manufacturer, String model)
	{
		Object ret = null;

		/** 生成xml解析器 */
		XmlPullParser mParser = Xml.newPullParser();
		try
		{
			mParser.setInput(stream, "utf-8");
			int nEventType= mParser.getEventType();

			/** 定位xml-style目标 */
			while( nEventType != XmlPullParser.END_DOCUMENT )
			{
				switch(nEventType)
				{
				case XmlPullParser.START_TAG:
					String tag = mParser.getName();

					// The instance is created as soon as the commName element opens, before any
					// phone entry. A phone element met before it finds ret null, and
					// readPhoneParams then does nothing.
					if( tag.equals(commName) )
					{
						/** 获取类名及构造 */
						String className = mParser.getAttributeValue(null, "class");
						try
						{
							ret = instantiate( Class.forName(className) );
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Logger.shareInstance().writeLog("I-CommParamLoader.txt", 
									"parseXMLStream : Class.forName("+ className+") Exception = "+e.getMessage());
							// A class that cannot be found or instantiated ends parsing with null.
							return ret;
						}
					}
					else if (tag.equals("phone"))
					{
						/** 获取型号及生产厂商 */
						String manuf = mParser.getAttributeValue(null, "manufacturer");
						String mod = mParser.getAttributeValue(null, "model");

						/** 部分生产厂商可能返回null的 */
						boolean isFound = false;

						/**
						 * 1.模型必须相同
						 * 2如果 manuf 与 manufacturer都非null,则需要比较
						 */
						isFound = model.equalsIgnoreCase(mod) && (
								(manuf == null || manufacturer == null) ?true:manuf.equalsIgnoreCase(manufacturer));

						/** 是本机型配置，则读取参数 */
						if(isFound)
						{
							// readPhoneParams starts at the current phone START_TAG and consumes
							// events up to its END_TAG, so parsing stops at the first matching
							// entry.
							readPhoneParams(mParser, ret);
							return ret;
						}
					}
					break;

				case XmlPullParser.END_TAG:

					tag = mParser.getName();
					/** 读到表项结束但没找到本机型 */
					if (tag.equals( commName ))
					{
						// Closing the commName element without a matching phone entry returns the
						// instance with its constructor defaults, not null.
						return ret;
					}
				}

				nEventType = mParser.next();
			}
		}
		catch(XmlPullParserException xppe)
		{
			xppe.printStackTrace();
			Logger.shareInstance().writeLog("I-CommParamLoader.txt", 
					"parseXMLStream XmlPullParserException : "+xppe.getMessage());
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Logger.shareInstance().writeLog("I-CommParamLoader.txt", 
					"parseXMLStream IOException : "+e.getMessage());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Logger.shareInstance().writeLog("I-CommParamLoader.txt",
					"parseXMLStream exception : "+e.getMessage());
		}

		// Parser or stream errors return whatever was built so far: null, or an instance that has
		// not been filled.
		return ret;
	}

	/**
	 * 构造对象
	 */
	private Object instantiate(Class params) throws IllegalAccessException, InstantiationException
	{
		return params.newInstance();
	}


	private boolean saveParams(XmlSerializer xmlParam, Object params)
	{
		boolean ret = false;

		try
		{
			// getMethods returns public methods, inherited ones included, in no fixed order, so
			// the order of elements in the file is not defined.
			Method[] methods = params.getClass().getMethods();
			String methodName;
			Class returnType ;

			for (Method method : methods)
			{
				methodName = method.getName();

				/** 遍历该类所有方法，以获取所有接口 */
				if ( methodName.length() > 7 										//至少是XCP_getX()
						&& method.getParameterTypes().length == 0			//无参数
						&& method.getReturnType().isPrimitive()				//只需要基本类型
						&& methodName.substring(0, 7).equals("XCP_get") 	//以XCP_get开头
				)
				{
					returnType = method.getReturnType();
					String tag = method.getName().substring(7);

					// 根据不同类型保存对应参数项
					if (returnType == int.class)
					{
						xmlParam.startTag(null, tag);
						xmlParam.attribute(null, "type", "int");
						xmlParam.text("" + method.invoke(params));
						xmlParam.endTag(null, tag);			
					}
					else if (returnType == short.class)
					{
						xmlParam.startTag(null, tag);
						xmlParam.attribute(null, "type", "short");
						xmlParam.text("" + method.invoke(params));
						xmlParam.endTag(null, tag);
					}
					else if (returnType == float.class)
					{
						xmlParam.startTag(null, tag);
						xmlParam.attribute(null, "type", "float");
						xmlParam.text("" + method.invoke(params));
						xmlParam.endTag(null, tag);
					}

					else
					{
						// Primitive types other than int, short and float, such as boolean or
						// long, get a log line and no element, so they are not saved.
						Logger.shareInstance().writeLog("I-CommParamLoader.txt", "saveParams method return type unknow :" +returnType);
					}
				}
			}

			ret = true;
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
			Logger.shareInstance().writeLog("I-CommParamLoader.txt", "saveParams exception:"+e.getMessage());
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
			Logger.shareInstance().writeLog("I-CommParamLoader.txt", "saveParams exception:"+e.getMessage());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Logger.shareInstance().writeLog("I-CommParamLoader.txt", "saveParams exception:"+e.getMessage());
		}

		return ret;
	}


	private void readPhoneParams(XmlPullParser xmlParam, Object params) throws IOException, XmlPullParserException
	{
		if (params != null && xmlParam != null && xmlParam.getEventType() == XmlPullParser.START_TAG)
		{
			String tag = xmlParam.getName();

			if (tag != null && tag.equals("phone"))
			{
				int nEventType = xmlParam.next();

				while (nEventType != XmlPullParser.END_DOCUMENT)
				{
					switch (nEventType)
					{
					case XmlPullParser.START_TAG:
						String itemTag = xmlParam.getName();
						// nextText() returns the element's text and leaves the parser on that
						// element's END_TAG. The END_TAG case then sees a tag other than phone and
						// ignores it.
						setParam(params, xmlParam.getAttributeValue(null, "type"), itemTag, xmlParam.nextText());
						break;
					case XmlPullParser.END_TAG:
						tag = xmlParam.getName();

						/**
						 * 到表头，则结束
						 */
						if (tag.equals("phone"))
							return;
						break;
					}

					nEventType = xmlParam.next();
				}
			}
		}
	}

	private void setParam(Object params, String type, String item, String str)
	{

		try
		{
			Method setMethod;
			// The type attribute picks both the parser and the setter's argument type: XCP_set
			// plus the element name, taking an int, short or float. An unknown or missing type is
			// skipped without a log. A bad number or a missing setter is logged, and that item is
			// skipped.
			if ("int".equals(type))
			{
				Integer value = Integer.parseInt(str);
				setMethod = params.getClass().getMethod("XCP_set" + item, new Class[]
				{ int.class });
				setMethod.invoke(params, value);
			}
			else if ("short".equals(type))
			{
				Short value = Short.parseShort(str);
				setMethod = params.getClass().getMethod("XCP_set" + item, new Class[]
				{ short.class });
				setMethod.invoke(params, value);
			}
			else if ("float".equals(type))
			{
				Float value = Float.parseFloat(str);
				setMethod = params.getClass().getMethod("XCP_set" + item,
						new Class[]
								{ float.class });
				setMethod.invoke(params, value);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.shareInstance().writeLog("I-CommParamLoader.txt", "setParams exception:"+e.getMessage());
		}
	}


}
