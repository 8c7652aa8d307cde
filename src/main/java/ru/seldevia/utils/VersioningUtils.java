package ru.seldevia.utils;

import com.documentum.fc.client.DfIdNotFoundException;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Handy set of methods to work with versions in documentum.
 * In fact, the collection of tools for checking references to the documents and their versions.
 */
public class VersioningUtils {

    /**
     * Verifies all the information on planned reference documents and their versions:
     * 1. Understanding what id is current.
     * 2. Correcting a link to the current version
     *
     * @param p_session
     * @param p_collection of 2 possible options - whether at an application to Taskspace:
     *                     s_object_id or r_object_id_source
     * @throws DfException
     */
    public static void updateCollectionCurrentVersion(IDfSession p_session, final Collection<IDfId> p_collection) throws DfException {
        // Null ids are dropped, and ids with no current version found are kept as they are. The
        // collection is refilled in place, so it must be modifiable.
        ArrayList<IDfId> temp = new ArrayList<IDfId>();
        Iterator<IDfId> it = p_collection.iterator();
        IDfId oldId, newId;
        while (it.hasNext()) {
            oldId = it.next();
            if (oldId.isNull()) {
                continue;
            }
            newId = getCurrentVersionId(p_session, oldId);
            // Several versions of one chronicle map to the same current id, so a List can end up
            // with duplicates.
            temp.add(newId.isNull() ? oldId : newId);
        }
        p_collection.clear();
        p_collection.addAll(temp);
        if (p_collection instanceof List<?>) {
            // Only Lists are sorted, by the string form of each id; other collections keep their
            // own order.
            Collections.sort((List<IDfId>) p_collection, new Comparator<Object>() {
                public int compare(Object p_o1, Object p_o2) {
                    return p_o1.toString().compareTo(p_o2.toString());
                }
            });
        }
    }

    /**
     * Determines the current ID, in particular for Taskspace...
     *
     * @param p_session
     * @param p_objectId
     * @return returns p_objectId if it is a folder
     * @throws DfException
     */
    public static IDfId getCurrentVersionId(IDfSession p_session, IDfId p_objectId) throws DfException {
        // The input id comes back unchanged for a null id, an unknown id, a non-sysobject, or an
        // object whose getHasFolder is true.
        if (p_objectId.isNull()) {
            return p_objectId;
        }
        IDfPersistentObject object;
        try {
            object = p_session.getObject(p_objectId);
        } catch (DfIdNotFoundException ex) {
            return p_objectId;
        }
        if (!(object instanceof IDfSysObject)) { // I assume that it is a folder
            return p_objectId;
        }
        if (((IDfSysObject) object).getHasFolder()) { // Knew for sure that the folder
            return p_objectId;
        }
        String chronicleId = object.getString("i_chronicle_id");
        // A DQL query on dm_sysobject without (ALL) sees only current versions, so this returns
        // the current version of the chronicle, or a null id if none matches.
        String qual = "dm_sysobject where i_chronicle_id = '" + chronicleId + "'";
        return p_session.getIdByQualification(qual);
    }

    /**
     * Determines the current version of a persistent object, in particular for Taskspace...
     *
     * @param p_object
     * @return if it is a container, the method returns p_object
     * @throws DfException
     */
    public static IDfPersistentObject getCurrentVersionObject(IDfPersistentObject p_object) throws DfException {
        if (!isVersionable(p_object)) {
            return p_object;
        }
        // New objects and non-sysobjects are returned unchanged; otherwise the object is fetched
        // again by the current id, even when that id is its own.
        IDfId currentVersionId = getCurrentVersionId(p_object.getSession(), p_object.getObjectId());
        if (currentVersionId.isNull()) { // Probably not happen
            return p_object;
        }
        return p_object.getSession().getObject(currentVersionId);
    }

    public static boolean isVersionable(IDfPersistentObject p_object) throws DfException {
        return !p_object.isNew() && (p_object instanceof IDfSysObject);
    }

    /**
     * A null id or DfIdNotFoundException counts as bad; any other DfException propagates.
     */
    public static boolean badLink(IDfSession p_session, IDfId p_id) throws DfException {
        if (p_id.isNull()) {
            return true;
        }
        try {
            p_session.getObject(p_id);
        } catch (DfIdNotFoundException ex) {
            return true;
        }
        return false;
    }

    public static boolean goodLink(IDfSession p_session, IDfId p_id) throws DfException {
        return !badLink(p_session, p_id);
    }

}
