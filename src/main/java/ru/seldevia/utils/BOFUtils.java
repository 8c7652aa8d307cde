package ru.seldevia.utils;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfModule;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfService;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.IDfId;

public class BOFUtils
{
	public static boolean DEBUG_FLAG = true;
	
	private static final String ERROR_MESSAGE =
		"It is not possible to get session for docbase ";
	private static final String DEBUG_PREFIX = "BOFUtils: ";
	
	public static IDfService getService(IDfSession dfSession, Class serviceClass) throws DfException {
		return getService(dfSession, serviceClass.getName());
	}

	
	public static IDfService getService(IDfSession dfSession, String serviceClass) throws DfException {
		IDfSessionManager sMgr = dfSession.getSessionManager();
		IDfClient client = DfClient.getLocalClient();
		return client.newService(serviceClass, sMgr);
	}
	
	

	public static IDfModule getModule(IDfSession session, String serviceName) throws DfException {
		IDfClient client = DfClient.getLocalClient();
		String docbaseName = getAppropriateDocbaseNameForSession(session);
		return client.newModule(docbaseName, serviceName, session.getSessionManager());
	}
	
	
	
/**
 * <p>Finds the docbase name under which the session manager of the
 * given session returns this very session.
 * 
 * <p>The docbase scope of the session is checked first, then the
 * variants docbaseName, docbaseName.serverName and
 * docbaseName.serverName@HOSTNAME. If none of them matches and the
 * session has its own transaction (not one of the session manager),
 * the plain docbase name is returned.
 * 
 * @param p_originDfSession the session to find the docbase name for
 * @return docbase name that identifies the session in its session manager
 * @exception DfException if no suitable docbase name is found
 */
        public static String getAppropriateDocbaseNameForSession (
        	IDfSession p_originDfSession) throws DfException {

                String result = "";
                String DEBUG = "[getAppropriateDocbaseNameForSession(temp)]";
                DfLogger.debug(null,
                		DEBUG_PREFIX + DEBUG + " started!",null, null);
                         
                if (DEBUG_FLAG)
                {
                        DfLogger.debug(null,
                        		DEBUG_PREFIX + DEBUG + " input session id " + p_originDfSession.getSessionId(),null, null);
                        
                        DfLogger.debug(null,
                                        DEBUG_PREFIX + DEBUG +
                                        " Getting docbase name for session method started"
                                        ,null, null);
                        DfLogger.debug(null,
                                        DEBUG_PREFIX + DEBUG + " p_originDfSession " +
                                        p_originDfSession
                                        ,null, null);
                DfLogger.debug(null,
                                DEBUG_PREFIX + DEBUG + "_is_restricted_session = " +
                                p_originDfSession.
                                getSessionConfig().getString("_is_restricted_session")
                                ,null, null);
                }
                
                // For session managment
                IDfSessionManager dfSesManager =
                        p_originDfSession.getSessionManager();
                
                if (DEBUG_FLAG)
                {
                	DfLogger.debug(null,
                			DEBUG_PREFIX + DEBUG +
                                        " for " + p_originDfSession +
                                        " refCount: " +
                                        dfSesManager.getStatistics().
                                        getReferenceCount(p_originDfSession)
                                        ,null, null);
                }
                
                // get variant 1 for session check
                String docbaseScope = p_originDfSession.getDocbaseScope();
                if (DEBUG_FLAG)
                {
                        DfLogger.debug(null,
                        		DEBUG_PREFIX + DEBUG + " docbaseScope " +
                                        docbaseScope
                                        ,null, null);
                }
                
                // check against first variant
                if (isSessionEquals (
                                dfSesManager, docbaseScope, p_originDfSession))
                {
                        if (DEBUG_FLAG)
                        {
                                DfLogger.debug(null,
                                                DEBUG_PREFIX + DEBUG + " result " +
                                                docbaseScope
                                                ,null, null);
                                DfLogger.debug(null,
                                                DEBUG_PREFIX + DEBUG + " finished!"
                                                ,null, null);
                        }
                        // We found exactly the session required. Exit
                        return docbaseScope;
                }
                
                // Check the other variants

                // Get server config object
                IDfTypedObject serverConfigObj =
                        p_originDfSession.getServerConfig();
                                
                // get name of the current repository
                String originDBName = p_originDfSession.getDocbaseName();
                // get a short name of the server
                String serverName =
                        serverConfigObj.getString("object_name");
                // get host name in which the server runs
                String hostName = serverConfigObj.getString("r_host_name").toUpperCase();
                
                if (DEBUG_FLAG)
                {
                	DfLogger.debug(null,
                			DEBUG_PREFIX + DEBUG + " serverName " + serverName
                                        ,null, null);
                	DfLogger.debug(null,
                			DEBUG_PREFIX + DEBUG + " hostName " + hostName
                                        ,null, null);
                }
                
                // possible forms of the docbase name
                String shortDocbaseName = originDBName;
                String fullDocbaseName = originDBName + "." + serverName;
                String veryFullDocbaseName =
                        originDBName + "." + serverName +
                        "@" + hostName;
                
                if (DEBUG_FLAG)
                {
                        DfLogger.debug(null,
                                        DEBUG_PREFIX + DEBUG + " shortDocbaseName " +
                                        shortDocbaseName
                                        ,null, null);
                         DfLogger.debug(null,
                                         DEBUG_PREFIX + DEBUG + " fullDocbaseName " +
                                         fullDocbaseName
                                         ,null, null);
                         DfLogger.debug(null,
                                         DEBUG_PREFIX + DEBUG + " veryFullDocbaseName " +
                                         veryFullDocbaseName
                                         ,null, null);
                         
                 }
         // try the forms that differ from the docbase scope
         if (docbaseScope.equalsIgnoreCase(shortDocbaseName))
         {
                        if (isSessionEquals (
                                        dfSesManager, fullDocbaseName, p_originDfSession))
                        {
                                        if (DEBUG_FLAG)
                                        {
                                                    DfLogger.debug(null,
                                                                DEBUG_PREFIX + DEBUG + " result " +
                                                                fullDocbaseName,null, null);
                                        }
                                        // We have found the session
                                        result = fullDocbaseName;
                        }
                        else if (isSessionEquals (
                                        dfSesManager, veryFullDocbaseName, p_originDfSession))
                        {
                                        if (DEBUG_FLAG)
                                        {
                                                DfLogger.debug(null,
                                                                DEBUG_PREFIX + DEBUG + " result " +
                                                                veryFullDocbaseName,null, null);
                                        }
                                        // We have found the session
                                        result = veryFullDocbaseName;
                        }
                        
           } else if (docbaseScope.equalsIgnoreCase(fullDocbaseName))
           {
                        if (isSessionEquals (
                                        dfSesManager, shortDocbaseName, p_originDfSession))
                        {
                                        if (DEBUG_FLAG)
                                        {
                                                    DfLogger.debug(null,
                                                                DEBUG_PREFIX + DEBUG + " result " +
                                                                shortDocbaseName,null, null);
                                        }
                                        // We have found the session
                                        result = shortDocbaseName;
                        }
                        else if (isSessionEquals (
                                        dfSesManager, veryFullDocbaseName, p_originDfSession))
                        {
                                        if (DEBUG_FLAG)
                                        {
                                                DfLogger.debug(null,
                                                                DEBUG_PREFIX + DEBUG + " result " +
                                                                veryFullDocbaseName,null, null);
                                        }
                                        // We have found the session
                                        result = veryFullDocbaseName;
                       
                        }
                        
           } else if (docbaseScope.equalsIgnoreCase(veryFullDocbaseName))
                   {
                        if (isSessionEquals (
                                        dfSesManager, fullDocbaseName, p_originDfSession))
                        {
                                        if (DEBUG_FLAG)
                                        {
                                                    DfLogger.debug(null,
                                                                DEBUG_PREFIX + DEBUG + " result " +
                                                                fullDocbaseName,null, null);
                                        }
                                        // We have found the session
                                        result = fullDocbaseName;
                        }
                        else if (isSessionEquals (
                                        dfSesManager, shortDocbaseName, p_originDfSession))
                        {
                                        if (DEBUG_FLAG)
                                        {
                                                DfLogger.debug(null,
                                                                DEBUG_PREFIX + DEBUG + " result " +
                                                                shortDocbaseName,null, null);
                                        }
                                        // We have found the session
                                        result = shortDocbaseName;
                       
                        }       
                   } else {
                        // docbaseScope equals not any one...
                        
            if (isSessionEquals (
                                        dfSesManager, shortDocbaseName, p_originDfSession))
                        {
                                        if (DEBUG_FLAG)
                                        {
                                                    DfLogger.debug(null,
                                                                DEBUG_PREFIX + DEBUG + " result " +
                                                                shortDocbaseName,null, null);
                                        }
                                        // We have found the session
                                        result = shortDocbaseName;
                        }
                        else if (isSessionEquals (
                                        dfSesManager, fullDocbaseName, p_originDfSession))
                        {
                                        if (DEBUG_FLAG)
                                        {
                                                DfLogger.debug(null,
                                                                DEBUG_PREFIX + DEBUG + " result " +
                                                                fullDocbaseName,null, null);
                                        }
                                        // We have found the session
                                        result = fullDocbaseName;

                        } else if (isSessionEquals (
                                        dfSesManager, veryFullDocbaseName, p_originDfSession))
                        {
                                        if (DEBUG_FLAG)
                                        {
                                                DfLogger.debug(null,
                                                                DEBUG_PREFIX + DEBUG + " result " +
                                                                veryFullDocbaseName,null, null);
                                        }
                                        // We have found the session
                                        result = veryFullDocbaseName;
                       
                        }
           }
         
                DfLogger.debug(null,DEBUG_PREFIX+ DEBUG+"~~~ otsechka result = "+result,null,null);
                // Fall back to the docbase name if the session runs its own transaction
                if (result.length() == 0)
                {
                        if (DEBUG_FLAG)
                        {
                        	DfLogger.debug(null,
                                            DEBUG_PREFIX + DEBUG + " " +
                                            p_originDfSession.isTransactionActive() + 
                                            "== p_originDfSession.isTransactionActive()" +
                                            " && " +
                                            p_originDfSession.getSessionManager().isTransactionActive() +                                
                                            " == p_originDfSession.getSessionManager().isTransactionActive()",                                    
                                            null, null);
                               }
                if (p_originDfSession.isTransactionActive() &&
                !p_originDfSession.getSessionManager().isTransactionActive())
                {
                result = p_originDfSession.getDocbaseName();
                }
                }
                 // create exception
                if (result.length() == 0)
                {
                        DfException dfException = new DfException(
                                        ERROR_MESSAGE + originDBName);
                        DfLogger.debug(null,DEBUG_PREFIX + DEBUG + " Error! Result = " + result,
                        		null, dfException);
                        dfException.printStackTrace();
                        throw dfException;
                }
                        
                DfLogger.debug(null,
                		DEBUG_PREFIX + DEBUG + " result == " +
                                result,
                                null, null);
                DfLogger.debug(null,
                		DEBUG_PREFIX + DEBUG + " finished!",
                                null, null);
                return result;

        }

        
        /**
         * Checks whether the session manager holds a session for the given
         * docbase name and whether that session is the same as p_session.
         * 
         * Sessions are compared by their session ids.
         * 
         * @param p_dfSesManager session manager to look the session up in
         * @param p_docbaseName docbase name whose session is checked
         * @param p_session session to compare with
         * @return true if the session exists and is the same as p_session; false otherwise
         */
		private static boolean isSessionEquals(
				IDfSessionManager p_dfSesManager,
                String p_docbaseName,
                IDfSession p_session)
        {
                boolean result = false;
                
                IDfSession checkedSes = null;
                String DEBUG = "[isSessionEquals]";
                try
                {
                        // Check whether there is a session for the given
                        // name and get it if so
                        if (p_dfSesManager.hasIdentity(p_docbaseName))
                        {
                                DfLogger.debug(null,DEBUG_PREFIX + DEBUG + 
                                				" dfSesManager.hasIdentity(" +
                                                p_docbaseName +
                                                ") " +
                                                "== true "                                                                  
                                                ,null,null);
                                // get session
                                checkedSes =  p_dfSesManager.getSession(p_docbaseName);
                                DfLogger.debug(null,DEBUG_PREFIX + DEBUG + " get session for" + p_docbaseName + 
                                		" session: "+checkedSes.getSessionId(),null, null);
                                DfLogger.debug(null,DEBUG_PREFIX + DEBUG + " for " + checkedSes +
                                        " refCount: " +
                                        p_dfSesManager.getStatistics().getReferenceCount(checkedSes),
                                         null,null);
                                // Compare session ids
                                if ((p_session != null) && (checkedSes != null))
                                {
                                        if (p_session.getSessionId().equals(checkedSes.getSessionId()) )
                                        {
                                                result = true;
                                        }
                                }
                        }
                } catch (Exception ex)
                {
                        DfLogger.debug(null,
                        			DEBUG_PREFIX + DEBUG +
                                    " Error! Result = " + result,
                                    null,null);
                } finally
                {               
                        if ((p_dfSesManager != null) && (checkedSes != null))
                        {
                                p_dfSesManager.release(checkedSes);
                        }
                }
                
                return result;
        }
        
        /**
         * Gets the current version of the repository object with the
         * given id as IDfPersistentObject.
         * 
         * @param p_id object id
         * @param p_session session the id belongs to
         * @return the object, or null if the id is null or a bad link
         * @exception DfException in case of an error while getting the object
         */   
		public static IDfPersistentObject instantiateId ( 
				IDfId p_id,
                IDfSession p_session) throws DfException {
        return instantiateId(p_id, p_session, IDfPersistentObject.class);
        }
        
        /**
         * Gets the current version of the repository object with the
         * given id as an instance of the given class.
         * 
         * @param p_id object id
         * @param p_session session the id belongs to
         * @param p_class expected class of the object
         * @return the object, or null if the id is null, a bad link
         * or the object is not an instance of p_class
         * @exception DfException in case of an error while getting the object
         */   
        public static <T extends IDfPersistentObject> T instantiateId (
                IDfId p_id,
                IDfSession p_session,
                Class<T> p_class) throws DfException {
                T result = null;
                IDfId currentId = null;
                
                if ((p_id != null) && (!VersioningUtils.badLink(p_session, p_id)))
                {
                        currentId = VersioningUtils.getCurrentVersionId(p_session, p_id);
                result = (T) p_session.getObject(currentId);
                        if (!p_class.isInstance(result))
                                result = null;
                }
                
                return result;
        }
        
        /**
        * Like instantiateId, but loads the object with exactly the given id
        * instead of its current version.
        */
        public static IDfPersistentObject loadId ( 
                        IDfId p_id,
                        IDfSession p_session) throws DfException {
                return loadId(p_id, p_session, IDfPersistentObject.class);
        }
        
        /**
         * Like instantiateId, but loads the object with exactly the given id
         * instead of its current version.
         * 
         * @param p_id object id
         * @param p_session session the id belongs to
         * @param p_class expected class of the object
         * @return the object, or null if the id is null, a bad link
         * or the object is not an instance of p_class
         * @exception DfException in case of an error while getting the object
         */   
        public static <T extends IDfPersistentObject> T loadId (
                IDfId p_id,
                IDfSession p_session,
                Class<T> p_class) throws DfException {
                        
                T result = null;
                if ((p_id != null) && (!VersioningUtils.badLink(p_session, p_id)))
                {
                        result =  (T) p_session.getObject(p_id);
                        if (!p_class.isInstance(result))
                                result = null;
                }
                
                return result;
        }
        
    
}
