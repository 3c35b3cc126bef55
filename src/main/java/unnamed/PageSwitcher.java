/*
 * Handles page navigation for the activity. showPage swaps the current screen into the page
 * container and binds the page buttons for the current tier. pushPage and popPage keep a back
 * history in pageStack. pageStack and PageSwitcherBase.lastPage are static, so the history and the
 * last page shown outlive any one switcher. The tier from AudioDeviceState chooses the title, the
 * subtitle and which page buttons appear.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.gstompercommon.GstBaseActivity;

public abstract class PageSwitcher extends PageSwitcherBase {
   /**
    * Holds the layout ids of pages left behind, most recent last; popPage returns to the last one.
    */
   public static IntList pageStack = new IntList(20);
   public GstBaseActivity activity;

   public PageSwitcher(GstBaseActivity activity) {
      super(activity, ResourceIds.switcherPrimary, ResourceIds.switcherSecondary, ResourceIds.switcherTertiary, ViewIds.pageContainer);
      this.activity = activity;
   }

   @Override
   public int getTitleResId() {
      // Tiers 2 and 1 have their own titles; any other tier, including 0, 3 and -1, uses the
      // default.
      int resId;
      if (AudioDeviceState.isTier2()) {
         resId = ResourceIds.titleTier2;
      } else if (AudioDeviceState.isTier1()) {
         resId = ResourceIds.titleTier1;
      } else {
         resId = ResourceIds.titleDefault;
      }

      return resId;
   }

   @Override
   public int getSubtitleResId() {
      // Same tier choice as getTitleResId.
      int resId;
      if (AudioDeviceState.isTier2()) {
         resId = ResourceIds.subtitleTier2;
      } else if (AudioDeviceState.isTier1()) {
         resId = ResourceIds.subtitleTier1;
      } else {
         resId = ResourceIds.subtitleDefault;
      }

      return resId;
   }

   /**
    * Throws ClassCastException if the current screen is not a BaseEditor.
    */
   public BaseEditor getCurrentPage() {
      return (BaseEditor)this.currentScreen;
   }

   public void addPageItem(int buttonId, int page, View parent, int mode, BaseScreen screen) {
      BaseEditor.bindDialogButton(buttonId, page, parent, null, mode, screen, this.activity);
   }

   public void showInitialPage(int page) {
      this.rootView.findViewById(ViewIds.pageContainer).setBackground(BackgroundProvider.getPageBackground());
      // A nonzero lastPage wins over the requested page, so 0 acts as "no page remembered".
      int lastPage = PageSwitcherBase.lastPage;
      if (lastPage != 0) {
         page = lastPage;
      }

      this.showPage(page);
   }

   public boolean isStackEmpty() {
      boolean empty;
      if (pageStack.size == 0) {
         empty = true;
      } else {
         empty = false;
      }

      return empty;
   }

   public boolean isCurrentPageReady() {
      boolean ready;
      // False when there is no page or when its engine is inactive; a screen that is not a
      // BaseEditor throws in the cast first.
      if (this.getCurrentPage() != null && this.getCurrentPage().hasActiveEngine()) {
         ready = true;
      } else {
         ready = false;
      }

      return ready;
   }

   public void showPage(int page) {
      // The old screen is released before the new one is built, and the container is emptied
      // before it is filled.
      this.releaseCurrent();
      final BaseScreen screen = this.createScreen(page);
      this.currentScreen = screen;
      ViewGroup container = (ViewGroup)this.rootView.findViewById(ViewIds.pageContainer);
      container.removeAllViews();
      this.populateContainer(container, container);
      PageSwitcherBase.lastPage = page;
      // The new root view is made visible (0) after 100 ms; the check covers a screen or root view
      // that is still null at that point.
      this.handler.postDelayed(new Runnable() {
         public void run() {
            if (screen != null && screen.rootView != null) {
               screen.rootView.setVisibility(0);
            }

         }
      }, 100L);
      // Buttons are bound onto the title view with mode 2, or failing that onto the subtitle view
      // with mode 3; with neither view, nothing is bound.
      View header = this.titleView;
      if (header != null) {
         this.addPageViews(header, this.currentScreen, 2);
      } else {
         header = this.subtitleView;
         if (header != null) {
            this.addPageViews(header, this.currentScreen, 3);
         }
      }

      this.activity.getBaseApplication().onPageShown(this.activity);
   }

   public void addPageViews(View parent, BaseScreen screen, int mode) {
      // Tiers 2 and 1 each bind seven buttons; every other tier binds all twelve.
      if (AudioDeviceState.isTier2()) {
         this.addPageItem(ViewIds.firstPageButton, ScreenFactory.firstPage, parent, mode, screen);
         this.addPageItem(ViewIds.secondPageButton, ScreenFactory.secondPage, parent, mode, screen);
         this.addPageItem(ViewIds.thirdPageButton, ScreenFactory.thirdPage, parent, mode, screen);
         this.addPageItem(ViewIds.fourthPageButton, ScreenFactory.fourthPage, parent, mode, screen);
         this.addPageItem(ViewIds.sixthPageButton, ScreenFactory.sixthPage, parent, mode, screen);
         this.addPageItem(ViewIds.eighthPageButton, ScreenFactory.eighthPage, parent, mode, screen);
         this.addPageItem(ViewIds.homePageButton, ScreenFactory.homePage, parent, mode, screen);
      } else if (AudioDeviceState.isTier1()) {
         this.addPageItem(ViewIds.firstPageButton, ScreenFactory.firstPage, parent, mode, screen);
         this.addPageItem(ViewIds.secondPageButton, ScreenFactory.secondPage, parent, mode, screen);
         this.addPageItem(ViewIds.thirdPageButton, ScreenFactory.thirdPage, parent, mode, screen);
         this.addPageItem(ViewIds.fourthPageButton, ScreenFactory.fourthPage, parent, mode, screen);
         this.addPageItem(ViewIds.ninthPageButton, ScreenFactory.ninthPage, parent, mode, screen);
         this.addPageItem(ViewIds.eleventhPageButton, ScreenFactory.eleventhPage, parent, mode, screen);
         this.addPageItem(ViewIds.tenthPageButton, ScreenFactory.tenthPage, parent, mode, screen);
      } else {
         this.addPageItem(ViewIds.firstPageButton, ScreenFactory.firstPage, parent, mode, screen);
         this.addPageItem(ViewIds.secondPageButton, ScreenFactory.secondPage, parent, mode, screen);
         this.addPageItem(ViewIds.thirdPageButton, ScreenFactory.thirdPage, parent, mode, screen);
         this.addPageItem(ViewIds.fourthPageButton, ScreenFactory.fourthPage, parent, mode, screen);
         this.addPageItem(ViewIds.fifthPageButton, ScreenFactory.fifthPage, parent, mode, screen);
         this.addPageItem(ViewIds.sixthPageButton, ScreenFactory.sixthPage, parent, mode, screen);
         this.addPageItem(ViewIds.seventhPageButton, ScreenFactory.seventhPage, parent, mode, screen);
         this.addPageItem(ViewIds.eighthPageButton, ScreenFactory.eighthPage, parent, mode, screen);
         this.addPageItem(ViewIds.ninthPageButton, ScreenFactory.ninthPage, parent, mode, screen);
         this.addPageItem(ViewIds.tenthPageButton, ScreenFactory.tenthPage, parent, mode, screen);
         this.addPageItem(ViewIds.eleventhPageButton, ScreenFactory.eleventhPage, parent, mode, screen);
         this.addPageItem(ViewIds.homePageButton, ScreenFactory.homePage, parent, mode, screen);
      }

   }

   public void pushPage(int page) {
      // Opening the start page of the current tier resets the back history
      if (AudioDeviceState.isTier1() && page == ScreenFactory.tenthPage || AudioDeviceState.isTier0() && page == ScreenFactory.homePage || AudioDeviceState.isTier2() && page == ScreenFactory.homePage) {
         pageStack.clear();
      } else {
         // Example: with stack [5, 7] and current layout 9, pushPage(5) removes the 5 at index 0
         // and adds 9, giving [7, 9], then shows page 5.
         int index = pageStack.indexOf(page);
         if (index != -1) {
            pageStack.removeAt(index);
         }

         pageStack.add(this.currentScreen.layoutId);
      }

      this.showPage(page);
   }

   public void popPage() {
      // Takes the newest entry and shows it without recording the page being left.
      int page = pageStack.last();
      pageStack.removeLast();
      this.showPage(page);
   }
}
