/*
 * Registers two level attachment types that each hold one lookup per volume type: one is saved
 * through the attachment codec, the other stays only in memory. The mod loader builds this class
 * with the mod event bus, and both suppliers resolve only after that registration.
 */
package tv.melsatra.volumetrics.lookup;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@Mod("volumetrics")
public final class VolumetricsAttachments {
    private static final DeferredRegister<AttachmentType<?>> AttachmentTypes = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "volumetrics");

    static final Supplier<AttachmentType<FastVolumeLookup.Attachment>> FastVolumeLookUp = AttachmentTypes.register("fast_volume_lookup", FastVolumeLookup.Attachment.SerializedBuilder::build);
    /**
     * Built without a codec, so its lookups are lost when the level unloads.
     */
    static final Supplier<AttachmentType<FastVolumeLookup.Attachment>> FastVolumeLookUpMemory = AttachmentTypes.register("fast_volume_lookup_memory", FastVolumeLookup.Attachment.MemoryBuilder::build);

    public VolumetricsAttachments(IEventBus bus) {
        AttachmentTypes.register(bus);
    }
}
