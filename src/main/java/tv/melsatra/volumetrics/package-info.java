/**
 * Makes types in the root package non-null unless marked nullable.
 */
@NullMarked
package tv.melsatra.volumetrics;

import org.jspecify.annotations.NullMarked;
