/*
 * Keeps one licence record for the device in two places: the file bankcard.lsc in the AndroidWT
 * folder of external storage, and row _id=1 of table wt_lsc in database wt.db. saveInformation
 * first calls loadInformation to merge any record stored for a different device. It then builds an
 * XML document with one Device element and one Product element per slot, passes the XML text
 * through Common.decryptText, and writes the result to the file and then to the database.
 * loadInformation restores a missing file from the database, reads and transforms the file back
 * into XML, parses it into a DalbeliaLSCXMLInformation, and fills an empty database row from the
 * file. setContext must be called before either method, because both open the database with the
 * stored context.
 */
package com.dalbelia.bankcard.lisence;

import com.dalbelia.lisence.Common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DalbeliaLSCOperateTools
{
  /**
   * Shared by every call and null until setContext runs; both public methods hand it to
   * SqliteHelperUtils when they open wt.db.
   */
  private static Context context;
  /**
   * Read once when the class loads; every file and folder path below is built from it.
   */
  public static final String sdPath = Environment.getExternalStorageDirectory().toString();
  /**
   * All three statements address only row _id=1, so the table holds a single licence text.
   */
  private static String selectSql = "select * from wt_lsc where _id=1";
  private static String insertSql = "insert into wt_lsc(_id,wt_content) values(?,?)";
  private static String updateSql = "update wt_lsc set wt_content=? where _id=?";

  public static void setContext(Context context)
  {
    DalbeliaLSCOperateTools.context = context;
  }

  public static Boolean saveInformation(DalbeliaLSCXMLInformation wfxmlInformation)
  {
    // Returns the stored entry for this device id, or null when neither the file nor the database
    // holds anything.
    DalbeliaLSCXMLInformation storedInformation = loadInformation(wfxmlInformation.deviceId);
    // Keep the records of the other devices, joined with "==="
    if ((storedInformation != null) && (!wfxmlInformation.deviceId.equals(storedInformation.deviceId)))
    {
      // Example: a new id B and a stored id A give B===A, and every other field is joined in the
      // same order, so position k of each field belongs to one device. When the stored entry has
      // the same id, nothing is merged and the new record replaces the whole stored text.
      wfxmlInformation.deviceId = (new StringBuilder()).append(wfxmlInformation.deviceId).append("===").append(storedInformation.deviceId).toString();
      wfxmlInformation.sno = (wfxmlInformation.sno + "===" + storedInformation.sno);
      wfxmlInformation.ano = (wfxmlInformation.ano + "===" + storedInformation.ano);
      wfxmlInformation.mno = (wfxmlInformation.mno + "===" + storedInformation.mno);
      wfxmlInformation.androidId = (wfxmlInformation.androidId + "===" + storedInformation.androidId);
      wfxmlInformation.simNo = (wfxmlInformation.simNo + "===" + storedInformation.simNo);
    }
    try
    {
      // A ParserConfigurationException from this line is caught at the end and returns false.
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element infoElement = document.createElement("Info");
      Element deviceElement = document.createElement("Device");
      deviceElement.setAttribute("Mno", wfxmlInformation.mno);
      deviceElement.setAttribute("Sno", wfxmlInformation.sno);
      deviceElement.setAttribute("Ano", wfxmlInformation.ano);
      deviceElement.setAttribute("Deviceid", wfxmlInformation.deviceId);
      deviceElement.setAttribute("Androidid", wfxmlInformation.androidId);
      deviceElement.setAttribute("Simno", wfxmlInformation.simNo);
      infoElement.appendChild(deviceElement);
      int i;
      // The product count is the longest of the three arrays; with the default ten-slot arrays it
      // is 10. The loop reads index j from all three arrays, so all three are expected to have
      // this length.
      if (wfxmlInformation.types.length >= wfxmlInformation.dueDates.length)
        i = wfxmlInformation.types.length;
      else
        i = wfxmlInformation.dueDates.length;
      if (i < wfxmlInformation.sums.length)
        i = wfxmlInformation.sums.length;
      // With zero products nothing is written and the method returns false.
      if (i > 0)
      {
        for (int j = 0; j < i; j++)
        {
          Element productElement = document.createElement("Product");
       
          String str = wfxmlInformation.types[j];
          // A null value, an empty string and the literal text "null" are all stored as an empty
          // attribute. The same rule applies to Duedate and Sum.
          if ((str == null) || (str.equals("")) || (str.equals("null")))
          	 str = "";
              productElement.setAttribute("Type", str);
          str = wfxmlInformation.dueDates[j];
          if ((str == null) || (str.equals("")) || (str.equals("null")))
          	str = "";
          
          productElement.setAttribute("Duedate", str);	
          str = wfxmlInformation.sums[j];
          
          if ((str == null) || (str.equals("")) || (str.equals("null")))
          	str = "";
          
          productElement.setAttribute("Sum", str);	
          infoElement.appendChild(productElement);
        }
      }
      else
      {
        System.out.println("maxLength=" + i);
        return false;
      }
      // Info becomes the root only after all of its children are added, which gives <Info><Device
      // .../><Product .../>...</Info>.
      document.appendChild(infoElement);
      try
      {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        // The output uses UTF-8, indentation and an XML declaration.
        transformer.setOutputProperty("encoding", "UTF-8");
        transformer.setOutputProperty("indent", "yes");
        transformer.setOutputProperty("omit-xml-declaration", "no");
        File lscFile = new File(sdPath + "/AndroidWT/" + "bankcard.lsc");
        File dir = new File(sdPath + "/AndroidWT");
        // Creates the folder if needed, so createNewFile below can succeed.
        if (!dir.exists())
          dir.mkdirs();
        // The old file is removed before the new one is created. If creation fails, the method
        // returns false and the old file is already gone.
        lscFile.delete();
        try
        {
          lscFile.createNewFile();
        }
        catch (IOException e)
        {
          e.printStackTrace();
          return false;
        }
        // The transform writes to memory first, so a transform failure leaves a new empty file
        // with nothing in it.
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        try
        {
          transformer.transform(new DOMSource(document), result);
        }
        catch (TransformerException e)
        {
          e.printStackTrace();
          return false;
        }
        new Common();
        try
        {
          String xml = result.getWriter().toString();
          // Common.decryptText Base64-decodes its input and passes it to EncryptFile.xorEncode
          // with a fixed key, returning an empty string on IOException. The same string goes to
          // the file and to the database, so both copies hold the same text.
          String content = Common.decryptText(xml);
          FileOutputStream outputStream = new FileOutputStream(lscFile);
          // getBytes uses the platform default charset.
          outputStream.write(new StringBuffer().append(content).toString().getBytes());
          outputStream.close();
          System.out.println("查询数据库");
          SqliteHelperUtils db = new SqliteHelperUtils(context, "wt.db");
          // A non-empty result updates row 1, an empty result inserts it, and null leaves the
          // table as it is.
          String res = db.query(selectSql);
          if ((res != null) && (!res.equals("")))
          {
            // The argument order follows each statement's placeholders: content first for update,
            // id first for insert.
            Object[] args = { content, Integer.valueOf(1) };
            db.execute(updateSql, args);
          }
          else if ((res != null) && (res.equals("")))
          {
            System.out.println("插入数据库");
            Object[] args = { Integer.valueOf(1), content };
            db.execute(insertSql, args);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return false;
        }
      }
      catch (TransformerConfigurationException e)
      {
        e.printStackTrace();
        return false;
      }
      catch (TransformerFactoryConfigurationError e)
      {
        e.printStackTrace();
        return false;
      }
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Returns null when there is no stored text, the parser can't be built, the file can't be opened
   * or read, or decryptText throws. Otherwise it returns a record, which may be only partly filled
   * if parsing fails.
   */
  public static DalbeliaLSCXMLInformation loadInformation(String deviceId)
  {
    DalbeliaLSCXMLInformation wfxmlInformation = new DalbeliaLSCXMLInformation();
    String path = sdPath + "/AndroidWT/" + "bankcard.lsc";
    File file = new File(path);
    SqliteHelperUtils db = new SqliteHelperUtils(context, "wt.db");
    String res;
    // When the file is missing, the database copy is written back to the file before reading. If
    // the file still can't be opened, the FileNotFoundException below makes the method return
    // null.
    if (!file.exists())
    {
      System.out.println("查询数据库");
      res = db.query(selectSql);
      if ((res == null) || (res.equals("")))
        return null;
      try
      {
        FileOutputStream outputStream = new FileOutputStream(file);
        outputStream.write(new StringBuffer().append(res).toString().getBytes());
        outputStream.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    DocumentBuilder builder;
    try
    {
      builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }
    catch (ParserConfigurationException e)
    {
      return null;
    }
    try
    {
      FileReader fileReader = new FileReader(path);
      BufferedReader bufferedReader = new BufferedReader(fileReader);
      // The lines are joined without their line breaks.
      String line = bufferedReader.readLine();
      res = "";
      while (line != null)
      {
        res = res + line;
        line = bufferedReader.readLine();
      }
      bufferedReader.close();
      fileReader.close();
      String fileContent = res;
      new Common();
      String xml;
      try
      {
        xml = Common.decryptText(fileContent);
      }
      catch (Exception e)
      {
        return null;
      }
      // Still true here unless the file was removed between the read above and this check.
      boolean fileExists = file.exists();
      if (fileExists)
      {
        try
        {
          byte[] series = xml.getBytes();
          ByteArrayInputStream bis = new ByteArrayInputStream(series);
          Document document = builder.parse(bis);
          Element root = document.getDocumentElement();
          // Only the first Device element is read. A missing element or attribute throws
          // NullPointerException, which the generic catch below takes, keeping the fields read so
          // far.
          Node deviceNode = root.getElementsByTagName("Device").item(0);
          if (deviceNode.getNodeName().equals("Device"))
          {
            NamedNodeMap attributes = deviceNode.getAttributes();
            Node attribute = attributes.getNamedItem("Mno");
            wfxmlInformation.mno = attribute.getNodeValue();
            attribute = attributes.getNamedItem("Sno");
            wfxmlInformation.sno = attribute.getNodeValue();
            attribute = attributes.getNamedItem("Ano");
            wfxmlInformation.ano = attribute.getNodeValue();
            attribute = attributes.getNamedItem("Deviceid");
            wfxmlInformation.deviceId = attribute.getNodeValue();
            attribute = attributes.getNamedItem("Androidid");
            wfxmlInformation.androidId = attribute.getNodeValue();
            attribute = attributes.getNamedItem("Simno");
            wfxmlInformation.simNo = attribute.getNodeValue();
            // A joined record, where position k of each field belongs to device k. Example:
            // deviceId B===A with argument A gives index 1, so each field takes its second part.
            if (wfxmlInformation.deviceId.contains("==="))
            {
              String[] mnoArray = wfxmlInformation.mno.split("===");
              String[] snoArray = wfxmlInformation.sno.split("===");
              String[] anoArray = wfxmlInformation.ano.split("===");
              String[] deviceidArray = wfxmlInformation.deviceId.split("===");
              String[] androididArray = wfxmlInformation.androidId.split("===");
              String[] simnoArray = wfxmlInformation.simNo.split("===");
              int index = -1;//存放当前设备id的索引
          		for(int i=0;i<deviceidArray.length;i++){
        			// If the id appears more than once, the last match wins.
        			if(deviceidArray[i].equals(deviceId)){
        				wfxmlInformation.deviceId = deviceId;
        				index = i;
        			}
        		}
           		// With no match, the first device id is reported while the other fields keep their
           		// joined text.
           		if(!wfxmlInformation.deviceId.equals(deviceId)){
        			wfxmlInformation.deviceId = deviceidArray[0];
        		}
           		if(index != -1){
           			wfxmlInformation.mno = mnoArray[index];
           			wfxmlInformation.sno = snoArray[index];
           			wfxmlInformation.ano = anoArray[index];
           			wfxmlInformation.androidId = androididArray[index];
           			wfxmlInformation.simNo = simnoArray[index];
           		}
            } 
          	
          }
          // Product j fills slot j of each ten-slot array. An eleventh Product throws, which the
          // generic catch below takes, and the loop stops.
          int j = 0;
          NodeList productNodes = root.getElementsByTagName("Product");
          while (j < productNodes.getLength())
          {
            Node productNode = productNodes.item(j);
            if (productNode.getNodeName().equals("Product"))
            {
              NamedNodeMap productAttributes = productNode.getAttributes();
              Node productAttribute = productAttributes.getNamedItem("Type");
              wfxmlInformation.types[j] = productAttribute.getNodeValue();
              productAttribute = productAttributes.getNamedItem("Duedate");
              wfxmlInformation.dueDates[j] = productAttribute.getNodeValue();
              productAttribute = productAttributes.getNamedItem("Sum");
              wfxmlInformation.sums[j] = productAttribute.getNodeValue();
            }
            j++;
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        catch (SAXException e)
        {
          e.printStackTrace();
        }
        catch (Exception e) {
			e.printStackTrace();
		}
    		  // The file exists: copy its content into the database when the stored copy is empty
    		  try{
    			  String wt_content = db.query(DalbeliaLSCOperateTools.selectSql);
    			  // The inserted text is the raw file content before decryptText, the same form
    			  // that saveInformation stores. Any failure here is swallowed and the record is
    			  // still returned.
    			  if((wt_content != null) && (wt_content.equals(""))){
    				  System.out.println("如果文件存在并且数据库中数据为空，则将授权文件内容写入数据库 start");
    				  Object[] args = { Integer.valueOf(1), fileContent };
                      db.execute(DalbeliaLSCOperateTools.insertSql, args);
    				  System.out.println("如果文件存在并且数据库中数据为空，则将授权文件内容写入数据库 end");
    			  }
    		  }catch(Exception e){
    			  
    		  }    	  
				
      }
    }
    catch (FileNotFoundException e)
    {
      // A file that can't be opened or read gives null.
      return null;
    }
    catch (IOException e)
    {
      return null;
    }
    return wfxmlInformation;
  }
}
