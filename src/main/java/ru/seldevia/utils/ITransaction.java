/*
 * Declares abort and commit operations and access to the DFC session they apply to.
 */
package ru.seldevia.utils;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;

public interface ITransaction {
    public void abort() throws DfException;

    public void commit() throws DfException;

    public IDfSession getSession();
}
