/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.common;

public interface IDfList {
    int getCount() throws DfException;

    String getString(int index) throws DfException;

    int findStringIndex(String value) throws DfException;
}
