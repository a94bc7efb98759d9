/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NullMarked
package tv.melsatra.volumetrics.network.packets;

import org.jspecify.annotations.NullMarked;
