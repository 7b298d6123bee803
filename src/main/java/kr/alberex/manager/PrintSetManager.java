/*
 * Works out the rectangle a bitmap is drawn into on a print area, chosen by the paper position
 * index. getRect fits the box to the target width and height, optionally inset by BORDER_SIZE and
 * optionally scaled to the bitmap's aspect ratio and centred. getRectNew places a box of the
 * bitmap's own size at a given start offset. Both return null for an index outside 0 to 3, and
 * getFitCheck separately reports whether a bitmap is larger than the area in both directions.
 */
package kr.alberex.manager;

import android.graphics.Rect;

import kr.alberex.utils.DebugUtils;

public class PrintSetManager {

	private final String TAG = getClass().getName();
	final int BORDER_SIZE = 10;

	/**
	 * Returns true only when both bitmap dimensions strictly exceed the area; equal sizes give
	 * false.
	 */
	public boolean getFitCheck(int bmpWidth, int bmpHeight, int width, int height){
		boolean check = false;
		if(bmpWidth > width && bmpHeight > height)
			check = true;
		return check;
	}

	public Rect getRect(int paperPosition, String path, int width, int height, int bmpWidth, int bmpHeight) {
		Rect rect = null;
		int rectWidth = width;
		int rectHeight = height; 
		switch (paperPosition) {
		case 0: // whole area
			rect = new Rect(0, 0, rectWidth, rectHeight);
			break;
		case 1: // whole area inside a border
			rectWidth -= BORDER_SIZE;
			rectHeight -= BORDER_SIZE;
			// Right and bottom are the width and height minus the border, so a 600x400 area gives
			// Rect(10,10,590,390).
			rect = new Rect(BORDER_SIZE, BORDER_SIZE, rectWidth, rectHeight);
			break;
		case 2: // keep the bitmap's aspect ratio, centered
			if(bmpWidth >= bmpHeight){
				// The test means the sizes differ; when the bitmap width equals the area width,
				// the height stays the full area height. Scaling a 400x100 bitmap into 600x400
				// gives a height of 600*100/400=150, a top of (400-150)/2=125 and
				// Rect(0,125,600,275).
				if(bmpWidth > rectWidth || bmpWidth < rectWidth)
					rectHeight = ( rectWidth * bmpHeight ) / bmpWidth;  
				int top = (height - rectHeight) / 2;
				int bot = (height - rectHeight) / 2 + rectHeight;
				rect = new Rect(0, top, rectWidth, bot);
			} else {
				if(bmpHeight > rectHeight || bmpHeight < rectHeight)
					rectWidth = ( rectHeight * bmpWidth ) / bmpHeight;  
				int left = (width - rectWidth) / 2;
				int right = (width - rectWidth) / 2 + rectWidth;
				rect = new Rect(left, 0, right, rectHeight);
			}
			DebugUtils.setLog(TAG, "rectWidth : " + rectWidth + ", rectHeight : " + rectHeight);
			break;
		case 3: // keep the aspect ratio, centered inside a border
			rectWidth -= BORDER_SIZE;
			rectHeight -= BORDER_SIZE;
			if(bmpWidth >= bmpHeight){
				DebugUtils.setLog(TAG, "bmpWidth > bmpHeight");
				if(bmpWidth > rectWidth || bmpWidth < rectWidth)
					rectHeight = ( rectWidth * bmpHeight ) / bmpWidth;  
				// The border is added to the centred top and taken from the bottom, and the right
				// edge is the shrunk width. With a 600x400 area and a 400x100 bitmap the width is
				// 590 and the height 590*100/400=147. The top is (400-147)/2+10=136 and the bottom
				// 126+147-10=263, which gives Rect(10,136,590,263).
				int top = (height - rectHeight) / 2 + BORDER_SIZE;
				int bot = (height - rectHeight) / 2 + rectHeight - BORDER_SIZE;
				rect = new Rect(BORDER_SIZE, top, rectWidth, bot);
			} else {
				DebugUtils.setLog(TAG, "bmpWidth < bmpHeight");
				if(bmpHeight > rectHeight || bmpHeight < rectHeight)
					rectWidth = ( rectHeight * bmpWidth ) / bmpHeight;  
				int left = (width - rectWidth) / 2 + BORDER_SIZE;
				int right = (width - rectWidth) / 2 + rectWidth - BORDER_SIZE;
				rect = new Rect(left, BORDER_SIZE, right, rectHeight);
			}
			DebugUtils.setLog(TAG, "rectWidth : " + rectWidth + ", rectHeight : " + rectHeight);
			break;
		}

		return rect;
	}
	
	
	public Rect getRectNew(int paperPosition, String path, int start_width, int start_height, int bmpWidth, int bmpHeight) {
		Rect rect = null;
		// The box starts at the bitmap's own size, so in cases 2 and 3 the size tests are always
		// false, no scaling happens and the centring offsets are 0. Every case therefore gives
		// Rect(start_width, start_height, start_width+bmpWidth, start_height+bmpHeight).
		int rectWidth = bmpWidth;
		int rectHeight = bmpHeight;
		switch (paperPosition) {
		case 0:
			rect = new Rect(start_width, start_height, rectWidth+start_width, rectHeight+start_height);
			break;
		case 1:
			rect = new Rect(start_width, start_height, rectWidth+start_width, rectHeight+start_height);
			break;
		case 2:
			if(bmpWidth >= bmpHeight){
				DebugUtils.setLog(TAG, "bmpWidth > bmpHeight");
				if(bmpWidth > rectWidth || bmpWidth < rectWidth)
					rectHeight = ( rectWidth * bmpHeight ) / bmpWidth;
				int top = (bmpHeight - rectHeight) / 2;
				int bot = (bmpHeight - rectHeight) / 2 + rectHeight;
				rect = new Rect(start_width, top+start_height, rectWidth+start_width, bot+start_height);
			} else {
				DebugUtils.setLog(TAG, "bmpWidth < bmpHeight");
				if(bmpHeight > rectHeight || bmpHeight < rectHeight)
					rectWidth = ( rectHeight * bmpWidth ) / bmpHeight;  
				int left = (bmpWidth - rectWidth) / 2;
				int right = (bmpWidth - rectWidth) / 2 + rectWidth;
				rect = new Rect(left+start_width, start_height, right+start_width, rectHeight+start_height);
			}
			DebugUtils.setLog(TAG, "rectWidth : " + rectWidth + ", rectHeight : " + rectHeight);
			break;
		case 3:
			if(bmpWidth >= bmpHeight){
				DebugUtils.setLog(TAG, "bmpWidth > bmpHeight");
				if(bmpWidth > rectWidth || bmpWidth < rectWidth)
					rectHeight = ( rectWidth * bmpHeight ) / bmpWidth;  
				int top = (bmpHeight - rectHeight) / 2;
				int bot = (bmpHeight - rectHeight) / 2 + rectHeight;
				rect = new Rect(start_width, start_height+top, rectWidth+start_width, start_height+bot);
			} else {
				DebugUtils.setLog(TAG, "bmpWidth < bmpHeight");
				if(bmpHeight > rectHeight || bmpHeight < rectHeight)
					rectWidth = ( rectHeight * bmpWidth ) / bmpHeight;  
				int left = (bmpWidth - rectWidth) / 2;
				int right = (bmpWidth - rectWidth) / 2 + rectWidth;
				rect = new Rect(start_width+left, start_height, start_width+right, rectHeight+start_height);
				}
			DebugUtils.setLog(TAG, "rectWidth : " + rectWidth + ", rectHeight : " + rectHeight);
			break;
		}
		return rect;
	}
	
	
	
	
}
