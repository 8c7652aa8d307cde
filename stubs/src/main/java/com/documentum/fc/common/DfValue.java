/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.common;

/** One attribute value as the repository holds it, with its data type. */
public class DfValue implements IDfValue {
    private final Object value;
    private final int dataType;

    public DfValue(Object value, int dataType) {
        this.value = value;
        this.dataType = dataType;
    }

    public Object getObject() {
        return value;
    }

    public int getDataType() {
        return dataType;
    }

    public String asString() {
        return value == null ? "" : value.toString();
    }
}
