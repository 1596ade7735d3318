// Stand-in for Minecraft's VoxelShape: a block's shape as boxes in block-local coordinates (0..1).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); }

    /** The boxes, local to the block. */
    public List<AABB> m_83299_() { return boxes; }
}
