package com.valsalor.sgcraft.mod.client.shield;

import com.valsalor.sgcraft.mod.client.ViewCulling;
import com.valsalor.sgcraft.mod.client.gate.GateGlow;
import com.valsalor.sgcraft.mod.shield.CityShieldBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class CityShieldRenderer implements BlockEntityRenderer<CityShieldBlockEntity, CityShieldRenderer.State> {

  private static final int STACKS = 32;
  private static final int SLICES = 64;

  private static final float[] BASE = {0.30f, 0.58f, 0.95f};
  private static final float[] RIM = {0.75f, 0.90f, 1.00f};

  // The silhouette is cached per shape: recomputing sine and cosine for every
  // vertex every frame is wasted work for a mesh that never changes.
  private record Shape(int width, int above, int below, double edge) {}

  private static final class Grid {

    private final double[] lat = new double[STACKS + 1];
    private final double[] lon = new double[SLICES + 1];
    private final float[] points = new float[lat.length * lon.length * 3];
    private final float[] normals = new float[points.length];

    private Grid(Shape shape) {
      for (int i = 0; i <= STACKS; i++) {
        // Latitude runs evenly from -edge to +edge, so the mesh only covers the band formed so
        // far. With edge = π/2 the rows span pole to pole, and row 16 of 32 is the equator.
        lat[i] = -shape.edge + 2.0 * shape.edge * i / STACKS;
      }
      for (int j = 0; j <= SLICES; j++) {
        lon[j] = 2.0 * Math.PI * j / SLICES;
      }
      // Scaling the unit sphere's vertices by the radii gives the ellipsoid; the
      // upper and lower halves use their own vertical radius.
      for (int i = 0; i <= STACKS; i++) {
        // The equator row takes the upper radius, but its y is 0 there, so the choice has no
        // effect on it.
        final double up = lat[i] >= 0 ? shape.above : shape.below;
        for (int j = 0; j <= SLICES; j++) {
          // Rows hold SLICES + 1 points because longitude 0 and 2π are both stored. The seam is
          // duplicated so the quads can close the ring without wrapping the index.
          final int at = (i * (SLICES + 1) + j) * 3;
          final double x = shape.width * Math.cos(lat[i]) * Math.cos(lon[j]);
          final double y = up * Math.sin(lat[i]);
          final double z = shape.width * Math.cos(lat[i]) * Math.sin(lon[j]);
          // The gradient of the ellipsoid's implicit function is its exact outward
          // normal; scaling the sphere's own position is not, except at the equator.
          double nx = x / (shape.width * shape.width);
          double ny = y / (up * up);
          double nz = z / (shape.width * shape.width);
          final double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
          points[at] = (float) x;
          points[at + 1] = (float) y;
          points[at + 2] = (float) z;
          normals[at] = (float) (nx / length);
          normals[at + 1] = (float) (ny / length);
          normals[at + 2] = (float) (nz / length);
        }
      }
    }
  }

  private static final int GRIDS_KEPT = 8;

  private final Map<Shape, Grid> grids = new HashMap<>();

  /**
   * Each edge value needs its own mesh, so while the shield forms almost every frame adds a new
   * shape. Clearing the whole map once it holds 8 keeps that growth bounded.
   */
  private Grid grid(State state, double edge) {
    final Shape shape = new Shape(state.width, state.above, state.below, edge);
    Grid grid = this.grids.get(shape);
    if (grid == null) {
      if (this.grids.size() >= GRIDS_KEPT) {
        this.grids.clear();
      }
      grid = new Grid(shape);
      this.grids.put(shape, grid);
    }
    return grid;
  }

  public static final class State extends BlockEntityRenderState {

    private float spread;
    private int width;
    private int above;
    private int below;
    private double time;
  }

  public CityShieldRenderer(final BlockEntityRendererProvider.Context context) {
  }

  @Override
  public State createRenderState() {
    return new State();
  }

  @Override
  public void extractRenderState(final CityShieldBlockEntity entity, final State state, final float partialTick, final Vec3 cameraPosition, final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
    BlockEntityRenderer.super.extractRenderState(entity, state, partialTick, cameraPosition, breakProgress);
    state.spread = entity.spread();
    state.width = entity.width();
    state.above = entity.above();
    state.below = entity.below();
    // Partial tick keeps the waves moving smoothly between game ticks. Time is 0 when there is no
    // level.
    state.time = entity.getLevel() == null ? 0.0 : (double) entity.getLevel().getGameTime() + partialTick;
  }

  @Override
  public void submit(final State state, final PoseStack poseStack, final SubmitNodeCollector collector, final CameraRenderState camera) {
    // Nothing is drawn at zero or negative spread. This also keeps a zero-height mesh out of the
    // grid cache.
    if (state.spread <= 0.0f) {
      return;
    }
    // The energy forms out along the equator and only then climbs to the poles, so
    // early in the formation the field is a band around the middle of the city.
    final double s = state.spread * state.spread * (3.0f - 2.0f * state.spread);
    final double edge = s * Math.PI / 2.0;
    final double band = Math.min(1.0, (1.0 - s) * 5.0);
    // The eye is made relative to the block centre to match the 0.5 translate below, so the mesh
    // and the Fresnel maths share one frame.
    final Vec3 eye = camera.pos.subtract(Vec3.atCenterOf(state.blockPos));
    final Grid grid = this.grid(state, edge);
    final int[] colors = colors(grid, eye, state.time, edge, band);

    poseStack.pushPose();
    poseStack.translate(0.5d, 0.5d, 0.5d);
    collector.submitCustomGeometry(poseStack, GateGlow.SHIELD_TYPE, (pose, buffer) -> {
      // Each cell emits its four corners in the order (i, j), (i+1, j), (i+1, j+1), (i, j+1). The
      // stride is SLICES + 1, which matches the grid layout.
      for (int i = 0; i < STACKS; i++) {
        for (int j = 0; j < SLICES; j++) {
          quad(pose, buffer, grid, colors, i * (SLICES + 1) + j);
          quad(pose, buffer, grid, colors, (i + 1) * (SLICES + 1) + j);
          quad(pose, buffer, grid, colors, (i + 1) * (SLICES + 1) + j + 1);
          quad(pose, buffer, grid, colors, i * (SLICES + 1) + j + 1);
        }
      }
    });
    poseStack.popPose();
  }

  // Shades each corner of the mesh from its own position: slowly drifting waves
  // along latitude and longitude, a Fresnel rim, and the band that is still forming.
  // The quads interpolate between the corner colours.
  private static int[] colors(final Grid grid, final Vec3 eye, final double time, final double edge, final double band) {
    // The wave and forming terms depend only on latitude or only on longitude, so they are
    // computed once per row and once per column. Only the Fresnel term is computed per vertex.
    final double[] breatheA = new double[grid.lat.length];
    final double[] formingA = new double[grid.lat.length];
    for (int i = 0; i < grid.lat.length; i++) {
      breatheA[i] = 0.25 * Math.sin(time * 0.05 - grid.lat[i] * 6.0);
      final double bandHalf = 0.12;
      final double off = (edge - Math.abs(grid.lat[i])) / bandHalf;
      // A Gaussian centred on the leading edge |lat| = edge, scaled by band. One bandHalf (0.12
      // rad) away it falls to e⁻¹ ≈ 0.37.
      formingA[i] = band * Math.exp(-off * off);
    }
    final double[] weaveA = new double[grid.lon.length];
    for (int j = 0; j < grid.lon.length; j++) {
      weaveA[j] = 0.25 * Math.sin(time * 0.03 + grid.lon[j] * 5.0);
    }
    final int[] colors = new int[grid.lat.length * grid.lon.length];
    for (int i = 0; i < grid.lat.length; i++) {
      for (int j = 0; j < grid.lon.length; j++) {
        final int idx = i * grid.lon.length + j;
        final double dx = eye.x - grid.points[idx * 3];
        final double dy = eye.y - grid.points[idx * 3 + 1];
        final double dz = eye.z - grid.points[idx * 3 + 2];
        final double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Fresnel: faintest face-on, strongest at the limb.
        final double dot = dist == 0.0 ? 1.0 : Math.abs(grid.normals[idx * 3] * dx + grid.normals[idx * 3 + 1] * dy + grid.normals[idx * 3 + 2] * dz) / dist;
        final double fres = (1.0 - dot) * (1.0 - dot) * (1.0 - dot);
        // Each wave term is at most ±0.25, so plasma stays within 0 to 1.
        final double plasma = 0.5 + breatheA[i] + weaveA[j];
        // The whole surface is transparent; Fresnel is what makes the sphere read:
        // a dome that fades face-on and holds its colour at the limb.
        final double opacity = Math.min(1.0, (0.22 + 0.38 * fres) * (0.6 + 0.4 * plasma) + 0.75 * formingA[i]);
        // The limb and the energy that is still forming shift toward the rim colour.
        final float hot = (float) Math.min(1.0, fres + formingA[i]);
        // Opacity scales the RGB channels. The alpha written is always 1.
        colors[idx] = ARGB.colorFromFloat(1.0f, channel(0, opacity, hot), channel(1, opacity, hot), channel(2, opacity, hot));
      }
    }
    return colors;
  }

  private static float channel(final int channel, final double opacity, final float hot) {
    // Interpolates from BASE at hot = 0 to RIM at hot = 1, then scales by opacity.
    return (float) (opacity * (BASE[channel] + (RIM[channel] - BASE[channel]) * hot));
  }

  private static void quad(final PoseStack.Pose pose, final VertexConsumer buffer, final Grid grid, final int[] colors, final int index) {
    // Every vertex uses the same UV and a fixed light value, so shading comes only from the vertex
    // colour.
    buffer.addVertex(pose, grid.points[index * 3], grid.points[index * 3 + 1], grid.points[index * 3 + 2])
        .setColor(colors[index])
        .setUv(0.5f, 0.5f)
        .setOverlay(OverlayTexture.NO_OVERLAY)
        .setLight(15728880)
        .setNormal(pose, grid.normals[index * 3], grid.normals[index * 3 + 1], grid.normals[index * 3 + 2]);
  }

  // A city is far larger than the generator: cull by the zone, not the block.
  public boolean shouldRenderOffScreen() {
    return true;
  }

  public int getViewDistance() {
    return 512;
  }

  @Override
  public boolean shouldRender(final CityShieldBlockEntity entity, final Vec3 cameraPosition) {
    // The widest radius plus 256 blocks decides how far away the shield is still drawn.
    final int reach = Math.max(entity.width(), Math.max(entity.above(), entity.below()));
    // A shield that is no longer active still renders while its spread is above zero.
    return (entity.active() || entity.spread() > 0.0f)
        && Vec3.atCenterOf(entity.getBlockPos()).closerThan(cameraPosition, reach + 256)
        && ViewCulling.visible(this.getRenderBoundingBox(entity));
  }

  public AABB getRenderBoundingBox(final CityShieldBlockEntity entity) {
    final Vec3 center = entity.center();
    return new AABB(center.x - entity.width(), center.y - entity.below(), center.z - entity.width(),
        center.x + entity.width(), center.y + entity.above(), center.z + entity.width());
  }
}
