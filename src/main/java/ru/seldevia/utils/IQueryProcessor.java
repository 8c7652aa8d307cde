/*
 * Callback contract that handles one typed object per call and returns a boolean.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;

public interface IQueryProcessor {
    public boolean process(IDfTypedObject p_obj) throws DfException;
}
