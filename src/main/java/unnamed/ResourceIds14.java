package unnamed;

    public abstract class ResourceIds14 {
        /**
         * These are plain mutable statics, so any code may reassign them at run time.
         */
        public static int firstResourceId = 2131296266;
        public static int secondResourceId = 2131296267;
        public static int thirdResourceId = 2131296495;
    }
