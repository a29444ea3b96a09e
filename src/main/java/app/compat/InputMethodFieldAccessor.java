/*
 * Reads and clears fields of an InputMethodManager through three reflected Field objects that the
 * caller supplies, implementing the InputMethodAccessor operations. A denied access becomes a
 * return value instead of an exception: false for the clear, null for the reads.
 */
package app.compat;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public final class InputMethodFieldAccessor extends InputMethodAccessor {

   public final Field nextServedViewField;
   public final Field servedViewField;
   public final Field curRootViewField;

   public InputMethodFieldAccessor(Field nextServedViewField, Field servedViewField, Field curRootViewField) {
      this.nextServedViewField = nextServedViewField;
      this.servedViewField = servedViewField;
      this.curRootViewField = curRootViewField;
   }

   @Override
   public final boolean clearCurRootView(InputMethodManager imm) {
      try {
         // Writing null needs the field to be accessible, so an IllegalAccessException turns into
         // false.
         this.curRootViewField.set(imm, null);
         return true;
      } catch (IllegalAccessException e) {
         return false;
      }
   }

   @Override
   public final Object getNextServedView(InputMethodManager imm) {
      try {
         return this.nextServedViewField.get(imm);
      } catch (IllegalAccessException e) {
         return null;
      }
   }

   @Override
   public final View getServedView(InputMethodManager imm) {
      try {
         // A field value that is not a View falls into the ClassCastException branch and yields
         // null, the same as a denied read.
         return (View)this.servedViewField.get(imm);
      } catch (IllegalAccessException e) {
         return null;
      } catch (ClassCastException e) {
         return null;
      }
   }
}
