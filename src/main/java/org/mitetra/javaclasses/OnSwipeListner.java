/*
 * Turns touch movement into one of four swipe directions. Each scroll event's start and current
 * positions go to getAngle, Direction.get maps that angle to a direction, and onSwipe, which
 * subclasses override, receives it.
 */
package org.mitetra.javaclasses;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class OnSwipeListner extends GestureDetector.SimpleOnGestureListener {

    public enum Direction{
        up, down, left, right;

        /**
         * Angles in degrees within [0, 360): [45, 135) is up, [0, 45) or [315, 360) is right,
         * [225, 315) is down, and everything else, [135, 225), is left.
         */
        public static Direction get(double angle){
            if(inRange(angle,45,135))
                return up;
            if(inRange(angle, 0, 45) || inRange(angle, 315, 360))
                return  right;
            else if(inRange(angle, 225, 315))
                return down;
            else
                return left;
        }

        private static boolean inRange(double angle, float init, float end){
            return (angle >= init) && (angle < end);
        }
    }

    // Not an override of onFling, so flings are not reported as swipes
    public boolean onFlingzzz(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return onSwipe(getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY()),e1,e2);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return onSwipe(getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY()),e1,e2);
    }

    public Direction getDirection(float x1, float y1, float x2, float y2) {
        double angle = getAngle(x1, y1, x2, y2);
        return Direction.get(angle);
    }

    public double getAngle(float x1, float y1, float x2, float y2){
        // Screen y grows downward, so y1 - y2 is positive when the finger moves up. From (0,100)
        // to (0,0): atan2(100,0)=π/2, plus π gives 3π/2, which is 270°; 270+180=450, and 450 % 360
        // = 90, which is up.
        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
        return (rad * 180 / Math.PI + 180) % 360;
    }

    /**
     * Default that ignores every swipe; subclasses override it to act on the direction and return
     * whether they handled it.
     */
    public boolean onSwipe(Direction direction, MotionEvent e1, MotionEvent e2) {
        return false;
    }
}
