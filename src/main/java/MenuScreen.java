/*
 * Runs the title menu and its sub-screens as a small state machine: paint draws whichever screen
 * state selects and advances the animation counters on every call, while handleKey moves the
 * cursor, changes the scroll offset or switches state. On the title menu, the fire key either
 * toggles the global sound flag or jumps to the state numbered by the cursor. The help and credits
 * panels are laid out once in the constructor, then open and close through a zoom animation
 * stepped by phase. The link-confirmation screen and the extra image screen reached from the quit
 * confirmation both end in the midlet's exitGame.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

    MainMIDlet midlet;

    /**
     * Supplies animations 0 to 3 for the title menu and frames 5 and 6 for the help and credits
     * panel headers.
     */
    Sprite sprite;
    /**
     * -1 标题菜单
     * 2 连接网络确认，4 帮助，5 相关信息，6 退出确认
     * 7 更多游戏图片
     */
    int state = -1;

    /**
     * Loaded only when the quit confirmation is accepted, just before state 7 draws it; until then
     * it stays null.
     */
    Image moreGameImage;

    /**
     * Line offset for the open panel, clamped by handleKey to 0..6 for help and 0..14 for credits;
     * paint shifts the text by 30 pixels per step and picks the scroll hints from it.
     */
    int scrollStep;

    /**
     * Set to true when sound is toggled from the menu.
     */
    boolean dirty;
    /**
     * Selects which animation's length bounds idleFrame when it wraps in paint.
     */
    int menuIndex;
    /**
     * Frame of title animation 0; it is advanced once per paint while the menu is shown.
     */
    int idleFrame = 0;
    /**
     * Menu selection from 0 to 6. It is also the frame drawn from the cursor animation and, on
     * fire, the state to enter.
     */
    int cursor;
    /**
     * Panel scale in twelfths: 0 is collapsed and 12 is full size. The box half-width is
     * (screenWidth/2-30)*zoom/12 plus 20, and the half-height is (screenHeight/2-40)*zoom/12.
     */
    int zoom;
    /**
     * Panel animation step: 0 grows the box, 1 shows the content and accepts back, and 2 shrinks
     * the box back to the menu.
     */
    int phase = 0;
    int tick = 0;
    boolean ready;

    Dialog helpPanel;
    Dialog creditsPanel;
    String helpText = "【按键操作】/" +
                      "触摸上键：向上/触摸下键：向下/触摸左键：向左" +
                      "/触摸右键：向右/触摸确定键：确定和攻击" +
                      "/触摸必杀技键：必杀/触摸左软键：系统菜单" +
                      "/触摸右软键：返回/金钱作用：每5000金可增加一条生命" +
                      "/返回主菜单或者有些结束时自动保存进度"+
                      "/本游戏仅支持竖屏使用，" +
        "/且仅支持虚拟键盘操作";
    String creditsText = "代 理 发 行 商 ："+ "/" +
                         " 星 河 互 动 娱 乐 数 "+ "/" +
                         " 码 网 络 股 份 集 团 "+ "/" +
                         " 开 发 商 ： 青木社 "+ "/" +
                         " 版本 ： 1.0 "+ "/" +

                         " 客 服 电 话 ： "+ "/" +
                         " 0 0 0 - 1 2 3 4 5 6 7 8 "+ "/" +
                         " 客 服 邮 箱 ： "+ "/" +
                         " s e r v i c e @ q i n g / m u . e x a m p l e "+ "/" +

                         " 青 木 社 为 大 刀 之 "+ "/" +
                         " 孤 单 英 雄 的 软 件 "+ "/" +
                         " 著 作 权 人 ， 青 木 社 "+ "/" +
                         " 授 权 星 河 互 动 娱 "+ "/" +
                         " 乐 在 中 国 大 陆 从 "+ "/" +
                         " 事 本 游 戏 的 商 业 "+ "/" +
                         " 运 营 星 河 互 动 娱 "+ "/" +
                         " 乐 同 时 负 责 处 理 "+ "/" +
                         " 本 游 戏 运 营 的 相 "+ "/" +
                         " 关 客 户 服 务 及 技 "+ "/" +
                         " 术 支 持 / ";

    /**
     * Both panels take their width from GameCanvas.screenWidth, so it must hold the real screen
     * width before this constructor runs. The help panel gets screenWidth minus 20 and the credits
     * panel screenWidth minus 40.
     */
    public MenuScreen(Sprite sprite, MainMIDlet midlet) {
        this.midlet = midlet;

        this.sprite = sprite;
        Font font = Font.getFont(Font.FACE_SYSTEM,
                                 Font.STYLE_PLAIN, Font.SIZE_SMALL);
        helpPanel = new Dialog(font);
        // 设置帮助信息
        helpPanel.setText(helpText, GameCanvas.screenWidth - 20, 0);
        creditsPanel = new Dialog(font);
        // 设置相关信息
        creditsPanel.setText(creditsText, GameCanvas.screenWidth - 40, 0);
    }

    public void paint(Graphics g) {
        switch (state) {
            // Title menu: the animated backdrop and the option frame are both anchored 30 pixels
            // below the screen center, and the cursor icon is drawn at the same anchor.
            case -1:
                // 菜单动画
                sprite.drawAnimation(GameCanvas.centerX,
                                GameCanvas.centerY + 30, 0, idleFrame, 0, g);
                sprite.drawAnimation(GameCanvas.centerX,
                                GameCanvas.centerY + 30, 3, 0, 0, g); //画选项框

                idleFrame++;
                // idleFrame wraps to 0 after the last frame, so the backdrop loops for as long as
                // the menu stays open.
                if (idleFrame >= sprite.animations[menuIndex].length) {
                    idleFrame = 0;
                }
                // The cursor icon comes from animation 1 while sound is off and from animation 2
                // otherwise.
                if(GameCanvas.soundOff) {//图标与暂停对应
                    sprite.drawAnimation(GameCanvas.centerX,
                                    GameCanvas.centerY + 30, 1, cursor, 0, g);
                }

                else {
                    sprite.drawAnimation(GameCanvas.centerX,
                                    GameCanvas.centerY + 30, 2, cursor, 0, g);
                }
                break;
            // Full-screen black confirmation asking whether to open the network link and quit;
            // handleKey acts only on the two soft keys.
            case 2:
                g.setColor(0x000000);
                g.fillRect(0, 0, GameCanvas.screenWidth,
                           GameCanvas.screenHeight);
                g.setColor(0xffffff);
                g.drawString("连接网络",
                             GameCanvas.centerX - 30,
                             GameCanvas.centerY - 8, 0);
                g.drawString("并退出游戏？",
                             GameCanvas.centerX - 40,
                             GameCanvas.centerY - 8 + 30,
                             0);
                // "否" is drawn on the left and matches KEY_SOFT_LEFT below; "是" on the right matches
                // KEY_SOFT_RIGHT.
                g.drawString("否", 0, GameCanvas.screenHeight - 4,
                             Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("是", GameCanvas.screenWidth,
                             GameCanvas.screenHeight - 4,
                             Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 4:
                g.setColor(0x000000);
                // The clip grows with zoom so the translucent fill appears to expand from the
                // center. With a 240x320 screen at zoom 12 the box is 220 by 240 pixels, and at
                // zoom 6 it is 130 by 120 pixels.
                g.setClip(GameCanvas.centerX -(GameCanvas.screenWidth / 2 - 30)
                        * zoom / 12 - 20, GameCanvas.centerY -
                               (GameCanvas.screenHeight / 2 - 40) * zoom / 12,
                               (GameCanvas.screenWidth / 2 - 30)
                               * zoom / 6 + 40,
                               (GameCanvas.screenHeight / 2 - 40) * zoom / 6);
                // The fill spans the whole panel area every frame; the clip set just before limits
                // it to the current box size.
                ImageLoader.fillTranslucent(g, 10, 40,
                                GameCanvas.screenWidth - 60 + 40,
                                GameCanvas.screenHeight - 80, 0xcc000000);
                // The clip is reset so the outline drawn next, and anything later, is not cut by
                // the growing box.
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0xfbfee2);
                g.drawRect(GameCanvas.centerX -(GameCanvas.screenWidth / 2 - 30) *
                                 zoom / 12 - 20, GameCanvas.centerY -
                                 (GameCanvas.screenHeight / 2 - 40) * zoom / 12,
                                 (GameCanvas.screenWidth / 2 - 30)*
                                 zoom / 6 + 40,
                                 (GameCanvas.screenHeight / 2 - 40) * zoom / 6);
                switch (phase) {
                    case 0:
                        // Opening adds 2 per paint, so zoom goes 0, 2, ..., 12 and the content
                        // appears on the seventh paint.
                        zoom += 2;
                        if (zoom >= 12) {
                            phase = 1;
                        }
                        break;
                    case 1:
                        // The "返回" label sits over the right soft key, the one that handleKey
                        // accepts as back in this phase.
                        g.drawString("返回", GameCanvas.screenWidth, GameCanvas.screenHeight -
                                     4, Graphics.RIGHT | Graphics.BOTTOM);
                        sprite.drawFrame(GameCanvas.centerX - 10, GameCanvas.centerY -
                                        318, 5, 0, g);
                        g.setClip(0, 0, GameCanvas.screenWidth,
                                  GameCanvas.screenHeight);
                        // Text origin starts at y 60 and moves up 30 per scroll step.
                        helpPanel.draw(g, GameCanvas.screenWidth / 2,
                                         60 - scrollStep * 30, 30, 60,
                                         GameCanvas.screenHeight - 120, 1);
                        g.setColor(0xff);
                        g.setClip(0, 0, GameCanvas.screenWidth,
                                  GameCanvas.screenHeight);
                        // Scroll hints: at the last step (6) only "上" is shown, at step 0 only
                        // "下", and in between both.
                        if (scrollStep == 6) {
                            g.drawString("上", 20,
                                         GameCanvas.screenHeight - 24,
                                         0);
                        }
                        else if (scrollStep == 0) {
                            g.drawString(
                                "下", GameCanvas.screenWidth - 120,
                                 GameCanvas.screenHeight - 24, 0);
                        }
                        else {
                            g.drawString("上", 20,
                                         GameCanvas.screenHeight - 24,
                                         0);
                            g.drawString(
                                "下", GameCanvas.screenWidth - 120,
                                 GameCanvas.screenHeight - 24, 0);
                        }
                        break;
                    case 2:
                        // Closing shrinks by 1 per paint, so from 12 it takes 13 paints to drop
                        // below 0. zoom and phase are then reset so the next open starts
                        // collapsed.
                        zoom -= 1;
                        if (zoom < 0) {
                            zoom = 0;
                            phase = 0;
                            // 返回主菜单
                            state = -1;
                        }
                        break;
                }
                break;
            // Credits panel: it uses the same zoom box and phases as help, with header frame 6,
            // the credits text and a last scroll step of 14.
            case 5:
                g.setColor(0x000000);
                g.setClip(GameCanvas.centerX -(GameCanvas.screenWidth / 2 - 30) * zoom / 12 - 20, GameCanvas.centerY -
                               (GameCanvas.screenHeight / 2 - 40) * zoom / 12,
                               (GameCanvas.screenWidth / 2 - 30) * zoom / 6 + 40,
                               (GameCanvas.screenHeight / 2 - 40) * zoom / 6);
                ImageLoader.fillTranslucent(g, 10, 40,
                                GameCanvas.screenWidth - 60 + 40, GameCanvas.screenHeight - 80, 0xcc000000);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0xfbfee2);
                g.drawRect(GameCanvas.centerX - (GameCanvas.screenWidth / 2 - 30) * zoom / 12 - 20, GameCanvas.centerY -
                                 (GameCanvas.screenHeight / 2 - 40) * zoom / 12,
                                 (GameCanvas.screenWidth / 2 - 30) * zoom / 6 + 40,
                                 (GameCanvas.screenHeight / 2 - 40) * zoom / 6);
                switch (phase) {
                    case 0:
                        zoom += 2;
                        if (zoom >= 12) {
                            phase = 1;
                        }
                        break;
                    case 1:
                        g.drawString("返回", GameCanvas.screenWidth, GameCanvas.screenHeight -
                                     4, Graphics.RIGHT | Graphics.BOTTOM);
                        sprite.drawFrame(GameCanvas.centerX - 10, GameCanvas.centerY -
                                        318, 6, 0, g);
                        g.setClip(0, 0, 240, 320);
                        creditsPanel.draw(g, GameCanvas.centerX/4,
                                         60 - scrollStep * 30, 30,
                                         60, GameCanvas.screenHeight - 120, 1);
                        g.setColor(0xff);
                        g.setClip(0, 0, GameCanvas.screenWidth,
                                  GameCanvas.screenHeight);
                        // The "上"-only case is tied to 14, the same limit handleKey clamps credits
                        // scrolling to.
                        if (scrollStep == 14) {
                            g.drawString("上", 20,
                                         GameCanvas.screenHeight - 24,
                                         0);
                        }
                        else if (scrollStep == 0) {
                            g.drawString(
                                "下", GameCanvas.screenWidth - 120,
                                 GameCanvas.screenHeight - 24, 0);
                        }
                        else {
                            g.drawString("上", 20,
                                         GameCanvas.screenHeight - 24,
                                         0);
                            g.drawString(
                                "下", GameCanvas.screenWidth - 120,
                                 GameCanvas.screenHeight - 24, 0);
                        }
                        break;
                    case 2:
                        zoom -= 1;
                        if (zoom < 0) {
                            zoom = 0;
                            phase = 0;
                            // 返回主菜单
                            state = -1;
                        }
                        break;
                }
                break;
            // Quit confirmation: the right soft key ("是") leads to the extra image screen and not
            // straight to exit, while the left one returns to the menu.
            case 6:
                g.setColor(0x000000);
                g.fillRect(0, 0, GameCanvas.screenWidth,
                           GameCanvas.screenHeight);
                g.setColor(0xffffff);
                g.drawString("确认退出",
                             GameCanvas.centerX - 30,
                             GameCanvas.centerY - 8, 0);
                g.drawString("否", 0, GameCanvas.screenHeight - 4,
                             Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("是", GameCanvas.screenWidth,
                             GameCanvas.screenHeight - 4,
                             Graphics.RIGHT | Graphics.BOTTOM);
                break;
            // Shows only the image loaded when state 6 was accepted; the soft keys handled for
            // state 7 both end the game.
            case 7:
                g.drawImage(moreGameImage, 0, 0, 0);
                break;
        }

    }

    /**
     * Reacts to one key according to the current state. The painted screen changes on the next
     * paint, since paint reads the fields this method sets.
     */
    public void handleKey(int keyCode) {
        switch (state) {
            case -1:
                switch (keyCode) {
                    case GameCanvas.KEY_UP:
                    case '2':
                        // Up is KEY_UP or '2', down KEY_DOWN or '8'. The cursor wraps over 0..6.
                        cursor--;
                        if (cursor < 0) {
                            cursor = 6;
                        }
                        break;
                    case GameCanvas.KEY_DOWN:
                    case '8':
                        cursor++;
                        if (cursor > 6) {
                            cursor = 0;
                        }
                        break;
                    case GameCanvas.KEY_FIRE:
                    case 'T':
                        // Cursor 3 toggles sound and leaves the menu showing; any other value
                        // opens that state.
                        if (cursor == 3) {
                            GameCanvas.soundOff = !GameCanvas.soundOff;
                            dirty = true;
                        }
                        else {
                            // paint and handleKey have no case for states 0 and 1, so in those
                            // states this class draws nothing and ignores keys.
                            state = cursor;
                        }
                        break;
                }
                break;
            case 2:
                // The right soft key exits even when the platform request throws: the failure is
                // only printed, and exitGame still runs.
                if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {
                    // 是
                    try {
                        this.midlet.platformRequest("http://games.example");
                    }
                    catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    midlet.exitGame();
                }
                else if (keyCode == GameCanvas.KEY_SOFT_LEFT) {
                    // 否
                    state = -1;
                }
                break;
            case 4:
            case 5:
                // Back is accepted only when fully open. scrollStep is reset so the next open starts
                // at the top. Scroll keys are still processed while opening or closing.
                if (phase == 1 && keyCode == GameCanvas.KEY_SOFT_RIGHT) {
                    phase = 2;
                    scrollStep = 0;
                }
                // The upper limits match the last steps that paint treats as the end of each text:
                // 6 for help and 14 for credits.
                if ((keyCode == GameCanvas.KEY_DOWN) || (keyCode == '8')) {
                    scrollStep++;
                    if(state==4 && scrollStep > 6) {
                        scrollStep = 6;
                    }
                    if(state==5&&scrollStep > 14) {
                        scrollStep = 14;
                    }
                }
                // Scrolling up stops at 0, the step where the text starts at y 60.
                if ((keyCode == GameCanvas.KEY_UP) || (keyCode == '2')) {
                    scrollStep--;
                    if (scrollStep < 0) {
                        scrollStep = 0;
                    }
                }
                break;
            case 6:
                if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {

                    // The image is loaded again each time this screen is accepted, right before
                    // state 7 needs it.
                    moreGameImage = ImageLoader.load("/other/moreGame.png");
                    state = 7;
                }
                else if (keyCode == GameCanvas.KEY_SOFT_LEFT) {
                    // Declining the quit returns to the title menu with the cursor still on the
                    // quit entry.
                    state = -1;
                }
                break;
            case 7:
                // Both keys quit from state 7; KEY_SOFT_LEFT first opens the link.
                if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {
                    midlet.exitGame();
                }
                else if (keyCode == GameCanvas.KEY_SOFT_LEFT) {
                    try {
                        this.midlet.platformRequest("http://games.example");
                    }
                    catch (ConnectionNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    midlet.exitGame();
                }
                break;
        }
    }

}
