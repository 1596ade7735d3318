// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type; BufferSource counts what is drawn.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Stand-in: a buffer source that counts finished vertices per render type and keeps their world-space bounds. */
    final class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Counter> counters = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return counters.computeIfAbsent(type, t -> new Counter());
        }

        public int vertexCount(RenderType type) {
            Counter counter = counters.get(type);
            return counter == null ? 0 : counter.vertices;
        }

        public int totalVertices() {
            return counters.values().stream().mapToInt(c -> c.vertices).sum();
        }

        /** Vertices per render type, in first-use order. */
        public Map<RenderType, Integer> vertexCounts() {
            Map<RenderType, Integer> out = new LinkedHashMap<>();
            counters.forEach((type, c) -> out.put(type, c.vertices));
            return out;
        }

        /** Smallest and largest transformed position over every finished vertex: {minX,minY,minZ,maxX,maxY,maxZ}, or null. */
        public float[] bounds() {
            float[] b = null;
            for (Counter c : counters.values()) {
                if (c.vertices == 0) continue;
                if (b == null) b = new float[] {c.min.x, c.min.y, c.min.z, c.max.x, c.max.y, c.max.z};
                b[0] = Math.min(b[0], c.min.x); b[1] = Math.min(b[1], c.min.y); b[2] = Math.min(b[2], c.min.z);
                b[3] = Math.max(b[3], c.max.x); b[4] = Math.max(b[4], c.max.y); b[5] = Math.max(b[5], c.max.z);
            }
            return b;
        }

        public void clear() { counters.clear(); }

        /** One line per render type: "entity_translucent[ns:path] 24". */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            counters.forEach((type, c) -> sb.append(sb.length() == 0 ? "" : "\n").append(type).append(' ').append(c.vertices));
            return sb.toString();
        }
    }

    /** Counts vertices; a vertex is finished by endVertex after its position was given. */
    final class Counter implements VertexConsumer {
        private final Vector3f pending = new Vector3f();
        private final Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        private final Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        private boolean hasPosition;
        int vertices;

        @Override
        public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
            pose.transformPosition(x, y, z, pending);
            hasPosition = true;
            return this;
        }

        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }

        @Override public VertexConsumer m_7421_(float u, float v) { return this; }

        @Override public VertexConsumer m_86008_(int overlay) { return this; }

        @Override public VertexConsumer m_85969_(int packedLight) { return this; }

        @Override public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; }

        @Override
        public void m_5752_() {
            if (!hasPosition) throw new IllegalStateException("endVertex without a position");
            min.min(pending);
            max.max(pending);
            vertices++;
            hasPosition = false;
        }
    }
}
