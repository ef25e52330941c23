package androidx.cardview;

public final class R {
    private R() {}

    public static final class styleable {
        private styleable() {}

        public static final int[] CardView = {
            0x0101013f, 0x01010140, 0x7f040094, 0x7f040095,
            0x7f040096, 0x7f040098, 0x7f040099, 0x7f04009a,
            0x7f040129, 0x7f04012a, 0x7f04012c, 0x7f04012d,
            0x7f04012f
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#minWidth}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code>"<i>14.5</i>sp"</code>.
          Available units are: px (pixels), dp (density-independent pixels), sp
          (scaled pixels based on preferred font size), in (inches), mm
          (millimeters).
          
         */
        public static final int CardView_android_minWidth = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#minHeight}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code>"<i>14.5</i>sp"</code>.
          Available units are: px (pixels), dp (density-independent pixels), sp
          (scaled pixels based on preferred font size), in (inches), mm
          (millimeters).
          
         */
        public static final int CardView_android_minHeight = 1;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
          "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
          "<code>#<i>aarrggbb</i></code>".
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          Background color for CardView.
          
         */
        public static final int CardView_cardBackgroundColor = 2;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code>"<i>14.5</i>sp"</code>.
          Available units are: px (pixels), dp (density-independent pixels), sp
          (scaled pixels based on preferred font size), in (inches), mm
          (millimeters).
          
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          Corner radius for CardView.
          
         */
        public static final int CardView_cardCornerRadius = 3;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code>"<i>14.5</i>sp"</code>.
          Available units are: px (pixels), dp (density-independent pixels), sp
          (scaled pixels based on preferred font size), in (inches), mm
          (millimeters).
          
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          Elevation for CardView.
          
         */
        public static final int CardView_cardElevation = 4;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code>"<i>14.5</i>sp"</code>.
          Available units are: px (pixels), dp (density-independent pixels), sp
          (scaled pixels based on preferred font size), in (inches), mm
          (millimeters).
          
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          Max Elevation for CardView.
          
         */
        public static final int CardView_cardMaxElevation = 5;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          Add padding to CardView on v20 and before to prevent intersections between the Card content and rounded corners.
          
         */
        public static final int CardView_cardPreventCornerOverlap = 6;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          Add padding in API v21+ as well to have the same measurements with previous versions.
          
         */
        public static final int CardView_cardUseCompatPadding = 7;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code>"<i>14.5</i>sp"</code>.
          Available units are: px (pixels), dp (density-independent pixels), sp
          (scaled pixels based on preferred font size), in (inches), mm
          (millimeters).
          
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          Inner padding between the edges of the Card and children of the CardView.
          
         */
        public static final int CardView_contentPadding = 8;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code>"<i>14.5</i>sp"</code>.
          Available units are: px (pixels), dp (density-independent pixels), sp
          (scaled pixels based on preferred font size), in (inches), mm
          (millimeters).
          
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          
         */
        public static final int CardView_contentPaddingBottom = 9;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code>"<i>14.5</i>sp"</code>.
          Available units are: px (pixels), dp (density-independent pixels), sp
          (scaled pixels based on preferred font size), in (inches), mm
          (millimeters).
          
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          
         */
        public static final int CardView_contentPaddingLeft = 10;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code>"<i>14.5</i>sp"</code>.
          Available units are: px (pixels), dp (density-independent pixels), sp
          (scaled pixels based on preferred font size), in (inches), mm
          (millimeters).
          
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          
         */
        public static final int CardView_contentPaddingRight = 11;
        /**
          <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
          attribute's value can be found in the {@link #CardView} array.


          <p>May be a dimension value, which is a floating point number appended with a
          unit such as <code>"<i>14.5</i>sp"</code>.
          Available units are: px (pixels), dp (density-independent pixels), sp
          (scaled pixels based on preferred font size), in (inches), mm
          (millimeters).
          
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          
         */
        public static final int CardView_contentPaddingTop = 12;
    }

    public static final class attr {
        private attr() {}

        /**
         * Background color for CardView.
         * May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * <p>
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         */
        public static final int cardBackgroundColor = 0x7f040094;
        /**
         * Corner radius for CardView.
         * May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"<i>14.5</i>sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels), sp
         * (scaled pixels based on preferred font size), in (inches), mm
         * (millimeters).
         * <p>
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         */
        public static final int cardCornerRadius = 0x7f040095;
        /**
         * Elevation for CardView.
         * May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"<i>14.5</i>sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels), sp
         * (scaled pixels based on preferred font size), in (inches), mm
         * (millimeters).
         * <p>
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         */
        public static final int cardElevation = 0x7f040096;
        /**
         * Max Elevation for CardView.
         * May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"<i>14.5</i>sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels), sp
         * (scaled pixels based on preferred font size), in (inches), mm
         * (millimeters).
         * <p>
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         */
        public static final int cardMaxElevation = 0x7f040098;
        /**
         * Add padding to CardView on v20 and before to prevent intersections between the Card content and rounded corners.
         * May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         * <p>
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         */
        public static final int cardPreventCornerOverlap = 0x7f040099;
        /**
         * Add padding in API v21+ as well to have the same measurements with previous versions.
         * May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         * <p>
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         */
        public static final int cardUseCompatPadding = 0x7f04009a;
        /**
         * Included Attributes:
         * <ul>
         * <li>{@link #cardBackgroundColor}</li>
         * <li>{@link #cardCornerRadius}</li>
         * <li>{@link #cardElevation}</li>
         * <li>{@link #cardMaxElevation}</li>
         * <li>{@link #cardPreventCornerOverlap}</li>
         * <li>{@link #cardUseCompatPadding}</li>
         * <li>{@link #contentPadding}</li>
         * <li>{@link #contentPaddingBottom}</li>
         * <li>{@link #contentPaddingLeft}</li>
         * <li>{@link #contentPaddingRight}</li>
         * <li>{@link #contentPaddingTop}</li>
         * </ul>
         */
        public static final int cardViewStyle = 0x7f04009b;
        /**
         * Inner padding between the edges of the Card and children of the CardView.
         * May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"<i>14.5</i>sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels), sp
         * (scaled pixels based on preferred font size), in (inches), mm
         * (millimeters).
         * <p>
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         */
        public static final int contentPadding = 0x7f040129;
        /**
         * <p>
         * May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"<i>14.5</i>sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels), sp
         * (scaled pixels based on preferred font size), in (inches), mm
         * (millimeters).
         * <p>
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         */
        public static final int contentPaddingBottom = 0x7f04012a;
        /**
         * <p>
         * May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"<i>14.5</i>sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels), sp
         * (scaled pixels based on preferred font size), in (inches), mm
         * (millimeters).
         * <p>
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         */
        public static final int contentPaddingLeft = 0x7f04012c;
        /**
         * <p>
         * May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"<i>14.5</i>sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels), sp
         * (scaled pixels based on preferred font size), in (inches), mm
         * (millimeters).
         * <p>
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         */
        public static final int contentPaddingRight = 0x7f04012d;
        /**
         * <p>
         * May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"<i>14.5</i>sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels), sp
         * (scaled pixels based on preferred font size), in (inches), mm
         * (millimeters).
         * <p>
         * <p>This may also be a reference to a resource (in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
         * theme attribute (in the form
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
         * containing a value of this type.
         */
        public static final int contentPaddingTop = 0x7f04012f;
    }

    public static final class color {
        private color() {}

        public static final int cardview_dark_background = 0x7f060041;
        public static final int cardview_light_background = 0x7f060042;
        public static final int cardview_shadow_end_color = 0x7f060043;
        public static final int cardview_shadow_start_color = 0x7f060044;
    }

    public static final class dimen {
        private dimen() {}

        public static final int cardview_compat_inset_shadow = 0x7f07007c;
        public static final int cardview_default_elevation = 0x7f07007d;
        public static final int cardview_default_radius = 0x7f07007e;
    }

    public static final class style {
        private style() {}

        public static final int Base_CardView = 0x7f130016;
        public static final int CardView = 0x7f13011c;
        public static final int CardView_Dark = 0x7f13011d;
        public static final int CardView_Light = 0x7f13011e;
    }
}
