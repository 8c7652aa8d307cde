/*
 * Makes an object's folder links match a target list exactly: it links the folders the object
 * lacks and unlinks those not in the list, then reports whether anything changed. debug comes from
 * DsHelper.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.seldevia.services.DsHelper;

/**
 * Class RelinkHelper
 * <br>
 *
 */
public class RelinkHelper extends DsHelper {
    public RelinkHelper(final DsHelper owner) {
        super(owner);
    }

    public RelinkHelper(final IDfSession session) {
        super(session);
    }

    public boolean relink(final IDfSysObject obj, final IDfId linkFolderId) throws DfException {
        return relink(obj, Arrays.asList(linkFolderId));
    }

    public boolean relink(final IDfSysObject obj, final List<IDfId> linkFolderIds) throws DfException {
        boolean result = false;

        // The current folders are copied before any link call, so the unlink loop never sees
        // folders linked below. For example, an object in A and B with target [B, C] is linked to
        // C, unlinked from A, and returns true.
        List<IDfId> folderIds = new ArrayList<IDfId>();

        for (int i = 0; i < obj.getFolderIdCount(); i++) {
            IDfId folderId = obj.getFolderId(i);

            folderIds.add(folderId);
        }

        for (IDfId linkFolderId : linkFolderIds) {
            if (folderIds.indexOf(linkFolderId) < 0) {
                result = true;

                obj.link(String.valueOf(linkFolderId));

                debug("Link {0} to {1}", obj.getObjectId(), linkFolderId);
            }
        }

        for (IDfId folderId : folderIds) {
            if (!linkFolderIds.contains(folderId)) {
                result = true;

                obj.unlink(String.valueOf(folderId));

                debug("Unlink {0} from {1}", obj.getObjectId(), folderId);
            }
        }

        return result;
    }
}
