/*
 * Declares a Documentum module contract for configuration lookups keyed by a config name, scope
 * and type, and for running actions on an object. Every operation returns a String, and two
 * constants hold vendor and version text for the information methods.
 */
package ru.seldevia.modules.config.services;

import com.documentum.fc.client.IDfModule;

public interface IConfigService extends IDfModule {

	/**
	 * Interface fields are implicitly public, static and final, so every implementing module
	 * shares these two values.
	 */
	final String vendor = "Copyright (c) Sample Software Ltd, 2008";
	final String version = "1.0";

    public String getConfigFolderId(String configName);
    public String getConfigFileListId(String configName, String scopeName,
            String scopeValue, String type);
    public String getConfigFileListIdForDocument(String configName,
            String scopeName, String scopeValue, String type);

    public String getServices(String configPath, String scope);
    public String getParameter(String configPath, String namespace);

    public String getScopeParameter(String servicePath, String scope);
    public String getScopeQualifier(String scopeName, String id);

    public String executeActions(String configName, String objId,
            String namespace);

    // Information methods
    public String getVendorString();
    public String getVersion();

}
