/**
 * Every type use in this package counts as non-null unless marked nullable.
 */
@NullMarked
package tv.melsatra.volumetrics.lookup;

import org.jspecify.annotations.NullMarked;
