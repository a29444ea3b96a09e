/*
 * Immutable holder for two int values, set once in the constructor.
 */
package app.compat;

public final class IntPair {
   public final int first;
   public final int second;

   public IntPair(int first, int second, kotlin.jvm.functions.Function1 marker) {
      this.first = first;
      this.second = second;
   }
}
