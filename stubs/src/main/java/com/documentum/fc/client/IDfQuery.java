/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfQuery {
    int DF_READ_QUERY = 0;
    int DF_QUERY = 1;
    int DF_EXEC_QUERY = 3;

    void setDQL(String dql);

    IDfCollection execute(IDfSession session, int queryType) throws DfException;
}
