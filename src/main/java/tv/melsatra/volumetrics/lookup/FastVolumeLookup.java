package tv.melsatra.volumetrics.lookup;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLongPair;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.ObjectArraySet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;
import it.unimi.dsi.fastutil.objects.Reference2ObjectMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import tv.melsatra.volumetrics.Volumetrics;
import tv.melsatra.volumetrics.VolumetricsAPI;
import tv.melsatra.volumetrics.network.packets.CBVolumeAdd;
import tv.melsatra.volumetrics.network.packets.CBVolumeRemove;
import tv.melsatra.volumetrics.registry.IVolume;
import tv.melsatra.volumetrics.utils.ArrayUtils;
import tv.melsatra.volumetrics.utils.BlockPosUtils;
import tv.melsatra.volumetrics.utils.CodecUtils;
import tv.melsatra.volumetrics.utils.Cuboid;

/**
 * A lookup table which allows fast finding/iterating of volumes, and a codec for saving/loading
 *
 * @param <T> Volume Type
 */
@SuppressWarnings({"unchecked", "DataFlowIssue"})
public final class FastVolumeLookup<T extends IVolume> implements Iterable<Reference2ObjectMap.Entry<T, Cuboid>> {
    // Warnings for entries dropped while decoding go through this logger.
    private static final Logger Logger = LogUtils.getLogger();

    /**
     * Level attachment holding one fast lookup per volume type, for easy look up
     */
    static class Attachment {
        private static final Consumer<String> ON_FAST_VOLUME_DECODE = error -> Logger.warn("Tried to load invalid fast volume attachment: '{}'", error);
        /**
         * promotePartial logs a lookup that fails to decode and keeps the others, so one bad entry
         * doesn't discard the whole attachment.
         */
        private static final MapCodec<Attachment> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            FastVolumeLookup.CODEC.listOf()
                .promotePartial(ON_FAST_VOLUME_DECODE)
                .fieldOf("lookups")
                .forGetter(data -> List.copyOf(data.lookups.values()))
        ).apply(instance, Attachment::new));

        /**
         * The serialized builder saves lookups with the level. The memory builder keeps them only
         * while the level is loaded.
         */
        static final AttachmentType.Builder<Attachment> SerializedBuilder = AttachmentType.builder(Attachment::new).serialize(CODEC);
        static final AttachmentType.Builder<Attachment> MemoryBuilder = AttachmentType.builder(Attachment::new);

        /**
         * Keyed by type identity. Each type maps to at most one lookup per attachment.
         */
        private final Map<IVolume.Type<?>, FastVolumeLookup<IVolume>> lookups = new IdentityHashMap<>();

        private Attachment(IAttachmentHolder holder) {
        }

        private Attachment(List<FastVolumeLookup<IVolume>> lookupVolumes) {
            // A lookup's type is read from one of its volumes, so a lookup that decodes empty has
            // no key and is dropped. It is created again on the next non-optional request.
            for (var lookup : lookupVolumes) {
                var data = lookup.getAllVolumes();
                if (data.isEmpty())
                    continue;
                var volume = data.iterator().next(); //Get any volume, as they all share the same type
                lookups.put(volume.type(), lookup);
            }
        }

        @SuppressWarnings("unchecked")
        private <T extends IVolume> FastVolumeLookup<T> getLookup(IVolume.Type<T> type, boolean optional) {
            // Optional mode returns null when no lookup exists for the type. Non-optional mode
            // creates and stores an empty one.
            if (optional)
                return (FastVolumeLookup<T>) lookups.get(type);
            return (FastVolumeLookup<T>) lookups.computeIfAbsent(type, key -> new FastVolumeLookup<>());

        }
    }

    private static final Consumer<String> ON_VOLUME_DECODE = error -> FastVolumeLookup.Logger.warn("Tried to load invalid volume: '{}'", error);
    // Only the volume bounds and batch_index are written. Per-chunk data and chunk ranges are
    // rebuilt from the bounds on load.
    private static final Codec<FastVolumeLookup<IVolume>> CODEC = RecordCodecBuilder.<FastVolumeLookup<IVolume>>create(instance -> instance.group(
        CodecUtils.tupleOf(
            IVolume.CODEC,
            Cuboid.CODEC,
            Reference2ObjectOpenHashMap::new,
            ON_VOLUME_DECODE
        ).fieldOf("values").forGetter(data -> data.serializableValues),
        Codec.INT.fieldOf("batch_index").forGetter(data -> data.batchIndex)
    ).apply(instance, FastVolumeLookup::new));

    // Bounds per volume, keyed by reference identity. This is the persisted form and backs the
    // bounds and map views.
    private final Reference2ObjectOpenHashMap<T, Cuboid> serializableValues = new Reference2ObjectOpenHashMap<>();

    private int batchIndex = 0;

    // Volume to its min and max chunk positions. The linked map keeps insertion order, which lets
    // batch iteration skip to a stable offset.
    private final transient Object2ObjectLinkedOpenHashMap<T, LongLongPair> values = new Object2ObjectLinkedOpenHashMap<>();
    // Only chunks overlapped by at least one volume have an entry. _remove deletes an entry once
    // it empties.
    private final transient Long2ObjectOpenHashMap<@Nullable ChunkVolumeData<T>> chunkVolumeData = new Long2ObjectOpenHashMap<>();
    // Read-only live views. They reflect later adds and removes without copying.
    private final transient Set<T> volumeView = Collections.unmodifiableSet(values.keySet());
    private final transient Collection<Cuboid> boundsView = Collections.unmodifiableCollection(serializableValues.values());
    private final transient Map<T, Cuboid> mapView = Collections.unmodifiableMap(serializableValues);
    private transient T @Nullable [] volumeArray;
    // Starts true so the first snapshotVolumes call builds the array.
    private transient boolean changed = true;

    private FastVolumeLookup() {}

    private FastVolumeLookup(Reference2ObjectMap<T, Cuboid> serializedValues, int batchIndex) {
        this();
        // Bypasses the duplicate check. The decoded map already has unique keys.
        serializedValues.forEach(this::_add);
        this.batchIndex = batchIndex;
    }

    // Advances one step per call and wraps. For example, index 2 with batchCount 3 gives 0. The
    // stored value stays below batchCount, so it can't overflow. batchCount must be non-zero.
    public int getBatchIndex(int batchCount) {
        ++batchIndex;
        return batchIndex %= batchCount;
    }

    public ArrayUtils.Indices getBatch(int length, int batchCount) {
        return ArrayUtils.getSlice(length, batchCount, getBatchIndex(batchCount));
    }

    public ObjectIterator<Object2ObjectMap.Entry<T, LongLongPair>> fastIterator(int index) {
        var it = Object2ObjectMaps.fastIterator(this.values);
        it.skip(index);
        return it;
    }

    // Each call handles one slice and moves to the next slice for the following call, so work is
    // spread over batchCount calls.
    public void nonCapturingForeach(int batchCount, Level level, IBatchConsumer<T> consumer) {
        if (values.isEmpty())
            return;
        var slice = ArrayUtils.getSlice(values.size(), batchCount, getBatchIndex(batchCount));
        var batchSize = slice.size();
        var current = 0;
        // The reflective capture check only runs outside production, to avoid its cost there.
        if (!FMLEnvironment.isProduction()) {
            if (isCapturing(consumer))
                throw new IllegalStateException("Trying to iterate in the foreach with a capturing lambda! Please be sure to either iterate manually, or remove the capturing elements of the loop");
        }
        // The consumer receives the live iterator, so it can drop the current entry with
        // remove(it, entry) without breaking the loop.
        var it = fastIterator(slice.start());
        // current counts handed-out entries, which stops the loop at the slice size even if more
        // entries follow.
        while (it.hasNext() && current < batchSize) {
            ++current;
            consumer.handle(level, it, it.next(), this);
        }
    }

    // A lambda's captured values are stored as fields of its generated class. A capture-free
    // lambda has no such fields.
    public static boolean isCapturing(Object lambda) {
        Class<?> lambdaClass = lambda.getClass();

        for (Field field : lambdaClass.getDeclaredFields()) {
            // A non-synthetic field is treated as a captured variable
            if (!field.isSynthetic())
                return true;
        }
        return false;
    }

    public static <TVolume extends IVolume> FastVolumeLookup<TVolume> of(Level level, DeferredHolder<IVolume.Type<?>, IVolume.Type<TVolume>> type) {
        return of(level, type.value());
    }

    public static <TVolume extends IVolume> FastVolumeLookup<TVolume> of(Level level, IVolume.Type<TVolume> type) {
        // A codec is required because this lookup is saved with the level. memory() has no such
        // check.
        if (type.codec() == null)
            throw new IllegalStateException("The volume type [%s] codec must be set when using `FastVolumeLookup.of`".formatted(VolumetricsAPI.REGISTRY.getKey(type)));

        return level.getData(VolumetricsAttachments.FastVolumeLookUp)
            .getLookup(type, false);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <TVolume extends IVolume> FastVolumeLookup<TVolume> ofOptional(Level level, DeferredHolder<IVolume.Type<?>, IVolume.Type<TVolume>> type) {
        return ofOptional(level, type.value());
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <TVolume extends IVolume> FastVolumeLookup<TVolume> ofOptional(Level level, IVolume.Type<TVolume> type) {
        if (type.codec() == null)
            throw new IllegalStateException("The volume type [%s] codec must be set when using `FastVolumeLookup.of`".formatted(VolumetricsAPI.REGISTRY.getKey(type)));

        return level.getData(VolumetricsAttachments.FastVolumeLookUp)
            .getLookup(type, true);
    }

    public static <TVolume extends IVolume> FastVolumeLookup<TVolume> memory(Level level, DeferredHolder<IVolume.Type<?>, IVolume.Type<TVolume>> type) {
        return memory(level, type.value());
    }

    public static <TVolume extends IVolume> FastVolumeLookup<TVolume> memory(Level level, IVolume.Type<TVolume> type) {
        return level.getData(VolumetricsAttachments.FastVolumeLookUpMemory)
            .getLookup(type, false);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <TVolume extends IVolume> FastVolumeLookup<TVolume> memoryOptional(Level level, DeferredHolder<IVolume.Type<?>, IVolume.Type<TVolume>> type) {
        return memoryOptional(level, type.value());
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <TVolume extends IVolume> FastVolumeLookup<TVolume> memoryOptional(Level level, IVolume.Type<TVolume> type) {
        return level.getData(VolumetricsAttachments.FastVolumeLookUpMemory)
            .getLookup(type, true);
    }

    /**
     * Add a volume to this lookup
     *
     * @param value   Volume to add
     * @param corner1 The first corner of the volume
     * @param corner2 The second corner of the volume
     */
    public void add(T value, BlockPos corner1, BlockPos corner2) {
        // The duplicate flag is discarded here.
        add(value, corner1.asLong(), corner2.asLong());
    }

    /**
     * Add a volume to this lookup
     *
     * @param value   Volume to add
     * @param corner1 The first corner of the volume
     * @param corner2 The second corner of the volume
     * @return true if it does not already exist
     */
    public boolean add(T value, final long corner1, final long corner2) {
        // A volume already present keeps its old bounds. Call remove first to change them.
        if (this.values.containsKey(value))
            return false;
        _add(value, Cuboid.of(corner1, corner2));
        return true;
    }

    /**
     * Add a volume to this lookup
     *
     * @param value  Volume to add
     * @param cuboid Cuboid to add
     * @return true if it does not already exist
     */
    public boolean add(T value, final Cuboid cuboid) {
        if (this.values.containsKey(value))
            return false;
        _add(value, cuboid);
        return true;
    }

    // Registers the volume in every chunk its bounds overlap. Cost grows with chunk area: min
    // chunk (0,0) and max chunk (2,1) give 6 entries. The chunk range is stored so removal doesn't
    // recompute it.
    private void _add(T value, final Cuboid cuboid) {
        var minChunkPos = BlockPosUtils.toChunkPos(cuboid.min());
        var maxChunkPos = BlockPosUtils.toChunkPos(cuboid.max());
        for (int x = ChunkPos.getX(minChunkPos); x <= ChunkPos.getX(maxChunkPos); x++) {
            for (int z = ChunkPos.getZ(minChunkPos); z <= ChunkPos.getZ(maxChunkPos); z++) {
                var longChunkPos = ChunkPos.pack(x, z);
                var volumeData = this.chunkVolumeData.computeIfAbsent(longChunkPos, key -> new ChunkVolumeData<>());
                volumeData.add(value, cuboid);
            }
        }
        this.values.put(value, LongLongPair.of(minChunkPos, maxChunkPos));
        this.serializableValues.put(value, cuboid);
        this.changed = true;
    }

    /**
     * Remove all volumes matching <code>predicate</code>
     *
     * @param predicate Predicate to match
     */
    @SuppressWarnings("UnusedReturnValue")
    public ObjectArraySet<T> remove(Predicate<T> predicate) {
        // Capacity is set to the current size, the most that can be removed.
        ObjectArraySet<T> removed = new ObjectArraySet<>(values.size());
        var it = Object2ObjectMaps.fastIterator(this.values);
        while (it.hasNext()) {
            final var entry = it.next();
            final var volume = entry.getKey();
            final var chunkPos = entry.getValue();
            if (!predicate.test(volume))
                continue;
            removed.add(volume);
            // Removing through the iterator keeps iteration valid. _remove then clears the other
            // maps.
            it.remove();
            _remove(volume, chunkPos);
        }
        return removed;
    }

    /**
     * Remove an entry via a iterator
     *
     * @param it    The iterator to use
     * @param entry the current entry in the iterator
     */
    public void remove(ObjectIterator<Object2ObjectMap.Entry<T, LongLongPair>> it, Object2ObjectMap.Entry<T, LongLongPair> entry) {
        final var volume = entry.getKey();
        final var chunkPositions = entry.getValue();
        it.remove();
        _remove(volume, chunkPositions);
    }

    @ApiStatus.Internal
    private void _remove(T value, final LongLongPair chunkPositions) {
        this.serializableValues.remove(value);
        final var minChunkPos = chunkPositions.leftLong();
        final var maxChunkPos = chunkPositions.rightLong();
        for (int x = ChunkPos.getX(minChunkPos); x <= ChunkPos.getX(maxChunkPos); x++) {
            for (int z = ChunkPos.getZ(minChunkPos); z <= ChunkPos.getZ(maxChunkPos); z++) {
                final var longChunkPos = ChunkPos.pack(x, z);
                final var volumeData = this.chunkVolumeData.get(longChunkPos);
                if (volumeData != null) {
                    volumeData.remove(value);
                    // Empty chunk entries are dropped, so a null lookup means no volumes are in
                    // that chunk.
                    if (volumeData.values.isEmpty())
                        this.chunkVolumeData.remove(longChunkPos);
                }
            }
        }
        this.changed = true;
    }

    /**
     * Remove the volume from this lookup
     *
     * @param value Volume to remove
     * @return If it was removed
     */
    public boolean remove(T value) {
        // Only the chunk range stored at add time is used. Bounds are not re-read.
        final var chunkPositions = this.values.remove(value);
        if (chunkPositions == null)
            return false;
        // The other maps are keyed by identity, so they are cleared through the stored instance.
        _remove(this.chunkVolumeData.get(chunkPositions.leftLong()).valuesView().stream().filter(value::equals).findFirst().orElseThrow(), chunkPositions);
        return true;
    }

    /**
     * Broadcasts to all players around <code>pos</code> within their tracking area that they should add a volume
     *
     * @param level  The level to use
     * @param pos    The position to broadcast around
     * @param volume The volume to broadcast to add
     * @param bounds The bounds of the volume to broadcast to add
     */
    public void broadcastAdd(Level level, long pos, T volume, Cuboid bounds) {
        broadcastAdd(level, BlockPos.of(pos), volume, bounds);
    }

    /**
     * Broadcasts to all players around <code>pos</code> within their tracking area that they should add a volume
     *
     * @param level  The level to use
     * @param pos    The position to broadcast around
     * @param volume The volume to broadcast to add
     * @param bounds The bounds of the volume to broadcast to add
     */
    public void broadcastAdd(Level level, BlockPos pos, T volume, Cuboid bounds) {
        // Sending the packet needs the type's stream codec, so a null codec fails early with a
        // clear message.
        if (volume.type().streamCodec() == null)
            throw new IllegalStateException("StreamCodec of %s must not be null when broadcasting".formatted(volume.type()));

        Volumetrics.NETWORK.broadcast(level, pos, new CBVolumeAdd<>(volume, bounds));
    }

    /**
     * Broadcasts to all players within the trackings distance to remove the volume
     *
     * @param level  The level to use
     * @param volume The volume to have clients remove
     */
    public void broadcastRemoval(Level level, T volume) {
        if (volume.type().streamCodec() == null)
            throw new IllegalStateException("StreamCodec of %s must not be null when broadcasting".formatted(volume.type()));

        Volumetrics.NETWORK.broadcast(level, new CBVolumeRemove<>(volume));
    }

    // Returns a cached array that is shared between callers until the next add or remove. Callers
    // must not modify it.
    public T[] snapshotVolumes(IntFunction<T[]> arrayFactory) {
        if (!changed && volumeArray != null)
            return this.volumeArray;

        changed = false;
        if (volumeView.isEmpty()) {
            this.volumeArray = arrayFactory.apply(0);
            return this.volumeArray;
        }
        // The array is replaced when the set has shrunk. A larger array passed to toArray would
        // have a null written after the last volume, so reallocating keeps the length equal to the
        // count, for example 5 down to 3 gives a fresh array of 3. When the set has grown, toArray
        // allocates the larger array itself.
        if (this.volumeArray == null || volumeView.size() < this.volumeArray.length) {
            this.volumeArray = arrayFactory.apply(volumeView.size());
        }
        this.volumeArray = volumeView.toArray(this.volumeArray);
        return this.volumeArray;
    }

    /**
     * Gets all a chunks volumes
     *
     * @param chunk The chunk to get the data of
     * @return The chunk data, or <code>null</code>
     */
    @Nullable
    public ChunkVolumeData<T> getChunkVolumeData(long chunk) {
        return this.chunkVolumeData.get(chunk);
    }

    public Collection<Cuboid> getAllBounds() {
        return this.boundsView;
    }

    /**
     * Gets the bounds of a volume
     *
     * @param volume The volume to get
     * @return The volumes bounds, or <code>null</code>
     */
    @Nullable
    public Cuboid getBoundsOf(T volume) {
        if (!serializableValues.containsKey(volume))
            return null;
        return serializableValues.get(volume);
    }

    public Map<T, Cuboid> getMap() {
        return mapView;
    }

    /**
     * Finds all volumes that contain a certain block
     *
     * @param blockPos long encoded block pos
     * @return A stream of volumes
     */
    public Stream<T> find(final long blockPos) {
        // Only the chunk holding the position is searched. Every overlapped chunk already lists
        // the volume, so no volume is missed.
        var longChunkPos = BlockPosUtils.toChunkPos(blockPos);
        var volumeData = this.getChunkVolumeData(longChunkPos);
        if (volumeData == null)
            return Stream.empty();

        return volumeData.find(blockPos);
    }

    /**
     * Finds all volumes that contain a certain block
     *
     * @param pos Block position to query for
     * @return A stream of volumes
     */
    public Stream<T> find(final BlockPos pos) {
        return find(pos.asLong());
    }

    public LongStream getAllPositionIDs(BlockPos pos) {
        return getAllPositionIDs(pos.asLong());
    }

    /**
     * Gets every block position inside the volumes that contain a certain block
     *
     * @param blockPos long encoded block pos
     * @return A stream of the long encoded positions of those volumes
     */
    public LongStream getAllPositionIDs(final long blockPos) {
        var longChunkPos = BlockPosUtils.toChunkPos(blockPos);
        var volumeData = this.getChunkVolumeData(longChunkPos);
        if (volumeData == null)
            return LongStream.empty();

        return volumeData.findPositionIds(blockPos);
    }

    /**
     * Gets all volumes in this lookup
     *
     * @return The set of {@link IVolume}s
     */
    public Set<T> getAllVolumes() {
        return this.volumeView;
    }

    @Override
    public Iterator<Reference2ObjectMap.Entry<T, Cuboid>> iterator() {
        // fastutil fast iterators may reuse entry objects, so copy what you need before calling
        // next again.
        return this.serializableValues.reference2ObjectEntrySet().fastIterator();
    }

    @FunctionalInterface
    public interface IBatchConsumer<T extends IVolume> {
        /**
         * it and entry allow in-loop removal through remove(it, entry).
         */
        void handle(Level level, ObjectIterator<Object2ObjectMap.Entry<T, LongLongPair>> it, Object2ObjectMap.Entry<T, LongLongPair> entry, FastVolumeLookup<T> lookup);
    }

    /**
     * A single chunks volumes, allows finding a single chunk contains a certain block pos
     *
     * @param <T> Volume type
     */
    public static class ChunkVolumeData<T extends IVolume> {
        private final Reference2ObjectOpenHashMap<T, Cuboid> values = new Reference2ObjectOpenHashMap<>();
        private final Map<T, Cuboid> map = Collections.unmodifiableMap(this.values);
        private final Set<T> valuesView = Collections.unmodifiableSet(this.values.keySet());

        private void add(T value, Cuboid cuboid) {
            this.values.put(value, cuboid);
        }

        private void remove(T value) {
            this.values.remove(value);
        }

        /**
         * Finds all volumes that contain a certain blockPos
         *
         * @param pos long encoded block pos
         * @return Stream of volumes
         */
        public Stream<T> find(long pos) {
            return find(
                BlockPos.getX(pos),
                BlockPos.getY(pos),
                BlockPos.getZ(pos)
            );
        }

        /**
         * Finds all volumes that contain a certain blockPos
          * @param x X position
         * @param y Y position
         * @param z Z position
         * @return Stream of volumes
         */
        public Stream<T> find(int x, int y, int z) {
            return this.values.entrySet().stream()
                .filter(entry -> entry.getValue().contains(x, y, z))
                .map(Map.Entry::getKey);
        }

        /**
         * Finds all {@link Cuboid}s that contain a certain blockPos
         *
         * @param pos long encoded block pos
         * @return A stream of the {@link Cuboid}s
         */
        public Stream<Cuboid> findCuboids(long pos) {
            return this.values.values().stream()
                .filter(pair -> pair.contains(pos));
        }

        /**
         * Gets every block position inside the volumes that contain this blockPos
         *
         * @param pos block position
         * @return A stream of the long encoded positions of those volumes
         */
        public LongStream findPositionIds(BlockPos pos) {
            return findPositionIds(pos.asLong());
        }

        /**
         * Gets every block position inside the volumes that contain this blockPos
         *
         * @param blockPos blockPos
         * @return A stream of the long encoded positions of those volumes
         */
        public LongStream findPositionIds(long blockPos) {
            int x = BlockPos.getX(blockPos);
            int y = BlockPos.getY(blockPos);
            int z = BlockPos.getZ(blockPos);
            // Every block of each matching cuboid is streamed. Large volumes produce many
            // positions.
            return this.values.values().stream()
                .filter(pair -> pair.contains(x, y, z))
                .flatMapToLong(cuboid -> cuboid.boxStream().mapToLong(BlockPos::asLong));
        }

        /**
         * Get all the volumes in this grid
         *
         * @return A stream of the volumes
         */
        public Stream<T> volumeStream() {
            return this.values.keySet().stream();
        }

        public Set<T> valuesView() {
            return this.valuesView;
        }

        public Map<T, Cuboid> getMapView() {
            return this.map;
        }

        private ChunkVolumeData() {}
    }
}
