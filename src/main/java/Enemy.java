/*
 * Drives one enemy actor from its entry into the scene through walking, attacking, being hit and
 * dying, and loads per-map enemy data. setup() prepares a pooled instance and enters state 20.
 * update() runs each tick: it applies the stun shake, turns a pending hit in extraData into a
 * reaction state, then runs the movement of the current state. paint() draws the enemy and
 * advances its frame; once the animation has ended and the enemy is enabled, it enters
 * pendingState or idle and runs the decision chosen by aiType[type]. setState() applies each
 * state's entry effects, including the score, experience and item rewards of state 2. loadData()
 * reads an offset index and then one map's slice of the enemyInfo resource.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Actor
{
	/**
	 * Entry mode read by state 20 in update(). With 0, the enemy walks in along depth until baseY
	 * reaches 200. Any other value, including the initial -1, drops it under gravity until it
	 * lands and enters state 26.
	 */
	static int phase = -1;

	//アイテムドロップ表
	private int[][] animTable = {new int[0], {11, 3, 3},
			{2, 2, 2, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, 6}, {15, 4, 4, 4, 4},
			{2, 2, 2, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, 6},
			{16, 15, 3, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, 12},
			{2, 2, 2, 14, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, 7}, {1, 16, 16}, {10, 0, 0, 12}, {2, 2, 2, 14, 6}, {0, 0, 0, 0, 7, 8, 13, 9},
			{2, 2, 2, 14, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, 6}, {1, 5, 0}};

	private int[] scoreTable	= {300,30,10,50,30,40,150,450,1000,500,20,250};

	//enemyInfo情報 (これをファイルから呼び出して読み込む)
    static int skipCount;
    /**
     * Filled by loadEnemyInfo with the short values of one map's record.
     */
    static short[] enemyInfo;
	/**
	 * Byte offsets into the enemyInfo resource, one per map, read by loadData. loadEnemyInfo skips
	 * to infoOffsets[map], so map must be within 0..length-1.
	 */
	private static int[] infoOffsets;


	private boolean	boss;			//真?だったら,ボス
	/**
	 * Set to true the first time a hit is processed in update(), and not cleared in this class.
	 */
	boolean aggressive;
	int spawnOffset;
	/**
	 * Reduced by abs(speedX) each tick in state 10 and in fireBullets. At 0 or below it is clamped
	 * to 0 and the enemy is enabled again.
	 */
	private int energy;
	/**
	 * Counts the moving ticks of the state 13 dash, and is reset to 0 when the dash ends.
	 */
	private int stepCount = 0;
	/**
	 * Raised when a boss enters state 2. This class never clears it.
	 */
	static boolean bossKilled;
	static int counter;
	/**
	 * While true, paint() still picks the next state but skips the AI decision.
	 */
	static boolean hidden;

	/**
	 * A new instance stays inactive until setup() is called. Its state is -1, the same value
	 * setState(2) restores on death.
	 */
	public Enemy()
	{
		animState = 2;
		state = -1;
	}
	/**
	 * Re-initialises a pooled instance in place. setAnimSet becomes both the maximum and the
	 * current hp, and bonusId decides boss status. The enemy ends in state 20 with its AI disabled
	 * until it has finished entering.
	 */
	public final void setup(int slot, int type, int op, int x, int y, int z, int facing, int setAnimSet, int bonusId)
	{
		state = 0;
		this.slot			= slot;
		this.type			= type;
		frame 			= 0;
		setFacing(facing, true);
		posX 			= x;
		this.posY 			= y;
		this.baseY 			= z;
		// sizeTable holds width,height pairs per type, so type 3 reads entries 6 and 7.
		width  			= sizeTable[ this.type << 1];
		height 			= sizeTable[(this.type << 1)+1];
		setMaxHp(setAnimSet);
		setHp(setAnimSet);
		setPendingState(0);
		// paint() draws the body only while isPaused() is true, so this makes the new enemy
		// visible. setState(2) turns the flag off again.
		setPaused(true);

		// Any bonusId of 0 or more marks a boss, and a negative one marks a normal enemy. The flag
		// also sets the GameCanvas activity flags and a popupDelay of 10 instead of 5.
		boss = (0 <= bonusId);
		if(boss){
			GameCanvas.enemyWaveReady = true;
		}else{
			GameCanvas.spawnEnabled = true;
		}

		popupDelay = 5;
		if(boss){
			popupDelay = 10;
		}
		waitTimer = 0;
		enabled     = true;
		deathTimer = 10;
		setState(20);
	}



	/**
	 * Resets the frame, loads the frame list of the requested state and applies that state's entry
	 * effects. The per-tick behaviour of each state lives in update(). States 6 to 9, 11 and 13
	 * call markFinished() on entry.
	 */
	public final void setState(int op)
	{
		frame 			= 0;
		animState = op;
		// The frames are looked up in the per-type sequence before the switch, so
		// table[type] needs an entry for every state passed in.
		setFrames(
				actorData[type],
				table[type][animState]);
		switch(animState){

			case 0 :
			waitTimer	= 0;
			enabled   	= true;
			setVelocity(0,0,0);
			return;

			// Death: rewards the player, returns the instance to state -1, and either spawns a
			// boss effect or rolls an item drop.
			case 2 :
			{
			// 経験値加算 (しきい値到達でレベルアップ)
			Player player = GameCanvas.player;
			player.exp += 10;
			// Experience resets to 0 rather than carrying over. With nextExp 30 and exp 20, one
			// kill makes exp 30, raises the level and leaves exp at 0.
			if(player.exp >= player.nextExp){
				player.expLevel++;
				player.exp = 0;
				player.levelUp = true;
			}
			// scoreTable is indexed by type-1, so type must be 1..12; type 0 would throw here. For
			// type 1 the award is 300, and the same value is shown as floating text.
			GameCanvas.player.setScore(GameCanvas.player.getScore()+scoreTable[ this.type - 1]);
			int tmpid;
			// The score text is skipped when the particle pool is null or findFreeSlot returns -1.
			// The item drop below is guarded the same way.
			if(GameCanvas.particles!=null && (tmpid = GameCanvas.findFreeSlot(GameCanvas.particles)) != -1){
				GameCanvas.particles[tmpid].spawnText(tmpid,5,
						posX,posY,baseY,posY,""+scoreTable[ this.type - 1],type);
			}

			if(boss) {
				GameCanvas.refreshMonsters(true);
			}

			// Clearing the draw flag hides the body. State -1 is the value an instance has before
			// setup().
			setPaused(false);
			state = -1;
			if(boss){
				bossKilled = true;
				//エフェクト爆発(全方向)
				Effects.spawnAt(this.posX, this.posY, this.baseY, animTable[type]);
				return;
			}

			int actid;
			int id;
			// Any entry of the row can be drawn. Row 2, for example, has 32 entries, of which
			// 0..3 and the last are not -1, so 5 of 32 draws spawn an item.
			if(GameCanvas.pickups!=null && (actid = GameCanvas.findFreeSlot(GameCanvas.pickups)) != -1
					&& (id = animTable[type][GraphicsUtil.randomInt(animTable[type].length)]) != -1) {
				GameCanvas.pickups[actid].spawn(actid,id,posX,posY,baseY);
				return;
			}
			break;
			}

			// These states need only their frames. Their movement runs in update(): 4, 21 and 32
			// are the hit-reaction states driven by updateWalk().
			case 3 :
			case 4 :
			case 21 :
			case 32 :
			return;

			case 5 :
			setVelocity(0,0,0);
			return;

			case 6 :
			case 7 :
			case 8 :
			case 9 :
			case 11 :
			case 13 :
			markFinished();
			return;

			case 10 :
			return;

			// Entry state from setup(): gravity 2 and a vertical speed of 4. enabled stays false,
			// so paint() does not replace the state until update() finishes the entry.
			case 20 :
			setGravity(2);
			setVelocity(0,4,0);
			enabled = false;
			break;

			default :
			break;
	 	}

	}

    	 /**
    	  * Moves by the current velocity. The depth step is applied only when GameCanvas.isInView
    	  * accepts the new baseY, so depth stops at its limits while x and y keep moving.
    	  */
    	 private void moveStep()
     	 {
	 	 	posY 		+= speedY;
	 	 	posX 		+= speedX;
    	 	if (GameCanvas.isInView(baseY + depthSpeed)) {
    	 		baseY 		+= depthSpeed;	//奥行き移動
    	 	}
    }
	 /**
	  * Unlike moveStep, depth is never checked here; this is the step used during the state 20
	  * entry.
	  */
	 private void advance()//床無視して移動
	 {
		posY 		+= speedY;
		posX 		+= speedX;
		baseY 		+= depthSpeed;	//奥行き移動
	 }
	 /**
	  * While stunned, only the shake runs. Otherwise a pending hit is turned into a reaction,
	  * hitTimer counts down and the current state's movement runs. The attached sprites are moved
	  * and updated on every tick either way.
	  */
	 public final void update()

	{
		Enemy lz = this;
	// ストップ判定
		int tmpsht = 0;
		if(stunTimer<=0){
			lz.stunTimer =0;
		}else{
			// The shake moves posX by one pixel per tick. With stunTimer 2 after a hit and facing
			// 0, the first tick moves +1 and the second -1, so the enemy ends where it started.
			// Facing 1 mirrors the order.
			switch(lz.facing){
				case 0:
				  if(lz.stunTimer%2!=0){
					tmpsht=-1;
				  }else{
					tmpsht=1;
				  }
				  break;
				case 1:
				  if(lz.stunTimer%2==0){
					tmpsht=-1;
				  }else{
					tmpsht=1;
				  }
				  break;

			}
			lz.posX += tmpsht;
			lz.stunTimer--;
			lz.frame--;
			// Setting tmpsht to 1 skips hit handling and state movement for this tick.
			tmpsht = 1;
		}
		if(tmpsht ==0){
		 // A hit is pending. extraData slot 0 is the x used for facing, slot 4 the value passed to
		 // damage(), and slot 5 the reaction type, which updateWalk() reads again later.
		 if(isInvincible()){
			aggressive = true;
			int tmpx     = lz.extraData[0];
		    int tmpvel   = lz.extraData[4];
			int tmptyp   = lz.extraData[5];
			// Facing 0 is chosen when tmpx lies at larger x, the opposite of the AI's choice when
			// it faces the player, so the reaction turns away from that x. Reaction type 6
			// reverses this.
			if(lz.posX<tmpx){
				lz.setFacing(0, false);
			}else if(lz.posX>tmpx){
				lz.setFacing(1, false);
			}

			//攻撃準備させる
			int tmpflc = lz.facing;
			int tmpfly = -30;
			// Two stun ticks give the one-pixel out-and-back shake above.
			lz.stunTimer = 2;
			lz.damage(tmpvel);
			int tmpatk = 0;
		    	    if(lz.boss){
		    	    	tmpatk=4;
		    	    }else{
		    	    // Roles other than 0..2 leave tmpatk at 0, and setState(0) is then used as
		    	    // the reaction state.
		    	    switch(getRole()){
				case 0 : tmpatk=4;	break;
				case 1 : tmpatk=32;	break;
				case 2 : tmpatk=21;	break;
		    	    	}
		    	    }


			// Most reaction types enter the hit state tmpatk. A surviving type-0 target on the
			// ground staggers in state 3 instead, for 1 tick as a boss or 10 otherwise. Negative
			// posY means the enemy is in the air, since landing is posY reaching 0.
			switch(tmptyp){
				case 0:
					if(lz.hp<=0){
						lz.setState(tmpatk);	//tmpatkアニメだけ流す
						lz.setGravity(1);
						lz.setVelocity(2,lz.computeOffset(lz.getGravity(),5),0);
					}else{
						lz.setState(3);
						if(lz.boss){
							lz.waitTimer = 1;
						}else{
							lz.waitTimer = 10;
						}
					}
					lz.enabled = false;
					// An airborne type-0 hit replaces the stagger or fall chosen above with a
					// launch, whether or not hp is left.
					if(lz.posY<0){
						lz.setState(tmpatk);
						lz.setGravity(2);
						lz.setVelocity(10,lz.computeOffset(lz.getGravity(),5),0);
						lz.enabled = false;
					}
				break;
				case 1:
						lz.setState(tmpatk);
						lz.setGravity(2);
						lz.setVelocity(3,lz.computeOffset(lz.getGravity(),10), 0);

						lz.enabled = false;
				break;


				case 2:
					lz.setState(tmpatk);
					lz.setGravity(2);
					lz.setVelocity(1,lz.computeOffset(lz.getGravity(),40), 0);
					lz.enabled = false;
				break;

				// Type 3 picks the effect direction tmpflc at random and uses an effect height of
				// -25 instead of -30.
				case 3:
					lz.setState(tmpatk);
					tmpflc=0;
					if(GraphicsUtil.randomInt(100)<50){
    	    				tmpflc=1;
    	    			}
					tmpfly=-25;
					if(lz.posY<0){
						lz.setGravity(1);

						lz.setVelocity(1,lz.computeOffset(lz.getGravity(),20), 0);
					}else{
						lz.setGravity(2);
						lz.setVelocity(10,lz.computeOffset(lz.getGravity(),5), 0);
					}
					lz.enabled = false;
				break;

				// Type 4: half the time, a visible enemy is sent off at horizontal speed 50, while
				// an off-screen one only has its reaction type changed to 1. The other half
				// launches it under gravity 5. Type 1 lands normally in updateWalk(), so the edge
				// bounce of type 4 happens at most once.
				case 4:

		    	    		if(GraphicsUtil.randomInt(100)<50){
						if(lz.isOnScreen()){
							tmpfly = -20;
							lz.setState(tmpatk);
							lz.setVelocity(50,0,0);

							lz.enabled = false;
						}else{
							lz.extraData[5]=1;
						}
		    	    		}else{
						lz.setState(tmpatk);
						lz.setGravity(5);
						lz.setVelocity(10,lz.computeOffset(lz.getGravity(),40), 0);
						lz.extraData[5]=1;
						lz.enabled = false;
					}
		lz.enabled = false;
				break;

				case 5:
					{lz.setState(tmpatk);
						lz.setVelocity(15,30, 0);
					lz.enabled = false;}
				break;
				case 6:
				{
					lz.setState(tmpatk);	//tmpatkアニメだけ流す
					if(lz.posX<tmpx){
						lz.setFacing(1, false);
					}else{
						lz.setFacing(0, false);
					}
					int tmpz = -2;
					if(lz.posY<0){
						tmpz= 0;
					}
					lz.setVelocity(50,tmpz, 0);
					lz.enabled = false;

				}
				break;
			}
  			// The effect sprite follows the role: role 0 uses effect 3, role 1 effect 2 and any
  			// other role effect 1. This also applies to bosses, whose tmpatk ignored the role.
  			if(getRole()==0) {
  				lz.effectSprite.spawn(3,lz.posX,lz.posY,lz.baseY,tmpflc,tmpfly);
  			}else if(getRole()==1) {
  				lz.effectSprite.spawn(2,lz.posX,lz.posY,lz.baseY,tmpflc,tmpfly);
  			}else {
  				lz.effectSprite.spawn(1,lz.posX,lz.posY,lz.baseY,tmpflc,tmpfly);
  			}lz.bodySprite.spawn(0,lz.posX,lz.posY,lz.baseY,tmpflc,tmpfly);

  			// Clearing the flag makes each pending hit be handled once.
  			setInvincible(false);
		 }
		// While hitTimer is above 0, isVulnerable() returns false.
		if(hitTimer>0){
	    	    	    hitTimer--;
				if(hitTimer<=0){
					hitTimer = 0;
		    	    	    }
		}
	      switch(animState){
			case 1 :
				moveStep();
			break;

			// Stagger: waitTimer was set to 1 or 10 by the hit, and reaching 0 lets paint() pick
			// the next state.
			case 3 :
				lz.waitTimer--;
				if( lz.waitTimer <= 0) {
					lz.waitTimer=0;
					lz.enabled = true;
				}
			break;

			case 4 :
				updateWalk();
			break;

 			case 5	:
				// State 5 sinks posY back to the ground at 0; an hp of 0 or less blinks via
				// setPaused for deathTimer ticks, 10 from setup, and then enters state 2.
				lz.posY ++;
				if (lz.posY >= 0) {

					if(lz.hp<=0){
	    	    				lz.deathTimer--;
	    	    				// 点滅
 	    	    				lz.setPaused(true);
	    	    				if(lz.deathTimer%2==0){
		    	    				lz.setPaused(false);
						}

	    	    				if( lz.deathTimer <= 0){
	    	    					lz.deathTimer=0;
	    	    					setState(2);
	    	    				}

	    	    			}else{
						// A surviving boss queues the last entry of its attackTable row as its
						// answer to landing. Every survivor is then not vulnerable for popupDelay
						// ticks, 5 or 10 from setup().
						if(lz.boss){
	    	    					lz.setFacing(lz.facing,true);
							lz.setPendingState(attackTable[lz.type][attackTable[lz.type].length-1]);
						}
	    	    				lz.hitTimer = lz.popupDelay;
	    	    				lz.enabled = true;
	    	    			}

					lz.posY = 0;
				}
	    	    		break;

			// Fires once the animation reaches its last frame, by the bulletType of the type.
			// Types 1 and 3 take a free shot slot and skip firing when none is free. Type 2
			// launches a pair into shot slots 1 and 2, the second 40 to the right.
			case 8 :
				if(lz.frame>=lz.frames.length-1){
					switch(bulletType[lz.type]){
					case 1:
					{
						int wavnum;
						if((wavnum=GameCanvas.findFreeSlot(GameCanvas.shots))>=0) {
							GameCanvas.shots[wavnum].launch(wavnum,1,0,lz.posX,lz.posY,lz.baseY,5,0,0,lz.facing,1);
						}
						System.out.println("wave bullet="+lz.slot);
						break;
					}
					case 2:
					{
						int tempid  =GameCanvas.findFreeSlot(GameCanvas.shots);
						int tempid1 =0;
						System.out.println("tempid = " + tempid + "tempid1 = "
								+ tempid1);
						GameCanvas.shots[1].launch(1, 2, 0, lz.posX,
								lz.posY, lz.baseY, 13, 0, 0, lz.facing, 1);
						GameCanvas.shots[2].launch(2, 2, 1, lz.posX + 40
								, lz.posY, lz.baseY,
								13, 0, 0, lz.facing, 1);
						System.out.println("arrow bullet");
						break;
					}
					case 3:
					{
						int wavnum;
						if((wavnum=GameCanvas.findFreeSlot(GameCanvas.shots))>=0) {
							GameCanvas.shots[wavnum].launch(wavnum,3,0,lz.posX,lz.posY,lz.baseY,4,2,0,lz.facing,1);
						}
						System.out.println("fire bullet");
						break;
					}
					default:
						break;
					}
				}
			break;

			case 9 :
				fireBullets();
			break;

			// Moves until energy is used up, then re-enables the enemy and starts a random attack
			// from its attackTable row.
			case 10 :
			moveStep();
			lz.energy -= Math.abs(lz.speedX);
			if( lz.energy <= 0) {
				lz.energy=0;
				lz.enabled = true;
				lz.setState(attackTable[lz.type][GraphicsUtil.randomInt(attackTable[lz.type].length)]);
			}
	    	    	break;

			// State 11 lasts one update before becoming state 10.
			case 11 :
				lz.setState(10);
			break;

			// Falls with gravity added each tick. On landing, speedY is cleared, the enemy idles
			// in state 0 and its AI resumes.
			case 12 :
			moveStep();
			lz.setVelocity(lz.speedX,lz.speedY+lz.getGravity(),lz.depthSpeed);
			if (lz.posY >= 0 ) {
				lz.posY = 0;
	    	    	    	lz.speedY=0;
				setState(0);
				lz.enabled = true;
			}
			break;

			// Dash: moves at speed 5 for frames.length ticks. Type 8 stops early: with 16 frames,
			// a stepCount of 10 is raised to 16, so it dashes for 10 ticks.
			case 13 :
				if(lz.type==8 && lz.stepCount==10){
					lz.stepCount = lz.frames.length;
				}
				if(lz.stepCount<lz.frames.length){
					lz.setVelocity(5,0,0);
					moveStep();
					lz.stepCount++;
					break;
				}
				lz.stepCount = 0;
			break;

			case 14 :
				fireSpread();
			break;

				case 20 :
					advance();
					switch(phase){
						case 0:
							lz.setVelocity(0,0,4);
							if (lz.posY >= 0 ){
								lz.posY = 0;
							}
							// Walking in along depth: at baseY 200 the depth motion stops, and the
							// enemy switches to walking state 1 with its AI enabled.
							if(lz.baseY>=200){
								lz.baseY=200;
				    	    			lz.depthSpeed=0;
				    	    			setState(1);
								lz.enabled = true;
					    	    		}

							break;
						default :

							lz.setVelocity(lz.speedX,lz.speedY+lz.getGravity(),lz.depthSpeed);
							if (lz.posY >= 0){
								lz.posY = 0;
								lz.speedY= 0;
				    	    	    	setState(26);
				    	    	    	lz.enabled = true;
				    	    		}

							break;
						}
					break;

			case 21 :
			case 32 :
				updateWalk();
			break;

	    	    	    default:
			break;
			}
			}
		bodySprite.setPosition(posX,posY,baseY);
		bodySprite.update();
		effectSprite.update();
  		}

		/**
		 * Draws the enemy and advances its animation, then acts as the decision step. Once the
		 * enemy is unstunned, at the end of its animation and enabled, it enters pendingState or
		 * idle state 0. Unless that state is 5, or the AI is held by hidden or GameCanvas.paused,
		 * it then runs the behaviour chosen by aiType[type].
		 */
		public final void paint(Graphics g)
		{

			g.setClip(0,0,240,320);
			if(getHitBox()!=null){
				g.setColor(0xFFF000);
			}

			updateBounds();
			g.setColor(0xFFF000);

			// The body and shadow are drawn only while the enemy is on screen and its draw flag
			// from setPaused is set. This flag is what makes the dying blink of state 5 show.
			if(isOnScreen() && isPaused()) {
				drawShadow(g,20);
				drawActor(g);
			}
			bodySprite.render(g);
			effectSprite.render(g);
			advanceFrame();
			// AI decisions are only made once the enemy is unstunned, done animating and ready; a pending
			// state takes priority over idle.
			if(stunTimer>0 || !isAtEnd() || !enabled){return;}
			if(pendingState!=0){
				setState(pendingState);
				setPendingState(0);
			}else{
				setState(0);
			}

			// The state set just above can be 5 only when it came from pendingState.
			boolean tmprefresh= (animState==5?false:true);
			if(tmprefresh && !hidden && !GameCanvas.paused){
				int tmp=aiType[ type ];

				Enemy lz = this;
				int pdx = GameCanvas.player.posX;
				int pz = GameCanvas.player.baseY;
				int tempx = lz.posX;
				int real = 0;
				// A boss lowers the roll thresholds by 30: 80 becomes 50 and 95 becomes 65. A roll
				// of 60 therefore moves a boss closer but not a normal enemy.
				if(lz.boss){real = 30;}

				// Movement choices go through setPendingState(1) and take effect on a later
				// paint(), once the idle animation ends. The velocity set now survives because
				// setState(1) has no entry case. Attacks and pursue() call setState directly.
				switch(tmp){
				// aiType 0, checked in order: a gap over 100 in x or over 30 in depth is closed
				// unless the roll is below 10. Smaller gaps, over 40 in x or over 10 in depth,
				// need the higher threshold. Within both limits it faces the player and may
				// attack. Off screen it walks toward the player at once through pursue().
				case 0:
					if(lz.isOnScreen(-20)){
						int Prnd2= GraphicsUtil.randomInt(100);
						if((Math.abs(tempx-pdx))>100){
							if (Prnd2>=10) {
			    	    			lz.setPendingState(1);
			    	    			if( tempx<pdx ){
			    	    	    			lz.setFacing(1, true);
			    	    			}else{
								lz.setFacing(0, true);
			    	    			}
			    	    			lz.setVelocity(3,0,0);
				    	    		}
	    	    		    	}else if(Math.abs(lz.baseY-pz)>30){
							if (Prnd2>=10) {
		    						lz.setPendingState(1);
	    								if(lz.baseY<pz){
	    									lz.setVelocity(0,0,2);
	    								}else{
	    									lz.setVelocity(0,0,-2);
    								}
		    	    			}
	    	    		}else if(Math.abs(tempx-pdx)>40){
							if (Prnd2>=80-real) {
		    	    				lz.setPendingState(1);
								if( tempx<pdx ){
		    								lz.setFacing(1, true);
								}else{
		    								lz.setFacing(0, true);
								}
			    	    				lz.setVelocity(3,0,0);
	    					    		}
	    	    	    	}else if(Math.abs(lz.baseY-pz)>10){
                                	 if (Prnd2>=80-real){
	    								lz.setPendingState(1);
					    							if(lz.baseY<pz){
	    										lz.setVelocity(0,0,2);
						    					}else{
					    								lz.setVelocity(0,0,-2);
					    							}
	    								}
							}else {
				        		if(lz.posX<pdx){
								lz.setFacing(1, true);
							}else{
								lz.setFacing(0, true);
							}
							if(Prnd2>=95-real){
								lz.setState(attackTable[lz.type][GraphicsUtil.randomInt(attackTable[lz.type].length)]);
							}
					       }}else{
								lz.pursue(pdx);
						}
					break;
				// aiType 1, with no on-screen check: beyond 40 in x it usually approaches, but a
				// roll below 10 within 200 enters firing state 8 instead. In range, it lines up in
				// depth and attacks on a roll of 95 or more. No boss bonus applies.
				case 1:
					int Prnd= GraphicsUtil.randomInt(100);
					if((Math.abs(tempx-pdx))>40){
		    	    		if (Prnd>=10) {
		    	    			lz.setPendingState(1);
		    	    			if( tempx<pdx ){
		    	    	    			lz.setFacing(1, true);
		    	    			}else{
							lz.setFacing(0, true);
		    	    			}
		    	    			lz.setVelocity(3,0,0);
		    	    		}else if(Math.abs(tempx-pdx)<200){
							lz.setState(8);
					}

	    	    	    }else if(Math.abs(lz.baseY-pz)>10){
			    	    			if (Prnd>=10){
							lz.setPendingState(1);
					    		if(lz.baseY<pz){
									lz.setVelocity(0,0,2);
				    			}else{
									lz.setVelocity(0,0,-2);
								}
							}
			    	    }else {
				    	    		if (Prnd>=95){
				    	    	    System.out.println("arrow!!!!!!!!!!");
				    	    	    if(lz.posX<pdx){
									lz.setFacing(1, true);
		    	    	    		}else{
			        	    			lz.setFacing(0, true);
		    	    	    		}
		    	    	    lz.setState(attackTable[lz.type][GraphicsUtil.randomInt(attackTable[lz.type].length)]);
					    	}
					}
					break;
				// aiType 2 keeps its distance. It closes gaps over 100 in x at speed 4, lines up
				// in depth beyond 10, and backs away at speed 4 when nearer than 30 in x.
				// Otherwise it faces the player and attacks on a roll of 98 or more.
				case 2:
					if(lz.isOnScreen(-20)){
						int pp= GraphicsUtil.randomInt(100);
						if((Math.abs(tempx-pdx))>100){
							System.out.println("coming");
			    	    	    if (pp>=10) {
			    	    			lz.setPendingState(1);
			    	    			if( tempx<pdx ){
			    	    	    			lz.setFacing(1, true);
			    	    			}else{
								lz.setFacing(0, true);
			    	    			}
			    	    			lz.setVelocity(4,0,0);
				    	    		}
			    	    	    }else if(Math.abs(lz.baseY-pz)>10){
							if (pp>=10){
	    								lz.setPendingState(1);
					    									if(lz.baseY<pz){
			    											lz.setVelocity(0,0,2);
                                    			}else{
			    												lz.setVelocity(0,0,-2);
			    										}
	    									}
						 }else if(Math.abs(tempx-pdx)< 30){
							System.out.println("run away");
				       		lz.setPendingState(1);
			        	    		if(lz.posX<pdx){
			    				lz.setFacing(0, true);
				    	    	}else{
				       			lz.setFacing(1, true);
				    	    	}
				    	    	lz.setVelocity(4,0,0);
		        		}else{
				   		if(lz.posX<pdx){
								lz.setFacing(1, true);
						}else{
							lz.setFacing(0, true);
						}
						if(pp>=98){
							System.out.println("arrow");
							lz.setState(attackTable[lz.type][GraphicsUtil.randomInt(attackTable[lz.type].length)]);
						}
					}
					}else{
					lz.pursue(pdx);
					}
					break;

				// aiType 6 follows aiType 0 but adds a dash: when more than 100 away, a roll below
				// 10 enters dash state 13 if the gap is under 150. A gap of 120 with a roll of 5
				// dashes; a gap of 160 with the same roll does nothing.
				case 6:
					if(lz.isOnScreen(-20)){
					int wp= GraphicsUtil.randomInt(100);
					if((Math.abs(tempx-pdx))>100){
						if (wp>=10) {
					    	    			lz.setPendingState(1);
					    	    			if( tempx<pdx ){
							    	    			lz.setFacing(1, true);
					    	    			}else{
										lz.setFacing(0, true);
					    	    			}
					    	    			lz.setVelocity(3,0,0);
				    	    			}else if(Math.abs(tempx-pdx)<150){
									lz.setState(13);
							}
	    	    		    	}else if(Math.abs(lz.baseY-pz)>30){
						    			if (wp>=10) {
	    											lz.setPendingState(1);
	    											if(lz.baseY<pz){
												lz.setVelocity(0,0,2);
    			    												}else{
												lz.setVelocity(0,0,-2);
												}
	    										}
	    								}else if(Math.abs(tempx-pdx)>40){
						if (wp>=80-real) {
	    										lz.setPendingState(1);
								if( tempx<pdx ){
			    				lz.setFacing(1, true);
								}else{
			    				lz.setFacing(0, true);
								}
			    			lz.setVelocity(3,0,0);
	    	    									}
	    	    	    		}else if(Math.abs(lz.baseY-pz)>10){
                                	if (wp>=80-real) {
												lz.setPendingState(1);
					    											if(lz.baseY<pz){
	    															lz.setVelocity(0,0,2);
					    								}else{
					    										lz.setVelocity(0,0,-2);
					    							}
	    										}
	    									}else {
				        			if(lz.posX<pdx){
										lz.setFacing(1, true);
					}else{
										lz.setFacing(0, true);
					}
							if(wp>=95-real){
								lz.setState(attackTable[lz.type][GraphicsUtil.randomInt(attackTable[lz.type].length)]);
			}
				}}else{
						lz.pursue(pdx);
					}
					break;
				default:
					break;
				}
			}
	    	    }

			// 画面外の時はプレイヤーの方へ歩かせる
			private void pursue(int attackAx)
		{
				// Enters walking state 1 at once rather than through pendingState, facing toward
				// attackAx at speed 3.
				setState(1);
				if(posX<attackAx){
					setFacing(1,true);
				}else{
					setFacing(0,true);
				}
				setVelocity(3,0,0);
	    		}

	    	/**
	    	 * Box test against the view, using half the width around posX and the height around
	    	 * posY+baseY. A fixed margin of 20 shrinks the view on each side: with viewLeft 0,
	    	 * viewRight 240 and width 40, the x test passes for posX from 0 to 240.
	    	 */
	    	private boolean isOnScreen(int sense)
			{
	    	    	return (posX 	+ (width>>1)>= viewLeft - -20
						 &&	posX 	- (width>>1)<= viewRight-20
						 &&	posY	+ baseY+height>= viewTop - -20
						 &&	posY	+ baseY-height<= viewBottom-20
		);

	    	    }


	    	    /**
	    	     * Step for the airborne hit-reaction states 4, 21 and 32. It moves the enemy, adds
	    	     * gravity while it is above ground, keeps a dead boss inside the camera, then
	    	     * lands it according to the reaction type in extraData[5].
	    	     */
	    	    private void updateWalk()
		{
		int targetZ = extraData[2];
		moveStep();
		if(posY<0){
			// While airborne, getGravity() is added to speedY each tick.
			speedY += getGravity();
		}
		setVelocity(speedX, speedY, depthSpeed);

		// 倒されたボスは画面端で跳ね返る
		if(boss && getHp()<=0){
				// A dead boss that leaves the camera span is clamped to that edge and sent back
				// inward at speed 7, keeping its vertical and depth speed.
				if(posX > GameCanvas.cameraX+GameCanvas.screenWidth){
						setFacing(0, false);
						setVelocity(7, speedY, depthSpeed);
						posX =  GameCanvas.cameraX+GameCanvas.screenWidth ;
					}else if(posX < GameCanvas.cameraX){
						setFacing(1, false);
						setVelocity(7, speedY, depthSpeed);
						posX = GameCanvas.cameraX ;
					}
			}

	    	// Reaction types 0 to 6 all enter state 5 once posY reaches the ground at 0. Type 4
	    	// can first bounce off the view edges, and type 5 also calls startSway(2,6) on
	    	// landing.
	    	switch(extraData[5]){
		case 0: if(posY >= 0 ) {
					posY = 0;
					setState(5);
					return;
				}break;
		case 1: if(posY >= 0 ) {
					posY = 0;
					setState(5);
					return;
				}break;
		case 2: if(posY >= 0 ) {
					posY = 0;
					setState(5);
					return;
		    	    	}break;
		case 3: if(posY >= 0 ) {
			    	posY = 0;
			    	setState(5);
			    	return;
				}break;
		case 4: {
				// On a bounce, the depth speed is randomInt(2), negated when baseY is below
				// targetZ from extraData[2].
				int dx=GraphicsUtil.randomInt(2);
				if(baseY<targetZ){
					dx=-dx;
				}
				// The bounce sets reaction type 1, so a later edge contact does not bounce again.
				if(posX>viewRight) {
					setGravity(1);
			    	setFacing(0, false);
					setVelocity(-2, computeOffset(getGravity(),5),dx);
	    	    				posX = viewRight;
	    	    				extraData[5] = 1;
				}else if(posX<viewLeft) {
					setGravity(1);
			    			setFacing(1, false);
					setVelocity(2,computeOffset(getGravity(),5),dx);
				posX = viewLeft;
				extraData[5] = 1;
				}
				if(posY >= 0 ) {
					posY = 0;
					setState(5);
					return;
				}
				break;
			}
		case 5: if(posY >= 0 ) {
					posY = 0;
					GameCanvas.startSway(2,6);
					setState(5);
					return;
	    	    		}break;
		case 6: if(posY >= 0 ) {
						posY = 0;
						setState(5);
						}
	    		break;
		default:
			break;
	    	}

	    	    }

/**
 * State 9 step: on the last frame, the enemy keeps moving and spends energy. The same frame test
 * then fires by bulletType, as state 8 does.
 */
private void fireBullets()
	{
	    	if(frame>=frames.length-1){
	    	    	    moveStep();
			energy -= Math.abs(speedX);
			if( energy <= 0) {
				energy=0;
				enabled = true;
			}
	    	    }

			if(frame>=frames.length-1){
				int wavnum;
				switch(bulletType[type]){
				case 1:
				wavnum = GameCanvas.findFreeSlot(GameCanvas.shots);
				if(wavnum>=0) {
					GameCanvas.shots[wavnum].launch(wavnum,1,0,posX,posY,baseY,5,0,0,facing,1);
				}
				System.out.println("wave bullet="+slot);
				return;

				case 2:	//細矢
				int tempid  =GameCanvas.findFreeSlot(GameCanvas.shots);
				int tempid1 =0;
				System.out.println("tempid = " + tempid + "tempid1 = "
						+ tempid1);
				GameCanvas.shots[1].launch(1, 2, 0, posX,
						posY, baseY, 13, 0, 0, facing,
						1);
				GameCanvas.shots[2].launch(2, 2, 1, posX + 40
						, posY, baseY,
						13, 0, 0, facing, 1);
				System.out.println("arrow bullet");
				return;



				case 3:
				wavnum= GameCanvas.findFreeSlot(GameCanvas.shots);
				if(wavnum>=0) {
					GameCanvas.shots[wavnum].launch(wavnum,3,0,posX,posY,baseY,4,2,0,facing,1);
		    }
				System.out.println("fire bullet");
				break;

				default:
				break;
				}
	    	}

	    	}
	    	/**
	    	 * State 14 step: on the last frame, launches type-4 shots from a randomly chosen row
	    	 * of SpawnData.launchOffsets.
	    	 */
	    	private void fireSpread()
	    	{
	    		if(frame>=frames.length-1){
	    		int pattern = GraphicsUtil.randomInt(SpawnData.launchOffsets.length);
				// Each row is read as x,y,z offset triples: a row of 9 values gives 3 shots, and 1
				// or 2 trailing values are ignored. When the shot pool has no free slot, that shot
				// is skipped but the loop continues.
				for(int i=0;i<SpawnData.launchOffsets[pattern].length/3;i++){
					int dx=SpawnData.launchOffsets[pattern][i*3];
					int dy=SpawnData.launchOffsets[pattern][i*3+1];
					int dz=SpawnData.launchOffsets[pattern][i*3+2];
					int newnum;
					if((newnum = GameCanvas.findFreeSlot(GameCanvas.shots))>=0) {
	    	    	    System.out.println("ENEMYBULLET4   id:"+newnum);
						GameCanvas.shots[newnum].launch(newnum,4,0,
	    	    							posX+dx,posY+dy,baseY+dz,
	    	    							0,2,0,facing,
						1);
	    	    		}

	    	}}}

	public final boolean isBoss() {
		return boss;
	}
	/**
	 * The enemy is vulnerable when hitTimer has run out, it is not in landing state 5 and, for a
	 * boss, it is not in state 9.
	 */
	public final boolean isVulnerable() {
		return (hitTimer<=0 && animState!=5 && !(boss && animState==9));
	}

    /**
     * Reads skipCount, then a count n and n int offsets from the enemyInfoSkip resource, then
     * loads the record for map. A missing resource gives a null stream from getResourceAsStream,
     * so the first read throws.
     */
    public static void loadData(int map)
    			throws IOException
	{
		DataInputStream dis;

    			dis = new DataInputStream(
		Runtime.getRuntime().getClass().getResourceAsStream("/res/data/enemyInfoSkip")
			);
    			skipCount = dis.readInt();
    			infoOffsets  = new int[dis.readInt()];
    			for(int i=0; i<infoOffsets.length; i++) {
			infoOffsets[i] = dis.readInt();
	    		}
    			dis.close();

    			loadEnemyInfo(map);
    }

    /**
     * Skips infoOffsets[map] bytes into the enemyInfo resource, reads a length, then reads that
     * many shorts into a new enemyInfo array that replaces the previous map's data.
     */
    private static void loadEnemyInfo(int map)
    			throws IOException
	{
		DataInputStream dis;

    			dis = new DataInputStream(
		Runtime.getRuntime().getClass().getResourceAsStream("/res/data/enemyInfo")
			);
    			dis.skip(infoOffsets[map]);
    			Enemy.enemyInfo = new short[dis.readInt()];
    			for(int i=0; i<Enemy.enemyInfo.length; i++) {
		Enemy.enemyInfo[i] = dis.readShort();
	    		}
    			dis.close();
    		}
}
