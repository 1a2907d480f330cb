// -----------------------------------------------------------
// Генератор снарядів — запускає снаряди та перевіряє
// їх зіткнення з цілями і світом.
// -----------------------------------------------------------

public final class Spawner {
	private int shotLifetime;
	// Поточний і максимальний запас боєкомплекту
	public int ammo, ammoCap;
	public int fireInterval;
	// Швидкість кулі
	private float speed;

	// Точка запуску куль у локальній системі ствола
	private Vec3 origin;
	// Кути повороту напрямку пострілу
	private Vec3 offset;

	// Таблиця відхилень, щоб при залповому пострілі кулі
	// летіли не одним потоком, а віялом
	private static final int[] spreadOffsets = {2, -4, 0, 2, 2, -2, 4, 0 };
	private int spreadIndex;

	// Фізика кожної кулі.
	// Координати
	public Vec3[] positions;
	// Напрямок
	public Vec3[] velocities;
	// Залишок ресурсу «часу дії»
	public int[] lifetimes;
	// Останній вражений юніт
	public int hitIndex;

	private int damage;
	// Слухач влучань
	public Entity listener;

	// спільні для всього потоку змінні
	private static Vec3 scratch;

	// Матриця для обертання проміня
	private static Transform3D transform;

	// Цілі для ураження
	public Unit[] targets;

	// Світ, у якому він живе
	public Stage world;

	public boolean active;

	// Час з останнього пострілу
	private int elapsed;

	public final void setTargets(Unit t) {
		targets = new Unit[1];
		targets[0] = t;
	}

	public Spawner(int damage, int capacity, int ammo, int shotLifetime, int fireInterval, float speed, Vec3 origin, Vec3 offset) {
		this.damage = damage;
		this.speed = speed;
		this.origin = origin;
		this.offset = offset;
		this.shotLifetime = shotLifetime;
		this.fireInterval = fireInterval;

		elapsed = 0;

		if (ammo < 0) {
			// Negative ammo means near-unlimited. Half of MAX_VALUE keeps ammo * 2 from
			// overflowing: 1073741823 gives a cap of 2147483646.
			ammo = Integer.MAX_VALUE / 2;
		}
		this.ammo = ammo;
		// Максимальний запас — подвійний початковий
		ammoCap = ammo * 2;

		// Вихідні параметри
		lifetimes = new int[capacity];
		positions = new Vec3[capacity];
		velocities = new Vec3[capacity];

		for (int k = 0; k < capacity; k++) {
			positions[k] = new Vec3(50000.0F, 0.0F, 0.0F);
			velocities[k] = new Vec3();
			lifetimes[k] = -1;
		}

		hitIndex = -1;
		spreadIndex = 0;

		// scratch and transform are static and shared by all spawners; each new spawner replaces
		// them.
		scratch = new Vec3();
		transform = new Transform3D();
		active = false;
		listener = null;
		targets = null;
	}

	public final int getInitialAmmo() {
		// The cap is always twice the starting ammo, so this returns the starting ammo.
		return ammoCap / 2;
	}

	public final void addAmmo(int d) {
		ammo += d;
		// Зайвий боєкомплект просто пропадає
		if (ammo > ammoCap) {
			ammo = ammoCap;
		}
	}

	// Стрільба по цілі
	public final void fire(Transform3D muzzle, long dt, Unit target, boolean spread) {
		if (ammo <= 0) {
			return;
		}

		// Reset even when no free slot is found.
		elapsed = 0;
		active = true;
		// Fires at most one bullet per call, into the first slot whose lifetime has run out. If
		// every slot is busy, nothing is fired and no ammo is spent.
		for (int i = 0; i < positions.length; i++) {
			if (lifetimes[i] > 0) {
				continue;
			}

			// Початкова позиція — точка запуску, перенесена в світ
			positions[i].set(0, 0, 0);
			scratch.copy(origin);
			positions[i].add(muzzle.transformPoint(scratch));

			velocities[i].set(0, 0, 0);

			// Задаємо початковий напрямок руху
			if (target == null) {
				// Без цілі — вздовж осі ствола
				scratch.set(muzzle.m02, muzzle.m12, muzzle.m22);
			} else {
				// На ціль
				scratch.setDifference(target.getPosition(scratch), positions[i]);
			}
			transform.reset();

			if (!spread) {
				transform.setAngles(offset.x, offset.y, offset.z);
			} else {
				// Кожна наступна куля відхиляється за таблицею — виходить віяло
				transform.setAngles(offset.x, offset.y + spreadOffsets[spreadIndex], offset.z);
				// The & 7 wraps the index over the eight table entries.
				spreadIndex = (spreadIndex + 1) & 7;
			}
			transform.updateMatrix();

			// Повертаємо напрямок на задані кути
			scratch = transform.transformPoint(scratch);
			if (offset.x < 0) {
				// A negative offset.x forces a steep downward component before normalizing.
				scratch.y = -1000;
			}
			velocities[i].add(scratch);
			// dt is applied once here, so each later update moves the bullet by this fixed step
			// whatever its own dt.
			velocities[i].normalize().scale(speed * dt);

			lifetimes[i] = shotLifetime;
			ammo--;

			break;
		}
	}

	public final void fireAhead(Transform3D muzzle, long dt, boolean spread) {
		fire(muzzle, dt, null, spread);
	}

	// Перевірка влучань у цілі
	private void checkHits() {
		hitIndex = -1;

		if (targets == null) {
			return;
		}

		for (int t = 0; t < targets.length; t++) {
			if (!targets[t].alive) {
				continue;
			}
			// перебираємо всі кулі
			for (int i = 0; i < positions.length; i++) {
				// Наступна позиція кулі в межах радіуса цілі по X і Z
				if (lifetimes[i] > 0 && (Math.abs(targets[t].pose.posX - positions[i].x - velocities[i].x) < targets[t].radius) && (Math.abs(targets[t].pose.posZ - positions[i].z - velocities[i].z) < targets[t].radius)) {
					targets[t].damage(damage);

					hitIndex = t;
					lifetimes[i] = -1; // куля знищена
					
					// Слухачу передаємо точку і напрямок влучання
					scratch.copy(velocities[i]);
					scratch.normalize();
					
					if (listener != null) {
						listener.collide(positions[i], scratch);
					}
				}
			}
		}
	}

	// Перевірка зіткнення зі світом
	private void checkWalls(long dt) {
		scratch.set(0, 0, 0);

		if (world == null) {
			return;
		}

		for (int i = 0; i < positions.length; i++) {
			if (lifetimes[i] > 0) {
				scratch.setSum(positions[i], velocities[i]);
				// Tests the segment from the current position to the next one.
				if (world.checkHitAny(positions[i], scratch)) {
					lifetimes[i] = -1;
					world.resetAlarm();

					// Слухачу передаємо точку і напрямок зіткнення
					scratch.copy(velocities[i]);
					scratch.normalize();
					
					if (listener != null) {
						listener.collide(positions[i], scratch);
					}
				}
			}
		}
	}

	// Передати такт слухачу
	public final void notifyTick(long dt) {
		if (listener != null) {
			listener.update(dt);
		}
	}

	// Оновлення стану активних куль
	public final void update(long dt) {
		elapsed += dt;

		if (!active) {
			return;
		} else {
			// Перевіряємо влучання
			checkHits();
			checkWalls(dt);
		}
		
		// Collisions were checked before this move, against the step about to be taken.
		for (int i = 0; i < positions.length; i++) {
			if (lifetimes[i] > 0) {
				lifetimes[i] -= (int) dt;
				// Куля ще діє — рухаємо її
				positions[i].add(velocities[i]);
			} else {
				// Spent bullets are parked far away so they match nothing.
				positions[i].set(50000.0F, 50000.0F, 50000.0F);
			}
		}
	}
}
