package cn.evrolin.tujing.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ImageUtil {

    /**
     * Cuts the bitmap into x columns by y rows, in reading order, each piece with its index.
     */
    public static List<ImagePiece> split(Bitmap bitmap, int x, int y) {
        List<ImagePiece> pieces = new ArrayList<ImagePiece>(x * y);
        int pieceWidth = bitmap.getWidth() / x;
        int pieceHeight = bitmap.getHeight() / y;
        for (int i = 0; i < y; i++) {
            for (int j = 0; j < x; j++) {
                ImagePiece piece = new ImagePiece();
                piece.index = i * x + j;
                piece.bitmap = Bitmap.createBitmap(bitmap, j * pieceWidth, i * pieceHeight, pieceWidth, pieceHeight);
                pieces.add(piece);
            }
        }
        return pieces;
    }
}
