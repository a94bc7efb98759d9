@NullMarked
package tv.melsatra.volumetrics.registry;

import org.jspecify.annotations.NullMarked;
