/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.com;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.operations.IDfDeleteOperation;
import com.documentum.operations.IDfFormatRecognizer;

public class DfClientX implements IDfClientX {
    public String getDFCVersion() {
        return "stand-in";
    }

    public IDfFormatRecognizer getFormatRecognizer(IDfSession session, String filePath, String hint) throws DfException {
        return new standin.repo.FormatRecognizer((standin.repo.Session) session, filePath);
    }

    public IDfDeleteOperation getDeleteOperation() throws DfException {
        return new standin.repo.DeleteOperation();
    }
}
