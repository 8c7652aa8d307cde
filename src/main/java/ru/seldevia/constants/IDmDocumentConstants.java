/*
 * Declares no constants of its own; attrs inherits every system-object attribute name.
 */
package ru.seldevia.constants;

public interface IDmDocumentConstants extends ISysObjectConstants {
    public interface attrs extends ISysObjectConstants.attrs {
    }
}
