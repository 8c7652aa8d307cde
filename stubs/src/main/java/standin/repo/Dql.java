/* Stand-in for the repository server: parses and runs the DQL that the library sends. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.common.DfException;

public class Dql {
    public static IDfCollection execute(Session session, String dql) throws DfException {
        throw new DfException("not supported yet");
    }
}
