/*
 * Tracks drag and pinch gestures and keeps a rectangle (X, Y, Width, Height) that callers read
 * through getRect. The size given to setSize is the baseline: dragging keeps the rectangle
 * covering that area, pinching out enlarges it until the height reaches four times the baseline,
 * and pinching in never shrinks it below the baseline. TouchProcess sets the mode from the event
 * type, and MOVE events act on the current mode.
 */
package com.cyveza;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.VideoView;

public class MovingUnit {

    //순서대로 아무런 터치 없는 상태, 이미지 이동 상태, 이미지 축소/확대하는 상태에 대한 상수
    static final int NONE=0;
    static final int DRAG=1;
    static final int ZOOM=2;

    int zoom_flag=0;

    private float X, Y, Height, Width, offsetX, offsetY;
    /**
     * Baseline size from setSize; it is both the lower size limit and the reference for clamping X
     * and Y.
     */
    private float max_Height, max_Width;  //최대 크기
    private float X_full, Y_full, Height_full, Width_full;
    int	posX1=0, posX2=0;
    int   posY1=0, posY2=0;
    float oldDist=1, newDist=1;
    float widthScaledRatio, heightScaledRatio;
    int[] res, screenRes;
    int mode=NONE;

    private VideoView Image;

    public MovingUnit(){

    }

    public MovingUnit(VideoView image) {     //각 항목 초기화 코드
        super();
        this.Image = image;

        setSize(image.getHeight(), image.getWidth());
        setXY(0, 0);
    }

    public void setImage(VideoView image) {     //각 항목 초기화 코드
        this.Image = image;

    }

    public void TouchProcess(MotionEvent event)  {
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        switch (action)  {
            case MotionEvent.ACTION_DOWN:
                if (InObject(event.getX(), event.getY())) {
                    posX1=(int)event.getX();
                    posY1=(int)event.getY();
                    offsetX=posX1-X;
                    offsetY=posY1-Y;
                    mode=DRAG;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                mode=NONE;
                break;

            // Both distances start at the current finger spacing, so zooming begins only once the
            // spread changes by more than 20 px.
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                mode=ZOOM;
                newDist=spacing(event);
                oldDist=spacing(event);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (mode==DRAG)  {
                    posX2=(int)event.getX();
                    posY2=(int)event.getY();
                    X=posX2-offsetX;
                    Y=posY2-offsetY;
                    // X and Y stay between -(Width - max_Width) and 0, so the enlarged rectangle
                    // always covers the baseline area; with max_Width 1000 and Width 1500, X stays
                    // within -500 to 0.
                    if (X>=0) X=0;
                    if (Y>=0) Y=0;

                    if (X<= -Width+max_Width) X=-Width+max_Width;
                    if (Y<= -Height+max_Height) Y=-Height+max_Height;

                    if (Math.abs(posX2-posX1)>20 || Math.abs(posY2-posY1)>20) {
                        posX1=posX2;
                        posY1=posY2;
                        if (X >= 0) X = 0;
                        if (Y >= 0) Y = 0;
                        if (X <= -Width + max_Width) X = -Width + max_Width;
                        if (Y <= -Height + max_Height) Y = -Height + max_Height;
                    }
                } else if (mode==ZOOM) {
                    newDist=spacing(event);
                    if (newDist-oldDist>20) {
                        if(Height >= max_Height*4){
                            break;
                        }
                        // The step is the spread change divided by the rectangle's diagonal: with
                        // Height 600, Width 800 (diagonal 1000) and a change of 50, fScale1 is
                        // 0.05, the size grows to 630 by 840, and Y and X shift by -15 and -20 so
                        // the centre stays put.
                        float fScale1=(float)Math.sqrt((newDist-oldDist)*(newDist-oldDist)/(Height*Height+Width*Width));
                        Y=Y-Height*fScale1/2;
                        X=X-Width*fScale1/2;
                        Height=Height*(fScale1+1);
                        Width=Width*(fScale1+1);
                        Height_full=Height;
                        Width_full=Width;
                        zoom_flag = 1;
                        oldDist=newDist;
                    }
                    else if (oldDist-newDist>20) { //축소 됨
                        zoom_flag = 0;
                        // Same step with a negative sign, shrinking around the centre; the
                        // position is then clamped, and the size and position snap back to the
                        // baseline if the size fell below it.
                        float fScale2=0-(float)Math.sqrt((newDist-oldDist)*(newDist-oldDist)/(Height*Height+Width*Width));
                        Y=Y-Height*fScale2/2;
                        X=X-Width*fScale2/2;
                        Height=Height*(fScale2+1);
                        Width=Width*(fScale2+1);
                        oldDist=newDist;

                        if (X >= 0) X = 0;
                        else if (X <= -Width+max_Width) X = -Width + max_Width;

                        if (Y >= 0)
                        {
                            Y= 0;
                        }
                        else if (Y <= -Height+max_Height) {
                            Y = -Height + max_Height;
                        }

                        if (Height<max_Height || Width<max_Width) {  //원래 이미지 크기보다 작게 되는 상황을 막는 부분
                            Height=max_Height;
                            Width=max_Width;
                            X = 0;
                            Y = 0;
                        }
                    }
                }
                break;
        }
    }

    public Rect getRect() {
        Rect rect = new Rect();
        rect.set((int)X, (int)Y, (int)(X+Width), (int)(Y+Height));
        X_full = X;
        Y_full = Y;
        return rect;
    }

    // 두 손가락의 거리를 구하는 메소드
    private float spacing(MotionEvent event)
    {
        // Reads pointers 0 and 1, so it needs two fingers down; this holds in ZOOM mode because
        // any pointer going up resets the mode.
        float x = event.getX(0)-event.getX(1);
        float y = event.getY(0)-event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean InObject(float x, float y) {    //결과가 true 면 오브젝트가 선택된 것임
        // Only the left, right and top edges are tested, each widened by 30 px.
        return(x< X+Width+30 && x> X-30 && y> Y-30);   //+-30은 이미지 선점 영역 더 넓히기 위한 부분.
    }

    /**
     * Also resets the baseline, so calling it again redefines the zoom and pan limits.
     */
    public void setSize(float Height, float Width) {
        this.Height=Height;
        this.Width=Width;
        max_Width = Width;
        max_Height = Height;
    }

    public void setXY(float X, float Y) {
        this.X=X;
        this.Y=Y;
    }

    public VideoView getImage() {return this.Image;}
}
