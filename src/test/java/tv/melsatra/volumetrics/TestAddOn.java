/*
 * Registers a second add-on under the namespace "addon" with one volume type for each way of
 * calling registerVolume: two codecs, a null stream codec, and each VolumeTypeBuilder preset. The
 * Zone types reuse the example record's codecs, so tests can compare codecs by identity, while
 * QUIET uses a record of its own that has only a map codec.
 */
package tv.melsatra.volumetrics;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import example.ExampleStart.Zone;

import tv.melsatra.volumetrics.registry.DeferredVolume;
import tv.melsatra.volumetrics.registry.DeferredVolumeRegister;
import tv.melsatra.volumetrics.registry.IVolume;
import tv.melsatra.volumetrics.registry.VolumeTypeBuilder;

/** A second add-on for the tests: one type per registration path, and a type with a map codec alone. */
public final class TestAddOn {
    public static final DeferredVolumeRegister ADDON = DeferredVolumeRegister.createVolumes("addon");
    public static final DeferredVolume<Zone> PAIR = ADDON.registerVolume("pair", Zone.CODEC, Zone.STREAM_CODEC);
    /**
     * A null stream codec leaves the type without network encoding, and LoadTest shows that it
     * also turns auto sync off.
     */
    public static final DeferredVolume<Zone> PAIR_NO_STREAM = ADDON.registerVolume("pair_no_stream", Zone.CODEC, null);
    /**
     * defaultType yields the same flags as passing both codecs directly (codec, stream codec, auto
     * sync).
     */
    public static final DeferredVolume<Zone> DEFAULT = ADDON.registerVolume("default", VolumeTypeBuilder.defaultType(Zone.CODEC, Zone.STREAM_CODEC));
    public static final DeferredVolume<Zone> NO_SYNC = ADDON.registerVolume("no_sync", VolumeTypeBuilder.noSync(Zone.CODEC));
    public static final DeferredVolume<Zone> NO_SYNC_MEMORY_ONLY = ADDON.registerVolume("no_sync_memory_only", VolumeTypeBuilder.noSyncMemoryOnly());
    public static final DeferredVolume<Zone> MEMORY_ONLY = ADDON.registerVolume("memory_only", VolumeTypeBuilder.memoryOnly(Zone.STREAM_CODEC));
    /**
     * QUIET has no stream codec, which is why SyncTest expects its broadcasts to throw and never
     * finds it on a client.
     */
    public static final DeferredVolume<Quiet> QUIET = ADDON.registerVolume("quiet", VolumeTypeBuilder.noSync(Quiet.CODEC));

    /** Saved with the level, never synced. */
    public record Quiet(long id) implements IVolume {
        static final MapCodec<Quiet> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.LONG.fieldOf("id").forGetter(Quiet::id)
        ).apply(instance, Quiet::new));

        @Override
        public IVolume.Type<?> type() {
            return QUIET.get();
        }
    }

    private TestAddOn() {
    }
}
