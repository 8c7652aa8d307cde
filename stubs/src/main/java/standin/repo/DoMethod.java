/* Stand-in for the repository server: EXECUTE do_method, running a registered server method. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.common.DfException;

public class DoMethod {
    /** Runs the statement "EXECUTE do_method WITH ..." and answers its one row. */
    public static IDfCollection execute(Session session, String dql) throws DfException {
        throw new DfException("not supported yet");
    }
}
