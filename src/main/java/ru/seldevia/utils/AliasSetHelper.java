/*
 * Reads and writes named entries in a user's Documentum alias set, using the session inherited
 * from DsHelper. Reading returns an empty string when the user has no linked set or the set lacks
 * the alias. Writing looks for a set in three steps: the user's linked set, then a set named
 * "User_" plus the user name, then a newly created one. It saves the set, and then the user, only
 * when something actually changed.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfAliasSet;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfUser;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.text.MessageFormat;

import ru.seldevia.services.DsHelper;

public class AliasSetHelper extends DsHelper {

    public AliasSetHelper(DsHelper helper) {
        super(helper);
    }

    public AliasSetHelper(IDfSession session) {
        super(session);
    }

    public String getUserAliasValue(IDfUser user, String fieldName)
            throws DfException {
        IDfId aliasSetId = user.getAliasSetId();
        // An unset alias set id fails isObjectId, so users without a set fall through to the empty
        // result.
        if (aliasSetId.isObjectId()) {
            IDfAliasSet set = (IDfAliasSet) session.getObject(aliasSetId);
            int fieldIndex = set.findAliasIndex(fieldName);
            if (fieldIndex > -1) {
                return set.getAliasValue(fieldIndex);
            }
        }
        return "";
    }

    public void setUserAliasValue(IDfUser user, String fieldName,
            String value, String description) throws DfException {
        IDfId aliasSetId = user.getAliasSetId();
        // The default name is used only when the user has no linked set; for example, the user
        // "user1" gives "User_user1".
        String aliasSetName = "User_" + user.getUserName();
        IDfAliasSet set = null;
        boolean needSave = false;
        // This starts true and is cleared only when the user already links a set, so a set found
        // by name or newly created gets attached to the user.
        boolean needUserSave = true;
        if (aliasSetId.isObjectId()) {
            set = (IDfAliasSet) session.getObject(aliasSetId);
            aliasSetName = set.getObjectName();
            needUserSave = false;
        }
        if (set == null) {
            // The doubled quotes are MessageFormat escapes that put single quotes around the name,
            // which makeStringLiteral escapes first.
            String query = "dm_alias_set where object_name=''{0}''";
            query = MessageFormat.format(query,
                    QueryUtils.makeStringLiteral(aliasSetName));
            set = (IDfAliasSet) session.getObjectByQualification(query);
        }
        if (set == null) {
            debug("Create new alias set {0}", aliasSetName);
            set = (IDfAliasSet) session.newObject("dm_alias_set");
            set.setObjectName(aliasSetName);
            needSave = true;
        }
        int fieldIndex = set.findAliasIndex(fieldName);
        if (fieldIndex < 0) {
            debug("Append alias value {0}={1}", fieldName, value);
            set.appendAlias(fieldName, value, 0, 0, description);
            needSave = true;
        } else {
            String aliasValue = set.getAliasValue(fieldIndex);
            // This is an exact string comparison; an equal value leaves needSave untouched, so no
            // save happens.
            if (!aliasValue.equals(value)) {
                debug("Set alias value {0}={1}", fieldName, value);
                set.setAliasValue(fieldIndex, value);
                needSave = true;
            }
        }
        // The set is saved before the user is pointed at it by name, so a newly created set is
        // already stored when user.save runs.
        if (needSave) {
            debug("Save alias set");
            set.save();
        }
        if (needUserSave) {
            debug("Set user alias set to {0}", aliasSetName);
            user.setAliasSet(aliasSetName);
            user.save();
        }
    }

}
