package ru.seldevia.utils;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLoginInfo;

/** Opens sessions on the stand-in repository as the library's callers do. */
public class TestSessions {

    public static IDfSession open(String docbase) throws DfException {
        return open(docbase, "dmadmin");
    }

    public static IDfSession open(String docbase, String user) throws DfException {
        DfLoginInfo li = new DfLoginInfo();
        li.setUser(user);
        li.setPassword("x");
        return DfClient.getLocalClient().newSession(docbase, li);
    }
}
