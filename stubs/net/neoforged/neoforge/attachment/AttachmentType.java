// Stand-in for NeoForge's AttachmentType: how to make an attachment, and the codec that saves it (if any).
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> factory;
    private final @Nullable MapCodec<T> codec;

    private AttachmentType(Function<IAttachmentHolder, T> factory, @Nullable MapCodec<T> codec) {
        this.factory = factory;
        this.codec = codec;
    }

    public Function<IAttachmentHolder, T> factory() {
        return factory;
    }

    public @Nullable MapCodec<T> codec() {
        return codec;
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> factory) {
        return new Builder<>(factory);
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> factory;
        private @Nullable MapCodec<T> codec;

        private Builder(Function<IAttachmentHolder, T> factory) {
            this.factory = factory;
        }

        public Builder<T> serialize(MapCodec<T> codec) {
            this.codec = codec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(factory, codec);
        }
    }
}
