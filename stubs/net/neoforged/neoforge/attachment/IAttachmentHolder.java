// Stand-in for NeoForge's IAttachmentHolder: an object that keeps one value per attachment type.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    <T> T getData(Supplier<AttachmentType<T>> type);
}
