/*
 * Mirrors the configuration service operations as methods that each take an explicit IDfSession
 * first and return a String. Repository errors surface as DfException, and several methods may
 * also throw a plain Exception.
 */
package ru.seldevia.modules.config.services.logic;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;

public interface IConfigLogic {
    public String getConfigFolderId(IDfSession session, String configPath)
            throws DfException;

    public String getConfigFileListId(IDfSession session, String configName,
            String scopeName, String scopeValue, String type)
            throws DfException;

    public String getConfigFileListIdForDocument(IDfSession session,
            String configName, String scopeName, String scopeValue, String type)
            throws DfException, Exception;

    public String getServices(IDfSession session, String configName,
            String scope) throws DfException, Exception;

    public String getParameter(IDfSession session, String servicePath,
            String pathOfParameter) throws DfException, Exception;

    public String getScopeParameter(IDfSession session, String scopeName,
            String parameterName) throws DfException;

    public String getScopeQualifier(IDfSession session, String scopeName,
            String id) throws DfException;

    /**
     * The parameter order is object id first, then configuration name, then the actions XML, which
     * differs from the service's executeActions, so arguments must be reordered when delegating.
     */
    public String executeActions(IDfSession session, String objectId,
            String configurationName, String actionsXML) throws DfException,
            Exception;
}
