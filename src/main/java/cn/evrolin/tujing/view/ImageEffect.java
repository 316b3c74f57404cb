/*
 * Draws one image resource three ways on a white background: a slanted, half-height,
 * semi-transparent dark shadow behind a plain copy at (20, 50), a second plain copy below, and a
 * rounded-corner copy beside that one. All drawing happens in onDraw, which reloads the resource
 * on each call; the constructor only prepares the masking paint.
 */
package cn.evrolin.tujing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 图片阴影效果
 *
 * 斜切半透明阴影 - 圆角
 */
public class ImageEffect extends View {
	
	private int resource;
	
	Paint paint;

	public ImageEffect(Context context,int resourceID) {
		super(context);
		this.resource = resourceID;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		
		paint.setShadowLayer(5, 5, 5, Color.WHITE);
		// SRC_IN keeps bitmap pixels only where the layer already holds the rounded rectangle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		System.out.println("=======");
		
		int posX = 20;
		int posY = 50;
		
		Drawable drawable = getResources().getDrawable(resource);
		// Mutated so the shadow's color filter does not spread to the other copies of the same
		// resource.
		Drawable dbe=getResources().getDrawable(resource).mutate();
		Drawable drawTest = getResources().getDrawable(resource);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resource);
		
		int PicWidth=drawable.getIntrinsicWidth();
		int PicHeight=drawable.getIntrinsicHeight();
		
		drawTest.setBounds(posX, PicHeight + 100, posX + PicWidth,PicHeight*2 + 100);
		drawable.setBounds(posX,posY,posX+PicWidth,posY+PicHeight);
		dbe.setBounds(0, 0, PicWidth, PicHeight);
		
		 
		canvas.drawColor(Color.WHITE);
		
		canvas.save(Canvas.MATRIX_SAVE_FLAG);//保存画布状态
		// Every visible pixel becomes half-transparent black while the image's alpha shape is
		// kept.
		dbe.setColorFilter(0x7f000000, PorterDuff.Mode.SRC_IN);
		// For a 100x100 image, the shadow's top-left lands at (65, 100) and its bottom-left at
		// (20, 150), so it leans back from the image's bottom edge.
		canvas.translate((int)(0.9*PicWidth/2) + posX, PicHeight/2+posY);
		canvas.skew(-0.9f, 0);
		canvas.scale(1,0.5f);  
		
		dbe.draw(canvas);
		drawable.clearColorFilter();
		canvas.restore();
		
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
	
		drawable.draw(canvas);
		
		canvas.restore();
		
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		drawTest.draw(canvas);
		canvas.restore();
		
		// Inset 3 pixels at the top and left and 2 at the right and bottom from where the bitmap
		// is drawn.
		Rect rect = new Rect( PicWidth + 40 + 3,  PicHeight + 100 + 3,  PicWidth * 2 + 40 - 2,  PicHeight * 2 + 100 - 2);   
		RectF rectF = new RectF(rect);   
		// 圆角矩形画在图层上作遮罩，图片用SRC_IN的paint只留下遮罩内的部分；图层由最后的restore合上
		canvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(rectF, 10, 10, new Paint(Paint.ANTI_ALIAS_FLAG));
		
		canvas.drawBitmap(bmp,  PicWidth + 40,  PicHeight + 100, paint);  
		canvas.restore();
	}
}
