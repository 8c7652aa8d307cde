package ru.seldevia;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfLoginInfo;
import com.documentum.fc.common.IDfLoginInfo;

import ru.seldevia.utils.DocbaseUtils;
import ru.seldevia.utils.QueryUtils;
import ru.seldevia.utils.StringTransliterationUtils;

/**
 * A caller of the library: opens a session on the stand-in repository, saves a document and reads
 * it back through the library.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        IDfClient client = DfClient.getLocalClient();
        IDfLoginInfo li = new DfLoginInfo();
        li.setUser("dmadmin");
        li.setPassword("x");
        IDfSession session = client.newSession("example", li);
        try {
            IDfSysObject doc = (IDfSysObject) session.newObject("dm_document");
            doc.setObjectName(StringTransliterationUtils.transliterateString("Отчёт (ф.1)"));
            doc.save();
            System.out.println("Repository " + DocbaseUtils.getDocbaseName(session) + ", user "
                    + DocbaseUtils.getLoginUserName(session));
            System.out.println("Documents: " + QueryUtils.performStringQuery(
                    "select object_name from dm_document where object_name like 'otch%'", session));
        } finally {
            session.disconnect();
        }
    }
}
