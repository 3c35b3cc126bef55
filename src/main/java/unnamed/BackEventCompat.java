/*
 * Immutable snapshot of a back-gesture event holding touch position, progress, swipe edge and
 * frame time. It is filled either from explicit values or from an Event's getters, and toString
 * reports all five fields.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BackEventCompat {
   /**
    * Companion holds no state; its DefaultConstructorMarker argument is ignored.
    */
   public static final BackEventCompat.Companion Companion = new BackEventCompat.Companion((DefaultConstructorMarker)null);
   public final float progress;
   public final int swipeEdge;
   public final long frameTimeMillis;
   public final float touchX;
   public final float touchY;

   public BackEventCompat(float touchX, float touchY, float progress, int swipeEdge, long frameTimeMillis) {
      this.touchX = touchX;
      this.touchY = touchY;
      this.progress = progress;
      this.swipeEdge = swipeEdge;
      this.frameTimeMillis = frameTimeMillis;
   }

   /**
    * Delegates to the main constructor, whose argument order is touchX, touchY, progress,
    * swipeEdge, frameTimeMillis; this differs from the field declaration order.
    */
   public BackEventCompat(Event event) {
      this(event.getTouchX(), event.getTouchY(), event.getProgress(), event.getSwipeEdge(), event.getFrameTimeMillis());
   }

   public final float getProgress() {
      return this.progress;
   }

   @Override
   public String toString() {
      return "BackEventCompat(touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + ", frameTimeMillis=" + this.frameTimeMillis + ")";
   }

   /**
    * Holds no state; both constructors only create the instance.
    */
   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
