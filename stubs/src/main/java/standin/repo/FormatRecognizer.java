/* Stand-in for the repository server: suggests formats for a local file from dm_format by its extension. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfList;
import com.documentum.fc.common.DfUtil;
import com.documentum.fc.common.IDfList;
import com.documentum.operations.IDfFormatRecognizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the dm_format names whose dos_extension matches the path's lowercased extension; a path
 * without a dot gets no suggestions.
 */
public class FormatRecognizer implements IDfFormatRecognizer {
    private final List<String> formats = new ArrayList<String>();

    public FormatRecognizer(Session session, String filePath) throws DfException {
        int dot = filePath.lastIndexOf('.');
        if (dot < 0) return;
        IDfCollection coll = Dql.execute(session, "select name from dm_format where dos_extension = '"
                + DfUtil.escapeQuotedString(filePath.substring(dot + 1).toLowerCase()) + "'");
        try {
            while (coll.next()) formats.add(coll.getString("name"));
        } finally {
            coll.close();
        }
    }

    public IDfList getSuggestedFileFormats() {
        return new DfList(formats);
    }

    public String getDefaultSuggestedFileFormat() {
        return formats.isEmpty() ? null : formats.get(0);
    }
}
