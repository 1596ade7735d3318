// Stand-in for Minecraft's Particle: position, velocity, gravity, friction, age and lifetime, colour and roll;
// ticks like vanilla (optionally stopping at solid blocks) and is drawn by its subclass.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo, x, y, z;
    protected double f_107215_, f_107216_, f_107217_;
    protected boolean onGround;
    protected boolean f_107219_ = true;
    protected boolean removed;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_107231_, f_107204_;
    protected float f_172258_ = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    /** Velocity as given plus a little random spread (vanilla spreads it more; subclasses usually set their own). */
    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.f_107215_ = xd + (f_107223_.m_188501_() * 2.0F - 1.0F) * 0.02F;
        this.f_107216_ = yd + (f_107223_.m_188501_() * 2.0F - 1.0F) * 0.02F;
        this.f_107217_ = zd + (f_107223_.m_188501_() * 2.0F - 1.0F) * 0.02F;
    }

    public void m_5989_() {
        xo = x;
        yo = y;
        zo = z;
        if (f_107224_++ >= f_107225_) {
            remove();
            return;
        }
        f_107216_ -= 0.04 * f_107226_;
        move(f_107215_, f_107216_, f_107217_);
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
        if (onGround) {
            f_107215_ *= 0.7F;
            f_107217_ *= 0.7F;
        }
    }

    /** Moves axis by axis; with physics a move into a solid block is stopped (and a stopped fall lands). */
    public void move(double dx, double dy, double dz) {
        if (f_107219_) {
            if (dy != 0 && solidAt(x, y + dy, z)) {
                y = dy < 0 ? Math.floor(y + dy) + 1.0 : y;
                onGround = dy < 0;
                f_107216_ = 0;
                dy = 0;
            } else {
                onGround = false;
            }
            if (dx != 0 && solidAt(x + dx, y + dy, z)) { f_107215_ = 0; dx = 0; }
            if (dz != 0 && solidAt(x + dx, y + dy, z + dz)) { f_107217_ = 0; dz = 0; }
        }
        setPos(x + dx, y + dy, z + dz);
    }

    private boolean solidAt(double px, double py, double pz) {
        return level != null && level.m_8055_(BlockPos.m_274561_(px, py, pz)).isSolid();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_107253_(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    /** Sky light where the particle is (no block light sources here). */
    public int m_6355_(float partialTick) {
        // Sky light is all or nothing here (15 where the sky is visible, else 0); vanilla reads
        // the real block and sky light levels.
        return level == null ? 0 : LightTexture.m_109885_(0, level.m_45527_(BlockPos.m_274561_(x, y, z)) ? 15 : 0);
    }

    public abstract ParticleRenderType m_7556_();

    /** Stand-in (vanilla render): draws the particle's vertices for this frame. */
    public abstract void render(VertexConsumer consumer, Camera camera, float partialTick);

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }

    /** Stand-in: the particle's position, age and alpha, for the host to print. */
    @Override
    public String toString() {
        return String.format("%s(%.2f, %.2f, %.2f) age %d/%d alpha %.2f", getClass().getSimpleName(), x, y, z, f_107224_, f_107225_, f_107230_);
    }
}
