/*
 * Prepares a sysobject for changes: the constructor cancels any checkout and clears and saves the
 * immutable flag if it is set. Call finish() after the changes to set and save the flag again.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import ru.seldevia.services.DsHelper;

public class ObjectUpdateHelper extends DsHelper {

	private boolean isImmutable;
	private IDfSysObject sys;
	private IDfId objectId;
	
	public ObjectUpdateHelper(IDfSysObject sys) throws DfException {
		super(sys.getSession());
		this.sys = sys;
		objectId = sys.getObjectId();
		
		if (sys.isCheckedOut()){
			debug("cancel checkout for object ''{0}''", objectId);
			sys.cancelCheckout();
		}
		
		// Kept so finish() restores the flag only when it was set on entry.
		isImmutable = sys.getBoolean("r_immutable_flag");
		if (isImmutable) {
			debug("Clear immutable flag: ''{0}''", objectId);
			sys.setBoolean("r_immutable_flag", false);
			sys.save();
		}
	}

	public void finish() throws DfException{
		if (isImmutable){
			debug("Restore immutable flag: ''{0}''", objectId);
			sys.setBoolean("r_immutable_flag", true);
			sys.save();
		}
	}
}
