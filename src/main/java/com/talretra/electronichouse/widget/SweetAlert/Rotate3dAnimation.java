/*
 * Defines a view animation, inflated from XML attributes, that turns a view in 3D about the X, Y
 * or Z axis through a pivot point. The constructor reads the degrees, the axis and the pivot
 * specs. initialize creates the Camera and turns relative pivots into pixels from the view and
 * parent sizes. On each frame, applyTransformation interpolates the angle and rotates the camera.
 * It then wraps the matrix with translations so the turn happens about the pivot.
 */
package com.talretra.electronichouse.widget.SweetAlert;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.talretra.electronichouse.R;

public class Rotate3dAnimation extends Animation {
    private float fromDegrees;
    private float toDegrees;

    private int rotateAxis;

    private float pivotX;
    private float pivotY;

    private Camera camera;

    private int pivotXType = Animation.ABSOLUTE;
    private int pivotYType = Animation.ABSOLUTE;
    private float pivotXValue = 0.0f;
    private float pivotYValue = 0.0f;

    public Rotate3dAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Rotate3dAnimation);

        fromDegrees = a.getFloat(R.styleable.Rotate3dAnimation_fromDeg, 0.0F);
        toDegrees = a.getFloat(R.styleable.Rotate3dAnimation_toDeg, 0.0F);
        // rollType 0 rotates about X, 1 about Y and 2 about Z. Any other value leaves the matrix
        // unrotated.
        rotateAxis = a.getInt(R.styleable.Rotate3dAnimation_rollType, 0);

        Rotate3dAnimation.PivotSpec xPivotSpec = parsePivot(a.peekValue(R.styleable.Rotate3dAnimation_pivotX));
        pivotXType = xPivotSpec.type;
        pivotXValue = xPivotSpec.value;

        Rotate3dAnimation.PivotSpec yPivotSpec = parsePivot(a.peekValue(R.styleable.Rotate3dAnimation_pivotY));
        pivotYType = yPivotSpec.type;
        pivotYValue = yPivotSpec.value;

        a.recycle();

        // Absolute pivots can be used at once. Relative pivots stay unresolved until initialize
        // knows the sizes.
        resolvePivots();
    }

    private void resolvePivots() {
        if (pivotXType == Animation.ABSOLUTE) {
            pivotX = pivotXValue;
        }
        if (pivotYType == Animation.ABSOLUTE) {
            pivotY = pivotYValue;
        }
    }

    protected static class PivotSpec {
        public int type;
        public float value;
    }

    /**
     * A missing value gives absolute 0. A fraction such as "50%p" becomes RELATIVE_TO_PARENT and
     * "50%" becomes RELATIVE_TO_SELF, both with value 0.5. Floats and integer types become
     * absolute pixel values. Anything else falls back to absolute 0.
     */
    Rotate3dAnimation.PivotSpec parsePivot(TypedValue tv) {
        Rotate3dAnimation.PivotSpec pivot = new Rotate3dAnimation.PivotSpec();

        if (tv == null) {
            pivot.type = Animation.ABSOLUTE;
            pivot.value = 0.0f;
        } else if (tv.type == TypedValue.TYPE_FRACTION) {
            pivot.type = (tv.data & TypedValue.COMPLEX_UNIT_MASK)
                    == TypedValue.COMPLEX_UNIT_FRACTION_PARENT ?
                    Animation.RELATIVE_TO_PARENT : Animation.RELATIVE_TO_SELF;
            pivot.value = TypedValue.complexToFloat(tv.data);
        } else if (tv.type == TypedValue.TYPE_FLOAT) {
            pivot.type = Animation.ABSOLUTE;
            pivot.value = tv.getFloat();
        } else if (tv.type >= TypedValue.TYPE_FIRST_INT
                && tv.type <= TypedValue.TYPE_LAST_INT) {
            pivot.type = Animation.ABSOLUTE;
            pivot.value = tv.data;
        } else {
            pivot.type = Animation.ABSOLUTE;
            pivot.value = 0.0f;
        }
        return pivot;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float fromDegrees = this.fromDegrees;
        // The angle is a straight interpolation. For example, from 0 to 90 at interpolatedTime 0.5
        // gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        Matrix matrix = t.getMatrix();

        // The camera is saved and restored around each frame, so rotations do not pile up from one
        // frame to the next.
        camera.save();

        switch (rotateAxis) {
            case 0:
                camera.rotateX(degrees);
                break;
            case 1:
                camera.rotateY(degrees);
                break;
            case 2:
                camera.rotateZ(degrees);
                break;
            default:
                break;
        }

        camera.getMatrix(matrix);
        camera.restore();

        // The translations move the pivot to the origin, apply the camera rotation, and move it
        // back, so the view turns about the pivot.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created only here, so initialize must run before applyTransformation.
        camera = new Camera();

        // Relative pivots are multiplied by the matching size. For example, RELATIVE_TO_SELF 0.5
        // with a width of 200 gives a pivot at 100.
        pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
    }
}
