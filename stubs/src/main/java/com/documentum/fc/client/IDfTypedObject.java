/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfAttr;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfTime;
import com.documentum.fc.common.IDfValue;

public interface IDfTypedObject {
    IDfId getObjectId() throws DfException;

    int getAttrCount() throws DfException;

    IDfAttr getAttr(int index) throws DfException;

    int findAttrIndex(String attrName) throws DfException;

    boolean hasAttr(String attrName) throws DfException;

    boolean isAttrRepeating(String attrName) throws DfException;

    int getAttrDataType(String attrName) throws DfException;

    int getValueCount(String attrName) throws DfException;

    String getString(String attrName) throws DfException;

    int getInt(String attrName) throws DfException;

    boolean getBoolean(String attrName) throws DfException;

    double getDouble(String attrName) throws DfException;

    IDfId getId(String attrName) throws DfException;

    IDfTime getTime(String attrName) throws DfException;

    IDfValue getValue(String attrName) throws DfException;

    String getRepeatingString(String attrName, int index) throws DfException;

    int getRepeatingInt(String attrName, int index) throws DfException;

    boolean getRepeatingBoolean(String attrName, int index) throws DfException;

    double getRepeatingDouble(String attrName, int index) throws DfException;

    IDfId getRepeatingId(String attrName, int index) throws DfException;

    IDfTime getRepeatingTime(String attrName, int index) throws DfException;

    IDfValue getRepeatingValue(String attrName, int index) throws DfException;

    void setString(String attrName, String value) throws DfException;

    void setInt(String attrName, int value) throws DfException;

    void setBoolean(String attrName, boolean value) throws DfException;

    void setDouble(String attrName, double value) throws DfException;

    void setId(String attrName, IDfId value) throws DfException;

    void setTime(String attrName, IDfTime value) throws DfException;

    void setValue(String attrName, IDfValue value) throws DfException;

    void setRepeatingString(String attrName, int index, String value) throws DfException;

    void appendString(String attrName, String value) throws DfException;

    void appendInt(String attrName, int value) throws DfException;

    void appendBoolean(String attrName, boolean value) throws DfException;

    void appendDouble(String attrName, double value) throws DfException;

    void appendId(String attrName, IDfId value) throws DfException;

    void appendTime(String attrName, IDfTime value) throws DfException;

    void appendValue(String attrName, IDfValue value) throws DfException;

    void removeAll(String attrName) throws DfException;
}
