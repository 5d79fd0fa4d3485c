import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Holds the play state and the per-update routines for the player and for the actors in
 * checkSprites. Each actor is driven by its action number and animDone.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Screen width in pixels. The player is kept between 20 and WIDTH - 20 pixels from cameraX.
     */
    static int WIDTH = 360;
    static int cameraX = GameCanvas.viewX;
    int flipframe = 0;
    // Current game state
    int gameState = 8;
    // Touched/active key (for onscreen controls)
    public int keyTouched;
    Font mediumBoldFont;
    int[] characterWidth = new int[4];
    // Current area and stage index
    int area;
    int stage;
    Sprite[] Sptm;
    Actor player;
    // Set when the next combo attack was requested during the current one
    boolean comboQueued;
    int lastScore = 0;
    int animFrame;
    Vector checkSprites;
    Random rand;
    // Horizontal limits of the playing area
    int areaLeft;
    int areaRight;
    int checkCount;
    int campingCount;
    int digitAnim;
    int comboCount;
    int comboState = 0;
    /**
     * Updates since the last landed hit. comboState turns 2 once it passes 5.
     */
    int tickCount;
    boolean killChecked;
    int phase;
    boolean phaseChanged = true;
    int phaseTimer = 0;
    int frameDelay = 10;
    // Hits taken by the player before being knocked down
    int hurtCount;
    Actor cursorDots;
    /**
     * A hurt updateEnemyAI enemy that sees this above 5 answers with its strike and clears it.
     */
    int hangTime;
    /**
     * Reviving in action 32 uses a life. A knockdown at zero health with none left sets gameState
     * 6.
     */
    int lives = 3;
    /**
     * Held item, or null when empty-handed. Its action (16, 17 or 19) picks idle stance 1, 30 or
     * 31, and charges counts its remaining uses.
     */
    Actor effectActor;
    /**
     * eventY, preSeason and newMonth are pending pickups, consumed when pickup action 25 ends.
     */
    boolean eventY;
    boolean preSeason;
    boolean newMonth;
    boolean slashActive;
    int slashX;
    int slashY;
    boolean bossStaggered;
    int blastX;
    int blastY;
    boolean blastActive;
    /**
     * Column into Sptm[2].tiles[23] selecting the blast frame, reset to 0 when a blast starts.
     */
    int prcName;
    // Temporary invincibility after being knocked down
    boolean slaveSpid;
    /**
     * Updates since slaveSpid was set.
     */
    int saveX;
    int revives;

    /**
     * Updates the player's state machine.
     */
    public void updatePlayer() {
        // The countdown runs before the switch, so the update in which case 7 sets slaveSpid does
        // not count. Invincibility ends once saveX passes 26, about 27 updates later.
        if (slaveSpid) {
            saveX++;
            if (saveX > 26) {
                saveX = 0;
                slaveSpid = false;
            }
        }
        // A landed hit sets tickCount back to 0. Six updates without one move comboState to 2.
        // comboCount is not cleared here.
        if (comboCount > 0) {
            tickCount++;
            if (tickCount > 5) {
                comboState = 2;
            }
        }
        switch (player.action) {
            case 0:
            case 1:
            case 30:
            case 31:
                // Keys 2, 8, 4, 6 are up, down, left, right. Each idle stance switches to its
                // walking pair: 0→3, 1→4, 30→28, 31→29.
                if (keyTouched == 2 || keyTouched == 8 || keyTouched == 4 || keyTouched == 6) {
                    if (player.action == 0) {
                        player.setAction(3);
                    } else if (player.action == 1) {
                        player.setAction(4);
                    } else if (player.action == 30) {
                        player.setAction(28);
                    } else if (player.action == 31) {
                        player.setAction(29);
                    }
                }
                // Vertical steps are 6 pixels and keep dir. Horizontal steps are 10 pixels and set
                // dir.
                if (keyTouched == 2) {
                    player.move(0, -6);
                } else if (keyTouched == 8) {
                    player.move(0, 6);
                } else if (keyTouched == 4) {
                    player.setDir(0);
                    player.move(-10, 0);
                } else if (keyTouched == 6) {
                    player.setDir(1);
                    player.move(10, 0);
                }
                break;
            case 3:
            case 4:
            case 28:
            case 29:
                player.step();
                // keyTouched 0 means no key. Each walk returns to the stance it came from, so the
                // held-item stance survives walking.
                if (keyTouched == 0) {
                    if (player.action == 3) {
                        player.setAction(0);
                    } else if (player.action == 4) {
                        player.setAction(1);
                    } else if (player.action == 28) {
                        player.setAction(30);
                    } else if (player.action == 29) {
                        player.setAction(31);
                    }
                }
                break;
            case 5:
                if (player.animDone) {
                    // hurtCount counts hits since the last knockdown. The sixth hurt in a row ends
                    // in knockdown 7 instead of idle.
                    if (hurtCount > 5) {
                        hurtCount = 0;
                        player.setAction(7);
                    } else {
                        player.setAction(0);
                    }
                    // Drop the held item
                    if (effectActor != null) {
                        int[] spawnData = {2, player.x / 16, player.y / 16, 0, effectActor.action, 0, 3, 0, 0, 0, 0};
                        Actor actorEffect = new Actor(spawnData);
                        actorEffect.owner = this;
                        actorEffect.reset();
                        actorEffect.charges = effectActor.charges;
                        actorEffect.deathType = 9;
                        effectActor = null;
                        checkSprites.addElement(actorEffect);
                    }
                }
                // Health below 0 is clamped to 0 and forces the knockdown at once, without waiting
                // for the hurt animation.
                if (player.health < 0) {
                    player.health = 0;
                    hurtCount = 0;
                    player.setAction(7);
                }
                break;
            case 6:
                if (player.animDone) {
                    player.setAction(8);
                }
                break;
            case 7:
                // Knocked back, kept inside the screen
                if (player.facing == 0) {
                    // Knockback moves 10 pixels per update along facing, clamped to 20–340 pixels
                    // from cameraX.
                    player.x -= 10;
                    if (player.x - cameraX < 20) {
                        player.x = cameraX + 20;
                    }
                } else if (player.facing == 1) {
                    player.x += 10;
                    if (player.x - cameraX > WIDTH - 20) {
                        player.x = cameraX + WIDTH - 20;
                    }
                }
                if (player.animDone) {
                    // Action 6 is the default. Revive 32 replaces it when lives remain and health
                    // is gone. With no lives and no health, gameState becomes 6 and the player
                    // stays in 6.
                    player.setAction(6);
                    if (lives > 0) {
                        if (player.health <= 0) {
                            player.setAction(32);
                        }
                    } else if (player.health <= 0) {
                        gameState = 6;
                    }
                }
                // The guard stops every update of the knockback from restarting the invincibility
                // count.
                if (!slaveSpid) {
                    slaveSpid = true;
                    saveX = 0;
                }
                break;
            case 8:
                if (player.animDone) {
                    player.setAction(0);
                }
                break;
            case 12:
                // The slash is placed 120 pixels ahead of the player, in the direction of dir.
                if (player.frame == 6) {
                    slashActive = true;
                    if (player.dir == 0) {
                        slashX = player.x - 120;
                    } else if (player.dir == 1) {
                        slashX = player.x + 120;
                    }
                    slashY = player.y;
                }
                // Each finished special attack uses one charge and returns to stance 31. At 0
                // charges the item leaves the hand without being put into the world.
                if (player.animDone) {
                    player.setAction(31);
                    effectActor.charges--;
                    if (effectActor.charges <= 0) {
                        player.setAction(0);
                        effectActor = null;
                    }
                }
                break;
            case 13:
            case 14:
            case 15:
                if (player.animDone) {
                    // The combo 13 → 14 → 15 → 16 advances only if another attack was queued
                    // during the current one. Clearing the flag after every step means each link
                    // needs its own input.
                    if (comboQueued) {
                        player.setAction(player.action + 1);
                    } else {
                        player.setAction(0);
                    }
                    comboQueued = false;
                }
                break;
            case 16:
                if (player.animDone) {
                    player.setAction(0);
                    comboQueued = false;
                }
                break;
            case 20:
                if (player.animDone) {
                    player.setAction(1);
                    if (effectActor != null) {
                        effectActor.charges--;
                        if (effectActor.charges <= 0) {
                            player.setAction(0);
                            effectActor = null;
                        }
                    }
                }
                break;
            case 21:
                if (player.animDone) {
                    player.setAction(0);
                }
                // After frame 3 the move can be steered: 12 pixels left or 8 right, clamped to the
                // same 20–340 band as the knockback.
                if (player.frame > 3) {
                    if (keyTouched == 4) {
                        player.x -= 12;
                        if (player.x - cameraX < 20) {
                            player.x = cameraX + 20;
                        }
                    } else if (keyTouched == 6) {
                        player.x += 8;
                        if (player.x - cameraX > 340) {
                            player.x = cameraX + 340;
                        }
                    }
                }
                break;
            case 25:
                // Picking up an item; a held item is dropped first
                if (player.animDone) {
                    // Only the first set flag is consumed, in the order preSeason, eventY,
                    // newMonth. Any old item goes back into the world with its charges. The new
                    // one is held and is not added to checkSprites. Items 16 and 17 come with 3
                    // charges and item 19 with 1.
                    if (preSeason) {
                        if (effectActor != null) {
                            int[] spawnData = {2, player.x / 16, player.y / 16, 0, effectActor.action, 0, 3, 0, 0, 0, 0};
                            Actor actorEffect = new Actor(spawnData);
                            actorEffect.owner = this;
                            actorEffect.reset();
                            actorEffect.charges = effectActor.charges;
                            actorEffect.deathType = 9;
                            checkSprites.addElement(actorEffect);
                        }
                        int[] spawnData = {2, player.x / 16, player.y / 16, 0, 16, 0, 3, 0, 0, 0, 0};
                        effectActor = new Actor(spawnData);
                        effectActor.owner = this;
                        effectActor.reset();
                        effectActor.charges = 3;
                        player.setAction(1);
                        preSeason = false;
                    } else if (eventY) {
                        if (effectActor != null) {
                            int[] spawnData = {2, player.x / 16, player.y / 16, 0, effectActor.action, 0, 3, 0, 0, 0, 0};
                            Actor actorEffect = new Actor(spawnData);
                            actorEffect.owner = this;
                            actorEffect.reset();
                            actorEffect.charges = effectActor.charges;
                            actorEffect.deathType = 9;
                            checkSprites.addElement(actorEffect);
                        }
                        int[] spawnData = {2, player.x / 16, player.y / 16, 0, 17, 0, 3, 0, 0, 0, 0};
                        effectActor = new Actor(spawnData);
                        effectActor.owner = this;
                        effectActor.reset();
                        effectActor.charges = 3;
                        player.setAction(30);
                        eventY = false;
                    } else if (newMonth) {
                        if (effectActor != null) {
                            int[] spawnData = {2, player.x / 16, player.y / 16, 0, effectActor.action, 0, 3, 0, 0, 0, 0};
                            Actor actorEffect = new Actor(spawnData);
                            actorEffect.owner = this;
                            actorEffect.reset();
                            actorEffect.charges = effectActor.charges;
                            actorEffect.deathType = 9;
                            checkSprites.addElement(actorEffect);
                        }
                        int[] spawnData = {2, player.x / 16, player.y / 16, 0, 19, 0, 3, 0, 0, 0, 0};
                        effectActor = new Actor(spawnData);
                        effectActor.owner = this;
                        effectActor.reset();
                        effectActor.charges = 1;
                        player.setAction(31);
                        newMonth = false;
                    } else {
                        // With no pickup pending, the player returns to the stance matching the
                        // held item.
                        if (effectActor != null) {
                            if (effectActor.action == 16) {
                                player.setAction(1);
                            } else if (effectActor.action == 17) {
                                player.setAction(30);
                            } else if (effectActor.action == 19) {
                                player.setAction(31);
                            }
                        } else {
                            player.setAction(0);
                        }
                    }
                }
                break;
            case 26:
                if (player.animDone) {
                    player.setAction(30);
                    effectActor.charges--;
                    if (effectActor.charges <= 0) {
                        player.setAction(0);
                        effectActor = null;
                    }
                }
                break;
            case 32:
                // Revive with full health, using up a life
                if (player.animDone) {
                    // revives counts these uses. In area 2 stage 0 the player resumes in action 1
                    // instead of 0.
                    player.health = player.maxHealth;
                    lives--;
                    revives++;
                    if (area == 2 && stage == 0) {
                        player.setAction(1);
                    } else {
                        player.setAction(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * While in action 3 the actor moves by velX each update and takes damage from the player's
     * attack box. It then goes hurt 5 → knockback 7 → down 6, after which its score is added and
     * it leaves checkSprites.
     */
    public void updateSkill(Actor d) {
        switch (d.action) {
            case 3:
                d.x += d.velX;
                // Both physics updates run before the collision test, so the test uses this
                // update's positions.
                player.updatePhysics();
                d.updatePhysics();
                if (player.collidesWith(d)) {
                    d.setAction(5);
                    d.health -= player.damage;
                }
                break;
            case 5:
                if (d.animDone) {
                    d.setAction(7);
                }
                break;
            case 6:
                if (d.animDone) {
                    lastScore += d.score;
                    checkSprites.removeElement(d);
                }
                break;
            case 7:
                if (d.animDone) {
                    d.setAction(6);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Enemy behaviour: approaches and attacks the player.
     *
     * @param d
     */
    public void stepAI(Actor d) {
        // Turn around to face player
        if (d.x > player.x) {
            d.dir = 0;
            d.flip = 2;
        } else {
            d.dir = 1;
            d.flip = 0;
        }

        switch (d.action) {
            case 0:
                // After animation ends: keep moving / change direction / stop / attack
                if (d.animDone) {
                    // rndA is a roll from 0 to 9, because the remainder can be negative and abs
                    // folds it back. Beyond 200 pixels, rolls 0–3 approach, 4–5 idle and 6–9 pick
                    // action 2. From 81 to 200, rolls 0–6 approach and 7–9 idle. From 41 to 80,
                    // rolls 0–1 idle, 2–4 attack with 13 if within 24 pixels vertically, and
                    // anything else approaches.
                    int rndA = Math.abs(rand.nextInt() % 10);
                    int difference = Math.abs(d.x - player.x);
                    if (difference > 200) {
                        if (rndA < 4) {
                            if (d.x > player.x) {
                                d.setAction(3);
                                d.move(-6, 0);
                            } else if (d.x < player.x) {
                                d.setAction(3);
                                d.move(6, 0);
                            }
                            if (d.y > player.y) {
                                // velY closes the vertical gap at 4 per update. With equal y it
                                // keeps its old value.
                                d.velY = -4;
                            } else if (d.y < player.y) {
                                d.velY = 4;
                            }
                        } else if (rndA < 6) {
                            d.setAction(0);
                        } else {
                            d.setAction(2);
                        }
                    } else if (difference > 80) {
                        if (rndA < 7) {
                            // In this band the 40-pixel margin always holds, so the enemy always
                            // steps horizontally.
                            if (d.x > player.x + 40) {
                                d.setAction(3);
                                d.move(-6, 0);
                            } else if (d.x < player.x - 40) {
                                d.setAction(3);
                                d.move(6, 0);
                            }
                            if (d.y > player.y) {
                                d.velY = -4;
                            } else if (d.y < player.y) {
                                d.velY = 4;
                            }
                        } else {
                            d.setAction(0);
                        }
                    } else if (difference > 40) {
                        if (rndA < 2) {
                            d.setAction(0);
                        } else if (rndA < 5 && Math.abs(d.y - player.y) < 24) {
                            d.setAction(13);
                        } else {
                            if (d.x > player.x) {
                                d.setAction(3);
                                d.move(-6, 0);
                            } else if (d.x < player.x) {
                                d.setAction(3);
                                d.move(6, 0);
                            }
                            if (d.y > player.y) {
                                if (d.action != 3) {
                                    d.setAction(3);
                                }
                                d.velY = -4;
                            } else if (d.y < player.y) {
                                if (d.action != 3) {
                                    d.setAction(3);
                                }
                                d.velY = 4;
                            }
                        }
                    } else {
                        // Close range: with the player within 24 pixels vertically, rolls 0–2
                        // attack with 14 and 3–4 idle; otherwise 0–4 move vertically. Roll 5 steps
                        // right, 6 steps left, and 7–9 idle.
                        if (rndA < 5) {
                            if (Math.abs(d.y - player.y) < 24) {
                                if (rndA < 3) {
                                    d.setAction(14);
                                } else {
                                    d.setAction(0);
                                }
                            } else {
                                d.setAction(3);
                                if (d.y > player.y) {
                                    d.velY = -4;
                                } else if (d.y < player.y) {
                                    d.velY = 4;
                                }
                            }
                        } else if (rndA < 6) {
                            d.setAction(3);
                            d.move(6, 0);
                        } else if (rndA < 7) {
                            d.setAction(3);
                            d.move(-6, 0);
                        } else {
                            d.setAction(0);
                        }
                    }
                }
                break;

            case 2:
                if (d.animDone) {
                    // Half the time the action 2 pause repeats.
                    if (Math.abs(rand.nextInt() % 10) < 5) {
                        d.setAction(0);
                    } else {
                        d.setAction(2);
                    }
                }
                break;

            case 3:
                d.step();
                d.updatePhysics();
                // While walking, each update with the player in view has a 40% chance to start
                // attack 13.
                if (d.canSee(player) && Math.abs(rand.nextInt() % 10) < 4) {
                    d.setAction(13);
                }
                if (d.animDone) {
                    d.setAction(0);
                }
                break;

            // Hurt
            case 5:
                // Under action 21, facing is set away from the player. dir 0 means the enemy is
                // right of the player, so facing becomes 1 and knockback pushes it further right.
                if ((player.action == 16 && player.frame > 4) ||
                        player.action == 21 || player.action == 20 || player.action == 12) {
                    d.setAction(7);
                    if (player.action == 21) {
                        d.facing = 1 - d.dir;
                    }
                }
                // Action 12 also takes 60 health here, on top of the knockback.
                if (player.action == 12) {
                    d.setAction(7);
                    d.health -= 60;
                }
                if (d.animDone) {
                    d.setAction(0);
                }
                break;

            case 6:
                if (d.animDone) {
                    // An enemy still alive after knockback gets up through 8. Otherwise its score
                    // is added, it is removed and campingCount counts the kill.
                    if (d.health > 0) {
                        d.setAction(8);
                    } else {
                        // Dead: add score and remove
                        lastScore += d.score;
                        checkSprites.removeElement(d);
                        campingCount++;
                        killChecked = false;
                        if (!killChecked) {
                            onEnemyKilled();
                            killChecked = true;
                        }
                    }
                }
                break;

            // Knocked back, kept inside the area
            case 7:
                // Knockback is 8 pixels per update along facing.
                if (d.facing == 0) {
                    d.x -= 8;
                    if (d.x < areaLeft + 20) {
                        d.x = areaLeft + 20;
                    }
                } else {
                    d.x += 8;
                    if (d.x > areaRight - 20) {
                        d.x = areaRight - 20;
                    }
                }
                if (d.animDone) {
                    d.setAction(6);
                }
                break;

            case 8:
                if (d.animDone) {
                    d.setAction(0);
                }
                break;

            // Attacking
            case 13:
            case 14:
                // An attack lands only on a player who is idle or walking (0, 1, 3, 4, 28–31) and
                // not invincible. It costs half the enemy's damage, rounded down, so damage 15
                // takes 7. The player leaves those actions when hit, so one attack counts at most
                // once. facing takes the enemy's dir so that a following knockback pushes the
                // player away from it.
                if ((player.action == 0 || player.action == 3
                        || player.action == 1 || player.action == 4
                        || player.action == 28 || player.action == 29
                        || player.action == 30 || player.action == 31)
                        && d.collidesWith(player) && !slaveSpid) {
                    player.setAction(5);
                    player.facing = d.dir;
                    player.animTick = 0;
                    player.health -= d.damage / 2;
                    hurtCount++;
                }
                if (d.animDone) {
                    d.setAction(0);
                }
                break;
            default:
                break;
        }

        // The player's attack box is tested only against enemies in 0, 2, 3 or 13. Hurt, knocked
        // back, downed or action 14 enemies cannot take hits. A hit moves the enemy out of these
        // actions, so one overlap counts once.
        if (d.action == 0 || d.action == 2 || d.action == 3 || d.action == 13) {
            player.updatePhysics();
            d.updatePhysics();
            // Hit by the player
            if (player.collidesWith(d)) {
                if (area == 5 && stage == 1 && checkCount == 1) {
                    cursorDots.health -= player.damage;
                }
                d.facing = player.dir;
                animFrame = 0;
                d.health -= player.damage;
                // Hits add 10 power, capped at maxPower, except during action 21.
                if (player.action != 21) {
                    player.power += 10;
                    if (player.power > player.maxPower) {
                        player.power = player.maxPower;
                    }
                }
                // A hit restarts the combo window that updatePlayer counts down.
                comboState = 1;
                comboCount++;
                tickCount = 0;
                digitAnim = 0;
                if (d.health > 0) {
                    d.setAction(5);
                } else {
                    d.setAction(7);
                    // Drop the carried item
                    if (d.targetId > 100) {
                        // A targetId above 100 carries an item whose action is targetId - 100, so
                        // 116 drops item 16. The item spawns at the enemy's tile (pixels / 16, so
                        // x 200 gives 12). It is then pushed 8 pixels in the hit's direction and 4
                        // up.
                        int[] spawnData = {2, d.x / 16, d.y / 16, 0, d.targetId - 100, 0, 3, 0, 0, 0, 0};
                        Actor actor = new Actor(spawnData);
                        actor.owner = this;
                        actor.reset();
                        if (d.facing == 0) {
                            actor.move(-8, -4);
                        } else {
                            actor.move(8, -4);
                        }
                        checkSprites.addElement(actor);
                    }
                }
            }
        }
    }

    /**
     * Boss damage from the player.
     *
     * @param d
     */
    public void handleHit(Actor d) {
        // Everything here runs only while the player's box overlaps the boss. Action 12 takes 100
        // health per overlapping update and sets dying. The one-time stagger needs health to be
        // exactly 600. At 0 or below the fight moves to phase 2 with its timers reset and the
        // player idle.
        if (player.collidesWith(d)) {
            if (player.action == 12) {
                d.health -= 100;
                d.dying = true;
            }
            if (d.health == 600 && !bossStaggered) {
                d.setAction(7);
                bossStaggered = true;
            }
            if (d.health <= 0) {
                phaseTimer = 0;
                phase = 2;
                flipframe = 0;
                player.setAction(0);
                phaseChanged = true;
            }
        }
    }

    /**
     * Enemy AI
     *
     * @param d
     */
    public void updateEnemyAI(Actor d) {
        // Turn around to face player
        if (d.x > player.x) {
            d.dir = 0;
            d.flip = 2;
        } else {
            d.dir = 1;
            d.flip = 0;
        }

        // This differs from stepAI in four ways. The far band never picks action 2, so it idles
        // 60% of the time. The 41–80 band never attacks. At close range rolls 0–1 attack with 13
        // and 2–3 with 14. Walking in view starts 13 or 14 at 20% each.
        switch (d.action) {
            case 0:
                // If animation ends: keep moving, change direction, stop moving or attack
                if (d.animDone) {
                    int rndA = Math.abs(rand.nextInt() % 10);
                    int difference = Math.abs(d.x - player.x);
                    if (difference > 200) {
                        if (rndA < 4) {
                            if (d.x > player.x) {
                                d.setAction(3);
                                d.move(-6, 0);
                            } else if (d.x < player.x) {
                                d.setAction(3);
                                d.move(6, 0);
                            }
                            if (d.y > player.y) {
                                d.velY = -4;
                            } else if (d.y < player.y) {
                                d.velY = 4;
                            }
                        } else {
                            d.setAction(0);
                        }
                    } else if (difference > 80) {
                        if (rndA < 7) {
                            if (d.x > player.x + 40) {
                                d.setAction(3);
                                d.move(-6, 0);
                            } else if (d.x < player.x - 40) {
                                d.setAction(3);
                                d.move(6, 0);
                            }
                            if (d.y > player.y) {
                                d.velY = -4;
                            } else if (d.y < player.y) {
                                d.velY = 4;
                            }
                        } else {
                            d.setAction(0);
                        }
                    } else if (difference > 40) {
                        if (rndA < 5) {
                            d.setAction(0);
                        } else {
                            if (d.x > player.x) {
                                d.setAction(3);
                                d.move(-6, 0);
                            } else if (d.x < player.x) {
                                d.setAction(3);
                                d.move(6, 0);
                            }
                            if (d.y > player.y) {
                                if (d.action != 3) {
                                    d.setAction(3);
                                }
                                d.velY = -4;
                            } else if (d.y < player.y) {
                                if (d.action != 3) {
                                    d.setAction(3);
                                }
                                d.velY = 4;
                            }
                        }
                    } else {
                        if (rndA < 5) {
                            if (Math.abs(d.y - player.y) < 24) {
                                if (rndA < 2) {
                                    d.setAction(13);
                                } else if (rndA < 4) {
                                    d.setAction(14);
                                } else {
                                    d.setAction(0);
                                }
                            } else {
                                d.setAction(3);
                                if (d.y > player.y) {
                                    d.velY = -4;
                                } else if (d.y < player.y) {
                                    d.velY = 4;
                                }
                            }
                        } else if (rndA < 6) {
                            d.setAction(3);
                            d.move(6, 0);
                        } else if (rndA < 7) {
                            d.setAction(3);
                            d.move(-6, 0);
                        } else {
                            d.setAction(0);
                        }
                    }
                }
                break;

            case 1:
                if (d.animDone) {
                    d.setAction(15);
                }
                break;

            case 3:
                d.step();
                d.updatePhysics();
                if (d.canSee(player)) {
                    int rndA = Math.abs(rand.nextInt() % 10);
                    if (rndA < 2) {
                        d.setAction(13);
                    } else if (rndA < 4) {
                        d.setAction(14);
                    }
                }
                if (d.animDone) {
                    d.setAction(0);
                }
                break;

            // Hurt; after enough hits it strikes back
            case 5:
                // Knockback here comes from player actions 16 past frame 4, 21 and 28.
                if ((player.action == 16 && player.frame > 4) ||
                        player.action == 21 || player.action == 28) {
                    d.setAction(7);
                }
                if (d.animDone) {
                    d.setAction(0);
                }
                // More than 5 landed hits (hangTime) turn a hurt enemy into wind-up 1, which leads
                // to knockdown strike 15.
                if (hangTime > 5) {
                    d.setAction(1);
                    hangTime = 0;
                }
                break;

            case 6:
                if (d.animDone) {
                    if (d.health > 0) {
                        d.setAction(8);
                    } else {
                        lastScore += d.score;
                        campingCount++;
                        killChecked = false;
                        checkSprites.removeElement(d);
                        if (!killChecked) {
                            onEnemyKilled();
                            killChecked = true;
                        }
                    }
                }
                break;

            case 7:
                if (d.facing == 0) {
                    d.x -= 8;
                    if (d.x < areaLeft + 20) {
                        d.x = areaLeft + 20;
                    }
                } else {
                    d.x += 8;
                    if (d.x > areaRight - 20) {
                        d.x = areaRight - 20;
                    }
                }
                if (d.animDone) {
                    d.setAction(6);
                }
                break;

            case 8:
                if (d.animDone) {
                    // Getting up always leads into strike wind-up 1.
                    d.setAction(1);
                }
                break;

            case 13:
            case 14:
                // This enemy's normal attacks land only on a player in 0, 3 or combo actions
                // 13–15.
                if ((player.action == 0 || player.action == 3
                        || player.action == 13 || player.action == 14 || player.action == 15)
                        && d.collidesWith(player) && !slaveSpid) {
                    player.setAction(5);
                    player.facing = d.dir;
                    player.animTick = 0;
                    player.health -= d.damage / 2;
                    hurtCount++;
                }
                if (d.animDone) {
                    if (d.action == 13) {
                        d.setAction(0);
                    } else {
                        d.setAction(0);
                    }
                }
                break;

            // Strike that knocks the player down
            case 15:
                // Strike 15 lands whatever the player's action unless invincibility is on. It
                // knocks the player down directly and clears hurtCount.
                if (d.collidesWith(player) && !slaveSpid) {
                    player.setAction(7);
                    player.facing = d.dir;
                    player.animTick = 0;
                    player.health -= d.damage / 2;
                    hurtCount = 0;
                }
                if (d.animDone) {
                    d.setAction(0);
                }
                break;
            default:
                break;
        }

        if (d.action == 0 || d.action == 2 || d.action == 3 || d.action == 13) {
            player.updatePhysics();
            d.updatePhysics();
            // Hit by the player
            if (player.collidesWith(d)) {
                if (area == 5 && stage == 1 && checkCount == 1) {
                    cursorDots.health -= player.damage;
                }
                d.facing = player.dir;
                animFrame = 0;
                d.health -= player.damage;
                comboState = 1;
                comboCount++;
                tickCount = 0;
                digitAnim = 0;
                // hangTime is one field, so it counts hits on every enemy run by this routine, not
                // on each enemy separately.
                hangTime++;
                if (d.health > 0) {
                    d.setAction(5);
                } else {
                    d.setAction(7);
                    // In area 1 a lethal hit adds the score at once and switches to action 16
                    // instead of knockback.
                    if (area == 1) {
                        lastScore += d.score;
                        campingCount++;
                        killChecked = false;
                        d.setAction(16);
                    }
                }
            }
        }
    }

    /**
     * When action 4 ends, the player's current spot becomes the blast point. Action 5 then loops
     * back to 4, so each cycle aims at where the player stood.
     */
    public void updateTrail(Actor d) {
        switch (d.action) {
            case 4:
                if (d.animDone) {
                    blastX = player.x;
                    blastY = player.y;
                    blastActive = true;
                    prcName = 0;
                    d.setAction(5);
                }
                break;
            case 5:
                if (d.animDone) {
                    d.setAction(4);
                }
                break;
            default:
                break;
        }

        // Blast at the player's former position hurts the player
        if (blastActive && player.action != 7) {
            // While the player is in 7 the blast does nothing. In any other action an overlap
            // knocks the player down again and costs another 20 health.
            player.updatePhysics();
            // Sptm[2].tiles[23][prcName] picks the blast frame, and tileWidth[typeA][4..7] are its
            // box edges as offsets from the blast point. Entries 2 and 3 therefore hold the right
            // and bottom edges, not a width and height. Example: blastX 100 with offsets 4 = -10
            // and 6 = 30 gives a box from x 90 to 130.
            short typeA = Sptm[2].tiles[23][prcName];
            int[] arrXYWH = new int[4];
            arrXYWH[0] = blastX + Sptm[2].tileWidth[typeA][4];
            arrXYWH[1] = blastY + Sptm[2].tileWidth[typeA][5];
            arrXYWH[2] = arrXYWH[0] + Sptm[2].tileWidth[typeA][6] - Sptm[2].tileWidth[typeA][4];
            arrXYWH[3] = arrXYWH[1] + Sptm[2].tileWidth[typeA][7] - Sptm[2].tileWidth[typeA][5];

            if (player.overlaps(player.hitBox[0], player.hitBox[1], player.hitBox[2], player.hitBox[3],
                    arrXYWH[0], arrXYWH[1], arrXYWH[2], arrXYWH[3])) {
                player.setAction(7);
                player.health -= 20;
            }
        }
    }

    /**
     * Breakable object: idle, hit, broken.
     *
     * @param d
     */
    public void updateEffect(Actor d) {
        // Actions come in threes: action % 3 is idle 0, hit 1, broken 2. Each step goes to action
        // + 1, e.g. 6 → 7 → 8. Contact with the player's box starts the hit.
        switch (d.action % 3) {
            case 0:
                d.updatePhysics();
                player.updatePhysics();
                if (player.collidesWith(d)) {
                    d.setAction(d.action + 1);
                }
                break;

            case 1:
                if (d.animDone) {
                    d.setAction(d.action + 1);
                }
                break;

            case 2:
                if (d.animDone) {
                    // Drop the contained item
                    if (d.targetId > 100) {
                        // Drops item targetId - 100 at the object's tile with deathType 12. The
                        // object removes itself whether or not it held an item.
                        int[] spawnData;

                        spawnData = new int[]
                                {
                                        2, d.x / 16, d.y / 16, 0, d.targetId - 100, 0, 3, 0, 0, 0, 0
                                };
                        Actor actor = new Actor(spawnData);

                        actor.owner = this;
                        actor.reset();

                        actor.deathType = 12;

                        checkSprites.addElement(actor);

                    }
                    checkSprites.removeElement(d);
                }
                break;

        }
    }

}
