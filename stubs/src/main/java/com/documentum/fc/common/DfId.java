/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.common;

public class DfId implements IDfId {
    public static final IDfId DF_NULLID = new DfId("0000000000000000");

    private final String id;

    public DfId(String id) {
        this.id = id == null ? "0000000000000000" : id;
    }

    public static boolean isObjectId(String id) {
        return id != null && id.matches("[0-9a-fA-F]{16}") && !id.matches("0{16}");
    }

    public String getId() {
        return id;
    }

    public boolean isNull() {
        return !isObjectId(id);
    }

    public boolean isObjectId() {
        return isObjectId(id);
    }

    public boolean equals(Object other) {
        return other instanceof IDfId && id.equalsIgnoreCase(((IDfId) other).getId());
    }

    public int hashCode() {
        return id.toLowerCase().hashCode();
    }

    public String toString() {
        return id;
    }
}
