package jp.co.braretro.capagemarker;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int numberOfMarker=0x7f010025;
        public static final int markerSrc=0x7f010026;
    }
    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link jp.co.braretro.capagemarker.R.attr#markerSrc}
         * attribute's value can be found in the {@link #CAPageMarkerView} array.
         *

         * @attr name jp.co.braretro.capagemarker:markerSrc
         */
        public static final int CAPageMarkerView_markerSrc = 1;
        /**
         * <p>This symbol is the offset where the {@link jp.co.braretro.capagemarker.R.attr#numberOfMarker}
         * attribute's value can be found in the {@link #CAPageMarkerView} array.
         *

         * @attr name jp.co.braretro.capagemarker:numberOfMarker
         */
        public static final int CAPageMarkerView_numberOfMarker = 0;
        /**
         * Attributes that can be used with a CAPageMarkerView.
         * <p>Includes the following attributes:</p>
         *
         * @see #CAPageMarkerView_markerSrc
         * @see #CAPageMarkerView_numberOfMarker
         */
        public static final int[] CAPageMarkerView = {
            0x7f010025, 0x7f010026
        };
    }
}
