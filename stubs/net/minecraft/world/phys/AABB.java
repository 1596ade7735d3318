// Stand-in for Minecraft's AABB: an axis-aligned box with the moves, growth, tests and ray clipping the mod and level use.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2);
        f_82289_ = Math.min(y1, y2);
        f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2);
        f_82292_ = Math.max(y1, y2);
        f_82293_ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) { this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_); }

    public AABB(BlockPos p) {
        this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1);
    }

    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }
    public AABB m_82400_(double d) { return m_82377_(d, d, d); }
    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }
    public AABB m_82383_(Vec3 v) { return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_); }

    /** Smallest box holding both. */
    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
                Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
    }

    /** Grows the box on the side the vector points to. */
    public AABB m_82369_(Vec3 v) {
        double x1 = f_82288_, y1 = f_82289_, z1 = f_82290_, x2 = f_82291_, y2 = f_82292_, z2 = f_82293_;
        if (v.f_82479_ < 0) x1 += v.f_82479_; else x2 += v.f_82479_;
        if (v.f_82480_ < 0) y1 += v.f_82480_; else y2 += v.f_82480_;
        if (v.f_82481_ < 0) z1 += v.f_82481_; else z2 += v.f_82481_;
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2);
    }
    public double m_82376_() { return f_82292_ - f_82289_; }

    public boolean m_82390_(Vec3 v) {
        return v.f_82479_ >= f_82288_ && v.f_82479_ < f_82291_ && v.f_82480_ >= f_82289_ && v.f_82480_ < f_82292_
                && v.f_82481_ >= f_82290_ && v.f_82481_ < f_82293_;
    }

    public boolean intersects(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
                && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }

    /** How far a box may move along X by dx before it touches this box (the move itself if it never does). */
    public double collideX(AABB mover, double dx) {
        if (mover.f_82292_ <= f_82289_ || mover.f_82289_ >= f_82292_ || mover.f_82293_ <= f_82290_ || mover.f_82290_ >= f_82293_) return dx;
        if (dx > 0 && mover.f_82291_ <= f_82288_) return Math.min(dx, f_82288_ - mover.f_82291_);
        if (dx < 0 && mover.f_82288_ >= f_82291_) return Math.max(dx, f_82291_ - mover.f_82288_);
        return dx;
    }
    public double collideY(AABB mover, double dy) {
        if (mover.f_82291_ <= f_82288_ || mover.f_82288_ >= f_82291_ || mover.f_82293_ <= f_82290_ || mover.f_82290_ >= f_82293_) return dy;
        if (dy > 0 && mover.f_82292_ <= f_82289_) return Math.min(dy, f_82289_ - mover.f_82292_);
        if (dy < 0 && mover.f_82289_ >= f_82292_) return Math.max(dy, f_82292_ - mover.f_82289_);
        return dy;
    }
    public double collideZ(AABB mover, double dz) {
        if (mover.f_82291_ <= f_82288_ || mover.f_82288_ >= f_82291_ || mover.f_82292_ <= f_82289_ || mover.f_82289_ >= f_82292_) return dz;
        if (dz > 0 && mover.f_82293_ <= f_82290_) return Math.min(dz, f_82290_ - mover.f_82293_);
        if (dz < 0 && mover.f_82290_ >= f_82293_) return Math.max(dz, f_82293_ - mover.f_82290_);
        return dz;
    }

    /** Where the segment from-to first enters this box, if it does. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] t = {1.0};
        Direction face = clipFace(from, to, t);
        if (face == null) return Optional.empty();
        Vec3 d = to.m_82546_(from);
        return Optional.of(from.m_82549_(d.m_82490_(t[0])));
    }

    /** The face the segment from-to enters through, with t[0] lowered to the entry fraction; null if it misses or t[0] is nearer. */
    public Direction clipFace(Vec3 from, Vec3 to, double[] t) {
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        Direction face = null;
        double best = t[0];
        double[][] planes = {
                {dx, f_82288_, from.f_82479_}, {dx, f_82291_, from.f_82479_},
                {dy, f_82289_, from.f_82480_}, {dy, f_82292_, from.f_82480_},
                {dz, f_82290_, from.f_82481_}, {dz, f_82293_, from.f_82481_}};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        for (int i = 0; i < 6; i++) {
            double delta = planes[i][0];
            if (Math.abs(delta) < 1.0E-7) continue;
            boolean minSide = i % 2 == 0;
            if (minSide ? delta <= 0 : delta >= 0) continue;
            double hit = (planes[i][1] - planes[i][2]) / delta;
            if (hit < 0 || hit >= best) continue;
            double x = from.f_82479_ + dx * hit, y = from.f_82480_ + dy * hit, z = from.f_82481_ + dz * hit;
            int axis = i / 2;
            boolean inside = (axis == 0 || (x >= f_82288_ - 1.0E-7 && x <= f_82291_ + 1.0E-7))
                    && (axis == 1 || (y >= f_82289_ - 1.0E-7 && y <= f_82292_ + 1.0E-7))
                    && (axis == 2 || (z >= f_82290_ - 1.0E-7 && z <= f_82293_ + 1.0E-7));
            if (inside) {
                best = hit;
                face = faces[i];
            }
        }
        if (face != null) t[0] = best;
        return face;
    }

    /**
     * Compares bounds with ==, so 0.0 and -0.0 match and NaN never does, unlike Minecraft, which
     * compares each bound with Double.compare.
     */
    @Override public boolean equals(Object o) {
        return o instanceof AABB b && b.f_82288_ == f_82288_ && b.f_82289_ == f_82289_ && b.f_82290_ == f_82290_
                && b.f_82291_ == f_82291_ && b.f_82292_ == f_82292_ && b.f_82293_ == f_82293_;
    }
    @Override public int hashCode() {
        return java.util.Objects.hash(f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_);
    }
    @Override public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
