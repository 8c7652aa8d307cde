/*
 * Registers a test module in the repository and checks how ServiceUtils and BOFUtils create it.
 * Recorder records calls in a static list, so the test can see calls that reach the module through
 * the super-user service. connect logs in directly, then saves a dmc_module whose object_name is
 * the interface name and whose primary_class is the implementation. modulesAndServices also
 * checks, through a session manager, which docbase name BOFUtils reports for a managed session.
 */
package ru.seldevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfModule;
import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfService;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLoginInfo;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Modules and services registered in the repository, and module calls run as a server method. */
public class ServiceUtilsTest {
    /**
     * Kept so modulesAndServices can set the same credentials as a session manager identity.
     */
    private static IDfLoginInfo login;
    private static IDfSession session;

    /** The caller's module: its interface and its implementation, which records its calls. */
    public interface IRecorder extends IDfModule, IDfService {
        void record(String text, int number);

        int count();
    }

    public static class Recorder implements IRecorder {
        /**
         * Static so that calls made on any Recorder instance, including ones created for a service
         * call, land in one list.
         */
        static final List<String> calls = new ArrayList<String>();

        public void record(String text, int number) {
            // Fails before recording, so a rejected call leaves the list unchanged.
            if (number < 0) throw new IllegalArgumentException("negative");
            calls.add(text + number);
        }

        public int count() {
            return calls.size();
        }
    }

    @BeforeClass
    public static void connect() throws Exception {
        login = new DfLoginInfo();
        login.setUser("dmadmin");
        login.setPassword("x");
        session = DfClient.getLocalClient().newSession("services_test", login);
        // Modules are found by this object_name, the interface name, and built from primary_class.
        IDfPersistentObject module = session.newObject("dmc_module");
        module.setString("object_name", IRecorder.class.getName());
        module.setString("primary_class", Recorder.class.getName());
        module.save();
    }

    /** Modules and services made from their registration, for the docbase name the session manager knows. */
    @Test
    public void modulesAndServices() throws Exception {
        assertTrue(ServiceUtils.createService(IRecorder.class.getName(), session) instanceof Recorder);
        assertTrue(BOFUtils.getService(session, IRecorder.class) instanceof Recorder);
        assertEquals("services_test", BOFUtils.getAppropriateDocbaseNameForSession(session));

        IDfSessionManager manager = DfClient.getLocalClient().newSessionManager();
        // The identity name is what BOFUtils reports for the managed session, rather than the
        // session's own docbase name.
        manager.setIdentity("services_test.standin", login);
        IDfSession managed = manager.getSession("services_test.standin");
        assertEquals("services_test.standin", BOFUtils.getAppropriateDocbaseNameForSession(managed));
        assertTrue(BOFUtils.getModule(managed, IRecorder.class.getName()) instanceof Recorder);
        // After getModule the manager still counts a single reference to the managed session.
        assertEquals(1, manager.getStatistics().getReferenceCount(managed));
        try {
            // A name with no dmc_module registered raises DfException.
            BOFUtils.getModule(session, "ru.seldevia.NoSuchModule");
            fail("a module that nothing registers was made");
        } catch (DfException expected) {
        }
    }

    /** A call on the super-user service runs the module's method through mtd_ServiceMethod. */
    @Test
    public void superUserService() throws Exception {
        // The list is static and shared, so it is emptied before counting this test's calls.
        Recorder.calls.clear();
        ((IRecorder) ServiceUtils.createSuperUserService(IRecorder.class.getName(), session)).record("it's \"a\"", 1);
        ((IRecorder) ServiceUtils.createSuperUserService(IRecorder.class.getName(), true, session)).record("b", 2);
        ((IRecorder) ServiceUtils.createSuperUserService(IRecorder.class, session)).record("c", 3);
        assertEquals(Arrays.asList("it's \"a\"1", "b2", "c3"), Recorder.calls);
        // count runs on the module too and sees all three recorded calls.
        assertEquals(3, ((IRecorder) ServiceUtils.createSuperUserService(IRecorder.class, session)).count());
        try {
            ((IRecorder) ServiceUtils.createSuperUserService(IRecorder.class.getName(), true, session)).record("d", -1);
            fail("the module's failure was not reported");
        } catch (RuntimeException expected) {
            assertEquals(3, Recorder.calls.size());
        }
    }
}
