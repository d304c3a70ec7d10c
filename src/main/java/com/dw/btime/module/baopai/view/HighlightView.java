/*
 * Keeps an editable crop rectangle over an image and paints it: a dimmed surround, an outline (a
 * rectangle or a circle), drag handles and a rule-of-thirds grid. setup must run first, because it
 * creates mCropRect, mImageRect, drawRect, the paints and the handle drawables that drawing,
 * hit-testing and resizing all read. A touch goes through getHit, which returns an edge-bit code.
 * applyHandleDrag then turns the view deltas into a call to moveCropRect or resizeCropRect. Those
 * methods change mCropRect, clamp it to mImageRect, refresh drawRect and invalidate the host view
 * so that draw repaints. Both rects carry half a CROP_CIRCLE_DIAMETER of padding, which
 * getCropRect strips off again.
 */
package com.dw.btime.module.baopai.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.base.BPConfig;

public class HighlightView {

    enum CropMode {
        None, Move, Grow
    }
    /**
     * Hit codes are bit flags so that edges can combine; for example, GROW_LEFT_EDGE |
     * GROW_TOP_EDGE = 10 for the top-left corner. GROW_NONE is bit 0, and getHit also uses it as
     * the start value that it ORs edges into.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = (1 << 1);
    public static final int GROW_RIGHT_EDGE = (1 << 2);
    public static final int GROW_TOP_EDGE = (1 << 3);
    public static final int GROW_BOTTOM_EDGE = (1 << 4);
    public static final int MOVE = 1 << 5;
    
	View view;
	/**
	 * Crop rect in the host view's pixels, grown by half a CROP_CIRCLE_DIAMETER on every side by
	 * setup; drawRect is its rounded copy.
	 */
	public RectF mCropRect;
	/**
	 * Bounds that the crop rect may not leave; setup extends the right and bottom by a full
	 * CROP_CIRCLE_DIAMETER to leave room for the padding.
	 */
	public RectF mImageRect;
	/**
	 * When true, draw also adds the four edge-midpoint handles; the corner handles are drawn
	 * either way.
	 */
	boolean freeRatio = true;
	
	private Drawable handleTopLeft;
	private Drawable handleTop;
	private Drawable handleTopRight;
	private Drawable handleRight;
	private Drawable handleLeft;
	private Drawable handleBottomLeft;
	private Drawable handleBottomRight;
	private Drawable handleBottom;
	/**
	 * Width over height of the padded crop rect as set up; resizeCropRect uses it to tie dy to dx.
	 */
	private float aspectRatio;
	private CropMode mode = CropMode.None;
	/**
	 * Set from setup's square flag, which circle mode forces on.
	 */
	private boolean fixedAspect = false;
	boolean hidden;
	private boolean circleMode = false;
	boolean focus;

    private static int lineColor = Color.WHITE;
    private final Paint focusFillPaint = new Paint();
    private final Paint unfocusFillPaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint accentPaint = new Paint();

    Matrix imageMatrix;
    /**
     * Integer copy of mCropRect used by draw and getHit; it has to be refreshed through
     * computeDrawRect after mCropRect changes.
     */
    Rect drawRect;
    
    /**
     * Loads the eight handle drawables from the host view's resources; all four corners share one
     * drawable resource, and each edge uses its own.
     */
    private void initHandleDrawables() {
    	Resources res = view.getResources();
        handleTopLeft = res.getDrawable(R.drawable.photo_edit_crop_frame_circle);
        handleTop = res.getDrawable(R.drawable.photo_edit_crop_frame_up);
        handleTopRight = res.getDrawable(R.drawable.photo_edit_crop_frame_circle);
        handleRight = res.getDrawable(R.drawable.photo_edit_crop_frame_right);
        handleLeft = res.getDrawable(R.drawable.photo_edit_crop_frame_left);
        handleBottomLeft = res.getDrawable(R.drawable.photo_edit_crop_frame_circle);
        handleBottomRight = res.getDrawable(R.drawable.photo_edit_crop_frame_circle);
        handleBottom = res.getDrawable(R.drawable.photo_edit_crop_frame_down);
    }
    
    public boolean hasFocus() {
        return focus;
    }
    
    public void setFocus(boolean f) {
        focus = f;
    }

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void setFreeRatio(boolean freeRatio) {
		this.freeRatio = freeRatio;
	}

    /**
     * Paints nothing when hidden. Without focus, only a translucent outline of drawRect is drawn.
     * With focus, the area outside the crop shape is dimmed by clipping that shape away, and then
     * the outline, the handles and, for rectangles, the grid are drawn on top.
     */
    protected void draw(Canvas canvas) {
    	if(hidden) {
    		return;
    	}
        canvas.save();
        // The path is the crop shape: it is first cut out of the dim fill and then stroked as the
        // outline.
        Path path = new Path();
        if (!hasFocus()) {
        	outlinePaint.setColor(0x80ffffff);
            canvas.drawRect(drawRect, outlinePaint);
        } else {
            Rect viewDrawingRect = new Rect();
            view.getDrawingRect(viewDrawingRect);
            if (circleMode) {
            	float w = drawRect.width();
            	float h = drawRect.height();
            	float left = drawRect.left;
            	float top = drawRect.top;
                path.addCircle(left + w / 2,
                		top + h / 2, w / 2,
                        Path.Direction.CW);
                outlinePaint.setColor(0x80ffffff);
            } else {
                // The outline sits half a diameter plus 2px inside drawRect, which puts it near
                // the unpadded crop edge rather than the padded one.
                path.addRect(new RectF(drawRect.left + 2
                			+ BPConfig.CROP_CIRCLE_DIAMETER/2,
                        drawRect.top + 2
                        	+ BPConfig.CROP_CIRCLE_DIAMETER/2,
                        drawRect.right - 2
                        	- BPConfig.CROP_CIRCLE_DIAMETER/2,
                        drawRect.bottom - 2
                        	- BPConfig.CROP_CIRCLE_DIAMETER/2),
                        Path.Direction.CW);
                outlinePaint.setColor(lineColor);
                outlinePaint.setStrokeWidth(4);
            }
            // DIFFERENCE clipping keeps the following fill off the crop shape, so only the
            // surroundings are dimmed; restore lifts the clip before the outline is stroked.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            
            // The dim fill is also kept half a diameter in from the view's own drawing rect.
            viewDrawingRect.left += BPConfig.CROP_CIRCLE_DIAMETER/2;
            viewDrawingRect.right -= BPConfig.CROP_CIRCLE_DIAMETER/2;
            viewDrawingRect.top += BPConfig.CROP_CIRCLE_DIAMETER/2;
            viewDrawingRect.bottom -= BPConfig.CROP_CIRCLE_DIAMETER/2;

            canvas.drawRect(viewDrawingRect, hasFocus() ? focusFillPaint : unfocusFillPaint);
            canvas.restore();
            canvas.drawPath(path, outlinePaint);

            if (!circleMode) {
            	int left = drawRect.left;
            	int right = drawRect.right;
            	int bottom = drawRect.bottom;
            	int top = drawRect.top;
                int middle_x = drawRect.left + ((drawRect.right - drawRect.left) / 2);
                int middle_y = drawRect.top + ((drawRect.bottom - drawRect.top) / 2);

            	// Edge handles straddle the inner edge at each side's midpoint. For example, the
            	// left one spans from left + half a diameter - its width up to left + half a
            	// diameter, centred vertically on middle_y.
            	if(freeRatio) {
	                //left
	            	int width = handleLeft.getIntrinsicWidth();
	            	int height = handleLeft.getIntrinsicHeight() / 2;
	            	handleLeft.setBounds(BPConfig.CROP_CIRCLE_DIAMETER/2 + left - width,
	            			middle_y - height, BPConfig.CROP_CIRCLE_DIAMETER/2 + left,
	            			middle_y + height);
	            	handleLeft.draw(canvas);
	
	                //right
	            	width = handleRight.getIntrinsicWidth();
	            	height = handleRight.getIntrinsicHeight() / 2;
	            	handleRight.setBounds(right - BPConfig.CROP_CIRCLE_DIAMETER/2,
	            			middle_y - height,
	            			right - (BPConfig.CROP_CIRCLE_DIAMETER/2 - width),
	            			middle_y + height);
	            	handleRight.draw(canvas);
	            	
	                //top
	            	width = handleTop.getIntrinsicWidth() / 2;
	            	height = handleTop.getIntrinsicHeight();
	            	handleTop.setBounds(middle_x - width, top
	            			+ BPConfig.CROP_CIRCLE_DIAMETER/2 - height,
	            			middle_x + width, top + BPConfig.CROP_CIRCLE_DIAMETER/2);
	            	handleTop.draw(canvas);
	            	
	                //bottom
	            	width = handleBottom.getIntrinsicWidth() / 2;
	            	height = handleBottom.getIntrinsicHeight();
	            	handleBottom.setBounds(middle_x - width,
	            			bottom - BPConfig.CROP_CIRCLE_DIAMETER / 2,
	            			middle_x + width, bottom
	            			- (BPConfig.CROP_CIRCLE_DIAMETER / 2 - height));
	            	handleBottom.draw(canvas);
            	}

                //top left
            	int width = handleTopLeft.getIntrinsicWidth();
            	int height = handleTopLeft.getIntrinsicHeight();
            	handleTopLeft.setBounds(left, top, left + width, top + height);
            	handleTopLeft.draw(canvas);

                //top right
            	width = handleTopRight.getIntrinsicWidth();
            	height = handleTopRight.getIntrinsicHeight();
            	handleTopRight.setBounds(right - width, top,
            			right, top + height);
            	handleTopRight.draw(canvas);
            	
                //bottom right
            	width = handleBottomRight.getIntrinsicWidth();
            	height = handleBottomRight.getIntrinsicHeight();
            	handleBottomRight.setBounds(right - width, bottom - height, right, bottom);
            	handleBottomRight.draw(canvas);
            	
                //bottom left
            	width = handleBottomLeft.getIntrinsicWidth();
            	height = handleBottomLeft.getIntrinsicHeight();
            	handleBottomLeft.setBounds(left, bottom - height, left + width, bottom);
            	handleBottomLeft.draw(canvas);
            }
            
            // Rule-of-thirds grid inside the unpadded crop: for an inner rect spanning 0 to 300
            // across, x1 = 100 and x2 = 200, and likewise for y.
            if(!circleMode) {
	            int viewLeft = (drawRect.left + BPConfig.CROP_CIRCLE_DIAMETER/2);
	            int viewTop = (drawRect.top + BPConfig.CROP_CIRCLE_DIAMETER/2);
	            int viewRight = (drawRect.right - BPConfig.CROP_CIRCLE_DIAMETER/2);
	            int viewBottom = (drawRect.bottom - BPConfig.CROP_CIRCLE_DIAMETER/2);
	            outlinePaint.setColor(lineColor);
	            outlinePaint.setStrokeWidth(2);
            int x1 = viewLeft + (viewRight - viewLeft) / 3;
            int x2 = viewRight - (viewRight - viewLeft) / 3;
	            int y1 = viewTop + (viewBottom - viewTop) / 3;
	            int y2 = viewBottom - (viewBottom - viewTop) / 3;
            canvas.drawLine(x1, viewTop, x1, viewBottom, outlinePaint);
            canvas.drawLine(x2, viewTop, x2, viewBottom, outlinePaint);
            canvas.drawLine(viewLeft, y1, viewRight, y1, outlinePaint);
            canvas.drawLine(viewLeft, y2, viewRight, y2, outlinePaint);
            }
        }
    }
    
    public HighlightView(View context) {
        view = context;
    }

	/**
	 * Repaints only when the mode actually changes.
	 */
	public void setMode(CropMode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			view.invalidate();
		}
	}
    
    /**
     * Returns a bit code for a touch at (x, y) in view pixels, with a 50px tolerance. In circle
     * mode, a point within 50px of the rim picks the edge on its dominant axis, a point further
     * outside gives GROW_NONE, and a point inside gives MOVE. For rectangles, each edge within
     * 50px sets its bit on top of GROW_NONE, so a left-edge hit yields 1 | 2 = 3 and callers must
     * test bits rather than compare values. For example, with r = (100,100,400,400), (120,250)
     * gives 3 and (250,250) gives MOVE.
     */
    public int getHit(float x, float y) {
        Rect r = computeDrawRect();
        if (circleMode) {
            float dx = x - r.centerX();
            float dy = y - r.centerY();
            int radius = (int) Math.sqrt(dx * dx + dy * dy);
            int radius_r = drawRect.width()/2;
            if (Math.abs(radius - radius_r) <= 50F) {
                if (Math.abs(dy) > Math.abs(dx)) {
                    return dy < 0 ? GROW_TOP_EDGE : GROW_BOTTOM_EDGE;
                } else {
                    return dx < 0 ? GROW_LEFT_EDGE : GROW_RIGHT_EDGE;
                }
            } else if (radius >= radius_r) {
                return GROW_NONE;
            }
            return MOVE;
        }
        boolean verticalCheck = (y >= r.top - 50)
        	&& (y < r.bottom + 50);
        boolean horizontalCheck = (x >= r.left - 50)
        	&& (x < r.right + 50);
        // Points outside the rect grown by 50px on every side hit nothing.
        if (!verticalCheck || !horizontalCheck) {
        	return GROW_NONE;
        }

        int result = GROW_NONE;
        if (Math.abs(r.left - x) < 50F && verticalCheck) {
        	result |= GROW_LEFT_EDGE;
        }

        if (Math.abs(r.right - x) < 50F && verticalCheck) {
        	result |= GROW_RIGHT_EDGE;
        }

        if (Math.abs(r.top - y) < 50F && horizontalCheck) {
        	result |= GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < 50F && horizontalCheck) {
        	result |= GROW_BOTTOM_EDGE;
        }

        // MOVE wins only when no edge is near, so a touch within 50px inside an edge resizes
        // instead of moving.
        if (result == GROW_NONE && r.contains((int) x, (int) y)) {
        	result = MOVE;
        }

        return result;
    }
    
    /**
     * Turns a drag of (dx, dy) view pixels on the hit code edge into a move or a resize. Exactly
     * GROW_NONE does nothing and exactly MOVE moves; any other code resizes. Deltas are scaled by
     * crop size over rounded draw size, which is close to 1 because drawRect is just mCropRect
     * rounded.
     */
    void applyHandleDrag(int edge, float dx, float dy) {
    	Rect r0 = computeDrawRect();
    	if(edge == GROW_NONE) {
    		return;
    	}
    	if(edge == MOVE) {
    		moveCropRect(dx * (mCropRect.width() / r0.width()),
    				dy * (mCropRect.height() / r0.height()));
    	} else {
    		// convert view deltas into crop-rect units
    		float x = ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0 ? 0 : dx)
    				* (mCropRect.width() / r0.width());
    		// An axis whose edges are absent from the code gets a zero delta here.
    		float y = ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0 ? 0 : dy)
    				* (mCropRect.height() / r0.height());
    		// Left and top deltas are negated so that a positive value always means growth:
    		// dragging the left edge by -30 gives x = -30 and a resize with dx = 30, which widens
    		// the rect by 30 to the left.
    		resizeCropRect((edge & GROW_LEFT_EDGE) != 0 ? -x : x,
    				(edge & GROW_TOP_EDGE) != 0 ? -y : y, edge);
    	}
    }
    
    /**
     * Shifts the crop rect by (dx, dy), then pushes it back inside mImageRect: first away from the
     * left/top bounds, then away from the right/bottom ones. For example, with the image spanning
     * 0..500, a crop moved to 450..550 is offset by -50 to 400..500. If the crop is wider than the
     * image, the second push wins and the crop ends flush right.
     */
    void moveCropRect(float dx, float dy) {
    	Rect r = new Rect(drawRect);
    	mCropRect.offset(dx, dy);
    	mCropRect.offset(
    			Math.max(0, mImageRect.left - mCropRect.left),
    			Math.max(0, mImageRect.top - mCropRect.top));
    	mCropRect.offset(
    			Math.min(0, mImageRect.right - mCropRect.right),
    			Math.min(0, mImageRect.bottom - mCropRect.bottom));
    	// drawRect must follow mCropRect before the repaint, or draw and getHit would use the old
    	// position.
    	drawRect = computeDrawRect();
    	r.union(drawRect);
    	r.inset(-10, -10);
    	view.invalidate();
    }
    
    /**
     * Grows or shrinks mCropRect by dx/dy on the edges set in edge, where positive values grow
     * outward. Growth is capped, moved edges are clamped to mImageRect, and then 25px and 100px
     * minimum sizes are enforced before mCropRect, drawRect and the view are updated.
     */
    void resizeCropRect(float dx, float dy, int edge) {

        // With a fixed aspect, a drag with no growth is ignored, a missing axis is taken from the
        // other one, and dy is derived from dx. For example, aspect 1.5 and dx 30 give dy 20.
        if (fixedAspect) {
			if (dx == 0 && dy == 0) {
				return;
			} else {
				if (dx == 0) {
					dx = dy * aspectRatio;
				}
				dy = dx / aspectRatio;
				// A fixed-aspect drag on a single edge also moves the right or bottom edge, so
				// both axes change together.
				if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
					edge |= GROW_RIGHT_EDGE;
				}
				if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
					edge |= GROW_BOTTOM_EDGE;
				}
			}
        }

        RectF rect = new RectF(mCropRect);

        // Growth on an axis is capped at half the spare room in the image. For example, with image
        // width 600, crop width 500 and dx 80, 500 + 160 > 600, so dx becomes 50. With a fixed
        // aspect, the other delta is recomputed to keep the ratio.
        if (dx > 0F && rect.width() + 2 * dx > mImageRect.width()) {
            dx = (mImageRect.width() - rect.width()) / 2F;
			if (fixedAspect) {
				dy = dx / aspectRatio;
			}
        }

        if (dy > 0F && rect.height() + 2 * dy > mImageRect.height()) {
            dy = (mImageRect.height() - rect.height()) / 2F;
			if (fixedAspect) {
				dx = dy * aspectRatio;
			}
        }
        
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;
        // Each axis moves only one edge, left before right and top before bottom, clamped to
        // mImageRect; the three branches differ only in which axes have a nonzero delta.
        if (dx != 0 && dy != 0) {
            if ((edge & GROW_LEFT_EDGE) != 0) {
                left -= dx;
                if (left < mImageRect.left) {
                    left = mImageRect.left;
                }
            } else if ((edge & GROW_RIGHT_EDGE) != 0) {
                right += dx;
                if (right > mImageRect.right) {
                    right = mImageRect.right;
                }
            }

            if ((edge & GROW_TOP_EDGE) != 0) {
                top -= dy;
                if (top < mImageRect.top) {
                    top = mImageRect.top;
                }
            } else if ((edge & GROW_BOTTOM_EDGE) != 0) {
                bottom += dy;
                if (bottom > mImageRect.bottom) {
                    bottom = mImageRect.bottom;
                }
            }
        } else if (dx != 0) {
            if ((edge & GROW_LEFT_EDGE) != 0) {
                left -= dx;
                if (left < mImageRect.left) {
                    left = mImageRect.left;
                }
            } else if ((edge & GROW_RIGHT_EDGE) != 0) {
                right += dx;
                if (right > mImageRect.right) {
                    right = mImageRect.right;
                }
            }
        } else if (dy != 0) {
            if ((edge & GROW_TOP_EDGE) != 0) {
                top -= dy;
                if (top < mImageRect.top) {
                    top = mImageRect.top;
                }
            } else if ((edge & GROW_BOTTOM_EDGE) != 0) {
                bottom += dy;
                if (bottom > mImageRect.bottom) {
                    bottom = mImageRect.bottom;
                }
            }
        }
        rect.set(left, top, right, bottom);

        // First floor: a rect under 25px is widened evenly on both sides, so a width of 15 gets 5
        // on each side. With a fixed aspect, the height floor is 25 divided by the ratio.
        final float widthCap = 25F;
        float heightCap = 25F;
        if (fixedAspect) {
            heightCap = 25F / aspectRatio;
        }
        if (rect.width() < widthCap) {
            rect.inset(-(widthCap - rect.width()) / 2, 0F);
        }
        if (rect.height() < heightCap) {
            rect.inset(0F, -(heightCap - rect.height()) / 2);
        }
        // keep the crop rect at least 100px wide, anchored at the opposite edge
        final float widthCap1 = 100F;
        float heightCap1 = 100F;
        // With a fixed aspect, the 100px floor applies only when both a horizontal and a vertical
        // edge bit are set, which the edge filling above ensures after any nonzero drag. For
        // example, aspect 2 on the top-left corner gives left = right - 100 and top = bottom - 50.
        if (fixedAspect) {
        	heightCap1 = widthCap1 / aspectRatio;
            if (rect.right - rect.left < widthCap1) {
                if ((edge & GROW_LEFT_EDGE) != 0
                		&& (edge & GROW_TOP_EDGE) != 0) {
                	rect.left = rect.right - widthCap1;
                	rect.top = rect.bottom - heightCap1;
                } else if ((edge & GROW_LEFT_EDGE) != 0
                		&& (edge & GROW_BOTTOM_EDGE) != 0) {
                	rect.left = rect.right - widthCap1;
                	rect.bottom = rect.top + heightCap1;
                } else if ((edge & GROW_RIGHT_EDGE) != 0
                		&& (edge & GROW_TOP_EDGE) != 0) {
                	rect.right = rect.left + widthCap1;
                	rect.top = rect.bottom - heightCap1;
                } else if ((edge & GROW_RIGHT_EDGE) != 0
                		&& (edge & GROW_BOTTOM_EDGE) != 0) {
                	rect.right = rect.left + widthCap1;
                	rect.bottom = rect.top + heightCap1;
                }
            }
        } else {
            // Without a fixed aspect, each dimension is floored separately, and the height uses
            // the same 100 as the width.
            if (rect.right - rect.left < widthCap1) {
                if ((edge & GROW_LEFT_EDGE) != 0) {
                	rect.left = rect.right - widthCap1;
                } else if ((edge & GROW_RIGHT_EDGE) != 0) {
                	rect.right = rect.left + widthCap1;
                }
            }
            if (rect.bottom - rect.top < widthCap1) {
                if ((edge & GROW_TOP_EDGE) != 0) {
                	rect.top = rect.bottom - widthCap1;
                } else if ((edge & GROW_BOTTOM_EDGE) != 0) {
                	rect.bottom = rect.top + widthCap1;
                }
            }
        }
        
        
        mCropRect.set(rect);

        drawRect = computeDrawRect();
        view.invalidate();
    }
    
    /**
     * Strips the half-diameter padding from each side, giving the unpadded rect; each coordinate
     * is truncated to int before the offset is applied.
     */
    public Rect getCropRect() {
        return new Rect((int) mCropRect.left + BPConfig.CROP_CIRCLE_DIAMETER/2,
        		(int) mCropRect.top + BPConfig.CROP_CIRCLE_DIAMETER/2,
        		(int) mCropRect.right - BPConfig.CROP_CIRCLE_DIAMETER/2,
        		(int) mCropRect.bottom - BPConfig.CROP_CIRCLE_DIAMETER/2);
    }

    /**
     * Same size as getCropRect but not shifted back: left and top stay padded while right and
     * bottom lose a full diameter, so the result is getCropRect moved up and left by half a
     * diameter.
     */
    public Rect getRealCropRect() {
        return new Rect((int) mCropRect.left ,
        		(int) mCropRect.top ,
        		(int) mCropRect.right - BPConfig.CROP_CIRCLE_DIAMETER,
        		(int) mCropRect.bottom - BPConfig.CROP_CIRCLE_DIAMETER);
    }
    
    public Rect getImageRect() {
    	return new Rect((int)mImageRect.left, (int) mImageRect.top,
    			(int) mImageRect.right, (int) mImageRect.bottom);
    }
    
    public Rect getDrawRect() {
    	return new Rect(drawRect.left, drawRect.top, drawRect.right, drawRect.bottom);
    }
    
    /**
     * Only rounds mCropRect to whole pixels; imageMatrix plays no part.
     */
    private Rect computeDrawRect() {
        RectF r = new RectF(mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.bottom);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }
    
    /**
     * Refreshes drawRect after mCropRect has been changed directly; it does not repaint the host
     * view.
     */
    public void invalidate() {
    	drawRect = computeDrawRect();
    }
    
    /**
     * Must run before any drawing or hit-testing, and a circle crop forces a fixed aspect. The
     * crop rect is padded by half a diameter on each side and the image rect widened by a full
     * diameter on the right and bottom, so a padded crop can reach the image edges. aspectRatio is
     * taken from the padded rect.
     */
    public void setup(Matrix current, Rect imageR, RectF cropR, boolean circle,
    		boolean square) {
    	
        square |= circle;

        imageMatrix = new Matrix(current);
        
        mCropRect = new RectF(cropR);
        mCropRect.left -= BPConfig.CROP_CIRCLE_DIAMETER/2;
        mCropRect.top -= BPConfig.CROP_CIRCLE_DIAMETER/2;
        mCropRect.right += BPConfig.CROP_CIRCLE_DIAMETER/2;
        mCropRect.bottom += BPConfig.CROP_CIRCLE_DIAMETER/2;
        
        mImageRect = new RectF(imageR);
        mImageRect.right += BPConfig.CROP_CIRCLE_DIAMETER;
        mImageRect.bottom += BPConfig.CROP_CIRCLE_DIAMETER;

        fixedAspect = square;
        circleMode = circle;
        
        aspectRatio = mCropRect.width() / mCropRect.height();

        drawRect = computeDrawRect();
        focusFillPaint.setARGB(125, 50, 50, 50);
        unfocusFillPaint.setARGB(125, 50, 50, 50);
        
        outlinePaint.setStrokeWidth(view.getResources().getDimensionPixelSize(R.dimen.crop_outline_width));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);

        accentPaint.setColor(view.getResources().getColor(android.R.color.holo_blue_dark));
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setAntiAlias(true);

        mode = CropMode.None;
        
        // Handles are loaded last, and they need the host view's resources.
        initHandleDrawables();
    }
}
