package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for ksoap2-android's SoapObject (not served by Maven Central): called members only.
 * A SOAP call's named properties.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final Map properties = new LinkedHashMap();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
