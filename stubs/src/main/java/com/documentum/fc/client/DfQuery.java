/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public class DfQuery implements IDfQuery {
    private String dql;

    public void setDQL(String dql) {
        this.dql = dql;
    }

    public IDfCollection execute(IDfSession session, int queryType) throws DfException {
        return standin.repo.Dql.execute((standin.repo.Session) session, dql);
    }
}
