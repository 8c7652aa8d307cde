/*
 * Declares an empty package-private class that holds no fields, methods or behavior.
 */
package ru.seldevia.utils;

class XFormsUpdater$1 {
}
