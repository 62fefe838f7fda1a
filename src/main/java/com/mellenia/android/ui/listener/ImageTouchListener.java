/*
 * Scrolls a fixed-size window vertically over a tall bitmap as the user drags. ACTION_DOWN records
 * y. Each MOVE or UP shifts the top offset by the drag distance, clamps it, crops a new mWidth by
 * mHeight sub-bitmap and shows it in the ImageView. setBitmap and setWidthHeight must be called
 * before any crop is made; until then createBitmap does nothing. Each new crop recycles the one
 * before it.
 */
package com.mellenia.android.ui.listener;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * TouchListener
 */
public class ImageTouchListener implements View.OnTouchListener {

	private ImageView mImageView 		= null;
	private float 	mPrevY 				= 0;
	private Bitmap mBitmap				= null;
	private Bitmap mTmpBmp				= null;
	private int		mTop				= 0;
	private int		mLeft				= 0;
	private int		mWidth				= 0;
	private int		mHeight				= 0;
	
	public ImageTouchListener(ImageView imageView) {
		mImageView = imageView;
	}

    public boolean onTouch(View view, MotionEvent event) {
    	
        float y = event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mPrevY = y;
			break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
        	scrollBy(y);
        	showBitmap();
			break;
        default:
            break;
        }

        // Every event is consumed, so the following MOVE and UP events keep coming to this
        // listener.
        return true;
    }
    
    public void setBitmap(Bitmap bitmap) {
    	mBitmap = bitmap;
    }
    
    private void scrollBy(float y) {
    	
    	if (mBitmap != null) {
	    	
	    	// Dragging up raises mTop. For example, with mPrevY 300 and y 280, mTop grows by 20.
	    	mTop += mPrevY-y;
	    	mPrevY = y;
	    	
	    	int cutHeight = mBitmap.getHeight();
	    	
	    	// The offset is clamped to the range 0 to bitmap height minus mHeight. For example, a
	    	// 1000-pixel bitmap with a 400 window gives at most 600. If the bitmap is shorter than
	    	// mHeight, mTop goes negative and createBitmap returns without cropping.
	    	if (mTop < 0) {
	    		mTop = 0;
	    	} else if (mTop + mHeight > cutHeight) {
	    		mTop = cutHeight - mHeight;
	    	}
	    	
	    	createBitmap(mTop);
    	}
    }
    
    public void setWidthHeight(int width, int height) {
    	
    	mWidth = width;
		mHeight = height;
    }
    
    public void createBitmap(float y) {
    	
    	if (mBitmap != null && mWidth > 0 && mHeight > 0) {
    		
    		if (y < 0) {
    			return;
    		}

    		// The previous crop is recycled before the new one replaces it.
    		destoryBitmap();
    		// 创建剪裁图片
    		mTmpBmp = Bitmap.createBitmap(mBitmap, mLeft, (int)y, mWidth, mHeight);
    	}
    }
    
    public void destoryBitmap() {
    	
		if (mTmpBmp != null) {
			if (!mTmpBmp.isRecycled()) {
				mTmpBmp.recycle();
			}
			mTmpBmp = null;
		}
    }
    
    public void showBitmap() {
    	
		if (mTmpBmp != null && !mTmpBmp.isRecycled() ) {
			mImageView.setImageBitmap(mTmpBmp);
		}
    }
}
