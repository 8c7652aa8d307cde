/*
 * Specifies how the set of scope values for a named configuration is collected within a session.
 */
package ru.seldevia.modules.config.services.logic.scope;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;

import java.util.HashSet;

public interface IScope {
    HashSet<String> getScopeValues(String configName, IDfSession session)
            throws DfException;
}
