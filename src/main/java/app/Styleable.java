package app;

import com.eltenex.mtshchildside.R;

/**
 * The app's styleable arrays, taken from R.styleable (res/values/attrs.xml).
 */
public class Styleable {
    public static final int[] ArcLayout = R.styleable.ArcLayout;
}
