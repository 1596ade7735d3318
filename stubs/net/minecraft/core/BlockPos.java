// Stand-in for Minecraft's BlockPos: an immutable block position with neighbour and box helpers.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** Every position of the box spanned by the two corners (inclusive), x fastest, then y, then z. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int minX = Math.min(a.m_123341_(), b.m_123341_()), maxX = Math.max(a.m_123341_(), b.m_123341_());
        int minY = Math.min(a.m_123342_(), b.m_123342_()), maxY = Math.max(a.m_123342_(), b.m_123342_());
        int minZ = Math.min(a.m_123343_(), b.m_123343_()), maxZ = Math.max(a.m_123343_(), b.m_123343_());
        long total = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        // Each step yields a new BlockPos, unlike vanilla, which hands back one mutable position
        // that it moves and reuses for every step.
        return () -> new Iterator<>() {
            private long index;
            @Override public boolean hasNext() { return index < total; }
            @Override public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                long i = index++;
                int sx = maxX - minX + 1, sy = maxY - minY + 1;
                int dx = (int) (i % sx), dy = (int) ((i / sx) % sy), dz = (int) (i / sx / sy);
                return new BlockPos(minX + dx, minY + dy, minZ + dz);
            }
        };
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }
    public BlockPos m_121945_(Direction d) { return m_7918_(d.getStepX(), d.getStepY(), d.getStepZ()); }
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    public BlockPos m_7949_() { return this; }
}
