import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Actor
{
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
    static short[] enemyInfo;
	private static int[] infoOffsets;


	private boolean	boss;			//真?だったら,ボス
	boolean aggressive;
	private int energy;
	private int stepCount = 0;
	static boolean bulletFired;
	static int counter;
	static boolean hidden;

	public Enemy()
	{
		state = 2;
		pending = -1;
	}
	public final void setup(int waveId, int type, int op, int x, int y, int z, int facing, int setAnimSet, int bonusId)
	{
		pending = 0;
		this.waveId			= waveId;
		this.kind			= type;
		frame 			= 0;
		setFacing(facing, true);
		posX 			= x;
		this.posY 			= y;
		this.baseY 			= z;
		width  			= sizeTable[ this.kind << 1];
		height 			= sizeTable[(this.kind << 1)+1];
		setAnim(setAnimSet);
		resetFrames(setAnimSet);
		setZone(0);
		setMoving(true);

		// Any bonusId of 0 or more marks a boss, and a negative one marks a normal enemy. The flag
		// also sets the Stage activity flags and a popupDelay of 10 instead of 5.
		boss = (0 <= bonusId);
		if(boss){
			Stage.bossActive = true;
		}else{
			Stage.normalActive = true;
		}

		popupDelay = 5;
		if(boss){
			popupDelay = 10;
		}
		waitTimer = 0;
		ready     = true;
		deathTimer = 10;
		// Every spawn starts in state 20, the entry movement that ends by setting state 1 or 26.
		setState(20);
	}



	public final void setState(int op)
	{
		frame 			= 0;
		state = op;
		// The delay is recomputed from the per-kind sequence before the switch, so
		// stateAnimSeq[kind] needs an entry for every state passed in.
		calcDelay(
				stateAnim[kind],
				stateAnimSeq[kind][state]);
		switch(state){

			case 0 :
			waitTimer	= 0;
			ready   	= true;
			startAction(0,0,0);
			return;

			case 2 :
			{
			// 経験値加算 (しきい値到達でレベルアップ)
			Player player = Stage.player;
			player.exp += 10;
			// On reaching nextExp, exp resets to 0 and does not carry over the surplus. With
			// nextExp 25 and exp 20, the +10 gives level+1 and exp 0, not 5.
			if(player.exp >= player.nextExp){
				player.level++;
				player.exp = 0;
				player.levelUp = true;
			}
			// scoreTable is indexed by kind-1, so kind must be 1..12; kind 0 would throw here. For
			// kind 1 the award is 300, and the same value is shown as floating text.
			Stage.player.setScore(Stage.player.getScore()+scoreTable[ this.kind - 1]);
			int tmpid;
			if(Stage.effects!=null && (tmpid = Stage.findFreeSlot(Stage.effects)) != -1){
				Stage.effects[tmpid].spawnText(tmpid,5,
						posX,posY,baseY,posY,""+scoreTable[ this.kind - 1],kind);
			}

			if(boss) {
				Stage.setBossMode(true);
			}

			setMoving(false);
			pending = -1;
			if(boss){
				bulletFired = true;
				//エフェクト爆発(全方向)
				Effects.spawnBurst(this.posX, this.posY, this.baseY, animTable[kind]);
				return;
			}

			int actid;
			int id;
			// Only the first length-1 entries can be drawn, so a row's last element is never
			// picked here. Row 2, for example, has 32 entries: indexes 0..30, of which only 0..3
			// are not -1, so 4 of 31 draws spawn an item.
			if(Stage.actors!=null && (actid = Stage.findFreeSlot(Stage.actors)) != -1
					&& (id = animTable[kind][GraphicsUtil.randomInt(animTable[kind].length - 1)]) != -1) {
				Stage.actors[actid].spawnActor(actid,id,posX,posY,baseY);
				return;
			}
			break;
			}

			case 3 :
			case 4 :
			case 21 :
			case 32 :
			return;

			case 5 :
			startAction(0,0,0);
			return;

			case 6 :
			case 7 :
			case 8 :
			case 9 :
			case 11 :
			case 13 :
			prepareAttack();
			return;

			case 10 :
			return;

			case 20 :
			setAnimSet(2);
			startAction(0,4,0);
			ready = false;
			break;

			default :
			break;
	 	}

	}

    	 private void moveStep()
     	 {
	 	 	posY 		+= speedY;
	 	 	posX 		+= speedX;
    	 	if (Stage.isFloor(baseY + depthSpeed)) {
    	 		baseY 		+= depthSpeed;	//奥行き移動
    	 	}
    }
	 private void advance()//床無視して移動
	 {
		posY 		+= speedY;
		posX 		+= speedX;
		baseY 		+= depthSpeed;	//奥行き移動
	 }
	 public final void update()

	{
		Enemy lz = this;
	// ストップ判定
		int tmpsht = 0;
		// While stunTimer runs, posX jitters by ±1 on alternate ticks, with the sign order
		// depending on facing, and frame is held back. tmpsht is then forced to 1 so the attack
		// and state logic below is skipped for that tick.
		if(stunTimer<=0){
			lz.stunTimer =0;
		}else{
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
			tmpsht = 1;
		}
		if(tmpsht ==0){
		 // Reaction to a hit: actionData[0] is taken as the source x, [4] as the velocity and [5]
		 // as the reaction type 0..6.
		 if(canAttack()){
			aggressive = true;
			int tmpx     = lz.actionData[0];
		    int tmpvel   = lz.actionData[4];
			int tmptyp   = lz.actionData[5];
			if(lz.posX<tmpx){
				lz.setFacing(0, false);
			}else if(lz.posX>tmpx){
				lz.setFacing(1, false);
			}

			//攻撃準備させる
			int tmpflc = lz.facing;
			int tmpfly = -30;
			lz.stunTimer = 2;
			lz.setVelocity(tmpvel);
			int tmpatk = 0;
		    	    if(lz.boss){
		    	    	tmpatk=4;
		    	    }else{
		    	    // Levels other than 0..2 leave tmpatk at 0, and setState(0) is then used as
		    	    // the reaction state.
		    	    switch(getLevel()){
				case 0 : tmpatk=4;	break;
				case 1 : tmpatk=32;	break;
				case 2 : tmpatk=21;	break;
		    	    	}
		    	    }


			switch(tmptyp){
				case 0:
					// Type 0 only throws the enemy when it is out of hp; otherwise it holds in
					// state 3 for waitTimer ticks, 1 for a boss and 10 otherwise.
					if(lz.hp<=0){
						lz.setState(tmpatk);	//tmpatkアニメだけ流す
						lz.setAnimSet(1);
						lz.startAction(2,lz.calcDelay(lz.getRange(),5),0);
					}else{
						lz.setState(3);
						if(lz.boss){
							lz.waitTimer = 1;
						}else{
							lz.waitTimer = 10;
						}
					}
					lz.ready = false;
					// An enemy already airborne (posY below 0) is always launched, overriding the
					// choice above.
					if(lz.posY<0){
						lz.setState(tmpatk);
						lz.setAnimSet(2);
						lz.startAction(10,lz.calcDelay(lz.getRange(),5),0);
						lz.ready = false;
					}
				break;
				case 1:
						lz.setState(tmpatk);
						lz.setAnimSet(2);
						lz.startAction(3,lz.calcDelay(lz.getRange(),10), 0);

						lz.ready = false;
				break;


				case 2:
					lz.setState(tmpatk);
					lz.setAnimSet(2);
					lz.startAction(1,lz.calcDelay(lz.getRange(),40), 0);
					lz.ready = false;
				break;

				case 3:
					lz.setState(tmpatk);
					tmpflc=0;
					if(GraphicsUtil.randomInt(100)<50){
    	    				tmpflc=1;
    	    			}
					tmpfly=-25;
					if(lz.posY<0){
						lz.setAnimSet(1);

						lz.startAction(1,lz.calcDelay(lz.getRange(),20), 0);
					}else{
						lz.setAnimSet(2);
						lz.startAction(10,lz.calcDelay(lz.getRange(),5), 0);
					}
					lz.ready = false;
				break;

				case 4:

					int rnd;
		    	    		if((rnd=GraphicsUtil.randomInt(100))<50){
						if(lz.canShoot()){
							tmpfly = -20;
							lz.setState(tmpatk);
							lz.startAction(50,0,0);

							lz.ready = false;
						}else{
							// Turning actionData[5] into 1 makes updateWalk handle the landing as
							// the plain case-1 landing instead.
							lz.actionData[5]=1;
						}
		    	    		}else{
						lz.setState(tmpatk);
						lz.setAnimSet(5);
						lz.startAction(10,lz.calcDelay(lz.getRange(),40), 0);
						lz.actionData[5]=1;
						lz.ready = false;
					}
		lz.ready = false;
				break;

				case 5:
					{lz.setState(tmpatk);
						lz.startAction(15,30, 0);
					lz.ready = false;}
				break;
				case 6:
				{
					lz.setState(tmpatk);	//tmpatkアニメだけ流す
					// Type 6 faces away from the source, the reverse of the facing set above.
					if(lz.posX<tmpx){
						lz.setFacing(1, false);
					}else{
						lz.setFacing(0, false);
					}
					int tmpz = -2;
					if(lz.posY<0){
						tmpz= 0;
					}
					lz.startAction(50,tmpz, 0);
					lz.ready = false;

				}
				break;
			}
  			if(Player.mode==0) {
  				lz.effectSprite.play(3,lz.posX,lz.posY,lz.baseY,tmpflc,tmpfly);
  			}else if(Player.mode==1) {
  				lz.effectSprite.play(2,lz.posX,lz.posY,lz.baseY,tmpflc,tmpfly);
  			}else {
  				lz.effectSprite.play(1,lz.posX,lz.posY,lz.baseY,tmpflc,tmpfly);
  			}lz.bodySprite.play(0,lz.posX,lz.posY,lz.baseY,tmpflc,tmpfly);

  			setVisible(false);
		 }
		if(hitTimer>0){
	    	    	    hitTimer--;
				if(hitTimer<=0){
					hitTimer = 0;
		    	    	    }
		}
	      switch(state){
			case 1 :
				moveStep();
			break;

			case 3 :
				lz.waitTimer--;
				if( lz.waitTimer <= 0) {
					lz.waitTimer=0;
					lz.ready = true;
				}
			break;

			case 4 :
				updateWalk();
			break;

 			case 5	:
				// State 5 sinks posY back to the ground at 0; an hp of 0 or less blinks via
				// setMoving for deathTimer ticks, 10 from setup, and then enters state 2.
				lz.posY ++;
				if (lz.posY >= 0) {

					if(lz.hp<=0){
	    	    				lz.deathTimer--;
	    	    				// 点滅
 	    	    				lz.setMoving(true);
	    	    				if(lz.deathTimer%2==0){
		    	    				lz.setMoving(false);
						}

	    	    				if( lz.deathTimer <= 0){
	    	    					lz.deathTimer=0;
	    	    					setState(2);
	    	    				}

	    	    			}else{
						if(lz.boss){
	    	    					lz.setFacing(lz.facing,true);
							lz.setAction(attackTable[lz.kind][attackTable[lz.kind].length-1]);
						}
	    	    				lz.hitTimer = lz.popupDelay;
	    	    				lz.ready = true;
	    	    			}

					lz.posY = 0;
				}
	    	    		break;

			case 8 :
				// Shots are only fired on the last animation frame.
				if(lz.frame>=lz.frames.length-1){
					switch(bulletType[lz.kind]){
					case 1:
					{
						int wavnum;
						if((wavnum=Stage.findFreeSlot(Stage.bullets))>=0) {
							Stage.bullets[wavnum].fire(wavnum,1,0,lz.posX,lz.posY,lz.baseY,5,0,0,lz.facing,1);
						}
						System.out.println("wave bullet="+lz.waveId);
						break;
					}
					case 2:
					{
						int tempid  =Stage.findFreeSlot(Stage.bullets);
						int tempid1 =0;
						System.out.println("tempid = " + tempid + "tempid1 = "
								+ tempid1);
						// This case always uses bullet slots 1 and 2 directly, whatever
						// findFreeSlot returned, and overwrites any bullets already there.
						Stage.bullets[1].fire(1, 2, 0, lz.posX,
								lz.posY, lz.baseY, 13, 0, 0, lz.facing, 1);
						Stage.bullets[2].fire(2, 2, 1, lz.posX + 40
								, lz.posY, lz.baseY,
								13, 0, 0, lz.facing, 1);
						System.out.println("arrow bullet");
						break;
					}
					case 3:
					{
						int wavnum;
						if((wavnum=Stage.findFreeSlot(Stage.bullets))>=0) {
							Stage.bullets[wavnum].fire(wavnum,3,0,lz.posX,lz.posY,lz.baseY,4,2,0,lz.facing,1);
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

			case 10 :
			moveStep();
			// Charges run until the travelled |speedX| uses up energy, then pick a random attack
			// from attackTable.
			lz.energy -= Math.abs(lz.speedX);
			if( lz.energy <= 0) {
				lz.energy=0;
				lz.ready = true;
				lz.setState(attackTable[lz.kind][GraphicsUtil.randomInt(attackTable[lz.kind].length)]);
			}
	    	    	break;

			case 11 :
				lz.setState(10);
			break;

			case 12 :
			moveStep();
			lz.startAction(lz.speedX,lz.speedY+lz.getRange(),lz.depthSpeed);
			if (lz.posY >= 0 ) {
				lz.posY = 0;
	    	    	    	lz.speedY=0;
				setState(0);
				lz.ready = true;
			}
			break;

			case 13 :
				// Kind 8 cuts its step sequence short after 10 steps by jumping the counter to the
				// end.
				if(lz.kind==8 && lz.stepCount==10){
					lz.stepCount = lz.frames.length;
				}
				if(lz.stepCount<lz.frames.length){
					lz.startAction(5,0,0);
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
							lz.startAction(0,0,4);
							if (lz.posY >= 0 ){
								lz.posY = 0;
							}
							// In entry phase 0 the enemy walks in depth until baseY 200 and is
							// then clamped there; other phases fall under gravity and land in
							// state 26.
							if(lz.baseY>=200){
								lz.baseY=200;
				    	    			lz.depthSpeed=0;
				    	    			setState(1);
								lz.ready = true;
					    	    		}

							break;
						default :

							lz.startAction(lz.speedX,lz.speedY+lz.getRange(),lz.depthSpeed);
							if (lz.posY >= 0){
								lz.posY = 0;
								lz.speedY= 0;
				    	    	    	setState(26);
				    	    	    	lz.ready = true;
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
		bodySprite.update(posX,posY,baseY);
		bodySprite.update();
		effectSprite.update();
  		}

		public final void paint(Graphics g)
		{

			g.setClip(0,0,240,320);
			if(getLight()!=null){
				g.setColor(0xFFF000);
			}

			clearFlags();
			g.setColor(0xFFF000);

			if(canShoot() && isVisible()) {
				drawDim(g,20);
				renderPopup(g);
			}
			bodySprite.render(g);
			effectSprite.render(g);
			updateState();
			// AI decisions are only made once the enemy is unstunned, alive and ready; a pending
			// state takes priority over idle.
			if(stunTimer>0 || !isAlive() || !ready){return;}
			if(pendingState!=0){
				setState(pendingState);
				setAction(0);
			}else{
				setState(0);
			}

			// State 5, the landing, never runs the AI.
			boolean tmprefresh= (state==5?false:true);
			if(tmprefresh && !hidden && !Stage.paused){
				int tmp=aiType[ kind ];

				Enemy lz = this;
				int pdx = Stage.player.posX;
				int pz = Stage.player.baseY;
				int tempx = lz.posX;
				int real = 0;
				if(lz.boss){real = 30;}

				switch(tmp){
				case 0:
					if(lz.isOnScreen(-20)){
						int Prnd2= GraphicsUtil.randomInt(100);
						// Distances are tested in order: far x first, then depth, then near x, and
						// the attack roll only happens when aligned. A boss's real of 30 lowers
						// thresholds such as 80 to 50 and 95 to 65, so it acts more often.
						if((Math.abs(tempx-pdx))>100){
							if (Prnd2>=10) {
			    	    			lz.setAction(1);
			    	    			if( tempx<pdx ){
			    	    	    			lz.setFacing(1, true);
			    	    			}else{
								lz.setFacing(0, true);
			    	    			}
			    	    			lz.startAction(3,0,0);
				    	    		}
	    	    		    	}else if(Math.abs(lz.baseY-pz)>30){
							if (Prnd2>=10) {
		    						lz.setAction(1);
	    								if(lz.baseY<pz){
	    									lz.startAction(0,0,2);
	    								}else{
	    									lz.startAction(0,0,-2);
    								}
		    	    			}
	    	    		}else if(Math.abs(tempx-pdx)>40){
							if (Prnd2>=80-real) {
		    	    				lz.setAction(1);
								if( tempx<pdx ){
		    								lz.setFacing(1, true);
								}else{
		    								lz.setFacing(0, true);
								}
			    	    				lz.startAction(3,0,0);
	    					    		}
	    	    	    	}else if(Math.abs(lz.baseY-pz)>10){
                                	 if (Prnd2>=80-real){
	    								lz.setAction(1);
					    							if(lz.baseY<pz){
	    										lz.startAction(0,0,2);
						    					}else{
					    								lz.startAction(0,0,-2);
					    							}
	    								}
							}else {
				        		if(lz.posX<pdx){
								lz.setFacing(1, true);
							}else{
								lz.setFacing(0, true);
							}
							if(Prnd2>=95-real){
								lz.setState(attackTable[lz.kind][GraphicsUtil.randomInt(attackTable[lz.kind].length)]);
							}
					       }}else{
								lz.pursue(pdx);
						}
					break;
				case 1:
					int Prnd= GraphicsUtil.randomInt(100);
					if((Math.abs(tempx-pdx))>40){
		    	    		if (Prnd>=10) {
		    	    			lz.setAction(1);
		    	    			if( tempx<pdx ){
		    	    	    			lz.setFacing(1, true);
		    	    			}else{
							lz.setFacing(0, true);
		    	    			}
		    	    			lz.startAction(3,0,0);
		    	    		}else if(Math.abs(tempx-pdx)<200){
							lz.setState(8);
					}

	    	    	    }else if(Math.abs(lz.baseY-pz)>10){
			    	    			if (Prnd>=10){
							lz.setAction(1);
					    		if(lz.baseY<pz){
									lz.startAction(0,0,2);
				    			}else{
									lz.startAction(0,0,-2);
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
		    	    	    lz.setState(attackTable[lz.kind][GraphicsUtil.randomInt(attackTable[lz.kind].length)]);
					    	}
					}
					break;
				case 2:
					if(lz.isOnScreen(-20)){
						int pp= GraphicsUtil.randomInt(100);
						if((Math.abs(tempx-pdx))>100){
							System.out.println("coming");
			    	    	    if (pp>=10) {
			    	    			lz.setAction(1);
			    	    			if( tempx<pdx ){
			    	    	    			lz.setFacing(1, true);
			    	    			}else{
								lz.setFacing(0, true);
			    	    			}
			    	    			lz.startAction(4,0,0);
				    	    		}
			    	    	    }else if(Math.abs(lz.baseY-pz)>10){
							if (pp>=10){
	    								lz.setAction(1);
					    									if(lz.baseY<pz){
			    											lz.startAction(0,0,2);
                                    			}else{
			    												lz.startAction(0,0,-2);
			    										}
	    									}
						 }else if(Math.abs(tempx-pdx)< 30){
							System.out.println("run away");
				       		lz.setAction(1);
			        	    		if(lz.posX<pdx){
			    				lz.setFacing(0, true);
				    	    	}else{
				       			lz.setFacing(1, true);
				    	    	}
				    	    	lz.startAction(4,0,0);
		        		}else{
				   		if(lz.posX<pdx){
								lz.setFacing(1, true);
						}else{
							lz.setFacing(0, true);
						}
						if(pp>=98){
							System.out.println("arrow");
							lz.setState(attackTable[lz.kind][GraphicsUtil.randomInt(attackTable[lz.kind].length)]);
						}
					}
					}else{
					lz.pursue(pdx);
					}
					break;

				case 6:
					if(lz.isOnScreen(-20)){
					int wp= GraphicsUtil.randomInt(100);
					if((Math.abs(tempx-pdx))>100){
						if (wp>=10) {
					    	    			lz.setAction(1);
					    	    			if( tempx<pdx ){
							    	    			lz.setFacing(1, true);
					    	    			}else{
										lz.setFacing(0, true);
					    	    			}
					    	    			lz.startAction(3,0,0);
				    	    			}else if(Math.abs(tempx-pdx)<150){
									lz.setState(13);
							}
	    	    		    	}else if(Math.abs(lz.baseY-pz)>30){
						    			if (wp>=10) {
	    											lz.setAction(1);
	    											if(lz.baseY<pz){
												lz.startAction(0,0,2);
    			    												}else{
												lz.startAction(0,0,-2);
												}
	    										}
	    								}else if(Math.abs(tempx-pdx)>40){
						if (wp>=80-real) {
	    										lz.setAction(1);
								if( tempx<pdx ){
			    				lz.setFacing(1, true);
								}else{
			    				lz.setFacing(0, true);
								}
			    			lz.startAction(3,0,0);
	    	    									}
	    	    	    		}else if(Math.abs(lz.baseY-pz)>10){
                                	if (wp>=80-real) {
												lz.setAction(1);
					    											if(lz.baseY<pz){
	    															lz.startAction(0,0,2);
					    								}else{
					    										lz.startAction(0,0,-2);
					    							}
	    										}
	    									}else {
				        			if(lz.posX<pdx){
										lz.setFacing(1, true);
					}else{
										lz.setFacing(0, true);
					}
							if(wp>=95-real){
								lz.setState(attackTable[lz.kind][GraphicsUtil.randomInt(attackTable[lz.kind].length)]);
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
				setState(1);
				if(posX<attackAx){
					setFacing(1,true);
				}else{
					setFacing(0,true);
				}
				startAction(3,0,0);
	    		}

	    	private boolean isOnScreen(int sense)
			{
	    	    	// The sense parameter is not used; the fixed 20 margin widens the left and top
	    	    	// bounds and narrows the right and bottom ones.
	    	    	return (posX 	+ (width>>1)>= leftBound - -20
						 &&	posX 	- (width>>1)<= rightBound-20
						 &&	posY	+ baseY+height>= topBound - -20
						 &&	posY	+ baseY-height<= bottomBound-20
		);

	    	    }


	    	    private void updateWalk()
		{
		int targetZ = actionData[2];
		moveStep();
		if(posY<0){
			// While airborne, getRange() is added to speedY each tick as gravity.
			speedY += getRange();
		}
		startAction(speedX, speedY, depthSpeed);

		// 倒されたボスは画面端で跳ね返る
		if(boss && getHp()<=0){
				if(posX > Stage.viewX+Stage.viewWidth){
						setFacing(0, false);
						startAction(7, speedY, depthSpeed);
						posX =  Stage.viewX+Stage.viewWidth ;
					}else if(posX < Stage.viewX){
						setFacing(1, false);
						startAction(7, speedY, depthSpeed);
						posX = Stage.viewX ;
					}
			}

	    	switch(actionData[5]){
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
				int dx=GraphicsUtil.randomInt(2);
				// dx is 0 or 1, and its sign is flipped when the enemy is nearer than targetZ, to
				// give depth drift on a wall bounce.
				if(baseY<targetZ){
					dx=-dx;
				}
				// After one wall bounce actionData[5] becomes 1, so each throw bounces only once.
				if(posX>rightBound) {
					setAnimSet(1);
			    	setFacing(0, false);
					startAction(-2, calcDelay(getRange(),5),dx);
	    	    				posX = rightBound;
	    	    				actionData[5] = 1;
				}else if(posX<leftBound) {
					setAnimSet(1);
			    			setFacing(1, false);
					startAction(2,calcDelay(getRange(),5),dx);
				posX = leftBound;
				actionData[5] = 1;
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
					Stage.playSound(2,6);
					setState(5);
					return;
	    	    		}break;
		// Unlike the other cases, type 6 lands without returning, though the break right after has
		// the same effect.
		case 6: if(posY >= 0 ) {
						posY = 0;
						setState(5);
						}
	    		break;
		default:
			break;
	    	}

	    	    }

private void fireBullets()
	{
	    	if(frame>=frames.length-1){
	    	    	    moveStep();
			energy -= Math.abs(speedX);
			if( energy <= 0) {
				energy=0;
				ready = true;
			}
	    	    }

			if(frame>=frames.length-1){
				int wavnum;
				switch(bulletType[kind]){
				case 1:
				wavnum = Stage.findFreeSlot(Stage.bullets);
				if(wavnum>=0) {
					Stage.bullets[wavnum].fire(wavnum,1,0,posX,posY,baseY,5,0,0,facing,1);
				}
				System.out.println("wave bullet="+waveId);
				return;

				case 2:	//細矢
				int tempid  =Stage.findFreeSlot(Stage.bullets);
				int tempid1 =0;
				System.out.println("tempid = " + tempid + "tempid1 = "
						+ tempid1);
				Stage.bullets[1].fire(1, 2, 0, posX,
						posY, baseY, 13, 0, 0, facing,
						1);
				Stage.bullets[2].fire(2, 2, 1, posX + 40
						, posY, baseY,
						13, 0, 0, facing, 1);
				System.out.println("arrow bullet");
				return;



				case 3:
				wavnum= Stage.findFreeSlot(Stage.bullets);
				if(wavnum>=0) {
					Stage.bullets[wavnum].fire(wavnum,3,0,posX,posY,baseY,4,2,0,facing,1);
		    }
				System.out.println("fire bullet");
				break;

				default:
				break;
				}
	    	}

	    	}
	    	private void fireSpread()
	    	{
	    		if(frame>=frames.length-1){
	    		int pattern = GraphicsUtil.randomInt(BulletPatterns.spread.length);
				// Each spread pattern is a flat list of dx, dy, dz triples; extra entries past a
				// multiple of 3 are ignored. Bullets stop once no slot is free.
				for(int i=0;i<BulletPatterns.spread[pattern].length/3;i++){
					int dx=BulletPatterns.spread[pattern][i*3];
					int dy=BulletPatterns.spread[pattern][i*3+1];
					int dz=BulletPatterns.spread[pattern][i*3+2];
					int newnum;
					if((newnum = Stage.findFreeSlot(Stage.bullets))>=0) {
	    	    	    System.out.println("ENEMYBULLET4   id:"+newnum);
						Stage.bullets[newnum].fire(newnum,4,0,
	    	    							posX+dx,posY+dy,baseY+dz,
	    	    							0,2,0,facing,
						1);
	    	    		}

	    	}}}

	public final boolean isBoss() {
		return boss;
	}
	public final boolean isVulnerable() {
		// Enemies cannot be hit during the popup delay, while landing in state 5, or while a boss
		// is in state 9.
		return (hitTimer<=0 && state!=5 && !(boss && state==9));
	}

    public static void loadData(int map)
    			throws IOException
	{
		DataInputStream dis;

    			dis = new DataInputStream(
		Runtime.getRuntime().getClass().getResourceAsStream("/res/data/enemyInfoSkip")
			);
    			// File layout: an int skipCount, an int table length, then that many int offsets.
    			// All are read before loadEnemyInfo, which indexes infoOffsets.
    			skipCount = dis.readInt();
    			infoOffsets  = new int[dis.readInt()];
    			for(int i=0; i<infoOffsets.length; i++) {
			infoOffsets[i] = dis.readInt();
	    		}
    			dis.close();

    			// The offsets must be loaded first because loadEnemyInfo reads infoOffsets[map].
    			loadEnemyInfo(map);
    }

    private static void loadEnemyInfo(int map)
    			throws IOException
	{
		DataInputStream dis;

    			dis = new DataInputStream(
		Runtime.getRuntime().getClass().getResourceAsStream("/res/data/enemyInfo")
			);
    			// Each table entry is a byte offset into enemyInfo, so the selected map's block
    			// starts right after this skip; a map index outside infoOffsets throws
    			// ArrayIndexOutOfBoundsException.
    			dis.skip(infoOffsets[map]);
    			// The block begins with a count, then that many big-endian shorts, so a map with
    			// count 0 gives an empty enemyInfo.
    			Enemy.enemyInfo = new short[dis.readInt()];
    			for(int i=0; i<Enemy.enemyInfo.length; i++) {
		Enemy.enemyInfo[i] = dis.readShort();
	    		}
    			dis.close();
    		}
}
