/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public abstract class DfClient implements IDfClient {
    private static IDfClient localClient;

    public static synchronized IDfClient getLocalClient() throws DfException {
        if (localClient == null) localClient = new standin.repo.Client();
        return localClient;
    }
}
