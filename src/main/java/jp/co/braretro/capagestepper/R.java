package jp.co.braretro.capagestepper;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        /**
         * maxValue
         */
        public static final int maxValue=0x7f010027;
        /**
         * minValue
         */
        public static final int minValue=0x7f010028;
        /**
         * stepValue
         */
        public static final int stepValue=0x7f010029;
        /**
         * previousText
         */
        public static final int previousText=0x7f01002a;
        /**
         * drawablePrevious
         */
        public static final int drawablePrevious=0x7f01002b;
        /**
         * nextText
         */
        public static final int nextText=0x7f01002c;
        /**
         * drawableNext
         */
        public static final int drawableNext=0x7f01002d;
        /**
         * buttonsBackgroud
         */
        public static final int buttonsBackgroud=0x7f01002e;
        /**
         * textsColor
         */
        public static final int textsColor=0x7f01002f;
        /**
         * textsDrawablePadding
         */
        public static final int textsDrawablePadding=0x7f010030;
    }
    public static final class id {
        public static final int nextBtn=0x7f0d0080;
        public static final int previousBtn=0x7f0d007f;
    }
    public static final class layout {
        public static final int capage_stepper_view=0x7f030029;
    }
    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link jp.co.braretro.capagestepper.R.attr#buttonsBackgroud}
         * attribute's value can be found in the {@link #CAPageStepperView} array.
         *

         * @attr name jp.co.braretro.capagestepper:buttonsBackgroud
         */
        public static final int CAPageStepperView_buttonsBackgroud = 7;
        /**
         * <p>This symbol is the offset where the {@link jp.co.braretro.capagestepper.R.attr#drawableNext}
         * attribute's value can be found in the {@link #CAPageStepperView} array.
         *

         * @attr name jp.co.braretro.capagestepper:drawableNext
         */
        public static final int CAPageStepperView_drawableNext = 6;
        /**
         * <p>This symbol is the offset where the {@link jp.co.braretro.capagestepper.R.attr#drawablePrevious}
         * attribute's value can be found in the {@link #CAPageStepperView} array.
         *

         * @attr name jp.co.braretro.capagestepper:drawablePrevious
         */
        public static final int CAPageStepperView_drawablePrevious = 4;
        /**
         * <p>This symbol is the offset where the {@link jp.co.braretro.capagestepper.R.attr#maxValue}
         * attribute's value can be found in the {@link #CAPageStepperView} array.
         *

         * @attr name jp.co.braretro.capagestepper:maxValue
         */
        public static final int CAPageStepperView_maxValue = 0;
        /**
         * <p>This symbol is the offset where the {@link jp.co.braretro.capagestepper.R.attr#minValue}
         * attribute's value can be found in the {@link #CAPageStepperView} array.
         *

         * @attr name jp.co.braretro.capagestepper:minValue
         */
        public static final int CAPageStepperView_minValue = 1;
        /**
         * <p>This symbol is the offset where the {@link jp.co.braretro.capagestepper.R.attr#nextText}
         * attribute's value can be found in the {@link #CAPageStepperView} array.
         *

         * @attr name jp.co.braretro.capagestepper:nextText
         */
        public static final int CAPageStepperView_nextText = 5;
        /**
         * <p>This symbol is the offset where the {@link jp.co.braretro.capagestepper.R.attr#previousText}
         * attribute's value can be found in the {@link #CAPageStepperView} array.
         *

         * @attr name jp.co.braretro.capagestepper:previousText
         */
        public static final int CAPageStepperView_previousText = 3;
        /**
         * <p>This symbol is the offset where the {@link jp.co.braretro.capagestepper.R.attr#stepValue}
         * attribute's value can be found in the {@link #CAPageStepperView} array.
         *

         * @attr name jp.co.braretro.capagestepper:stepValue
         */
        public static final int CAPageStepperView_stepValue = 2;
        /**
         * <p>This symbol is the offset where the {@link jp.co.braretro.capagestepper.R.attr#textsColor}
         * attribute's value can be found in the {@link #CAPageStepperView} array.
         *

         * @attr name jp.co.braretro.capagestepper:textsColor
         */
        public static final int CAPageStepperView_textsColor = 8;
        /**
         * <p>This symbol is the offset where the {@link jp.co.braretro.capagestepper.R.attr#textsDrawablePadding}
         * attribute's value can be found in the {@link #CAPageStepperView} array.
         *

         * @attr name jp.co.braretro.capagestepper:textsDrawablePadding
         */
        public static final int CAPageStepperView_textsDrawablePadding = 9;
        /**
         * Attributes that can be used with a CAPageStepperView.
         * <p>Includes the following attributes:</p>
         *
         * @see #CAPageStepperView_maxValue
         * @see #CAPageStepperView_minValue
         * @see #CAPageStepperView_stepValue
         * @see #CAPageStepperView_previousText
         * @see #CAPageStepperView_drawablePrevious
         * @see #CAPageStepperView_nextText
         * @see #CAPageStepperView_drawableNext
         * @see #CAPageStepperView_buttonsBackgroud
         * @see #CAPageStepperView_textsColor
         * @see #CAPageStepperView_textsDrawablePadding
         */
        public static final int[] CAPageStepperView = {
            0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
            0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e,
            0x7f01002f, 0x7f010030
        };
    }
}
