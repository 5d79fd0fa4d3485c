import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {

    static int screenWidth = 360;
    static int screenHeight = 320;
    static int centerX = screenWidth / 2;
    static int centerY = screenHeight / 2;
    Font font;
    SoundPlayer soundPlayer;
    int state;
    int missileTimer;
    int bossDefeats;
    int extraCounter;
    int baseSpeed = screenWidth;
    int hitCount;
    int endX;
    int endY;
    int deaths;
    boolean hidden;

    /**
     * Draws one frame of the result screen and advances its animation, so it must be repainted
     * repeatedly. The two title strings slide in from opposite edges 10 px per frame until
     * extraCounter reaches centerX - 40 (140); from 0 and 360 that takes 14 frames.
     */
    public void paintResult(Graphics graphics) {
        graphics.setColor(0);
        // Reset the clip so the fill clears the whole screen whatever clip was left set.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(16711680);
        graphics.drawString("任务", extraCounter, centerY - 40, 0);
        graphics.drawString("完成", baseSpeed, centerY - 40, 0);
        if (extraCounter < centerX - 40) {
            extraCounter += 0xa;
            baseSpeed -= 0xa;
        } else {
            graphics.setColor(16711680);
            graphics.drawString("\u6740\u6b7b\u654c\u4eba\u6570\u76ee", 100, centerY, 0);
            graphics.drawString("\u83b7\u5f97\u5956\u52b1\u79ef\u5206", 100, centerY + 20, 0);
            graphics.drawString("\u4e3b\u89d2\u6b7b\u4ea1\u6b21\u6570", 100, centerY + 40, 0);
            graphics.drawString("\u4e3b\u89d2\u7eed\u547d\u6b21\u6570", 100, centerY + 60, 0);
            graphics.setColor(16777215);
            // Each total counts up one step per frame after the slide ends, so the count speed
            // follows the repaint rate.
            graphics.drawString(new StringBuffer().append("").append(hitCount).toString(), 260, centerY, 0);
            graphics.drawString(new StringBuffer().append("").append(endX).toString(), 260, centerY + 20, 0);
            graphics.drawString(new StringBuffer().append("").append(deaths).toString(), 260, centerY + 40, 0);
            graphics.drawString(new StringBuffer().append("").append(endY).toString(), 260, centerY + 60, 0);
            if (deaths < missileTimer) {
                deaths++;
            }
            if (endY < bossDefeats) {
                endY++;
            }
            // Count the displayed totals up towards the fixed targets of each case
            switch (state) {
                // endX steps by 100 from 0, and every target is a multiple of 100, so it stops
                // exactly on the target (9800 after 98 frames).
                case 0 :
                    if (hitCount < 88) {
                        hitCount++;
                    }
                    if (endX < 9800) {
                        endX += 0x64;
                    }
                    break;
                case 1 :
                    if (hitCount < 57) {
                        hitCount++;
                    }
                    if (endX < 7700) {
                        endX += 0x64;
                    }
                    break;
                case 2 :
                    if (hitCount < 62) {
                        hitCount++;
                    }
                    if (endX < 7200) {
                        endX += 0x64;
                    }
                    break;
                case 3 :
                    if (hitCount < 85) {
                        hitCount++;
                    }
                    if (endX < 9500) {
                        endX += 0x64;
                    }
                    break;
                case 4 :
                    if (hitCount < 80) {
                        hitCount++;
                    }
                    if (endX < 9000) {
                        endX += 0x64;
                    }
                    break;
                case 5 :
                    if (hitCount < 78) {
                        hitCount++;
                    }
                    if (endX < 8800) {
                        endX += 0x64;
                    }
                    break;
                // Any other state leaves hitCount and endX where they are.
                default :
                    break;
            }
        }
    }

    protected void hideNotify() {
        super.hideNotify();
        // Stop sound while the canvas is off screen.
        soundPlayer.pause();
        hidden = true;
    }

}
