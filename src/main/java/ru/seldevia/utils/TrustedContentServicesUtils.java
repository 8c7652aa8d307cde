/*
 * Switches Trusted Content Services security through the macl_security_disabled flag of
 * dm_docbase_config.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;

public class TrustedContentServicesUtils{
	//Работа со включением режима Trusted Content Services
	public void setTrustedContentServicesSequrity(boolean value, IDfSession session ) throws DfException {
	    // The stored attribute means disabled, so it holds the inverse of value.
	    boolean flagValue = !value;
	    IDfPersistentObject pf = session.getObjectByQualification("dm_docbase_config");
	    // Save and reinit happen only when the flag actually changes.
	    if(pf.getBoolean("macl_security_disabled") != flagValue){
	        pf.setBoolean("macl_security_disabled", flagValue);
	        pf.save();
	        session.apiExec("reinit", "");
	    }    
	}
}
