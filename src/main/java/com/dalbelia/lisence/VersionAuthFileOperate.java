/*
 * Checks a version authorization file against the running device and engine.
 * getVersionAuthFileStrings reads the file, decrypts its text with Common.getDesPassword and a
 * fixed key, and parses the XML into a VersionAuthFileResult holding a devcode, an Android
 * platform flag, and parallel product type, version and ID-type arrays. Both checking methods then
 * test file presence, devcode, product type, platform flag, engine version prefix and ID type, in
 * that order, returning 0 or a negative code. getVersionAuthFile also writes an init file to
 * external storage once every test passes.
 */
package com.dalbelia.lisence;

import android.os.Environment;

import com.dalbelia.jfromex.JFromEx;
import com.dalbelia.plateid.PlateIDAPI;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import dalbelia.BusinessCard.android.BusinessCardAPI;
import dalbelia.idcard.android.IDCardAPI;

public class VersionAuthFileOperate {

    /**
     * Picks the engine by productType and strips a fixed-length prefix from its version text: 9
     * characters for "13", 11 for "11", 17 for "12", and none for "10". Any other type returns "".
     */
    public String getVersionStringByType(String productType) {
        String verString = "";
        if (productType.equals("13")) {
            verString = JFromEx.jGetVersionInfo();
            verString = verString.substring(9, verString.length());
        }
        if (productType.equals("11")) {
            verString = new IDCardAPI().GetVersionInfo();
            verString = verString.substring(11, verString.length());
        }
        if (productType.equals("10")) {
            verString = new PlateIDAPI().TH_GetVersion();
            System.out.println("verString10=" + verString);
        }
        if (productType.equals("12")) {
            verString = new BusinessCardAPI().ObtainVersionInfo().substring(17);
        }
        System.out.println("verString=" + verString);
        return verString;
    }

    /**
     * Returns 0 on success, -10204 if the file is missing, -10200 on a devcode mismatch, -10201 if
     * productType is not listed, -10207 unless the platform flag is exactly "yes", -10202 if the
     * engine version does not start with the listed version, -10203 if sdkType is not a substring
     * of the listed ID types, and -10205 if writing the init file fails.
     */
    public int getVersionAuthFile(String versionAuthFilePath, String devcode, String productType, String sdkType, String passKey) {
        int verifyResult = 0;
        File versionAuthFile = new File(versionAuthFilePath);
        VersionAuthFileResult versionAuthFileResult = null;
        if (versionAuthFile.exists()) {
            try {
                versionAuthFileResult = getVersionAuthFileStrings(versionAuthFilePath);
            } catch (DOMException e) {
            } catch (Exception e2) {
            }
            if (versionAuthFileResult.devcode.equals(devcode)) {
                // 111 marks "not found"; there is no early break, so the last matching Product
                // entry is used.
                int index = 111;
                for (int i = 0; i < versionAuthFileResult.productTypes.length; i++) {
                    if (versionAuthFileResult.productTypes[i] != null && !versionAuthFileResult.productTypes[i].equals("") && !versionAuthFileResult.productTypes[i].equals("null") && versionAuthFileResult.productTypes[i].equals(productType)) {
                        index = i;
                    }
                }
                if (index != 111) {
                    if (versionAuthFileResult.androidPlatform == null || versionAuthFileResult.androidPlatform.equals("") || versionAuthFileResult.androidPlatform.equals("null") || !versionAuthFileResult.androidPlatform.equals("yes")) {
                        verifyResult = -10207;
                    } else {
                        String verString = getVersionStringByType(productType);
                        // This is a prefix test: a listed version "4" accepts engine versions
                        // "4.1" and "4.2".
                        if (verString.startsWith(versionAuthFileResult.productVersions[index])) {
                            // contains is a substring test, so an ID-type list "1,2" accepts
                            // sdkType "2".
                            if (!versionAuthFileResult.IDTypes[index].contains(sdkType)) {
                                verifyResult = -10203;
                            } else {
                                Common tmpCommon = new Common();
                                String tmpStorageDir = Environment.getExternalStorageDirectory() + "/AndroidWT";
                                File tmpFile = new File(tmpStorageDir);
                                if (!tmpFile.exists()) {
                                    tmpFile.mkdirs();
                                }
                                try {
                                    // Any existing init file is deleted first so the new content
                                    // replaces it. The content is passKey run through
                                    // Common.getDesPassword with the same fixed key used to read
                                    // the authorization file.
                                    File initFile = new File(new StringBuilder(String.valueOf(tmpStorageDir)).append("/wtversioninit.lsc").toString());
                                    if (initFile.exists()) {
                                        initFile.delete();
                                    }
                                    initFile.createNewFile();
                                    String result = new StringBuffer().append(tmpCommon.getDesPassword(passKey, "wtversion5_5")).toString();
                                    FileOutputStream outputStream = new FileOutputStream(initFile);
                                    outputStream.write(result.getBytes());
                                    outputStream.close();
                                } catch (Exception e2) {
                                    verifyResult = -10205;
                                }
                            }
                        } else {
                            verifyResult = -10202;
                        }
                    }
                } else {
                    verifyResult = -10201;
                }
            } else {
                verifyResult = -10200;
            }
        } else {
            verifyResult = -10204;
        }
        System.out.println("AUTH-ReturnAuthority:" + verifyResult);
        return verifyResult;
    }

    /**
     * Runs the same checks in the same order with the same codes as getVersionAuthFile, minus
     * -10205, but writes nothing; i stays 0 on success and comes back through the ternary.
     */
    public int verifyVersionAuthFile(String versionAuthFilePath, String devcode, String productType, String sdkType) {
        int i = 0;
        File versionAuthFile = new File(versionAuthFilePath);
        VersionAuthFileResult versionAuthFileResult = null;
        if (versionAuthFile.exists()) {
            try {
                versionAuthFileResult = getVersionAuthFileStrings(versionAuthFilePath);
            } catch (DOMException e) {
            } catch (Exception e2) {
            }
            if (versionAuthFileResult.devcode.equals(devcode)) {
                int index = 111;
                for (int j = 0; j < versionAuthFileResult.productTypes.length; j++) {
                    if (versionAuthFileResult.productTypes[j] != null && !versionAuthFileResult.productTypes[j].equals("") && !versionAuthFileResult.productTypes[j].equals("null") && versionAuthFileResult.productTypes[j].equals(productType)) {
                        index = j;
                    }
                }
                if (index == 111) {
                    return -10201;
                }
                if (versionAuthFileResult.androidPlatform == null || versionAuthFileResult.androidPlatform.equals("") || versionAuthFileResult.androidPlatform.equals("null") || !versionAuthFileResult.androidPlatform.equals("yes")) {
                    return -10207;
                }
                if (getVersionStringByType(productType).startsWith(versionAuthFileResult.productVersions[index])) {
                    return versionAuthFileResult.IDTypes[index].contains(sdkType) ? i : -10203;
                } else {
                    return -10202;
                }
            } else {
                i = -10200;
            }
        } else {
            i = -10204;
        }
        return i;
    }

    /**
     * Throws if the builder cannot be created or the decrypted text is not well-formed XML. A file
     * that cannot be read is treated as empty text and still goes through decryption and parsing.
     */
    private VersionAuthFileResult getVersionAuthFileStrings(String versionAuthFilePath) throws IOException, ParserConfigurationException, SAXException {
        String result2 = "";
        VersionAuthFileResult versionAuthFileResult = new VersionAuthFileResult();
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            // refuse DOCTYPE declarations so no external entities are resolved
            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
        }
        DocumentBuilder inBuilder = builderFactory.newDocumentBuilder();
        try {
            FileReader fileReader = new FileReader(versionAuthFilePath);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String name = "";
            // Lines are joined with no separator, so line breaks in the file never reach the
            // decrypted text.
            for (String str = bufferedReader.readLine(); str != null; str = bufferedReader.readLine()) {
                name = name + str;
            }
            bufferedReader.close();
            fileReader.close();
            result2 = name;
        } catch (Exception e) {
        }
        Common tmpCommon = new Common();
        String str2 = tmpCommon.getDesPassword(result2, "wtversion5_5");
        Element root = inBuilder.parse(new ByteArrayInputStream(str2.getBytes())).getDocumentElement();
        NodeList devcodeNodes = root.getElementsByTagName("Devcode");
        // Only the first Devcode element is used, and it must carry a Value attribute.
        Node firstChild = devcodeNodes.item(0);
        if (firstChild.getNodeName().equals("Devcode")) {
            versionAuthFileResult.devcode = firstChild.getAttributes().getNamedItem("Value").getNodeValue();
        }
        NodeList platformNodes = root.getElementsByTagName("Platform");
        String platformNodeValue;
        // With no Platform element the flag defaults to "yes"; when one is present, its Android
        // attribute is taken as is.
        if (platformNodes.getLength() == 0) {
            platformNodeValue = "yes";
            versionAuthFileResult.androidPlatform = platformNodeValue;
        } else {
            Node platformNode = platformNodes.item(0);
            if (platformNode.getNodeName().equals("Platform")) {
                platformNodeValue = platformNode.getAttributes().getNamedItem("Android").getNodeValue();
                versionAuthFileResult.androidPlatform = platformNodeValue;
            }
        }
        Node item;
        Node nodeVale;
        NodeList productNodes = root.getElementsByTagName("Product");
        int size = productNodes.getLength();
        // The three arrays are sized to the Product count and filled at the same index, so
        // productTypes[i], productVersions[i] and IDTypes[i] describe one Product; each Product
        // needs Type, Version and Authype attributes.
        versionAuthFileResult.productTypes = new String[size];
        versionAuthFileResult.productVersions = new String[size];
        versionAuthFileResult.IDTypes = new String[size];
        for (size = 0; size < productNodes.getLength(); size++) {
            item = productNodes.item(size);
            if (item.getNodeName().equals("Product")) {
                NamedNodeMap attributes = item.getAttributes();
                nodeVale = attributes.getNamedItem("Type");
                versionAuthFileResult.productTypes[size] = nodeVale.getNodeValue();
                nodeVale = attributes.getNamedItem("Version");
                versionAuthFileResult.productVersions[size] = nodeVale.getNodeValue();
                nodeVale = attributes.getNamedItem("Authype");
                versionAuthFileResult.IDTypes[size] = nodeVale.getNodeValue();
            }
        }
        return versionAuthFileResult;
    }
}
