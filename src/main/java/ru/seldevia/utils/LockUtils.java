/*
 * Locks a persistent object inside an active transaction, retrying when a lock attempt fails.
 * lockObject does nothing for a null object, a new object or when no transaction is active.
 * Otherwise it calls lockEx up to maxLockTry times, refetching the object after each failure, and
 * throws a DfException carrying the last failure once every attempt has failed. lockObjectById
 * first turns the id into an object through BOFUtils.instantiateId.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.IDfId;

/**
 * Класс для блокировки объектов
 */
public class LockUtils 
{
    
	// Максимальное число попыток блокировки.
    private int maxLockTry = 20;
	
	// Блокировка объекта по r_object_id
	public void lockObjectById(IDfId p_objectId, IDfSession p_session) throws DfException
	{
		lockObject(BOFUtils.instantiateId(p_objectId, p_session));
	}
	
	// Блокировка объекта
	public void lockObject(IDfPersistentObject p_object) throws DfException
	{
        // Если поданный на вход объект не NULL и не новый и транзакция активна 
        if (
           (p_object != null) &&
           (!p_object.isNew()) &&
           (p_object.getSessionManager().isTransactionActive())
           )
        {
            DfLogger.debug(this, "Locking {0}. Session {1} {2}.", new String[] { p_object.getObjectId().getId(), p_object.getSession().toString(), p_object.getSession().getSessionId() }, null);
            DfException lastException = null;
            int tryNumber = 1;
            
            // When maxLockTry is zero or negative the loop never runs and the exception below is
            // thrown with a null cause.
            while (tryNumber <= maxLockTry)
                try
                {
                    p_object.lockEx(true);
                    DfLogger.debug(this, "Lock {0} done.", new String[] { p_object.getObjectId().getId() }, null);
                    return;
                }
                catch (DfException dfEx)
                {
                    lastException = dfEx;
                    logException(dfEx, tryNumber);
                    // Reloads the object from the repository so the next attempt works on its
                    // current state.
                    p_object.fetch(null);
                    tryNumber++;
                }
            
            throw new DfException("Can't lock object. Maximum of " + maxLockTry + " attempts failed.", lastException);
        }
	}
	
	// Добавление в лог сообщение из исключения
    protected void logException(DfException dfEx, int tryNumber)
    {
        // Only the first, the last and every hundredth attempt log the stack trace; with the
        // default of 20 that is attempts 1 and 20.
        DfException tracedException = ((tryNumber == 1) || (tryNumber == maxLockTry) || (tryNumber % 100 == 0)) ? dfEx : null;
        DfLogger.debug(this, "[DM_OBJ_MGR_E_VERSION_MISMATCH] Lock failed. Next try. Try number {0}, error message {1}", new String[] { "" + tryNumber, dfEx.getMessage() }, tracedException);
    }
    
    public int getMaxLockTry()
    {
        return this.maxLockTry;
    }
    
    /**
     * The value is not checked, so a value below 1 makes every lock call fail at once.
     */
    public void setMaxLockTry(int p_maxLockTry)
    {
        this.maxLockTry = p_maxLockTry;
    }
	
}
