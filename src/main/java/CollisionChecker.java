/**
 * Runs one pass of overlap tests between the hero and the monsters, shots, traps, NPCs, pickups,
 * gates, builds and particles held by the passed GameCanvas, and applies each outcome through
 * setters on those objects. Boxes are int arrays of x, y, width and height, plus a fifth element
 * whose difference between two objects must fall within a small tolerance before a hit counts. The
 * canvas is kept in a static field, so updateHitFlags works on the same canvas as the pass that
 * calls it. A RuntimeException thrown anywhere ends the pass early, and its stack trace is
 * printed.
 */
public class CollisionChecker {
	
	/**
	 * Replaced on every checkCollisions call and read by updateHitFlags, so it is null until the
	 * first pass.
	 */
	private static GameCanvas game;
	
	/**
	 * Reset to zero only in passes where the hero returns a hit box, so it keeps its old value
	 * when the hero box is null.
	 */
	static int hitCount = 0;
	/**
	 * Largest difference in element 4 allowed for a hero attack; the other checks use a literal
	 * 10, and traps use 5.
	 */
	static int hitTolerance = 10;
	/**
	 * The checks run in a fixed order: hero attacks, monster attacks, hero shots, enemy shots,
	 * gates, traps, NPCs, pickups, gates again, builds and particles. Every loop walks its array
	 * from 0 to length, so a null element throws, and the catch below then skips every later step
	 * in this pass.
	 */
	static void checkCollisions(GameCanvas canvas) {
		
		// Stored first so that the updateHitFlags calls further down read this canvas.
		game = canvas;
		
           try {     		
   		
    				int[] box;
				//Check enemy collisions with hero
				if((box = game.player.getHitBox()) != null) {

					
					hitCount = 0;

					for(int i = 0; i < game.monsters.length; i++)
					{
						// Every monster's invincible flag is cleared here, but only when the hero
						// has a hit box, so the flag stays set only for monsters struck again in
						// this pass, here or by a shot below.
						game.monsters[i].setInvincible( false );
						if(game.monsters[i].isAlive() && game.monsters[i].isVulnerable())
						{
							int[] box2 = game.monsters[i].getBounds();
							if(intersects(box, box2)) {
								// Example: hero box[4] = 100 and monster box2[4] = 108 gives a
								// difference of 8 ≤ 10, which counts as a hit; 112 gives 12, which
								// misses.
								if(Math.abs(box[4] - box2[4]) <= hitTolerance)
								{
									// The hero is locked on any hit, and nothing in this method
									// unlocks it.
									game.player.setLocked(true);
									
									// The hero's frame info is handed to the monster as data about
									// the hit it took.
									game.monsters[i].setExtraData(game.player.getFrameInfo());
			                                                game.monsters[i].setInvincible( true );
									hitCount++;
								}
							}
						}
					}
				}
				
				//Check hero collisions with enemy
				for(int i = 0; i < game.monsters.length; i++) {

					// Clearing the lock for each monster first means a monster stays locked only
					// while it lands a hit in the current pass.
					game.monsters[i].setLocked(false);

					int[] box2;
					
					// An actor's hit only counts once isFinished holds, the hero can act
					// and the actor returns a hit box.
					if(game.monsters[i].isAlive() && game.monsters[i].isFinished() && game.player.canAct() && (box2 = game.monsters[i].getHitBox()) != null) {
						int[] box3 = game.player.getBounds();
						if(intersects(box2, box3)) 
							if(Math.abs(box2[4] - box3[4]) <= 10)
							{
								// A hit locks the monster, passes its frame info to the hero and
								// makes the hero invincible.
								game.monsters[i].setLocked(true);
								game.player.setExtraData(game.monsters[i].getFrameInfo());
								
								game.player.setInvincible( true );
							}
					}
				}

				// Only shots with activeState 0 are tested against monsters. The inner loop does
				// not stop at the first hit, so one shot can strike several overlapping monsters
				// in the same pass.
				for(int i = 0; i < game.shots.length; i++)
				{
	                            if((box = game.shots[i].getHitBox() )!= null)
		                {
					if(game.shots[i].activeState == 0)
					{
		                            for (int j = 0; j < game.monsters.length; j++)
		                            {
		                                if (game.monsters[j].isAlive() && game.monsters[j].isVulnerable())
		                                {
		                    				
		                                    int[] box2 = game.monsters[j].getBounds();
		                                    if (intersects(box, box2)) if (Math.abs(box[4] - box2[4]) <= 10)
		                                    {
		                                        // setHit feeds SpawnData.update, where types 2 and 3
		                                        // use the hit flag to end the shot.
		                                        game.shots[i].setHit(true);
		                                        // getState yields eight values: position, baseY,
		                                        // direction and four entries of the shot type's
		                                        // stateData.
		                                        game.monsters[j].setExtraData(game.shots[i].getState());
		                                        game.monsters[j].setInvincible( true );
		                                    } 

		                                }
		                            }
		                        } 
				}

		}
	
                        // Shots with activeState 1 are tested against the hero, and only while the
                        // hero can act; SpawnData.launch sets activeState to 1 on every launch.
                        for (int i = 0; i < game.shots.length; i++)
                            if (game.shots[i].isActive() && game.player.canAct() && game.shots[i].activeState == 1)
                            {
                                
                                // getHitBox returns null for a disabled type or an inactive shot,
                                // which skips the shot.
                                if ( ( box = game.shots[i].getHitBox()) != null ) 
                                {
                                    int[] box2 = game.player.getBounds();
                                    if (intersects(box, box2)) if (Math.abs(box[4] - box2[4]) <= 10 )
                                        {
                                            System.out.println("cccccccccccccccccccccc");
                                                
                                            game.shots[i].setHit(true);
                                            game.player.setExtraData(game.shots[i].getState());
                          
                                            game.player.setInvincible( true );
                                            
                                        }
                                }
                            }

				
		// Gate flags are refreshed against the hero's current bounds before traps and pickups are
		// handled.
		updateHitFlags();
				
              	// Traps in state -1 are skipped, as are traps whose current frame equals the
              	// Trap.indexTable entry for their type.
              	for(int i = 0; i< game.traps.length ; i++)
                {
               		
                                    if( (game.traps[i].state != -1) && (game.traps[i].currentFrame() != Trap.indexTable[game.traps[i].type])
                                     )
                                    {
                                        int[] box4 =  game.traps[i].getBounds();
                                        int[] box5 = game.player.getBounds();
                                        // The hero hit box can be null, and in that case
                                        // intersects below returns false.
                                        int[] box6 = game.player.getHitBox();
                                        if( intersects(box4, box5) ) {
                                	  			Math.abs(box4[4] - box5[4]);
                                			}
                                        
                                        // The trap test uses the hero's hit box rather than its
                                        // bounds, with a tighter tolerance of 5.
                                        if( intersects(box6, box4) )
                                            if( Math.abs( box6[4] - box4[4]) <= 5 )
                                            {
                                            	// For types 0 and 1, state 1 sets the trap to -1
                                            	// with animation -1. State 0 sends it off at 10 or
                                            	// -10 depending on the hero's flip, with accel -4
                                            	// and animation 1.
                                            	if( ( game.traps[i].type == 0) || (game.traps[i].type == 1) )
                                            	{
                                            		if(game.traps[i].state == 1)
                                            		{
                                            			game.traps[i].state = -1; 
                                            			game.traps[i].setAnim(-1);
                                            		}
                                            		else if( game.traps[i].state == 0)
                                            		{
                                            			if(game.player.flip == 1) // 面向右
                                            				game.traps[i].velocityX = 10;
                                            			else
                                            				game.traps[i].velocityX = -10;
                                            				
                                            			game.traps[i].accel = -4;
                                                	    game.traps[i].setAnim(1);
                                            		}
                                            	}
                                            	
                                            	// For type 2, states 0, 1 and 2 start animations 1,
                                            	// 2 and 3; any other state is left alone.
                                            	if( game.traps[i].type == 2)
                                            	{
                                            		if(game.traps[i].state == 0)
                                            		{
                                            			game.traps[i].setAnim(1);
                                            		}
                                            		else if(game.traps[i].state == 1)
                                            		{
                                            			game.traps[i].setAnim(2);
                                            		}
                                            		else if(game.traps[i].state == 2)
                                            		{
                                            			game.traps[i].setAnim(3);
                                            		}
                                            	}
                                            	
                                            }
                                    }
                }
                
               for(int i = 0; i < game.traps.length; ++i)
               {
               	 	if(game.traps[i].state != -1)
               		{
                   		for(int j = 0; j < game.monsters.length; ++j)
                   		{
                   			if(game.traps[i].currentFrame() != Trap.indexTable[game.traps[i].type])
                   			{
                   				int[] box4 = game.traps[i].getBounds();
               					int[] box5 = game.monsters[j].getBounds();
               					
               					if(intersects(box4, box5))
               					{
               						Math.abs(box4[4] - box5[4]);
                   				}
                   			}
                          	 
                   		}	
               		}	
               }
               
        
               // Every NPC's blocking flag is rewritten each pass. It is true only when the NPC is
               // active, within 20 of the hero's posX and baseY, and the hero's posY is at least
               // 0.
               for(int i = 0; i < game.npcs.length; i++)
               {
            	   
                   if(game.npcs[i].isActive() && game.npcs[i].isNear( game.player.posX , game.player.baseY, 20) && (game.player.posY >= 0)) {
                       game.npcs[i].setBlocking(true);
                   }
                   else 
                       game.npcs[i].setBlocking(false);
                   
               }

			    for(int i = 0; i < game.pickups.length; i++) {
			        int[] box7 = game.pickups[i].getBounds(), box8;
			        
			        // State -2 marks a collected pickup, so each one pays out once. getBounds is
			        // read before the active check, and a null box fails intersects.
			        if( game.pickups[i].isAlive() &&
			            game.pickups[i].state != -2) {
			            
			            if(intersects( box7 , (box8 = game.player.getBounds()) ))
			                if(Math.abs( box7[4] - box8[4]) <= 10 ) {
			                    
			                	// Types 0 to 4 set the score to the current score plus the
			                	// amount, and 5 to 16 add to HP. A higher type is only marked
			                	// collected.
			                	if(game.pickups[i].type <= 4) {
			                		
			                		// Effects.prices is indexed by pickup type, and the same table
			                		// supplies both score amounts and HP amounts.
			                		game.player.setScore(game.player.getScore() + Effects.prices[game.pickups[i].type]);
			                		
									//给hero加钱额
			                		 
			                	}
			                	else if(game.pickups[i].type <= 11) {
			                	
		                			game.player.setHp(game.player.getHp() + Effects.prices[game.pickups[i].type] );   
			                	}
			                	else if(game.pickups[i].type <= 16) {
			                		 game.player.setHp(game.player.getHp() + Effects.prices[game.pickups[i].type] ); 
			                	}
			                    
			                    game.pickups[i].finish(-2);
			                    
			                }
			        }
			
			    }

		        // Gate flags are recomputed with the hero's bounds as they stand after the pickup
		        // step.
		        updateHitFlags();
		        
				// Builds of type 6 or higher, and inactive builds, are skipped.
				for(int i = 0; i < game.builds.length; i++)
				{
                    

					if(game.builds[i].isActive()) {
						
						int[] box9;
						
						box9 = game.builds[i].getBounds();
                                                
                                                 game.player.getBounds();
		           		if(game.builds[i].type < 6)
			            {
                                                // When the build's bottom edge y + h is at least
                                                // baseY and posX lies strictly inside the build's x
                                                // range, baseY is set to that edge. Example: box9 =
                                                // {100, 50, 40, 30} has its edge at 80; a hero at
                                                // posX 120 with baseY 70 ends with baseY 80.
                                                if(  box9[1] + box9[3]>= game.player.baseY && 
                                                     box9[0] <  game.player.posX && 
                                                     game.player.posX < box9[0] + box9[2] )
                                                {
                                                    
                                                   	game.player.baseY = box9[1] + box9[3];           	
                                                }
				
	                    for(int j = 0; j < game.monsters.length; j++)
		                {
	                   
		                	// Each alive monster gets the same baseY rule as the hero against this
		                	// build.
		                	if(game.monsters[j].isAlive() ) {
		                     
		                		game.monsters[j].getBounds();
                                                if(  box9[1] + box9[3]>= game.monsters[j].baseY && 
                                                     box9[0] < game.monsters[j].posX && 
                                                     game.monsters[j].posX < box9[0] + box9[2] )
                                                {
                                                    
                                                    game.monsters[j].baseY = box9[1] + box9[3];           	
                                                }
		                    }
		                    
		                }  
	                    
			            }
		                
				 	}

                } 

                // A particle of type 5 is deactivated when its hit box overlaps the fire icon's
                // hit box; a null box on either side leaves it alone.
                for(int i = 0; i < game.particles.length; i++) {
                    if(game.particles[i].type == 5) {
	            if(intersects(game.fireIcon.getHitBox(), game.particles[i].getHitBox()))
	            {
	                game.particles[i].deactivate();
	            }
				}
                }
		        
           }
            catch ( RuntimeException p ) {
                
                // After printing, the method returns, and the steps that came after the failing
                // one do not run in this pass.
                p.printStackTrace();
            }
	}

	/**
	 * Sets each active gate's flag to whether it overlaps the hero's bounds.
	 */
	private static void updateHitFlags() {
		// Inactive gates are skipped and keep whatever flag they last had.
		for(int i = 0; i < game.gates.length; i++) {
			if(game.gates[i].isActive())
            {
                // Gates use plain overlap with no element-4 tolerance.
                int[] rect = game.gates[i].getRect();
                if( intersects(game.player.getBounds(), rect ) )
                {
                    game.gates[i].setFlag(true);
                }
                else
                {
                    game.gates[i].setFlag(false);
                }
            }
        }
	}
	
	/**
	 * Only elements 0 to 3 are read. The inequalities are strict, so boxes that merely share an
	 * edge do not intersect: {0,0,10,10} against {10,0,5,5} fails on 0 + 10 > 10. A null box on
	 * either side gives false.
	 */
	private static boolean intersects(int[] box1, int[] box2) {
		if(box1 != null && box2 != null)
		{
			if( box1[0] < (box2[0] + box2[2]) && 
				(box1[0] + box1[2]) > box2[0] && 
				box1[1] < (box2[1] + box2[3]) && 
				(box1[1] + box1[3]) > box2[1] ) {
				return true;
			}
				
		}
		return false;
		
		
	}
	
	
}
