@NullMarked
package tv.melsatra.volumetrics.utils;

import org.jspecify.annotations.NullMarked;
