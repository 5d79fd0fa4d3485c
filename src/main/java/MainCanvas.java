import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable game canvas. The run() loop advances the current state about every frameDelay ms and
 * repaints; key and touch input drives state changes through keyPressed.
 */
public class MainCanvas extends Canvas implements Runnable {
	static boolean enabled = true;
	static boolean debugMode = false;
	static boolean paused = false;

	MainMIDlet midlet;
	static int screenWidth = 360;
	static int screenHeight = 320;
	static int cameraY = -centerY;
	long frameDelay = 80L;
	int animFrame = 0;
	int state = 8;
	public int keyAction;
	Font font;

	Image logoImage;
	Image musicIcon;
	Image titleImage;
	Image bottomImage = null;
	Image[] digitImages = new Image[10];
	MenuScreen loadedScreen;
	int loadedPercent;
	int bgmIndex;
	SoundPlayer soundPlayer;

	int levelIndex;
	int selectedItem = -1;
	int frameCount;
	Dialog bar;
	int coins;
	int[] charWidths = new int[4];

	int levelHeight = 200;
	int world;
	int level;

	Sprite[] sprites;

	Actor player;
	int bonusScore = 0;
	Vector activeSprites;
	int caseIndex;
	int gotoFlag;
	int deaths2;
	boolean keysEnabled;
	int shotCount;
	boolean running = true;
	int overlayTimer = 0;
	int cellSize = 10;
	boolean finished;
	Actor boss;
	int bossFrame;
	int bossPhase;
	int lives = 3;
	boolean bonusShown;
	SaveStore hud;
	int dropTimer;
	int extraCounter;
	int baseSpeed = screenWidth;
	boolean menuRequested = false;
	boolean hidden;

	// Touch regions are mapped onto the soft keys and the on-screen direction pad
	protected void pointerPressed(int px, int py) {
		super.pointerPressed(px, py);
		int key = 0;
		int x = px;
		int y = py;
		if (x > 0 && x < 120 && y > 290 && y < 380) {
			key = -6;
		} else if (x > 240 && x < 360 && y > 290 && y < 380) {
			key = -7;
		} else if (x > 260 && x < 360 && y > 450 && y < 550) {
			key = 48;
		}
		if (x > 106 && x < 156 && y > 482 && y < 532) {
			key = -5;
		}
		if (x > 106 && x < 156 && y > 431 && y < 481) {
			key = -1;
		}
		if (x > 106 && x < 156 && y > 533 && y < 583) {
			key = -2;
		}
		if (x > 55 && x < 105 && y > 482 && y < 532) {
			key = -3;
		}
		if (x > 157 && x < 207 && y > 482 && y < 532) {
			key = -4;
		}
		keyPressed(key);
	}

	protected void pointerReleased(int px, int py) {
		// Must use the same regions as pointerPressed. keyReleased ignores the code anyway and
		// clears keyAction on any release.
		super.pointerReleased(px, py);
		int key = 0;
		int x = px;
		int y = py;
		if (x > 0 && x < 120 && y > 290 && y < 380) {
			key = -6;
		} else if (x > 240 && x < 360 && y > 290 && y < 380) {
			key = -7;
		} else if (x > 260 && x < 360 && y > 450 && y < 550) {
			key = 48;
		}
		if (x > 106 && x < 156 && y > 482 && y < 532) {
			key = -5;
		}
		if (x > 106 && x < 156 && y > 431 && y < 481) {
			key = -1;
		}
		if (x > 106 && x < 156 && y > 533 && y < 583) {
			key = -2;
		}
		if (x > 55 && x < 105 && y > 482 && y < 532) {
			key = -3;
		}
		if (x > 157 && x < 207 && y > 482 && y < 532) {
			key = -4;
		}
		keyReleased(key);
	}

	protected void keyPressed(int key) {
		// While hidden, only -5 is handled. It restarts the track for the current state and
		// returns, so the press is not also used as input. Mute is reapplied afterwards when sound
		// is off.
		if (hidden && key == -5) {
			hidden = false;
			if (state == 8) {
				soundPlayer.play("/mid/tiger.mid", 1);
			} else if (state == 9) {
				soundPlayer.play("/mid/0.mid", -1);
			} else {
				soundPlayer.play("/mid/1.mid", -1);
			}
			if (paused) {
				soundPlayer.mute();
			}
			return;
		}
		// Maps digits '2','8','4','6' and the pad codes to keyAction values 2, 8, 4, 6, 5. In
		// every state, 84 is accepted wherever -5 confirms.
		if (key == 50 || key == -1) {
			keyAction = 2;
		} else if (key == 56 || key == -2) {
			keyAction = 8;
		} else if (key == 52 || key == -3) {
			keyAction = 4;
		} else if (key == 54 || key == -4) {
			keyAction = 6;
		} else if (key == 84 || key == -5) {
			keyAction = 5;
		}
		switch (state) {
			case 11: {
				if (key == -7) {
					midlet.exit();
				} else if (key == -6) {
					try {
						midlet.platformRequest("http://www.game-studio.example");
					} catch (ConnectionNotFoundException ex) {
						ex.printStackTrace();
					}
					// Exits whether or not the platform request succeeded.
					midlet.exit();
				}
				break;
			}
			case 8: {
				// -6 turns sound off and -7 keeps it on. Both drop the intro images before moving
				// on.
				if (key == -6) {
					if (!paused) {
						soundPlayer.mute();
						paused = true;
					}
					logoImage = null;
					musicIcon = null;
					bottomImage = null;
					setState((byte) 10);
				} else if (key == -7) {
					if (paused) {
						soundPlayer.unmute();
						paused = false;
					}
					logoImage = null;
					musicIcon = null;
					bottomImage = null;
					setState((byte) 10);
				}
				break;
			}
			case 9: {
				// While selectedItem is -1, confirm does nothing; run() sets it to 0 after three
				// frames. The first confirm arms it, and the second turns the page.
				if (key == -5 || key == 84) {
					if (selectedItem == 0) {
						selectedItem = 1;
					} else if (selectedItem == 1) {
						levelHeight -= 80;
						selectedItem = 0;
						// Snaps to the next multiple of four lines, so four lines show per page.
						// Example: 6 -> 4 + 4 = 8.
						frameCount = frameCount / 4 * 4 + 4;
						charWidths = new int[4];
						if (bar.lineCount - frameCount <= 0) {
							// At the end of a text, an even levelIndex ends the scene. An odd one
							// moves straight on to the next text.
							if (levelIndex % 2 == 0) {
								bgmIndex = 1;
								finished = true;
							} else {
								++levelIndex;
								selectedItem = 0;
								frameCount = 0;
								charWidths = new int[4];
								levelHeight = 200;
								// texts holds entries 0..11; at 12 no dialog is built and the
								// state changes below.
								if (levelIndex < 12) {
									LevelData levelData = new LevelData();
									bar = new Dialog(
											levelData.texts[levelIndex],
											font, screenWidth - 60, 0);
								}
							}
						}
					}
				} else if (key == -7) {
					if (levelIndex % 2 == 0) {
						bgmIndex = 1;
						finished = true;
					} else {
						++levelIndex;
						selectedItem = 0;
						frameCount = 0;
						charWidths = new int[4];
						levelHeight = 200;
						if (levelIndex < 12) {
							LevelData levelData = new LevelData();
							bar = new Dialog(
									levelData.texts[levelIndex], font,
									screenWidth - 60, 0);
						}
					}
				}
				if (levelIndex == 12) {
					setState((byte) 7);
				}
				break;
			}
			case 7: {
				if (key == -7) {
					levelIndex = level = world = 0;
					titleImage = ImageLoader.load("/other/MAIN.png");
					DataFile dataFile = new DataFile();
					dataFile.load("/menuData");
					Sprite menuSprite = new Sprite(dataFile, 0);
					loadedScreen = new MenuScreen(menuSprite, midlet);
					running = true;
					setState((byte) 1);
				}
				break;
			}
			case 6: {
				if (key == -7) {
					// Any existing save is replaced, not merged.
					if (!hud.isEmpty()) {
						hud.clear();
					}
					// Save layout: [0] world, [1] level, [2] health, [3] score, [4] lives, [5]
					// bonusScore. Loading in state 1 reads back only 0, 1, 4 and 5.
					hud.save(world, level, player.health, player.score, lives, bonusScore);
					bgmIndex = 2;
					setState((byte) 2);
				} else if (key == -6) {
					if (!hud.isEmpty()) {
						hud.clear();
					}
					hud.save(world, level, player.health, player.score, lives, bonusScore);
					titleImage = ImageLoader.load("/other/MAIN.png");
					DataFile dataFile = new DataFile();
					dataFile.load("/menuData");
					Sprite menuSprite = new Sprite(dataFile, 0);
					new DataFile().load("/logoData");
					loadedScreen = new MenuScreen(menuSprite, midlet);
					gotoFlag = world = level = 0;
					bgmIndex = 0;
					levelIndex = 0;
					running = true;
					setState((byte) 1);
				}
				break;
			}
			case 4: {
				handleKey2(key);
				break;
			}
			case 1: {
				loadedScreen.handleKey(key);
				if (loadedScreen.state == 0) {
					finished = true;
					return;
				}
				// Confirming menu entry 3 applies the current paused flag to the sound player.
				if (loadedScreen.state == -1
						&& loadedScreen.cursor == 3
						&& (key == -5 || key == 84)) {
					if (paused) {
						soundPlayer.mute();
					} else {
						soundPlayer.unmute();
					}
					return;
				}
				if (loadedScreen.state == 1) {
					if (!hud.isEmpty()) {
						world = hud.load()[0];
						level = hud.load()[1];
						lives = hud.load()[4];
						bonusScore = hud.load()[5];
						bgmIndex = 2;
						setState((byte) 2);
					} else {
						// With no save to continue, the menu goes back to its idle state.
						loadedScreen.state = -1;
					}
				}
				break;
			}
			case 3: {
				// While running is true, a scripted scene is shown, and confirm only advances its
				// overlayTimer or bossPhase steps. Normal play runs with running false.
				if (running) {
					if (world == 0) {
						if (shotCount == 0) {
							if ((overlayTimer == 1 || overlayTimer == 2)
									&& (key == 84 || key == -5)) {
								++overlayTimer;
							}
						} else if (shotCount == 1) {
							if (overlayTimer == 1) {
								if (bossFrame == 3 && (key == 84 || key == -5)) {
									bossFrame = 0;
									++bossPhase;
									if (bossPhase > 2) {
										bossPhase = 0;
										++overlayTimer;
									}
								}
							}
						}
					} else if (world == 1) {
						if (shotCount == 0) {
							if (overlayTimer == 1 && (key == 84 || key == -5)) {
								++overlayTimer;
							}
						} else if (shotCount == 2) {
							if (bossPhase == 0) {
								if (key == 84 || key == -5) {
									bossPhase = 1;
									bossFrame = 0;
									boss.setAction(0);
								}
							} else if (bossPhase == 1) {
								if (key == 84 || key == -5) {
									overlayTimer = 0;
									bossPhase = 0;
									shotCount = 3;
									bossFrame = 0;
								}
							}
						}
					} else if (world == 2) {
						if (shotCount == 0 && (overlayTimer == 1 || overlayTimer == 2)
								&& (key == 84 || key == -5)) {
							++overlayTimer;
						}
					} else if (world == 3) {
						if (shotCount == 0) {
							if (overlayTimer == 1 && (key == 84 || key == -5)) {
								++overlayTimer;
							}
						}
					} else if (world == 4) {
						if (shotCount == 0) {
							if (overlayTimer == 1 && (key == 84 || key == -5)) {
								++overlayTimer;
							}
						}
					} else if (world == 5) {
						if (shotCount == 0) {
							if (overlayTimer == 1 && (key == 84 || key == -5)) {
								++overlayTimer;
							}
						}
					}
				} else {
					handleKey(key);
					if (key == -6) {
						setState((byte) 4);
					}
				}
				break;
			}
		}
	}

	protected void keyReleased(int key) {
		keyAction = 0;
	}

	public void run() {
		while (!debugMode) {
			long currentTimeMillis = System.currentTimeMillis();
			++animFrame;
			// Wraps so frame counts stay small. States that time by animFrame reset it through
			// setState.
			if (animFrame > 1000) {
				animFrame = 0;
			}
			if (!hidden) {
				switch (state) {
					case 2: {
						// About 90 frames from 0 to screenWidth (360) at 80 ms each. Setup runs
						// once, when the counter is exactly 80; that frame skips the end check.
						loadedPercent += 4;
						if (loadedPercent == 80) {
							setupState();
							break;
						}
						if (loadedPercent >= screenWidth) {
							// bgmIndex 0 leads to the story text (state 9); 1 or 2 leads to play
							// (state 3). Any other value just restarts the count.
							if (bgmIndex == 0) {
								if (paused) {
									soundPlayer.mute();
								}
								menuRequested = true;
								setState((byte) 9);
							} else if (bgmIndex == 1 || bgmIndex == 2) {
								if (paused) {
									soundPlayer.mute();
								}
								titleImage = null;
								setState((byte) 3);
							}
							loadedPercent = 0;
						}
						break;
					}
					case 3: {
						if (!running) {
							updatePlayer();
							updateCamera();
							for (int idx = 0; idx < activeSprites.size(); ++idx) {
								Actor actor = (Actor) activeSprites
										.elementAt(idx);
								if (actor.kind == 2) {
									if (world == 0 || world == 3) {
										if (actor.variant == 5) {
											updateEnemyAI(actor);
										} else {
											stepAI(actor);
										}
									} else if (world == 2 && level == 0) {
										updateSprite(actor);
									} else {
										if (world == 5) {
											if (actor.variant == 4) {
												updateEnemyAI(actor);
											} else {
												stepAI(actor);
											}
										}
										else
										{
											stepAI(actor);
										}
									}
								} else if (actor.kind == 1) {
									if (world == 0) {
										handleHit(actor);
									} else if (world == 1) {
										updateEnemyAI(actor);
									} else if (world == 3) {
										stepAI(actor);
										// Until deaths2 reaches 15, the boss is healed to full
										// every frame. Crossing 144 and then 72 health each start
										// a scripted phase (shotCount 4, then 5).
										if (deaths2 < 15) {
											actor.health = actor.maxHealth;
										} else if (deaths2 < 17 && shotCount == 4) {
											actor.health = 144;
										} else if (deaths2 < 19 && shotCount == 5) {
											actor.health = 72;
										}
										if (actor.health < 144 && shotCount == 3) {
											actor.health = 144;
											running = true;
											shotCount = 4;
											actor.setAction(0);
											player.setAction(0);
											animFrame = 0;
										} else if (actor.health < 72 && shotCount == 4) {
											actor.health = 72;
											running = true;
											shotCount = 5;
											actor.setAction(0);
											animFrame = 0;
											player.setAction(0);
										}
									} else if (world == 4) {
										stepAI(actor);
									} else if (world == 5) {
										updateTrail(actor);
									}
								} else if (actor.kind == 11) {
									updateEffect(actor);
								} else if (actor.kind == 3) {
									// The timer is capped at 12. The actor moves freely for 6
									// frames, then with speedY 4 until frame 12, then no longer
									// steps.
									++actor.timer;
									if (actor.timer > 12) {
										actor.timer = 12;
									}
									if (actor.timer < 6) {
										actor.step();
									} else if (actor.timer < 12) {
										actor.speedY = 4;
										actor.step();
									}
								}
							}
							updateSprites();
							if (world == 0 && level == 2) {
								if (gotoFlag == 1) {
									for (int idx = 0; idx < activeSprites.size(); ++idx) {
										Actor actor = (Actor) activeSprites
												.elementAt(idx);
										if (actor.kind == 0 || actor.kind == 2
												|| actor.kind == 3) {
											// Past x 516 near the top, upward moves are pushed
											// back by the same speed. The camera follows for the
											// player (kind 0). Actors moving down are held at x
											// 516.
											if (actor.speedY < 0) {
												if (actor.posX > 516
														&& actor.posY <= 56) {
													actor.posY -= actor.speedY;
													if (actor.kind == 0) {
														cameraY -= actor.speedY;
													}
												}
											} else if (actor.posY < 52
													&& actor.posX >= 516) {
												actor.posX = 516;
											}
										}
									}
								}
							}

							// boss must be non-null here. On the first frame of action 16, every
							// kind-2 actor is knocked out; when the action ends, the boss is
							// removed and a scene starts.
							if (world == 1 && level == 1 && boss.action == 16) {
								if (boss.actionFrame == 1) {
									for (int idx = 0; idx < activeSprites.size(); ++idx) {
										Actor actor = (Actor) activeSprites
												.elementAt(idx);
										if (actor.kind == 2) {
											actor.setAction(7);
											actor.direction = 1 - actor.facing;
											actor.health = 0;
										}
									}
								} else if (boss.actionDone) {
									shotCount = 4;
									player.setAction(3);
									activeSprites.removeElement(boss);
									running = true;
								}
							}
							if (world == 2) {
								if (level == 0) {
									for (int idx = 0; idx < activeSprites.size(); ++idx) {
										Actor actor = (Actor) activeSprites.elementAt(idx);
										if (actor.kind == 2) {
											// An actor leaving the left edge costs a life and is
											// removed.
											if (actor.posX < 0) {
												player.setAction(32);
												--this.lives;
												++dropTimer;
												activeSprites.removeElementAt(idx);
											}
										}
									}
									// When two actors remain and the player is not in action 32,
									// the next scene starts.
									if (activeSprites.size() == 2
											&& player.action != 32) {
										++shotCount;
										running = true;
									}
								} else if (deaths2 == 10 && shotCount == 2) {
									++shotCount;
									running = true;
								} else if (deaths2 == 22 && shotCount == 5) {
									++shotCount;
									running = true;
								}
							}
							if (world == 3 && level == 2 && deaths2 == 20) {
								shotCount = 6;
								running = true;
							}
							if (world == 4 && level == 1 && deaths2 == 26) {
								shotCount = 5;
								running = true;
							}
							if (world == 5 && level == 1 && boss.health <= 0) {
								shotCount = 4;
								running = true;
							}
						}
						break;
					}
					case 9: {
						if (selectedItem == -1) {
							// Counts three frames before story paging accepts confirm.
							++coins;
							if (coins > 3) {
								coins = 3;
								selectedItem = 0;
							}
						}
						break;
					}
				}
			}

			// Sleep out the rest of the frame time
			long elapsed = System.currentTimeMillis()
					- currentTimeMillis;
			try {
				if (elapsed < frameDelay) {
					Thread.sleep(frameDelay - elapsed);
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			repaint();
		}
	}

	public void drawEmpty(Graphics g) {
	}

	public void drawIntro(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.clipRect(0, 0, screenWidth + 1, screenHeight + 1);
		// Index 0 is the backdrop. Three slots then cycle through 3..5, each one ahead of its
		// right neighbour, and settle on 6, 7 and 8 by frame 45. Example: frame 11 gives right 5,
		// centre 3, left 4.
		g.drawImage(digitImages[0], screenWidth >> 1, screenHeight >> 1, 3);
		int rightIdx = 2;
		int centerIdx = 1;
		int leftIdx = 6;
		int leftOffset = 0;
		int centerOffset = 0;
		int rightOffset = 0;
		if (animFrame > 10) {
			rightIdx = animFrame % 3 + 3;
		}
		if (animFrame > 13) {
			if (rightIdx == 5) {
				centerIdx = 3;
			} else {
				centerIdx = rightIdx + 1;
			}
		}
		if (animFrame > 15) {
			if (centerIdx == 5) {
				leftIdx = 3;
			} else {
				leftIdx = centerIdx + 1;
			}
		}
		if (animFrame > 32) {
			centerIdx = 6;
		}
		if (animFrame > 40) {
			rightIdx = 7;
		}
		if (animFrame > 45) {
			leftIdx = 8;
		}
		g.drawImage(digitImages[leftIdx], (screenWidth >> 1) - 53,
				(screenHeight >> 1) + leftOffset, 3);
		g.drawImage(digitImages[centerIdx], (screenWidth >> 1) - 1,
				(screenHeight >> 1) + centerOffset, 3);
		g.drawImage(digitImages[rightIdx], (screenWidth >> 1) + 51,
				(screenHeight >> 1) + rightOffset, 3);
		// After about 60 frames (about 4.8 s at 80 ms), menu music starts. It plays first and is
		// then muted if sound is off. setState resets animFrame, so this runs once.
		if (animFrame > 60) {
			soundPlayer.unmute();
			soundPlayer.play("/mid/1.mid", -1);
			if (paused) {
				soundPlayer.mute();
			}
			setState((byte) 1);
		}
	}

	/**
	 * Resets animFrame so each state's frame-based timing starts from 0.
	 */
	protected void setState(byte state) {
		this.state = state;
		animFrame = 0;
	}
}
