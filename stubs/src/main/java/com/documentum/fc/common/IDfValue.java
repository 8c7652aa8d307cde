/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.common;

public interface IDfValue {
}
