/* Stand-in for the repository server: content files of sysobjects in a file store on disk. Not the real product. */
package standin.repo;

import com.documentum.fc.common.DfException;

public class ContentStore {
    /** The path of the content's file in the store, answered by EXECUTE GET_PATH. */
    public static String getPath(Session session, String contentId, String storeName) throws DfException {
        throw new DfException("not supported yet");
    }
}
