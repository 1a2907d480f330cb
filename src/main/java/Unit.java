/**
 * A combat unit with hit points and weapon slots, where each slot is a group of Spawner objects
 * that fire together. tick advances fireClock and idleClock. fire and fireAt shoot only when
 * fireClock exceeds the first spawner's fireInterval, then reset the clock. Because one clock is
 * shared by all slots, firing any slot delays the others. setPeers gives the current peers array
 * to existing spawners as targets; slots set later through setWeapon or setWeapons do not receive
 * it.
 */
public final class Unit {		
	public Spawner[][] weapons;
	/**
	 * A slot is usable only when it is both owned and holds spawners; see hasWeapon.
	 */
	public boolean[] owned;
	public Unit[] peers;
	public float radius;
	public int hp;
	private int weaponCount;
	public int maxHp;
	private int fireClock;
	private int idleClock;	
	public boolean alive;
	public boolean recentlyHit;	
	public boolean active;
	public Transform3D pose;
	
	public Unit(float radius, int hp, int weaponCount) {
		this.radius = radius;
		this.hp = hp; this.maxHp = hp; this.weaponCount = weaponCount;
		this.weapons = new Spawner[weaponCount][];
		this.owned = new boolean[weaponCount];
		for (int i = 1; i < owned.length; i++)
			owned[i] = false;
		this.pose = new Transform3D();
		
		this.alive = true;
		this.recentlyHit = false;
		this.active = true;
	}

	public final void setPeers(Unit[] peers) {
		this.peers = peers;
		for (int i = 0; i < weapons.length; i++)
			if (weapons[i] != null)
				for (int j = 0; j < weapons[i].length; j++)
					if (weapons[i][j] != null)
						weapons[i][j].targets = this.peers;
	}
	
	public final Unit getPeer(int id) {
		return peers[id];
	}
	
	public final int getHitIndex(int index) {
		// The group's hit index and ammo are read from its first spawner only.
		return this.weapons[index][0].hitIndex;
	}
	
	public final void damage(int amount) {
		// Inactive or dead units ignore damage; hp is clamped at 0, alive is left unchanged, and
		// recentlyHit is cleared again by tick.
		if (!active || !alive)
			return;
		this.hp -= amount;
		recentlyHit = true;
		if (this.hp < 0)
			this.hp = 0;
	}

	public final boolean hasWeapon(int index) {
		if (index >= weaponCount || index < 0)
			return false;
		if (weapons[index] != null && owned[index] == true)
			return true;
		return false;
	}
	
	public final boolean heal(int amount) {
		// This returns false only when hp is already full; for example, hp 90, max 100 and a heal
		// of 25 give 100 and true.
		if (this.hp == this.maxHp)
			return false;
		this.hp += amount;
		if (this.hp > this.maxHp)
			this.hp = this.maxHp;
		return true;
	}
	
	public final int getAmmo(int index) {
		if (index >= weaponCount || index < 0)
			return 0;
		if (weapons[index] != null)
			return weapons[index][0].ammo;		
		return 0;
	}
		
	public final void setWeapon(Spawner spawn, int index) {
		if (index >= weaponCount || index < 0)
			return;

		this.weapons[index] = new Spawner[1];
		this.weapons[index][0] = spawn;
	}
	
	public final void setWeapons(Spawner[] spawns, int index) {
		if (index >= weaponCount || index < 0)
			return;

		this.weapons[index] = new Spawner[spawns.length];
		this.weapons[index] = spawns;
	}
			
	public final boolean addAmmo(int ammoGain, int index) { 
		boolean full = false;
		
		if (index >= weaponCount || index < 0 || weapons[index] == null)
			return false;
		// Fullness is judged from the first spawner before adding, yet every spawner still gets
		// ammo; at 30 of 30 the call returns false.
		full = weapons[index][0].ammo == weapons[index][0].ammoCap;
					
		for (int i = 0; i < weapons[index].length; i++)
			this.weapons[index][i].addAmmo(ammoGain);
			
		return !full;
	}
	
	public final void setOwned(int index, boolean set) {
		if (index >= weaponCount || index < 0)
			return;
		if (weapons[index] == null)
			return;
		
		for (int i = 0; i < weapons[index].length; i++) {
			// Initial ammo is added only when re-granting a slot that is already owned; the first
			// grant only marks it owned.
			if (set && owned[index])
				weapons[index][i].addAmmo(weapons[index][i].getInitialAmmo());
		}

		owned[index] = set;
	}	
		
	public final void fire(int index, long ticks, boolean spread) {	
		if (index < weapons.length && index >= 0) {
			if (weapons[index] == null)
				return;
	
			if (fireClock > weapons[index][0].fireInterval) {
				fireClock = 0;
				for (int i = 0; i < weapons[index].length; i++)
					this.weapons[index][i].fireAhead(pose, ticks, spread);
			}			
		} 
	}
	
	public final void fireAt(int index, long ticks, Unit target, boolean spread) {		
		if (index < weapons.length && index >= 0) {	
			if (weapons[index] == null)
				return;
				
			if (fireClock > weapons[index][0].fireInterval) {
				fireClock = 0;
				for (int i = 0; i < weapons[index].length; i++)
					this.weapons[index][i].fire(pose, ticks, target, spread);
			}
		} 
	}
        
	public final void advance(long ticks, int index) {		
		if (index < weapons.length && index >= 0) {
			if (weapons[index] == null)
				return;
				
			for (int i = 0; i < weapons[index].length; i++)
				this.weapons[index][i].notifyTick(ticks);
	    } 
	}
        
	public final void tick(long ticks) {
		fireClock += ticks;
		idleClock += ticks;
		// Once more than 3000 ticks pass between clears, the hit flag resets; for example, 1600
		// ticks per call clears it on the second call.
		if (idleClock > 3000) {
			idleClock = 0;
			recentlyHit = false;
		}
	}
	
	public final Vec3 getPosition(Vec3 out) {
		return pose.getPosition(out);
	}
}
