/*
 * Exercises two transaction wrappers against a live repository. One wrapper begins a transaction
 * on the caller's session manager; the other opens a separate session for the transaction. Both
 * tests share one dmadmin session opened before them, create documents through the helper here,
 * and check by a name query whether each document survived abort or commit. The lock test changes
 * an object through a throwaway session, so copies fetched earlier become stale, then checks how
 * many lock attempts are made.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import org.junit.BeforeClass;
import org.junit.Test;

/** Transactions on a session manager and on a session of their own, and locks inside them. */
public class TransactionTest {
    private static IDfSession session;

    @BeforeClass
    public static void connect() throws Exception {
        // Opened once for the class. Both tests write into this repository, so every document name
        // used here is distinct.
        session = TestSessions.open("transaction_test");
    }

    private static IDfId newDocument(IDfSession s, String name) throws Exception {
        IDfPersistentObject doc = s.newObject("dm_document");
        doc.setString("object_name", name);
        doc.save();
        return doc.getObjectId();
    }

    private static boolean exists(String name) throws Exception {
        // The name goes into the query unescaped, so the names used here hold no quotes.
        return session.getIdByQualification("dm_document where object_name = '" + name + "'").isObjectId();
    }

    @Test
    public void abortedTransactionsLeaveNoTrace() throws Exception {
        ManagerTransaction mt = new ManagerTransaction(session);
        // The manager transaction starts as soon as it is constructed.
        assertTrue(session.getSessionManager().isTransactionActive());
        newDocument(mt.getSession(), "mt_aborted");
        mt.abort();
        // A second abort must not throw.
        mt.abort();
        assertFalse(session.getSessionManager().isTransactionActive());
        assertFalse(exists("mt_aborted"));
        mt = new ManagerTransaction(session);
        newDocument(mt.getSession(), "mt_committed");
        mt.commit();
        assertTrue(exists("mt_committed"));

        Transaction t = new Transaction(session);
        // A Transaction works on its own session, logged in as the same user.
        assertNotSame(session, t.getSession());
        assertEquals("dmadmin", t.getSession().getLoginUserName());
        newDocument(t.getSession(), "t_aborted");
        t.abort();
        assertFalse(exists("t_aborted"));
        t = new Transaction(session);
        newDocument(t.getSession(), "t_committed");
        t.commit();
        // Committing twice must not throw.
        t.commit();
        assertTrue(exists("t_committed"));

        // the caller's own session is not part of the transaction
        IDfPersistentObject a = session.getObject(newDocument(session, "t_a"));
        IDfPersistentObject b = session.getObject(newDocument(session, "t_b"));
        t = new Transaction(session);
        IDfPersistentObject inTransaction = t.getSession().getObject(a.getObjectId());
        inTransaction.setString("title", "changed");
        inTransaction.save();
        b.setString("title", "changed");
        b.save();
        t.abort();
        // The title set through the transaction's session is rolled back, while the one saved
        // through the caller's session stays.
        assertEquals("", session.getObject(a.getObjectId()).getString("title"));
        assertEquals("changed", session.getObject(b.getObjectId()).getString("title"));
    }

    private static void changeElsewhere(IDfId id, String title) throws Exception {
        // Saving through a separate session and disconnecting it leaves any copy fetched earlier
        // out of date.
        IDfSession other = Transaction.newSession(session);
        IDfPersistentObject obj = other.getObject(id);
        obj.setString("title", title);
        obj.save();
        other.disconnect();
    }

    @Test
    public void lockRetriedAfterFetch() throws Exception {
        IDfId id = newDocument(session, "locked");
        LockUtils locks = new LockUtils();
        assertEquals(20, locks.getMaxLockTry());
        IDfPersistentObject outside = session.getObject(id);
        changeElsewhere(id, "v1");
        locks.lockObject(outside);
        // Outside a transaction the lock leaves the fetched copy as it was, still without the
        // title set elsewhere.
        assertEquals("", outside.getString("title"));

        ManagerTransaction mt = new ManagerTransaction(session);
        IDfPersistentObject stale = mt.getSession().getObject(id);
        changeElsewhere(id, "v2");
        locks.setMaxLockTry(1);
        try {
            // With one attempt allowed, the first failure on the stale copy is final, and the
            // message gives the attempt count.
            locks.lockObject(stale);
            fail();
        } catch (DfException e) {
            assertTrue(e.getMessage().contains("Maximum of 1 attempts failed"));
        }
        changeElsewhere(id, "v3");
        locks.setMaxLockTry(2);
        // With two attempts, the first fails on the stale copy and the second succeeds on a
        // fetched one, which is why the title now reads v3.
        locks.lockObject(stale);
        assertEquals("v3", stale.getString("title"));
        locks.lockObjectById(id, mt.getSession());
        mt.commit();
    }
}
