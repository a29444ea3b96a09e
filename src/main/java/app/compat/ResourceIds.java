/*
 * Holds two resource ids as public non-final static ints, so any code can reassign them.
 */
package app.compat;

public abstract class ResourceIds {
   public static int report_drawn = 2131362336;
   public static int view_tree_on_back_pressed_dispatcher_owner = 2131362515;
}
