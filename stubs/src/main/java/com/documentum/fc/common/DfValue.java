/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.common;

/** One attribute value as the repository holds it. */
public class DfValue implements IDfValue {
    private final Object value;

    public DfValue(Object value) {
        this.value = value;
    }

    public Object getObject() {
        return value;
    }
}
