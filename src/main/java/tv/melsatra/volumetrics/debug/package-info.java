/**
 * Makes types in the debug package non-null unless marked nullable.
 */
@NullMarked
package tv.melsatra.volumetrics.debug;

import org.jspecify.annotations.NullMarked;
