/**
 * The player character.
 *
 * Handles eight-directional movement, sliding on slippery tiles, ledges,
 * actions and the scrolling walk-in sequence.
 * Input is polled via {@link Input} and mapped to movement or action
 * based on the player's current state.
 */
public final class Player extends Unit {

    /** Momentum velocity X, fixed point with 8 fractional bits. */
    public int velocityX = 0;
    /** Momentum velocity Y, fixed point with 8 fractional bits. */
    public int velocityY = 0;
    /** Friction taken off the momentum on slippery tiles. */
    private int frictionX = 0;
    private int frictionY = 0;
    /**
     * Static, so it is shared by every Player. It is recomputed from dt each frame and then
     * overwritten by the run, slide, climb and diagonal branches before use.
     */
    private static int speed;
    /**
     * Starts facing right (1) in state 0 with looping animation 1, after the key map and animation
     * group 3 are set up. resetInput undoes the key map.
     */
    Player() {
        Input.setKeyMap(3, 0);
        initAnimGroup(3, 0);
        playAnim(1, true, 0);
        facing = 1;
        state = 0;
    }

    /** Clears the key mapping set up by the constructor. */
    public final void resetInput() {
        Input.clearKeyMap(3, 0);
    }

    /**
     * Runs one frame of player logic in three stages. First it polls input and updates state,
     * facing, animation and the 8.8 velocity inside the labelled block. Then it converts the
     * velocity to whole-pixel steps, applying them under scrolling or collision rules. Finally it
     * clamps the position and, in states 4 and 9, hits overlapping units. Facing codes follow the
     * offsets below: 0 up, 1 right, 2 down, 3 left. Input.direction() codes follow the velocity
     * signs: 0 to 3 match facing, 4 is up-left, 5 up-right, 6 down-left and 7 down-right.
     */
    @Override
    public final void update(int dt) {
        int stepX, stepY;
        int horiz;
        int tile;
        boolean slide = false;
        Input.poll();

        // Base walk step in 8.8 fixed point, using integer division. For example, dt=48 gives
        // 2<<8=512, which is 2 pixels per frame. Any dt below 24 gives 0, so the player cannot
        // walk.
        speed = (dt/24)<<8;

        setAnimGroup(3);
        // The label lets the scrolling and climb-up branches jump past all remaining input and
        // state handling, straight to the hazard damping and stepping at the end.
        movement:
        if(World.inAttackMode) {
            // In attack mode no movement input is read. Only an ended state-12 animation switches
            // to animation 30 (facing up or left) or 32 (otherwise) and plays sound 102.
            if(state==12 && isAnimDone()) {
                if(facing==3 || facing==0)
                    playAnim(30, true, 0);
                else
                    playAnim(32, true, 0);
                World.playSound(102);
            }
        } else {
            // While fire is held, the button tied to the current facing is pressed each frame:
            // left 2, right 1, up 4, down 3. Control then continues into the normal handling
            // below, because the scrolling branch is an else.
            if(World.fireHeld) {
                if(facing==3)
                    Input.pressButton(2);
                else if(facing==1)
                    Input.pressButton(1);
                else if(facing==0)
                    Input.pressButton(4);
                else if(facing==2)
                    Input.pressButton(3);
            } else if(World.scrolling) {
                // During scrolling the camera follows the raw position rather than the look-ahead
                // point. Velocity is zeroed so only a walk-in velocity set here survives.
                World.centerOn(x,y);
                velocityX=velocityY=0;
                if(state==7) {
                    // Walk-in speed is 60% of a scroll step. For example, dt=48 with scrollDivisor
                    // 24 gives (2<<8)*60/100 = 307, about 1.2 pixels. Only one direction is taken
                    // per frame, in the order left, right, up, down, action.
                    int walkInSpeed = ((dt / (World.scrollDivisor)) << 8)*60/100;
                    if(Input.direction() == 3)
                        velocityX = -walkInSpeed;
                    else if(Input.direction() == 1)
                        velocityX = walkInSpeed;
                    else if(Input.direction() == 0) {
                        velocityY = -walkInSpeed;
                    } else if(Input.direction() == 2)
                        velocityY = walkInSpeed;
                    else if(Input.isActionPressed()) {
                        // Action starts the drop: state 8 moves y down in the scrolling block
                        // below. returnY records where state 10 later brings it back.
                        playAnim(23,true,0);
                        state = 8;
                        returnY=y;
                    }
                }
                // While scrolling, the walk-in sequence replaces normal movement.
                break movement;
            }
            int offsetX = 0,offsetY = 0;
            // Offset half a sprite toward the facing direction; used to
            // center the camera and to probe for a ledge.
            if(facing==0) offsetY = -(height>>1);
            else if(facing==2) offsetY = height>>1;
            else if(facing==3) offsetX = -(width>>1);
            else if(facing==1) offsetX = width>>1;
            // The look-ahead point sits half a sprite ahead. For example, facing right with width
            // 24 gives centerX = x+12.
            int centerX = x + offsetX;
            int centerY = y + offsetY;
            World.centerOn(centerX,centerY);

            // A solid look-ahead point forces state 3 whatever the previous state. State 3 then
            // persists after the point clears, until the branch below leaves it.
            boolean fall = World.isSolid(centerX,centerY);
            if(fall) state = 3;
            if(state == 3) {
                // Leaving the ledge: the idle animation for the facing is played. With fire held
                // the player resumes running at once, downward if facing down and upward
                // otherwise; otherwise the player goes idle.
                if(fall==false) {
                    if(facing==3)
                        playAnim(3,true);
                    else if(facing==0)
                        playAnim(0,true);
                    else if(facing==2)
                        playAnim(2,true);
                    else if(facing==1)
                        playAnim(1,true);
                    if(World.fireHeld) {
                        state = 1;
                        // Run step, for example dt=48 with runDivisor 12 giving 4<<8=1024. A
                        // runDivisor of 0 would throw ArithmeticException.
                        speed = (dt/World.runDivisor)<<8;
                        if(facing==2) {
                            playAnim(6,true);
                            velocityY = speed;
                        } else {
                            velocityY = -speed;
                            playAnim(4,true);
                            Input.pressButton(1);
                            Input.pressButton(2);
                        }
                    } else {
                        state = 0;
                    }
                } else {
                    // Still over a ledge: keep sliding down it.
                    speed = (dt/12)<<8;
                    // Climbing up with fire held uses half the walk step, truncated in whole
                    // pixels first. For example, dt=48 gives (2>>1)<<8=256, while dt=24 gives 0,
                    // so there is no climb at all.
                    if(World.fireHeld&&facing==0) {
                        facing=0;
                        if (anim != 4) playAnim(4, true);
                        speed = ((dt/24)>>1)<<8;
                        velocityX=0;
                        velocityY=-speed;
                    } else if(Input.direction() == 0) {
                        // Pressing up climbs at half speed and enters state 1. The break skips the
                        // sideways code and everything else, so the step is applied only by the
                        // state-1 collision move near the end.
                        if(state != 1) {
                            facing=0;
                            if (anim != 4) playAnim(4, true);
                            state = 1;
                        }
                        speed = ((dt/24)>>1)<<8;
                        velocityX=0;
                        velocityY=-speed;
                        break movement;
                    } else {
                        // Any other input slides down facing down with animation 10. If the point
                        // speed>>8 pixels further down is free, the slower walk step (dt/24)<<8 is
                        // used. If it is solid, the ledge step (dt/12)<<8 is used; for example,
                        // dt=48 gives 512 versus 1024.
                        facing=2;
                        if (anim != 10) playAnim(10, true);
                        velocityX=0;
                        if(!World.isSolid(centerX,centerY + (speed>>8)))
                            velocityY=((dt/24)<<8);
                        else
                            velocityY=speed;

                    }
                    // Sideways drift is half the current speed in whole pixels. For example, speed
                    // 1024 gives 2. After the fire-climb branch set speed to 256, it gives 0, so
                    // there is no drift.
                    horiz= speed>>9;
                    if(Input.direction() == 3) {
                        x-=horiz;
                        // x is shifted so canMove tests the box at the new spot. If it can move,
                        // World.nudge may run and x keeps the shift. Otherwise x is put back.
                        if(Input.canMove(3,-(width>>1)+x,-(height>>1)+y,width,height)) {
                            x+=horiz;
                            if(Input.isBlocked(this)) World.nudge(-horiz,0);
                            x-=horiz;
                        } else { x+=horiz; }

                    } else if(Input.direction() == 1) {
                        x+=horiz;
                        if(Input.canMove(1,-(width>>1)+x,-(height>>1)+y,width,height)) {
                            x-=horiz;
                            if(Input.isBlocked(this)) World.nudge(horiz,0);
                            x+=horiz;
                        } else { x-=horiz; }
                    }
                }
            }
            tile = World.terrainAt(x,y);
            // Reset every frame so that input stays blocked only while the tile and facing below
            // still match.
            Input.blockInput = false;
            // Tile 2 facing right or tile 3 facing left: with action pressed, a one-shot animation
            // (8 or 9) starts state 2, the horizontal hop handled below. Without action, input is
            // blocked and looping animation 10 plays on World.player.
            if(tile>0) {
                if(Input.isActionPressed()) {
                    if(tile==2&&facing==1) {
                        playAnim(8,false);
                        facing=1;
                        state = 2;
                    } else if(tile==3&&facing==3) {
                        playAnim(9,false);
                        facing=3;
                        state = 2;
                    }
                } else if(tile==2&&facing==1||tile==3&&facing==3) {
                    Input.blockInput=true;
                    if(World.player.anim!=10) World.player.playAnim(10,true,0);
                }
            }
            // The assignment keeps the result in slide for the release and state-1 code. Tiles are
            // 12 pixels, so x/12 is a tile column. Friction 128 is half a pixel per frame in 8.8.
            if(slide = World.isSlippery(x/12,y/12)) {
                frictionX = 128;
                frictionY = 128;
            } else {
                frictionX = 0;
                frictionY = 0;
            }

            // Hazard tiles trigger World.onHazard only outside attackHit and states 2 and 12. The
            // velocity damping for the same tiles comes after the movement block, so it also runs
            // after a break.
            if(attackHit==false&&state!=2&&state!=12) {
                boolean trap = World.isSpikes(x/12,y/12);
                boolean push = World.isHazard(x/12,y/12);
                if(trap||push) {
                    World.onHazard();
                }
            }

            // State 2 pushes the player horizontally toward the facing at the ledge speed until
            // the animation ends. It then stops, returns to state 0 and clears all five presses so
            // a still-held key does not restart movement on the same press.
            if(state == 2) {
                if(isAnimDone()) {
                    if(facing==1)
                        playAnim(1,true);
                    else if(facing==3)
                        playAnim(3,true);
                    velocityX = 0;
                    velocityY = 0;
                    state = 0;
                    Input.clearPress(Input.LEFT);
                    Input.clearPress(Input.RIGHT);
                    Input.clearPress(Input.UP);
                    Input.clearPress(Input.DOWN);
                    Input.clearPress(Input.ACTION);
                } else {
                    speed = (dt/12)<<8;
                    if(facing==1) velocityX = speed;
                    else velocityX = -speed;
                    velocityY = 0;
                }
            }
            // Runs when fire is up, no move key is pressed and the state is not one of the listed
            // ones. On slippery ground the velocity decays by 128 per frame and snaps to 0 under
            // 0x80. For example, 300 becomes 172, then 44, then 0, and only then is state set to
            // 0. Elsewhere the stop is immediate. The idle animation is replayed every frame while
            // this holds.
            if(!World.fireHeld&&state!=0&&state!=4&&state!=12&&state!=2&&state!=3&&state!=6&&state!=13&&Input.isMovePressed()==false) {
                if(slide) {
                    if(Math.abs(velocityX)< 0x80) velocityX = 0;
                    if(Math.abs(velocityY)< 0x80) velocityY = 0;
                    if(velocityX>0) velocityX-=frictionX;
                    else if(velocityX<0) velocityX+=frictionX;
                    if(velocityY>0) velocityY-=frictionY;
                    else if(velocityY<0) velocityY+=frictionY;
                    if(velocityX==0&&velocityY==0) {
                        state=0;
                    }
                } else {
                    state = 0;
                    velocityX = velocityY = 0;
                }
                if(facing==3)
                    playAnim(3,true);
                else if(facing==0)
                    playAnim(0,true);
                else if(facing==2)
                    playAnim(2,true);
                else if(facing==1)
                    playAnim(1,true);

            }
            if(state==0) {
                // A move press sets state 1, which the state-1 block below handles in this same
                // frame.
                if(Input.isMovePressed()) {
                    state = 1;
                } else if(Input.isActionPressed() ) {
                    if(facing==3)
                        playAnim(14,false);
                    else if(facing==0)
                        playAnim(11,false);
                    else if(facing==2)
                        playAnim(13,false);
                    else if(facing==1)
                        playAnim(12,false);
                    state = 4;
                    velocityX = velocityY = 0;
                    World.playMusic(218104622);
                }
            }

            if(state == 1) {
                // Fire held switches the step to run speed for every direction below.
                if(World.fireHeld) speed = (dt/World.runDivisor)<<8;
                if(Input.direction() == 3) {
                    facing=3;
                    if(slide) {
                        // On ice, velocity approaches -speed by frictionX per frame and is then
                        // set to exactly -speed. For example, speed 512 and friction 128 starting
                        // from 0 give -128, -256, -384, then -512. Moving the other way at +512,
                        // it decelerates 128 per frame instead of reversing at once.
                        if(speed+velocityX>frictionX) {
                            velocityX-=frictionX;
                        } else velocityX=-speed;
                        // The cross axis decays toward 0 and snaps to 0 once within one friction
                        // step. The same pattern repeats for the other three directions.
                        if(velocityY!=0) {
                            if(velocityY > 0) velocityY-=frictionY;
                            else if(velocityY < 0) velocityY+=frictionY;
                            if(Math.abs(velocityY)<=frictionY) velocityY = 0;
                        }
                    } else {
                        velocityX = -speed;
                        velocityY = 0;
                    }
                    // Restarting only when the animation changes keeps a looping walk animation
                    // from resetting every frame.
                    if(anim!=7)
                        playAnim(7,true);
                } else if(Input.direction() == 1) {
                    facing=1;
                    if(slide) {
                        if(speed-velocityX>frictionX)
                                velocityX+=frictionX;
                            else velocityX=speed;
                        if(velocityY!=0) {
                            if(velocityY > 0) velocityY-=frictionY;
                            else if(velocityY < 0) velocityY+=frictionY;
                            if(Math.abs(velocityY)<=frictionY) velocityY = 0;
                        }
                    } else {
                        velocityX = speed;
                        velocityY = 0;
                    }
                    if(anim!=5)
                        playAnim(5,true);
                } else if(Input.direction() == 0) {
                    facing=0;
                    if(slide) {
                        if(speed+velocityY > frictionY)
                            velocityY-=frictionY;
                        else velocityY=-speed;
                        if(velocityX!=0) {
                            if(velocityX > 0) velocityX-=frictionX;
                            else if(velocityX < 0) velocityX+=frictionX;
                            if(Math.abs(velocityX)<=frictionX) velocityX = 0;
                        }
                    } else {
                        velocityX = 0;
                        velocityY = -speed;
                    }
                    if(anim!=4)
                        playAnim(4,true);
                } else if(Input.direction() == 2) {
                    facing=2;
                    if(slide) {
                        if(speed-velocityY > frictionY) {
                            velocityY+=frictionY;
                        } else
                            velocityY=speed;
                        if(velocityX!=0) {
                            if(velocityX > 0) velocityX-=frictionX;
                            else if(velocityX < 0) velocityX+=frictionX;
                            if(Math.abs(velocityX)<=frictionX) velocityX = 0;
                        }
                    } else {
                        velocityX = 0;
                        velocityY = speed;
                    }
                    if(anim!=6)
                        playAnim(6,true);
                } else if(World.fireHeld==false&&Input.direction() == 4) {
                    // Diagonals scale the step by 100/141, about one over root two. For example,
                    // 512 becomes 363, so diagonal travel matches straight travel. Diagonals are
                    // ignored while fire is held, which then falls to the fire-held branch.
                    speed = (speed*100)/141;
                    if(slide) {
                        if(speed+velocityX > frictionX)//press+current is > friction
                            velocityX-=frictionX;
                        else velocityX=-speed;
                        if(speed+velocityY > frictionY)
                            velocityY-=frictionY;
                        else velocityY=-speed;
                    } else {
                        velocityX = -speed;
                        velocityY = -speed;
                    }
                    // Up-left picks left when the player was facing or animating down, up when
                    // facing or animating right, and otherwise keeps the facing. Only facings 3
                    // and 0 get a walk animation here.
                    if(facing==2||anim==6) facing=3;
                    else if(facing==1||anim==5) facing=0;
                    if(facing==3) { if(anim!=7) playAnim(7,true); }
                    else if(facing==0) { if(anim!=4) playAnim(4,true); }
                } else if(World.fireHeld==false&&Input.direction() == 5) {
                    speed = (speed*100)/141;
                    if(slide) {
                        if(speed-velocityX > frictionX)
                            velocityX+=frictionX;
                        else velocityX=speed;
                        if(speed+velocityY > frictionY)
                            velocityY-=frictionY;
                        else velocityY=-speed;
                    } else {
                        velocityX = speed;
                        velocityY = -speed;
                    }
                    // Mirror of up-left: up-right turns down to right and left to up.
                    if(facing==2||anim==6) facing=1;
                    else if(facing==3||anim==7) facing=0;
                    if(facing==1) { if(anim!=5) playAnim(5,true); }
                    else if(facing==0) { if(anim!=4) playAnim(4,true); }
                } else if(World.fireHeld==false&&Input.direction() == 6) {
                    speed = (speed*100)/141;
                    if(slide) {
                        if(speed+velocityX> frictionX)//press+current is > friction
                            velocityX-=frictionX;
                        else velocityX=-speed;
                        if(speed-velocityY> frictionY) {
                            velocityY+=frictionY;
                        } else {
                            velocityY=speed;
                        }
                    } else {
                        velocityX = -speed;
                        velocityY = speed;
                    }
                    // Down-left turns up to left and right to down.
                    if(facing==0||anim==4) facing=3;
                    else if(facing==1||anim==5) facing=2;
                    if(facing==3) { if(anim!=7) playAnim(7,true,0); }
                    else if(facing==2) { if(anim!=6) playAnim(6,true,0); }
                } else if(World.fireHeld==false&&Input.direction() == 7) {
                    speed = (speed*100)/141;
                    if(slide) {
                        if(speed-velocityX >frictionX)//press+current is > friction
                            velocityX+=frictionX;
                        else velocityX=speed;
                        if(speed-velocityY>frictionY)
                            velocityY+=frictionY;
                        else velocityY=speed;
                    } else {velocityX = speed;velocityY = speed;}
                    // Down-right turns up to right and left to down.
                    if(facing==0||anim==4) facing=1;
                    else if( facing==3||anim==7) facing=2;
                    if(facing==1) { if(anim!=5) playAnim(5,true,0); }
                    else if(facing==2) { if(anim!=6) playAnim(6,true,0); }
                } else if(World.fireHeld == false&&Input.isActionPressed()) {
                    if(facing==3)
                        playAnim(14,false,0);
                    else if(facing==0)
                        playAnim(11,false,0);
                    else if(facing==2)
                        playAnim(13,false,0);
                    else if(facing==1)
                        playAnim(12,false,0);
                    state = 4;
                    velocityX = velocityY = 0;
                    World.playMusic(218104622);
                } else if(World.fireHeld) {
                    if(facing==3) velocityX=-speed;
                    else if(facing==0) velocityY=-speed;
                    else if(facing==2) velocityY=speed;
                    else if(facing==1) velocityX=speed;
                }
            } else {
                // An ended state-4 or state-6 animation resumes a run in the facing direction if
                // fire is held, otherwise returns to idle.
                if((state == 6||state==4) && isAnimDone()) {
                    if(World.fireHeld) {
                        speed = (dt/World.runDivisor)<<8;
                        if(facing==3) { playAnim(7,true,0); velocityX=-speed; velocityY = 0; }
                        else if(facing==0) { playAnim(4,true,0); velocityX=0; velocityY = -speed; }
                        else if(facing==2) { playAnim(6,true,0); velocityX=0; velocityY = speed; }
                        else if(facing==1) { playAnim(5,true,0); velocityX=speed; velocityY = 0; }
                        state = 1;
                    } else {
                        state = 0;
                        if(facing==3) playAnim(3,true);
                        else if(facing==0) playAnim(0,true);
                        else if(facing==2) playAnim(2,true);
                        else if(facing==1) playAnim(1,true);
                    }
                }
                // State 13 calls World.triggerEnd and blocks input every frame until
                // Input.holdTime reaches 5. It then sets carried and hitTimer 16 and returns to
                // idle.
                if(state==13) {
                    World.triggerEnd();
                    Input.blockInput = true;
                    if(Input.holdTime>=5) {
                        carried=true;
                        hitTimer=16;
                        if(facing==3) playAnim(3,true,0);
                        else if(facing==0) playAnim(0,true,0);
                        else if(facing==2) playAnim(2,true,0);
                        else if(facing==1) playAnim(1,true,0);
                        state=0;
                        Input.blockInput = false;
                    }
                }
            }
        }


        boolean trap = false;
        boolean push = false;
        if(attackHit==false&&state!=2&&state!=12) {
            trap = World.isSpikes(x/12,y/12);
            push = World.isHazard(x/12,y/12);
            if(trap||push) {
                // On hazard tiles, velocity is cut to a quarter by arithmetic shift. For example,
                // 512 becomes 128 and -512 becomes -128.
                velocityX = velocityX>>2;
                velocityY = velocityY>>2;

            }
        }
        // Rounds 8.8 velocity to whole pixels, with halves going up. For example, 384 gives 2, 383
        // gives 1 and -384 gives -1. The fraction is not carried over, so anything under 128 never
        // moves.
        stepX = ((velocityX+128)>>8);
        stepY = ((velocityY+128)>>8);
        if(World.scrolling) {
            // xs is the automatic scroll advance added to x every frame. ys is the vertical speed
            // used by the drop (state 8) and the rise (state 10).
            int xs = dt/World.scrollDivisor;
            int ys = dt/12;
            x+=xs;
            x+=stepX;
            y+=stepY;
            // Steps are undone, not clamped, when they would bring x within 12 pixels of either
            // view edge or push y out of the band from cameraTop+20 to the view bottom. The scroll
            // advance xs is never undone.
            if(x <=  World.cameraLeft+12 || x >= World.cameraLeft+World.viewWidth-12) x-=stepX;
            if(y-20 <= World.cameraTop||y >= World.cameraTop+World.viewHeight) y-=stepY;
            // State 10 rises by ys per frame until reaching returnY, then snaps to it and returns
            // to the walk-in state 7.
            if(state==10) {
                if(y>returnY) y-=ys;
                else {
                    y = returnY;
                    state = 7;
                }
            } else if(state == 8) {
                y+=ys;
                int xt = x/12;
                int yt = y/12;
                boolean col=false;
                // depth is how far the walk-in has dropped below returnY. From 12 to 23 it stops
                // only on tile 2, from 24 to 35 on any tile of 1 or more, and at 36 or more it
                // always stops.
                int depth = (y - returnY);
                // Reaching 20 pixels above screenBottom ends the drop and undoes this frame's
                // descent, whatever the depth.
                if(y-World.cameraTop >= Input.screenBottom-20) {
                    col=true;
                    y-=ys;
                } else if(depth >= 12 && depth < 24) {
                    if(World.tileAt(xt,yt)==2) col=true;
                } else if(depth >= 24 && depth < 36) {
                    if(World.tileAt(xt,yt)>=1) col=true;
                } else if(depth >= 36) {
                    col=true;
                }
                // Landing plays one-shot animation 27 in state 9. When that ends, looping
                // animation 22 starts and state 10 carries the player back up.
                if(col==true) {
                    playAnim(27,false,0);
                    state=9;
                }

            } else if(state==9) {
                if(isAnimDone()) {
                    playAnim(22,true,0);
                    state=10;
                }
            } else if(state==11) {
                // State 11 ends when its animation finishes, returning to state 7 with looping
                // animation 22.
                if(isAnimDone()) {
                    playAnim(22,true,0);
                    state=7;
                }
            }
        }
        // Outside scrolling, only states 1, 2 and 3 move. Each axis is tried and undone
        // separately, so a blocked axis still lets the other slide. In state 2 the x step is not
        // undone, so the hop can pass through.
        if(state == 1||state==3||state==2) {
            if(stepX!=0) {
                x+=stepX;
                if(state!=2) if(!Input.isFree(this)) x-=stepX;
            }
            if(stepY!=0) {
                y+=stepY;
                if(!Input.isFree(this)) y-=stepY;
            }
        }
        // Bounds are clamped after every other move, so they win over scrolling and collision
        // steps.
        if(World.boundsOn) {
            if(x<World.minX) x=World.minX;
            else if(x>World.maxX) x=World.maxX;
            if(y<World.minY) y=World.minY;
            else if(y>World.maxY) y=World.maxY;
        }
        // The position is committed only here, after all step, undo and clamp adjustments, before
        // timers advance.
        setPosition(x,y);
        updateTimers(dt);
        // Attack (4) and walk-in landing (9) hit units of kind 4 not already in state 6. The scan
        // stops at the first null, so live units must be packed at the front of World.units.
        if(state==4||state==9)
            for(int i=0; i < World.units.length; i++) {
                if(World.units[i]==null) break;
                if(World.units[i].kind==4&&World.units[i].state!=6)
                    if(World.units[i].overlaps((x + hitboxX), (y + hitboxY),(hitboxW), (hitboxH))) {
                        Unit r = World.units[i];
                        if(r.lives>0) {
                            // The hit unit turns toward the player: left (3) when it is to the
                            // player's right, otherwise right. It then enters state 6 with its
                            // timer reset.
                            if(r.x > x) { r.facing=3; r.playAnim(27,true,2); }
                            else { r.facing=1; r.playAnim(27,true,0); }
                            r.stateTimer=0;
                            r.state = 6;
                            // An uncarried target is moved onto the hit unit's coordinates. bodyX
                            // and bodyY shift by the same delta, keeping their offset from the
                            // position. The target is marked carried and the unit's path is
                            // cleared.
                            if(r.target!=null&&r.target.carried==false) {
                                r.target.bodyX+=(r.x-r.target.x);
                                r.target.bodyY+=(r.y-r.target.y);
                                r.target.x = r.x;
                                r.target.y = r.y;
                                r.target.carried = true;
                                r.path = null;
                                r.pathIndex=0;
                            }
                        }
                    }
            }
    }



}
