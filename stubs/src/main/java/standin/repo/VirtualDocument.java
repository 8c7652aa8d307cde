/* Stand-in for the repository server: a virtual document, seen through its root object. Not the real product. */
package standin.repo;

import com.documentum.fc.client.IDfVirtualDocument;

public class VirtualDocument implements IDfVirtualDocument {
    final SysObject root;

    VirtualDocument(SysObject root) {
        this.root = root;
    }
}
