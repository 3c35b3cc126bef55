package unnamed;

    /**
     * Holds three reassignable int resource ids and three layout ids taken from R for the demo
     * list item, message and title layouts.
     */
    public abstract class ResourceIds14 {
        public static int firstResourceId = 2131296266;
        public static int secondResourceId = 2131296267;
        public static int thirdResourceId = 2131296495;
    

    public static final int demoListItem = R.layout.demo_list_item;
    public static final int demoMessageLayout = R.layout.demo_message_layout;
    public static final int demoTitleLayout = R.layout.demo_title_layout;
}
