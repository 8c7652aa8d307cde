/*
 * Begins a transaction on the caller's session manager in the constructor and takes a session for
 * the same docbase from that manager. Callers work through getSession and end with commit or
 * abort. Each of these releases the session and sets it to null, so any later commit or abort
 * returns at once. A failed commit is aborted and reported as a new DfException that does not keep
 * the original cause.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;

public class ManagerTransaction implements ITransaction

{
	
    private IDfSession session;
    
    public ManagerTransaction(IDfSession currentSession) throws DfException
    {
        IDfSessionManager sessionManager = currentSession.getSessionManager();
        sessionManager.beginTransaction();
        DfLogger.debug(this, "Transaction started", null, null);
        session = sessionManager.getSession(currentSession.getDocbaseName());
        DfLogger.debug(this, "Session obtained", null, null);
        
    }
    
    public IDfSession getSession()
    {
        return session;
    }

    private void free()
    {
        if(session == null)
            return;
        DfLogger.debug(this, "Release session", null, null);
        IDfSessionManager sessionManager = session.getSessionManager();
        sessionManager.release(session);
        session = null;
    }
    
    public void abort()
        throws DfException
    {
        if(session == null)
            return;
        DfLogger.debug(this, "Abort transaction", null, null);
        IDfSessionManager sessionManager = session.getSessionManager();
        try{
            sessionManager.abortTransaction();
        }
        finally{
            // Runs even when the abort throws, so the session is always returned to the manager.
            free();
        }
    }

    public void commit()
        throws DfException
    {
        if(session == null)
            return;
        DfLogger.debug(this, "Commit transaction", null, null);
        IDfSessionManager sessionManager = session.getSessionManager();
        try{
	        sessionManager.commitTransaction();
	    } catch(Throwable e){
	    	// abort already frees the session, so the free in finally then finds null and returns.
	    	abort();
	        throw new DfException("DFC ERROR: Cannot commit transaction");
	    } finally {
            free();
	    }
    }
}
