/*
 * Checks a device against an encrypted XML license file and, when every check passes, stores a
 * decrypted key in external storage. authorize reads and decrypts the file through parseAuthFile,
 * which fills a VersionAuthFileResult. It then checks, in this order, the device code, the product
 * type, the platform flag, a kernel version prefix from getKernelVersion, and the auth type. The
 * first failed check sets its own negative code, and 0 means the key was written.
 */
package com.dalbelia.bankcard;

import android.os.Environment;

import com.dalbelia.lisence.Common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VersionAuthFileOperate {

	/**
	 * Returns 0 on success or the negative code of the first failed step; the branches nest so
	 * that each check runs only when all earlier ones passed.
	 */
	public static int authorize(String filePath, String device, String product, String authtype, String inputKey) {
		String AppDataPath = "";
		int result = 0;
		
		File file = new File(filePath);
		VersionAuthFileResult authFileResult = null;
		if(file.exists()) {
			try {
				authFileResult = parseAuthFile(filePath);
			} catch (DOMException e) {
				// parse errors leave authFileResult null
			} catch (Exception e) {
				// parse errors leave authFileResult null
			}	
			if (authFileResult.devCode.equals(device)) {				
				// 111 marks that no product entry matched
				int productIndex = 111;
				// The loop does not stop on a match, so duplicate types resolve to the last one:
				// types A, B, A with product A give index 2.
				for(int i = 0; i < authFileResult.productTypes.length; i++) {
					if(authFileResult.productTypes[i] != null && !authFileResult.productTypes[i].equals("") && !authFileResult.productTypes[i].equals("null")) {
						if(authFileResult.productTypes[i].equals(product)) {
							productIndex = i;
						}
					}
				}
		
				if(productIndex != 111) {
					// Only the exact value yes passes; parseAuthFile supplies yes when the file
					// has no Platform element.
					if(authFileResult.platform != null && !authFileResult.platform.equals("") && !authFileResult.platform.equals("null") && authFileResult.platform.equals("yes")) {	
						String verString = getKernelVersion();
						// This is a prefix match, so a stored version 3.1 accepts a kernel version
						// 3.1.7.
						if(verString.startsWith(authFileResult.productVersions[productIndex])) {
							// contains is a substring test, so an authtype of 1 is accepted by a
							// stored auth type of 12.
							if (authFileResult.productAuthTypes[productIndex].contains(authtype)) {
								Common common = new Common();
								AppDataPath = Environment.getExternalStorageDirectory()+"/AndroidWT";
								
								File dir = new File(AppDataPath); 
								if(!dir.exists()){
										dir.mkdirs(); 
								}
								
								try{		
									File file1 = new File(AppDataPath+"/wtversioninit.lsc"); 
									if(file1.exists()){		
										file1.delete();			
									} 
									file1.createNewFile(); 				
								 	// The key is decrypted inside the try, so any exception from
								 	// decryption, opening or writing the file yields -10205.
								 	String content = common.decryptText(inputKey);
									FileOutputStream outStream = new FileOutputStream(file1); 
									StringBuffer sb= new StringBuffer(); 
									sb.append(content); 	
									outStream.write(sb.toString().getBytes()); 	         
									outStream.close(); 
								}catch(Exception ex) {	
									result = -10205;
								}  
							} else {		
								result = -10203;
							}
						} else {
							result = -10202;	
						}
					} else {
						result = -10207;	
					}
				} else {
					result = -10201;	
				}
			} else {
				result = -10200;
			}
		} else {
			result = -10204;
		}
	 				
		System.out.println("AUTH-ReturnAuthority:"+result);
		return result;
	}
	
	/**
	 * Delegates to BankCardAPI and logs the reported version; authorize compares its start with
	 * the version stored for the matched product.
	 */
	public static String getKernelVersion() { 
		BankCardAPI api = new BankCardAPI();
		String verString = ""; 		
		
		verString = api.GetKernalVersion(); 
		System.out.println("verString="+verString);
		return verString;	
	}
	
	private static VersionAuthFileResult parseAuthFile(String authFile) throws IOException, ParserConfigurationException,
			SAXException {
		VersionAuthFileResult obj;
		Node node;

		obj = new VersionAuthFileResult(); 
		// 获取DOM解析工厂
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 获取DOM解析器
		DocumentBuilder db = factory.newDocumentBuilder();
		// 把要解析的XML文档转化为输入流，以便DOM解析器解析它
		
		String s1= ""; 
		String line1 = ""; 
		
		try { 		
			FileReader fis = new FileReader(authFile); 	 	
			BufferedReader br = new BufferedReader(fis); 
			// readLine drops line terminators, so the whole file is joined into one string before
			// decryption.
			s1= br.readLine();
			while(s1 != null) {	
				line1+=s1;
				s1= br.readLine();
			}	 
		    br.close();		            
		    fis.close(); 	
		} catch(Exception e) {
			// Any read failure leaves the empty string to be decrypted and parsed.
			line1 = "";
		} 
		
		Common common = new Common();
		line1 = common.decryptText(line1);
		InputStream is = new ByteArrayInputStream(line1.getBytes());
		
		
		// 解析XML文档，得到代表文档的Document对象
		Document document = db.parse(is);
		// 获取文档节点
		Element rootElement = document.getDocumentElement();
		// Only the first Devcode element and its Value attribute are read.
		NodeList books = rootElement.getElementsByTagName("Devcode");
		node = books.item(0);
		if (node.getNodeName().equals("Devcode")) {
			Node attr = node.getAttributes().getNamedItem("Value");
			obj.devCode = attr.getNodeValue();
		}
		
		books = rootElement.getElementsByTagName("Platform");
		if (books.getLength() == 0) {
			obj.platform = "yes";
		}else{
			node = books.item(0);
			if (node.getNodeName().equals("Platform")) {
				Node attr = node.getAttributes().getNamedItem("Android");
				obj.platform = attr.getNodeValue();
			}			
		}
	
		NodeList topic = rootElement.getElementsByTagName("Product");
		// The three arrays are parallel: index i holds the Type, Version and Authype of the i-th
		// Product element, the same index authorize uses for all three.
		obj.productTypes = new String[topic.getLength()];
		obj.productVersions = new String[topic.getLength()];
		obj.productAuthTypes = new String[topic.getLength()];
		for (int i = 0; i < topic.getLength(); i++) {
			node = topic.item(i);
			if (node.getNodeName().equals("Product")) {
				NamedNodeMap map = node.getAttributes();
				Node attr = map.getNamedItem("Type");
				obj.productTypes[i] = attr.getNodeValue();
				attr = map.getNamedItem("Version");
				obj.productVersions[i] = attr.getNodeValue();
				attr = map.getNamedItem("Authype");
				obj.productAuthTypes[i] = attr.getNodeValue();
			}
		}

		return obj;
	} 	
}
