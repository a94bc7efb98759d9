/**
 * Makes types in the events package non-null unless marked nullable.
 */
@NullMarked
package tv.melsatra.volumetrics.events;

import org.jspecify.annotations.NullMarked;
