// Stand-in for Minecraft's Level (a client level as it is): its attachments, the chunks the host loaded, and the game's save and load of attachments.
package net.minecraft.world.level;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.DynamicOps;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

@SuppressWarnings("unchecked")
public class Level implements IAttachmentHolder {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();
    public final LongSet loadedChunks = new LongOpenHashSet();

    @Override
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> attachmentType = type.get();
        return (T) attachments.computeIfAbsent(attachmentType, key -> attachmentType.factory().apply(this));
    }

    public boolean isLoaded(BlockPos pos) {
        // Consults only the chunk columns the host marked loaded. The game's isLoaded also returns
        // false for any position outside the build height, which is never checked here.
        return loadedChunks.contains(ChunkPos.containing(pos).pack());
    }

    /** Writes the serializable attachments, keyed by their attachment type's id. */
    public <T> T save(DynamicOps<T> ops) {
        Map<String, T> saved = new LinkedHashMap<>();
        attachments.forEach((type, value) -> {
            if (type.codec() == null) return;
            ((AttachmentType<Object>) type).codec().codec().encodeStart(ops, value).resultOrPartial(LOGGER::error)
                .ifPresent(data -> saved.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), data));
        });
        return ops.createMap(saved);
    }

    public <T> void load(DynamicOps<T> ops, T data) {
        ops.getMap(data).resultOrPartial(LOGGER::error).orElseThrow().forEach((key, value) -> {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.getValue(Identifier.parse(key));
            if (type == null || type.codec() == null) return;
            type.codec().codec().parse(ops, value).resultOrPartial(LOGGER::error).ifPresent(attachment -> attachments.put(type, attachment));
        });
    }
}
