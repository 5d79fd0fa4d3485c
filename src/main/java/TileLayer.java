import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tiled layer.
 */
public class TileLayer {

    /* Map data. Number of rows and columns is number of vectors in the Y
       and X axes, respectively. Numbers of pixels (width and height) are
       calculated from vector lengths.
    */
    int 	 rowCount; 	// number of rows
    int 	 columnCount;	// number of columns

    // Tile parameters.
    int 	 tileWidth;	// tile width
    int 	 tileHeight;	//tile height

    // Clipping area parameters.
    int 	 clipWidth; 	// clipping width
    int 	 clipHeight; 	// clipping height

    // Arrays.
    byte  tiles[][];	// static array of map tiles

    // Objects.
    protected Image tileset;                                        // tileset

    // Layer size in pixels.
    int 	 pixelWidth;	// number of pixels in the X axis
    int 	 pixelHeight;	//number of pixels in the Y axis

        /**
         * Table 0 is the grid, tiles[row][column]; array 1 holds tile width then height. Column
         * count comes from row 0, so every row must be as long, and an empty table fails here.
         */
        public TileLayer(DataFile data, Image image){
                this.tiles = data.getByteTable(0);
                this.tileset = image;
                this.columnCount = this.tiles[0].length;
                this.rowCount = this.tiles.length;
                this.tileWidth = data.getArray(1)[0];
                this.tileHeight = data.getArray(1)[1];
                this.clipWidth = GameCanvas.screenWidth;  	// the entire screen width by default
                this.clipHeight = GameCanvas.screenHeight;	// the entire screen height by default
                this.pixelWidth = columnCount * tileWidth;
                this.pixelHeight = rowCount * tileHeight;
        }

        /**
         * Paints appropriate tiles in the area of the given graphics context
         * which is currently visible.
         */
        public void drawTiles(Graphics g) {
                if (g == null) {
                        throw new NullPointerException();
                }

                // Positioning anchor for the upper-left corner.
                int x = -GameCanvas.cameraX;
                int y = -GameCanvas.cameraY;

                // Ending coordinates.
                int endx = x + columnCount * tileWidth;
                int endy = y + rowCount * tileHeight;

                // Clipping parameters.
                int clipx = clipWidth;
                int clipy = clipHeight;

                // The range of tiles to be rendered.
                int firstColumn = (0 <= x ? 0 :(0 - x) / tileWidth);
                int firstRow = (0 <= y ? 0 :(0 - y) / tileHeight);
                // If the map ends inside the clip, the last column is used. Otherwise, with clip
                // 240, x -50 and 16-pixel tiles, (240-1+50)/16 gives 18.
                int lastColumn = (clipx >= endx ? columnCount - 1 : (clipx - 1 - x) / tileWidth);
                int lastRow= (clipy >= endy ? rowCount - 1 : (clipy - 1 - y) / tileHeight);

                for(int i = firstRow; i <= lastRow; i++) {
                        for(int j = firstColumn; j <= lastColumn; j++) {
                                // 0 is an empty cell. n > 0 is a 1-based tileset index, read left
                                // to right, then top to bottom. Being a Java byte, a stored value
                                // above 127 reads negative and is not drawn.
                                if (tiles[i][j] > 0) {
                                        // Sets the clipping region to exactly the area where
                                        // the tile belongs (to get rid of any border artifacts).
                                        g.setClip(x + j * tileWidth, y + i * tileHeight, tileWidth, tileHeight);
                                        int tilesPerRow = tileset.getWidth() / tileWidth;
                                        // tilesPerRow: a 64-wide set of 16-pixel
                                        // tiles gives 4, so tile 6 is row 1, column 1.
                                        int rowindex = (tiles[i][j] - 1) / tilesPerRow;
                                        int columnindex = (tiles[i][j] - 1) % tilesPerRow;
                                        // The whole tileset is drawn shifted so the chosen tile
                                        // lands in the one-tile clip set above.
                                        g.drawImage(tileset, x + j * tileWidth - columnindex * tileWidth, y + i * tileHeight - rowindex * tileHeight,Graphics.TOP|Graphics.LEFT);
                                }
                        }
                }

                // Reset the clipping region.
                g.setClip(0, 0, this.clipWidth, this.clipHeight);
        }

}
