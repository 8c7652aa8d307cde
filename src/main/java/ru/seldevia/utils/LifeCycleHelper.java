/*
 * Caches, per repository and lifecycle name, a helper that maps the states of a dm_policy object
 * between state names and state numbers and lists the ids of every version of that policy.
 * getHelper looks in a static table under the docbase name joined directly to the lifecycle name.
 * On a miss it builds an instance, sets the name, then runs initHelper, which loads the policy by
 * name and fills both state maps and the id list. Only a successful load is cached; a failed one
 * returns null.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public class LifeCycleHelper {

	/**
	 * Shared by every caller in the JVM, keyed by docbase name plus lifecycle name with no
	 * separator between them.
	 */
	private static Hashtable loadedLifeCycle = new Hashtable();
	
	private String lfName = "";
	private String lfObjectId;
	/**
	 * State name to Integer state number; stateInfoIndex holds the reverse mapping.
	 */
	private HashMap stateInfo = new HashMap();
	private HashMap stateInfoIndex = new HashMap();
	/**
	 * Ids of all versions of the loaded policy, filled once by initHelper.
	 */
	private List allLFObjectId;
	
	public static LifeCycleHelper getHelper(String lifeCycleName, IDfSession dbSes){
		
		String docbaseName = null;
		
		try {
			docbaseName = dbSes.getDocbaseName();
		} catch(DfException dfEx){
			DfLogger.error(null, "Error in LifeCycleHelper.getHelper", null, dfEx);
			// The checked DFC failure is rethrown unchecked, so callers are not forced to catch
			// it.
			throw new RuntimeException(dfEx);
		}
		
		LifeCycleHelper result = (LifeCycleHelper)loadedLifeCycle.get(docbaseName + lifeCycleName);
			
		if (  result == null){
			
			result = new LifeCycleHelper();
			result.setLifeCycleName(lifeCycleName);
			// A failed load is not cached, so the next call for the same name queries the
			// repository again.
			if ( result.initHelper(dbSes)){
				loadedLifeCycle.put(docbaseName + lifeCycleName, result);
			} else {
				result = null;
			}
		}
		return result;
	}
	
	protected LifeCycleHelper(){
		allLFObjectId = new ArrayList();
	}
	
	public String getLifeCycleName(){
		return lfName;
	}
	
	public String getLifeCycleObjectId(){
		return lfObjectId;
	}
	
	public List getLifeCycleObjectIdList(){
		return allLFObjectId;
	}
	protected void setLifeCycleName(String lfName){
		this.lfName = lfName;
	}
	
	/**
	 * Returns the number as text, for example "2", or null for an unknown name.
	 */
	public String getStateIndex(String stateName){
		if ( stateInfo.containsKey(stateName) ){
			return stateInfo.get(stateName).toString();
		} else {
			return null;
		}
	}
	
	public String getStateName(String stateIndex){
		// A non-numeric string makes Integer.parseInt throw NumberFormatException.
		if (stateIndex != null)
			return getStateName(Integer.parseInt(stateIndex));
		else
			return null;
	}
	
	public String getStateName(Integer stateIndex){
		if (stateIndex != null)
			return getStateName(stateIndex.intValue());
		else
			return null;
	}
	
	public String getStateName(int stateIndex){
		// Keys are Integer objects, so a new Integer with the same value finds the entry through
		// equals.
		if ( stateInfoIndex.containsKey(new Integer(stateIndex))){
			return stateInfoIndex.get(new Integer(stateIndex)).toString();
		} else {
			return null;
		}
	}
	
	/**
	 * Expects setLifeCycleName to have been called first; any exception is logged and reported as
	 * false.
	 */
	protected boolean initHelper(IDfSession dbSession){
		try {
			IDfPersistentObject obj;
			
			// single quotes are doubled so the name stays a DQL string literal
			obj= dbSession.getObjectByQualification("dm_policy where object_name = '" + String.valueOf(lfName).replace("'", "''") + "'");
			
			if (obj == null){
				throw new Exception("Unable find dm_process object with object_name '" + lfName + "'");
			}
			
			lfObjectId = obj.getObjectId().toString();
			
			// Entries at the same index of i_state_no and state_name describe one state; a
			// repeated state name overwrites the earlier entry in stateInfo.
			for (int i=0; i<obj.getValueCount("i_state_no"); i++){
				Logger.getRootLogger().info("State: " + obj.getRepeatingString("state_name", i)  + " Code: " + obj.getRepeatingInt("i_state_no", i));
				stateInfo.put(obj.getRepeatingString("state_name", i), new Integer (obj.getRepeatingInt("i_state_no", i)));
				stateInfoIndex.put(new Integer(obj.getRepeatingInt("i_state_no", i)), obj.getRepeatingString("state_name", i));
			}
			
			// The two ids match only on the chronicle's first version, and then just this id is
			// recorded; otherwise the (all) query collects every version sharing the chronicle id.
			if (obj.getString("r_object_id").equals(obj.getString("i_chronicle_id"))){
				allLFObjectId.add(obj.getString("r_object_id"));
			} else {
				IDfQuery allVersions = new DfQuery();
				allVersions.setDQL("select r_object_id from dm_policy (all) where i_chronicle_id ='" + obj.getString("i_chronicle_id") + "'");
				IDfCollection col = null;
				try{
					col = allVersions.execute(dbSession, IDfQuery.DF_READ_QUERY);
					while(col.next()){
						allLFObjectId.add(col.getString("r_object_id"));
					}
				} finally {
					// Closing in finally releases the collection even when reading a row throws.
					if ( col != null )
						col.close();
				}
			}			
			return true;
		} catch (Exception ex){
			DfLogger.error(this, "Error", null, ex);
			return false;
		}
	}
	

}
