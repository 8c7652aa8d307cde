/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.operations;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfList;

public interface IDfFormatRecognizer {
    IDfList getSuggestedFileFormats() throws DfException;

    String getDefaultSuggestedFileFormat() throws DfException;
}
