import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

 /**
  * Canvas for the game. drawFrame runs the scripted scenes as a state machine keyed by stage, then
  * level, then shotCount. overlayTimer, bossFrame, bossPhase and animFrame act as sub-counters
  * inside each step.
  */
 public class GameCanvas extends Canvas implements Runnable {

    static public final byte KEY_DOWN = -4;

    /**
     * Static fields initialise once, in textual order, so centerX and centerY below are fixed at
     * class load. Changing screenWidth or screenHeight later does not update them.
     */
    static int screenWidth = 360;

    static int screenHeight = 320;

    /**
     * With the defaults this is 360 / 2 = 180.
     */
    static int centerX = screenWidth / 2;

    /**
     * With the defaults this is 320 / 2 = 160.
     */
    static int centerY = screenHeight / 2;

    // Camera offset in map coordinates
    static int cameraX = centerX;

    /**
     * Starts at -centerY, i.e. -160 with the defaults.
     */
    static int cameraY = -centerY;

    /**
     * drawFrame sets this to 20 while the stage 1 and stage 2 result screens show and back to 80
     * when they end. Other stages leave it unchanged.
     */
    long frameDelay = 80L;

    int animFrame = 0;

    Font font;

    int subLevel;

    int levelIndex;

    /**
     * -1 is the starting value.
     */
    int selectedItem = -1;

    int stageTimeLimit = 200;

    int stage;

    int level;

    Scene[] sprites;

    LevelMap currentLevel;

    Actor player;

    Vector activeSprites;

    int maxX;

    int caseIndex;

    int gotoLevel;

    boolean keysEnabled;

    int shotCount;

    boolean running = true;

    /**
     * Sub-step of the panel sequences: grow, show text, optionally more text, then shrink.
     * drawFrame only moves some of these transitions itself; the others stay put until changed
     * elsewhere.
     */
    int overlayTimer = 0;

    /**
     * Current height of the growing or shrinking panel. Every panel sequence resets it to 10 when
     * it finishes collapsing, so the next one starts from the same size.
     */
    int cellSize = 10;

    Actor boss;

    int bossFrame;

    int bossPhase;

    boolean hasMagnet;

    int camMinX;

    int camMaxX;

    int camMinY;

    /**
     * The top curtain starts fully above the screen (y = -160). A curtain close moves it down 10
     * per call until it reaches 0.
     */
    int curtainTop = -centerY;

    /**
     * The bottom curtain starts just below the screen (y = 320) and moves up 10 per call. After 16
     * calls it sits at centerY = 160, so the two 160-high rectangles cover the whole 320-high
     * screen.
     */
    int curtainBottom = screenHeight;

    int pixelX;

    int pixelY;

    boolean specialActive;

    int specialAnim;

    int dropTimer;

    int bossDefeats;

    int extraCounter;

    /**
     * Reset to screenWidth at the end of every stage, alongside the other per-stage counters.
     */
    int baseSpeed = screenWidth;

    int hitCount;

    int endX;

    int deaths;

    // Plays the scripted scenes (briefings, dialogues, transitions) of the current stage
    public void drawFrame(Graphics graphics) {
        updateSprites();
        if (stage == 0) {
            if (shotCount == 0) {
                // Stage 0 draws this first panel 20 pixels taller than cellSize. The other stages
                // draw their panels exactly cellSize high.
                ImageLoader.fillTranslucent(graphics, 30, centerY - (cellSize / 2), screenWidth - 60, cellSize + 20, 0x77000000);
                graphics.setColor(0xe9e93a);
                graphics.drawRect(30, centerY - (cellSize / 2), screenWidth - 60, cellSize + 20);
                // The panel grows 30 per call from 10: 10, 40, 70, 100, then 130 is capped at 320
                // / 3 = 106. Text only appears once overlayTimer reaches 1, four calls later.
                if (overlayTimer == 0) {
                    cellSize += 30;
                    // Integer division: 320 / 3 = 106. The panel top, centerY - cellSize / 2 = 160
                    // - 53 = 107, keeps it vertically centred.
                    if (cellSize > screenHeight / 3) {
                        cellSize = screenHeight / 3;
                        // overlayTimer is not moved from 1 to 2, or from 2 to 3, anywhere in this
                        // method. The text stays up until it is advanced elsewhere.
                        overlayTimer = 1;
                    }
                } else if (overlayTimer == 1) {
                    Dialog dialog;
                    (dialog = new Dialog("#【 任务 】#/ 豫西矿场炸军车", font, (screenWidth - 80), 0))
                        .drawText(graphics, centerX, ((centerY - (cellSize / 2)) + 20), 40, 1);
                } else if (overlayTimer == 2) {
                    Dialog dialog;
                    (dialog = new Dialog("#【 游戏操作 】#", font, (screenWidth - 80), 0))
                        .drawText(graphics, centerX, ((centerY - (cellSize / 2)) + 10), 40, 1);
                    (dialog = new Dialog("      触摸#2#,#4#,#6#,#8#键上下左右移动，触摸#5#键进行攻击。/      触摸#必杀技#键释放无敌的旋风斩。", font, (screenWidth - 80), 0))
                        .drawText(graphics, 40, ((centerY - (cellSize / 2)) + 30), 30, 0);
                    // Reset on every call while overlayTimer is 2, so the count that step 3 tests
                    // starts from zero when step 3 begins.
                    animFrame = 0;
                } else if (overlayTimer == 3) {
                    (new Dialog("#【 游戏提示】#", font, (screenWidth - 80), 0)).drawText(graphics, centerX, ((centerY - (cellSize / 2)) + 10), 40, 1);
                    (new Dialog("      五星代表主角的生命个数。", font, (screenWidth - 80), 0)).drawText(graphics, 40, ((centerY - (cellSize / 2)) + 50), 30, 0);
                    int x = 40;
                    int y = 30;
                    // The highlight box is visible for two calls out of every three, which makes
                    // it blink.
                    if (this.animFrame % 3 < 2) {
                        graphics.setColor(0xff);
                        graphics.drawRect(x, y, 20, 20);
                        // A second outline 1 pixel outside the first gives a 2-pixel frame: 20x20
                        // at (40,30) plus 22x22 at (39,29).
                        graphics.drawRect(x - 1, y - 1, 20 + 2, 20 + 2);
                    }
                    // Step 3 ends once animFrame passes 30, counted from the reset in step 2.
                    if (animFrame > 30) {
                        overlayTimer = 4;
                    }
                } else if (overlayTimer == 4) {
                    // The collapse mirrors the growth: 106, 76, 46, 16, then -14 triggers the
                    // reset. That is four calls.
                    cellSize -= 30;
                    if (cellSize <= 0) {
                        overlayTimer = 0;
                        // Restores the starting height so the next panel sequence grows from 10
                        // again.
                        cellSize = 10;
                        // Ends this scene step without touching shotCount.
                        running = false;
                    }
                }
            } else if (shotCount == 1) {
                updateSprites();
                if (overlayTimer == 0) {
                    cameraX += 10;
                    // Stops the pan with the right edge of the view on the map's right edge. For
                    // example, with spriteWidth 1600 the camera stops at 1600 - 360 = 1240.
                    if (cameraX > currentLevel.spriteWidth - screenWidth) {
                        cameraX = currentLevel.spriteWidth - screenWidth;
                        overlayTimer = 1;
                    }
                } else if (overlayTimer == 1) {
                    if (bossPhase == 0) {
                        // bossFrame counts up and the dialog box is drawn only once it exceeds 3.
                        // The box therefore appears on the fourth call after bossFrame was reset
                        // to 0.
                        bossFrame++;
                        if (bossFrame > 3) {
                            // Clamping to 3 lets the next increment reach 4 again, so the box
                            // keeps redrawing on every later call.
                            bossFrame = 3;
                            // The clip is reset to the full screen first, so a clip left by
                            // earlier drawing cannot cut off the box.
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            // The box is filled from x 20 to 340 and y 120 to 200 with the
                            // defaults.
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            // The border is 1 pixel outside the fill on every side (322 x 82 from
                            // (19,119)), so it frames the filled area.
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        #鬼子#的#军车#！我要想办法炸毁它们!", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                    } else if (bossPhase == 1) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        #鬼子#身上都有#手榴弹#，正好我拿来用，嘿嘿。", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                    } else if (bossPhase == 2) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        #好小子#，那要看看你的能耐到底有多大。", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                    }
                    // Reset on every call of this step, so the panel in overlayTimer 2 starts from
                    // height 10 and a zero count.
                    animFrame = 0;
                    cellSize = 10;
                } else if (overlayTimer == 2) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    // The panel here is drawn exactly cellSize high, and the text only appears
                    // once the height is capped at 106.
                    ImageLoader.fillTranslucent(graphics, 30, centerY - (cellSize / 2), screenWidth - 60, cellSize, 0x77000000);
                    graphics.setColor(0xe9e93a);
                    graphics.drawRect(30, centerY - (cellSize / 2), screenWidth - 60, cellSize);
                    cellSize += 30;
                    if (cellSize > screenHeight / 3) {
                        cellSize = screenHeight / 3;
                        Dialog dialog;
                        (dialog = new Dialog("#【 过关玩法 】#/         杀死敌人，拾取手榴弹，炸毁军车，不要妄图杀死军汉。", font, 160, 0))
                            .drawText(graphics, centerX, centerY - (cellSize / 2) + 10, 30, 1);
                    }
                    if (animFrame > 30) {
                        overlayTimer = 3;
                    }
                } else if (overlayTimer == 3) {
                    cameraX -= 10;
                    // Stops the return pan with the player 60 pixels from the left edge of the
                    // view.
                    if (cameraX < player.posX - 60) {
                        cameraX = player.posX - 60;
                        overlayTimer = 0;
                        running = false;
                    }
                }
            } else if (shotCount == 2) {
                // An exact match, so it fires on a single call only. It resets the action of every
                // type 0 and type 2 actor.
                if (animFrame == 3) {
                    for (int i = 0; i < activeSprites.size(); i++) {
                        Actor actor;
                        if ((actor = (Actor) activeSprites.elementAt(i)).type == 0
                            || actor.type == 2) {
                            actor.setAction(0);
                        }

                    }
                }
                // Timeline: before 20 one animation plays at the boss; from 20 to 39 four play at
                // once; at 40 the step moves on.
                if (animFrame < 20) {
                    // Frame set 23 of sprites[2] cycles 0..17. Each of camMinX, camMaxX and
                    // camMinY is used as its own frame counter here.
                    sprites[2].drawFrame(boss.posX - cameraX, boss.posY - cameraY + 10, 23, camMinX, 0, graphics);
                    camMinX++;
                    // Wraps after 17, so the cycle is 18 frames long. The same bound is used for
                    // camMaxX, camMinY and specialAnim.
                    if (camMinX > 17) {
                        camMinX = 0;
                    }
                } else if (animFrame < 40) {
                    sprites[2].drawFrame(boss.posX - cameraX, boss.posY - cameraY + 10, 23, camMinX, 0, graphics);
                    camMinX++;
                    if (camMinX > 17) {
                        camMinX = 0;
                    }
                    sprites[2].drawFrame(boss.posX - cameraX - 40, boss.posY - cameraY + 50, 23, camMaxX, 0, graphics);
                    camMaxX++;
                    if (camMaxX > 17) {
                        camMaxX = 0;
                    }
                    // Both of these share camMinY, so they animate in step. x is passed unchanged
                    // while y is offset by cameraY.
                    sprites[2].drawFrame(50, 40 - cameraY, 23, camMinY, 0, graphics);
                    sprites[2].drawFrame(150, 150 - cameraY, 23, camMinY, 0, graphics);
                    camMinY++;
                    if (camMinY > 17) {
                        camMinY = 0;
                    }
                } else {
                    shotCount = 3;
                    animFrame = 0;
                    // The boss leaves activeSprites, but the boss field still holds it, so
                    // shotCount 3 and 4 keep drawing at its last position.
                    activeSprites.removeElement(boss);
                    // The camera moves to every type 2, kind 5 actor it finds. If there are
                    // several, the last one in the Vector wins.
                    for (int i = 0; i < activeSprites.size(); i++) {
                        Actor actor;
                        if ((actor = (Actor) activeSprites.elementAt(i)).type == 2
                            && actor.kind == 5) {
                            // Places that actor at 160 across and 240 down in the view.
                            cameraX = actor.posX - 160;
                            cameraY = actor.posY - 240;
                            actor.setAction(0);
                        }
                    }
                }
            } else if (shotCount == 3) {
                sprites[2].drawFrame(boss.posX - cameraX, boss.posY - cameraY + 10, 23, camMinX, 0, graphics);
                camMinX++;
                if (camMinX > 17) {
                    camMinX = 0;
                }
                sprites[2].drawFrame(boss.posX - cameraX - 40, boss.posY - cameraY + 50, 23, camMaxX, 0, graphics);
                camMaxX++;
                if (camMaxX > 17) {
                    camMaxX = 0;
                }
                sprites[2].drawFrame(50, 80 - cameraY, 23, camMinY, 0, graphics);
                sprites[2].drawFrame(150, 120 - cameraY, 23, camMinY, 0, graphics);
                camMinY++;
                if (camMinY > 17) {
                    camMinY = 0;
                }
                // bossFrame is not incremented in this step, so the box shows only if bossFrame is
                // already above 3 on entry.
                if (bossFrame > 3) {
                    bossFrame = 3;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                    graphics.setColor(0xff0000);
                    graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                    Dialog dialog;
                    (dialog = new Dialog("        #好小子#，你等着，我们走着瞧。", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                    dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                }
                // Once animFrame passes 18, every type 2, kind 5 actor is set running to the
                // right.
                if (animFrame > 18) {
                    shotCount = 4;
                    for (int i = 0; i < activeSprites.size(); i++) {
                        Actor actor = (Actor) activeSprites.elementAt(i);
                        if (actor.type == 2
                            && actor.kind == 5) {
                            actor.setAction(3);
                            actor.setFacing(1);
                            // The velocity comes on top of the +4 per call that shotCount 4 adds
                            // directly to posX.
                            actor.setVelocity(18, 0);
                        }
                    }
                }
            } else if (shotCount == 4) {
                sprites[2].drawFrame(boss.posX - cameraX, boss.posY - cameraY + 10, 23, camMinX, 0, graphics);
                camMinX++;
                if (camMinX > 17) {
                    camMinX = 0;
                }
                sprites[2].drawFrame(boss.posX - cameraX - 40, boss.posY - cameraY + 50, 23, camMaxX, 0, graphics);
                camMaxX++;
                if (camMaxX > 17) {
                    camMaxX = 0;
                }
                sprites[2].drawFrame(50, 40 - cameraY, 23, camMinY, 0, graphics);
                sprites[2].drawFrame(150, 150 - cameraY, 23, camMinY, 0, graphics);
                camMinY++;
                if (camMinY > 17) {
                    camMinY = 0;
                }
                for (int i = 0; i < activeSprites.size(); i++) {
                    Actor actor;
                    if ((actor = (Actor) activeSprites.elementAt(i)).type == 2
                        && actor.kind == 5) {
                        actor.posX += 4;
                        // Ends the step once the actor is 40 pixels past the right edge: posX -
                        // cameraX >= 360 + 40 = 400.
                        if (actor.posX - cameraX >= screenWidth + 40) {
                            shotCount = 5;
                        }
                    }
                }
            } else if (shotCount == 5) {
                // Curtain close: both rectangles are 160 high and move 10 per call. This step
                // starts from whatever curtainTop and curtainBottom hold and does not reset them
                // first.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                curtainTop += 10;
                curtainBottom -= 10;
                // The curtains close after 16 calls from the initial -160 and 320. Both values are
                // then pinned so the screen is fully covered.
                if (curtainTop >= 0) {
                    curtainTop = 0;
                    curtainBottom = centerY;
                    shotCount = 6;
                    animFrame = 0;
                    // Actors are cleared only once the screen is black, so none remain under the
                    // result screen.
                    activeSprites.removeAllElements();
                }
            } else if (shotCount == 6) {
                paintResult(graphics);
                // The result screen stays up until animFrame passes 130.
                if (animFrame > 130) {
                    // Per-stage counters are zeroed before the next stage starts, so its results
                    // start from a clean slate.
                    extraCounter = 0;
                    baseSpeed = screenWidth;
                    dropTimer = 0;
                    bossDefeats = 0;
                    deaths = 0;
                    hitCount = 0;
                    endX = 0;
                    level = 0;
                    stage = 1;
                    subLevel = 0;
                    levelIndex = 1;
                    // stage, level, subLevel and levelIndex are all set before setState, so the
                    // state change sees the next stage's values.
                    setState((byte) 2);
                }
            }
        } else if (stage == 1) {
            // The stage 1 briefing panel is cellSize high, without the extra 20 that stage 0 adds.
            if (shotCount == 0) {
                ImageLoader.fillTranslucent(graphics, 30, centerY - (cellSize / 2), screenWidth - 60, cellSize, 0x77000000);
                graphics.setColor(0xe9e93a);
                graphics.drawRect(30, centerY - (cellSize / 2), screenWidth - 60, cellSize);
                if (overlayTimer == 0) {
                    cellSize += 30;
                    if (cellSize > screenHeight / 3) {
                        cellSize = screenHeight / 3;
                        overlayTimer = 1;
                    }
                } else if (overlayTimer == 1) {
                    (new Dialog("#【 任务 】#/ 村外麦田救人质", font, (screenWidth - 80), 0)).drawText(graphics, centerX, centerY - (cellSize / 2) + 20, 40, 1);
                } else if (overlayTimer == 2) {
                    cellSize -= 30;
                    if (cellSize <= 0) {
                        overlayTimer = 0;
                        cellSize = 10;
                        running = false;
                    }
                }
            } else if (shotCount == 1) {
                // The player's action is reset on every call of the pan.
                player.setAction(0);
                cameraX += 10;
                // caseIndex serves as the right limit of this pan. The camera stops at caseIndex -
                // 360.
                if (cameraX > caseIndex - screenWidth) {
                    cameraX = caseIndex - screenWidth;
                    shotCount = 2;
                    // Restarting bossFrame gives the next dialog its three-call delay.
                    bossFrame = 0;
                }
            } else if (shotCount == 2) {
                if (bossPhase == 0) {
                    bossFrame++;
                    if (bossFrame > 3) {
                        bossFrame = 3;
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setColor(0);
                        graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                        graphics.setColor(0xff0000);
                        graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                        Dialog dialog;
                        (dialog = new Dialog("        谁来救救我们啊~~~~~~~~~#哇哇#~~~~~~~~~~!", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                        dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                    }
                } else if (bossPhase == 1 && bossFrame > 3) {
                    bossFrame = 3;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                    graphics.setColor(0xff0000);
                    graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                    Dialog dialog;
                    (dialog = new Dialog("        吵死啦，这小子#雷公#转世啊~快来人把他接走吧。", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                    dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                }
            } else if (shotCount == 3) {
                cameraX -= 10;
                // Stops the return pan with the player 48 pixels from the left edge of the view.
                if (cameraX < player.posX - 48) {
                    cameraX = player.posX - 48;
                    running = false;
                }
            } else if (shotCount == 4) {
                updateCamera();
                // Walks the player 6 pixels per call toward x = caseIndex - 80, from either side.
                if (player.posX < caseIndex - 80) {
                    player.setFacing(1);
                    player.posX += 6;
                    if (player.posX > caseIndex - 80) {
                        // Both directions clamp to the target exactly. The equality test further
                        // down needs that, because overshooting by a few pixels would never match.
                        player.posX = caseIndex - 80;
                    }
                } else {
                    player.setFacing(0);
                    player.posX -= 6;
                    if (player.posX < caseIndex - 80) {
                        player.posX = caseIndex - 80;
                    }
                }
                // posY is only ever lowered, by 4 per call, down to 48. A player starting above
                // that line never reaches it, and the step never advances.
                if (player.posY > 48) {
                    player.posY -= 4;
                    if (player.posY < 48) {
                        player.posY = 48;
                    }
                }
                // Every kind 6 actor found gets action 3. shotCount, the player action and
                // animFrame are set inside the loop, so they are set again for each match.
                if (player.posX == caseIndex - 80 && player.posY == 48) {
                    for (int i = 0; i < activeSprites.size(); i++) {
                        Actor actor;
                        if ((actor = (Actor) activeSprites.elementAt(i)).kind == 6) {
                            actor.setAction(3);
                            shotCount = 5;
                            player.setAction(0);
                            animFrame = 0;
                        }
                    }
                }
                updateCamera();
            } else if (shotCount == 5) {
                updateCamera();
                for (int i = 0; i < activeSprites.size(); i++) {
                    Actor actor;
                    if ((actor = (Actor) activeSprites.elementAt(i)).kind == 6) {
                        // While this step runs, a kind 6 actor whose current action is done is
                        // switched to mode 3.
                        if (actor.done) {
                            actor.mode = 3;
                        }
                        // An exact match on animFrame, so the spawn happens on one call only.
                        // shotCount then moves on, so it cannot repeat.
                        if (animFrame == 8) {
                            actor.setAction(1);
                            int[] param = {
                                6,
                                43,
                                3,
                                0,
                                0,
                                1,
                                7,
                                0,
                                0,
                                0,
                                0
                            };
                            // This local shadows the boss field. The field keeps its old actor.
                            Actor boss = new Actor(param);
                            // owner must be set before init, matching every other spawn in this
                            // method.
                            boss.owner = this;
                            boss.init();
                            boss.setAction(2);
                            activeSprites.addElement(boss);
                            shotCount = 6;
                            // Returning here stops the loop, so the Vector is not walked further
                            // after the new actor is added, and nothing else is drawn on this
                            // call.
                            return;
                        }
                    }
                }
            } else if (shotCount == 6) {
                for (int i = 0; i < activeSprites.size(); i++) {
                    Actor actor;
                    if ((actor = (Actor) activeSprites.elementAt(i)).kind == 6) {
                        // Kind 6 actors move left 7 pixels per call. The step ends once one is
                        // more than 40 pixels past the left edge of the view.
                        actor.posX -= 7;
                        if (actor.posX - cameraX < -40) {
                            shotCount = 7;
                            // The curtains are re-armed here because an earlier close leaves them
                            // at 0 and centerY.
                            curtainTop = -centerY;
                            curtainBottom = screenHeight;
                        }
                    }
                }
            } else if (shotCount == 7) {
                graphics.setColor(0);
                graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                curtainTop += 10;
                curtainBottom -= 10;
                if (curtainTop >= 0) {
                    curtainTop = 0;
                    curtainBottom = centerY;
                    shotCount = 8;
                    animFrame = 0;
                    activeSprites.removeAllElements();
                    // The result screen runs with frameDelay 20 instead of 80.
                    frameDelay = 20;
                }
            } else if (shotCount == 8) {
                paintResult(graphics);
                if (animFrame > 130) {
                    extraCounter = 0;
                    baseSpeed = screenWidth;
                    dropTimer = 0;
                    bossDefeats = 0;
                    deaths = 0;
                    hitCount = 0;
                    endX = 0;
                    level = 0;
                    stage = 2;
                    subLevel = 0;
                    levelIndex = 3;
                    // frameDelay is restored before the next stage begins.
                    frameDelay = 80;
                    setState((byte) 2);
                }
            }
        } else if (stage == 2) {
            // Each step is an if followed by break. The break leaves the switch, so exactly one
            // step runs per call.
            switch (level) {
                case 0: {
                    if (shotCount == 0) {
                        ImageLoader.fillTranslucent(graphics, 30, centerY - (cellSize / 2), screenWidth - 60, cellSize, 0x77000000);
                        graphics.setColor(0xe9e93a);
                        graphics.drawRect(30, centerY - (cellSize / 2), screenWidth - 60, cellSize);
                        if (overlayTimer == 0) {
                            cellSize += 30;
                            if (cellSize > screenHeight / 3) {
                                cellSize = screenHeight / 3;
                                overlayTimer = 1;
                                // While the panel grows, no text is drawn. This exits the switch
                                // straight away.
                                break;
                            } else {
                                break;
                            }
                        }
                        if (overlayTimer == 1) {
                            (new Dialog("#【 任务 】#/ 豫西矿场炸军车", font, (screenWidth - 80), 0)).drawText(graphics, centerX, centerY - (cellSize / 2) + 20, 40, 1);
                            // The text stays up until overlayTimer is advanced outside this
                            // method.
                            break;
                        }
                        if (overlayTimer == 2) {
                            (new Dialog("#【 游戏提示 】#", font, (screenWidth - 80), 0)).drawText(graphics, centerX, centerY - (cellSize / 2) + 10, 40, 1);
                            (new Dialog("      不要放任何一个敌人通过！使用威力和距离都很大的步枪吧。", font, (screenWidth - 80), 0)).drawText(graphics, 40, centerY - (cellSize / 2) + 30, 30, 0);
                            break;
                        }
                        if (overlayTimer == 3) {
                            cellSize -= 30;
                            if (cellSize <= 0) {
                                overlayTimer = 0;
                                cellSize = 10;
                                // Unlike stages 0 and 1, the collapse moves straight on to
                                // shotCount 1 instead of clearing running.
                                shotCount = 1;
                            }
                        }
                        break;
                    }
                    if (shotCount == 1) {
                        // Pans 12 per call, faster than the 10 used in stages 0 and 1, and stops
                        // at caseIndex - 360.
                        cameraX += 12;
                        if (cameraX > caseIndex - screenWidth) {
                            cameraX = caseIndex - screenWidth;
                            shotCount = 2;
                        }
                        break;
                    }
                    if (shotCount == 2) {
                        // The boss walks left 6 per call and stops 160 pixels left of caseIndex.
                        boss.posX -= 6;
                        if (boss.posX < caseIndex - 160) {
                            boss.posX = caseIndex - 160;
                            shotCount = 3;
                            animFrame = 0;
                            // Zeroing both counters times the dialog and the 20-call wait from the
                            // moment the boss stops.
                            bossFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 3) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        前面就是八路的#根据地#，给我杀进去，寸草不留！！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        // Once animFrame passes 20, the boss's action changes and the first wave
                        // spawns.
                        if (animFrame > 20) {
                            animFrame = 0;
                            shotCount = 4;
                            boss.setAction(1);
                            // One row per actor. Column 1 also sets how far past the right edge of
                            // the view the actor starts.
                            int[][] aParam = {
                                {
                                    3,
                                    4,
                                    3,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    4,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    4,
                                    0,
                                    3,
                                    0,
                                    2,
                                    120,
                                    6,
                                    4,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    5,
                                    0,
                                    3,
                                    0,
                                    2,
                                    113,
                                    6,
                                    7,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    6,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                }
                            };
                            if (aParam != null) {
                                for (int i = 0; i < aParam.length; i++) {
                                    Actor actor;
                                    (actor = new Actor(aParam[i])).owner = this;
                                    actor.init();
                                    // Starts the actor column 1 x 16 pixels past the right edge of
                                    // the view. With column 1 = 4 that is cameraX + 64 + 360, so
                                    // all four share that x.
                                    actor.posX = cameraX + (aParam[i][1] * 16) + screenWidth;
                                    // Every spawned actor walks left at 4.
                                    actor.setVelocity(-4, 0);
                                    activeSprites.addElement(actor);
                                }
                            }
                        }
                        break;
                    }
                    if (shotCount == 4) {
                        // Only type 2 actors are stepped here, so the wave moves during the scene.
                        for (int i = 0; i < activeSprites.size(); i++) {
                            Actor actor;
                            if ((actor = (Actor) activeSprites.elementAt(i)).type == 2) {
                                actor.step();
                            }
                        }

                        // The wave advances for 60 calls after the spawn before the camera pans
                        // back.
                        if (animFrame > 60) {
                            shotCount = 5;
                        }
                        break;
                    }
                    if (shotCount == 5) {
                        cameraX -= 12;
                        // maxX is the lower limit of the return pan.
                        if (cameraX < maxX) {
                            cameraX = maxX;
                            boss.setAction(0);
                            // shotCount stays at 5. Nothing in this method moves it to 6.
                            running = false;
                        }
                        break;
                    }
                    if (shotCount == 6) {
                        cameraX += 12;
                        // Pans back to the boss, then starts its next action.
                        if (cameraX > caseIndex - screenWidth) {
                            cameraX = caseIndex - screenWidth;
                            shotCount++;
                            boss.setAction(2);
                        }
                        break;
                    }
                    if (shotCount == 7) {
                        // Holds until the boss's current action reports done.
                        if (boss.done) {
                            boss.setAction(0);
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 8) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        冲！冲！冲！！！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            animFrame = 0;
                            // The second and third waves spawn six actors each, all at cameraX +
                            // 64 + 360 with the same leftward speed.
                            shotCount++;
                            boss.setAction(1);
                            int[][] aParam = {
                                {
                                    3,
                                    4,
                                    2,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    4,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    3,
                                    0,
                                    3,
                                    0,
                                    2,
                                    120,
                                    6,
                                    4,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    4,
                                    0,
                                    3,
                                    0,
                                    2,
                                    113,
                                    6,
                                    7,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    5,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    6,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    7,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                }
                            };
                            if (aParam != null) {
                                for (int i = 0; i < aParam.length; i++) {
                                    Actor actor;
                                    (actor = new Actor(aParam[i])).owner = this;
                                    actor.init();
                                    actor.posX = cameraX + (aParam[i][1] * 16) + screenWidth;
                                    actor.setVelocity(-4, 0);
                                    activeSprites.addElement(actor);
                                }
                            }
                        }
                        break;
                    }
                    if (shotCount == 9) {
                        for (int i = 0; i < activeSprites.size(); i++) {
                            Actor actor;
                            if ((actor = (Actor) activeSprites.elementAt(i)).type == 2) {
                                actor.step();
                            }
                        }

                        if (animFrame > 60) {
                            shotCount++;
                        }
                        break;
                    }
                    // Same return pan as shotCount 5. Nothing here moves shotCount on to 11.
                    if (shotCount == 10) {
                        cameraX -= 12;
                        if (cameraX < maxX) {
                            cameraX = maxX;
                            boss.setAction(0);
                            running = false;
                        }
                        break;
                    }
                    if (shotCount == 11) {
                        cameraX += 12;
                        if (cameraX > caseIndex - screenWidth) {
                            cameraX = caseIndex - screenWidth;
                            shotCount++;
                            boss.setAction(2);
                        }
                        break;
                    }
                    if (shotCount == 12) {
                        if (boss.done) {
                            boss.setAction(0);
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 13) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        八嘎！都是饭桶！别停下！给我冲！!", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            animFrame = 0;
                            shotCount++;
                            boss.setAction(1);
                            int[][] aParam = {
                                {
                                    3,
                                    4,
                                    2,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    4,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    3,
                                    0,
                                    3,
                                    0,
                                    2,
                                    120,
                                    6,
                                    4,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    4,
                                    0,
                                    3,
                                    0,
                                    2,
                                    113,
                                    6,
                                    7,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    5,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    6,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                },
                                {
                                    3,
                                    4,
                                    7,
                                    0,
                                    3,
                                    0,
                                    2,
                                    0,
                                    1,
                                    6,
                                    100
                                }
                            };
                            if (aParam != null) {
                                for (int i = 0; i < aParam.length; i++) {
                                    Actor actor;
                                    (actor = new Actor(aParam[i])).owner = this;
                                    actor.init();
                                    actor.posX = cameraX + (aParam[i][1] * 16) + screenWidth;
                                    actor.setVelocity(-4, 0);
                                    activeSprites.addElement(actor);
                                }
                            }
                        }
                        break;
                    }
                    if (shotCount == 14) {
                        for (int i = 0; i < activeSprites.size(); i++) {
                            Actor actor;
                            if ((actor = (Actor) activeSprites.elementAt(i)).type == 2) {
                                actor.step();
                            }
                        }

                        if (animFrame > 60) {
                            shotCount++;
                        }
                        break;
                    }
                    // Same return pan again. shotCount 16 is likewise not reached from this
                    // method.
                    if (shotCount == 15) {
                        cameraX -= 12;
                        if (cameraX < maxX) {
                            cameraX = maxX;
                            boss.setAction(0);
                            running = false;
                        }
                        break;
                    }
                    if (shotCount == 16) {
                        cameraX += 12;
                        if (cameraX > caseIndex - screenWidth) {
                            cameraX = caseIndex - screenWidth;
                            shotCount++;
                            boss.setAction(2);
                            // The counters are reset here because shotCount 17 goes straight to
                            // the retreat dialog.
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 17) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        死光啦？！暂时撤退。你滴，追上来滴不要.....", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            shotCount++;
                        }
                        break;
                    }
                    if (shotCount == 18) {
                        boss.posX += 6;
                        // The boss walks right until it is 60 pixels past caseIndex.
                        if (boss.posX > caseIndex + 60) {
                            // Switches to level 1 of this stage without the curtain or result
                            // screen. The per-stage counters are not reset, so they carry over.
                            subLevel = 1;
                            level = 1;
                            gotoLevel = 0;
                            shotCount = 0;
                            overlayTimer = 0;
                            // running is set true again and overlayTimer zeroed before setState,
                            // so level 1 starts its script.
                            running = true;
                            setState((byte) 2);
                        }
                    }
                    break;
                }
                case 1: {
                    if (shotCount == 0) {
                        cameraX += 12;
                        // Level 1 pans to the map's right edge (spriteWidth - 360) rather than to
                        // caseIndex.
                        if (cameraX > currentLevel.spriteWidth - screenWidth) {
                            cameraX = currentLevel.spriteWidth - screenWidth;
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 1) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        果然追上来啦，士兵们，包围他.....", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            shotCount++;
                        }
                        break;
                    }
                    if (shotCount == 2) {
                        cameraX -= 12;
                        if (cameraX < maxX) {
                            cameraX = maxX;
                            // shotCount stays at 2. Nothing in this method moves it on to 3.
                            running = false;
                        }
                        break;
                    }
                    if (shotCount == 3) {
                        cameraX += 12;
                        if (cameraX > currentLevel.spriteWidth - screenWidth) {
                            cameraX = currentLevel.spriteWidth - screenWidth;
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 4) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        他已经筋疲力尽！给我拿下！！！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            shotCount++;
                        }
                        break;
                    }
                    if (shotCount == 5) {
                        cameraX -= 12;
                        if (cameraX < maxX) {
                            cameraX = maxX;
                            // shotCount stays at 5. Nothing in this method moves it on to 6.
                            running = false;
                        }
                        break;
                    }
                    if (shotCount == 6) {
                        cameraX += 12;
                        if (cameraX > currentLevel.spriteWidth - screenWidth) {
                            cameraX = currentLevel.spriteWidth - screenWidth;
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 7) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        搜噶~今天到此为止~记住！大日本皇军灰肥来滴！！！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            shotCount++;
                        }
                        break;
                    }
                    if (shotCount == 8) {
                        boss.posX += 6;
                        // The boss walks right until it is 60 pixels past the map's right edge.
                        if (boss.posX > currentLevel.spriteWidth + 60) {
                            shotCount++;
                        }
                        break;
                    }
                    if (shotCount == 9) {
                        cameraX -= 12;
                        if (cameraX < maxX) {
                            cameraX = maxX;
                            shotCount++;
                            // The curtains are re-armed before the close in shotCount 10.
                            curtainTop = -centerY;
                            curtainBottom = screenHeight;
                        }
                        break;
                    }
                    if (shotCount == 10) {
                        graphics.setColor(0);
                        graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                        graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                        curtainTop += 10;
                        curtainBottom -= 10;
                        if (curtainTop >= 0) {
                            curtainTop = 0;
                            curtainBottom = centerY;
                            shotCount = 11;
                            animFrame = 0;
                            activeSprites.removeAllElements();
                            // The result screen runs with frameDelay 20 instead of 80.
                            frameDelay = 20;
                        }
                        break;
                    }
                    if (shotCount == 11) {
                        paintResult(graphics);
                        if (animFrame > 130) {
                            extraCounter = 0;
                            baseSpeed = screenWidth;
                            dropTimer = 0;
                            bossDefeats = 0;
                            deaths = 0;
                            hitCount = 0;
                            endX = 0;
                            level = 0;
                            stage = 3;
                            subLevel = 0;
                            levelIndex = 5;
                            // frameDelay is restored before stage 3 begins.
                            frameDelay = 80;
                            setState((byte) 2);
                        }
                    }
                    break;
                }
            }
        } else if (stage == 3) {
            // Only levels 0 and 2 have scripted steps. For level 1 this method draws nothing.
            switch (level) {
                case 0: {
                    if (shotCount == 0) {
                        ImageLoader.fillTranslucent(graphics, 30, centerY - (cellSize / 2), screenWidth - 60, cellSize, 0x77000000);
                        graphics.setColor(0xe9e93a);
                        graphics.drawRect(30, centerY - (cellSize / 2), screenWidth - 60, cellSize);
                        if (overlayTimer == 0) {
                            cellSize += 30;
                            if (cellSize > screenHeight / 3) {
                                cellSize = screenHeight / 3;
                                overlayTimer = 1;
                                break;
                            } else {
                                break;
                            }
                        }
                        if (overlayTimer == 1) {
                            (new Dialog("#【 任务 】#/ 赵村殿后除内奸", font, (screenWidth - 80), 0)).drawText(graphics, centerX, centerY - (cellSize / 2) + 20, 40, 1);
                            break;
                        }
                        if (overlayTimer == 2) {
                            cellSize -= 30;
                            if (cellSize <= 0) {
                                overlayTimer = 0;
                                cellSize = 10;
                                // The stage 3 briefing collapses and clears running, with
                                // shotCount left at 0.
                                running = false;
                            }
                        }
                        break;
                    }
                    if (shotCount == 1) {
                        // The player's action is reset on every call of the pan.
                        player.setAction(0);
                        cameraX += 12;
                        if (cameraX > currentLevel.spriteWidth - screenWidth) {
                            cameraX = currentLevel.spriteWidth - screenWidth;
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 2) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        太君，就是他！最坏最凶狠的八路就是他！！！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 3) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        你滴，闪开。交他给我们，思密达！！！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                            // The boss is given action 3 and a rightward velocity before it walks
                            // off.
                            boss.setAction(3);
                            boss.setVelocity(4, 0);
                        }
                        break;
                    }
                    if (shotCount == 4) {
                        // Moves by the boss's own speed on every call, on top of the velocity just
                        // set.
                        boss.posX += boss.speed;
                        if (boss.posX > currentLevel.spriteWidth + 20) {
                            shotCount++;
                            // Removed once 20 pixels past the map's right edge. The boss field
                            // still refers to it.
                            activeSprites.removeElement(boss);
                        }
                        break;
                    }
                    if (shotCount == 5) {
                        cameraX -= 12;
                        if (cameraX < maxX) {
                            cameraX = maxX;
                            // shotCount stays at 5 when running is cleared.
                            running = false;
                        }

                    }
                    break;
                }
                case 2: {
                    if (shotCount == 0) {
                        cameraX += 12;
                        if (cameraX > currentLevel.spriteWidth - screenWidth) {
                            cameraX = currentLevel.spriteWidth - screenWidth;
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 1) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        这小子太邪门~太君救命~~~~！！！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 2) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        八卦~~~压路~~~！！！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 3) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        先干掉#傻大个#，再收拾#汉奸#，你跑不掉的！！！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            bossFrame = 0;
                            animFrame = 0;
                            // running is cleared but shotCount stays 3. bossFrame and animFrame
                            // are reset, so re-entering the step would replay its dialog.
                            running = false;
                        }
                        break;
                    }
                    if (shotCount == 4) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        太君~~~我靠~~~快来啊~~~！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            // Two reinforcements. Column 1 picks the side they enter from and how
                            // far off screen they start.
                            int[][] aParam = {
                                {
                                    5,
                                    4,
                                    9,
                                    0,
                                    3,
                                    1,
                                    2,
                                    0,
                                    96,
                                    15,
                                    300
                                },
                                {
                                    5,
                                    4,
                                    4,
                                    0,
                                    3,
                                    1,
                                    2,
                                    0,
                                    96,
                                    15,
                                    300
                                }
                            };
                            if (aParam != null) {
                                for (int i = 0; i < aParam.length; i++) {
                                    Actor actor;
                                    (actor = new Actor(aParam[i])).owner = this;
                                    actor.init();
                                    // A negative column 1 starts the actor left of the view,
                                    // moving right. For example, -2 gives cameraX - 32 and speed
                                    // +6. Otherwise the actor starts past the right edge and moves
                                    // left.
                                    if (aParam[i][1] < 0) {
                                        actor.posX = cameraX + aParam[i][1] * 16;
                                        actor.setVelocity(6, 0);
                                    } else {
                                        actor.posX = cameraX + (aParam[i][1] * 16) + screenWidth;
                                        actor.setVelocity(-6, 0);
                                    }

                                    activeSprites.addElement(actor);
                                }

                            }
                            // Spawning also clears running and leaves shotCount unchanged.
                            running = false;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 5) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        太君~~~我撑不住啦~~~！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            int[][] aParam = {
                                {
                                    5,
                                    4,
                                    9,
                                    0,
                                    3,
                                    1,
                                    2,
                                    0,
                                    96,
                                    15,
                                    300
                                },
                                {
                                    5,
                                    4,
                                    4,
                                    0,
                                    3,
                                    1,
                                    2,
                                    0,
                                    96,
                                    15,
                                    300
                                }
                            };
                            if (aParam != null) {
                                for (int i = 0; i < aParam.length; i++) {
                                    Actor actor;
                                    (actor = new Actor(aParam[i])).owner = this;
                                    actor.init();
                                    if (aParam[i][1] < 0) {
                                        actor.posX = cameraX + aParam[i][1] * 16;
                                        actor.setVelocity(6, 0);
                                    } else {
                                        actor.posX = cameraX + (aParam[i][1] * 16) + screenWidth;
                                        actor.setVelocity(-6, 0);
                                    }

                                    activeSprites.addElement(actor);
                                }

                            }
                            running = false;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    // This close starts from whatever curtainTop and curtainBottom hold. They are
                    // not reset in this method beforehand.
                    if (shotCount == 6) {
                        graphics.setColor(0);
                        graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                        graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                        curtainTop += 10;
                        curtainBottom -= 10;
                        if (curtainTop >= 0) {
                            curtainTop = 0;
                            curtainBottom = centerY;
                            shotCount = 7;
                            animFrame = 0;
                            activeSprites.removeAllElements();
                        }
                        break;
                    }
                    if (shotCount == 7) {
                        paintResult(graphics);
                        if (animFrame > 130) {
                            extraCounter = 0;
                            baseSpeed = screenWidth;
                            dropTimer = 0;
                            bossDefeats = 0;
                            deaths = 0;
                            hitCount = 0;
                            endX = 0;
                            level = 0;
                            stage = 4;
                            subLevel = 0;
                            levelIndex = 7;
                            // stage 3 does not touch frameDelay around its result screen.
                            setState((byte) 2);
                        }
                    }
                    break;
                }
            }
        } else if (stage == 4) {
            switch (level) {
                case 0: {
                    if (shotCount == 0) {
                        ImageLoader.fillTranslucent(graphics, 30, centerY - (cellSize / 2), screenWidth - 60, cellSize, 0x77000000);
                        graphics.setColor(0xe9e93a);
                        graphics.drawRect(30, centerY - (cellSize / 2), screenWidth - 60, cellSize);
                        if (overlayTimer == 0) {
                            cellSize += 30;
                            if (cellSize > screenHeight / 3) {
                                cellSize = screenHeight / 3;
                                overlayTimer = 1;
                                break;
                            } else {
                                break;
                            }
                        }
                        if (overlayTimer == 1) {
                            (new Dialog("#【 任务 】#/ 孤身潜入追间谍", font, (screenWidth - 80), 0)).drawText(graphics, centerX, centerY - (cellSize / 2) + 20, 40, 1);
                            break;
                        }
                        if (overlayTimer == 2) {
                            cellSize -= 30;
                            if (cellSize <= 0) {
                                overlayTimer = 0;
                                cellSize = 10;
                                // Unlike the other briefings, the collapse moves straight into the
                                // first dialog. bossFrame and animFrame are reset so its delay
                                // runs from here.
                                shotCount++;
                                bossFrame = 0;
                                animFrame = 0;
                            }
                        }
                        break;
                    }
                    if (shotCount == 1) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("      县城有敌人的重兵把守，处处危险，我最好乔装一下。", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            bossFrame = 0;
                            animFrame = 0;
                            shotCount++;
                        }
                        break;
                    }
                    if (shotCount == 2) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        八路进城了~~就是他~~化成灰我都认得出！！！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 3) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        哈哈，也好，省得麻烦了……", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            bossFrame = 0;
                            animFrame = 0;
                            // The last dialog clears running with shotCount left at 3.
                            running = false;
                        }

                    }
                    break;
                }
                case 1: {
                    if (shotCount == 0) {
                        cameraX += 12;
                        // Pans to caseIndex - 360.
                        if (cameraX > caseIndex - screenWidth) {
                            cameraX = caseIndex - screenWidth;
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 1) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        终于追上你了，快把情报交出来！！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            bossFrame = 0;
                            animFrame = 0;
                            shotCount++;
                        }
                        break;
                    }
                    if (shotCount == 2) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        哼哼~你先抓到我再说~！！！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            shotCount++;
                            bossFrame = 0;
                            animFrame = 0;
                        }
                        break;
                    }
                    if (shotCount == 3) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("        头疼，到底哪个才是我要找的女间谍？？", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            bossFrame = 0;
                            animFrame = 0;
                            shotCount++;
                        }
                        break;
                    }
                    if (shotCount == 4) {
                        cameraX -= 12;
                        if (cameraX < maxX) {
                            cameraX = maxX;
                            // shotCount stays at 4. Nothing in this method moves it on to 5.
                            running = false;
                        }
                        break;
                    }
                    // This close starts from whatever curtainTop and curtainBottom hold. They are
                    // not reset in this method beforehand.
                    if (shotCount == 5) {
                        graphics.setColor(0);
                        graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                        graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                        curtainTop += 10;
                        curtainBottom -= 10;
                        if (curtainTop >= 0) {
                            curtainTop = 0;
                            curtainBottom = centerY;
                            shotCount = 6;
                            animFrame = 0;
                            activeSprites.removeAllElements();
                        }
                        break;
                    }
                    if (shotCount == 6) {
                        paintResult(graphics);
                        if (animFrame > 130) {
                            extraCounter = 0;
                            baseSpeed = screenWidth;
                            dropTimer = 0;
                            bossDefeats = 0;
                            deaths = 0;
                            hitCount = 0;
                            endX = 0;
                            level = 0;
                            stage = 5;
                            subLevel = 0;
                            levelIndex = 9;
                            setState((byte) 2);
                        }
                    }
                    break;
                }
            }
        } else if (stage == 5) {
            // Level 0 has no shotCount check. The briefing panel runs whatever shotCount holds.
            switch (level) {
                case 0: {
                    ImageLoader.fillTranslucent(graphics, 30, centerY - (cellSize / 2), screenWidth - 60, cellSize, 0x77000000);
                    graphics.setColor(0xe9e93a);
                    graphics.drawRect(30, centerY - (cellSize / 2), screenWidth - 60, cellSize);
                    if (overlayTimer == 0) {
                        cellSize += 30;
                        if (cellSize > screenHeight / 3) {
                            cellSize = screenHeight / 3;
                            overlayTimer = 1;
                            break;
                        } else {
                            break;
                        }
                    }
                    if (overlayTimer == 1) {
                        (new Dialog("#【 任务 】#/ 突击道场斩敌酋", font, (screenWidth - 80), 0)).drawText(graphics, centerX, centerY - (cellSize / 2) + 20, 40, 1);
                        break;
                    }
                    if (overlayTimer == 2) {
                        cellSize -= 30;
                        if (cellSize <= 0) {
                            overlayTimer = 0;
                            cellSize = 10;
                            running = false;
                        }
                    }
                    break;
                }
                case 1: {
                    // The player's action is reset on every call of the pan.
                    if (shotCount == 0) {
                        player.setAction(0);
                        cameraX += 12;
                        if (cameraX > caseIndex - screenWidth) {
                            cameraX = caseIndex - screenWidth;
                            shotCount = 1;
                            bossFrame = 0;
                            animFrame = 0;
                            // bossPhase selects which of three exchanges shows within shotCount 1.
                            bossPhase = 0;
                        }
                        break;
                    }
                    if (shotCount == 1) {
                        // Each phase shows its dialog and then hands over to the next once
                        // animFrame passes 20. Phase 2 ends the exchange.
                        if (bossPhase == 0) {
                            bossFrame++;
                            if (bossFrame > 3) {
                                bossFrame = 3;
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0);
                                graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                                Dialog dialog;
                                (dialog = new Dialog("        呦喜，竟然能到达这里，你是真正的勇士。和你对决是种荣誉!", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                                dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                            }
                            if (animFrame > 20) {
                                bossFrame = 0;
                                animFrame = 0;
                                bossPhase = 1;
                            }
                            break;
                        }
                        if (bossPhase == 1) {
                            bossFrame++;
                            if (bossFrame > 3) {
                                bossFrame = 3;
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0);
                                graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                                Dialog dialog;
                                (dialog = new Dialog("        过奖过奖，承让承让。拔刀吧！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                                dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                            }
                            if (animFrame > 20) {
                                bossFrame = 0;
                                animFrame = 0;
                                bossPhase = 2;
                            }
                            break;
                        }
                        if (bossPhase == 2) {
                            bossFrame++;
                            if (bossFrame > 3) {
                                bossFrame = 3;
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                graphics.setColor(0);
                                graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                                graphics.setColor(0xff0000);
                                graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                                Dialog dialog;
                                (dialog = new Dialog("        谁说要用刀，我是用手雷滴！", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                                dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                            }
                            if (animFrame > 20) {
                                bossFrame = 0;
                                animFrame = 0;
                                // bossPhase is set back to 0 so later steps and scenes start from
                                // the first phase.
                                bossPhase = 0;
                                shotCount = 2;
                                // Three actors. Column 1 values 4, 3 and 6 place them 64, 48 and
                                // 96 pixels past the right edge of the view.
                                int[][] aParam = {
                                    {
                                        4,
                                        4,
                                        2,
                                        0,
                                        3,
                                        0,
                                        2,
                                        0,
                                        9000,
                                        20,
                                        0
                                    },
                                    {
                                        4,
                                        3,
                                        6,
                                        0,
                                        3,
                                        0,
                                        2,
                                        0,
                                        9000,
                                        20,
                                        0
                                    },
                                    {
                                        3,
                                        6,
                                        3,
                                        0,
                                        3,
                                        0,
                                        2,
                                        0,
                                        9000,
                                        16,
                                        0
                                    }
                                };
                                if (aParam != null) {
                                    for (int i = 0; i < aParam.length; i++) {
                                        Actor actor;
                                        (actor = new Actor(aParam[i])).owner = this;
                                        actor.init();
                                        actor.posX = cameraX + (aParam[i][1] * 16) + screenWidth;
                                        // Each actor's action is set before its velocity of -6.
                                        actor.setAction(3);
                                        actor.setVelocity(-6, 0);
                                        activeSprites.addElement(actor);
                                    }
                                }
                                // The boss changes action once the wave is out.
                                boss.setAction(4);
                            }
                        }
                        break;
                    }
                    if (shotCount == 2) {
                        for (int i = 0; i < activeSprites.size(); i++) {
                            Actor actor;
                            if ((actor = (Actor) activeSprites.elementAt(i)).type == 2) {
                                actor.step();
                            }
                        }

                        // Only type 2 actors are stepped, for 30 calls, before the camera pans
                        // back.
                        if (animFrame > 30) {
                            shotCount = 3;
                        }
                        break;
                    }
                    if (shotCount == 3) {
                        cameraX -= 12;
                        // Stops the return pan with the player 48 pixels from the left edge of the
                        // view.
                        if (cameraX < player.posX - 48) {
                            cameraX = player.posX - 48;
                            running = false;
                        }
                        break;
                    }
                    if (shotCount == 4) {
                        player.setAction(0);
                        cameraX += 12;
                        if (cameraX > caseIndex - screenWidth) {
                            cameraX = caseIndex - screenWidth;
                            shotCount = 5;
                            bossFrame = 0;
                            animFrame = 0;
                            bossPhase = 0;
                        }
                        break;
                    }
                    if (shotCount == 5) {
                        bossFrame++;
                        if (bossFrame > 3) {
                            bossFrame = 3;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(20, centerY - 40, screenWidth - 40, 80);
                            graphics.setColor(0xff0000);
                            graphics.drawRect(19, centerY - 41, screenWidth - 38, 82);
                            Dialog dialog;
                            (dialog = new Dialog("就算死也要拖着你一起！！！！!", font, (screenWidth - 80), 0)).textColor = 0xffffff;
                            dialog.drawText(graphics, 40, centerY - 20, 30, 0);
                        }
                        if (animFrame > 20) {
                            bossFrame = 0;
                            animFrame = 0;
                            bossPhase = 1;
                            shotCount = 6;
                            // The point is set in map coordinates. It is drawn at pixelX - cameraX
                            // and pixelY - cameraY, i.e. map (180, 240) with the defaults.
                            pixelX = centerX;
                            pixelY = centerY + 80;
                            // specialActive stays true for the 18 calls of this animation.
                            specialActive = true;
                        }
                        break;
                    }
                    if (shotCount == 6) {
                        sprites[2].drawFrame(pixelX - cameraX, pixelY - cameraY, 23, specialAnim, 0, graphics);
                        specialAnim++;
                        // After the 18 frames the flag is cleared and the step moves on to the
                        // curtain.
                        if (specialAnim > 17) {
                            specialAnim = 0;
                            specialActive = false;
                            shotCount = 7;
                        }
                        break;
                    }
                    // This close starts from whatever curtainTop and curtainBottom hold. They are
                    // not reset in this method beforehand.
                    if (shotCount == 7) {
                        graphics.setColor(0);
                        graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                        graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                        curtainTop += 10;
                        curtainBottom -= 10;
                        if (curtainTop >= 0) {
                            curtainTop = 0;
                            curtainBottom = centerY;
                            shotCount = 8;
                            animFrame = 0;
                            activeSprites.removeAllElements();
                        }
                        break;
                    }
                    if (shotCount == 8) {
                        paintResult(graphics);
                        if (animFrame > 130) {
                            extraCounter = 0;
                            baseSpeed = screenWidth;
                            dropTimer = 0;
                            bossDefeats = 0;
                            deaths = 0;
                            hitCount = 0;
                            endX = 0;
                            level = 0;
                            // The next stage is 6, with levelIndex 11. levelIndex has been 1, 3,
                            // 5, 7 and 9 for stages 1 to 5.
                            stage = 6;
                            subLevel = 0;
                            levelIndex = 11;
                            setState((byte) 2);
                        }
                    }
                    break;
                }
            }
        }
    }
}
