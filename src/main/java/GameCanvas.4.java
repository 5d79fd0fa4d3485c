import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that holds the play state. Many fields are shared between the input, camera, spawn and
 * paint methods below, so what a field means is set by those methods rather than by its name.
 */
public class GameCanvas extends Canvas implements Runnable {

    MainMIDlet midlet;
    static boolean enabled = true;
    static boolean paused = false;
    static int screenWidth = 360;
    static int screenHeight = 320;
    /**
     * Computed once at class load from the values above, so declaration order matters. Later
     * changes to screenWidth or screenHeight do not update centerX, centerY or the camera start.
     */
    static int centerX = screenWidth / 2;
    static int centerY = screenHeight / 2;
    static int cameraX = centerX;
    /**
     * Camera Y is kept negative. updateCamera clamps it between -screenHeight and -centerY, which
     * is -320 to -160 at the default size.
     */
    static int cameraY = -centerY;
    Font font;
    Image titleImage;
    MenuScreen loadedScreen;
    int bgmIndex;
    SoundPlayer soundPlayer;
    int fadeColor = 0;
    int fadeStep;
    int levelIndex;
    int levelHeight = 200;
    int world;
    int level;
    Sprite[] sprites;
    Hero currentLevel;
    Hero backdrop;
    Actor player;
    Sprite gameUi;
    int bonusScore = 0;
    int lastKey = -1;
    Dialog dialog = null;
    Vector enemies;
    Vector activeSprites;
    int leftBound;
    int caseIndex;
    int gotoFlag;
    int deaths2;
    boolean keysEnabled;
    int shotCount;
    boolean running = true;
    int overlayTimer = 0;
    int cellSize = 10;
    int fadeDone;
    boolean levelComplete;
    int dialogIndex;
    int lives = 3;
    boolean bonusShown;
    Profile hud;

    int cursorSpeed = 6;
    int comboCount = 0;
    int comboCount2 = 0;
    int baseSpeed = screenWidth;

    /**
     * Pause menu input, where lastKey selects the mode: -1 is the item list, 0 the scrolling help
     * text, 1 the return-to-title confirmation. In the list, cursorSpeed holds the selected item 6
     * to 10, which is also the gameUi frame paintMenu draws for it. 7 and 8 are the same sound
     * item, held as 7 while sound plays and as 8 while paused.
     */
    public void handleKey2(int key) {
        if (lastKey == -1) {
            // Up cycles 6, 10, 9, then 7 or 8, then back to 6. The sound slot is re-entered as 7
            // or 8 to match the current paused flag.
            if (key == KEY_NUM2 || key == -1) {
                if (cursorSpeed == 6) {
                    cursorSpeed = 10;
                } else if (cursorSpeed == 7 || cursorSpeed == 8) {
                    cursorSpeed = 6;
                } else if (cursorSpeed == 9) {
                    if (!paused) {
                        cursorSpeed = 7;
                    } else {
                        cursorSpeed = 8;
                    }
                } else if (cursorSpeed == 10) {
                    cursorSpeed = 9;
                }
            } else if (key == KEY_NUM8 || key == -2) {
                if (cursorSpeed == 6) {
                    if (!paused) {
                        cursorSpeed = 7;
                    } else {
                        cursorSpeed = 8;
                    }
                } else if (cursorSpeed == 7 || cursorSpeed == 8) {
                    cursorSpeed = 9;
                } else if (cursorSpeed == 9) {
                    cursorSpeed = 10;
                } else if (cursorSpeed == 10) {
                    cursorSpeed = 6;
                }
            } else if (key == 84 || key == -5) {
                if (cursorSpeed == 6) {
                    setState((byte) 3);
                } else if(cursorSpeed == 7){
                	// Pauses only if playing, so repeated presses cannot pause twice. The item
                	// then reads as 8.
                	if(!paused){
                		paused = !paused;
                		soundPlayer.pause();
                	}
                	cursorSpeed = 8;
                }else if(cursorSpeed == 8){
                	cursorSpeed = 7;
                	// Mirror of the branch above: resumes only when paused, then the item reads as
                	// 7.
                	if (paused) {
                		paused = !paused;
                		soundPlayer.resume();
                	}
                } else if (cursorSpeed == 9) {

                    // Help text is wrapped to screenWidth - 20 px. Mode 0 then owns input until -7
                    // closes it.
                    LevelData levelData = new LevelData();
                    dialog = new Dialog(font);
                    dialog.setText(levelData.helpText, screenWidth - 20, 0);
                    lastKey = 0;
                } else if (cursorSpeed == 10) {
                    lastKey = 1;
                }
            }
        } else if (lastKey == 0) {
            // Scroll position is clamped to 0..4. paintMenu shifts the text up 30 px per step, so
            // step 4 moves it 120 px.
            if (comboCount == 0 && key == -1) {
                comboCount2--;
                if (comboCount2 < 0) {
                    comboCount2 = 0;
                }
            }
            if (comboCount == 0 && key == -2) {
                comboCount2++;
                if (comboCount2 > 4) {
                    comboCount2 = 4;
                }
            }
            // Closing drops the dialog and resets the scroll, so reopening starts at the top.
            if (comboCount == 0 && key == -7) {
                comboCount2 = 0;
                comboCount = 0;
                dialog = null;
                lastKey = -1;
            }
        } else if (lastKey == 1) {
            if (key == -7) {
                // Progress is saved before the title assets load. The profile is created first if
                // absent, then written with the current world, level, health, score, lives and
                // bonus.
                if (!hud.exists()) {
                    hud.create();
                }
                hud.save(world, level, player.health, player.score, lives, bonusScore);
                titleImage = ImageLoader.load("/other/MAIN.png");
                DataFile dat = new DataFile();
                dat.load("/menuData");
                Sprite sprite = new Sprite(dat, 0);
                dat = new DataFile();
                dat.load("/logoData");
                loadedScreen = new MenuScreen(sprite,
                        midlet);
                // Progression counters go back to the first level and first music index for the
                // next game.
                world = 0;
                level = 0;
                gotoFlag = 0;
                bgmIndex = 0;
                levelIndex = 0;
                running = true;
                setState((byte) 1);
            } else if (key == -6) {
                // Cancel returns to the item list without saving.
                lastKey = -1;
            }
        }
    }

    /**
     * Moves queued enemies whose x lies strictly inside the view into activeSprites, then orders
     * activeSprites by ascending y.
     */
    public void updateSprites() {
        for (int i = 0; i < enemies.size(); i++) {
            Actor npc = (Actor) enemies.elementAt(i);
            // Bounds are exclusive: an actor exactly at cameraX or at cameraX + screenWidth stays
            // queued.
            if ((npc.x - cameraX) > 0 && (npc.x - cameraX) < screenWidth) {
                activeSprites.addElement(npc);
                enemies.removeElementAt(i);
            }
        }
        // order active sprites by vertical position for drawing
        for (int i = 0; i < activeSprites.size() - 1; i++) {
            for (int j = i + 1; j < activeSprites.size(); j++) {
                Actor npc1 = (Actor) activeSprites.elementAt(i);
                Actor npc2 = (Actor) activeSprites.elementAt(j);
                // Swap sort over every pair, n squared comparisons on each call.
                if (npc1.y > npc2.y) {
                    activeSprites.setElementAt(npc2, i);
                    activeSprites.setElementAt(npc1, j);
                }
            }
        }
    }

    /**
     * Advances the level section when its trigger is met, then moves the camera. Each row of
     * LevelData.bounds[world][level] is read as left limit, right limit, trigger value. leftBound
     * and caseIndex hold the current section's camera limits.
     */
    public void updateCamera() {
        new LevelData();
        int[][] Case = LevelData.bounds[world][level];
        // This level has three sections and every other level has two. The final section always
        // ends at currentLevel.spriteWidth.
        if (world == 3 && level == 0) {
            if (gotoFlag == 0) {
                // A section ends only when deaths2 equals that row's trigger and the player is
                // within 40 px of the section's right limit, both in the same call.
                if (deaths2 == Case[0][2]) {
                    if (player.x > (caseIndex - 40)) {
                        gotoFlag = 1;
                        leftBound = Case[1][0];
                        caseIndex = Case[1][1];
                    }
                }
            } else if (gotoFlag == 1) {
                if (deaths2 == Case[1][2]) {
                    if (player.x > (caseIndex - 40)) {
                        gotoFlag = 2;
                        leftBound = Case[2][0];
                        caseIndex = currentLevel.spriteWidth;
                        running = true;
                        shotCount = 1;
                        overlayTimer = 0;
                    }
                }
            } else {
                if (deaths2 == Case[2][2]) {
                    if (player.x > (caseIndex - 40)) {
                        levelComplete = true;
                    }
                }
            }
        } else {
            if (gotoFlag == 0) {
                if (deaths2 == Case[0][2]) {
                    if (player.x > (caseIndex - 40)) {
                        gotoFlag = 1;
                        leftBound = Case[1][0];
                        caseIndex = currentLevel.spriteWidth;
                        // Only these levels reset running, shotCount and the player action when
                        // their last section opens.
                        if (world == 0 && level == 2) {
                            running = true;
                            shotCount = 1;
                            player.setAction(0);
                        } else if (world == 1 && level == 1) {
                            running = true;
                            shotCount = 1;
                            player.setAction(0);
                        } else if (world == 3 && level == 2) {
                            running = true;
                            shotCount = 0;
                            player.setAction(0);
                        } else if (world == 4 && level == 1) {
                            running = true;
                            shotCount = 0;
                            player.setAction(0);
                        } else if (world == 5 && level == 1) {
                            running = true;
                            shotCount = 0;
                            player.setAction(0);
                        }
                    }
                }
            } else {
                if (deaths2 == Case[1][2]) {
                    if (player.x > (caseIndex - 40)) {
                        levelComplete = true;
                    }
                }
            }
        }
        // In these states the camera eases toward a target by at most 24 px per call and snaps
        // onto it instead of overshooting. Example: cameraX 100 with target 140 gives 124, then
        // 140.
        if (player.state == 0 || player.state == 1 || player.state == 30 || player.state == 31) {
            if (player.facing == 1) {
                // Facing 1 keeps the player 60 px from the view's left edge. Facing 0 keeps the
                // player at 180 px, which equals centerX at the default width.
                if (cameraX < (player.x - 60)) {
                    cameraX += 24;
                    if (cameraX > (player.x - 60)) {
                        cameraX = player.x - 60;
                    }
                } else if (cameraX > (player.x - 60)) {
                    cameraX -= 24;
                    if (cameraX < (player.x - 60)) {
                        cameraX = player.x - 60;
                    }
                }
            } else if (player.facing == 0) {
                if (cameraX < (player.x - 180)) {
                    cameraX += 24;
                    if (cameraX > (player.x - 180)) {
                        cameraX = player.x - 180;
                    }
                } else if (cameraX > (player.x - 180)) {
                    cameraX -= 24;
                    if (cameraX < (player.x - 180)) {
                        cameraX = player.x - 180;
                    }
                }
            }
        } else if (player.state == 3 || player.state == 4 || player.state == 28 || player.state == 29) {
            // In these states the camera moves by the player's own velocity. Horizontal movement
            // needs the player more than 60 px inside the section limits, vertical movement more
            // than 40 px inside the level height.
            if (player.x > (leftBound + 60) && player.x < (caseIndex - 60)) {
                cameraX += player.dx;
            }
            if (player.y > 40 && player.y < (currentLevel.spriteHeight - 40) && world != 5) {
                cameraY += player.dy;
            }
            // World 5 never scrolls vertically, since cameraY is held at its top value.
            if (world == 5) {
                cameraY = -centerY;
            }
        }
        // This clamp runs for every state and keeps cameraX between leftBound and caseIndex -
        // screenWidth. Example: caseIndex 1000 caps cameraX at 640.
        if (cameraX < leftBound) {
            cameraX = leftBound;
        } else if (cameraX > caseIndex - screenWidth) {
            cameraX = caseIndex - screenWidth;
        }
        // Vertical clamp to -screenHeight..-centerY.
        if (cameraY > -centerY) {
            cameraY = -centerY;
        } else if (cameraY < -screenHeight) {
            cameraY = -screenHeight;
        }
    }

    /**
     * Spawns a wave when deaths2 equals one of the listed values for the current world and level.
     * Each row goes to the Actor constructor as is, and column 1 is a horizontal offset from the
     * view in 16 px units. Nothing records that a wave was spawned, so each call with a matching
     * deaths2 adds the whole wave again.
     */
    public void spawnLevelSprites() {
        int sprite[][] = null;
        switch (world) {
            case 0: {
                if (level == 0) {
                    if (deaths2 == 4 || deaths2 == 10 || deaths2 == 14) {
                        sprite = new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 100},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 100},
                                    {4, 4, 4, 0, 3, 1, 2, 113, 48, 15, 100},
                                    {4, 4, 9, 0, 3, 1, 2, 0, 48, 15, 100}
                                };
                    }
                } else if (level == 1) {
                    if (deaths2 == 6 || deaths2 == 11) {
                        sprite = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 100},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 100},
                                    {4, 4, 4, 0, 3, 1, 2, 113, 48, 15, 100},
                                    {4, 4, 9, 0, 3, 1, 2, 0, 48, 15, 100}
                                });
                    }
                } else if (level == 2) {
                    if (deaths2 == 8) {
                        sprite = new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 119, 48, 12, 100},
                                    {3, -2, 9, 0, 3, 0, 2, 119, 48, 12, 100},
                                    {4, 4, 4, 0, 3, 1, 2, 119, 48, 15, 100},
                                    {4, 4, 9, 0, 3, 1, 2, 119, 48, 15, 100}
                                };
                    } else if (deaths2 == 12 || deaths2 == 16) {
                        sprite = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 119, 48, 12, 100},
                                    {3, -2, 9, 0, 3, 0, 2, 119, 48, 12, 100},
                                    {4, 4, 4, 0, 3, 1, 2, 119, 48, 15, 100},
                                    {4, 4, 9, 0, 3, 1, 2, 119, 48, 15, 100}
                                });
                    }
                }
                break;
            }
            case 1: {
                if (level == 0) {
                    if (deaths2 == 1 || deaths2 == 6 || deaths2 == 10) {
                        sprite = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 100},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 100},
                                    {4, 4, 4, 0, 3, 1, 2, 113, 48, 15, 100},
                                    {4, 4, 9, 0, 3, 1, 2, 0, 48, 15, 100}
                                });
                    }
                } else if (level == 1) {
                    if (deaths2 == 4 || deaths2 == 14 || deaths2 == 18) {
                        sprite = new int[][]{
                                    {4, -2, 4, 0, 3, 0, 2, 0, 48, 12, 100},
                                    {4, -2, 9, 0, 3, 0, 2, 120, 48, 12, 100},
                                    {3, 4, 4, 0, 3, 1, 2, 113, 48, 15, 100},
                                    {3, 4, 9, 0, 3, 1, 2, 0, 48, 15, 100}
                                };
                    }
                }
                break;
            }
            case 2: {
                if (level == 1) {
                    if (deaths2 == 4 || deaths2 == 10 || deaths2 == 12 || deaths2 == 16) {
                        sprite = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 15, 200},
                                    {3, -2, 9, 0, 3, 0, 2, 0, 48, 15, 200},
                                    {3, 4, 4, 0, 3, 1, 2, 0, 48, 15, 200},
                                    {3, 4, 9, 0, 3, 1, 2, 115, 96, 15, 200}
                                });
                    }
                }
                break;
            }
            case 3: {
                if (level == 0) {
                    if (deaths2 == 2 || deaths2 == 10 || deaths2 == 21) {
                        sprite = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 200},
                                    {3, 4, 4, 0, 3, 1, 2, 113, 48, 15, 200},
                                    {5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300}
                                });
                    }
                } else if (level == 1) {
                    if (deaths2 == 4) {
                        sprite = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 200},
                                    {3, 4, 4, 0, 3, 1, 2, 113, 48, 15, 200},
                                    {3, 4, 9, 0, 3, 1, 2, 0, 48, 15, 200}
                                });
                    } else if (deaths2 == 14 || deaths2 == 16) {
                        sprite = (new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 200},
                                    {5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300}
                                });
                    }
                } else if (level == 2) {
                    if (deaths2 == 4 || deaths2 == 6) {
                        sprite = new int[][]{
                                    {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
                                    {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 200},
                                    {5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300}
                                };
                    }
                }
                break;
            }
            case 4: {
                if (level == 0) {
                    if (deaths2 == 6 || deaths2 == 12 || deaths2 == 18 || deaths2 == 30 || deaths2 == 36 || deaths2 == 42) {
                        sprite = (new int[][]{
                                    {6, -2, 2, 0, 3, 0, 2, 0, 12, 8, 100},
                                    {4, -3, 4, 0, 3, 0, 2, 0, 12, 8, 100},
                                    {6, -2, 8, 0, 3, 0, 2, 0, 12, 8, 100},
                                    {6, 2, 3, 0, 3, 1, 2, 0, 12, 8, 100},
                                    {4, 3, 6, 0, 3, 1, 2, 0, 12, 8, 100},
                                    {6, 2, 8, 0, 3, 1, 2, 0, 12, 8, 100}
                                });
                    }
                } else if (level == 1) {
                    if (deaths2 == 4 || deaths2 == 8) {
                        sprite = (new int[][]{
                                    {4, -3, 2, 0, 3, 0, 2, 0, 48, 10, 100},
                                    {4, -6, 4, 0, 3, 0, 2, 0, 48, 10, 100},
                                    {3, 2, 4, 0, 3, 1, 2, 0, 48, 12, 100},
                                    {3, 3, 8, 0, 3, 1, 2, 113, 48, 12, 100}
                                });
                    } else if (deaths2 == 16 || deaths2 == 18 || deaths2 == 20) {
                        sprite = (new int[][]{
                                    {5, 2, 4, 0, 3, 1, 2, 0, 60, 16, 300},
                                    {5, 3, 8, 0, 3, 1, 2, 113, 60, 16, 300}
                                });
                    }
                }
                break;
            }
            case 5: {
                if (level == 0) {
                    if (deaths2 == 6 || deaths2 == 12 || deaths2 == 24 || deaths2 == 30 || deaths2 == 36) {
                        sprite = (new int[][]{
                                    {4, -2, 2, 0, 3, 0, 2, 0, 96, 18, 400},
                                    {4, -3, 4, 0, 3, 0, 2, 0, 96, 18, 400},
                                    {4, -2, 8, 0, 3, 0, 2, 0, 96, 18, 400},
                                    {3, 2, 3, 0, 3, 1, 2, 0, 60, 16, 300},
                                    {3, 3, 6, 0, 3, 1, 2, 0, 60, 16, 300},
                                    {3, 2, 8, 0, 3, 1, 2, 113, 60, 16, 300}
                                });
                    }
                } else if (level == 1) {
                    if (deaths2 == 6 || deaths2 == 12) {
                        sprite = (new int[][]{
                                    {4, -2, 2, 0, 3, 0, 2, 0, 96, 18, 400},
                                    {4, -3, 4, 0, 3, 0, 2, 0, 96, 18, 400},
                                    {4, -2, 8, 0, 3, 0, 2, 0, 96, 18, 400},
                                    {3, 2, 3, 0, 3, 1, 2, 0, 60, 16, 300},
                                    {3, 3, 6, 0, 3, 1, 2, 0, 60, 16, 300},
                                    {3, 2, 8, 0, 3, 1, 2, 112, 60, 16, 300}
                                });
                    }
                }
                break;
            }
        }
        // With no match, sprite stays null and nothing spawns.
        if (sprite != null) {
            for (int i = 0; i < sprite.length; i++) {
                Actor npc = new Actor(sprite[i]);
                npc.canvas = this;
                npc.init();
                // negative offsets spawn left of the view moving right, others right of it moving left
                if (sprite[i][1] < 0) {
                    // Example: offset -2 gives cameraX - 32, moving +6 per update.
                    npc.x = cameraX + sprite[i][1] * 16;
                    npc.setVelocity(6, 0);
                } else {
                    // Example: offset 4 at width 360 gives cameraX + 424, past the right edge.
                    npc.x = cameraX + sprite[i][1] * 16 + screenWidth;
                    npc.setVelocity(-6, 0);
                }
                // Added straight to activeSprites, bypassing the enemies queue that updateSprites
                // reads.
                activeSprites.addElement(npc);
            }
        }
    }


    /**
     * Fills with the previous call's fadeColor before updating it, so the drawn alpha lags the
     * step by one call. Steps 1 to 7 raise the top byte by 0x22 each, from 0x22000000 to
     * 0xEE000000. Step 8 sets fadeDone, and the increment below then leaves fadeStep at 1, not 0.
     */
    public void paintFade(Graphics g) {
        ImageLoader.fillTranslucentRect(g, 0, 0, screenWidth, screenHeight, fadeColor);
        // step the alpha of the black overlay up each frame
        switch (fadeStep) {
            case 0: {
                fadeColor = 0;
                break;
            }
            case 1: {
                fadeColor = 570425344;
                break;
            }
            case 2: {
                fadeColor = 1140850688;
                break;
            }
            case 3: {
                fadeColor = 1711276032;
                break;
            }
            case 4: {
                fadeColor = -2013265920;
                break;
            }
            case 5: {
                fadeColor = -1442840576;
                break;
            }
            case 6: {
                fadeColor = -872415232;
                break;
            }
            case 7: {
                fadeColor = -301989888;
                break;
            }
            case 8: {
                fadeColor = 0;
                fadeStep = 0;
                fadeDone = 1;
                break;
            }
        }
        fadeStep++;
    }

    /**
     * Draws the overlay for the current handleKey2 mode. The item list relies on cursorSpeed being
     * a valid gameUi frame index.
     */
    public void paintMenu(Graphics g) {
        switch (lastKey) {
            case -1: {
                // Frame 3 first, then sound state frame 4 or 5, then the highlight for the
                // selected item.
                gameUi.drawFrame(centerX, centerY, 3, 0, g);
                if (!paused) {
                    gameUi.drawFrame(centerX, centerY, 4, 0, g);
                } else {
                    gameUi.drawFrame(centerX, centerY, 5, 0, g);
                }
                if (cursorSpeed == 7 || lastKey == 8) {
                    if (!paused) {
                        gameUi.drawFrame(centerX, centerY, 7, 0, g);
                    } else {
                        gameUi.drawFrame(centerX, centerY, 8, 0, g);
                    }
                } else {
                    gameUi.drawFrame(centerX, centerY, cursorSpeed, 0, g);
                }
                break;
            }
            case 0: {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                // Anchor 32 | 8 is BOTTOM | RIGHT; 0x1 | 16 below is HCENTER | TOP.
                g.drawString("返回", screenWidth, screenHeight - 4, 32 | 8);
                g.drawString("新兵手册", screenWidth / 2, 10, 0x1 | 16);
                // Text origin moves up 30 px per scroll step.
                dialog.paint(g, screenWidth / 2, 40 - comboCount2 * 30,
                        30, 40, screenHeight - 100, 1);
                g.setColor(0x0000ff);
                // At the last step only the up hint shows; at step 0 only the down hint.
                if (comboCount2 == 4) {
                    g.drawString("上", 60, screenHeight - 24, 0);
                } else if (comboCount2 == 0) {
                    g.drawString("下", screenWidth / 2 + 40, screenHeight - 24, 0);
                } else {
                    g.drawString("上", 60, screenHeight - 24, 0);
                    g.drawString("下", screenWidth / 2 + 40, screenHeight - 24, 0);
                }
                break;
            }
            case 1: {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                g.drawString("是否返回主菜单", centerX, centerY, 0x1 | 16);
                // Left and right labels; handleKey2 treats -6 as cancel and -7 as confirm.
                g.drawString("否", 0, screenHeight - 4, 4 | 32);
                g.drawString("是", screenWidth, screenHeight - 4, 8 | 32);
                break;
            }
        }
    }

    /**
     * Draws black bars of fixed widths trailing dialogIndex, which moves right 30 px per call. The
     * 295 px bar blackens the band 105 to 400 px behind the front.
     */
    public void paintWipe(Graphics g) {
        g.setColor(0);
        g.fillRect((dialogIndex - 2), 0, 2, screenHeight);
        g.fillRect((dialogIndex - 8), 0, 4, screenHeight);
        g.fillRect((dialogIndex - 15), 0, 5, screenHeight);
        g.fillRect((dialogIndex - 40), 0, 15, screenHeight);
        g.fillRect((dialogIndex - 50), 0, 5, screenHeight);
        g.fillRect((dialogIndex - 55), 0, 2, screenHeight);
        g.fillRect((dialogIndex - 65), 0, 4, screenHeight);
        g.fillRect((dialogIndex - 85), 0, 15, screenHeight);
        g.fillRect((dialogIndex - 105), 0, 16, screenHeight);
        g.fillRect((dialogIndex - 400), 0, 295, screenHeight);
        dialogIndex += 30;
        // dialogIndex runs 0, 30, up to 390, so the switch happens on the 13th call.
        if (dialogIndex > 360) {
            dialogIndex = 0;
            gotoFlag = 0;
            // Three levels per levelIndex step. Levels 0 to 2 play music 1, and after level 2 the
            // level wraps to 0, levelIndex increases and music 0 plays. Both branches enter state
            // 2.
            level += 1;
            deaths2 = 0;
            levelComplete = false;
            if (level < 3) {
                bgmIndex = 1;
                // Stopped first so the new track replaces the old one.
                soundPlayer.stop();
                soundPlayer.play("/mid/1.mid", -1);
                setState((byte) 2);
            } else {
                level = 0;
                levelIndex += 1;
                bgmIndex = 0;
                soundPlayer.stop();
                soundPlayer.play("/mid/0.mid", -1);
                setState((byte) 2);
            }
        }
    }
}
