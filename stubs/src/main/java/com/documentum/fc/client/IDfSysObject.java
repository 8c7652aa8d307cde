/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public interface IDfSysObject extends IDfPersistentObject {
    String getObjectName() throws DfException;

    void setObjectName(String name) throws DfException;

    String getTypeName() throws DfException;

    String getOwnerName() throws DfException;

    void setOwnerName(String name) throws DfException;

    void setACLName(String name) throws DfException;

    void setACLDomain(String domain) throws DfException;

    void useACL(String aclType) throws DfException;

    int getPermit() throws DfException;

    String getXPermitNames(String accessorName) throws DfException;

    void link(String folderSpec) throws DfException;

    void unlink(String folderSpec) throws DfException;

    int getFolderIdCount() throws DfException;

    IDfId getFolderId(int index) throws DfException;

    boolean getHasFolder() throws DfException;

    boolean isCheckedOut() throws DfException;

    void cancelCheckout() throws DfException;

    void destroyAllVersions() throws DfException;

    String getContentType() throws DfException;

    void setContentType(String format) throws DfException;

    int getPageCount() throws DfException;

    ByteArrayInputStream getContent() throws DfException;

    boolean setContent(ByteArrayOutputStream content) throws DfException;

    void setFile(String fileName) throws DfException;

    void setFileEx(String fileName, String format, int pageNumber, String otherFile) throws DfException;

    String getFileEx(String fileName, String format, int pageNumber, boolean other) throws DfException;

    void removeContent(int pageNumber) throws DfException;

    void addRendition(String fileName, String format) throws DfException;

    void removeRendition(String format) throws DfException;

    IDfCollection getRenditions(String attrNames) throws DfException;

    boolean isVirtualDocument() throws DfException;

    IDfVirtualDocument asVirtualDocument(String lateBindingValue, boolean followRootAssembly) throws DfException;
}
