/*
 * AsyncTask that builds a print preview on a background thread: it decodes a downscaled copy of
 * the photo, turns landscape images upright, and draws them centred on a fixed-size canvas. Over
 * the image it draws a red outline marking the print frame, plus an inner white border for some
 * paper modes, and can stamp the date near the bottom-right corner. Every pixel size (canvas,
 * frame and image) is divided by the constructor's size factor, so a size of 2.0 halves the canvas
 * from 1200x1500 to 600x750. The ImageView is held weakly and gets the finished bitmap only if it
 * still exists.
 */
package kr.alberex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import kr.alberex.manager.PrintSetManager;

public class BigImageTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Full-scale canvas size in pixels; the constructor divides both values by the size factor
	 * before any drawing.
	 */
	private int canvasSize_width = 1200;
	private int canvasSize_height = 1500;
	private double image_size = 1.0;

	private final WeakReference<ImageView> imageViewReference;

	private final int width;
	private final int height;
	private final int paperPosition;
	private final int shotPosition;
	private final String dateStr;

	public BigImageTask(ImageView iv, int width, int height, double size, int paperPosition, int shotPosition, String dateStr) {

		imageViewReference = new WeakReference<ImageView>(iv);
		// width and height give the frame's aspect ratio and are scaled by the same factor as the
		// canvas.
		this.width 			= (int) (width / size);
		this.height 		= (int) (height / size);
		this.paperPosition 	= paperPosition;
		this.shotPosition	= shotPosition;
		this.dateStr 		= dateStr;
		this.canvasSize_width = (int) (this.canvasSize_width  / size);
		this.canvasSize_height = (int) (this.canvasSize_height  / size);
		this.image_size = size;
	}

	@Override
	protected Bitmap doInBackground(String... params) {

		BitmapFactory.Options option = new BitmapFactory.Options(); 
		// The first decode only reads the image dimensions, so calculateInSampleSize can choose a
		// subsampling rate against a 200x200 target before the real decode.
		option.inJustDecodeBounds = true; 
		BitmapFactory.decodeFile(params[0], option); 

		option.inSampleSize = new ImageUtils().calculateInSampleSize(option, 200, 200);
		option.inJustDecodeBounds = false;

		Bitmap bmp = BitmapFactory.decodeFile(params[0], option);
		// An undecodable path yields null, and onPostExecute then leaves the view untouched.
		if (bmp == null)
			return null;

		Matrix bg_matrix = new Matrix();
		// Wider-than-tall images are rotated 90 degrees, so the image drawn below is always
		// upright (portrait) or square.
		if(bmp.getWidth()>bmp.getHeight()){
			bg_matrix.postScale(1.0f, 1.0f);
			bg_matrix.postRotate(90.0f);                    				
		}else{
			bg_matrix.postScale(1.0f, 1.0f);
			bg_matrix.postRotate(0.0f);                    				
		}
		Bitmap dstbmp1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), bg_matrix, true);

		// Size is the largest scale that fits the image inside 750x1050. For example, a 500x400
		// image rotated to 400x500 gives rates 1.875 and 2.1, so Size = 1.875 and the image is
		// drawn 750x937.
		double widthSizeRate 	= 750.0 / dstbmp1.getWidth();
		double heightSizeRate 	= 1050.0 / dstbmp1.getHeight();

		double Size = widthSizeRate > heightSizeRate ? heightSizeRate : widthSizeRate;

		// The extra pixel in each direction gives the outline drawn at width - 1 and height - 1
		// room on the canvas.
		Bitmap bitmap1 = Bitmap.createBitmap(this.canvasSize_width + 1, this.canvasSize_height + 1, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap1);
		Paint paint = new Paint();
		paint.setTextSize(13);
		paint.setColor(Color.YELLOW);
		paint.setTypeface(Typeface.DEFAULT);
		// Only paper position 0 skips the white background fill.
		if(paperPosition != 0)		canvas.drawColor(Color.WHITE); 

		Paint paint1 = new Paint();
		paint1.setStrokeWidth(4);
		paint1.setColor(Color.RED);
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setTypeface(Typeface.DEFAULT);

		Paint paint2 = new Paint();
		paint2.setStrokeWidth(12);
		paint2.setColor(Color.WHITE);
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setTypeface(Typeface.DEFAULT);

		int start_width = (this.canvasSize_width - (int) (dstbmp1.getWidth() / this.image_size * Size)) / 2;
		// Offsets that centre the scaled image; with size 1.0 and a 750-pixel-wide image,
		// start_width = (1200 - 750) / 2 = 225.
		int start_height = (this.canvasSize_height - (int) (dstbmp1.getHeight() / this.image_size * Size)) / 2;

		int imageWidth = (int) (dstbmp1.getWidth() / this.image_size * Size);
		int imageHeight = (int) (dstbmp1.getHeight() / this.image_size * Size);

		// The destination rectangle comes from PrintSetManager for this paper position and file,
		// starting from the centred position and size computed above; drawBitmap with a null
		// source scales the whole bitmap into it.
		Rect rect1 = new PrintSetManager().getRectNew(paperPosition, params[0], start_width, start_height, imageWidth, imageHeight);

		canvas.drawBitmap(dstbmp1, null, rect1, paint);
		double RectSize = 1.0;
		// The frame keeps the width:height ratio. Paper positions 0 and 1 take the smaller rate,
		// so the frame fits inside the image; 2 and 3 take the larger rate, so it covers the
		// image; any other position keeps 1.0.
		double rectWidthSizeRate 	= (double)imageWidth/width;
		double rectHeightSizeRate 	= (double)imageHeight/height;
		if(paperPosition == 0 || paperPosition == 1){

			RectSize = rectWidthSizeRate > rectHeightSizeRate ? rectHeightSizeRate : rectWidthSizeRate;

		}else if(paperPosition == 2 || paperPosition == 3){
			RectSize = rectWidthSizeRate > rectHeightSizeRate ? rectWidthSizeRate : rectHeightSizeRate;

		}
		// Example with size 1.0, image 750x1050 and width:height 500x1000: rates are 1.5 and 1.05.
		// Position 0 gives a 525x1050 frame, while position 2 gives 750x1500, which fills the
		// canvas height and so takes the third branch below, drawn at x 225 to 974.
		int RectWidth = (int)(width*RectSize);
		int RectHeight = (int)(height*RectSize);
		int rectStartWidth = (this.canvasSize_width - RectWidth)/2;
		int rectStartHeight = (this.canvasSize_height - RectHeight)/2;

		// In each dimension where the frame reaches the canvas edge, it is anchored at 0 instead
		// of the centred offset, which would be zero or negative there.
		if( (RectWidth  >= this.canvasSize_width) && ((RectHeight ) >= this.canvasSize_height)){

			canvas.drawRect(0,0, RectWidth -1, RectHeight -1, paint1); //빨간 테두리 사진 가장자리
			// The 12-pixel white inner border is drawn 8 pixels inside the red outline, only for
			// paper positions other than 0 and 2.
			if( (paperPosition != 0) && (paperPosition != 2))			canvas.drawRect(8,8, RectWidth -8, RectHeight -8, paint2);	//하얀 테두리

		}else if( (RectWidth  >= this.canvasSize_width) && ((RectHeight ) < this.canvasSize_height) ){

			canvas.drawRect(0,rectStartHeight, RectWidth -1 , rectStartHeight+RectHeight -1, paint1);
			if( (paperPosition != 0) && (paperPosition != 2))			canvas.drawRect(8,8 + rectStartHeight, RectWidth -8 , RectHeight + rectStartHeight -8, paint2);

		}else if( (RectWidth  < this.canvasSize_width) && ((RectHeight ) >= this.canvasSize_height)){
			canvas.drawRect(rectStartWidth,0, rectStartWidth + RectWidth -1  , RectHeight -1, paint1);
			if( (paperPosition != 0) && (paperPosition != 2))			canvas.drawRect(8 + rectStartWidth,8, rectStartWidth + RectWidth -8 , RectHeight -8, paint2);
		}else if( (RectWidth  < this.canvasSize_width) && ((RectHeight ) < this.canvasSize_height)){

			canvas.drawRect(rectStartWidth,rectStartHeight, rectStartWidth + RectWidth -1 , rectStartHeight + RectHeight -1, paint1);
			if( (paperPosition != 0) && (paperPosition != 2))			canvas.drawRect(8 + rectStartWidth,8 + rectStartHeight, rectStartWidth + RectWidth -8 , RectHeight + rectStartHeight -8, paint2);
		}
		// shotPosition 0 enables the date stamp; dateStr must be an epoch-millisecond string,
		// because DateUtils.getDate parses it with Long.parseLong.
		if(shotPosition == 0) {

			String date = new DateUtils().getDate(this.dateStr);

			// Positions 0 and 1 place the date 90 pixels left and 20 pixels up from the frame's
			// bottom-right corner. Positions 2 and 3 measure from the image's corner instead,
			// since there the frame extends beyond the image.
			if(paperPosition == 0 || paperPosition == 1){

				if( (RectWidth  >= this.canvasSize_width) && ((RectHeight ) >= this.canvasSize_height)){

					canvas.drawText(date, RectWidth - 1 -90, RectHeight -1 -20, paint); // 우측하단 날짜, 한 줄

				}else if( (RectWidth  >= this.canvasSize_width) && ((RectHeight ) < this.canvasSize_height) ){

					canvas.drawText(date, RectWidth -90, rectStartHeight + RectHeight -20, paint); // 우측하단 날짜, 한 줄

				}else if( (RectWidth  < this.canvasSize_width) && ((RectHeight ) >= this.canvasSize_height)){

					canvas.drawText(date, rectStartWidth + RectWidth -90, RectHeight -20, paint); // 우측하단 날짜, 한 줄

				}else if( (RectWidth  < this.canvasSize_width) && ((RectHeight ) < this.canvasSize_height)){

					canvas.drawText(date, rectStartWidth + RectWidth -90, rectStartHeight + RectHeight -20, paint); // 우측하단 날짜, 한 줄

				}


			}else if(paperPosition == 2 || paperPosition == 3){

				if( (RectWidth  >= this.canvasSize_width) && ((RectHeight ) >= this.canvasSize_height)){

					canvas.drawText(date, start_width + imageWidth -1 -90, start_height + imageHeight -1 -20, paint); // 우측하단 날짜, 한 줄

				}else if( (RectWidth  >= this.canvasSize_width) && ((RectHeight ) < this.canvasSize_height) ){

					canvas.drawText(date, start_width + imageWidth -90, start_height + imageHeight  -20, paint); // 우측하단 날짜, 한 줄

				}else if( (RectWidth  < this.canvasSize_width) && ((RectHeight ) >= this.canvasSize_height)){

					canvas.drawText(date, start_width + imageWidth -90, start_height + imageHeight  -20, paint); // 우측하단 날짜, 한 줄

				}else if( (RectWidth  < this.canvasSize_width) && ((RectHeight ) < this.canvasSize_height)){

					canvas.drawText(date, start_width + imageWidth -90, start_height + imageHeight  -20, paint); // 우측하단 날짜, 한 줄

				}

			}

		}
		return bitmap1;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {

		// The view is held weakly so a finished task does not keep a discarded view alive; if it
		// has been collected, the bitmap is simply not shown.
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
        }
    }
		
	}


}
