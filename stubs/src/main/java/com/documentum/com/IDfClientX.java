/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.com;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.operations.IDfDeleteOperation;
import com.documentum.operations.IDfFormatRecognizer;

public interface IDfClientX {
    String getDFCVersion();

    IDfFormatRecognizer getFormatRecognizer(IDfSession session, String filePath, String hint) throws DfException;

    IDfDeleteOperation getDeleteOperation() throws DfException;
}
