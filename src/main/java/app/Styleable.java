package app;

import com.eltenex.mtshchildside.R;

/**
 * The app's styleable arrays and their indices, taken from R.styleable (res/values/attrs.xml).
 */
public class Styleable {
    public static final int[] ArcLayout = R.styleable.ArcLayout;
    public static final int ArcLayout_childSize = R.styleable.ArcLayout_childSize;
    public static final int ArcLayout_fromDegrees = R.styleable.ArcLayout_fromDegrees;
    public static final int ArcLayout_toDegrees = R.styleable.ArcLayout_toDegrees;
}
