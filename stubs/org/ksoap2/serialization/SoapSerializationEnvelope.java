package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2-android's SOAP envelope: called members only. bodyOut is what is sent,
 * bodyIn what came back.
 */
public class SoapSerializationEnvelope {
    public Object bodyIn;
    public Object bodyOut;

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
