/*
 * Attaches, detaches and checks aspects on a persistent object by casting it to IDfAspects. Attach
 * and detach act only when the aspect's presence differs from what is asked, and then save the
 * object immediately.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.aspect.IDfAspects;
import com.documentum.fc.common.DfException;

public class AspectUtils {
    public void addAspect(IDfPersistentObject obj, String aspectName)
            throws DfException {
        if (!isAspectExist(obj, aspectName)) {
            ((IDfAspects) obj).attachAspect(aspectName, null);
            obj.save();
        }
    }

    public void detachAspect(IDfPersistentObject obj, String aspectName)
            throws DfException {
        if (isAspectExist(obj, aspectName)) {
            ((IDfAspects) obj).detachAspect(aspectName, null);
            obj.save();
        }
    }

    public boolean isAspectExist(IDfPersistentObject obj, String aspectName)
            throws DfException {
        // An exact name lookup in the object's aspect list, where an index below zero means
        // absent. Any object that is not an IDfAspects makes the cast throw ClassCastException.
        if (((IDfAspects) obj).getAspects().findStringIndex(aspectName) < 0) {
            return false;
        }
        return true;
    }
}
