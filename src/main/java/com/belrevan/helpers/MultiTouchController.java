package com.belrevan.helpers;

import android.view.MotionEvent;

/**
 * Moves the objects of a MultiTouchObjectCanvas with the fingers: one finger drags the object it touched, two fingers
 * scale it by the change of their distance and turn it by the change of their angle (radians), both around their
 * midpoint. A touch that hits nothing calls nothingSelected(); lifting the last finger calls selectObject(null, ...).
 */
public class MultiTouchController<T> {

    private MultiTouchObjectCanvas<T> objectCanvas;
    private PointInfo currPt = new PointInfo();
    private PositionAndScale startPosAndScale = new PositionAndScale();
    private PositionAndScale newPosAndScale = new PositionAndScale();
    private T selectedObject;
    private int startNumPoints;
    private float startMidX, startMidY, startDistance, startAngle;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        currPt.set(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
                if (selectedObject == null) {
                    objectCanvas.nothingSelected();
                } else {
                    objectCanvas.selectObject(selectedObject, currPt);
                    anchor();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // another finger joined or left: the gesture goes on from where the object is now
                if (selectedObject != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedObject != null) {
                    if (currPt.numPoints != startNumPoints) {
                        anchor();
                    }
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectedObject != null) {
                    selectedObject = null;
                    objectCanvas.selectObject(null, currPt);
                }
                break;
        }
        return true;
    }

    private void anchor() {
        objectCanvas.getPositionAndScale(selectedObject, startPosAndScale);
        startNumPoints = currPt.numPoints;
        startMidX = currPt.getMidX();
        startMidY = currPt.getMidY();
        startDistance = currPt.getDistance();
        startAngle = currPt.getAngle();
    }

    private void move() {
        PositionAndScale start = startPosAndScale;
        float scale = start.scale, scaleX = start.scaleX, scaleY = start.scaleY, angle = start.angle;
        if (currPt.numPoints > 1 && startDistance > 0) {
            float factor = currPt.getDistance() / startDistance;
            if (start.updateScale) {
                scale *= factor;
            }
            if (start.updateScaleXY) {
                scaleX *= factor;
                scaleY *= factor;
            }
            if (start.updateAngle) {
                angle += currPt.getAngle() - startAngle;
            }
        }
        newPosAndScale.set(start.xOff + currPt.getMidX() - startMidX, start.yOff + currPt.getMidY() - startMidY,
                start.updateScale, scale, start.updateScaleXY, scaleX, scaleY, start.updateAngle, angle);
        objectCanvas.setPositionAndScale(selectedObject, newPosAndScale, currPt);
    }

    public interface MultiTouchObjectCanvas<T> {

        /** The object under the touch point, or null if there is none. */
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        /** Fills objPosAndScaleOut with where the object is now. */
        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /** Moves the object; false if the new place is refused. */
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        /** The object the touch went down on, or null when the fingers are lifted. */
        void selectObject(T obj, PointInfo touchPoint);

        /** The touch went down on no object. */
        void nothingSelected();
    }

    /**
     * The fingers of one touch event: the first two that are down (a finger being lifted no longer counts).
     */
    public static class PointInfo {
        private float x, y, x2, y2;
        private int numPoints;

        public void set(MotionEvent event) {
            int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            numPoints = 0;
            for (int i = 0; i < event.getPointerCount() && numPoints < 2; i++) {
                if (i != lifted) {
                    if (numPoints == 0) {
                        x = event.getX(i);
                        y = event.getY(i);
                    } else {
                        x2 = event.getX(i);
                        y2 = event.getY(i);
                    }
                    numPoints++;
                }
            }
        }

        public void set(PointInfo other) {
            x = other.x;
            y = other.y;
            x2 = other.x2;
            y2 = other.y2;
            numPoints = other.numPoints;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        private float getMidX() {
            return numPoints > 1 ? (x + x2) / 2 : x;
        }

        private float getMidY() {
            return numPoints > 1 ? (y + y2) / 2 : y;
        }

        private float getDistance() {
            return numPoints > 1 ? (float) Math.hypot(x2 - x, y2 - y) : 0;
        }

        private float getAngle() {
            return numPoints > 1 ? (float) Math.atan2(y2 - y, x2 - x) : 0;
        }
    }

    /**
     * Where an object is: its centre (xOff, yOff), scale (or scaleX and scaleY) and angle in radians, with which of
     * them a gesture may change.
     */
    public static class PositionAndScale {
        private float xOff, yOff, scale = 1, scaleX = 1, scaleY = 1, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY, float scaleX,
                        float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
