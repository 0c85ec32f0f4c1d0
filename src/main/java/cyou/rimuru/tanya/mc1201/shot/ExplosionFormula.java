package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.rimulib.mc1201.bulwark.Bulwark;
import cyou.rimuru.rimulib.mc1201.bulwark.Threat;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.rimulib.mc1201.skill.Tuning;
import cyou.rimuru.rimulib.mc1201.terrain.Carving;
import cyou.rimuru.tanya.mc1201.TanyaDemo;
import cyou.rimuru.tanya.mc1201.net.ShotPacket;
import cyou.rimuru.tanya.mc1201.rifle.ElsiniumRifle;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Explosion Formula shot: a shell that flies to the aimed point, blasts, and sends out an
 * expanding shockwave that damages and knocks back living entities and carves a crater.
 */
public final class ExplosionFormula extends ActiveShot {

	/** Maximum aim distance. */
	public static final double RANGE = 1024.0;
	/* Shockwave base damage for erasing tunings. */
	private static final double ERASE_DAMAGE = 120.0;
	private static final double MAX_CRATER_RADIUS = 2048.0;
	private static final int THREAT_COLOR = -11654;

	public final Vec3 visualOrigin;
	public final Vec3 target;
	public final int groundY;
	/** Fraction of a full charge, 0..1. */
	public final float charge;
	/** Fired at full charge. */
	public final boolean charged;
	public final double strength;
	public final double crater;
	/** Bullet time is active for this shot. */
	public final boolean timed;
	/**
	 * Packed flags sent to clients: bit 0 erases, bit 1 charged, bit 3 bullet time,
	 * bit 4 entity hit, bit 5 too high above the ground for a crater.
	 */
	private final int flags;
	public final UUID uuid = UUID.randomUUID();

	private final Set<Integer> hitEntityIds = new HashSet<>();
	private Carving primaryCarving;
	private Carving secondaryCarving;

	private ExplosionFormula(ServerPlayer shooter, Vec3 origin, Vec3 target, int groundY,
							double crater, int chargeTicks, Tuning tuning, int flags) {
		super(ElsiniumRifle.EXPLOSION_FORMULA, shooter, shooter.m_20182_(), target,
				shooter.m_217043_().m_188505_(), tuning);
		this.visualOrigin = origin;
		this.target = target;
		this.groundY = groundY;
		this.charge = SpellCurves.chargeFraction(chargeTicks);
		this.charged = SpellCurves.isFullCharge(chargeTicks);
		this.strength = SpellCurves.powerScale(this.charge, tuning.power());
		this.crater = crater;
		this.timed = BulletTime.isBulletTimeFor(level.m_7654_(), uuid);
		this.flags = flags
				| (tuning.erases() ? ShotPacket.FLAG_ERASES : 0)
				| (charged ? ShotPacket.FLAG_CHARGED : 0)
				| (timed ? ShotPacket.FLAG_TICKETED : 0);
	}

	/** Fires the formula from the shooter toward the aimed point. */
	public static void fire(ServerPlayer shooter, int chargeTicks,
							Tuning tuning, Vec3 target, boolean inAir) {
		ServerLevel level = shooter.m_284548_();
		Vec3 eye = shooter.m_146892_();
		Vec3 aim = target.m_82546_(eye);
		double aimDistance = aim.m_82553_();
		// A target at the eye gives a zero aim vector, so the look direction is used instead of
		// dividing by a near-zero length.
		Vec3 dir = aimDistance < 1.0E-4 ? shooter.m_20154_() : aim.m_82490_(1.0 / aimDistance);
		/* The shell spawns in front of the eye, slightly to the right and below. */
		Vec3 right = dir.m_82537_(new Vec3(0, 1, 0));
		// Aiming straight up or down makes the cross product with the up axis vanish, so a fixed
		// sideways axis is used.
		if (right.m_82556_() < 1.0E-6) {
			right = new Vec3(1, 0, 0);
		} else {
			right = right.m_82541_();
		}
		Vec3 spawn = eye.m_82549_(dir.m_82490_(1.2)).m_82549_(right.m_82490_(0.22)).m_82520_(0, -0.12, 0);
		/*
		 * The ray ends just past the aimed point or before the first unloaded chunk; blocks and
		 * entities along it stop the shell earlier.
		 */
		Vec3 end = eye.m_82549_(dir.m_82490_(Math.min(clearDistance(level, eye, dir, RANGE),
				aimDistance + 0.5)));
		BlockHitResult blockHit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.ANY, shooter));
		Vec3 clippedEnd = blockHit.m_6662_() == HitResult.Type.MISS ? end : blockHit.m_82450_();
		EntityHitResult entityHit = ProjectileUtil.m_37287_(shooter, eye, clippedEnd,
				shooter.m_20191_().m_82369_(clippedEnd.m_82546_(eye)).m_82400_(1.0),
				entity -> entity instanceof LivingEntity && entity.m_6084_() && !entity.m_5833_()
						&& entity.m_6087_(),
				eye.m_82557_(clippedEnd));
		boolean entity;
		Vec3 impact;
		if (entityHit != null) {
			entity = true;
			impact = entityHit.m_82450_();
		} else if (blockHit.m_6662_() != HitResult.Type.MISS) {
			entity = false;
			// The blast point is pulled 0.3 back along the ray so it sits in front of the block
			// face, not inside the block.
			impact = clippedEnd.m_82546_(dir.m_82490_(0.3));
		} else {
			entity = false;
			impact = end;
		}
		/* The crater shrinks with height above the ground and vanishes above the push range. */
		float charge = SpellCurves.chargeFraction(chargeTicks);
		double strength = SpellCurves.powerScale(charge, tuning.power());
		double radius = SpellCurves.pushRange(strength);
		int groundY = groundY(level, impact, radius * 1.5);
		// Without ground the drop counts as infinite, so the crater is 0 and flag 32 is set.
		double fall = groundY == Integer.MIN_VALUE ? Double.MAX_VALUE : impact.f_82480_ - groundY;
		// Example: full charge at power 1 gives strength 1, radius 34 and depth 46; 17 blocks
		// above ground yields 46 * 0.5 = 23.
		double crater = fall > radius ? 0.0
				: SpellCurves.craterDepth(strength) * Mth.m_14008_(1.0 - fall / radius, 0.0, 1.0);
		int flags = (entity ? ShotPacket.FLAG_ENTITY_HIT : 0) | (fall > radius ? ShotPacket.FLAG_AIRBURST : 0);
		if (groundY == Integer.MIN_VALUE) {
			// Clients still need a ground height, so the target's own block row stands in.
			groundY = Mth.m_14107_(impact.f_82480_);
		}
		ExplosionFormula shot = new ExplosionFormula(shooter, spawn, impact, groundY, crater,
				chargeTicks, tuning, flags);
		SpellRegistry.add(shot);
		shot.broadcastState();
		Bulwark.warn(level, new Threat("tanya_demo", Threat.Kind.BOLT, spawn, dir,
				shot.charged ? 2.5 : 1.0, THREAT_COLOR, shot.lingerTicks(), 6));
		applyRecoil(shooter, dir, shot.charge, tuning.power());
		TanyaDemo.LOGGER.info("Explosion Formula fired by {} charge {} power {} damage {} at {} crater {} world time {}",
				shooter.m_7755_().getString(), shot.charge, tuning.power(), tuning.damage(), impact, crater,
				shot.timed);
	}

	/* Pushes the shooter back against the aim; weaker in the air and with knockback resistance. */
	private static void applyRecoil(ServerPlayer player, Vec3 flightDirection, float charge,
									float power) {
		if (player.m_5833_() || player.m_20159_()) {
			return;
		}
		// Example: full charge at power 1 gives 0.7. Full knockback resistance halves it to 0.35,
		// and casting off the ground scales it by a further 0.4.
		double amount = (0.35 + 0.35 * charge)
				* Mth.m_14008_(Math.sqrt(Math.max(power, 0.0F)), 0.75, 1.4);
		amount *= 1.0 - 0.5 * Mth.m_14008_(player.m_21133_(
				Attributes.f_22278_), 0.0, 1.0);
		boolean groundedCast = player.m_20096_() && !player.m_150110_().f_35935_
				&& !player.m_21255_();
		if (!groundedCast) {
			amount *= 0.4;
		}
		Vec3 shove = flightDirection.m_82490_(-amount);
		// A grounded caster always gets some lift; in the air only the shove's own vertical part,
		// halved, applies.
		double lift = groundedCast
				? 0.2 + 0.1 * charge + Math.max(0.0, shove.f_82480_) * 0.5
				: shove.f_82480_ * 0.5;
		player.m_5997_(shove.f_82479_, lift, shove.f_82481_);
		player.f_19864_ = true;
	}

	/** Walks the aimed ray in 8-block steps to the first unloaded chunk, capped at {@code max}. */
	private static double clearDistance(ServerLevel level, Vec3 origin, Vec3 dir, double max) {
		for (double d = 0.0; d <= max; d += 8.0) {
			Vec3 p = origin.m_82549_(dir.m_82490_(d));
			if (level.m_7726_().m_7131_(SectionPos.m_235865_(p.f_82479_),
					SectionPos.m_235865_(p.f_82481_)) == null) {
				// This returns the last sample that was still loaded, or 0 when the very first
				// sample is unloaded.
				return Math.max(0.0, d - 8.0);
			}
		}
		return max;
	}

	/*
	 * Y just above the first motion-blocking or fluid block below the point, searching at most
	 * {@code maxDrop} blocks. MIN_VALUE when the chunk is not loaded or nothing is found.
	 */
	private static int groundY(ServerLevel level, Vec3 at, double maxDrop) {
		int x = Mth.m_14107_(at.f_82479_);
		int z = Mth.m_14107_(at.f_82481_);
		if (level.m_7726_().m_7131_(SectionPos.m_123171_(x),
				SectionPos.m_123171_(z)) == null) {
			return Integer.MIN_VALUE;
		}
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		int from = Mth.m_14107_(at.f_82480_);
		// The search never goes below the level's minimum height.
		int floor = Math.max(level.m_141937_(), Mth.m_14107_(at.f_82480_ - maxDrop));
		for (int y = from; y >= floor; y--) {
			BlockState state = level.m_8055_(cursor.m_122178_(x, y, z));
			if (state.m_280555_() || !state.m_60819_().m_76178_()) {
				// This is the first air row above the hit block.
				return y + 1;
			}
		}
		return Integer.MIN_VALUE;
	}

	/** Sends the shot state to players near the target and near the launch point. */
	private void broadcastState() {
		Object packet = result();
		// A set, so a player inside both radii gets one packet, not two.
		Set<ServerPlayer> everyone = new HashSet<>();
		everyone.addAll(SpellNetwork.playersWithin(level, target, range()));
		everyone.addAll(SpellNetwork.playersWithin(level, visualOrigin, SpellNetwork.BROADCAST_RANGE));
		for (ServerPlayer recipient : everyone) {
			RimuNet.send(recipient, packet);
		}
	}

	@Override
	public Object result() {
		// -1 marks a shot with no shooter.
		return new ShotPacket(shooter == null ? -1 : shooter.m_19879_(),
				visualOrigin.f_82479_, visualOrigin.f_82480_, visualOrigin.f_82481_, target.f_82479_, target.f_82480_, target.f_82481_,
				groundY, (float) crater, charge, tuning.power(), startTick, flags);
	}

	/** Whole reach, not the current frontier. */
	@Override
	public double range() {
		// Never below the broadcast radius. Strength 1 gives 432, so 512 is used; strength 2 gives
		// 864.
		return Math.max(SpellNetwork.BROADCAST_RANGE, SpellCurves.maxRange(strength) * 1.2);
	}

	private int lingerTicks() {
		if (timed) {
			return SpellCurves.BLAST_TICK;
		}
		// 40 ticks of carving plus 2.
		int carvingTicks = (int) Math.ceil(20.0 * 2.0);
		return 2 + carvingTicks;
	}

	/** Quarter steps inside the mid window, unless bullet time is running. */
	@Override
	protected double stepSize() {
		return !timed && SpellCurves.isMidCharge(distanceTraveled()) ? 0.25 : 1.0;
	}

	@Override
	protected void onStep(int t) {
		// Bullet time runs from tick 2 until the blast tick (12), where the blast warning is also
		// raised.
		if (t == 2) {
			BulletTime.start(level.m_7654_(), uuid);
		}
		if (t == SpellCurves.BLAST_TICK) {
			BulletTime.stop(level.m_7654_(), uuid);
			Bulwark.warn(level, Threat.at("tanya_demo", Threat.Kind.BLAST, target,
					SpellCurves.blastRadius(strength), THREAT_COLOR, 6, 160));
		}
		if (t == SpellCurves.RAMP_START) { // impact
			strike();
		}
		if (t > SpellCurves.RAMP_START && t <= SpellCurves.RAMP_END) {
			// d is the shockwave front radius. Example at strength 1, tick 40 (1.1 s): 360 * (1 -
			// e^-0.5) ≈ 142.
			double d = SpellCurves.ringRadius(strength, (t - SpellCurves.RAMP_START) / 20.0);
			// The shockwave pulses only on every second ramp tick.
			if ((t - SpellCurves.RAMP_START) % 2 == 0) {
				shockwave(d);
			}
			if (primaryCarving != null && !primaryCarving.done()) {
				// Carving only advances by the part of the front beyond 4 * strength, never below
				// 0.
				primaryCarving.tick(Math.max(0.0, d - 4.0 * strength));
			}
			if (secondaryCarving != null && !secondaryCarving.done()) {
				secondaryCarving.tick(Math.max(0.0, d - 4.0 * strength));
			}
		} else if (t > SpellCurves.RAMP_END) { // after the ramp the carvings finish on their own
			// Once the ramp ends, carvings advance without a front value until done.
			if (primaryCarving != null && !primaryCarving.done()) {
				primaryCarving.tick();
			}
			if (secondaryCarving != null && !secondaryCarving.done()) {
				secondaryCarving.tick();
			}
		}
	}

	private void strike() {
		double blast = SpellCurves.blastRadius(strength);
		/* Everything living inside the blast radius is hit directly. */
		for (LivingEntity victim : ShotTargets.findLivingInRange(level, target, blast)) {
			// Recording direct hits keeps the shockwave from hitting them again.
			hitEntityIds.add(victim.m_19879_());
			ShotTargets.eraseTarget(level, victim, shooter, tuning.damage());
		}
		// The box is only a coarse filter; the squared-distance check makes the cleared area a
		// sphere.
		AABB area = AABB.m_165882_(target, blast * 2.0, blast * 2.0, blast * 2.0);
		for (Entity free : level.m_6443_(Entity.class, area,
				e -> e instanceof ItemEntity || e instanceof Projectile
						|| e instanceof FallingBlockEntity || e instanceof ExperienceOrb)) {
			if (free.m_20182_().m_82557_(target) <= blast * blast) {
				free.m_146870_();
			}
		}

		/* Crater, when it is deep enough and the game rule allows block damage. */
		if (crater >= 2.0 && SpellNetwork.isRuleEnabled(level)) {
			// The radius is at least the full reach and never above MAX_CRATER_RADIUS. Strength 1
			// with depth 46 gives max(360, 59.8) = 360.
			double radius = Math.min(Math.max(SpellCurves.maxRange(strength), crater * 1.3),
					MAX_CRATER_RADIUS);
			Carving[] pocketPair = CraterCarver.carve(level, target, groundY, crater,
					radius, startTick);
			primaryCarving = pocketPair[0];
			secondaryCarving = pocketPair[1];
			/* The first carving starts at once. */
			primaryCarving.tick(4.0 * strength);
		}
	}

	/*
	 * One expanding shock shell: living entities between the blast radius and the front are
	 * hit once each, knocked away and damaged by distance.
	 */
	private void shockwave(double radius) {
		double blast = SpellCurves.blastRadius(strength);
		double maxR = SpellCurves.maxRange(strength);
		// The front has not left the blast sphere yet, and strike() already covered that area.
		if (radius <= blast) { // inside the blast radius, handled at impact
			return;
		}
		AABB frontDepth = AABB.m_165882_(target, radius * 2.0,
				Math.min(radius, 256.0) * 2.0, radius * 2.0);
		for (LivingEntity victim : level.m_6443_(LivingEntity.class, frontDepth,
				ShotTargets::isHittable)) {
			double distance = victim.m_20182_().m_82554_(target);
			// add() returns false for anyone already hit, so each entity is hit at most once per
			// shot.
			if (distance > radius || distance <= blast || !hitEntityIds.add(victim.m_19879_())) {
				continue;
			}
			double t = Mth.m_14008_(1.0 - distance / maxR, 0.0, 1.0);
			Vec3 away = victim.m_20182_().m_82546_(target).m_82542_(1.0, 0.0, 1.0);
			// The push is horizontal only. An entity straight above or below the target is pushed
			// along +x.
			Vec3 dir = away.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : away.m_82541_();
			victim.m_5997_(dir.f_82479_ * (0.4 + 2.2 * t), 0.3 + 0.8 * t, dir.f_82481_ * (0.4 + 2.2 * t));
			victim.f_19864_ = true;
			// Example at strength 1: blast 110, max 360, distance 235 gives fade 0.5 and a hit of
			// 0.354 of the base damage.
			double fade = Mth.m_14008_(1.0 - (distance - blast) / Math.max(1.0, maxR - blast),
					0.0, 1.0);
			float hit = (float) ((tuning.erases() ? ERASE_DAMAGE : tuning.damage())
					* fade * Math.sqrt(fade));
			// Hits under half a point are skipped.
			if (hit >= 0.5F) {
				ShotTargets.eraseTarget(level, victim, shooter, hit);
			}
		}

	}

	@Override
	protected void onCleanup() {
		BulletTime.stop(level.m_7654_(), uuid);
		if (primaryCarving != null && !primaryCarving.done()) {
			Carving.linger(primaryCarving);
		}
		if (secondaryCarving != null && !secondaryCarving.done()) {
			secondaryCarving.stop();
		}
	}

	public Carving primaryCarving() {
		return primaryCarving;
	}
}
