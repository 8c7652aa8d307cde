/*
 * Describes one pluggable action that runs against a persistent object, driven by an XML element
 * and by scope parameters that map each name to a list of values.
 */
package ru.seldevia.modules.config.services.logic.actions;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;

import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Element;

public interface IAction {
    boolean requiredSave();
    boolean objectChange();
    String execute(IDfPersistentObject target, Element actionXML,
            Hashtable<String, List<String>> scopeParameters, IDfSession session)
            throws Exception;
}
