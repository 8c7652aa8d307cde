/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.common;

import java.util.ArrayList;
import java.util.List;

public class DfList implements IDfList {
    private final List<String> values;

    public DfList(List<String> values) {
        this.values = new ArrayList<String>(values);
    }

    public int getCount() {
        return values.size();
    }

    public String getString(int index) {
        return values.get(index);
    }

    public int findStringIndex(String value) {
        return values.indexOf(value);
    }
}
