// Stand-in for Minecraft's Minecraft (1.20.1 Mojang name, SRG members): plain client state, only the members the mod calls; its host-side tick and frame call the rimulib replacement where real rimulib hooks in.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.rimulib.mc1201.client.ClientHooks;
import cyou.rimuru.rimulib.mc1201.client.CutsceneKeys;
import cyou.rimuru.rimulib.mc1201.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1201.client.render.PostFx;
import cyou.rimuru.rimulib.mc1201.client.ui.SaoUi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.joml.Matrix4f;

public class Minecraft {
    private static Minecraft instance;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** options */
    public final Options f_91066_ = new Options();
    /** screen */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();

    private final Window window = new Window(1L, 1920, 1080);
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderer = new BlockEntityRenderDispatcher();
    private boolean paused;
    private float frameTime;
    private int guiScale = 2;
    /** What the last frame drew: the GUI, the overlays left uncancelled, whether the hand showed. */
    private GuiGraphics lastGui;
    private final List<ResourceLocation> lastOverlays = new ArrayList<>();
    private boolean lastHandShown;
    private final Matrix4f projection = new Matrix4f();

    /** getInstance */
    public static Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Drops the client (a fresh one is made on next use). */
    public static void reset() {
        instance = null;
    }

    /** Runs the task on the client thread; the host drives everything from one thread, so now. */
    public void execute(Runnable task) {
        task.run();
    }

    /** isPaused */
    public boolean m_91104_() { return paused; }
    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }
    /** getWindow */
    public Window m_91268_() { return window; }
    /** getFrameTime: the partial tick of the frame being drawn. */
    public float m_91296_() { return frameTime; }
    /** getEntityModels */
    public EntityModelSet m_167973_() { return entityModels; }
    /** getBlockEntityRenderDispatcher */
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderer; }

    /** setScreen: the old screen goes, the new one is initialised at the GUI size. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, guiWidth(), guiHeight());
        }
    }

    public void setPaused(boolean paused) { this.paused = paused; }
    public int guiWidth() { return window.m_85441_() / guiScale; }
    public int guiHeight() { return window.m_85442_() / guiScale; }
    public GuiGraphics lastGui() { return lastGui; }
    public List<ResourceLocation> lastOverlays() { return lastOverlays; }
    public boolean lastHandShown() { return lastHandShown; }
    public Matrix4f projection() { return projection; }

    /** One client tick: Forge's START event, the library's tick work, the screen, then END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        CutsceneKeys.tick();
        SaoUi.tick(this);
        if (!paused) {
            ClientSkills.tick();
            CutsceneDirector.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** A key press: to the open screen, otherwise to the key mappings. */
    public void keyPress(int keyCode) {
        if (f_91080_ != null) {
            f_91080_.m_7933_(keyCode, 0, 0);
        } else {
            KeyMapping.click(keyCode);
        }
    }

    /** Mouse look: the library's turn limiters see the deltas before the player turns. */
    public void turnPlayer(double dx, double dy) {
        if (f_91074_ == null) {
            return;
        }
        double[] turn = ClientHooks.turn(dx, dy);
        f_91074_.m_19884_(turn[0], turn[1]);
    }

    /**
     * One frame: camera setup (cutscene or stage pose over the player's eye), the view shake,
     * the post passes after the level, the hand, then the GUI overlays, Forge's GUI event and the
     * screen.
     */
    public void renderFrame(float partialTick) {
        frameTime = partialTick;
        if (f_91074_ == null) {
            return;
        }
        Camera camera = f_91063_.m_109153_();
        CameraPose pose = ClientHooks.camera(partialTick);
        float fov = f_91066_.m_231837_().m_231551_();
        if (pose == null) {
            boolean detached = !f_91066_.m_92176_().m_90612_();
            camera.set(f_91074_.m_20299_(partialTick), f_91074_.m_5675_(partialTick), f_91074_.m_5686_(partialTick),
                    detached, fov, 0f);
        } else {
            Vec3 dir = pose.target().m_82546_(pose.position());
            float yaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
            float pitch = (float) Math.toDegrees(-Math.atan2(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)));
            camera.set(pose.position(), yaw, pitch, true, pose.fov(), pose.roll());
        }
        PoseStack view = new PoseStack();
        ClientHooks.applyShake(view, partialTick);
        Matrix4f modelView = new Matrix4f(view.m_85850_().m_252922_())
                .rotateZ((float) Math.toRadians(camera.roll()))
                .rotateX((float) Math.toRadians(camera.m_90589_()))
                .rotateY((float) Math.toRadians(camera.m_90590_() + 180f));
        projection.setPerspective((float) Math.toRadians(camera.fov()),
                (float) window.m_85441_() / Math.max(1, window.m_85442_()), 0.05f, 1024f);
        RenderSystem.getModelViewMatrix().set(modelView);
        PostFx.afterLevel(modelView, projection, camera, partialTick);
        // The hand is drawn in view space, with no camera rotation on the model-view.
        RenderSystem.getModelViewMatrix().identity();
        lastHandShown = !camera.m_90594_() && !ClientHooks.handHidden();

        GuiGraphics graphics = new GuiGraphics(guiWidth(), guiHeight());
        lastOverlays.clear();
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            RenderGuiOverlayEvent.Pre event = new RenderGuiOverlayEvent.Pre(graphics, partialTick, overlay.type());
            MinecraftForge.EVENT_BUS.post(event);
            if (!event.isCanceled()) {
                lastOverlays.add(overlay.id());
            }
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, partialTick));
        if (f_91080_ != null) {
            f_91080_.m_88315_(graphics, 0, 0, partialTick);
        }
        lastGui = graphics;
    }
}
