package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.documentum.fc.client.IDfRelation;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

import org.junit.BeforeClass;
import org.junit.Test;

/** XForm relations of objects, and forms shared by TaskSpace applications. */
public class XFormsTest {
    private static IDfSession session;

    @BeforeClass
    public static void connect() throws Exception {
        session = TestSessions.open("xforms_test");
    }

    private static IDfId relate(String name, IDfSysObject parent, IDfSysObject child) throws Exception {
        IDfRelation relation = (IDfRelation) session.newObject("dm_relation");
        relation.setRelationName(name);
        relation.setParentId(parent.getObjectId());
        relation.setChildId(child.getObjectId());
        relation.save();
        return relation.getObjectId();
    }

    /** A form definition (definition_state 2) with its schema. */
    private static IDfSysObject newForm(String name) throws Exception {
        IDfSysObject form = (IDfSysObject) session.newObject("dm_xfm_form");
        form.setObjectName(name);
        form.setInt("definition_state", 2);
        form.save();
        relate("dm_xfm_form_schema", form, TestSessions.newObject(session, "dm_document", name + "_schema"));
        return form;
    }

    /** SetForm binds an object to a form and its schema, and rebinds it to another form. */
    @Test
    public void formRelations() throws Exception {
        IDfSysObject invoice = newForm("form_invoice");
        IDfSysObject order = newForm("form_order");
        IDfSysObject draft = TestSessions.newObject(session, "dm_xfm_form", "form_draft");
        XFormsHelper helper = new XFormsHelper(session);
        assertEquals(invoice.getObjectId(), helper.getFormTemplateId("form_invoice"));
        assertNull(helper.getFormTemplateId("form_draft"));
        assertNull(helper.getFormTemplateSchema(draft.getObjectId()));
        IDfId invoiceSchema = helper.getFormTemplateSchema(invoice.getObjectId());
        assertEquals("form_invoice_schema", ((IDfSysObject) session.getObject(invoiceSchema)).getObjectName());

        IDfSysObject doc = (IDfSysObject) session.newObject("dm_document");
        doc.setObjectName("form_doc");
        doc.setContentType("xml");
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write("<invoice/>".getBytes("UTF-8"));
        doc.setContent(content);
        doc.save();
        XFormsUpdater updater = new XFormsUpdater(session);
        updater.setForm(doc, "form_invoice");
        assertEquals(invoice.getObjectId(), helper.getObjectXFormId(doc.getObjectId()));
        assertEquals(invoiceSchema, helper.getObjectXFormSchemeId(doc.getObjectId()));

        updater.setForm(doc, "form_order");
        assertEquals(Arrays.asList(order.getObjectId().getId()), helper.getObjectXFormIds(doc.getObjectId()));
        assertEquals(Arrays.asList(helper.getFormTemplateSchema(order.getObjectId()).getId()), helper.getObjectXFormSchemeIds(doc.getObjectId()));
        helper.attachXForm(doc.getObjectId(), "form_order");
        assertEquals(1, helper.getObjectXFormIds(doc.getObjectId()).size());
        helper.detachXForm(doc.getObjectId());
        assertEquals(Collections.emptyList(), helper.getObjectXFormIds(doc.getObjectId()));
        assertNull(helper.getObjectXFormSchemeId(doc.getObjectId()));

        // a new instance gets the form's content type, a filled one loses its content
        IDfSysObject blank = TestSessions.newObject(session, "dm_document", "form_blank");
        helper.attachXForm(blank, "form_invoice");
        assertEquals(invoice.getObjectId(), helper.getObjectXFormId(blank.getObjectId()));
        assertEquals("form", ((IDfSysObject) session.getObject(blank.getObjectId())).getContentType());
        helper.removeXFormInstanceContent(doc);
        IDfSysObject stored = (IDfSysObject) session.getObject(doc.getObjectId());
        assertEquals(0, stored.getPageCount());
        assertEquals("form", stored.getContentType());

        // a form with no schema is not attached, and the log names it
        IDfSysObject noSchema = TestSessions.newObject(session, "dm_xfm_form", "form_no_schema");
        noSchema.setInt("definition_state", 2);
        noSchema.save();
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new PatternLayout("%m"), log);
        Logger.getLogger(XFormsHelper.class).addAppender(appender);
        helper.attachXForm(blank, "form_no_schema");
        Logger.getLogger(XFormsHelper.class).removeAppender(appender);
        assertEquals("Can't find form scheme for " + noSchema.getObjectId() + ", form_no_schema", log.toString());
    }

    /** The relations of one application to forms named as the other application's are removed. */
    @Test
    public void duplicateForms() throws Exception {
        IDfSysObject appA = TestSessions.newObject(session, "dmc_taskspace_app", "duplicates_app_a");
        IDfSysObject appB = TestSessions.newObject(session, "dmc_taskspace_app", "duplicates_app_b");
        relate("ts_component_rel", appA, TestSessions.newObject(session, "dm_xfm_form", "duplicates_shared"));
        IDfId own = relate("ts_component_rel", appA, TestSessions.newObject(session, "dm_xfm_form", "duplicates_own"));
        IDfId other = relate("ts_component_rel", appB, TestSessions.newObject(session, "dm_xfm_form", "duplicates_shared"));
        TaskspaceDuplicateFormsHelper helper = new TaskspaceDuplicateFormsHelper(session);
        assertEquals(appA.getObjectId(), helper.getApplicationObjectId("duplicates_app_a"));
        try {
            helper.checkDuplicates("duplicates_app_a", "duplicates_missing");
            fail("an application that is not installed must stop the check");
        } catch (DfException expected) {
            assertTrue(expected.getMessage().contains("duplicates_missing"));
        }

        helper.checkDuplicates("duplicates_app_a", "duplicates_app_b");
        String query = "select r_object_id from dm_relation where relation_name = 'ts_component_rel'";
        assertEquals(Arrays.asList(own.getId(), other.getId()), QueryUtils.performStringQuery(query, session));
    }
}
