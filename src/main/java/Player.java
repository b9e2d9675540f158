/*
 * Runs the player fighter as a state machine keyed by animState, in three passes that share the
 * Actor fields. handleInput reads keys and either switches state at once through setState or
 * queues the next state with setPendingState. update applies the hit pause, a pending hit taken, a
 * hit landed, the countdown timers and each state's motion. paint draws the sprites, advances the
 * animation and, when it ends, leaves for the queued or idle state. The attack chain lives in
 * comboStage, stageTimer, chargeReady and attackQueued: update opens each step's window and
 * handleInput spends it. Combo score, energy and level-ups are kept here too, alongside statics on
 * GameCanvas and CollisionChecker.
 */
import javax.microedition.lcdui.Graphics;

public class Player extends Actor {
   /**
    * Dash window in frames. A press of 4 or 8 sets it to 5, or clears it when flip is 1 or 0
    * respectively. While it is above 0, holding 4 or 8 in idle dashes at speed 10 instead of
    * walking at 6. update counts it down by one per frame.
    */
   private int attackCooldown;
   private int pressCount;
   /**
    * Total of CollisionChecker.hitCount over the hits of the current combo. It drops back to 0
    * when comboTimer runs out, and startStage also zeroes it.
    */
   int comboScore;
   private int comboTimer;
   /**
    * Highest comboScore reached; startStage does not reset it.
    */
   int bestCombo;
   /**
    * Picks the attack started while walking: state 14 when true and state 6 when false, whatever
    * the role.
    */
   boolean ready;
   /**
    * When update counts this down to 0, it opens a 10-frame stageTimer window.
    */
   int delayTimer;
   /**
    * Set when the first chain attack lands a hit; only then do states 7/8 and advanceCombo2/3 open
    * the windows for steps 2 and 3.
    */
   private boolean chargeReady;
   /**
    * Next step of the attack chain, 0 to 3; 0 means the chain starts over.
    */
   private int comboStage;
   /**
    * Frames left to press the attack key for the next chain step. On reaching 0 in update,
    * comboStage and chargeReady are cleared.
    */
   int stageTimer;
   /**
    * Set by update in the frame a hit lands, so the first chain state can take it up in that same
    * pass. setState clears it.
    */
   private boolean attackQueued;
   boolean active;
   boolean approaching;
   int approachPhase;
   private boolean hasJumped = false;
   boolean fading = false;
   /**
    * Set only while state 31 shows frame 4 or later.
    */
   boolean stageCleared = false;
   int exp;
   int nextExp;
   int expLevel;
   int hitCount;
   /**
    * Read and cleared only in idle, where it raises hitCount, mana, max hp and shield and plays
    * state 28.
    */
   boolean levelUp;

   /**
    * Enters newState. It restarts the animation at frame 0 with that state's frames from
    * table[type], ends any hit pause, zeroes flag and drops attackQueued, then does the entry work
    * for that state. Callers that want a velocity or gravity must set it after this call wherever
    * state 0 is entered, since state 0 zeroes both.
    */
   public final void setState(int newState) {
      this.frame = 0;
      this.animState = newState;
      this.setFrames(this.actorData[this.type], this.table[this.type][this.animState]);
      this.stunTimer = 0;
      this.flag = 0;
      this.attackQueued = false;
      switch(this.animState) {
      case 0:
         // Idle swaps to frame set 27 below a quarter of max hp. For example, with maxHp 100, 100
         // >> 2 is 25, so hp 24 shows it and hp 25 does not.
         if (this.hp < this.maxHp >> 2) {
            this.setFrames(this.actorData[this.type], this.table[this.type][27]);
         }

         this.waitTimer = 0;
         this.enabled = true;
         this.setVelocity(0, 0, 0);
         this.setGravity(0);
         return;
      case 2:
         // setPaused(false) hides the body while GameCanvas.loseLife runs; update's state 2 then
         // waits in updateCamera.
         this.setPaused(false);
         GameCanvas.loseLife();
         return;
      case 3:
      case 4:
      case 21:
         // Being knocked back or falling (3, 4, 21) drops the dash window, the whole attack chain
         // and any queued state, so a hit always breaks the combo.
         this.attackCooldown = 0;
         this.pressCount = 0;
         this.comboStage = 0;
         this.stageTimer = 0;
         this.chargeReady = false;
         this.setPendingState(0);
         return;
      case 17:
         return;
      case 18:
         // State 18 sets energy to 50 outright rather than subtracting. handleInput only enters it
         // above 100 energy, so 180 energy becomes 50.
         this.setEnergy(50);
         return;
      case 19: {
         // For example, energy 160 leaves 60 with no health lost. Energy 60 gives -40, so 20 hp is
         // taken and energy ends at 0. Energy exactly 100 gives 0 and takes no hp.
         int energyLeft = this.getEnergy() - 100;
         this.setEnergy(energyLeft);
         if (energyLeft <= 0) {
            // the missing energy is paid with half as much health
            this.setHp(this.getHp() - (Math.abs(energyLeft) >> 1));
            this.setEnergy(0);
         }

         return;
      }
      case 20:
         return;
      case 26:
         // Landing (26) ends the chain and returns to idle when its animation ends.
         this.comboStage = 0;
         this.setPendingState(0);
         return;
      case 28:
         // The level-up display is always shown on the ground: y is forced to 0 while x and depth
         // are kept.
         this.setPosition(this.posX, 0, this.baseY);
         break;
      default:
         break;
      }

   }

   /**
    * Resets the player for a stage at startX, startY, startZ with type 0 and facing 1. It clears
    * the combo, sets role-based caps and timers, and ends by entering initialState through
    * setState, so that state's entry work sees the new position and type.
    */
   public final void startStage(int index, int variant, int initialState, int startX, int startY, int startZ, int option) {
      this.comboScore = 0;
      this.type = 0;
      this.frame = 0;
      this.setFacing(1, true);
      this.posX = startX;
      this.posY = startY;
      this.baseY = startZ;
      // sizeTable holds a width and height pair for each type, at 2*i and 2*i+1.
      this.width = this.sizeTable[this.type << 1];
      this.height = this.sizeTable[(this.type << 1) + 1];
      this.setMaxHp(this.getMaxHp());
      this.setHp(this.getHp());
      this.setEnergy(this.getEnergy());
      this.setMana(this.getMana());
      this.setShield(this.getShield());
      this.setScore(this.getScore());
      this.nextExp = 200;
      // Per-role caps are mana 50, 60 or 70 and shield 10, 20 or 30; other roles keep their
      // current caps.
      if (role == 0) {
         this.setMaxMana(50);
         this.setMaxShield(10);
      } else if (role == 1) {
         this.setMaxMana(60);
         this.setMaxShield(20);
      } else if (role == 2) {
         this.setMaxMana(70);
         this.setMaxShield(30);
      }

      // paint draws the shadow and body only while isPaused() is true, so this makes the player
      // visible. deathTimer and popupDelay feed the death blink and the post-fall lockout in
      // update.
      this.setPaused(true);
      this.deathTimer = 10;
      this.popupDelay = 5;
      this.waitTimer = 0;
      this.enabled = true;
      this.active = false;
      this.approaching = false;
      this.approachPhase = 0;
      this.setPendingState(0);
      this.setState(initialState);
   }

   /**
    * Moves by the current speeds. Height always changes, but x moves only when
    * GameCanvas.isWithinCamera accepts the step and depth only when isInView accepts the new
    * value. The player therefore cannot leave the camera sideways or the allowed depth band, and a
    * refused step is dropped whole rather than clamped.
    */
   private void applyMovement() {
      this.posY += this.speedY;
      if (GameCanvas.isWithinCamera(this.posX, this.speedX)) {
         this.posX += this.speedX;
      }

      if (GameCanvas.isInView(this.baseY + this.depthSpeed)) {
         this.baseY += this.depthSpeed;
      }

   }

   /**
    * Walks right at 4 per frame and keeps state 1 queued. It clears active once far enough in, so
    * the caller can stop calling it.
    */
   public final void enterScene() {
      this.setFacing(1, true);
      this.setVelocity(4, 0, 0);
      this.setPendingState(1);
      // Once the actor is 30 past the camera's left edge it is no longer active.
      if (this.posX > GameCanvas.cameraX + 30) {
         this.active = false;
      }

   }

   /**
    * Steers the player to the middle of the screen for the stage's end. Each call sets facing,
    * velocity and the queued state again from approachPhase, which only moves from 0 to 1 here.
    */
   public final void chaseTarget() {
      int nextState = 1;
      int halfView = GameCanvas.screenWidth >> 1;
      // The depth target is the middle of the band given by the two stage params; for example, 150
      // + (80 >> 1) = 190.
      int targetY = Texts.getStageParam0() + (Texts.getStageParam1() >> 1);
      int facing = 1;
      int moveX = 0;
      int moveZ = 0;
      if (this.approachPhase == 0) {
         // Walks at 2 per frame toward the middle of the view horizontally and the middle of the
         // SpriteViewer area in depth, until both are within 10. approachPhase 1 then stands still
         // facing 1 and queues state 31.
         if (Math.abs(this.baseY - targetY) > 10 || Math.abs(this.posX - GameCanvas.cameraX - halfView) > 10) {
            // Facing 0 when right of centre, 1 otherwise. For example, cameraX 100, half view 120
            // and posX 250 give 250 - 100 - 120 = 30 > 0, so facing 0.
            facing = this.posX - GameCanvas.cameraX - halfView > 0 ? 0 : 1;
            moveX = 2;
            moveZ = this.baseY - targetY > 0 ? -2 : 2;
         } else {
            ++this.approachPhase;
         }
      } else if (this.approachPhase == 1) {
         facing = 1;
         nextState = 31;
      }

      this.setFacing(facing, true);
      this.setVelocity(moveX, 0, moveZ);
      this.setPendingState(nextState);
   }

   /**
    * Reads the keys for the current animState. Idle, walk and dash switch state at once with
    * setState. Chain attacks only queue the next step with setPendingState, so the current
    * animation finishes first. States not listed here take no input.
    */
   public final void handleInput() {
      switch(this.animState) {
      case 0:
         // Held keys are tested in order, so when several are held the first match wins. Keys 1
         // and 2 walk in depth at -5 and 5, while 4 and 8 walk sideways at -6 and 6 or dash.
         if (GameCanvas.isKeyHeld(1)) {
            this.setVelocity(0, 0, -5);
            this.setState(1);
         } else if (GameCanvas.isKeyHeld(2)) {
            this.setVelocity(0, 0, 5);
            this.setState(1);
         } else if (GameCanvas.isKeyHeld(4)) {
            if (this.attackCooldown > 0) {
               this.setVelocity(-10, 0, 0);
               this.setState(10);
            } else {
               this.setVelocity(-6, 0, 0);
               this.setState(1);
            }

            this.setFacing(0, true);
         } else if (GameCanvas.isKeyHeld(8)) {
            if (this.attackCooldown > 0) {
               this.setVelocity(10, 0, 0);
               this.setState(10);
            } else {
               this.setVelocity(6, 0, 0);
               this.setState(1);
            }

            this.setFacing(1, true);
         }

         if (GameCanvas.isKeyHeld(16)) {
            ++this.pressCount;
         }

         if (GameCanvas.isKeyPressed(16)) {
            // comboStage selects the next attack in the chain, and each role has its own states:
            // 14 to 17 on role 0, 22 to 25 on role 1 and 6 to 9 otherwise. Stages 1 to 3 chain
            // only while stageTimer is above 0, and using a stage closes the window.
            switch(this.comboStage) {
            case 0:
               if (role == 0) {
                  this.setState(14);
               } else if (role == 1) {
                  this.setState(22);
               } else {
                  this.setState(6);
               }

               return;
            case 1:
               if (this.stageTimer > 0) {
                  this.stageTimer = 0;
                  if (role == 0) {
                     this.setState(15);
                  } else if (role == 1) {
                     this.setState(23);
                  } else {
                     this.setState(7);
                  }

                  return;
               }
               break;
            case 2:
               if (this.stageTimer > 0) {
                  this.stageTimer = 0;
                  if (role == 0) {
                     this.setState(16);
                  } else if (role == 1) {
                     this.setState(24);
                  } else {
                     this.setState(8);
                  }

                  return;
               }
               break;
            case 3:
               if (this.stageTimer > 0) {
                  this.stageTimer = 0;
                  if (role == 0) {
                     this.setState(17);
                  } else if (role == 1) {
                     this.setState(25);
                  } else {
                     this.setState(9);
                  }
               }

               return;
            }
         } else if (GameCanvas.isKeyPressed(256)) {
            // Needs energy strictly above 100: 100 is refused and 101 is accepted. Both special
            // moves clear the chain first so a stale window cannot resume after them.
            if (this.getEnergy() - 100 > 0) {
               this.comboStage = 0;
               this.stageTimer = 0;
               this.chargeReady = false;
               this.setPendingState(0);
               this.setState(19);
               // With enabled set, paint returns state 19 to idle when its animation ends.
               this.enabled = true;
            }
         } else if (GameCanvas.isKeyPressed(512)) {
            if (this.getEnergy() - 100 > 0) {
               this.comboStage = 0;
               this.stageTimer = 0;
               this.chargeReady = false;
               this.setPendingState(0);
               this.setState(18);
            }
         } else if (GameCanvas.isKeyPressed(64)) {
            // A jump clears enabled so paint does not end state 12 at the animation's end; update
            // ends it on landing instead. The upward speed comes from computeOffset with gravity 3
            // and 50.
            this.setState(12);
            this.setFacing(0, true);
            this.enabled = false;
            this.setGravity(3);
            this.setVelocity(-5, this.computeOffset(this.getGravity(), 50), 0);
         } else if (GameCanvas.isKeyPressed(128)) {
            this.setState(12);
            this.setFacing(1, true);
            this.enabled = false;
            this.setGravity(3);
            this.setVelocity(5, this.computeOffset(this.getGravity(), 50), 0);
         } else if (GameCanvas.isKeyPressed(4)) {
            if (this.flip == 1) {
               this.attackCooldown = 0;
            } else {
               this.attackCooldown = 5;
            }
         } else if (GameCanvas.isKeyPressed(8)) {
            if (this.flip == 0) {
               this.attackCooldown = 0;
            } else {
               this.attackCooldown = 5;
            }
         } else if (GameCanvas.isKeyPressed(1024)) {
            ;
         } else if (GameCanvas.isKeyPressed(32)) {
            ;
         }
         break;
      // While walking, a released direction returns to idle at once, and holding a key keeps
      // renewing the velocity.
      case 1:
         if (GameCanvas.isKeyHeld(1)) {
            this.setVelocity(0, 0, -5);
            this.setDelay(2);
         } else if (GameCanvas.isKeyHeld(2)) {
            this.setVelocity(0, 0, 5);
            this.setDelay(3);
         } else if (GameCanvas.isKeyHeld(4)) {
            this.setVelocity(-6, 0, 0);
            this.setFacing(0, true);
         } else if (GameCanvas.isKeyHeld(8)) {
            this.setVelocity(6, 0, 0);
            this.setFacing(1, true);
         } else {
            this.setState(0);
         }

         if (GameCanvas.isKeyPressed(16)) {
            if (!this.ready) {
               this.setState(6);
               return;
            }

            this.setState(14);
            return;
         }
         break;
      // No input is taken during knockback or falls.
      case 3:
         return;
      case 4:
         return;
      case 6:
      case 14:
      case 22:
         // During an attack, pressing within the window queues the next hit with setPendingState,
         // so it starts only once the current animation ends.
         if (GameCanvas.isKeyPressed(16)) {
            if (this.stageTimer > 0) {
               this.stageTimer = 0;
               // Only the step from the first chain attack to the second sets a forward speed of
               // 6; states 7 and 8 use speedX to step forward in update.
               this.setVelocity(6, 0, 0);
               if (role == 0) {
                  this.setPendingState(15);
               } else if (role == 1) {
                  this.setPendingState(23);
               } else {
                  this.setPendingState(7);
               }

               return;
            }
            break;
         }
         break;
      case 7:
      case 15:
      case 23:
         if (GameCanvas.isKeyPressed(16)) {
            if (this.stageTimer > 0) {
               this.stageTimer = 0;
               if (role == 0) {
                  this.setPendingState(16);
               } else if (role == 1) {
                  this.setPendingState(24);
               } else {
                  this.setPendingState(8);
               }

               return;
            }
            break;
         }
         break;
      case 8:
      case 16:
      case 24:
         if (GameCanvas.isKeyPressed(16)) {
            if (this.stageTimer > 0) {
               this.stageTimer = 0;
               if (role == 0) {
                  this.setPendingState(17);
               } else if (role == 1) {
                  this.setPendingState(25);
               } else {
                  this.setPendingState(9);
               }

               return;
            }
            break;
         }
         break;
      // Dash: keys 1 and 2 leave it for a depth walk and clear the queue, so the dash does not
      // resume.
      case 10:
         if (GameCanvas.isKeyHeld(1)) {
            this.setVelocity(0, 0, -5);
            this.setState(1);
            this.setPendingState(0);
            this.setDelay(2);
            return;
         }

         if (GameCanvas.isKeyHeld(2)) {
            this.setVelocity(0, 0, 5);
            this.setState(1);
            this.setPendingState(0);
            this.setDelay(3);
            return;
         }

         // From a dash, the attack button gives a role-specific dash attack, and 64 or 128 give a
         // stronger jump than from idle (setGravity(4) instead of 3).
         if (GameCanvas.isKeyPressed(16)) {
            this.setVelocity(8, 0, 0);
            if (role == 0) {
               this.setState(29);
            } else if (role == 1) {
               this.setState(30);
            } else {
               this.setState(11);
            }

            this.setPendingState(0);
            return;
         }

         if (GameCanvas.isKeyPressed(64)) {
            this.setState(12);
            this.setPendingState(0);
            this.setFacing(0, true);
            this.enabled = false;
            this.setGravity(4);
            this.setVelocity(-10, this.computeOffset(this.getGravity(), 60), 0);
            return;
         }

         if (GameCanvas.isKeyPressed(128)) {
            this.setState(12);
            this.setPendingState(0);
            this.setFacing(1, true);
            this.enabled = false;
            this.setGravity(4);
            this.setVelocity(10, this.computeOffset(this.getGravity(), 60), 0);
            return;
         }

         if (GameCanvas.isKeyPressed(512)) {
            if (this.getEnergy() - 100 > 0) {
               this.comboStage = 0;
               this.stageTimer = 0;
               this.chargeReady = false;
               // After the state 18 special move from a dash, the player lands through state 26
               // instead of going straight to idle.
               this.setPendingState(26);
               this.setState(18);
               return;
            }
         } else {
            // Pressing 512 with 100 energy or less takes neither branch, so nothing changes this
            // frame. Otherwise, when isKeyHeld(-1) is false the dash ends in idle. If it is true,
            // the dash keeps its speed and queues state 10 again, so the animation loops.
            if (!GameCanvas.isKeyHeld(-1)) {
               this.setPendingState(0);
               this.setState(0);
               return;
            }

            this.setVelocity(this.speedX, 0, 0);
            this.setPendingState(10);
         }
         break;
      // An attack press in the air turns the jump into state 13, which lands the same way.
      case 12:
         if (GameCanvas.isKeyPressed(16)) {
            this.setState(13);
         }
      }

   }

   /**
    * Advances the player one frame. The steps run in order: hit pause, a pending hit taken, a hit
    * landed, countdown timers, per-state work, then the hit tolerance and sprite positions. Only
    * the last two still run during a hit pause.
    */
   public final void update() {
      // while the hit pause runs, the frame counter is held back as well
      boolean frozen = false;
      if (this.stunTimer <= 0) {
         this.stunTimer = 0;
         frozen = false;
      } else {
         --this.stunTimer;
         --this.frame;
         frozen = true;
      }

      if (!frozen) {
         // isInvincible() marks a hit waiting to be applied. extraData carries the attacker's x
         // [0], damage [4], hit type [5], effect id [6] and, at [7], a choice between fall state 4
         // (when 0) and 21 (otherwise).
         if (this.isInvincible()) {
            this.setPaused(true);
            int targetX = this.extraData[0];
            int damageAmount = this.extraData[4];
            int hitType = this.extraData[5];
            int effectId = this.extraData[6];
            int fallState = this.extraData[7] == 0 ? 4 : 21;
            // Turns to facing 0 when the attacker is further right and to 1 when further left,
            // keeping facing on a tie.
            if (this.posX < targetX) {
               this.setFacing(0, false);
            } else if (this.posX > targetX) {
               this.setFacing(1, false);
            }

            this.bodySprite.spawn(effectId, this.posX, this.posY, this.baseY, this.flip, -30);
            this.flag = 2;
            this.damage(damageAmount);
            // Hit type 0 knocks back in place for 5 frames, or launches a fall if hp is gone. An
            // airborne player is always launched harder, with gravity 2 and speed 10. Hit type 1
            // always launches high, with gravity 6 and offset 60. Other types only deal damage and
            // spawn effects.
            switch(hitType) {
            case 0:
               if (this.hp <= 0) {
                  this.setState(fallState);
                  this.setGravity(1);
                  this.setVelocity(2, this.computeOffset(this.getGravity(), 5), 0);
                  this.enabled = false;
               } else {
                  this.setState(3);
                  this.waitTimer = 5;
                  this.enabled = false;
               }

               if (this.posY < 0) {
                  this.setState(fallState);
                  this.setGravity(2);
                  this.setVelocity(10, this.computeOffset(this.getGravity(), 5), 0);
                  this.enabled = false;
               }

               GameCanvas.flashing = true;
               break;
            case 1:
               this.setState(fallState);
               this.setGravity(6);
               this.setVelocity(6, this.computeOffset(this.getGravity(), 60), 0);
               this.enabled = false;
               GameCanvas.flashing = true;
            }

            this.effectSprite.spawn(3, this.posX, this.posY, this.baseY, this.flip, -30);
            // Clearing the flag makes each received hit apply exactly once.
            this.setInvincible(false);
         }

         // A landed hit. The first hit starts a combo, and later ones add only while comboTimer is
         // still running, each renewing it to 10 frames. Energy rises by 5, capped at
         // getMaxEnergy(). attackQueued lets the combo states advance in this same frame, and
         // stunTimer = 2 starts a two-frame hit pause.
         if (this.isLocked()) {
            if (this.animState == 18) {
               GameCanvas.startShake(1);
            }

            // For example, a first hit with hitCount 3 gives comboScore 3. A second hit with
            // hitCount 2 while comboTimer is still running gives 5.
            if (this.comboScore == 0) {
               this.comboScore += CollisionChecker.hitCount;
               this.comboTimer = 10;
            } else if (this.comboTimer > 0) {
               this.comboScore += CollisionChecker.hitCount;
               this.comboTimer = 10;
            }

            if (this.comboScore > this.bestCombo) {
               this.bestCombo = this.comboScore;
            }

            this.energy += 5;
            if (this.energy >= this.getMaxEnergy()) {
               this.energy = this.getMaxEnergy();
            }

            this.attackQueued = true;
            this.setLocked(false);
            this.stunTimer = 2;
         }

         // Running out of the window forgets the chain, so the next attack press starts again at
         // step 0.
         if (this.stageTimer > 0) {
            --this.stageTimer;
            if (this.stageTimer <= 0) {
               this.stageTimer = 0;
               this.comboStage = 0;
               this.chargeReady = false;
            }
         }

         if (this.attackCooldown > 0) {
            --this.attackCooldown;
            if (this.attackCooldown <= 0) {
               this.attackCooldown = 0;
            }
         }

         // The combo timer is decremented in the same frame it is renewed to 10. That leaves 9
         // more frames for the next hit before comboScore returns to 0.
         if (this.comboTimer > 0) {
            --this.comboTimer;
            if (this.comboTimer <= 0) {
               this.comboScore = 0;
               this.comboTimer = 0;
            }
         }

         if (this.hitTimer > 0) {
            --this.hitTimer;
            if (this.hitTimer <= 0) {
               this.hitTimer = 0;
            }
         }

         if (this.delayTimer > 0) {
            --this.delayTimer;
            if (this.delayTimer <= 0) {
               this.delayTimer = 0;
               this.stageTimer = 10;
            }
         }

         switch(this.animState) {
         case 0:
            // A pending level-up is granted only from idle: one hitCount, 2 mana, 10 max hp and 1
            // shield, shown in state 28.
            if (this.levelUp) {
               this.levelUp = false;
               ++this.hitCount;
               this.enabled = true;
               this.setState(28);
               this.setMana(this.getMana() + 2);
               this.setMaxHp(this.getMaxHp() + 10);
               this.setShield(this.getShield() + 1);
            }
            break;
         case 1:
            this.applyMovement();
            break;
         case 2:
            this.updateCamera();
            break;
         case 3:
            --this.waitTimer;
            if (this.waitTimer <= 0) {
               this.waitTimer = 0;
               this.enabled = true;
            }

            // shake back and forth while the knockback counter runs down
            int shake = 0;
            // With flip 0 and flag 2 the step is +1, then at flag 1 it is -1. Flip 1 reverses
            // this, so the body jitters in place around its x.
            switch(this.flip) {
            case 0:
               if (this.flag % 2 != 0) {
                  shake = -1;
               } else {
                  shake = 1;
               }
               break;
            case 1:
               if (this.flag % 2 == 0) {
                  shake = -1;
               } else {
                  shake = 1;
               }
            }

            this.posX += shake;
            --this.flag;
            break;
         case 4:
            this.updateFalling();
            break;
         case 5:
            // Sinks back to the ground by 1 per frame until y reaches 0, and only then checks for
            // death.
            ++this.posY;
            if (this.posY >= 0) {
               if (this.hp <= 0) {
                  --this.deathTimer;
                  this.setPaused(true);
                  // setPaused(false) keeps paint from drawing the actor on that frame, so with
                  // deathTimer starting at 10 the body blinks for 10 frames before state 2.
                  if (this.deathTimer % 2 == 0) {
                     this.setPaused(false);
                  }

                  if (this.deathTimer <= 0) {
                     this.deathTimer = 0;
                     this.setState(2);
                  }
               } else {
                  // A survivor gets popupDelay frames of hitTimer, during which canAct is false.
                  this.hitTimer = this.popupDelay;
                  this.enabled = true;
               }

               this.posY = 0;
            }

            if (this.frame >= this.frames.length - 2) {
               GameCanvas.npcs[0].frame = 0;
            }
            break;
         case 6:
            // The first chain hit for roles other than 0 and 1 steps forward once by speedX and
            // opens the 10-frame window for step 2. It only does so when attackQueued was set by a
            // landed hit earlier in this same update.
            if (this.attackQueued) {
               if (GameCanvas.isWithinCamera(this.posX, this.speedX)) {
                  this.posX += this.speedX;
               }

               this.chargeReady = true;
               this.comboStage = 1;
               this.stageTimer = 10;
               this.attackQueued = false;
            }
            break;
         case 7:
            if (GameCanvas.isWithinCamera(this.posX, this.speedX)) {
               this.posX += this.speedX;
            }

            // The window is refilled to 10 on every frame of states 7 and 8. Since the countdown
            // above runs first, it cannot expire during these animations; it only runs down once
            // they end.
            if (this.chargeReady) {
               this.comboStage = 2;
               this.stageTimer = 10;
            }
            break;
         case 8:
            if (GameCanvas.isWithinCamera(this.posX, this.speedX)) {
               this.posX += this.speedX;
            }

            if (this.chargeReady) {
               this.comboStage = 3;
               this.stageTimer = 10;
            }
            break;
         case 9:
            this.comboStage = 0;
            this.stageTimer = 0;
            this.chargeReady = false;
            // The final chain hit always ends the chain. From its sixth frame on, it starts a
            // GameCanvas sway each frame.
            if (this.frame >= 6) {
               GameCanvas.startSway(2, 6);
            }
            break;
         case 10:
            this.applyMovement();
            break;
         case 11:
         case 29:
         case 30:
            this.applyMovement();
            break;
         // Gravity is added to the vertical speed on each frame in the air. Touching y 0 lands
         // into state 26 and sets enabled again so that landing can end normally.
         case 12:
            this.applyMovement();
            this.setVelocity(this.speedX, this.speedY + this.getGravity(), this.depthSpeed);
            if (this.posY >= 0) {
               this.posY = 0;
               this.speedY = 0;
               this.setState(26);
               this.enabled = true;
            }
            break;
         case 13:
            this.applyMovement();
            this.setVelocity(this.speedX, this.speedY + this.getGravity(), this.depthSpeed);
            if (this.posY >= 0) {
               this.posY = 0;
               this.speedY = 0;
               this.setState(26);
               this.enabled = true;
            }
            break;
         case 14:
            this.advanceCombo1();
            break;
         case 15:
            this.advanceCombo2();
            break;
         case 16:
            this.advanceCombo3();
            break;
         case 17:
            this.resetCombo();
            break;
         case 19:
            this.fading = true;
            break;
         case 21:
            this.updateFalling();
            break;
         case 22:
            this.advanceCombo1();
            break;
         case 23:
            this.advanceCombo2();
            break;
         case 24:
            this.advanceCombo3();
            break;
         case 25:
            this.resetCombo();
            break;
         case 26:
            this.applyMovement();
            this.setVelocity(this.speedX, this.speedY + this.getGravity(), this.depthSpeed);
            break;
         case 31:
            if (this.frame > 3) {
               this.stageCleared = true;
            } else {
               this.stageCleared = false;
            }
         }

         // The dash attacks and state 18 reach 30, and state 19 reaches 100 because the check
         // below overrides the value set here. Every other state uses 10.
         if (this.animState == 11 || this.animState == 30 || this.animState == 29 || this.animState == 18) {
            CollisionChecker.hitTolerance = 30;
         } else {
            CollisionChecker.hitTolerance = 10;
         }

         if (this.animState == 19) {
            CollisionChecker.hitTolerance = 100;
         } else {
            this.fading = false;
         }
      }

      this.bodySprite.setPosition(this.posX, this.posY, this.baseY);
      this.effectSprite.update();
   }

   /**
    * Draws the player inside a fixed 240 by 320 clip. It then advances the animation, so the state
    * change at an animation's end happens here rather than in update.
    */
   public final void paint(Graphics g) {
      g.setClip(0, 0, 240, 320);
      if (this.getHitBox() != null) {
         g.setColor(16773120);
      }

      if (this.isPaused()) {
         this.drawShadow(g, 20);
         this.drawActor(g);
      }

      this.bodySprite.render(g);
      this.effectSprite.render(g);
      this.advanceFrame();
      // When an animation ends, an actor with enabled set moves to the state queued by
      // setPendingState, or to idle 0 if none is queued. Clearing enabled holds the current state
      // until code sets it again, as knockback, jumps and falls do.
      if (this.isAtEnd() && this.enabled) {
         if (this.pendingState != 0) {
            this.setState(this.pendingState);
            this.setPendingState(0);
         } else {
            this.setState(0);
         }
      }

   }

   /**
    * Once state 2 passes frame 10, it asks GameCanvas to revive the hero on the ground at the
    * current x and depth. If that throws, the trace is printed and the call is tried again on the
    * next update, since the frame stays above 10.
    */
   private void updateCamera() {
      if (this.frame > 10) {
         try {
            GameCanvas.reviveHero(this.posX, 0, this.baseY);
            return;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Moves a knocked-down player, adding gravity only while in the air. Hit types 0 to 3 clamp x
    * to viewLeft..viewRight. Type 4 instead rebounds off either edge with a new small arc. All
    * five land into state 5 when y reaches 0.
    */
   private void updateFalling() {
      this.applyMovement();
      if (this.posY < 0) {
         // getGravity() is the fall acceleration added to speedY on each airborne frame; y below 0
         // is in the air, and reaching 0 lands.
         this.speedY += this.getGravity();
      }

      this.setVelocity(this.speedX, this.speedY, this.depthSpeed);
      switch(this.extraData[5]) {
      case 0:
         if (this.posX > this.viewRight) {
            this.posX = this.viewRight;
         } else if (this.posX < this.viewLeft) {
            this.posX = this.viewLeft;
         }

         if (this.posY >= 0) {
            this.posY = 0;
            this.setState(5);
         }
         break;
      case 1:
         if (this.posX > this.viewRight) {
            this.posX = this.viewRight;
         } else if (this.posX < this.viewLeft) {
            this.posX = this.viewLeft;
         }

         if (this.posY >= 0) {
            this.posY = 0;
            this.setState(5);
         }
         break;
      case 2:
         if (this.posX > this.viewRight) {
            this.posX = this.viewRight;
         } else if (this.posX < this.viewLeft) {
            this.posX = this.viewLeft;
         }

         if (this.posY >= 0) {
            this.posY = 0;
            this.setState(5);
         }
         break;
      case 3:
         if (this.posX > this.viewRight) {
            this.posX = this.viewRight;
         } else if (this.posX < this.viewLeft) {
            this.posX = this.viewLeft;
         }

         if (this.posY >= 0) {
            this.posY = 0;
            this.setState(5);
         }
         break;
      case 4:
         // bounce off the screen edges
         if (this.posX > this.viewRight) {
            this.setGravity(1);
            this.setFacing(0, false);
            this.setVelocity(-6, this.computeOffset(this.getGravity(), 5), this.depthSpeed);
            this.posX = this.viewRight;
         } else if (this.posX < this.viewLeft) {
            this.setGravity(1);
            this.setFacing(1, false);
            this.setVelocity(6, this.computeOffset(this.getGravity(), 5), this.depthSpeed);
            this.posX = this.viewLeft;
         }

         if (this.posY >= 0) {
            this.posY = 0;
            this.setState(5);
         }
      }

   }

   /**
    * Same take-up of a landed hit as state 6, without the forward step; it is used by the role 0
    * and role 1 first attacks.
    */
   private void advanceCombo1() {
      if (this.attackQueued) {
         this.chargeReady = true;
         this.comboStage = 1;
         this.stageTimer = 10;
         this.attackQueued = false;
      }

   }

   /**
    * Opens the window for step 3 on every frame while chargeReady holds.
    */
   private void advanceCombo2() {
      if (this.chargeReady) {
         this.comboStage = 2;
         this.stageTimer = 10;
      }

   }

   private void advanceCombo3() {
      if (this.chargeReady) {
         this.comboStage = 3;
         this.stageTimer = 10;
      }

   }

   /**
    * Shared final-hit handling for roles 0 and 1, matching state 9.
    */
   private void resetCombo() {
      this.comboStage = 0;
      this.stageTimer = 0;
      this.chargeReady = false;
      if (this.frame >= 6) {
         GameCanvas.startSway(2, 6);
      }

   }

   public final boolean canAct() {
      // No action while hitTimer counts down, or in states 2, 4, 5, 18, 19, 20, 21 and 28.
      if (this.hitTimer == 0 && this.animState != 20 && this.animState != 2 && this.animState != 4 && this.animState != 21 && this.animState != 5 && this.animState != 19 && this.animState != 18 && this.animState != 28) {
         return true;
      } else {
         return false;
      }
   }
}
