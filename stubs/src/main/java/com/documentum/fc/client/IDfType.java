/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfType extends IDfPersistentObject {
    int DF_BOOLEAN = 0;
    int DF_INTEGER = 1;
    int DF_STRING = 2;
    int DF_ID = 3;
    int DF_TIME = 4;
    int DF_DOUBLE = 5;
    int DF_UNDEFINED = 6;

    String getName() throws DfException;

    IDfType getSuperType() throws DfException;

    boolean isSubTypeOf(String typeName) throws DfException;

    int getTypeAttrCount() throws DfException;

    String getTypeAttrNameAt(int index) throws DfException;

    int findTypeAttrIndex(String attrName) throws DfException;
}
