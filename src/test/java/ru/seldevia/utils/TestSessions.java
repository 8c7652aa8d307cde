package ru.seldevia.utils;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLoginInfo;

/** Opens sessions on the stand-in repository as the library's callers do, and makes objects in them. */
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

    /** A saved sysobject of the type with the name. */
    public static IDfSysObject newObject(IDfSession session, String type, String name) throws DfException {
        IDfSysObject obj = (IDfSysObject) session.newObject(type);
        obj.setObjectName(name);
        obj.save();
        return obj;
    }
}
