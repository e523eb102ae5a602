/*
 * Sends one SOAP request, newCardAuthActivation, carrying a serial number, mfp, type and device id
 * to an activation web service, and returns the text of the reply's result property.
 */
package com.dalbelia.lisence;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CallWebService
{
  private static final String NAMESPACE = "http://webservice.example/";
  private static final String URL = "http://auth.example:8888/cxfServer_A/CardAuth?";
  private static final String METHOD_NAME = "newCardAuthActivation";

  public static String post(String serialnumber, String mfp, String type,
		  String deviceId, String url)
  {
    SoapObject request = new SoapObject("http://webservice.example/", "newCardAuthActivation");
    request.addProperty("serialnumber", serialnumber);
    request.addProperty("mfp", mfp);
    request.addProperty("type", type);
    request.addProperty("deviceId", deviceId);
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
    envelope.bodyOut = request;
    envelope.setOutputSoapObject(request);
    try
    {
    	String URL = "http://auth.example:8888/cxfServer_A/CardAuth?";
    	// A non-empty url replaces the default base, with /cxfServer_A/CardAuth? appended to it.
    	if(url != null && !url.equals(""))
    		URL = url+"/cxfServer_A/CardAuth?";
    	System.out.println("url=" + URL);
      // The SOAP action is NAMESPACE followed by METHOD_NAME.
      new HttpTransportSE(URL).call(NAMESPACE + METHOD_NAME, envelope);
    }
    catch (IOException e)
    {
      System.out.println("Network is unreachable!");
      e.printStackTrace();
    }
    catch (XmlPullParserException e)
    {
      e.printStackTrace();
    }
    // Errors above are only printed, so this line still runs. The reply must carry a result
    // property, or the lookup throws.
    SoapObject response = (SoapObject)envelope.bodyIn;
    String result = response.getProperty("result").toString();
    return result;
  }
}
