public final class Unit {		
	public Spawner[][] animations;
	public boolean[] playing;
	public Unit[] peers;
	public float radius;
	public int hp;
	private int frameCount;
	public int maxHp;
	private int frameClock;
	private int idleClock;	
	public boolean alive;
	public boolean recentlyHit;	
	public boolean active;
	public Transform3D pose;
	
	public Unit(float radius, int hp, int frameCount) {
		this.radius = radius;
		this.hp = hp; this.maxHp = hp; this.frameCount = frameCount;
		this.animations = new Spawner[frameCount][];
		this.playing = new boolean[frameCount];
		for (int i = 1; i < playing.length; i++)
			playing[i] = false;
		this.pose = new Transform3D();
		
		this.alive = true;
		this.recentlyHit = false;
		this.active = true;
	}

	public final void setPeers(Unit[] peers) {
		this.peers = peers;
		for (int i = 0; i < animations.length; i++)
			if (animations[i] != null)
				for (int j = 0; j < animations[i].length; j++)
					if (animations[i][j] != null)
						animations[i][j].targets = this.peers;
	}
	
	public final Unit getPeer(int id) {
		return peers[id];
	}
	
	public final int frameDuration(int index) {
		return this.animations[index][0].hitIndex;
	}
	
	public final void damage(int hp) {
		if (!active || !alive)
			return;
		this.hp -= hp;
		recentlyHit = true;
		if (this.hp < 0)
			this.hp = 0;
	}

	public final boolean isPlaying(int index) {
		if (index >= frameCount || index < 0)
			return false;
		if (animations[index] != null && playing[index] == true)
			return true;
		return false;
	}
	
	public final boolean heal(int hp) {
		if (this.hp == this.maxHp)
			return false;
		this.hp += hp;
		if (this.hp > this.maxHp)
			this.hp = this.maxHp;
		return true;
	}
	
	public final int getFrameCost(int index) {
		if (index >= frameCount || index < 0)
			return 0;
		if (animations[index] != null)
			return animations[index][0].ammo;		
		return 0;
	}
		
	public final void setFrame(Spawner spawn, int index) {
		if (index >= frameCount || index < 0)
			return;

		this.animations[index] = new Spawner[1];
		this.animations[index][0] = spawn;
	}
	
	public final void setFrames(Spawner[] spawns, int index) {
		if (index >= frameCount || index < 0)
			return;

		this.animations[index] = new Spawner[spawns.length];
		this.animations[index] = spawns;
	}
			
	public final boolean stepFrame(int ammoGain, int index) { 
		boolean full = false;
		
		if (index >= frameCount || index < 0 || animations[index] == null)
			return false;
		full = animations[index][0].ammo == animations[index][0].ammoCap;
					
		for (int i = 0; i < animations[index].length; i++)
			this.animations[index][i].addAmmo(ammoGain);
			
		return !full;
	}
	
	public final void setPlaying(int index, boolean set) {
		if (index >= frameCount || index < 0)
			return;
		if (animations[index] == null)
			return;
		
		for (int i = 0; i < animations[index].length; i++) {
			if (set && playing[index])
				animations[index][i].addAmmo(animations[index][i].getInitialAmmo());
		}

		playing[index] = set;
	}	
		
	public final void animate(int index, long ticks, boolean debounce) {	
		if (index < animations.length && index >= 0) {
			if (animations[index] == null)
				return;
	
			if (frameClock > animations[index][0].fireInterval) {
				frameClock = 0;
				for (int i = 0; i < animations[index].length; i++)
					this.animations[index][i].fireAhead(pose, ticks, debounce);
			}			
		} 
	}
	
	public final void animateWith(int index, long ticks, Unit target, boolean debounce) {		
		if (index < animations.length && index >= 0) {	
			if (animations[index] == null)
				return;
				
			if (frameClock > animations[index][0].fireInterval) {
				frameClock = 0;
				for (int i = 0; i < animations[index].length; i++)
					this.animations[index][i].fire(pose, ticks, target, debounce);
			}
		} 
	}
        
	public final void advance(long ticks, int index) {		
		if (index < animations.length && index >= 0) {
			if (animations[index] == null)
				return;
				
			for (int i = 0; i < animations[index].length; i++)
				this.animations[index][i].notifyTick(ticks);
	    } 
	}
        
	public final void tick(long ticks) {
		frameClock += ticks;
		idleClock += ticks;
		if (idleClock > 3000) {
			idleClock = 0;
			recentlyHit = false;
		}
	}
	
	public final Vec3 toWorld(Vec3 local) {
		return pose.getPosition(local);
	}
}
