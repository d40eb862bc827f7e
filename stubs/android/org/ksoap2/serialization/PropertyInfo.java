package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's PropertyInfo: one named child of a SoapObject.
 */
public class PropertyInfo {
    public String name;
    public Object value;

    public Object getValue() {
        return value;
    }
}
