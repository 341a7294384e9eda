// Stand-in for the outside annotations library's NotNull: marks a value that must not be null.
package org.jetbrains.annotations;

public @interface NotNull {
}
