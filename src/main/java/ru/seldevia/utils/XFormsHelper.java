/*
 * Links Documentum objects to XForms form templates by managing dm_relation rows. A
 * dm_xfm_instance_form relation points from the object to the template, and a
 * dm_xfm_instance_schema relation points to the template's schema. Attaching resolves a template
 * name to its id, then to its schema through the template's dm_xfm_form_schema relation. It
 * creates whichever of the two relations is missing and gives objects with an unknown or blank
 * content type the type form. Detaching destroys both relation kinds, and the list getters read
 * them back; all DQL runs on the inherited session.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfRelation;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfUtil;
import com.documentum.fc.common.IDfId;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import ru.seldevia.services.DsHelper;

public class XFormsHelper extends DsHelper {

    public IDfId getFormTemplateId(String name) throws DfException {
        // The name is escaped with DfUtil.escapeQuotedString and placed in single quotes; only
        // templates whose definition_state is 2 qualify.
        IDfId id = session.getIdByQualification("dm_xfm_form where object_name='"
                + DfUtil.escapeQuotedString(name) + "' and definition_state=2");
        // A missing result and a null id object both become null, so callers need only a null
        // check.
        if ((id != null) && !id.isNull()) {
            return id;
        } else {
            return null;
        }
    }

    public IDfId getFormTemplateSchema(IDfId templateId) throws DfException {
        // Doubled apostrophes are MessageFormat escapes that produce the single quotes around the
        // template id.
        String query = "select child_id from dm_relation where relation_name = ''dm_xfm_form_schema'' and parent_id=''{0}''";
        query = MessageFormat.format(query, templateId);
        Vector<String> results = QueryUtils.performStringQuery(query, session);
        // If a template has several schema relations, the first row returned wins; the query sets
        // no order.
        if (results.size() > 0) {
            return new DfId(results.get(0));
        }
        return null;
    }

    private void copyRelations(IDfId objectId, IDfId targetId) throws DfException {
        // Only relations with these two names are copied from the source object; rows with any
        // other name are skipped in the loop.
        String[] relationNames = new String[]{"dm_xfm_instance_form", "dm_xfm_instance_schema"};
        String query = "select relation_name, child_id from dm_relation where parent_id=''{0}''";
        query = MessageFormat.format(query, objectId);
        HashSet<String> relationNamesSet = new HashSet<>();
        relationNamesSet.addAll(Arrays.asList(relationNames));
        DfQuery dfquery = new DfQuery();
        dfquery.setDQL(query);
        IDfCollection coll = null;
        try {
            coll = dfquery.execute(session, DfQuery.DF_QUERY);
            while (coll.next()) {
                String relationName = coll.getString("relation_name");
                if (!relationNamesSet.contains(relationName)) continue;
                IDfId childId = coll.getId("child_id");
                // Each copy is a new dm_relation from targetId to the same child, saved at once. A
                // failure midway leaves the earlier copies in place.
                IDfRelation relation = (IDfRelation) session.newObject("dm_relation");
                relation.setRelationName(relationName);
                relation.setParentId(targetId);
                relation.setChildId(childId);
                relation.setDescription("");
                relation.save();
                debug("Created relation {0} for {1}", new Object[]{relation.getObjectId(), targetId});
            }
        } catch (DfException e) {
            error("Cannot perform query {0}", e, new Object[]{query});
            throw e;
        } finally {
            // Closing in finally releases the collection on every path. A close error is only
            // logged, so it cannot replace an exception already in flight.
            try {
                if (coll != null)
                    coll.close();
            } catch (DfException ex) {
                error("Error while release session", ex, new Object[0]);
            }
        }
    }

    public void attachXForm(IDfId objectId, String xformTemplateName) throws DfException {
        IDfId[] xformIds = getXFormIds(objectId, xformTemplateName);
        // A blank name, an unknown template and a missing schema all end here without notice to
        // the caller. The object is loaded only once both ids exist.
        if (xformIds == null) {
            return;
        }
        IDfSysObject obj = (IDfSysObject) session.getObject(objectId);
        attachXForm(obj, xformTemplateName, xformIds[0], xformIds[1]);
    }

    /**
     * Returns a two-element array, with the template id at index 0 and the schema id at index 1,
     * or null. Only a missing schema is logged as an error; a blank name or unknown template
     * returns null with at most a debug line.
     */
    private IDfId[] getXFormIds(IDfId objectId, String xformTemplateName) throws DfException {
        if (xformTemplateName.trim().length() == 0) return null;
        debug("Check xformTemplateName {0} for {1}", new Object[]{xformTemplateName, objectId});
        IDfId templateId = getFormTemplateId(xformTemplateName);
        if (templateId == null) return null;
        IDfId formTemplateScheme = getFormTemplateSchema(templateId);
        if (formTemplateScheme == null) {
            error("Can''t find form scheme for {0}, {1}", null, new Object[]{templateId, xformTemplateName});
            return null;
        }
        return new IDfId[]{templateId, formTemplateScheme};
    }

    public void attachXForm(IDfSysObject obj, String xformTemplateName) throws DfException {
        IDfId[] xformIds = getXFormIds(obj.getObjectId(), xformTemplateName);
        if (xformIds == null) {
            return;
        }
        attachXForm(obj, xformTemplateName, xformIds[0], xformIds[1]);
    }

    public IDfId getObjectXFormId(IDfId objectId) throws DfException {
        // Takes the first of possibly several form relations; with none it returns null.
        List<String> ids = getObjectXFormIds(objectId);
        if (ids.size() > 0) {
            return new DfId(ids.get(0));
        }
        return null;
    }

    public List<String> getObjectXFormIds(IDfId objectId) throws DfException {
        // MessageFormat fills the object id and the relation name; the schema lookup below uses
        // the same pattern.
        String relationQuery = "select child_id from dm_relation where parent_id=''{0}'' and relation_name=''{1}''";
        String xformRelationName = "dm_xfm_instance_form";
        String query = MessageFormat.format(relationQuery, objectId, xformRelationName);
        return QueryUtils.performStringQuery(query, session);
    }

    public IDfId getObjectXFormSchemeId(IDfId objectId) throws DfException {
        List<String> ids = getObjectXFormSchemeIds(objectId);
        if (ids.size() > 0) {
            return new DfId(ids.get(0));
        }
        return null;
    }

    public List<String> getObjectXFormSchemeIds(IDfId objectId) throws DfException {
        String relationQuery = "select child_id from dm_relation where parent_id=''{0}'' and relation_name=''{1}''";
        String xformRelationName = "dm_xfm_instance_schema";
        String query = MessageFormat.format(relationQuery, objectId, xformRelationName);
        return QueryUtils.performStringQuery(query, session);
    }

    public void attachXForm(IDfSysObject obj, String xformTemplateName, IDfId templateId, IDfId formTemplateScheme) throws DfException {
        IDfId objectId = obj.getObjectId();

        // A qualification rather than a full SELECT, as getObjectByQualification expects. It
        // matches one exact parent, child and relation name.
        String relationQuery = "dm_relation where parent_id=''{0}'' and child_id=''{1}'' and relation_name=''{2}''";
        String xformRelationName = "dm_xfm_instance_form";
        String xformSchemaRelationName = "dm_xfm_instance_schema";

        String query = MessageFormat.format(relationQuery, objectId, templateId, xformRelationName);
        // A relation is created only when that exact combination is absent, so repeated attaches
        // to the same template add nothing. A relation of the same name to a different template is
        // left alone, so an object can end up with two form relations; setForm in XFormsUpdater
        // detaches first whenever the counts or ids differ.
        IDfRelation relation = (IDfRelation) session.getObjectByQualification(query);
        if (relation == null) {
            debug("Create relation, parent {0}, child {1}, name {2}", new Object[]{objectId, templateId, xformRelationName});
            relation = (IDfRelation) session.newObject("dm_relation");
            relation.setRelationName(xformRelationName);
            relation.setParentId(objectId);
            relation.setChildId(templateId);
            relation.setDescription("To default instance");
            relation.save();
        }

        // The schema relation is checked and created on its own, so an object holding only one of
        // the two relations is completed rather than duplicated.
        query = MessageFormat.format(relationQuery, objectId, formTemplateScheme, xformSchemaRelationName);
        relation = (IDfRelation) session.getObjectByQualification(query);
        if (relation == null) {
            debug("Create relation, parent {0}, child {1}, name {2}", new Object[]{objectId, formTemplateScheme, xformSchemaRelationName});
            relation = (IDfRelation) session.newObject("dm_relation");
            relation.setRelationName(xformSchemaRelationName);
            relation.setParentId(objectId);
            relation.setChildId(formTemplateScheme);
            relation.setDescription("To schema");
            relation.save();
        }
        // init xform here
        debug("Object {0} relations to xform {1} created", new Object[]{objectId, xformTemplateName});
        String contentType = obj.getContentType();
        // Content type unknown or an all-blank value is replaced with form and saved; any other
        // type is kept.
        if ("unknown".equals(contentType) || (contentType.trim().length() == 0)) {
            obj.setContentType("form");
            obj.save();
            debug("Object {0} content initialized", new Object[]{objectId});
        }
    }

    public void removeXFormInstanceContent(IDfSysObject obj) throws DfException {
        String contentType = obj.getContentType();
        // Pages are removed from the highest index down, so each index is still valid when
        // reached. The object is saved once after all removals, and with zero pages there is no
        // save before the type change.
        int pageCount = obj.getPageCount();
        if (pageCount > 0) {
            for (int i = pageCount - 1; i >= 0; i--) {
                debug("Object {0}/{1}, page {2}, format {3}", new Object[]{obj.getObjectId(), obj.getTypeName(), i, contentType});
                obj.removeContent(i);
            }
            obj.save();
        }

        // Unlike attachXForm, this forces the type to form whatever it was, which costs a second
        // save.
        obj.setContentType("form");
        obj.save();
    }

    public void detachXForm(IDfId objectId) throws DfException {
        // Both relation kinds are collected first and then destroyed one by one; an object without
        // them is left untouched.
        String query = "select r_object_id from dm_relation where parent_id=''{0}'' and relation_name in (''dm_xfm_instance_schema'',''dm_xfm_instance_form'')";
        query = MessageFormat.format(query, objectId);
        List<String> ids = QueryUtils.performStringQuery(query, session);
        for (String id : ids) {
            IDfRelation rel = (IDfRelation) session.getObject(new DfId(id));
            debug("Destroy {0}", new Object[]{rel.getObjectId()});
            rel.destroy();
            debug("Destroyed {0}", new Object[]{rel.getObjectId()});
        }
    }

    public XFormsHelper(DsHelper helper) {
        super(helper);
    }

    public XFormsHelper(IDfSession session) {
        super(session);
    }
}
