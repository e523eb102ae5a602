package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Stand-in for ksoap2-android's HTTP transport, used here only by the OCR SDK's licence
 * activation: a licence server stand-in, it always refuses (no activation is ever answered).
 */
public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        throw new IOException("licence activation refused: " + url);
    }
}
