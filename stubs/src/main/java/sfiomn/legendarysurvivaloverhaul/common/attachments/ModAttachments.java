// Stand-in for Legendary Survival Overhaul's ModAttachments (mod legendarysurvivaloverhaul), written from what LegendarySurvivalOverhaulCompat reads, not from the mod's code.
package sfiomn.legendarysurvivaloverhaul.common.attachments;

import java.util.function.Supplier;
import net.neoforged.neoforge.attachment.AttachmentType;

public final class ModAttachments {
    private static final AttachmentType<TemperatureAttachment> TEMPERATURE_TYPE =
            AttachmentType.builder(TemperatureAttachment::new).build();
    /** The registered attachment, held as the mod holds it (a supplier, like a DeferredHolder). */
    public static final Supplier<AttachmentType<TemperatureAttachment>> TEMPERATURE = () -> TEMPERATURE_TYPE;
}
