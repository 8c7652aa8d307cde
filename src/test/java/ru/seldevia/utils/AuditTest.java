package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.IDfId;

import java.util.List;

import org.junit.Test;

/** Audit entries written for registered events and read back per object. */
public class AuditTest {

    @Test
    public void onlyRegisteredEventsAreWrittenAndReadBack() throws Exception {
        IDfSession session = TestSessions.open("audit_test");
        IDfPersistentObject registry = session.newObject("dmi_registry");
        registry.setString("type_name", "dm_document");
        registry.setString("event", "dss_sign");
        registry.save();
        IDfPersistentObject doc = session.newObject("dm_document");
        doc.save();
        IDfId docId = doc.getObjectId();

        AuditHelper audit = new AuditHelper(session);
        audit.audit(doc, "dss_sign", "signed by the chief");
        audit.audit(doc, "dss_reject");
        audit.setTypeName("dm_folder");
        assertEquals("dm_folder", audit.getTypeName());
        audit.audit(docId, "dss_sign");
        audit.setTypeName(null);

        AuditListHelper list = new AuditListHelper(session);
        list.query(docId);
        assertEquals(1, list.getAuditMap().size());
        List<IDfTypedObject> signed = list.getByEventName("dss_sign");
        assertEquals(1, signed.size());
        assertEquals("dmadmin", signed.get(0).getString("string_1"));
        assertEquals("signed by the chief", signed.get(0).getString("string_2"));
        assertTrue(list.getByEventName("dss_reject").isEmpty());

        StringBuilder longMessage = new StringBuilder();
        for (int i = 0; i < 30; i++) longMessage.append("подписано ");
        audit.audit(docId, "dss_sign", longMessage.toString(), "clerk");
        audit.audit(doc, "dss_sign", null, "chief");
        AuditListHelper newEvents = list.getNewEvents(docId);
        assertEquals(2, newEvents.getAuditMap().size());
        assertEquals(1, list.getAuditMap().size());
        IDfTypedObject byClerk = newEvents.getByField("string_1", "clerk").get(0);
        assertTrue(byClerk.getString("string_2").getBytes("UTF-8").length <= 200);
        assertTrue(longMessage.toString().startsWith(byClerk.getString("string_2")));
        assertEquals("dss_sign", newEvents.getByField("string_1", "chief").get(0).getString("string_2"));
    }
}
